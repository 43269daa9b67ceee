/*
 * Robolectric tests of the settings screen, run against the Parse Server. Each test first signs up
 * a fresh buyer, who becomes the current user the screen reads, and only then builds the activity,
 * so the order inside openSettings matters. The tests work through the activity's fields. A tapped
 * profile button opens a shared overlay with one text field and a save button. The avatar image
 * opens a chooser dialog, and the chosen source's result is fed back through shadowOf(settings).
 * Server state is checked over REST through serverField, not through the SDK's cached user.
 */
package com.tordarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.parse.ParseUser;
import com.tordarel.app.SignUpModule.SplashScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private ParseUser user;
    private SettingsActivity settings;

    @Before
    public void openSettings() throws Exception {
        user = TestServer.signUp("Set Buyer");
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Reads the server's copy of this user; a missing key does not throw, so a waitFor poll just
     * keeps retrying.
     */
    private String serverField(String key) throws Exception {
        return TestServer.get("_User", user.getObjectId()).optString(key);
    }

    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Depth-first search of a view tree that returns the first EditText it meets, or null. A view
     * that is not a ViewGroup ends the loop at once. It reaches the reset dialog's input, which
     * the test has no id for.
     */
    private static EditText editTextIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void newNameIsSavedAndLogoutReturnsToTheLauncher() throws Exception {
        // Both buttons start out showing the signed-up full name and email.
        assertEquals("Set Buyer", settings.fullnameButt.getText().toString());
        assertEquals(user.getEmail(), settings.emailButt.getText().toString());
        settings.fullnameButt.performClick();
        assertEquals(View.VISIBLE, settings.optionsLayout.getVisibility());
        settings.ovEditText.setText("Set Renamed");
        // Saving hides the overlay at once, but the server write finishes later, hence the wait
        // below.
        settings.ovSaveButt.performClick();
        assertEquals(View.GONE, settings.optionsLayout.getVisibility());
        TestServer.waitFor(() -> {
            try {
                return serverField(Constants.USER_FULL_NAME).equals("Set Renamed");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        settings.logoutButt.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(settings::isFinishing);
        assertEquals(SplashScreen.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void emptyOverlayValueShowsTheAlert() {
        settings.emailButt.performClick();
        // An empty entry raises an alert instead of saving and keeps the overlay open.
        settings.ovEditText.setText("");
        settings.ovSaveButt.performClick();
        assertEquals("You must type something!", alertMessage());
        assertEquals(View.VISIBLE, settings.optionsLayout.getVisibility());
    }

    @Test
    public void resetPasswordMailsTheLinkThroughTheServer() throws Exception {
        settings.resetPasswordButt.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's input is found by walking its window and is filled with the user's email.
        editTextIn(dialog.getWindow().getDecorView()).setText(user.getEmail());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && alertMessage().startsWith("Thanks"));
        // The server records the mail it sends in this file, read relative to the working
        // directory; the check looks for a password-reset entry addressed to this user.
        String mails = new String(Files.readAllBytes(Paths.get("server/mail.jsonl")));
        assertTrue(mails.contains("\"kind\":\"passwordReset\",\"to\":\"" + user.getEmail() + "\""));
    }

    @Test
    public void pickedPictureIsScaledAndSavedAsTheAvatar() throws Exception {
        // the device's gallery holds a 600 x 400 picture
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Robolectric decodes no real image; the hint makes any bitmap decoded from this Uri
        // report 600 × 400.
        ShadowBitmapFactory.provideWidthAndHeightHints(picked, 600, 400);
        settings.avatarImg.performClick();
        ListView sources = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the source list starts a picker, whose result is then returned carrying the
        // picked Uri.
        sources.performItemClick(sources.getAdapter().getView(1, null, sources), 1, 1);
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));

        Bitmap shown = ((BitmapDrawable) ((ImageView) settings.avatarImg).getDrawable()).getBitmap();
        // The 600 × 400 picture comes back as 300 × 200, halved on each side with the aspect ratio
        // kept.
        assertEquals(300, shown.getWidth());
        assertEquals(200, shown.getHeight());
        TestServer.waitFor(() -> "Profile Photo saved!".equals(ShadowToast.getTextOfLatestToast()));
        // endsWith allows for the prefix Parse Server adds to the name of each stored file.
        assertTrue(TestServer.get("_User", user.getObjectId()).getJSONObject(Constants.USER_AVATAR).getString("name").endsWith("image.jpg"));
    }

    @Test
    public void aPhotoThatCannotBeReadLeavesTheAvatar() throws Exception {
        settings.avatarImg.performClick();
        ListView sources = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 0 of the source list starts the camera.
        sources.performItemClick(sources.getAdapter().getView(0, null, sources), 0, 0);
        // the camera reports success but wrote no photo
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK, null);
        // With null result data nothing is decoded, so no avatar file is set on the current user.
        assertNull(ParseUser.getCurrentUser().getParseFile(Constants.USER_AVATAR));
    }
}
