/*
 * Shows one CMS web page in a dialog-style screen. The page is fetched by alias or numeric id,
 * with a loading layout shown until the response arrives and a WebPageFragment shown afterwards.
 * The requested and received flags survive recreation through the saved state, so a recreated
 * screen neither repeats the fetch nor loses the received page. The round button is wired to close
 * the screen.
 */
package sk.quavania.android.purchase.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.purchase.core.LayoutIds;
import app.purchase.core.PurchaseLibrary;
import app.purchase.core.ViewIds;
import purchase.webpage.WebPageFragment;

import sk.quavania.android.purchase.app.PurchaseActivity;
import sk.quavania.android.purchase.entities.WebPage;
import sk.quavania.library.connection.Request;
import sk.quavania.library.connection.RequestQueue;
import sk.quavania.library.connection.Response;
import sk.quavania.library.connection.ResponseObject;
import sk.quavania.library.connection.ResultStatus;
import sk.quavania.library.utils.AppConfig;

public class QuavaniaArticleWebPageDialogActivity extends PurchaseActivity {
    private static final int RC_GET_WEB_PAGE = 444;

    private int webId;
    private String webAlias;
    private boolean requested;
    private boolean received;
    private WebPage webPage;
    private WebPageFragment webPageFragment;

    private void showWebPageFragment() {
        // The fragment is looked up by tag first because after recreation the FragmentManager
        // restores it on its own, and adding another one would stack a duplicate in the container.
        webPageFragment = (WebPageFragment) getSupportFragmentManager().findFragmentByTag("webPageFragment");
        if (webPageFragment == null) {
            webPageFragment = new WebPageFragment();
            webPageFragment.setWebPage(webPage);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(ViewIds.fragmentContainer, webPageFragment, "webPageFragment");
            // The result callback can run after the state was saved, where a plain commit would
            // throw an IllegalStateException; this variant accepts that the transaction may be
            // lost.
            ft.commitAllowingStateLoss();
        }
    }

    private void requestWebPage() {
        // The alias takes precedence over the numeric id
        String path = webAlias != null ? webAlias : String.valueOf(webId);
        // For example, alias "about" gives cmsBaseUrl + "about", and with no alias an id of 42
        // gives cmsBaseUrl + "42".
        Request request = new Request(cmsBaseUrl + path, WebPage.class);
        request.appendQuery("locality", PurchaseLibrary.getInstance().getLocality().getCode());
        // The code lets onResponse pick this reply out from any other response delivered to the
        // activity.
        request.setCode(RC_GET_WEB_PAGE);
        makeRequest(request);
    }

    private void restoreArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            webPage = savedInstanceState.getParcelable("webPage");
            requested = savedInstanceState.getBoolean("requested");
            received = savedInstanceState.getBoolean("received");
            webAlias = savedInstanceState.getString("webAlias");
        } else if (getIntent() != null) {
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("webPage")) {
                webPage = getIntent().getExtras().getParcelable("webPage");
                // The id is taken from the passed page so a later fetch without an alias still has
                // a path. A separate "webId" extra, read next, overrides it.
                webId = webPage.getId();
            }
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("webId")) {
                webId = getIntent().getExtras().getInt("webId");
            }
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("webAlias")) {
                webAlias = getIntent().getExtras().getString("webAlias");
            }
        }
    }

    private void setupCloseButton() {
        hideInfo();
        getCircleButton().setVisibility(View.VISIBLE);
        getCircleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Called once from onCreate and again after a successful fetch. Each call replaces the whole
     * content view, so the layout always matches the received flag.
     */
    private void updateContent() {
        if (!requested) {
            requestWebPage();
            // Set only after the first call. Because the flag is restored from saved state, a
            // recreated screen does not fire the request again.
            requested = true;
        }
        // A loading layout is shown until the page has been received
        if (!received) {
            setContentView(LayoutIds.layoutLoading);
        } else {
            setContentView(LayoutIds.layoutContent);
            showWebPageFragment();
        }
    }

    public static void startWithId(Activity activity, int webId) {
        Intent i = new Intent(activity, QuavaniaArticleWebPageDialogActivity.class);
        i.putExtra("webId", webId);
        activity.startActivity(i);
    }

    public static void startWithAlias(Activity activity, String webAlias) {
        Intent i = new Intent(activity, QuavaniaArticleWebPageDialogActivity.class);
        i.putExtra("webAlias", webAlias);
        activity.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreArguments(savedInstanceState);
        updateContent();
        // The close button is set up after updateContent has chosen the first layout.
        setupCloseButton();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("webId", webId);
        outState.putParcelable("webPage", webPage);
        outState.putBoolean("requested", requested);
        outState.putBoolean("received", received);
        outState.putString("webAlias", webAlias);
    }

    @Override
    public void onResponse(Response response) {
        if (response.getRequest().getCode() == RC_GET_WEB_PAGE) {
            new WebPageResponseTask(response).process();
        }
    }

    /**
     * Every page path from requestWebPage is appended to this prefix.
     */
    private static final String cmsBaseUrl = AppConfig.baseUrl + "cms/";

    private class WebPageResponseTask extends RequestQueue.EmptyResponseProcessor {
        public WebPageResponseTask(Response response) {
            super(response);
        }

        @Override
        protected void onConnectionError() {
            // Errors only reach the base handling. The received flag stays false, so the loading
            // layout remains on screen.
            super.onConnectionError();
        }

        @Override
        protected void onStatusError(ResultStatus resultStatus) {
            super.onStatusError(resultStatus);
        }

        @Override
        protected void onSuccess(ResponseObject responseObject) {
            webPage = (WebPage) responseObject.getReturnedObject();
            received = true;
            // Switches from the loading layout to the content layout and adds the fragment with
            // the page just stored.
            updateContent();
        }
    }
}
