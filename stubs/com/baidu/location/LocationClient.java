// Stand-in for the Baidu location SDK's LocationClient (not served): hands on to Android's
// LocationManager. start() delivers, once and later on the main thread, the newest last known
// location of any enabled provider to the registered listeners (nothing when there is none or
// the permission is missing); stop() drops a fix not yet delivered. When the option asks for an
// address, the city comes from Android's Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Location last = lastKnownLocation();
                if (last == null) {
                    return;
                }
                BDLocation location = new BDLocation(last.getLatitude(), last.getLongitude(),
                        option.isNeedAddress ? city(last) : null,
                        LocationManager.GPS_PROVIDER.equals(last.getProvider()) ? 61 : 161);
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // no location permission
            }
        }
        return best;
    }

    private String city(Location location) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(context)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0).getLocality();
        } catch (IOException e) {
            return null;
        }
    }
}
