/*
 * Robolectric tests of the launcher's sign-up and sign-in form, run against the Parse Server. Each
 * test starts signed out, so the launcher shows the form instead of moving on. Signing up must
 * open MainActivity and store the full name. A missing field or a wrong password must only raise
 * an alert and leave the form in place.
 */
package com.tordarel.app.SignUpModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.parse.ParseUser;
import com.tordarel.app.Constants;
import com.tordarel.app.MainActivity;
import com.tordarel.app.R;
import com.tordarel.app.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Before
    public void signedOut() {
        // If a user from another test were still cached, the launcher would skip the form.
        ParseUser.logOut();
    }

    private static void type(SplashScreen screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Gives an empty string when no alert exists yet, so a poll that calls contains does not
        // fail on null.
        return alert == null ? "" : shadowOf(alert).getMessage().toString();
    }

    @Test
    public void signUpOnTheLauncherOpensHome() throws Exception {
        SplashScreen screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // nanoTime keeps the address unique across runs against the same server.
        String email = "new" + System.nanoTime() + "@tordarel.test";
        type(screen, R.id.etFullName, "Ada Buyer");
        type(screen, R.id.etEmail, email);
        type(screen, R.id.etPassword, "secret");
        screen.findViewById(R.id.btnSignUp).performClick();

        // Sign-up ends in a background callback, so the looper is pumped until an activity is
        // started. peek leaves that activity in place for the get below.
        TestServer.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(email, ParseUser.getCurrentUser().getEmail());
        assertEquals("Ada Buyer", TestServer.find("_User", "{\"email\":\"" + email + "\"}")
                .getJSONArray("results").getJSONObject(0).getString(Constants.USER_FULL_NAME));
    }

    @Test
    public void emptyFieldAndWrongPasswordShowTheAlert() throws Exception {
        String email = TestServer.signUp("Bo Buyer").getEmail();
        ParseUser.logOut();
        SplashScreen screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        type(screen, R.id.etEmail, email);
        screen.findViewById(R.id.btnSignIn).performClick();
        // No password was typed, so the check fails before any request and the alert appears at
        // once.
        assertEquals("Please enter your email and password", alertMessage());

        type(screen, R.id.etPassword, "wrong");
        screen.findViewById(R.id.btnSignIn).performClick();
        // The rejection comes back from the server, so the test waits for an alert containing
        // Invalid.
        TestServer.waitFor(() -> alertMessage().contains("Invalid"));
        // After the failed sign-in the form is still on screen.
        assertTrue(screen.findViewById(R.id.btnSignIn).isShown());
        assertNotNull(screen.findViewById(R.id.etFullName));
    }
}
