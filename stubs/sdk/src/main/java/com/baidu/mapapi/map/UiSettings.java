// Stand-in for com.baidu.mapapi.map.UiSettings (Baidu Map SDK): which gestures move the map.
package com.baidu.mapapi.map;

public final class UiSettings {
    private boolean scroll = true;
    private boolean zoom = true;
    private boolean rotate = true;
    private boolean overlook = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        scroll = zoom = rotate = overlook = enabled;
    }
}
