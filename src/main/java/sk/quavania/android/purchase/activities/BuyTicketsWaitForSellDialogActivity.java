/*
 * Shows a wait screen before a performance's ticket sale opens. On each resume it does one of four
 * things: shows a queue screen, shows a sale-start countdown, shows state info or a performance
 * dialog, or finishes at once with RESULT_OK when purchase can go ahead. While queued it polls a
 * queue URL under request code 111 and parses a "boolean seconds" body. Each poll either finishes
 * the screen or shows the wait count and polls again after a CountdownTimer of 20. The performance
 * must be read in onCreate before onResume builds anything. Leaving the app while queued hands off
 * to a background queue service, which onStart stops again.
 */
package sk.quavania.android.purchase.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.buytickets.dialogs.PerformanceDialog;
import app.purchase.core.LayoutIds;
import app.purchase.core.PurchaseLibrary;
import app.purchase.core.StringIds;
import app.purchase.core.ViewIds;

import sk.quavania.library.utils.AppConfig;
import sk.quavania.android.purchase.app.BuyTicketsQueueService;
import sk.quavania.android.purchase.app.CountdownTimer;
import sk.quavania.android.purchase.app.PurchaseActivity;
import sk.quavania.android.purchase.entities.Performance.Performance;
import sk.quavania.android.purchase.entities.Performance.PerformanceCurrentState;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.RequestQueue;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.ui.dialog.ConfirmDialog;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.utils.DateFormatUtils;

public class BuyTicketsWaitForSellDialogActivity extends PurchaseActivity {

    /**
     * Read in onCreate and saved in onSaveInstanceState; refreshScreen finishes immediately when
     * it is null.
     */
    Performance performance;

    /**
     * Holds whichever timer is current, the sale-start countdown or the queue re-poll delay;
     * onPause cancels and clears it and the next onResume creates a new one.
     */
    CountdownTimer countdownTimer;

    /**
     * Bound only by showQueueScreen, so showQueueCountdown depends on the queue layout having been
     * set first.
     */
    private View queueView;
    private TextView queueCountView;

    /**
     * Saved state wins over intent extras, so a recreated activity keeps the performance it had;
     * if neither source has one, the field is left untouched.
     */
    private void readPerformance(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            performance = savedInstanceState.getParcelable("performance");
        } else if (getIntent() != null && getIntent().getExtras() != null) {
            performance = getIntent().getExtras().getParcelable("performance");
        }
    }

    /**
     * Confirming finishes without setting a result; cancelling leaves the queue screen and its
     * polling as they were.
     */
    private void showLeaveConfirmDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setMessage(this, StringIds.queue_leave_confirm);
        confirmDialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog.show(getSupportFragmentManager());
    }

	
	/**
	 * Turns the queue-status body into an outcome. For example, "false 35" shows 35 and polls
	 * again, "true 12" finishes with RESULT_OK, and "false abc" or "false 1 2" finishes without a
	 * result.
	 */
	private class WaitForSellResponseHandler extends RequestQueue.EmptyResponseProcessor {
		
		public WaitForSellResponseHandler(Response response) {
			super(response);
		}
		
		@Override
		protected void onSuccess(ResponseObject responseObject) {
			super.onSuccess(responseObject);
			
			// Comparison ignores case and surrounding whitespace, so a body of " NULL " also
			// counts as passing the queue.
			if (response.getBody() == null || response.getBody().toLowerCase().trim().equals("null")){
		    	setResult(RESULT_OK);
		    	finish();
		    } else {
		    	
		    	if (response.getBody().toLowerCase().trim().equals("true 0")){
		    		setResult(RESULT_OK);
		    		finish();
		    		return;
		    	}
		    		
		    	// Trimming only removes outer whitespace: a body of "false  35" splits into three
		    	// tokens (one empty) and fails the length check below.
		    	String[] queueServiceResponse = response.getBody().toLowerCase().trim().split(" ");

		        if (queueServiceResponse.length != 2){
		        	finish();
		        	return;
		        }

		        boolean passedQueue = false;
		        int waitingSeconds = 0;

		        // Boolean.parseBoolean never throws and yields false for anything but "true". Only
		        // Integer.valueOf can throw here; its NumberFormatException is an
		        // IllegalArgumentException.
		        try{
		            passedQueue = Boolean.parseBoolean(queueServiceResponse[0]);
		            waitingSeconds = Integer.valueOf(queueServiceResponse[1]);        
		        }
		        catch (IllegalArgumentException e){
		        	finish();
		        	return;
		        }
		                    
		        if (passedQueue){
		            // queue successfully passed
		        	setResult(RESULT_OK);
		        	finish();
		            return;
		        }
		        
		        // A negative wait ends the screen without RESULT_OK, which the caller treats like
		        // a cancel.
		        if (waitingSeconds < 0){
		        	finish();
		        	return;
		        }
		        
		        showQueueCountdown(waitingSeconds);      	
		    }	    	
	    }
		
		@Override
		protected void onStatusError(ResultStatus status) {
			super.onStatusError(status);
			
			requestQueueStatus();		
		}
		
		/**
		 * Connection errors only get the base handling, so polling stops until the next onResume
		 * rebuilds the queue screen.
		 */
		@Override
		protected void onConnectionError() {
			super.onConnectionError();
		}
	}


    
    /**
     * Fills the performance ID and queue ID into the query. The {locality} replace only has an
     * effect if AppConfig.QUEUE_URL itself contains that placeholder. Code 111 is what onResponse
     * matches, and retries are turned off, so repeats come only from the handler and the timer.
     */
    private void requestQueueStatus(){
        String url = (AppConfig.QUEUE_URL + "?typ=3&idp={performanceId}&id={userQueueId}").replace("{locality}", PurchaseLibrary.getInstance().getConfig().getLocality())
                .replace("{performanceId}", String.valueOf(performance.getID()))
                .replace("{userQueueId}", String.valueOf(performance.getQueueId()));
        
        Request request = new Request(url, true);
        request.setCode(111);
        request.setNoRetry(true);
        
        makeRequest(request);
    }
    
    /**
     * The order of checks matters. A missing performance finishes first. An active queue wins even
     * when the state is Normal, and it skips the circle-button setup. Normal state without
     * web-only purchase returns RESULT_OK; the remaining cases pick a screen.
     */
    private void refreshScreen(){
        if (performance == null){
            finish();
            return;
        }
        
        if (performance.isQueueActive()){
            setFinishOnTouchOutside(false);
            showQueueScreen();
            return;
        }

        if (!performance.isWebPurchaseOnly() && performance.getCurrentState() == PerformanceCurrentState.Normal){
            // performance is in normal state
            setResult(RESULT_OK);
            finish();
            return;
        }  

        switch (performance.getCurrentState()){
            case WePrepare:
                showWaitForSaleScreen();
                break;
            default:
                // Example: a web-only performance in Normal state fails the check above and
                // reaches this point, where it gets the performance dialog rather than state info.
                if (!performance.isWebPurchaseOnly() && performance.getCurrentState() != PerformanceCurrentState.OnlyDomainCountry){
                    showStateInfo();
                    break;
                }

                // performance can be purchased from webpage only or can be purchased only within country
                showPerformanceDialog();
                break;
        }

        // The circle button is set up only for non-queue screens, and it closes without a result.
        getCircleButton().setVisibility(View.VISIBLE);
        getCircleButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    private void showStateInfo(){
        setContentView(LayoutIds.wait_for_sell_state_info);
        ((TextView)findViewById(ViewIds.state_title)).setText(performance.getCurrentState().getDescriptionShortResId());
        ((TextView)findViewById(ViewIds.state_description)).setText(performance.getCurrentState().getDescriptionResId());
    }
    
    /**
     * A negative getStartSaleSeconds means no countdown: the absolute start date is shown if there
     * is one. Otherwise the remaining seconds are shown as HH:mm:ss, and a timer counts down to a
     * RESULT_OK finish.
     */
    private void showWaitForSaleScreen(){
        setContentView(LayoutIds.wait_for_sell_countdown);
        
        ((TextView)findViewById(ViewIds.state_title)).setText(performance.getCurrentState().getDescriptionShortResId());
        ((TextView)findViewById(ViewIds.state_description)).setText(performance.getCurrentState().getDescriptionResId());

        final TextView labelTextView = (TextView) findViewById(ViewIds.sale_start_label);
        final TextView valueTextView = (TextView) findViewById(ViewIds.sale_start_value);
        
        if (performance.getStartSaleSeconds() < 0){
            labelTextView.setText(StringIds.sale_start_date_label);
            
            if (performance.getStartSale() != null){
                // getTime is in milliseconds; dividing by 1000 gives the epoch seconds that
                // DateFormatUtils.format takes as an int here.
                valueTextView.setText(DateFormatUtils.format((int) (performance.getStartSale().getTime() / 1000), "d.M.yyyy HH:mm"));
            }
        } else {
            labelTextView.setText(StringIds.sale_start_countdown_label);
            // Sets the first value right away so the label is not blank before the timer's first
            // onTick.
            valueTextView.setText(DateFormatUtils.format(performance.getStartSaleSeconds(), "HH:mm:ss"));

            countdownTimer = new CountdownTimer(performance.getStartSaleSeconds(), new CountdownTimer.CountdownListener() {

                @Override
                public void onFinished(CountdownTimer timer) {
                	setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onTick(long millisUntilFinished, String timeToEvent) {
                    valueTextView.setText(timeToEvent);
                }
            });

            countdownTimer.tick();
        }
    }

    /**
     * Any dismissal of the dialog closes this activity without a result.
     */
    private void showPerformanceDialog(){
        PerformanceDialog performanceDialog = new PerformanceDialog();
        performanceDialog.setPerformance(performance);
        performanceDialog.show(getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * Keeps the screen on while queued. The count view stays hidden until a status response
     * supplies a waiting number. The first poll is sent right after the layout is bound.
     */
    private void showQueueScreen(){
        setContentView(LayoutIds.wait_for_sell_queue);
        findViewById(ViewIds.queue_container).setKeepScreenOn(true);
        queueView = findViewById(ViewIds.queue_progress);
        
        queueCountView = (TextView) findViewById(ViewIds.queue_count);
        queueCountView.setVisibility(View.GONE);
        
        findViewById(ViewIds.queue_leave_button).setOnClickListener(new View.OnClickListener() {          
            @Override
            public void onClick(View v) {
                showLeaveConfirmDialog();           
            }
        });

        // refresh performance into correct state
        requestQueueStatus();
    }
    
    /**
     * The code here sets RESULT_OK only when the queue is passed, the sale countdown ends, or the
     * performance is already Normal and not web-only. Every other exit finishes without setting a
     * result.
     */
    public static void start(BuyTicketsActivity activity, Performance performance, int requestCode){
    	Intent intent = new Intent(activity, BuyTicketsWaitForSellDialogActivity.class);
    	intent.putExtra("performance", performance);
    	
    	activity.startActivityForResult(intent, requestCode);
    }

    private void startQueueService(){
        BuyTicketsQueueService.start(this, performance);
    }

    /**
     * Swaps the progress view for the waiting number, for example "35". Ticks are ignored, so the
     * number stays until the timer finishes and the next poll replaces it.
     */
    private void showQueueCountdown(int countdownValue){
        queueView.setVisibility(View.GONE);
        queueCountView.setVisibility(View.VISIBLE);
        queueCountView.setText(String.valueOf(countdownValue));
        
        countdownTimer = new CountdownTimer(20, new CountdownTimer.CountdownListener() {
            
            @Override
            public void onTick(long millisUntilFinished, String timeToEvent) {
            }
            
            @Override
            public void onFinished(CountdownTimer timer) {
                requestQueueStatus();
            }
        });
        
        countdownTimer.tick();
    }
    
    /**
     * While queued, back asks for confirmation instead of leaving directly.
     */
    @Override
    public void onBackPressed() {
        if (performance.isQueueActive()){
            showLeaveConfirmDialog();
            return;
        }

        super.onBackPressed();
    }
    
    /**
     * Only restores data; the screen itself is built in onResume via refreshScreen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readPerformance(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("performance", performance);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }
    
    /**
     * Cancelling here stops a pending re-poll or sale-start finish from firing while paused;
     * refreshScreen in onResume starts the appropriate flow again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (countdownTimer != null){
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }
    
    /**
     * Request codes other than 111 get only the base handling.
     */
    @Override
    public void onResponse(Response response) {
        super.onResponse(response);
        
        switch(response.getRequest().getCode()){
        	case 111:
        		new WaitForSellResponseHandler(response).process();
        		break;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        refreshScreen();
    }
    
    /**
     * Stops any queue service started by onUserLeaveHint, since the foreground screen takes over
     * polling on resume.
     */
    @Override
    protected void onStart() {
        super.onStart();
        BuyTicketsQueueService.stop(this);
    }
    
    /**
     * When the user leaves the app while queued, the queue service continues with this
     * performance.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        if (performance.isQueueActive()){
            startQueueService();
        }   
    }

    private void releaseResources() {

    }
}
