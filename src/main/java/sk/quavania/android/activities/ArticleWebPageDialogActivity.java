/*
 * Shows one CMS web page in a dialog activity, chosen by an alias, a numeric id or a WebPage
 * passed in the intent. onCreate first rebuilds the fields from the saved bundle or the intent
 * extras, then calls updateContent. updateContent sends the request once and shows a loading
 * layout. When the response coded 444 comes back, onResponse sends it to WebPageResponseHandler.
 * The handler stores the page, marks it received and calls updateContent again, which now attaches
 * a WebPageFragment. The request and receive flags go into the saved state, so a recreated
 * activity neither asks again nor waits again.
 */
package sk.quavania.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import purchase.webpage.WebPageFragment;

import sk.quavania.android.R;
import sk.quavania.android.app.AppDialogActivity;
import sk.quavania.android.purchase.entities.WebPage;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestQueue;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.utils.AppConfig;

/**
 * activitka ukazuje web podla web id, aliasu alebo z cudziho web objektu
 * mame tu close button
 */
public class ArticleWebPageDialogActivity extends AppDialogActivity {

	/**
	 * The request URL is this prefix plus an alias or an id; webId 12 with no alias gives BASE_URL
	 * + "cms/12".
	 */
	private final static String CMS_URL_PREFIX = AppConfig.BASE_URL + "cms/";


	private int webId;
	private String webAlias;
	private WebPage webPage;

	/**
	 * Set once the request goes out, so later calls to updateContent only redraw.
	 */
	private boolean webRequested;
	/**
	 * Picks the layout: loading while false, the page while true.
	 */
	private boolean webReceived;

	private WebPageFragment webFragment;



	/**
	 * Runs on the UI path from onResponse. Only the success case changes state; both error
	 * overrides just pass through to the base processor.
	 */
	private class WebPageResponseHandler extends RequestQueue.EmptyResponseProcessor {

		public WebPageResponseHandler(Response response) { super(response); }
		@Override protected void onSuccess(ResponseObject responseObject) {
			webPage = (WebPage) responseObject.getReturnedObject();
			webReceived = true;
			// webRequested is already true here, so this call only switches to the page layout and
			// never sends a second request.
			updateContent();
		}
		@Override protected void onStatusError(ResultStatus result) { super.onStatusError(result); }
		@Override protected void onConnectionError() { super.onConnectionError(); }
	}

	/**
	 * load web
	 */
	private void requestWebPage(){

		// An alias wins over the id; alias "terms" with id 5 requests "cms/terms".
		String target = webAlias != null ? webAlias :  String.valueOf(webId);
		Request request = new Request(CMS_URL_PREFIX + target, WebPage.class);
		request.appendQuery("locality", getApp().getLocality().getId());
		// Tags the request so that onResponse can send it to WebPageResponseHandler.
		request.setCode(444);
		makeRequest(request);
	}

	/**
	 * prerusenie
	 */
	private void restoreState(Bundle savedInstanceState){

		// A saved bundle takes priority, and the intent extras are read only on a fresh start.
		if (savedInstanceState != null) {

			webPage = savedInstanceState.getParcelable("webPage");
			webRequested = savedInstanceState.getBoolean("requested");
			webReceived = savedInstanceState.getBoolean("received");
			webAlias = savedInstanceState.getString("webAlias");

		} else if (getIntent() != null){

			// A passed WebPage gives webId from its own id. A separate "webId" extra read after it
			// overrides that value.
			if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("webPage")) {

				webPage = getIntent().getExtras().getParcelable("webPage");
				webId = webPage.getId();

			}

			if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("webId"))
				webId = getIntent().getExtras().getInt("webId");

			if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("webAlias"))
				webAlias = getIntent().getExtras().getString("webAlias");

		}
	}

	/**
	 * update ui
	 */
	private void updateContent(){

		// A request is sent whenever webRequested is false, even if a WebPage already came in the
		// intent.
		if(!webRequested){
			requestWebPage();
			webRequested = true;
		}

		if(!webReceived){
			setContentView(R.layout.loading_inverse);
		} else {
			setContentView(R.layout.web_page_activity_main);
			showWebFragment();
		}
	}

	/**
	 * ukaz fragment
	 */
	private void showWebFragment(){

		// After recreation the fragment manager may have restored the fragment already, so looking
		// it up by tag stops a second copy being added to the holder.
		webFragment = (WebPageFragment) getSupportFragmentManager().findFragmentByTag("webPageFragment");

		if(webFragment == null){

			webFragment = new WebPageFragment();
			webFragment.setWebPage(webPage);

			FragmentTransaction fragmentTransaction =
					getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.holder, webFragment, "webPageFragment");
			// This can run from a response callback after the state has been saved; a plain commit
			// would throw then.
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * close button
	 */
	private void initCloseButton(){

		initErrorDialog();
		// The close button is the only exit wired here and it just finishes the activity.
		getCloseButton().setVisibility(View.VISIBLE);
		getCloseButton().setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * start
	 * @param activity
	 */
	public static void startForWebId(Activity activity, int webId){

		// Passes only "webId", so the page is fetched by numeric id.
		Intent intent = new Intent(activity, ArticleWebPageDialogActivity.class);
		intent.putExtra("webId", webId);
		activity.startActivity(intent);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fields must be restored before updateContent reads the flags.
		restoreState(savedInstanceState);
		updateContent();
		initCloseButton();
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("webId", webId);
		outState.putParcelable("webPage", webPage);
		outState.putBoolean("requested", webRequested);
		outState.putBoolean("received", webReceived);
		outState.putString("webAlias", webAlias);
	}

	@Override
	public void onResponse(Response response) {

		// Responses with any other code are ignored.
		switch (response.getRequest().getCode()) {

			case 444:
				(new WebPageResponseHandler(response)).process();
				break;
		}
	}
}
