/*
 * Shows a WebPage inside a WebView by filling the asset template web_page_holder.html with the
 * page's title, publish time and content. onContentReady first restores the page from saved state
 * if there is any, then inflates the layout, configures the WebView and loads the built HTML
 * against the asset base URL; onSaveInstanceState stores the page so it survives recreation. On
 * first display setWebPage has to be called before content is ready, since buildHtml reads the
 * page. Links never load inside the view: mailto links go to an email app, http and https links to
 * an external viewer, and any other link is dropped.
 */
package purchase.webpage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.purchase.core.LayoutIds;
import app.purchase.core.ViewIds;

import sk.quavania.android.purchase.app.PurchaseFragment;
import sk.quavania.android.purchase.entities.WebPage;
import sk.quavania.library.utils.DateFormatUtils;

/****************************************************************************
 *  Prokliky
 ****************************************************************************/

public class WebPageFragment extends PurchaseFragment {

    protected WebView webView;
    String content;
    private WebPage webPage;

    private String buildHtml() {
        String templatePath = "web_page_holder.html";
        String template = DateFormatUtils.readAssetFile(getContext().getAssets(), templatePath);
        // The title is HTML-encoded so it shows as text, while the content at the next steps is
        // inserted raw so its markup renders.
        String title = TextUtils.htmlEncode(webPage.getTitle());
        String subtitle = DateFormatUtils.formatDate(webPage.getPublishedTime(), "d.M.yyyy HH:mm");
        String content = webPage.getContent();
        // Each placeholder is replaced at every occurrence in the template.
        String result = template
                .replace("{PageTitle}", title)
                .replace("{Time}", subtitle)
                .replace("{Content}", content);
        return result;
    }

    private void initWebSettings() {
        webView.getSettings().setJavaScriptEnabled(true);
        attachWebViewClient();
    }

    private void attachWebViewClient() {

        // Both page callbacks only call the base class; routing is done in
        // shouldOverrideUrlLoading.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            /** Route odkazů do emailu nebo do prohlížeče. */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Odkaz na email
                //      Example mailto template: mailto:?to=recipient@example.com&cc=someone_else@example.com&subject=Example&body=Body%20example
                if (url.startsWith(MailTo.MAILTO_SCHEME)) {
                    // MailTo splits a mailto URL into recipient, subject, body and cc, any of
                    // which may be null.
                    MailTo mailTo = MailTo.parse(url);
                    String to = mailTo.getTo();
                    String subject = mailTo.getSubject();
                    String body = mailTo.getBody();
                    String cc = mailTo.getCc();
                    Intent intent = createEmailIntent(to, subject, body, cc);
                    try {
                        // If no app can send email, the exception is swallowed and the click does
                        // nothing.
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this link.
                    }
                    return true;
                }

                // Odkaz ven
                if (url.contains("http:") || url.contains("https:")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this link.
                    }
                    return true;
                }

                // Other
                return true;
            }
        });
    }

    private Intent createEmailIntent(String to, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
        intent.putExtra(Intent.EXTRA_TEXT, body );
        intent.putExtra(Intent.EXTRA_SUBJECT, subject );
        // A null cc leaves the CC extra null rather than an empty array.
        intent.putExtra(Intent.EXTRA_CC, cc != null ? new String[] { cc } : null );
        // The rfc822 type narrows the chooser to apps that send email.
        intent.setType("message/rfc822");
        return intent;
    }

    private void restoreState(Bundle savedInstanceState) {
        // A null bundle means a first start, so the page given by setWebPage is kept.
        if (savedInstanceState == null) {
            return;
        }
        content = savedInstanceState.getString("content");
        webPage = savedInstanceState.getParcelable("web_page");
    }

    private void loadPage() {

        setContentLayout(LayoutIds.fragment_web_page);
        webView = (WebView) findContainerView(ViewIds.web_view);
        initWebSettings();

        // Render HTML
        String data = buildHtml();
        String mimeType = "text/html";
        String encoding = "charset=UTF-8";

        String URL = "file:///android_asset/";
        // The asset base URL lets relative links in the template load files from the app's assets;
        // the empty string is the history URL.
        webView.loadDataWithBaseURL(URL, data, mimeType, encoding, "");
    }

    @Override
    public void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);
        restoreState(savedInstanceState);
        loadPage();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match those read in restoreState.
        outState.putString("content", content);
        outState.putParcelable("web_page", webPage);
    }

    public void setWebPage(WebPage webPage) {
        this.webPage = webPage;
    }
}
