// Stand-in for com.baidu.mapapi.search.poi.PoiCitySearchOption (Baidu Map SDK): a keyword search in a city.
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {
    public String mKeyword;
    public String mCity;
    public int mPageNum;
    public int mPageCapacity = 10;
    public boolean mIsCityLimit = true;

    /**
     * The Baidu SDK also has a cityLimit setter, which this stub lacks, so mIsCityLimit stays true
     * unless the field is assigned directly.
     */
    public PoiCitySearchOption keyword(String keyword) {
        mKeyword = keyword;
        return this;
    }

    public PoiCitySearchOption city(String city) {
        mCity = city;
        return this;
    }

    public PoiCitySearchOption pageNum(int pageNum) {
        mPageNum = pageNum;
        return this;
    }

    public PoiCitySearchOption pageCapacity(int pageCapacity) {
        mPageCapacity = pageCapacity;
        return this;
    }
}
