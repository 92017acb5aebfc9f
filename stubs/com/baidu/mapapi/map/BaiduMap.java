// Stand-in for the Baidu map SDK's BaiduMap (not served): keeps the overlays, the map centre
// and the click listener that MapView reports taps to. Nothing is rendered.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    final List<OverlayOptions> overlays = new ArrayList<>();
    LatLng target = new LatLng(0, 0);
    OnMapClickListener clickListener;

    BaiduMap() {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void clear() {
        overlays.clear();
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    public void setMapStatus(MapStatusUpdate update) {
        target = update.target;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }
}
