// Stand-in for com.baidu.mapapi.map.MapView (Baidu Map SDK). No map tiles can be had here, so the view
// draws a plain background and the markers of its BaiduMap at their place around the map centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xF5, 0xF3, 0xEE));
    }

    public BaiduMap getMap() {
        return map;
    }

    /** This map draws no zoom buttons, so there is nothing to show or hide. */
    public void showZoomControls(boolean show) {
    }

    /** This map draws no scale bar, so there is nothing to show or hide. */
    public void showScaleControl(boolean show) {
    }

    /** Nothing runs in the background between onResume and onPause: no tiles are fetched. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
        map.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (destroyed) return;
        MapStatus status = map.getMapStatus();
        if (status.target == null) return;
        // Web Mercator: 256 px per world at zoom 0, doubling at each level.
        double scale = 256 * Math.pow(2, status.zoom);
        double cx = worldX(status.target) * scale;
        double cy = worldY(status.target) * scale;
        for (Overlay o : map.overlays()) {
            if (!(o instanceof Marker)) continue;
            Marker m = (Marker) o;
            Drawable icon;
            try {
                icon = getContext().getResources().getDrawable(m.icon.resourceId, getContext().getTheme());
            } catch (RuntimeException e) {
                continue;
            }
            int w = Math.max(1, icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 48);
            int h = Math.max(1, icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 48);
            int x = (int) Math.round(getWidth() / 2.0 + worldX(m.getPosition()) * scale - cx);
            int y = (int) Math.round(getHeight() / 2.0 + worldY(m.getPosition()) * scale - cy);
            // The marker's anchor is the middle of its bottom edge.
            icon.setBounds(x - w / 2, y - h, x + w - w / 2, y);
            icon.draw(canvas);
        }
    }

    private static double worldX(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    private static double worldY(LatLng p) {
        double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
