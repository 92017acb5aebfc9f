// Stand-in for the Baidu map SDK's MapPoi (not served). There is no map data here, so the
// stand-in MapView never reports a POI tap; the type exists for BaiduMap.OnMapClickListener.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapPoi {
    LatLng position;

    public LatLng getPosition() {
        return position;
    }
}
