/*
 * Entry screen. A user who is already logged in goes straight to MainActivity; anyone else gets a
 * form to log in or create an account with email and password. Both buttons check their fields,
 * show the progress dialog and pass the Parse result to signedIn. signedIn hides the dialog and
 * then either opens the home screen or shows the error. openMain finishes this activity, so Back
 * from the home screen does not return here.
 */
package com.tordarel.app.SignUpModule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import com.tordarel.app.Constants;
import com.tordarel.app.MainActivity;
import com.tordarel.app.R;
import com.tordarel.app.Utils;

public class SplashScreen extends AppCompatActivity {
    Context ctx = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Already logged in: go straight to the shop
        if (ParseUser.getCurrentUser() != null) {
            // Returning before setContentView means a returning user never gets the form inflated.
            openMain();
            return;
        }

        setContentView(R.layout.activity_splash);

        final EditText etFullName = findViewById(R.id.etFullName);
        final EditText etEmail = findViewById(R.id.etEmail);
        final EditText etPassword = findViewById(R.id.etPassword);

        findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = etEmail.getText().toString().trim();
                // Unlike the email, the password is not trimmed, so any leading or trailing spaces
                // count as part of it.
                String password = etPassword.getText().toString();
                if (email.isEmpty() || password.isEmpty()) {
                    Utils.simpleAlert("Please enter your email and password", ctx);
                    return;
                }
                Utils.showHUD(ctx);
                ParseUser.logInInBackground(email, password, new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException e) {
                        // The user argument is not needed, because on success Parse keeps the
                        // logged-in user as the current user.
                        signedIn(e);
                    }
                });
            }
        });

        findViewById(R.id.btnSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fullName = etFullName.getText().toString().trim();
                String email = etEmail.getText().toString().trim();
                String password = etPassword.getText().toString();
                if (fullName.isEmpty() || email.isEmpty() || password.isEmpty()) {
                    Utils.simpleAlert("Please fill in your full name, email and password", ctx);
                    return;
                }
                Utils.showHUD(ctx);
                ParseUser user = new ParseUser();
                // The email doubles as the username, which is what lets the sign-in button pass an
                // email to logInInBackground.
                user.setUsername(email);
                user.setEmail(email);
                user.setPassword(password);
                // Stored on the new user and sent in the same sign-up request.
                user.put(Constants.USER_FULL_NAME, fullName);
                user.signUpInBackground(new SignUpCallback() {
                    @Override
                    public void done(ParseException e) {
                        signedIn(e);
                    }
                });
            }
        });
    }

    /** After sign-in or sign-up: home on success, the server's error otherwise. */
    private void signedIn(ParseException e) {
        Utils.hideHUD();
        if (e == null) {
            openMain();
        } else {
            Utils.simpleAlert(e.getLocalizedMessage(), ctx);
        }
    }

    private void openMain() {
        startActivity(new Intent(ctx, MainActivity.class));
        finish();
    }
}
