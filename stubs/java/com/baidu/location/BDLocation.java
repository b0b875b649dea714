// Stand-in for the Baidu location SDK (a device; not served by any registry): a location fix,
// with only the city the app reads. Written from the app's callers only.
package com.baidu.location;

public class BDLocation {
    private final String city;

    BDLocation(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
