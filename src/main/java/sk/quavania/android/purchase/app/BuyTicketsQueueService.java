/*
 * Runs a foreground service that keeps a user's place in a ticket purchase queue for one
 * performance and notifies the user when they may continue. start passes the performance in the
 * intent. onStartCommand sets the static running flag, shows the waiting notification (moving the
 * service to the foreground the first time) and sends the first status request with code 111. Each
 * response body of the form "<boolean> <position>" updates the waiting or continue notification
 * and starts a countdown whose end sends the next request. Polling therefore repeats until a stop
 * condition calls stopSelf. stop cancels both notifications (541 waiting, 542 continue) and stops
 * the service, but only while the flag is set.
 */
package sk.quavania.android.purchase.app;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.purchase.core.PurchaseLibrary;
import app.purchase.core.StringIds;

import sk.quavania.library.utils.AppConfig;
import sk.quavania.android.purchase.activities.BuyTicketsWaitForSellDialogActivity;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.library.PortalLibrary;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.Response;

public class BuyTicketsQueueService extends Service implements PortalLibrary.ResponseCallback {
	/**
	 * Udava, ci uz je sluzba spustena.
	 */
	private static boolean serviceRunning;
	/**
	 * Poradie v queue, Integer.MAX_VALUE znamena, ze este nie je pridelene.
	 */
	private int queuePosition = Integer.MAX_VALUE;
	/**
	 * Ci sa uz moze pokracovat.
	 */
	private boolean canContinue = false;
	/**
	 * Performance, pre ktore sluzba bezi.
	 */
	private Performance performance;
	/**
	 * Notification manager.
	 */
	private NotificationManager notificationManager;
	/**
	 * Casovac medzi dotazmi na poradie.
	 */
	CountdownTimer poller;
	/**
	 * Notification builder pri cakani.
	 */
	NotificationCompat.Builder waitingBuilder;
	/**
	 * Notification builder pri moznosti pokracovat.
	 */
	NotificationCompat.Builder continueBuilder;

	/**
	 * Both builders share these settings: no default sound, vibration or lights, dismissed on tap,
	 * alerting only on first post, and opening the wait dialog activity.
	 */
	private NotificationCompat.Builder createBuilder(String channelId) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
		builder.setSmallIcon(PurchaseLibrary.getInstance().getDefaultStyleResId());
		builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		builder.setCategory(Notification.CATEGORY_SOCIAL);
		builder.setAutoCancel(true);
		builder.setOnlyAlertOnce(true);
		builder.setDefaults(0);
		builder.setContentIntent(createContentIntent());
		return builder;
	}

	/**
	 * Request code 0 with the same intent and FLAG_UPDATE_CURRENT means every call yields the same
	 * PendingIntent, updated in place.
	 */
	private PendingIntent createContentIntent () {
		return PendingIntent.getActivity(this, 0, new Intent(this, BuyTicketsWaitForSellDialogActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * From Android O on, startForegroundService is used; it pairs with the startForeground call
	 * that updateNotification makes on its first waiting notification.
	 */
	public static void start(Activity activity, Performance performance) {
		Intent intent = new Intent(activity, BuyTicketsQueueService.class);
		intent.putExtra("performance", performance);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			activity.startForegroundService(intent);
		} else {
			activity.startService(intent);
		}
	}

	/**
	 * Depends on the static flag, so it does nothing if no instance has received a start intent
	 * with extras, or after onDestroy has cleared the flag.
	 */
	public static void stop(Activity activity) {
		if (serviceRunning) {
			((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(541);
			((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(542);
			activity.stopService(new Intent(activity, BuyTicketsQueueService.class));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the flag makes stop() a no-op, and the countdown is cancelled when the service
		// ends.
		serviceRunning = false;

		if (poller != null) {
			poller.cancel();
			poller = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start without extras, such as a null intent, does nothing; START_NOT_STICKY means the
		// system does not restart the service with a null intent after killing it.
		if (intent != null && intent.getExtras() != null) {
			serviceRunning = true;
			this.performance = (Performance) intent.getExtras().getParcelable("performance");
			updateNotification();
			requestQueueStatus();
		}

		return START_NOT_STICKY;
	}

	private void requestQueueStatus() {
		// The replace calls bind to the string literal before concatenation, so the query part is
		// filled first and then appended to QUEUE_URL; for example, performance ID 7 and queue ID
		// 3 give ?typ=3&idp=7&id=3.
		String url = AppConfig.QUEUE_URL + "?typ=3&idp={performanceId}&id={userQueueId}"
				.replace("{locality}", PurchaseLibrary.getInstance().getConfig().getLocality())
				.replace("{performanceId}", String.valueOf(performance.getID()))
				.replace("{userQueueId}", String.valueOf(performance.getQueueId()));

		Request request = new Request(url, true);
		request.setCode(111);
		// Code 111 identifies the queue request.
		PurchaseLibrary.getInstance().sendRequest(request, this);
	}

	/**
	 * Each call creates a new CountdownTimer. Its tick callback is empty and only onFinished
	 * matters: it sends the next status request, and the response to that request starts polling
	 * again.
	 */
	private void startPolling() {
		poller = new CountdownTimer(20, new CountdownTimer.CountdownListener() {
			@Override
			public void onTick(long progress, String text) {
			}

			@Override
			public void onFinished(CountdownTimer timer) {
				// Znovu sa zisti poradie v queue
				requestQueueStatus();
			}
		});
		poller.tick();
	}

	private void updateNotification() {
		// Ak nie je nastavene ID zdroja, notifikacia sa nezobrazi
		if (PurchaseLibrary.getInstance().getDefaultStyleResId() == 0) {
			return;
		}

		// Set only on the call that creates the builders, so startForeground runs once.
		boolean created = false;

		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}

		// Channels exist only from Android O; recreating a channel with an existing ID does not
		// reset the user's settings, so repeating this on every update is allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(
					"QuavaniaPurchase_buyTicketsQueueWiating",
					getString(StringIds.queue_waiting_channel_name),
					NotificationManager.IMPORTANCE_LOW
			);

			NotificationManager notificationM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationM.createNotificationChannel(notificationChannel);

			notificationChannel = new NotificationChannel(
					"QuavaniaPurchase_buyTicketsQueueContinue",
					getString(StringIds.queue_continue_channel_name),
					NotificationManager.IMPORTANCE_DEFAULT
			);

			notificationM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationM.createNotificationChannel(notificationChannel);
		}

		if (waitingBuilder == null && continueBuilder == null) {
			waitingBuilder = createBuilder("QuavaniaPurchase_buyTicketsQueueWiating");
			continueBuilder = createBuilder("QuavaniaPurchase_buyTicketsQueueContinue");

			// Buildre sa vytvaraju iba raz
			created = true;
		}

		if (!canContinue) {
			// Ak sa nemoze pokracovat s queuom
			CharSequence title = getText(StringIds.queue_waiting_title);
			// For example, position 12 turns {position} into 12; before the first answer the text
			// shows Integer.MAX_VALUE, which is 2147483647.
			CharSequence text = TextUtils.replace(getText(StringIds.queue_waiting_text),
					new String[]{"{position}"},
					new String[]{String.valueOf(queuePosition)}
			);

			waitingBuilder.setContentTitle(title);
			waitingBuilder.setContentText(text);

			NotificationCompat.BigTextStyle big = new NotificationCompat.BigTextStyle();
			big.bigText(text);
			waitingBuilder.setDefaults(0);
			waitingBuilder.setStyle(big);
			Notification notification = waitingBuilder.build();
			notificationManager.notify(541, notification);

			if (created) {
				// Pri prvom zobrazeni sa sluzba presunie do foregroundu
				startForeground(541, notification);
			}
		} else {
			// The waiting notification is removed before the continue notification is posted under
			// its own ID.
			notificationManager.cancel(541);

			// Zobrazi sa notifikacia, ze sa moze pokracovat
			CharSequence title = getText(StringIds.queue_continue_title);
			CharSequence text = getText(StringIds.queue_continue_text);

			// 7 combines the sound, vibration and lights defaults (1, 2 and 4), so this
			// notification alerts, unlike the silent waiting one.
			continueBuilder.setDefaults(7);
			continueBuilder.setContentTitle(title);
			continueBuilder.setContentText(text);

			NotificationCompat.BigTextStyle big = new NotificationCompat.BigTextStyle();
			big.bigText(text);
			continueBuilder.setStyle(big);

			Notification notification = continueBuilder.build();
			notificationManager.notify(542, notification);

			// The poller is null until the first successful parse, so a continue answer on the
			// very first response posts the notification without reaching stopSelf here.
			if (poller != null) {
				// Ak bolo spustene polling, tak sa zastavi
				poller.cancel();
				// A sluzba sa ukonci
				stopSelf();
			}
		}
	}

	/**
	 * Bodies are compared lowercased and trimmed. A null body, "null", "true 0" or any body that
	 * does not split into exactly two words cancels the waiting notification and stops the
	 * service. Otherwise, "false 12" sets canContinue false and position 12, and "true 5" sets
	 * canContinue true; both then refresh the notification and restart the countdown.
	 */
	private void handleQueueResponse(Response response) {
		if (response.getBody() == null || response.getBody().toLowerCase().trim().equals("null")) {
			notificationManager.cancel(541);
			// Neocakavana odpoved
			stopSelf();
		} else if (
				response.getBody().toLowerCase().trim().equals("true 0")
		) {
			notificationManager.cancel(541);
			// Pri odpovedi "true 0" sa sluzba ukonci
			stopSelf();
		} else {
			String[] chunks = response.getBody().toLowerCase().trim().split(" ");

			if (chunks.length != 2) {
				notificationManager.cancel(541);
				// Neocakavana odpoved
				stopSelf();
			} else {
				try {
					// Boolean.parseBoolean never throws, and any word other than "true" gives
					// false. A non-numeric position makes Integer.valueOf throw
					// NumberFormatException, which is a subclass of IllegalArgumentException.
					canContinue = Boolean.parseBoolean(chunks[0]);
					queuePosition = Integer.valueOf(chunks[1]);
				} catch (IllegalArgumentException e) {
					notificationManager.cancel(541);
					// Pri parsovani nastala chyba, vychadza sa
					stopSelf();
				}

				updateNotification();
				startPolling();
			}
		}
	}

	private void onRequestError() {
		// Chyba poziadavky sa ignoruje
	}


	@Override
	public void onResponse(Response response) {
		// Response code 0 is treated as success; any other code schedules no new request, so
		// polling ends there.
		if (response.getCode() == 0) {
			handleQueueResponse(response);
		} else {
			onRequestError();
		}
	}
}
