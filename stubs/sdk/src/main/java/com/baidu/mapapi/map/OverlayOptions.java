// Stand-in for com.baidu.mapapi.map.OverlayOptions (Baidu Map SDK): the description an overlay is made from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay create(BaiduMap map);
}
