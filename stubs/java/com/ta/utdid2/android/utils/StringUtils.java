// Stand-in for the string helper bundled in the Alipay payment SDK (billing; not served by any
// registry): only isEmpty, as the app calls it. Written from the app's callers only.
package com.ta.utdid2.android.utils;

public class StringUtils {

    /** true for null or "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
