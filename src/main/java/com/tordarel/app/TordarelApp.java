package com.tordarel.app;

import android.app.Application;

import com.parse.Parse;

public class TordarelApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Connect to the Parse server before any activity runs a query
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(Constants.PARSE_APP_ID)
                .clientKey(Constants.PARSE_CLIENT_KEY)
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
