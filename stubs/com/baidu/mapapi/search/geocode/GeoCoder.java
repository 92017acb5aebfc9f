// Stand-in for the Baidu search SDK's GeoCoder (not served). There is no geocoding server here:
// a reverse geocode answers with the coordinates themselves as the address ("lat, lng"), and a
// geocode finds a point only when the address text is itself "latitude, longitude", else
// RESULT_NOT_FOUND. Like the SDK, answers arrive later on the main thread, to the listener set
// at that time.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeoCoder {
    private static final Pattern POINT =
            Pattern.compile("\\s*([-+]?\\d+(?:\\.\\d+)?)\\s*[,，]\\s*([-+]?\\d+(?:\\.\\d+)?)\\s*");
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.address = String.format(Locale.ROOT, "%.5f, %.5f",
                option.location.latitude, option.location.longitude);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
    }

    public void geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult();
        Matcher m = POINT.matcher(option.address == null ? "" : option.address);
        if (m.matches()) {
            double lat = Double.parseDouble(m.group(1));
            double lng = Double.parseDouble(m.group(2));
            if (Math.abs(lat) <= 90 && Math.abs(lng) <= 180) {
                result.location = new LatLng(lat, lng);
            }
        }
        if (result.location == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
    }

    // Pending answers are dropped.
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
