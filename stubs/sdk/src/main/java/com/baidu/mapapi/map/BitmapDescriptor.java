// Stand-in for com.baidu.mapapi.map.BitmapDescriptor (Baidu Map SDK): the image of a marker.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
