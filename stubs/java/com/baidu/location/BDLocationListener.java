// Stand-in for the Baidu location SDK (a device; not served by any registry): the listener the
// app registers. Written from the app's callers only.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
