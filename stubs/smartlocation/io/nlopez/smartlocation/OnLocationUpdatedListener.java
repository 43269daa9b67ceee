// Stand-in for io.nlopez.smartlocation, which no registry serves: only what this app calls.
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
