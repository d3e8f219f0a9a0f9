// Stand-in helper for the Baidu location and map SDKs: the place the device is at, read from system
// properties, since no GPS, network location or map server can be had here.
//   xiyou.location.lat      latitude (bd09ll), default 29.5577
//   xiyou.location.lng      longitude (bd09ll), default 106.5779
//   xiyou.location.address  "province,city,district,street" (or one string split at 省/市/区/县),
//                           default "重庆市,重庆市,渝中区,民族路"
//   xiyou.location.pois     optional places for POI search, "name|address|lat|lng" joined with ';';
//                           by default one place named after the street, at the location itself
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public final class SimulatedPlace {
    public final double latitude;
    public final double longitude;
    public final String province;
    public final String city;
    public final String district;
    public final String street;

    private SimulatedPlace(double latitude, double longitude, String[] parts) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = parts[0];
        this.city = parts[1];
        this.district = parts[2];
        this.street = parts[3];
    }

    /** Reads the setting again on every call, so a test may move the device between fixes. */
    public static SimulatedPlace current() {
        double lat = number("xiyou.location.lat", 29.5577);
        double lng = number("xiyou.location.lng", 106.5779);
        String address = System.getProperty("xiyou.location.address", "重庆市,重庆市,渝中区,民族路");
        return new SimulatedPlace(lat, lng, split(address));
    }

    public String fullAddress() {
        return (province.equals(city) ? "" : province) + city + district + street;
    }

    /** The places POI search looks through: name, address, city, latitude, longitude. */
    public List<Object[]> pois() {
        List<Object[]> list = new ArrayList<>();
        String setting = System.getProperty("xiyou.location.pois");
        if (setting == null || setting.trim().isEmpty()) {
            list.add(new Object[]{street, fullAddress(), city, latitude, longitude});
            return list;
        }
        for (String entry : setting.split(";")) {
            String[] f = entry.split("\\|");
            if (f.length < 4) continue;
            try {
                list.add(new Object[]{f[0].trim(), f[1].trim(), city,
                        Double.parseDouble(f[2].trim()), Double.parseDouble(f[3].trim())});
            } catch (NumberFormatException ignored) {
            }
        }
        return list;
    }

    private static double number(String key, double fallback) {
        String v = System.getProperty(key);
        if (v == null) return fallback;
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String[] split(String address) {
        String[] out = {"", "", "", ""};
        if (address.contains(",")) {
            String[] f = address.split(",", 4);
            for (int i = 0; i < f.length; i++) out[i] = f[i].trim();
            return out;
        }
        String rest = address.trim();
        for (String m : new String[]{"北京市", "上海市", "天津市", "重庆市"}) {
            if (rest.startsWith(m)) {
                out[0] = m;
                out[1] = m;
                rest = rest.substring(m.length());
                if (rest.startsWith(m)) rest = rest.substring(m.length());
                break;
            }
        }
        if (out[0].isEmpty()) {
            int p = firstEnd(rest, "省", "自治区");
            if (p > 0) {
                out[0] = rest.substring(0, p);
                rest = rest.substring(p);
            }
            int c = firstEnd(rest, "市", "州", "盟", "地区");
            if (c > 0) {
                out[1] = rest.substring(0, c);
                rest = rest.substring(c);
            }
        }
        int d = firstEnd(rest, "区", "县", "旗", "市");
        if (d > 0) {
            out[2] = rest.substring(0, d);
            rest = rest.substring(d);
        }
        out[3] = rest;
        return out;
    }

    /** Index just past the earliest of the given suffixes, or -1. */
    private static int firstEnd(String s, String... suffixes) {
        int best = -1;
        for (String x : suffixes) {
            int i = s.indexOf(x);
            if (i > 0 && (best < 0 || i + x.length() < best)) best = i + x.length();
        }
        return best;
    }
}
