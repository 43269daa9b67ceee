/*
 * Static helpers shared by the screens: one progress dialog, alerts and toasts, loading and saving
 * Parse images, bitmap scaling, connectivity and geocoding, and the toolbar with its menu, cart
 * badge and product search. The progress dialog lives in the static hud field, so showHUD and
 * hideHUD pair up across calls and activities, and each showHUD replaces any dialog still showing.
 * The toolbar and cart helpers cast the context to an Activity and look up views by id.
 * SetUpToolbar needs the toolbar views in the current layout, while the cart update skips screens
 * that lack them. Cart count and total are recomputed from the stored cart on every call.
 */
package com.tordarel.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.tordarel.app.adapters.CartItemModal;
import com.tordarel.app.adapters.ProductsAdapter;
import com.tordarel.app.adapters.SearchAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class Utils {

    // Image URLs shown by AdPhotos, filled by the details screens
    public static List<String> selectedProductImages = new ArrayList<>();

    // The one progress dialog on screen
    static Dialog hud;


    public static void showHUD(Context ctx) {
        // Any earlier dialog is dismissed first, so at most one progress dialog is tracked at a
        // time.
        hideHUD();
        hud = new Dialog(ctx);
        hud.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hud.setContentView(new ProgressBar(ctx));
        hud.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so Back cannot hide it; only hideHUD does, which callers run in their
        // result callbacks.
        hud.setCancelable(false);
        hud.show();
    }

    public static void hideHUD() {
        try {
            if (hud != null && hud.isShowing()) {
                hud.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // the activity's window is already gone
            Log.e("Utils", "hideHUD: " + e.getMessage());
        }
        // Cleared even when dismiss throws, so the next showHUD starts fresh and callers can check
        // hud for null.
        hud = null;
    }

    public static void simpleAlert(String message, Context ctx) {
        // Delegates to ChatActivity.simpleAlert and adds nothing of its own.
        ChatActivity.simpleAlert(message, ctx);
    }

    public static void ShowToast(Context ctx, String message) {
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }

    public static int getWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static String format(long number) {
        // Uses the default locale's grouping, e.g. 1234567 becomes 1,234,567 under an English
        // locale.
        return NumberFormat.getInstance().format(number);
    }

    public static String getFormattedDateString(String pattern, Date date) {
        // Builds a new formatter on each call, since SimpleDateFormat is not thread-safe and each
        // caller passes its own pattern.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }


    // PARSE IMAGES ------------------------------------------------

    public static void getParseImage(ImageView imageView, ParseObject object, String key) {
        ParseFile file = object.getParseFile(key);
        // A missing file leaves the image view as it was instead of clearing it.
        if (file != null) {
            Glide.with(imageView.getContext()).load(file.getUrl()).into(imageView);
        }
    }

    public static void saveParseImage(ImageView imageView, ParseObject object, String key) {
        // Assumes the view holds a BitmapDrawable; any other drawable type throws
        // ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 90 out of 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        // saved together with the object by the caller
        object.put(key, new ParseFile("image.jpg", stream.toByteArray()));
    }

    public static Bitmap scaleBitmapToMaxSize(int maxSize, Bitmap bm) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        // never scale up
        float scale = Math.min(1f, (float) maxSize / Math.max(width, height));
        // Example: 4000 x 3000 with maxSize 1000 gives scale 0.25 and 1000 x 750, while 500 x 300
        // keeps scale 1. Math.max(1, ...) stops a very thin image, e.g. 10000 x 5 scaled to 100,
        // from rounding a side to 0, which createScaledBitmap rejects.
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }


    // DEVICE ------------------------------------------------

    public static boolean isInternetConnectionAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // When there is no active network the result is null, which is reported as no connection.
        return info != null && info.isConnected();
    }

    public static Drawable getTintedBackground(View view, Context ctx, int colorRes) {
        Drawable background = view.getBackground();
        if (background == null) {
            return null;
        }
        // mutate gives this view its own drawable state, so the tint does not spread to other
        // views sharing the same background resource.
        Drawable tinted = DrawableCompat.wrap(background).mutate();
        DrawableCompat.setTint(tinted, ContextCompat.getColor(ctx, colorRes));
        view.setBackground(tinted);
        return tinted;
    }

    public static String getCompleteAddressString(double latitude, double longitude, Context ctx) {
        try {
            // Asks for at most one result; the geocoder throws IOException when the lookup service
            // cannot be reached.
            List<Address> addresses = new Geocoder(ctx, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                StringBuilder sb = new StringBuilder();
                // Lines run from index 0 to getMaxAddressLineIndex inclusive and are joined with
                // ", ". A maximum index of -1 skips the loop and yields an empty string.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (i > 0) {
                        sb.append(", ");
                    }
                    sb.append(address.getAddressLine(i));
                }
                return sb.toString();
            }
            Log.e("Utils", "No address found");
        } catch (IOException e) {
            Log.e("Utils", "Cannot get address: " + e.getMessage());
        }
        // Returns an empty string both when nothing matches and on a lookup error, so callers
        // never receive null.
        return "";
    }


    // TOOLBAR ------------------------------------------------

    public static void SetUpToolbar(final Context ctx, boolean showSearch) {
        // Throws ClassCastException if ctx is not an Activity.
        Activity act = (Activity) ctx;

        // Navigation menu
        final View menuButton = act.findViewById(R.id.menuButton);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] titles = {"Home", "Categories", "Blogs", "My Orders", "Cart", "Contact Us", "Settings"};
                // titles and screens are parallel arrays, and a menu item's id is its index, so
                // both arrays must keep the same order and length.
                final Class<?>[] screens = {MainActivity.class, CategoriesListActivity.class, BlogsActivity.class,
                        OrdersHistoryActivity.class, CartActivity.class, WebviewActivity.class, SettingsActivity.class};
                PopupMenu popup = new PopupMenu(ctx, menuButton);
                for (int i = 0; i < titles.length; i++) {
                    popup.getMenu().add(Menu.NONE, i, i, titles[i]);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent i = new Intent(ctx, screens[item.getItemId()]);
                        // Contact Us reuses WebviewActivity, marked with WHAT set to CONTACT.
                        if (screens[item.getItemId()] == WebviewActivity.class) {
                            i.putExtra("WHAT", "CONTACT");
                        }
                        ctx.startActivity(i);
                        return true;
                    }
                });
                popup.show();
            }
        });

        act.findViewById(R.id.cartButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ctx.startActivity(new Intent(ctx, CartActivity.class));
            }
        });

        SetUpRightMenuCart(ctx);

        final EditText etToolbarSearch = act.findViewById(R.id.etToolbarSearch);
        final RecyclerView rvSearch = act.findViewById(R.id.rvSearch);
        // Screens without search hide both the field and the result list, and return before any
        // listener is attached.
        if (!showSearch) {
            etToolbarSearch.setVisibility(View.GONE);
            rvSearch.setVisibility(View.GONE);
            return;
        }

        // MainActivity calls this on every resume: wire the search only once
        if (etToolbarSearch.getTag() != null) {
            return;
        }
        // Any non-null tag marks the field as wired; the value itself is never read.
        etToolbarSearch.setTag("wired");

        // Shared by the adapter and the query callback; each successful search replaces its
        // contents.
        final List<ParseObject> results = new ArrayList<>();
        final SearchAdapter adapter = new SearchAdapter(results, ctx);
        rvSearch.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));
        rvSearch.setAdapter(adapter);

        etToolbarSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                final String text = s.toString().trim();
                // Clearing the field hides the list but keeps the last results in it.
                if (text.isEmpty()) {
                    rvSearch.setVisibility(View.GONE);
                    return;
                }
                ParseQuery<ParseObject> query = ParseQuery.getQuery(Constants.PRODUCTS_CLASS);
                // Pattern.quote makes the typed text match literally, so characters such as . or (
                // are not read as regex, and the i flag ignores case. A new query starts on every
                // edit.
                query.whereMatches(Constants.PRODUCT_TITLE, Pattern.quote(text), "i");
                query.setLimit(20);
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> list, ParseException e) {
                        if (e == null) {
                            results.clear();
                            results.addAll(list);
                            adapter.notifyDataSetChanged();
                            rvSearch.setVisibility(View.VISIBLE);
                        } else {
                            // A failed search only logs, so the list keeps whatever it showed
                            // before.
                            Log.e("Utils", "Search failed: " + e.getMessage());
                        }
                    }
                });
            }
        });
    }


    // CART ------------------------------------------------

    public static void SetUpRightMenuCart(Context ctx) {
        UpdateSideMenuCart(ctx, AppPreferences.getCartItems(ctx));
    }

    public static void UpdateSideMenuCart(Context ctx, List<CartItemModal> items) {
        // count is the number of cart entries, not the sum of quantities: an entry of 2 at 5.00
        // plus one of 1 at 3.00 gives count 2 and total 13.00.
        int count = items.size();
        double total = 0;
        for (CartItemModal item : items) {
            total += item.getPrice() * item.getQuantity();
        }

        Activity act = (Activity) ctx;
        TextView tvCartCount = act.findViewById(R.id.tvCartCount);
        // screens without the toolbar have nothing to update
        if (tvCartCount == null) {
            return;
        }
        String countText = String.valueOf(count);
        // Compared before setText, so the bounce plays only when the number actually changes.
        boolean changed = !countText.contentEquals(tvCartCount.getText());
        tvCartCount.setText(countText);
        ((TextView) act.findViewById(R.id.tvCartTotal)).setText("$" + ProductsAdapter.currencyFormat(total));

        if (changed) {
            // bounce the counter
            ScaleAnimation anim = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // Scales from 0.8 to full size around the view's centre, over 600 ms.
            anim.setDuration(600);
            anim.setInterpolator(new MyBounceInterpolator(0.2, 20));
            tvCartCount.startAnimation(anim);
        }
    }

    public static void showCartDialog(final Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(R.string.app_name)
                .setMessage("The product is in your cart.")
                .setPositiveButton("Checkout", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checkout reads the stored cart itself, so this intent carries no extras.
                        ctx.startActivity(new Intent(ctx, CheckOutActivity.class));
                    }
                })
                .setNeutralButton("View Cart", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ctx.startActivity(new Intent(ctx, CartActivity.class));
                    }
                })
                .setNegativeButton("Continue Shopping", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
