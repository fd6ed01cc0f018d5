/*
 * Shows HTML, passed as the "htmlContent" extra, in a WebView with a close button. onCreate reads
 * the content from saved state or from the launching intent, onSaveInstanceState keeps it across
 * recreation, and onResume loads it into the WebView. Links never navigate inside the WebView:
 * each non-redirect link goes through handleUrl, which opens an email app, the article dialog or
 * the system viewer. The loading indicator is driven by both the page client and the progress
 * client, and a page start with no network is stopped.
 */
package sk.quavania.android.purchase.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.purchase.core.LayoutIds;
import app.purchase.core.ViewIds;

import sk.quavania.android.purchase.app.PurchaseActivity;
import sk.quavania.library.base.BaseFragment;

public class QuavaniaHtmlContentDialogActivity extends PurchaseActivity {

    /**
     * Set by readHtmlContent before initWebView runs, and read by onResume. onSaveInstanceState
     * writes it back under the same key.
     */
    private String htmlContent;
    WebView webView;

    private void initWebView() {
        setContentView(LayoutIds.activity_html_content_dialog);

        webView = findViewById(ViewIds.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        setupWebClients();
    }

    private void setupWebClients() {

        webView.setWebViewClient(new WebViewClient() {
            private void showLoadError() {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Checked on every page start. With no active network the load is stopped at once;
                // otherwise the loading indicator shows until onPageFinished or the progress
                // callback hides it.
                if (!isNetworkAvailable()) {
                    view.stopLoading();
                    showLoadError();
                } else {
                    showLoading();
                }
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                showLoadError();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The request-based overload below calls this one, so both callback forms end in
                // handleUrl.
                return handleUrl(view, url);
            }
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Redirects return false, so the WebView follows them itself; only non-redirect
                // navigations are passed to handleUrl.
                if (!request.isRedirect()) {
                    String url = request.getUrl().toString();
                    return shouldOverrideUrlLoading(view, url);
                }
                return false;
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Hides the indicator once progress passes 60 percent, which can happen before
                // onPageFinished.
                if (newProgress > 60) {
                    hideLoading();
                }
            }


        });
    }


    /**
     * Builds an ACTION_SEND intent from the parts of a parsed mailto link. The recipient and CC go
     * in as one-element arrays because those extras take String arrays, and a null CC is stored as
     * a null extra. The message/rfc822 type limits the chooser to apps that handle email.
     */
    private Intent buildEmailIntent(String to, String subject, String body, String cc) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_CC, cc != null ? new String[]{cc} : null);
        emailIntent.setType("message/rfc822");

        return emailIntent;
    }


    /**
     * Turns a bare fragment into a full page whose viewport matches the device width and whose
     * images shrink to fit. For example, "<p>Hi</p>" becomes the body of that page unchanged.
     */
    private String wrapHtml(String content) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><style>img {max-width: 100%; height: auto}</style></head><body>"
                + content + "</body></html>";
    }


    private void readHtmlContent(Bundle savedInstanceState) {
        // Saved state takes precedence over the intent, so after recreation the stored copy is
        // used. With neither source, htmlContent stays null.
        if (savedInstanceState != null) {
            htmlContent = savedInstanceState.getString("htmlContent");
        } else if (getIntent() != null && getIntent().getExtras() != null) {
            htmlContent = getIntent().getExtras().getString("htmlContent");
        }
    }


    public static void start(Activity activity, String htmlContent) {
        Intent intent = new Intent(activity, QuavaniaHtmlContentDialogActivity.class);
        intent.putExtra("htmlContent", htmlContent);
        activity.startActivity(intent);
    }


    public static void startFromView(BaseFragment baseFragment, String htmlContent) {
        // Works like start, but launches from a fragment and uses its context.
        Intent intent = new Intent(baseFragment.getContext(), QuavaniaHtmlContentDialogActivity.class);
        intent.putExtra("htmlContent", htmlContent);
        baseFragment.startActivity(intent);
    }

    private void initCloseButton() {
        // The round button from the base activity is reused as the close control; tapping it
        // finishes the activity.
        hideInfo();
        getCircleButton().setVisibility(View.VISIBLE);
        getCircleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network. A network that is still connecting counts
        // as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    /**
     * Always returns true, so no link is loaded inside this WebView. A mailto link opens an email
     * app. A URL containing both "quavania" and "/cms" opens the article dialog with its "id"
     * query parameter, so "?id=abc" gives alias "abc" and no id gives null. Anything else goes to
     * ACTION_VIEW.
     */
    protected boolean handleUrl(WebView view, String url) {
        if (url.startsWith("mailto:")) {
            MailTo mailTo = MailTo.parse(url);
            Intent i = buildEmailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                // No installed app handles this link.
            }
            // Returns true even when no email app is installed, so the mailto URL is never loaded
            // in the WebView.
            return true;
        }
        if (url.contains("quavania") && url.contains("/cms")) {
            String id = Uri.parse(url).getQueryParameter("id");
            QuavaniaArticleWebPageDialogActivity.startWithAlias(this, id);
            return true;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app handles this link.
        }
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readHtmlContent(savedInstanceState);
        initWebView();
        initCloseButton();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("htmlContent", htmlContent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A case-sensitive check for the literal "<html>" decides whether to wrap: content
        // containing it is loaded as is, while "<HTML>" or a bare fragment goes through wrapHtml.
        // With a null base URL, relative links have nothing to resolve against. The content is
        // loaded again on every resume.
        if (htmlContent.contains("<html>")) {
            webView.loadDataWithBaseURL(null, htmlContent, "text/html; charset=utf-8", "UTF-8", null);
        } else {
            webView.loadDataWithBaseURL(null, wrapHtml(htmlContent), "text/html; charset=utf-8", "UTF-8", null);
        }
    }
}
