/*
 * Tests MainActivity against the backend. Before each test, location permissions are granted, both
 * location providers are turned off, and a user is signed up. One test builds home sections, a
 * slider and categories from server rows, then checks their order and the screens their taps open.
 * Another checks a single section without a TextColor, followed by the categories grid. The last
 * shadows Geocoder with a fixed answer to follow the address line from the disabled state to a
 * resolved address. Taps are verified through the shadow's next started intent.
 */
package com.tordarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private LocationManager locationManager;

    @Before
    public void signedInWithLocationGranted() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Permissions are granted while both providers are off, so the address line starts in its
        // enable-GPS state.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        TestServer.signUp("Home Buyer");
    }

    /**
     * Throws if the row at that position has not been bound yet, which is why callers wait for the
     * view holder first.
     */
    private static View child(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void homeShowsTheServersSectionsSliderAndCategories() throws Exception {
        // Purging these classes leaves only this test's rows, so the child and item counts below
        // are exact.
        TestServer.purge(Constants.APP_HOME_PAGE_LAYOUT_CLASS, Constants.SLIDER_CLASS, Constants.CATEGORIES_CLASS);
        TestServer.settings();
        String fruits = TestServer.category("Fruits");
        String tea = TestServer.category("Tea");
        TestServer.product(fruits, "Apples", 2.5);
        TestServer.product(fruits, "Pears", 3);
        TestServer.create(Constants.SLIDER_CLASS, "{\"Icon\":" + TestServer.file() + ",\"Heading\":\"Fruit week\",\"SubHeading\":\"All fruits\","
                + "\"ColorCode\":\"#FFE0B2\",\"ClickType\":\"CATEGORY\",\"ClickId\":\"" + fruits + "\"}");
        // The SectionIndex 2 row is created before the SectionIndex 1 row. The screen's order
        // therefore follows SectionIndex, not creation order.
        TestServer.create(Constants.APP_HOME_PAGE_LAYOUT_CLASS, "{\"SectionIndex\":2,\"DoseHaveBanner\":false,\"Heading\":\"Tea time\","
                + "\"ButtonText\":\"Shop tea\",\"TextColor\":\"#1E6F5C\",\"Background\":" + TestServer.file()
                + ",\"Category\":" + TestServer.pointer(Constants.CATEGORIES_CLASS, tea) + "}");
        TestServer.create(Constants.APP_HOME_PAGE_LAYOUT_CLASS, "{\"SectionIndex\":1,\"DoseHaveBanner\":true,\"BannerText\":\"Fresh fruits\","
                + "\"BannerImage\":" + TestServer.file() + ",\"Category\":" + TestServer.pointer(Constants.CATEGORIES_CLASS, fruits) + "}");

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout sections = home.findViewById(R.id.mainLinearLayout);
        RecyclerView slider = home.findViewById(R.id.rvSlider);
        // The three children are the two layout rows plus the categories grid; the slider holds
        // the single slider row.
        TestServer.waitFor(() -> sections.getChildCount() == 3 && slider.getAdapter().getItemCount() == 1);
        assertNotNull(MainActivity.settingsObject);

        // banner first, then the categories grid, then the cover section
        View banner = sections.getChildAt(0);
        assertEquals("Fresh fruits", ((TextView) banner.findViewById(R.id.tvBannerHeading)).getText().toString());
        // The banner's list shows the 2 products of its Fruits category.
        assertEquals(2, ((RecyclerView) banner.findViewById(R.id.rvProducts)).getAdapter().getItemCount());
        // The middle grid lists the 2 categories created above, Fruits and Tea.
        assertEquals(2, ((RecyclerView) sections.getChildAt(1).findViewById(R.id.rvProducts)).getAdapter().getItemCount());
        View cover = sections.getChildAt(2);
        assertEquals("Tea time", ((TextView) cover.findViewById(R.id.tvHeading)).getText().toString());
        assertEquals("Shop tea", ((TextView) cover.findViewById(R.id.btnText)).getText().toString());

        // The cover's button opens ListActivity for the section's Category pointer.
        cover.findViewById(R.id.bookAction).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(tea, opened.getStringExtra("CATEGORY_ID"));

        TestServer.waitFor(() -> slider.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Fruit week", ((TextView) child(slider, 0, R.id.tvHeading)).getText().toString());
        // A slider item with ClickType CATEGORY opens ListActivity with its ClickId as
        // CATEGORY_ID.
        child(slider, 0, R.id.mainCard).performClick();
        opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(fruits, opened.getStringExtra("CATEGORY_ID"));
    }

    @Test
    public void aSingleSectionWithoutAColourIsFollowedByTheCategories() throws Exception {
        TestServer.purge(Constants.APP_HOME_PAGE_LAYOUT_CLASS, Constants.CATEGORIES_CLASS);
        TestServer.settings();
        String tea = TestServer.category("Tea");
        TestServer.create(Constants.APP_HOME_PAGE_LAYOUT_CLASS, "{\"SectionIndex\":1,\"DoseHaveBanner\":false,\"Heading\":\"Tea time\","
                + "\"ButtonText\":\"Shop tea\",\"Background\":" + TestServer.file() + ",\"Category\":" + TestServer.pointer(Constants.CATEGORIES_CLASS, tea) + "}");

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout sections = home.findViewById(R.id.mainLinearLayout);
        // The single section with no TextColor still renders, followed by a grid holding only the
        // Tea category.
        TestServer.waitFor(() -> sections.getChildCount() == 2);
        assertEquals("Tea time", ((TextView) sections.getChildAt(0).findViewById(R.id.tvHeading)).getText().toString());
        assertEquals(1, ((RecyclerView) sections.getChildAt(1).findViewById(R.id.rvProducts)).getAdapter().getItemCount());

        // a home left before its answers arrive loads nothing into it
        Robolectric.buildActivity(MainActivity.class).create().destroy();
        // The test idles for 1.5 seconds so the destroyed home's answers arrive after destroy; it
        // passes if nothing throws.
        long end = System.currentTimeMillis() + 1500;
        TestServer.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The device's geocoding service: its answer for any place. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        static List<Address> answer = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return answer;
        }
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void addressLineFollowsTheLocationState() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        TextView address = home.findViewById(R.id.tvAddress);
        // With both providers off, the address line prompts the user to enable GPS.
        TestServer.waitFor(() -> "Click to enable GPS!".contentEquals(address.getText()));
        address.performClick();
        // Tapping the prompt opens the system location-source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address found = new Address(Locale.US);
        found.setAddressLine(0, "1 Market Street");
        found.setAddressLine(1, "Springfield");
        DeviceGeocoder.answer = Collections.singletonList(found);
        // pause then resume makes the screen recheck the now-enabled GPS provider and start
        // listening.
        controller.pause().resume();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.1);
        fix.setLongitude(4.3);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        // The two address lines are joined with ", ".
        TestServer.waitFor(() -> "1 Market Street, Springfield".contentEquals(address.getText()));
    }
}
