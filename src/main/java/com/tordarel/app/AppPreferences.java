/*
 * Wraps one private SharedPreferences file for plain string and int values. It also keeps a
 * shopping cart there as a single JSON array of CartItemModal under the CART_OBJECTS key. Each
 * cart method reads that string, has Gson turn it into a list, changes the list and writes the
 * whole array back, so the stored string is the only cart state and nothing is cached between
 * calls. No stored value, or a value of exactly "[]", counts as an empty cart. Exceptions from
 * parsing are printed and swallowed, not passed to the caller.
 */
package com.tordarel.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordarel.app.adapters.CartItemModal;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AppPreferences {

    /**
     * Every method here uses this file name, so all keys, the cart included, live in one
     * preferences file.
     */
    private static final String APP_PREFERENCES_FILE = "APP_PREFERENCES_FILE";

    /**
     * Key names. They are public and not final, so every caller reads whatever value they hold at
     * that moment.
     */
    public static  String CART_OBJECTS = "CART_OBJECTS";

    public static String SCHEDULED_RIDE_ID = "SCHEDULED_RIDE_ID";


    /**
     * A key absent from the file yields defaultValue. A key that holds a non-string value makes
     * getString throw ClassCastException.
     */
    public static String getStringPreferences(Context aContext, String name, String defaultValue) {
        SharedPreferences myPrefs = aContext.getSharedPreferences(APP_PREFERENCES_FILE, Context.MODE_PRIVATE);
        if(myPrefs.contains(name))
            return myPrefs.getString(name, defaultValue);
        return defaultValue;
    }

    public static void setStringPreferences(Context aContext, String name, String value) {
        SharedPreferences.Editor myEditor = aContext.getSharedPreferences(APP_PREFERENCES_FILE, Context.MODE_PRIVATE).edit();
        myEditor.putString(name, value);
        Log.d("SAVED", "*************************************************************************************");
        Log.d("SAVED", "***********************************" + name + " - " + value + "**********************************");
        Log.d("SAVED", "*************************************************************************************");
        // commit writes synchronously and returns whether the write succeeded; that result is not
        // used here.
        myEditor.commit();
    }

    public static int getIntPreferences(Context aContext, String name, int defaultValue) {
        SharedPreferences myPrefs = aContext.getSharedPreferences(APP_PREFERENCES_FILE, Context.MODE_PRIVATE);
        if(myPrefs.contains(name))
            return myPrefs.getInt(name, defaultValue);
        return defaultValue;
    }

    public static void setIntPreferences(Context aContext, String name, int value) {
        SharedPreferences.Editor myEditor = aContext.getSharedPreferences(APP_PREFERENCES_FILE, Context.MODE_PRIVATE).edit();
        myEditor.putInt(name, value);
        Log.d("", "*************************************************************************************");
        Log.d("", "***********************************" + name + " - " + value + "**********************************");
        Log.d("", "*************************************************************************************");
        myEditor.commit();
    }

    /**
     * Appends without looking for an existing objectId, so adding the same product twice stores
     * two entries, and UpdateCartItem and DeleteCartItem only touch the first of them. Returns
     * true once the new array is written, and false when reading or serializing the stored list
     * throws.
     */
    public static boolean AddToCart(Context aContext, CartItemModal item) {


        Gson gson = new Gson();

        List<CartItemModal> cartList = new ArrayList<>();

        String options = null;

        Log.e("<><><>", AppPreferences.getStringPreferences(aContext, AppPreferences.CART_OBJECTS, "[]"));

        // An empty cart takes the else branch: stored "[]" plus one item is written as a
        // one-element array. Otherwise the stored array is parsed and the item is added at its
        // end.
        if (!AppPreferences.getStringPreferences(aContext, AppPreferences.CART_OBJECTS, "[]").equals("[]")) {
            try {
                Type listType = new TypeToken<List<CartItemModal>>() {
                }.getType();
                List<CartItemModal> cartItems = gson.fromJson(AppPreferences.getStringPreferences(aContext, AppPreferences.CART_OBJECTS, "[]"), listType);

                cartItems.add(item);

                options = gson.toJson(cartItems);
                AppPreferences.setStringPreferences(aContext, AppPreferences.CART_OBJECTS, options);



                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                cartList.add(item);
                options = gson.toJson(cartList);
                AppPreferences.setStringPreferences(aContext, AppPreferences.CART_OBJECTS, options);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Scans the stored items in order and returns the first whose objectId equals objectId.
     * Returns null when the cart is empty, nothing matches or parsing throws. Each call parses a
     * fresh list, so changing the returned object changes nothing stored until it is passed to
     * UpdateCartItem.
     */
    public static CartItemModal CheckIfItemInCart(Context context, String objectId) {
        Gson gson = new Gson();

        CartItemModal returnObject = null;

        if (!AppPreferences.getStringPreferences(context, AppPreferences.CART_OBJECTS, "[]").equals("[]")) {

            try {

                Type listType = new TypeToken<List<CartItemModal>>() {
                }.getType();
                List<CartItemModal> cartItems = gson.fromJson(AppPreferences.getStringPreferences(context, AppPreferences.CART_OBJECTS, "[]"), listType);

                for (CartItemModal item : cartItems) {

                    if (item.getObjectId().equals(objectId)) {
                        returnObject = item;
                        break;

                    }

                }

            } catch (Exception e) {

                e.printStackTrace();

            }

        }

        return returnObject;

    }

    /**
     * Replaces the first entry with the same objectId in place, keeping its position, and writes
     * only when a match is found. An item not yet in the cart is not added.
     */
    public static void UpdateCartItem(Context context, CartItemModal object) {
        Gson gson = new Gson();


        if (!AppPreferences.getStringPreferences(context, AppPreferences.CART_OBJECTS, "[]").equals("[]")) {
            try {
                Type listType = new TypeToken<List<CartItemModal>>() {
                }.getType();
                List<CartItemModal> cartItems = gson.fromJson(AppPreferences.getStringPreferences(context, AppPreferences.CART_OBJECTS, "[]"), listType);

                for (int i = 0; i < cartItems.size(); i++) {
                    CartItemModal item = cartItems.get(i);
                    if (object.getObjectId().equals(item.getObjectId())) {
                        cartItems.set(i, object);

                        String options = gson.toJson(cartItems);

                        AppPreferences.setStringPreferences(context, AppPreferences.CART_OBJECTS, options);

                        break;

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Removes only the first entry with a matching objectId. Removing the last item makes Gson
     * write "[]", which the other methods read as an empty cart.
     */
    public static void DeleteCartItem(Context context, CartItemModal object) {
        Gson gson = new Gson();

        if (!AppPreferences.getStringPreferences(context, AppPreferences.CART_OBJECTS, "[]").equals("[]")) {
            try {
                Type listType = new TypeToken<List<CartItemModal>>() {
                }.getType();
                List<CartItemModal> cartItems = gson.fromJson(AppPreferences.getStringPreferences(context, AppPreferences.CART_OBJECTS, "[]"), listType);

                for (int i = 0; i < cartItems.size(); i++) {
                    CartItemModal item = cartItems.get(i);
                    if (object.getObjectId().equals(item.getObjectId())) {
                        cartItems.remove(i);

                        String options = gson.toJson(cartItems);

                        AppPreferences.setStringPreferences(context, AppPreferences.CART_OBJECTS, options);

                        break;

                    }

                }

            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a new empty list when nothing is stored or when parsing throws, because a throwing
     * fromJson leaves cartItems at its initial value. The list is rebuilt from the stored JSON on
     * every call, so adding to or removing from it does not change the cart.
     */
    public static List<CartItemModal> getCartItems(Context context) {
        Gson gson = new Gson();

        List<CartItemModal> cartItems = new ArrayList<>();

        if (!AppPreferences.getStringPreferences(context, AppPreferences.CART_OBJECTS, "[]").equals("[]")) {
            try {
                Type listType = new TypeToken<List<CartItemModal>>() {
                }.getType();
                cartItems = gson.fromJson(AppPreferences.getStringPreferences(context, AppPreferences.CART_OBJECTS, "[]"), listType);
                return cartItems;
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        return cartItems;
    }

}
