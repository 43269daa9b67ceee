/*
 * Shows the signed-in Parse user's name, email and avatar and lets them change these, request a
 * password reset, log out, email support, or open the About and Terms pages. Name and email edits
 * share one overlay: each field button records its choice in optionIndex, fills the overlay, and
 * the Save handler reads optionIndex to pick which user key to write. Avatar changes run from a
 * source dialog to openCamera or openGallery, which start a picker with the CAMERA or GALLERY
 * request code. onActivityResult then decodes the image, rotates camera photos by their EXIF tag,
 * scales it, shows it, and saves it to the user. The camera path reads the file that openCamera
 * set, so it depends on openCamera having run first on this same instance.
 */
package com.tordarel.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.tordarel.app.SignUpModule.SplashScreen;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.parse.SaveCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import static com.tordarel.app.Constants.SUPPORT_EMAIL_ADDRESS;
import static com.tordarel.app.Constants.USER_AVATAR;
import static com.tordarel.app.Constants.USER_EMAIL;
import static com.tordarel.app.Constants.USER_FULL_NAME;

public class SettingsActivity extends AppCompatActivity {
	
	/**
	 * The activity as a Context, so anonymous listeners below can build dialogs and intents
	 * without reaching for the outer `this`.
	 */
	Context ctx = this;
	
	ImageView backButt, avatarImg;
	Button fullnameButt, emailButt, resetPasswordButt,
	contactUsButt, aboutUsButt,
			tosButt, logoutButt;
	RelativeLayout optionsLayout;
	TextView ovTitleTxt;
	EditText ovEditText;
	Button ovSaveButt, ovCancelButt;
	
	/**
	 * Which field the shared overlay is editing: 1 is full name and 2 is email. While it is still
	 * 0, Save matches no case and only hides the overlay.
	 */
	int optionIndex = 0;

	/**
	 * Set by openCamera and read by onActivityResult, because the camera app writes the photo to
	 * this file instead of returning it in the result intent.
	 */
	File file;
	Uri imageURI;
	/**
	 * Request codes that onActivityResult compares against to tell which picker returned.
	 */
	int CAMERA = 0;
	int GALLERY = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView adds content, or
		// it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_settings);

		// LOCKING PORTRAIT VIEW
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
		
		backButt = findViewById(R.id.settBackButt);
		avatarImg = findViewById(R.id.settAvatarImg);
		fullnameButt = findViewById(R.id.settFullnameButt);
		emailButt = findViewById(R.id.settEmailButt);
		resetPasswordButt = findViewById(R.id.settResetPasswordButt);
		contactUsButt = findViewById(R.id.settContactUsButt);
		aboutUsButt = findViewById(R.id.aboutUsButt);
		tosButt = findViewById(R.id.settTosButt);
		logoutButt = findViewById(R.id.settLogoutButt);
		
		optionsLayout = findViewById(R.id.settOptionsLayout);
		ovTitleTxt = findViewById(R.id.settOvTitleTxt);
		ovEditText = findViewById(R.id.settOvEditText);
		ovSaveButt = findViewById(R.id.settOvSaveButt);
		ovCancelButt = findViewById(R.id.settOvCancel);
		
		// HIDING LAYOUTS
		optionsLayout.setVisibility(View.GONE);
		
		// GET THE CURRENT USER
		final ParseUser currentUser = ParseUser.getCurrentUser();
		
		showUserInfo();
		
		// FULLNAME BUTTON
		fullnameButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index has to be set before Save is tapped so the right key is written.
				optionIndex = 1;
				optionsLayout.setVisibility(View.VISIBLE);
				ovTitleTxt.setText("Change Name");
				// Prefills the current value; this also replaces any text left from an earlier
				// cancelled edit.
				ovEditText.setText(currentUser.getString(USER_FULL_NAME));
			}
		});
		
		// EMAIL BUTTON
		emailButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				optionIndex = 2;
				optionsLayout.setVisibility(View.VISIBLE);
				ovTitleTxt.setText("Change Email");
				ovEditText.setText(currentUser.getString(USER_EMAIL));
			}
		});

		// CONTACT US BUTTON
		contactUsButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{SUPPORT_EMAIL_ADDRESS});
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "A new User Enquire from the App");
				startActivity(Intent.createChooser(emailIntent, ""));
			}
		});
		
		// SAVE BUTTON
		ovSaveButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// matches("") is true only for an empty string, so empty input shows an alert and
				// leaves the overlay open, while whitespace-only text is accepted.
				if(!ovEditText.getText().toString().matches("")){
					switch(optionIndex){
						
						case 1:
							// The button label changes immediately. saveInBackground is called
							// without a callback, so the UI does not wait for the save to finish.
							fullnameButt.setText(ovEditText.getText().toString());
							currentUser.put(USER_FULL_NAME, ovEditText.getText().toString());
							currentUser.saveInBackground();
						break;
						
						case 2:
							emailButt.setText(ovEditText.getText().toString());
							currentUser.put(USER_EMAIL, ovEditText.getText().toString());
							currentUser.saveInBackground();
						break;
						
					}
					// Runs after either case, hiding both the overlay and the soft keyboard.
					optionsLayout.setVisibility(View.GONE);
					dismissKeyboard();
				} else { Utils.simpleAlert("You must type something!", ctx); }
			}
		});
		
		// CANCEL OPTIONS BUTTON
		ovCancelButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only hides the overlay, and nothing is written to the user.
				optionsLayout.setVisibility(View.GONE);
			}
		});
		
		// RESET PASSWORD BUTTON
		resetPasswordButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
					alert.setTitle(R.string.app_name);
					alert.setMessage("Type the email address you've used to sign up.\n(Please note that if you've signed in with Facebook, you will not be able to reset your password)");
				
				final EditText editTxt = new EditText(ctx);
				editTxt.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
					alert.setView(editTxt);
				
				alert.setNegativeButton("Cancel", null);
				alert.setPositiveButton("Reset Password", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// The typed address is sent as entered. Both success and failure end in an
						// alert, with Parse's message shown on failure.
						ParseUser.requestPasswordResetInBackground(editTxt.getText().toString(), new RequestPasswordResetCallback(){
							public void done(ParseException _e){
								if(_e == null){
									Utils.simpleAlert("Thanks, you are going to shortly get an email with a link to reset your password!", ctx);
								} else { Utils.simpleAlert(_e.getMessage(), ctx); }
							}
						});

					}
				});
				alert.show();
			}
		});

		// FAQ BUTTON
		Button faqButt = findViewById(R.id.faqButt);
		faqButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		aboutUsButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ctx, WebviewActivity.class).putExtra("WHAT", "ABOUT"));
			}
		});
		
		// TOS BUTTON
		tosButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ctx, WebviewActivity.class).putExtra("WHAT", "TOS"));
			}
		});
		
		// LOG OUT BUTTON
		logoutButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
					alert.setMessage("Are you sure you want to log out?")
					.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							// The HUD stays up until the logout callback runs. The callback then
							// goes to SplashScreen whether or not _e is null.
							Utils.showHUD(ctx);
							ParseUser.logOutInBackground(new LogOutCallback(){
								public void done(ParseException _e){
									Utils.hideHUD();
									// With CLEAR_TOP, an existing SplashScreen in the task has the
									// activities above it cleared, and finish() also removes this
									// screen.
									startActivity(new Intent(ctx, SplashScreen.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
									finish();
								}
							});
							
						}
					})
					.setNegativeButton("Cancel", null)
					.setCancelable(false)
					.setIcon(R.drawable.logo);
					AlertDialog saveItem = alert.create();
					saveItem.show();
			}
		});
		
		// AVATAR IMAGE
		avatarImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setTitle("Select source")
						.setIcon(R.drawable.logo)
						.setItems(new CharSequence[]{"Take a photo", "Pick from Gallery"}, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// which is the item's index in the array above: 0 is "Take a
								// photo" and 1 is "Pick from Gallery".
								switch (which) {
									case 0:
										openCamera();
									break;
									case 1:
										openGallery();
									break;
								}
							}
						})
					.setNegativeButton("Cancel", null);
					AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
		
		// BACK BUTTON
		backButt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View _v){
				finish();
			}
		});
	}
	
	// DISPLAY USER INFO IN UI
	void showUserInfo(){
		// Fields are filled only when Utils reports a connection; otherwise an alert appears and
		// the buttons keep their layout text.
		if(Utils.isInternetConnectionAvailable(ctx)){
			ParseUser currentUser = ParseUser.getCurrentUser();
			fullnameButt.setText(currentUser.getString(USER_FULL_NAME));
			emailButt.setText(currentUser.getString(USER_EMAIL));
			Utils.getParseImage(avatarImg, currentUser, USER_AVATAR);
		}
		else { Utils.simpleAlert("Your Internet connection seems to be offline, please check it out and get connected to either WiFi or Mobile data.", ctx); }
	}
	
	
	// OPEN CAMERA
	public void openCamera(){
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Always the same name in the external storage root, so each capture overwrites the
		// previous one.
		file = new File(Environment.getExternalStorageDirectory(), "image.jpg");
		// The authority must match a FileProvider declared for the app, or getUriForFile throws.
		imageURI = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageURI);
		startActivityForResult(cameraIntent, CAMERA);
	}
	
	// OPEN GALLERY
	public void openGallery(){
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Image"), GALLERY);
	}
	
	// ON ACTIVITY RESULT (IMAGE)
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 
		 // Cancelled or failed pickers return other codes and leave the avatar untouched.
		 if (resultCode == RESULT_OK){
			Bitmap myBitmap = null;
			if(requestCode == CAMERA){
				try {
		            ExifInterface ei = new ExifInterface(file.getPath());
		            // A missing orientation tag defaults to NORMAL, which keeps rotationAngle at
		            // 0.
		            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);  
		            int rotationAngle = 0;
		            
		            // Only the three plain rotations are mapped; any other tag value leaves the
		            // angle at 0.
		            switch (orientation){
			          case ExifInterface.ORIENTATION_ROTATE_90:
			        	  rotationAngle = 90; 
			          break;

			          case ExifInterface.ORIENTATION_ROTATE_180:
			        	  rotationAngle = 180; 
			          break;
			          
			          case ExifInterface.ORIENTATION_ROTATE_270:
			        	  rotationAngle = 270; 
			          break;
		            }
		           
		            Log.i("log-", "ORIENTATION: " + orientation); 

		            Matrix matrix = new Matrix();
		            matrix.postRotate(rotationAngle);

		            Bitmap b;
		            // decodeStream returns null for data it cannot decode, which the null check
		            // below handles.
		            try (FileInputStream in = new FileInputStream(file)) { b = BitmapFactory.decodeStream(in, null, null); }
		            // Applies the rotation with filtering. A 4000x3000 photo tagged ROTATE_90
		            // comes out 3000x4000. A file that does not decode leaves myBitmap null.
		            if (b != null) { myBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true); }
				} 
				catch (IOException|OutOfMemoryError e){ 
					// OutOfMemoryError from decoding or rotating a large photo is caught here as
					// well, leaving myBitmap null.
					Log.i("log-", e.getMessage()); 
				}
			}
			else if(requestCode == GALLERY){ 
				 // Gallery images are decoded as stored, without the EXIF rotation the camera path
				 // applies.
				 try { myBitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData()); } 
				 catch (IOException e){ e.printStackTrace(); }
			}
			
			// A photo that could not be read or decoded leaves the avatar as it was
			if (myBitmap == null) { return; }

			// Limit passed to Utils.scaleBitmapToMaxSize.
			int maxSize = 300;
			
			// SCALING BITMAP
			Bitmap scaledBitmap = Utils.scaleBitmapToMaxSize(maxSize, myBitmap);
			// The bitmap is set on the view before saveParseImage runs, because that call is
			// passed the view rather than a bitmap.
			avatarImg.setImageBitmap(scaledBitmap);
			// END SCALING BITMAP

			ParseUser currentUser = ParseUser.getCurrentUser();
			Utils.saveParseImage(avatarImg, currentUser, USER_AVATAR);
			// A success toast confirms the upload, and a failure shows Parse's error message.
			currentUser.saveInBackground(new SaveCallback(){
				public void done(ParseException _e){
					if(_e == null) { Toast.makeText(ctx, "Profile Photo saved!", Toast.LENGTH_SHORT).show(); }
					else { Utils.simpleAlert(_e.getMessage(), ctx); }
				} });
		 }
	}
	
	/**
	 * Hides the soft keyboard using the window token of the overlay's text field.
	 */
	void dismissKeyboard(){
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(ovEditText.getWindowToken(),0); 
	}
}
