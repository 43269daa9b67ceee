// Stand-in for io.nlopez.smartlocation, which no registry serves: only what this app calls,
// done over Android's LocationManager.
package io.nlopez.smartlocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class SmartLocation {
    private final LocationManager manager;

    private SmartLocation(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl();
    }

    public class LocationControl {
        public LocationControl state() {
            return this;
        }

        public boolean locationServicesEnabled() {
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }

        /**
         * In this stub oneFix() changes nothing and start() always delivers a single location,
         * whereas in the SmartLocation library updates keep coming unless oneFix() is set.
         */
        public LocationControl oneFix() {
            return this;
        }

        /** Asks the best enabled provider for a single location; nothing happens when none is enabled. */
        @SuppressLint("MissingPermission")
        public void start(final OnLocationUpdatedListener listener) {
            String provider = manager.getBestProvider(new Criteria(), true);
            if (provider == null) {
                return;
            }
            manager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationUpdated(location);
                }
            }, Looper.getMainLooper());
        }
    }
}
