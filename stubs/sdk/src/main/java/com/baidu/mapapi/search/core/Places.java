// Stand-in helper for the Baidu search stand-ins: the places of SimulatedPlace (system properties
// xiyou.location.*) as PoiInfo, and the main-looper hand-off searches answer on.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.SimulatedPlace;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Places {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Places() {
    }

    public static List<PoiInfo> all() {
        List<PoiInfo> list = new ArrayList<>();
        for (Object[] p : SimulatedPlace.current().pois()) {
            PoiInfo info = new PoiInfo();
            info.name = (String) p[0];
            info.address = (String) p[1];
            info.city = (String) p[2];
            info.location = new LatLng((Double) p[3], (Double) p[4]);
            list.add(info);
        }
        return list;
    }

    public static boolean matches(PoiInfo poi, String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) return true;
        String k = keyword.trim();
        return (poi.name != null && poi.name.contains(k)) || (poi.address != null && poi.address.contains(k));
    }

    public static void answer(Runnable r) {
        MAIN.post(r);
    }
}
