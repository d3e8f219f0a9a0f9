// Stand-in for com.baidu.location.Address (Baidu Location SDK): the address parts of a fix.
package com.baidu.location;

public final class Address {
    public final String province;
    public final String city;
    public final String district;
    public final String street;
    public final String address;

    Address(String province, String city, String district, String street, String address) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
        this.address = address;
    }
}
