/*
 * Sets up the Baidu map SDK and turns a latitude and longitude into an address string.
 * getAddressByLatLng starts a reverse-geocode request and returns at once. The address comes back
 * later in a listener, which forwards it to the caller's Handler as a Message.
 */
package ltd.onestep.unikey.china;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import ltd.onestep.unikeydefault.base.QDApplication;

public class AppInstance {
    public void initChinaAppliction(){
        // Run this before getAddressByLatLng, because the SDK must be initialised before a
        // GeoCoder is created.
        SDKInitializer.initialize(QDApplication.getContext());
        Log.i("China","调用了initApplication");
    }

    public void getAddressByLatLng(final Handler mHandler, double latitude, double longitude){
        LatLng point = new LatLng(latitude,longitude);
        GeoCoder mCoder = GeoCoder.newInstance();
        mCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // Each lookup has its own geocoder, released once its answer has come.
                mCoder.destroy();
                // A null or failed result sends nothing, so the Handler gets no message at all in
                // that case.
                if(reverseGeoCodeResult==null||reverseGeoCodeResult.error!= SearchResult.ERRORNO.NO_ERROR){
                }
                else {
                    String strAddress = reverseGeoCodeResult.getAddress();
                    Message m = new Message();
                    // Receivers tell this message apart by what = 999 and read the address String
                    // from obj.
                    m.what = 999;
                    m.obj = strAddress;

                    mHandler.sendMessage(m);
                }
            }
        });

        // The listener was registered above, before this call, so the result can reach it.
        mCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
    }
}
