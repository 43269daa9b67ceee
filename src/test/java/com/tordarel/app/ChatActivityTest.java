/*
 * Tests ChatActivity against the backend. A user is signed up before each test. Messages are sent
 * from the screen and read back with TestServer.find, while agent replies and older histories are
 * written directly to the server. Reopening the activity then shows how both sides are laid out.
 * ChatUsers rows are matched by email, and Chat rows point to them through ChatUserPointer.
 */
package com.tordarel.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private ParseUser user;

    @Before
    public void signedIn() throws Exception {
        user = TestServer.signUp("Chat Buyer");
    }

    /**
     * Returns the "results" array from TestServer.find; an empty array makes getJSONObject(0)
     * throw.
     */
    private static JSONArray rows(String className, String where) throws Exception {
        return TestServer.find(className, where).getJSONArray("results");
    }

    @Test
    public void sentMessageIsSavedUnderTheUsersRowAndTheAgentAnswersOnTheOtherSide() throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // Waiting for nothingFound gives the activity time to create the user's ChatUsers row,
        // which the next lines read as result 0.
        TestServer.waitFor(() -> chat.findViewById(R.id.nothingFound).getVisibility() == View.VISIBLE);
        String email = "{\"Email\":\"" + user.getEmail() + "\"}";
        String chatUser = rows(Constants.CHAT_USERS_CLASS, email).getJSONObject(0).getString("objectId");

        ((EditText) chat.findViewById(R.id.messageTxt)).setText("Where is my order?");
        chat.findViewById(R.id.sendMessageButt).performClick();
        RecyclerView messages = chat.findViewById(R.id.rvMain);
        TestServer.waitFor(() -> messages.findViewHolderForAdapterPosition(0) != null);
        // A successful send clears the input box.
        assertEquals("", ((EditText) chat.findViewById(R.id.messageTxt)).getText().toString());
        String pointer = "{\"ChatUserPointer\":" + TestServer.pointer(Constants.CHAT_USERS_CLASS, chatUser) + "}";
        assertEquals("Where is my order?", rows(Constants.CHAT_CLASS, pointer).getJSONObject(0).getString("Message"));

        // The reply is written straight to the server with FromId "agent", so it counts as the
        // other side.
        TestServer.create(Constants.CHAT_CLASS, "{\"Message\":\"On its way\",\"FromId\":\"agent\",\"ToId\":\"" + user.getObjectId()
                + "\",\"ChatUserPointer\":" + TestServer.pointer(Constants.CHAT_USERS_CLASS, chatUser) + "}");
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class).setup().get();
        RecyclerView both = again.findViewById(R.id.rvMain);
        TestServer.waitFor(() -> both.findViewHolderForAdapterPosition(1) != null);
        // Reopening reuses the existing ChatUsers row instead of adding a second one for the same
        // email.
        assertEquals(1, rows(Constants.CHAT_USERS_CLASS, email).length());
        View own = both.findViewHolderForAdapterPosition(0).itemView;
        View agent = both.findViewHolderForAdapterPosition(1).itemView;
        // The user's own message uses receiverView and tvReceiverMsg; the agent's hides
        // receiverView and shows its text in tvSenderMsg.
        assertEquals(View.VISIBLE, own.findViewById(R.id.receiverView).getVisibility());
        assertEquals("Where is my order?", ((TextView) own.findViewById(R.id.tvReceiverMsg)).getText().toString());
        assertEquals(View.GONE, agent.findViewById(R.id.receiverView).getVisibility());
        assertEquals("On its way", ((TextView) agent.findViewById(R.id.tvSenderMsg)).getText().toString());
    }

    @Test
    public void emptyMessageShowsTheAlert() throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // The click happens with the message box empty, which triggers the alert.
        chat.findViewById(R.id.sendMessageButt).performClick();
        assertEquals("You must type something or send a picture!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aReaderScrolledBackStaysOnTheOlderMessages() throws Exception {
        // The ChatUsers row is created up front so that all 30 notes can point to it before the
        // screen opens.
        String chatUser = TestServer.create(Constants.CHAT_USERS_CLASS, "{\"Email\":\"" + user.getEmail() + "\",\"Name\":\"Chat Buyer\",\"LastMessage\":\"\"}");
        for (int i = 0; i < 30; i++) {
            TestServer.create(Constants.CHAT_CLASS, "{\"Message\":\"Note " + i + "\",\"FromId\":\"agent\",\"ToId\":\"\",\"ChatUserPointer\":"
                    + TestServer.pointer(Constants.CHAT_USERS_CLASS, chatUser) + "}");
        }
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        RecyclerView messages = chat.findViewById(R.id.rvMain);
        LinearLayoutManager layout = (LinearLayoutManager) messages.getLayoutManager();
        // Notes 0 to 29 take positions 0 to 29; the screen first opens scrolled to the newest one.
        TestServer.waitFor(() -> layout.findLastVisibleItemPosition() == 29);
        messages.scrollToPosition(0);
        TestServer.waitFor(() -> layout.findFirstVisibleItemPosition() == 0);
        // The test idles for two seconds after scrolling to the top. If the list scrolled itself
        // back down during that time, the final assertion would fail.
        long end = System.currentTimeMillis() + 2000;
        TestServer.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(0, layout.findFirstVisibleItemPosition());
    }
}
