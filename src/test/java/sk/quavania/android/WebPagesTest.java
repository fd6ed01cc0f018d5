/*
 * Checks the CMS pages through their screens' web views. About, FAQ and Contacts each come from a
 * side-menu item and must get an HTML page containing a known heading and a timestamp. A mailto
 * link on the last page is passed to the web view client, which must start a send intent. The
 * terms link on the registration dialog must open the article dialog with its page. Both tests
 * read the HTML through page(), which waits for the web view's loadDataWithBaseURL call.
 */
package sk.quavania.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sk.quavania.android.activities.TimelineActivity;
import sk.quavania.android.base.activities.LoginDialogActivity;
import sk.quavania.android.purchase.activities.QuavaniaArticleWebPageDialogActivity;
import sk.quavania.android.purchase.activities.QuavaniaRegisterDialogActivity;

/** The CMS pages: About, Contacts and FAQ from the side menu, the terms article, links in a page. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /** Waits until the screen's web view has loaded its page; the page as loaded. */
    private static String page(Phone phone, Activity screen) {
        // The screen may not have inflated its web view yet, so the null check guards shadowOf. A
        // page only counts once Robolectric's shadow has recorded a loadDataWithBaseURL call.
        phone.waitFor("the page", () -> screen.findViewById(R.id.web_view) != null
                && shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL() != null);
        // The data field of the last recorded call is the HTML string itself, not a URL.
        return shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void menuPagesShowTheirPublishedPageAndAMailLinkStartsAnEmail() {
        Phone phone = new Phone();
        TimelineActivity timeline = StartTest.startTimeline(phone);
        // Each row pairs a menu item's label with a text its page must contain.
        String[][] pages = {{"About", "O aplikácii"}, {"FAQ", "Časté otázky"}, {"Contacts", "Kontakty"}};
        // Both variables outlive the loop, so afterwards they hold the last row's screen and page,
        // Contacts; the mail checks below rely on that order.
        Activity screen = null;
        String shown = null;
        for (String[] page : pages) {
            ((DrawerLayout) timeline.findViewById(R.id.drawerLayout)).openDrawer(timeline.findViewById(R.id.side_menu_container), false);
            // menuItem finds the entry by its label within the drawer's container.
            MainMenuTest.menuItem(timeline.findViewById(R.id.side_menu_container), page[0]).performClick();
            screen = phone.next();
            shown = page(phone, screen);
            // The page is the assertion message, so a failure prints the whole HTML.
            assertTrue(shown, shown.contains(page[1]) && shown.contains("1.1.2026 00:00"));
        }

        // A tap on the contact page's e-mail address, handed on as the web view does.
        assertTrue(shown, shown.contains("href=\"mailto:info@localhost\""));
        WebView web = (WebView) screen.findViewById(R.id.web_view);
        // The client is called as the web view would call it on a link tap; true means the client
        // handled the URL itself instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:info@localhost"));
        // getNextStartedActivity removes the intent it returns, so the call below sees only the
        // intent started for the cc URL.
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"info@localhost"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // A cc query part must land in EXTRA_CC, apart from the main recipient.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:info@localhost?cc=office@localhost"));
        assertArrayEquals(new String[] {"office@localhost"}, shadowOf(screen).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_CC));
    }

    @Test
    public void termsLinkOfTheRegistrationOpensTheArticle() {
        Phone phone = new Phone();
        StartTest.startTimeline(phone);
        // The login dialog is built directly with Robolectric on top of the started timeline.
        Activity login = Robolectric.buildActivity(LoginDialogActivity.class).setup().get();
        login.findViewById(R.id.register_button).performClick();
        Activity register = phone.next();
        assertEquals(QuavaniaRegisterDialogActivity.class, register.getClass());
        TextView terms = (TextView) register.findViewById(R.id.terms_info);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        Activity article = phone.next();
        assertEquals(QuavaniaArticleWebPageDialogActivity.class, article.getClass());
        assertTrue(page(phone, article).contains("Obchodné podmienky"));
    }
}
