// Stand-in for the Baidu location library (not served; location is a device): it answers from
// Android's LocationManager, the last known fix of any provider, else getLocationFailed().
package com.baiduloc_androidsdklibs.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public class BaiduLocationUtils {
    public void start(Context context, BaiduLocationListener listener) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            for (String provider : manager.getProviders(false)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
        } catch (SecurityException e) {
            last = null;
        }
        if (last == null) {
            listener.getLocationFailed();
            return;
        }
        BaiduLocationModel model = new BaiduLocationModel();
        model.latitude = last.getLatitude();
        model.longitude = last.getLongitude();
        model.address = "";
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(model.latitude, model.longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                model.address = addresses.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            model.address = "";
        }
        listener.getLocationSuccess(model);
    }

    /** The fix is read once in start, so there is nothing to release. */
    public void dispose() {
    }

    public interface BaiduLocationListener {
        void getLocationSuccess(BaiduLocationModel model);

        void getLocationFailed();
    }

    public static class BaiduLocationModel {
        public String address;
        public double latitude;
        public double longitude;
    }
}
