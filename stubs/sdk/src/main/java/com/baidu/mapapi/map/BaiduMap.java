// Stand-in for com.baidu.mapapi.map.BaiduMap (Baidu Map SDK): the overlays and status of one MapView,
// which draws them.
package com.baidu.mapapi.map;

import com.baidu.location.SimulatedPlace;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BaiduMap {
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus status;

    BaiduMap(MapView view) {
        this.view = view;
        SimulatedPlace place = SimulatedPlace.current();
        status = new MapStatus(new LatLng(place.latitude, place.longitude), 12f);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) return;
        status = update.applyTo(status);
        view.invalidate();
    }

    /** The view has no animation to show, so it ends at the new status at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public Overlay addOverlay(OverlayOptions options) {
        if (options == null) return null;
        Overlay overlay = options.create(this);
        overlay.map = this;
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    public void clear() {
        for (Overlay o : overlays) o.map = null;
        overlays.clear();
        view.invalidate();
    }

    List<Overlay> overlays() {
        return Collections.unmodifiableList(overlays);
    }
}
