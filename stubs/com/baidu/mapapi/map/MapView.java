// Stand-in for the Baidu map SDK's MapView (not served): there is no map renderer here, so it
// is a plain view filled with a placeholder colour. A tap is reported to the BaiduMap's
// OnMapClickListener as a point mapped linearly around the map centre (0.001 degree per pixel,
// north up): first as a map tap, then, since every spot of the placeholder stands for a place,
// as a tap on a place (MapPoi) there.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
    private static final double DEGREES_PER_PIXEL = 0.001;
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
    }

    public BaiduMap getMap() {
        return map;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && map.clickListener != null) {
            double lat = map.target.latitude - (event.getY() - getHeight() / 2f) * DEGREES_PER_PIXEL;
            double lng = map.target.longitude + (event.getX() - getWidth() / 2f) * DEGREES_PER_PIXEL;
            LatLng point = new LatLng(lat, lng);
            map.clickListener.onMapClick(point);
            MapPoi poi = new MapPoi();
            poi.position = point;
            map.clickListener.onMapPoiClick(poi);
        }
        return true;
    }

    // Lifecycle calls: nothing to start or stop without a renderer.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }
}
