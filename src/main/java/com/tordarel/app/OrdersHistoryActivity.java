/*
 * Shows the signed-in user's past orders as a list. Tapping one opens a bottom sheet with that
 * order's details, its products and a button that saves the sheet as a PDF. onCreate fetches the
 * user's orders from Parse, newest update first, into the list behind the main adapter. A tap
 * fills the sheet, then loads the order's products into orderProducts and their quantities into
 * itemQuantity. These two lists stay aligned by index, and the local ItemsAdapter built in
 * ShowDataInRV reads both when binding rows. Saving a receipt first checks storage permission,
 * then renders the receipt view to a bitmap and writes it as a one-page PDF to the public
 * Downloads folder.
 */
package com.tordarel.app;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tordarel.app.adapters.CartAdapter;
import com.tordarel.app.adapters.OrdersHistoryAdapter;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OrdersHistoryActivity extends AppCompatActivity {
    /**
     * Filled once by the orders query at the end of onCreate; positions reported by the main
     * list's click listener index into it.
     */
    private List<ParseObject> orders;
    RecyclerView rvMain;
    Context mContext;
    OrdersHistoryAdapter ordersAdapter;
    /**
     * Rows of the currently open sheet; a fresh list is made on each tap, handed to a new
     * ItemsAdapter by ShowDataInRV and then filled by the products callback.
     */
    List<ParseObject> orderProducts;
    /**
     * Quantity strings matched by index to orderProducts; ItemsAdapter parses each one as a double
     * and multiplies it by that product's price.
     */
    private List<String> itemQuantity = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        mContext =this;
        orderProducts =new ArrayList<>();
        findViewById(R.id.actionBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass back handling directly, so the back arrow behaves like the
                // system back action.
                OrdersHistoryActivity.super.onBackPressed();
            }
        });
        orders = new ArrayList<>();

        rvMain = findViewById(R.id.rvMain);
        // The same orders list is later filled in place and followed by notifyDataSetChanged, so
        // the adapter sees the query results through this reference.
        ordersAdapter = new OrdersHistoryAdapter(orders, getApplicationContext());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        rvMain.setLayoutManager(mLayoutManager);
        rvMain.setAdapter(ordersAdapter);
        ordersAdapter.setOnItemClickListener(new OrdersHistoryAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // The progress HUD stays up while the posted runnable waits one second; the
                // runnable hides it just before the sheet is shown.
                Utils.showHUD(mContext);
                Handler mHandler = new Handler();
                // The Handler is created during a click, on the main thread, so the runnable also
                // runs there and may touch views directly.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Read when the delayed runnable runs, using the position captured at tap
                        // time.
                        final ParseObject object = orders.get(position);

                        orderProducts = new ArrayList<>();
                        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mContext);
                        bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        bottomSheetDialog.setContentView(R.layout.dialog_history);

                        TextView userName = bottomSheetDialog.findViewById(R.id.userName);
                        TextView time = bottomSheetDialog.findViewById(R.id.tvTime);
                        TextView totalPrice = bottomSheetDialog.findViewById(R.id.tvTotalPrice);
                        TextView currency = bottomSheetDialog.findViewById(R.id.tvCurrency);
                        TextView orderId = bottomSheetDialog.findViewById(R.id.tvOrderId);
                        TextView status = bottomSheetDialog.findViewById(R.id.tvStatus);
                        TextView tvDeliveryAddress = bottomSheetDialog.findViewById(R.id.tvDeliveryAddress);

                        ImageView providerImage = bottomSheetDialog.findViewById(R.id.providerImage);
                        RecyclerView rvItems = bottomSheetDialog.findViewById(R.id.rv);
                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                        rvItems.setLayoutManager(mLayoutManager);
                        rvItems.setAdapter(ordersAdapter);
                            List<String> items = object.getList("Items");
                        orderId.setText(object.getObjectId());
                        tvDeliveryAddress.setText(object.getString("Address"));
                        status.setText(object.getString("OrderStatus"));
                        // GrandTotal is shown as the number's plain string form, with no currency
                        // formatting; the currency label is set separately as a fixed text.
                        totalPrice.setText(String.valueOf(object.getNumber("GrandTotal")));

                        currency.setText("USD");
                        // Works without a fetch because the orders query includes UserPointer, so
                        // the pointed-to user's fields arrive with each order.
                        userName.setText(object.getParseObject("UserPointer").getString(Constants.USER_FULL_NAME));
                        Utils.getParseImage(providerImage, object.getParseObject("UserPointer"), Constants.USER_AVATAR);
                        // Uses the order's last update time, not its creation time; a 12-hour
                        // pattern, so 14:05 shows as 02:05 PM.
                        CharSequence date = DateFormat.format("yyyy-MM-dd hh:mm a", object.getUpdatedAt());
                        time.setText(date);

                        // Kept in a field because ItemsAdapter reads it at bind time. Each click
                        // replaces it, so it always holds the quantities of the most recently
                        // opened order, one for each product found.
                        itemQuantity = new ArrayList<>();
                        // Read by the same index as Items: quantities.get(i) is the amount for the
                        // product whose id is items.get(i).
                        final List<String> quantities = object.getList("ItemQuantity");
                        // Load the ordered products in the background; each found one is listed in
                        // the order's own order with its quantity, and a product no longer there
                        // is left out together with its quantity.
                        ParseQuery<ParseObject> productsQuery;
                        productsQuery = ParseQuery.getQuery(Constants.PRODUCTS_CLASS);
                        // Fetches every product whose objectId is among the order's ids in one
                        // query; the result comes back in no guaranteed order, hence the matching
                        // loop below.
                        productsQuery.whereContainedIn("objectId", items);
                        productsQuery.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(List<ParseObject> foundProducts, ParseException e) {
                                // On failure the sheet still opens, but its product list stays
                                // empty.
                                if (e != null) {
                                    e.printStackTrace();
                                    return;
                                }
                                // The outer loop over Items keeps the order's own sequence. For
                                // example, Items [a, b, c] with quantities [1, 2, 5], where b was
                                // not found, gives rows a and c with quantities 1 and 5. An id
                                // listed twice in Items yields two rows, each with its own
                                // quantity.
                                for (int i = 0; i < items.size(); i++) {
                                    for (ParseObject product : foundProducts) {
                                        if (product.getObjectId().equals(items.get(i))) {
                                            orderProducts.add(product);
                                            itemQuantity.add(quantities.get(i));
                                        }
                                    }
                                }
                                // Refreshes whichever adapter rvItems holds when the callback
                                // runs, so the rows appear as soon as the lists are filled.
                                rvItems.getAdapter().notifyDataSetChanged();
                            }
                        });
                        // Swaps the adapter set above for an ItemsAdapter that reads orderProducts
                        // and itemQuantity.
                        ShowDataInRV(rvItems);
                        // The receipt: the sheet as it shows, saved as a PDF in Downloads
                        bottomSheetDialog.findViewById(R.id.saveReceipt).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isStoragePermissionGranted()) {
                                    // Captures only the receiptView part of the sheet as it is
                                    // currently drawn. When permission has just been requested
                                    // instead, nothing is saved on this tap.
                                    createPdf(getViewScreenshot(bottomSheetDialog.findViewById(R.id.receiptView)));
                                }
                            }
                        });
                        Utils.hideHUD();
                        bottomSheetDialog.show();
                        // Set after show so that the sheet's window spans the full screen width
                        // while its height follows its content.
                        bottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                }, 1000);
            }

            @Override
            public void onItemLongClick(int position, View v) {
                Log.e("OrdersHistoryAdapter", "onItemLongClick pos = " + position);
            }
        });
        ParseQuery<ParseObject> ordersQuery;
        ordersQuery = ParseQuery.getQuery("Orders");
        // Restricts the query to orders whose UserPointer is the logged-in user.
        ordersQuery.whereEqualTo("UserPointer", ParseUser.getCurrentUser());
        ordersQuery.include("UserPointer");
        // Sorted by last update, newest first, which also fixes the row order that click positions
        // refer to.
        ordersQuery.orderByDescending("updatedAt");
        Utils.showHUD(mContext);
        ordersQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    // An empty result shows the nothingFound view and leaves the list empty; a
                    // non-empty result hides that view and appends every order.
                    if (objects.size() > 0) {
                        findViewById(R.id.nothingFound).setVisibility(View.GONE);
                        orders.addAll(objects);
                        ordersAdapter.notifyDataSetChanged();
                    } else {
                        findViewById(R.id.nothingFound).setVisibility(View.VISIBLE);
                    }
                    Utils.hideHUD();
                } else {
                    Utils.hideHUD();
                    e.printStackTrace();
                    // On a query error the HUD is hidden first, then the server's message is shown
                    // in an alert.
                    Utils.simpleAlert(e.getLocalizedMessage(), mContext);
                }
            }
        });

    }

    /**
     * Installs a new ItemsAdapter over the current orderProducts list. Because the adapter class
     * is declared locally inside an instance method, it reads the activity's itemQuantity field
     * directly rather than getting its own copy.
     */
    private void ShowDataInRV(RecyclerView rvItems) {
        class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ViewHolder> {

            private List<ParseObject> listdata;
            Context mContext;
            /**
             * Passed on to each ViewHolder, which keeps it only through a weak reference; this
             * strong field is what keeps it reachable while the adapter lives.
             */
            private final CartAdapter.ClickListener listener;

            public ItemsAdapter(List<ParseObject> listdata, Context mContext, CartAdapter.ClickListener listener) {
                this.listdata = listdata;
                this.mContext = mContext;
                this.listener = listener;
            }

            @Override
            public ItemsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                View view = layoutInflater.inflate(R.layout.item_payment_history, parent, false);
                return new ItemsAdapter.ViewHolder(view, listener);
            }

            @Override
            public void onBindViewHolder(ItemsAdapter.ViewHolder holder, final int position) {
                // position must be valid in both listdata and itemQuantity, which hold as long as
                // both lists are filled together.
                final ParseObject myListData = listdata.get(position);

                // The category arrives as a pointer that may not be loaded yet, so it is fetched
                // lazily and its name is set when the fetch returns.
                myListData.getParseObject("ProductCategory").fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject category, ParseException e) {
                        // A holder bound to another row meanwhile keeps that row's label
                        if (e == null && holder.getAdapterPosition() == position) {
                            holder.tvCategory.setText(category.getString("CategoryName"));
                        }
                    }
                });

                holder.tvTitle.setText(myListData.getString("ProductTitle"));
                // File URLs carry the current app id; images are served under the old one
                Glide.with(mContext)
                        .load(myListData.getParseFile("Image1").getUrl().replaceAll(Constants.PARSE_APP_ID, Constants.PARSE_OLD_APP_ID))
                        .into(holder.coverImage);
                // For example, a ProductPrice of 4 and a quantity of "3" give "3 Item 12.0 Price".
                // The number is turned into a string and parsed back, so both integer and decimal
                // prices end up as doubles.
                holder.tvPrice.setText((itemQuantity.get(position) + " Item " + (Double.parseDouble(myListData.getNumber("ProductPrice") + "") *
                       Double.parseDouble((itemQuantity.get(position)))) + " Price"));
            }


            @Override
            public int getItemCount() {
                // The row count follows listdata, which is the same orderProducts list the
                // products callback appends to.
                return listdata.size();
            }

            class ViewHolder extends RecyclerView.ViewHolder
                    implements View.OnClickListener, View.OnLongClickListener {
                TextView tvPrice, tvTitle, tvCategory;
                ImageView coverImage;
                CardView mainCard;
                private WeakReference<CartAdapter.ClickListener> listenerRef;

                ViewHolder(View itemView, CartAdapter.ClickListener listener) {
                    super(itemView);
                    // Holds the listener weakly, so a holder does not keep the listener alive by
                    // itself.
                    listenerRef = new WeakReference<>(listener);

                    mainCard = itemView.findViewById(R.id.mainCard);
                    tvTitle = itemView.findViewById(R.id.tvTitle);
                    tvCategory = itemView.findViewById(R.id.tvCategory);
                    tvPrice = itemView.findViewById(R.id.tvPrice);
                    coverImage = itemView.findViewById(R.id.coverImage);

                }

                @Override
                public void onClick(View v) {
                    // Forwards the holder's current adapter position; the listener given in
                    // ShowDataInRV ignores it.
                    listenerRef.get().onPositionClicked(getAdapterPosition(), v);
                }

                @Override
                public boolean onLongClick(View v) {
                    listenerRef.get().onLongClicked(getAdapterPosition());
                    // Returning true marks the long press as handled.
                    return true;
                }
            }
        }


        // Both callbacks are empty, so the product rows react to no taps.
        rvItems.setAdapter(new ItemsAdapter(orderProducts, mContext, new CartAdapter.ClickListener() {
            @Override
            public void onPositionClicked(int position, View v) {

            }

            @Override
            public void onLongClicked(int position) {

            }
        }));
    }

    /**
     * Draws the bitmap onto a single PDF page of the same size and writes it to Downloads under a
     * time-stamped name, reporting success or failure in a toast.
     */
    private void createPdf(Bitmap bitmap){

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        //Define the PDF Document properties
        PdfDocument document = new PdfDocument();

        // Create a page description
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), 1).create();

        // Start the page
        PdfDocument.Page page = document.startPage(pageInfo);

        // Get the Canvas
        Canvas canvas = page.getCanvas();
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#ffffff"));
        // Fills the page white first, so that any transparent pixels in the bitmap come out white
        // instead of blank.
        canvas.drawPaint(paint);

        //Create the resized bitmap
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
        paint.setColor(Color.BLUE);

        //Write content in the canvas
        canvas.drawBitmap(scaledBitmap, 0, 0, null);

        // finish the page
        document.finishPage(page);

        /** Store the content in the public Downloads folder*/

        File downloadFolder = new File(String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)));
        // mkdirs creates the Downloads folder and any missing parents when it is absent.
        if(!downloadFolder.exists()){
            downloadFolder.mkdirs();
        }
        // The current millisecond count in the name keeps successive receipts from overwriting one
        // another.
        File filePath = new File(downloadFolder+"/Order Receipt -" + System.currentTimeMillis()+".pdf");
        // try-with-resources closes the stream whether the write succeeds or throws.
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            document.writeTo(out);
            // The toast's view is recoloured to the app's dark primary color with white text, and
            // the same styling is repeated in the failure branch.
            Toast mToast = Toast.makeText(mContext, "Your Receipt have been saved in " + filePath, Toast.LENGTH_LONG);
            View view = mToast.getView();
            int bgColor = ContextCompat.getColor(mContext, R.color.colorPrimaryDark);
            view.setBackgroundColor(bgColor);
            TextView textView = view.findViewById(android.R.id.message);
            textView.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
            mToast.show();

        } catch (IOException e) {
            e.printStackTrace();
            Toast mToast = Toast.makeText(mContext, "Something wrong: " + e.toString(), Toast.LENGTH_LONG);
            View view = mToast.getView();
            int bgColor = ContextCompat.getColor(mContext, R.color.colorPrimaryDark);
            view.setBackgroundColor(bgColor);
            TextView textView = view.findViewById(android.R.id.message);
            textView.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
            mToast.show();
        }

        // Closed after both the success path and the failure path, which releases the page data
        // held by the document.
        document.close();

    }

    /**
     * Turns on the view's drawing cache and returns the cached bitmap of what the view last drew,
     * which createPdf then puts on the page.
     */
    public static Bitmap getViewScreenshot(View v) {

        v.setDrawingCacheEnabled(true);
        return v.getDrawingCache();

    }

    /**
     * Returns true at once when write access to external storage is already held. Otherwise, on
     * API 23 and later, it starts the system permission request with code 1 and returns false, so
     * the caller must try again after the user answers.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.e("<><><><><><>", "Permission is granted");
                return true;
            } else {
                Log.e("<><><><><><>", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.e("<><><><><><>","Permission is granted");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only logs the outcome; the receipt is not saved here, so after granting, the user taps
        // the save button again to write the PDF.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.e("<><><><><><>","Permission: "+permissions[0]+ "was "+grantResults[0]);
        }
    }
}
