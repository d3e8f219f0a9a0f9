// Stand-in for com.baidu.mapapi.search.poi.PoiSearch (Baidu Map SDK). Searches the places of the
// simulated place (system properties xiyou.location.*); pages are numbered from 0 and answers reach
// the listener on the main looper.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Searches only the local Places list and answers through Places.answer, unlike the Baidu SDK,
     * where PoiSearch sends the query to Baidu's online search service.
     */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed || option == null || option.mKeyword == null) return false;
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo p : Places.all()) {
            if (!Places.matches(p, option.mKeyword)) continue;
            if (option.mIsCityLimit && option.mCity != null && !option.mCity.isEmpty()
                    && (p.city == null || !(p.city.contains(option.mCity) || option.mCity.contains(p.city)))) continue;
            found.add(p);
        }
        deliver(page(found, option.mPageNum, option.mPageCapacity));
        return true;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        if (destroyed || option == null) return false;
        if (option.mLocation == null || option.mKeyword == null) {
            PoiResult bad = new PoiResult();
            bad.error = SearchResult.ERRORNO.SEARCH_OPTION_ERROR;
            deliver(bad);
            return true;
        }
        final LatLng at = option.mLocation;
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo p : Places.all()) {
            if (!Places.matches(p, option.mKeyword)) continue;
            if (option.mRadius > 0 && DistanceUtil.getDistance(at, p.location) > option.mRadius) continue;
            found.add(p);
        }
        if (option.mSortType == PoiSortType.distance_from_near_to_far) {
            Collections.sort(found, (a, b) -> Double.compare(DistanceUtil.getDistance(at, a.location), DistanceUtil.getDistance(at, b.location)));
        }
        deliver(page(found, option.mPageNum, option.mPageCapacity));
        return true;
    }

    public void destroy() {
        destroyed = true;
    }

    private static PoiResult page(List<PoiInfo> found, int pageNum, int capacity) {
        PoiResult result = new PoiResult();
        int cap = capacity > 0 ? capacity : 10;
        result.totalPageNum = (found.size() + cap - 1) / cap;
        result.currentPageNum = Math.max(0, pageNum);
        int from = result.currentPageNum * cap;
        if (from >= found.size()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        result.allPoi = new ArrayList<>(found.subList(from, Math.min(found.size(), from + cap)));
        return result;
    }

    private void deliver(final PoiResult result) {
        Places.answer(() -> {
            if (!destroyed && listener != null) listener.onGetPoiResult(result);
        });
    }
}
