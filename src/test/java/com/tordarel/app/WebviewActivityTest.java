/*
 * Robolectric test that the web-page screen shows the right Settings HTML and title for each WHAT
 * extra. TestServer.settings must run first, because it stores the row in the static field the
 * screen reads. The three pages differ in title, HTML and whether the chat control is shown.
 */
package com.tordarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
    private static WebviewActivity open(String what) {
        return Robolectric.buildActivity(WebviewActivity.class, new Intent().putExtra("WHAT", what)).setup().get();
    }

    private static void assertPage(WebviewActivity page, String title, String html) {
        assertEquals(title, ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        // Robolectric keeps the data of the last loadData call. endsWith checks that the HTML
        // closes out the page inside the body element, and shown serves as the failure message.
        String shown = shadowOf((WebView) page.findViewById(R.id.mWebView)).getLastLoadData().data;
        assertTrue(shown, shown.endsWith("<body id='body'>" + html + "</body></html>"));
    }

    @Test
    public void eachPageShowsItsSettingsHtmlAndContactOpensTheChat() throws Exception {
        TestServer.settings();
        WebviewActivity about = open("ABOUT");
        assertPage(about, "About Us", "<p>About page</p>");
        // The chat control is hidden on About, but on Contact a tap starts the chat screen.
        assertEquals(View.GONE, about.findViewById(R.id.StartChat).getVisibility());
        assertPage(open("TOS"), "Terms of Services", "<p>Terms page</p>");

        WebviewActivity contact = open("CONTACT");
        assertPage(contact, "Contact Us", "<p>Contact page</p>");
        contact.findViewById(R.id.StartChat).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(contact).getNextStartedActivity().getComponent().getClassName());
    }
}
