/*
 * Base for map fragments: it checks and requests location permission, turns coordinates into an
 * address line with the platform Geocoder, and pairs place names with Baidu LatLng values. Both
 * permission-delegate callbacks return false, leaving requests and results to default handling.
 * onCreateView returns no view.
 */
package ltd.onestep.unikeydefault.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.util.List;

public class BaseMapFragment extends BaseFragment implements ActivityCompat.PermissionCompatDelegate {
    /**
     * Sent with location requests so that permission results can be routed by this code.
     */
    protected int LOCATION_PERMISSION_REQUEST_CODE = 101;
    public double mLat, mLng;

    @Override
    protected View onCreateView() {
        return null;
    }

    @Override
    public boolean requestPermissions(@NonNull Activity activity, @NonNull String[] permissions, int requestCode) {
        // Returning false tells ActivityCompat the delegate did not handle the request, so default
        // handling runs.
        return false;
    }

    @Override
    public boolean onActivityResult(@NonNull Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        return false;
    }

    protected  boolean checkLocalPermission() {
        // Requests both permissions only when neither fine nor coarse is granted; either one alone
        // returns true. A false return means the answer will arrive later in the host's
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            //若未授权，显示未授权的弹框
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},LOCATION_PERMISSION_REQUEST_CODE);
            return false;
        }
        return true;
    }

    public static String getAddress(Context context, double latitude, double longitude) {
        String result = "";
        // Without a geocoder backend on the device, an empty string is returned at once.
        if (!Geocoder.isPresent()) {
            return "";
        }
        Geocoder geocoder = new Geocoder(context);
        List<Address> addressList = null;
        try {
            // Blocking lookup capped at one result; only its first address line is kept, and no
            // match leaves the result empty.
            addressList = geocoder.getFromLocation(latitude, longitude, 1);
            if (addressList != null && addressList.size() > 0) {
                for (int i = 0; i < 1; i++) {
                    Address address = addressList.get(i);
                    result = address.getAddressLine(0);
                }
            }
        } catch (IOException e) {
            // An I/O failure leaves the result empty, so callers receive an empty string.
            Log.d("BaseMapFragment", e.getMessage());
            e.printStackTrace();
        }
        Log.i("BaseMapFragment", "调用BaseFragment的getAddress,Address为：" + result);
        return result;
    }

    /**
     * Non-static inner class, so each instance keeps a reference to its enclosing fragment.
     */
    public class LocalModel{
        public String strLocalName;
        public LatLng lngLocal;

        public LocalModel(String _localname, LatLng _lngLocal){
            strLocalName = _localname;
            lngLocal = _lngLocal;
        }
    }
}
