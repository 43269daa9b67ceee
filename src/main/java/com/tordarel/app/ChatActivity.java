/*
 * A support chat screen for the signed-in user. onCreate looks up the user's chat-user record in
 * Parse by email, or creates one if the lookup fails. Once the record is set, LoadThisChatMessages
 * attaches ListAdapter and fetches every message that points to it. ListAdapter reads the
 * messagesArray field directly, so replacing or appending to that list and then calling
 * notifyDataSetChanged is how content reaches the screen. sendMessage saves a message with the
 * same pointer and appends it locally when the save succeeds.
 */
package com.tordarel.app;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordarel.app.adapters.CartAdapter;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class ChatActivity extends AppCompatActivity {
    RecyclerView rvMain;
    /**
     * Static so the static SendNotification can reach a context. It holds the most recently
     * created ChatActivity until that one is destroyed.
     */
    static Context mContext;
    EditText messageTxt;
    View sendMessageButt;
    /**
     * Starts as an empty list in onCreate, so the adapter shows zero rows before loading. It is
     * then replaced by the query result and appended to by sendMessage.
     */
    List<ParseObject> messagesArray;
    /**
     * Every loaded and sent message is tied to this record through CHAT_POINTER. sendMessage puts
     * whatever value it holds at that moment into the new message.
     */
    private ParseObject chatUserObject;
    // Scrolls to the newest message once the list has loaded; cancelled when the screen is
    // destroyed
    Timer timer;


    /**
     * Shows a one-button dialog titled with the app name. The OK button has no listener, so it
     * only dismisses the dialog.
     */
    static public void simpleAlert(String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setTitle(R.string.app_name).setPositiveButton("OK", null);
        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Set before the lookup starts, so the HUD and the query callbacks can use it.
        mContext = ChatActivity.this;


        //Get Chat Class
        Utils.showHUD(mContext);
        ParseQuery<ParseObject> query = new ParseQuery<>(Constants.CHAT_USERS_CLASS);
        // Matches on the signed-in user's email and takes the first record found.
        query.whereEqualTo(Constants.CHAT_USERS_EMAIL, ParseUser.getCurrentUser().getEmail());
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    Utils.hideHUD();
                    chatUserObject = object;
                    LoadThisChatMessages();
                    Log.e("<><><><>CP 1", "Object Found " + object.getObjectId());
                } else {
                    //Object not found, so add the object
                    final ParseObject entity = new ParseObject(Constants.CHAT_USERS_CLASS);
                    // Any lookup error reaches this branch, not only a missing record. The new
                    // record starts with the user's full name and an empty last message.
                    entity.put(Constants.CHAT_USERS_EMAIL, ParseUser.getCurrentUser().getEmail());
                    entity.put(Constants.CHAT_USERS_NAME, ParseUser.getCurrentUser().getString(Constants.USER_FULL_NAME));
                    entity.put(Constants.CHAT_USERS_LAST_MSG, "");
                    entity.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                Utils.hideHUD();
                                Log.e("<><><><>CP 1", "Object Found " + entity.getObjectId());
                                chatUserObject = entity;
                                LoadThisChatMessages();
                            } else {
                                Utils.hideHUD();
                                // If the record cannot be saved, the user sees the error and the
                                // screen closes, because messages would have no record to point
                                // to.
                                simpleAlert(e.getLocalizedMessage(), mContext);
                                ChatActivity.super.onBackPressed();
                            }
                        }
                    });
                }
            }
        });


        rvMain = findViewById(R.id.rvMain);
        rvMain.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // A fresh empty list keeps getItemCount at 0 until the messages query fills it.
        messagesArray = new ArrayList<>();

        sendMessageButt = findViewById(R.id.sendMessageButt);
        messageTxt = findViewById(R.id.messageTxt);
        sendMessageButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // matches("") is true only for an empty string, so text that is only spaces, such
                // as "  ", is still sent.
                if (messageTxt.getText().toString().matches("")) {
                    simpleAlert("You must type something or send a picture!", mContext);
                } else {
                    sendMessage();
                }
            }
        });
        messageTxt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Any text change shows Send, including deleting text. dismissKeyboard hides the
                // button again after a successful send.
                sendMessageButt.setVisibility(View.VISIBLE);
            }
        });


        findViewById(R.id.actionBack).setOnClickListener(v -> ChatActivity.super.onBackPressed());
    }


    /**
     * Get Data From Server
     */
    private void LoadThisChatMessages() {
        ((TextView) findViewById(R.id.tvTitle)).setText("Support Agent");

        // The adapter is attached before the fetch starts, so the list is empty until results
        // arrive. No sort order is set on the query.
        showDataInListView();
        ParseQuery<ParseObject> query = ParseQuery.getQuery(Constants.CHAT_CLASS);
        query.whereEqualTo(Constants.CHAT_POINTER, chatUserObject);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> messagesList, ParseException e) {
                if (e == null) {
                    if (messagesList.size() > 0) {
                        findViewById(R.id.nothingFound).setVisibility(View.GONE);
                        // Replaces the list reference. ListAdapter reads this field on every call,
                        // so it picks up the new list after the notify.
                        messagesArray = messagesList;
                        rvMain.getAdapter().notifyDataSetChanged();
                        if (messagesList.size() != 0) {
                            timer = new Timer();
                            TimerTask doAsynchronousTask;

                            // scroll the list to the newest message
                            doAsynchronousTask = new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            scrollListViewToBottom();
                                        }
                                    });
                                }
                            };
                            // The scroll comes once, 1.5 s after loading, so older messages can
                            // be read afterwards. It is posted to the UI thread because TimerTask
                            // runs on the timer's own thread.
                            timer.schedule(doAsynchronousTask, 1500);
                        }
                    } else {
                        findViewById(R.id.nothingFound).setVisibility(View.VISIBLE);
                    }
                } else {
                    // On a query error the screen shows the empty state and then closes.
                    findViewById(R.id.nothingFound).setVisibility(View.VISIBLE);
                    onBackPressed();
                }
            }
        });


    }



    /**
     * Each call attaches a new adapter with no click listener set, so tapping a message row does
     * nothing.
     */
    void showDataInListView() {
        ListAdapter adapter = new ListAdapter();
        rvMain.setAdapter(adapter);
    }

    /**
     * Formats the date and parses it back at whole-second precision, then measures the time up to
     * now in whole units truncated toward zero. For example, 90 s gives 1 minute and "1 min ago",
     * 3 h 59 min gives "3 hours ago", and 30 h gives "1 days ago". A future date gives a negative
     * count, which falls in the first branch. If formatting or parsing throws, the result is the
     * empty string.
     */
    public static String timeAgoSinceDate( Date date) {


        String indexTime = "";
        SimpleDateFormat input = new SimpleDateFormat("yyyy.MM.dd G 'at' HH:mm:ss");

        try {
            String d = input.format(date);
            Date past = input.parse(d);
            Date now = new Date();

            // All four units come from the same millisecond difference, and each is truncated
            // separately.
            long seconds = TimeUnit.MILLISECONDS.toSeconds(now.getTime() - past.getTime());
            long minutes = TimeUnit.MILLISECONDS.toMinutes(now.getTime() - past.getTime());
            long hours = TimeUnit.MILLISECONDS.toHours(now.getTime() - past.getTime());
            long days = TimeUnit.MILLISECONDS.toDays(now.getTime() - past.getTime());

            if (seconds < 60) {
                indexTime = seconds + " sec ago";
            } else if (minutes < 60) {
                indexTime = minutes + " min ago";
            } else if (hours < 24) {
                indexTime = hours + " hours ago";
            } else {
                indexTime = days + " days ago";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return indexTime;
    }

    /**
     * An inner, non-static class, so it reads the outer activity's messagesArray and mContext
     * rather than holding its own data.
     */
    class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {
        /**
         * Uses the cart adapter's listener type. It stays null unless setOnItemClickListener is
         * called, and in this screen it never is.
         */
        private CartAdapter.ClickListener clickListener;

        public void setOnItemClickListener(CartAdapter.ClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public ListAdapter() {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_chat, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {

            ParseObject messageObject = messagesArray.get(i);


            // A message whose sender id equals the current user's object id uses the receiver
            // views. Every other message uses the sender views.
            if (messageObject.getString(Constants.CHAT_FROM_ID).equals(ParseUser.getCurrentUser().getObjectId())) {
                viewHolder.receiverView.setVisibility(View.VISIBLE);
                viewHolder.senderView.setVisibility(View.GONE);
                viewHolder.tvReceiverMsg.setText(messageObject.getString(Constants.CHAT_MESSAGE));
                // Falls back to "Just Now" when the object has no creation time.
                if (messageObject.getCreatedAt() != null)
                    viewHolder.tvRecDate.setText(timeAgoSinceDate(messageObject.getCreatedAt()));
                else
                    viewHolder.tvRecDate.setText("Just Now");
                // Shows the current user's own avatar if they have one, otherwise the placeholder
                // image.
                if (ParseUser.getCurrentUser().getParseFile(Constants.USER_AVATAR) != null)
                    Utils.getParseImage(viewHolder.imgReceiver, ParseUser.getCurrentUser(), Constants.USER_AVATAR);
                else
                    viewHolder.imgReceiver.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.dummy));

            } else {
                viewHolder.senderView.setVisibility(View.VISIBLE);
                viewHolder.receiverView.setVisibility(View.GONE);
                viewHolder.tvSenderMsg.setText(messageObject.getString(Constants.CHAT_MESSAGE));
                if (messageObject.getCreatedAt() != null)
                    viewHolder.tvSenderDate.setText(timeAgoSinceDate(messageObject.getCreatedAt()));
                else
                    viewHolder.tvSenderDate.setText("Just Now");
                // The other side of the chat always gets the placeholder image.
                viewHolder.imgSender.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.dummy));
            }

        }

        @Override
        public int getItemCount() {
            return messagesArray.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            private View recImgCont;
            private View senderImgCont;
            private RelativeLayout receiverView;
            private TextView tvRecDate;
            private TextView tvReceiverMsg;
            private TextView tvSenderMsg;
            private TextView tvSenderDate;
            private ImageView imgSender;
            private ImageView imgReceiver;
            private RelativeLayout senderView;

            /**
             * Both listeners are set on the whole row, so a click anywhere in the row is
             * forwarded.
             */
            ViewHolder(View convertView) {
                super(convertView);
                convertView.setOnClickListener(this);
                convertView.setOnLongClickListener(this);
                recImgCont = convertView.findViewById(R.id.recImgCont);
                senderImgCont = convertView.findViewById(R.id.senderImgCont);
                receiverView = convertView.findViewById(R.id.receiverView);
                tvRecDate = convertView.findViewById(R.id.tvRecDate);
                tvReceiverMsg = convertView.findViewById(R.id.tvReceiverMsg);
                tvSenderMsg = convertView.findViewById(R.id.tvSenderMsg);
                tvSenderDate = convertView.findViewById(R.id.tvSenderDate);
                imgSender = convertView.findViewById(R.id.imgSender);
                imgReceiver = convertView.findViewById(R.id.imgReceiver);
                senderView = convertView.findViewById(R.id.senderView);
            }

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Forwards the holder's current adapter position. RecyclerView reports
                    // NO_POSITION for that while a row is being removed or laid out again.
                    clickListener.onPositionClicked(getAdapterPosition(), v);
                }
            }

            @Override
            public boolean onLongClick(View view) {
                if (clickListener != null) {
                    clickListener.onLongClicked(getAdapterPosition());
                }
                // Returning false leaves the long press unconsumed, so the normal click can still
                // fire when the finger lifts.
                return false;
            }
        }
    }





    void scrollListViewToBottom() {
        // Called only after at least one message exists (from the timer when the list is
        // non-empty, or after an append), so the index is at least 0.
        rvMain.scrollToPosition(messagesArray.size() - 1);
    }


    /**
     * Builds a message with the typed text, the current user's id as sender, an empty recipient id
     * and the pointer to chatUserObject. It is saved in the background, and the input is cleared
     * only if the save succeeds.
     */
    void sendMessage() {
        Utils.showHUD(mContext);
        final ParseObject mObj = new ParseObject(Constants.CHAT_CLASS);
        ParseUser cUser = ParseUser.getCurrentUser();

        mObj.put(Constants.CHAT_MESSAGE, messageTxt.getText().toString());
        mObj.put(Constants.CHAT_FROM_ID, cUser.getObjectId());
        mObj.put(Constants.CHAT_TO_ID, "");
        mObj.put(Constants.CHAT_POINTER, chatUserObject);

        mObj.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Utils.hideHUD();
                    // dismissKeyboard also clears the text field. On a failed save this line is
                    // skipped, so the text stays for a retry.
                    dismissKeyboard();
                    // The saved object is appended locally instead of reloading the whole chat.
                    // Since it is already saved, its time label can be computed.
                    messagesArray.add(mObj);
                    rvMain.getAdapter().notifyDataSetChanged();
                    findViewById(R.id.nothingFound).setVisibility(View.GONE);
                    scrollListViewToBottom();
                } else {
                    Utils.hideHUD();
                    simpleAlert(e.getMessage(), mContext);

                }

            }
        });
    }


    /**
     * Builds a notification that opens this screen. It reads the static mContext, so it needs a
     * ChatActivity that has not been destroyed.
     */
    private static void SendNotification(String message) {
        Intent resultIntent = new Intent(mContext, ChatActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it on each
        // call.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext, "MyNotifications");
        // The later setDefaults call replaces this one, so only the default sound and lights
        // apply.
        mBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(mContext.getString(R.string.app_name))
                .setContentTitle("Notification")
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setContentIntent(resultPendingIntent)
                .setContentInfo("Info");

        NotificationManager notificationManager =
                (NotificationManager) mContext
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 means each new notification replaces the previous one.
        notificationManager.notify(1, mBuilder.build());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer stays null if the messages never loaded or the list was empty.
        if (timer != null) {
            timer.cancel();
        }
        // The static context keeps no screen that has gone
        if (mContext == this) {
            // The identity check leaves mContext alone when a newer ChatActivity has already
            // replaced it.
            mContext = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Hides the keyboard and resets the input. Clearing the text fires onTextChanged, which shows
     * Send again, so the button is hidden last.
     */
    public void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageTxt.getWindowToken(), 0);
        messageTxt.setText("");
        messageTxt.clearFocus();
        sendMessageButt.setVisibility(View.INVISIBLE);
    }
}
