// Stand-in for the Baidu location SDK (a device; not served by any registry): the client the app
// starts. start() delivers one fix, on the main thread, whose city is the system property
// studycar.location.city; without that property no fix comes. Written from the app's callers only.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String city; // 本次定位的城市（start 时读取）

    // 把一次定位结果交给所有监听者
    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            BDLocation location = new BDLocation(city);
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        city = System.getProperty("studycar.location.city");
        if (city == null || city.isEmpty()) {
            return;
        }
        mainHandler.post(deliver);
    }

    /** A fix still waiting to be delivered is dropped. */
    public void stop() {
        mainHandler.removeCallbacks(deliver);
    }
}
