// Stand-in for com.baidu.mapapi.search.geocode.GeoCoder (Baidu Map SDK). Addresses come from the
// simulated place (system properties xiyou.location.*); answers reach the listener on the main looper.
package com.baidu.mapapi.search.geocode;

import com.baidu.location.SimulatedPlace;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoCoder {
    /** Places within this distance of the point are listed with a reverse geocode. */
    private static final double NEARBY = 1000;

    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option == null) return false;
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        if (option.location == null) {
            result.error = SearchResult.ERRORNO.SEARCH_OPTION_ERROR;
        } else {
            final LatLng at = option.location;
            // The address parts come from the simulated device place whatever point is asked for,
            // unlike the SDK, which looks up the address at the given location; only the POI list
            // depends on the point.
            SimulatedPlace place = SimulatedPlace.current();
            ReverseGeoCodeResult.AddressComponent c = new ReverseGeoCodeResult.AddressComponent();
            c.province = place.province;
            c.city = place.city;
            c.district = place.district;
            c.street = place.street;
            result.addressDetail = c;
            result.location = at;
            List<PoiInfo> near = new ArrayList<>();
            for (PoiInfo p : Places.all()) {
                if (DistanceUtil.getDistance(at, p.location) <= NEARBY) near.add(p);
            }
            Collections.sort(near, (a, b) -> Double.compare(DistanceUtil.getDistance(at, a.location), DistanceUtil.getDistance(at, b.location)));
            result.poiList = near;
        }
        Places.answer(() -> {
            if (!destroyed && listener != null) listener.onGetReverseGeoCodeResult(result);
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
