/*
 * Offers static helpers that build a localized days-until-expiry text, render a string as a
 * black-and-white QR code bitmap into an image view, and create an intent for this app's system
 * settings screen.
 */
package sk.quavania.android.purchase.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import app.purchase.core.StringIds;

import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.utils.DateFormatUtils;

public class PurchaseUtils extends DateFormatUtils {

	/**
	 * Days left are whole days counted in int seconds and cut down toward zero. Example: 36 hours
	 * ahead is 129600 / 86400 = 1. A date that is today always gets the "expires today" text
	 * instead, and a later date less than a day ahead counts as one day.
	 */
	public static String getDaysLeftText(Context context,
			Date date) {
		int now = (int) (getCurrentTime() / 1000L);
		int expires = (int) (date.getTime() / 1000L);
		int daysLeft = (expires - now) / 60 / 60 / 24;
		if (isToday(date)) {
			return context.getString(StringIds.STATUS_EXPIRES_TODAY);

		}
		// Past dates give zero or negative values: 36 hours ago gives -1, while 20 hours ago
		// truncates to 0 and stays 0 because expires is not after now.
		if (daysLeft == 0 && expires > now) {
			daysLeft = 1;
		}
		return context.getText(StringIds.STATUS_EXPIRES_IN).toString().replace("{days}",
				String.valueOf(daysLeft));
	}

	public static final void showQrCode(ImageView view,
			String code,
			int size,
			boolean margin) {
		// UTF-8 is always requested; the margin hint is set to zero only when no margin is wanted,
		// otherwise the writer's default quiet zone stays.
		Map<EncodeHintType, Object> mapTest = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		mapTest.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		if (!margin) {
			mapTest.put(EncodeHintType.MARGIN, 0);
		}
		Writer qrcodeWriter = new QRCodeWriter();
		BitMatrix bitMatrix;
		try {
			bitMatrix = qrcodeWriter.encode(code, BarcodeFormat.QR_CODE, size, size, mapTest);
		} catch (WriterException e) {
			// On either encoding failure the view is left untouched.
			e.printStackTrace();
			return;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return;
		}
		Bitmap qrBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// i runs over x and j over y, and only the first size by size cells of the matrix are
		// read.
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				qrBitmap.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
			}
		}
		view.setImageBitmap(qrBitmap);
	}

	public static Intent createAppSettingsIntent(Context context) {
		Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The new-task flag lets a non-activity context start it, and the package: URI selects
		// this app's details page.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setData(Uri.parse("package:" + context.getPackageName()));
		return i;

	}
}
