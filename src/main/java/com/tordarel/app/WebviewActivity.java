/*
 * Shows one of the HTML texts held on MainActivity.settingsObject in a WebView, chosen by the
 * "WHAT" intent extra: ABOUT, TOS or CONTACT. The chosen text is wrapped between a fixed head that
 * imports the Hind web font and closing body and html tags, then loaded with JavaScript enabled.
 * Only CONTACT also reveals a button that opens ChatActivity. The back icon delegates to the
 * default back behaviour.
 */
package com.tordarel.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import static com.tordarel.app.Constants.SETTINGS_ABOUT_US;
import static com.tordarel.app.Constants.SETTINGS_CONTACT_US;
import static com.tordarel.app.Constants.SETTINGS_TOS;

public class WebviewActivity extends AppCompatActivity {

    Context ctx = this;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        findViewById(R.id.actionBack).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View _v){
                WebviewActivity.super.onBackPressed();
            }
        });

        TextView tvTitle = findViewById(R.id.tvTitle);

        String page = "<!DOCTYPE html><head> <meta http-equiv='Content-Type' content='text/html; charset=utf-8'> <html><head><meta http-equiv='content-type' content='text/html; charset=windows-1250'><meta name='spanish press' content='spain, spanish newspaper, news,economy,politics,sports'><style>@import url('https://fonts.googleapis.com/css?family=Hind:300,400,500,600'); body{  font-family: 'Hind', sans-serif;}</style><title></title></head><body id='body'>";

        // The launching intent must carry extras. A missing bundle, or a null "WHAT" reaching the
        // switch, throws NullPointerException.
        String pageToLoad = getIntent().getExtras().getString("WHAT");

        // A value matching no case loads an empty body and keeps the layout's title.
        switch (pageToLoad){
            case "ABOUT":
                tvTitle.setText( "About Us");
                page += MainActivity.settingsObject.getString(SETTINGS_ABOUT_US);
                break;
            case "TOS":
                tvTitle.setText( "Terms of Services");
                page += MainActivity.settingsObject.getString(SETTINGS_TOS);
                break;
            case "CONTACT":
                // The chat button is shown and wired up only for the contact page.
                findViewById(R.id.StartChat).setVisibility(View.VISIBLE);
                findViewById(R.id.StartChat).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(ctx, ChatActivity.class));
                    }
                });
                tvTitle.setText("Contact Us");
                page += MainActivity.settingsObject.getString(SETTINGS_CONTACT_US);
                break;
        }

        page += "</body></html>";

        WebView mWebView = findViewById(R.id.mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Loads the assembled page as a string rather than from a URL.
        mWebView.loadData(page, "text/html", "UTF-8");

    }

    @Override
    public void onResume(){
        super.onResume();
    }
}
