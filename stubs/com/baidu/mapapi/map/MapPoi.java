// Stand-in for the Baidu map SDK's MapPoi (not served): the place at a point of the stand-in
// MapView that was tapped.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapPoi {
    LatLng position;

    public LatLng getPosition() {
        return position;
    }
}
