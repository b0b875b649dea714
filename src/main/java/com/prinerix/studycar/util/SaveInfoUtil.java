/*
 * Saves a flat map as one string under keyName in the private SharedPreferences file
 * "userInfoFile", and reads single values back. Entries are written as key*value# and split apart
 * again on read. Instances with different keyName values share one file, and isLogin briefly
 * switches keyName to read the login entry.
 */
package com.prinerix.studycar.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SaveInfoUtil {
    private String fileName = "userInfoFile";
    private String keyName;
    private Context context;
    private SharedPreferences sharedPreference;

    public SaveInfoUtil(Context context, String keyName) {
        this.context = context;
        this.keyName = keyName;
        initFileName();
    }

    private void initFileName() {
        sharedPreference = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
    }

    public void writeCacheInfo(Map<String, Object> valueMap) {
        SharedPreferences.Editor editorFile = sharedPreference.edit();
        // Each entry becomes key, "*", value, "#", so {a=1} gives "a*1#". A null value is stored
        // as the text "null" and reads back as that string. commit writes synchronously.
        editorFile.putString(keyName, mapToStr(valueMap));
        editorFile.commit();
    }

    private String mapToStr(Map<String, Object> infoMap) {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<Map.Entry<String, Object>> iterator = infoMap.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entryMap = iterator.next();
            stringBuilder.append(entryMap.getKey() + "*" + entryMap.getValue()
                    + "#");
        }
        return stringBuilder.toString();
    }

    public String getValueFromFile(String valueKey) {
        // With nothing stored, the default "" splits into a single empty item, so the map holds
        // one entry under "" and every real lookup returns null.
        String strValue = sharedPreference.getString(keyName, "");
        Map<String, Object> infoMap = strToMap(strValue);
        String s;
        String result;
        if (infoMap != null) {
            if (infoMap.get(valueKey) != null) {
                s = infoMap.get(valueKey).toString();
                if (s == null) {
                    s = null;
                }
                result = s;
            } else
                result = null;
        } else
            result = null;
        return result;
    }

    private Map<String, Object> strToMap(String strInfo) {
        Map<String, Object> infoMap = new HashMap<String, Object>();
        String[] strInfoArr;
        if (strInfo != null) {
            strInfoArr = strInfo.split("\\#");
            for (String infoItem : strInfoArr) {
                String[] tempArr = infoItem.split("\\*");
                // A value containing '*' splits into more parts, which are joined without the '*',
                // so "pic*a*b" reads back as "ab" under "pic". A value containing '#' is cut into
                // separate items.
                if (tempArr.length == 2) {
                    infoMap.put(tempArr[0], tempArr[1]);
                } else {
                    StringBuilder tempBuilder = new StringBuilder();
                    for (int index = 1; index < tempArr.length; index++) {
                        tempBuilder.append(tempArr[index]);
                    }
                    infoMap.put(tempArr[0], tempBuilder);
                }
            }
        }
        return infoMap;
    }

    public void clearCacheInfo() {
        // Empties the whole preferences file fileName, the login and the cached profile alike.
        sharedPreference.edit().clear().commit();
    }

    public boolean hasUserInfo(){
        // True once anything has been written under keyName, even an empty map, which is stored as
        // "".
        String strValue = sharedPreference.getString(keyName, null);
        return strValue != null;
    }

    public boolean isLogin() {
        // Reads the cacheLoginFileName entry, then puts this instance's keyName back. The lookup
        // key "loginState" is case-sensitive.
        String ownKeyName = keyName;
        keyName = ComParameter.cacheLoginFileName;
        String loginState = getValueFromFile("loginState");
        keyName = ownKeyName;
        // Only null or "unlogin" mean logged out; any other stored text counts as logged in.
        if (loginState == null || loginState.equals("unlogin")) {
            return false;
        } else {
            return true;
        }
    }
}
