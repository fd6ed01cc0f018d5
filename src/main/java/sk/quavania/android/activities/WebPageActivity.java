/*
 * Base screen that fetches a CMS page for the current locality and shows it in a WebPageFragment;
 * subclasses give only the page path. refreshContent sends the request once per cycle, guarded by
 * requested. It shows a loading layout until received turns true, then the page layout with the
 * fragment. A response tagged 444 sets webPage and received and calls refreshContent again, while
 * errors show the base activity's error views. The flags and page survive recreation through the
 * saved state, and the top and bottom buttons clear both flags to fetch again.
 */
package sk.quavania.android.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import purchase.webpage.WebPageFragment;

import sk.quavania.android.R;
import sk.quavania.android.app.AppBaseActivity;
import sk.quavania.android.purchase.entities.WebPage;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestQueue.EmptyResponseProcessor;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.utils.AppConfig;

public abstract class WebPageActivity extends AppBaseActivity {
	private static final String CMS_BASE_URL = AppConfig.BASE_URL + "cms/";
	
	private WebPage webPage;
	private WebPageFragment webPageFragment;
	private boolean requested;
	private boolean received;
	
	private void attachWebPageFragment() {
		// Reuses a fragment already registered under the tag, so a recreated activity does not add
		// a second one; only a newly created fragment gets webPage set.
		webPageFragment = (WebPageFragment) getSupportFragmentManager().findFragmentByTag("webPageFragment");
        if (webPageFragment == null){
        	webPageFragment = new WebPageFragment();
        	webPageFragment.setWebPage(webPage);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.holder, webPageFragment, "webPageFragment");
            transaction.commit();
        }
	}
	
	protected abstract String getPagePath();
	
	private void requestWebPage() {
		// The URL is the CMS base plus the subclass path, with the current locality's code as
		// query; code 444 lets onResponse pick out this response.
		Request request = new Request(CMS_BASE_URL + getPagePath(), WebPage.class);
		request.appendQuery("locality", getApp().getLocality().getCode());
		request.setCode(444);
		sendRequest(request);
	}
	
	@Override
	public void onBottomButtonClick() {
		super.onBottomButtonClick();
		requested = false;
		received = false;
		refreshContent();
	}
	
	private void restoreState(Bundle savedInstanceState) {
		// Saved state wins over the intent. A webPage from the intent does not set received, so
		// refreshContent still sends a request.
		if (savedInstanceState != null) {
			webPage = (WebPage) savedInstanceState.getParcelable("webPage");
			requested = savedInstanceState.getBoolean("requested");
			received = savedInstanceState.getBoolean("received");
		} else if (getIntent() != null && getIntent().getExtras() != null) {
			if(getIntent().getExtras().containsKey("webPage")){
				webPage = (WebPage) getIntent().getExtras().getParcelable("webPage");
			}
		}
	}
	
	private void refreshContent() {
		// Marking requested stops a second request when refreshContent runs again, e.g. on success
		// or after recreation.
		if (!requested) {
			requestWebPage();
			requested = true;
		}
		if (received) {
			setContentView(R.layout.web_page_activity_main);
			attachWebPageFragment();
		} else {
			setContentView(R.layout.loading_inverse);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		restoreState(savedInstanceState);
		refreshContent();
	}
	
	@Override
	public void onResponse(Response response) {
		if(response.getRequest().getCode() == 444){
			 new WebPageResponseTask(response).process();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("webPage", webPage);
		outState.putBoolean("requested", requested);
		outState.putBoolean("received", received);
	}
	
	private class WebPageResponseTask extends EmptyResponseProcessor {

		public WebPageResponseTask(Response response) {
			super(response);
		}
		
		@Override
		protected void onConnectionError() {
			super.onConnectionError();
			WebPageActivity.this.showConnectionError();
		}
		
		@Override
		protected void onStatusError(ResultStatus resultStatus) {
			super.onStatusError(resultStatus);
			WebPageActivity.this.showRequestError();
		}

		@Override
		protected void onSuccess(ResponseObject responseObject) {
			webPage = (WebPage) responseObject.getReturnedObject();
			received = true;
			refreshContent();
		}
	}
	
	@Override
	public void onTopButtonClick() {
		super.onTopButtonClick();
		requested = false;
		received = false;
		refreshContent();
	}
}
