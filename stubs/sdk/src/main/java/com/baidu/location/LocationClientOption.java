// Stand-in for com.baidu.location.LocationClientOption (Baidu Location SDK): how LocationClient locates.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    private String coorType = "gcj02";
    private int scanSpan;
    private boolean openGps;
    private boolean needAddress;
    private boolean needLocationPoiList;
    private boolean ignoreKillProcess = true;
    private boolean ignoreCacheException = true;
    private boolean enableSimulateGps;
    private LocationMode locationMode = LocationMode.Hight_Accuracy;

    /**
     * Only stored: LocationClient never reads it, so fixes are not converted to this coordinate
     * type, as they are by the SDK.
     */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Below 1000 ms one fix is made per start; from 1000 ms on, fixes repeat at this span. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public boolean isOpenGps() {
        return openGps;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public boolean isIsNeedAddress() {
        return needAddress;
    }

    public void setIsNeedLocationPoiList(boolean needLocationPoiList) {
        this.needLocationPoiList = needLocationPoiList;
    }

    public boolean isIsNeedLocationPoiList() {
        return needLocationPoiList;
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
        this.ignoreKillProcess = ignoreKillProcess;
    }

    public void SetIgnoreCacheException(boolean ignoreCacheException) {
        this.ignoreCacheException = ignoreCacheException;
    }

    public void setEnableSimulateGps(boolean enableSimulateGps) {
        this.enableSimulateGps = enableSimulateGps;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public LocationMode getLocationMode() {
        return locationMode;
    }
}
