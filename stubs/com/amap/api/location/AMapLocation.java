// Stands in for the AMap location SDK's fix (com.amap.api.location): a copy of a platform Location.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public AMapLocation(Location location) {
        super(location);
    }
}
