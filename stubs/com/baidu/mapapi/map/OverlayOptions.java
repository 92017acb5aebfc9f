// Stand-in for the Baidu map SDK's OverlayOptions (not served): what BaiduMap.addOverlay keeps.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
