// Stand-in for AMap's location (the served 4.7.2 lacks the privacy calls the app makes): a fix
// with the address AMap would add.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private String address = "";

    public AMapLocation(Location location) {
        super(location);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
