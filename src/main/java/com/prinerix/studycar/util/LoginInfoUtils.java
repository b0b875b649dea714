/*
 * Keeps the login state in a cache file handled through InfoUtils. The constructor seeds a new
 * file with "loginstate:unlogin#" and then calls perapreCacheInfo, after which isLogin and
 * getUserName read the cached entries.
 */
package com.prinerix.studycar.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 登录信息的缓存工具类
 */
public class LoginInfoUtils extends InfoUtils {

    public LoginInfoUtils(String keyName) {
        super(keyName);
        // An existing file is left as it is, so a stored state is kept; if cacheFile is null,
        // nothing is created.
        if (cacheFile != null && !cacheFile.exists()) {
            try {
                cacheFile.createNewFile();
                String initStr = "loginstate:unlogin#";
                initialInfo(cacheFile,initStr);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        perapreCacheInfo();
    }

    /**
     * 如果是首次无文件状态，还要做一个初始化
     */
    private void initialInfo(File cacheFile,String initStr) {
        try {
            // Opening without append replaces the whole file, so afterwards it holds exactly
            // initStr.
            FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
            fileOutputStream.write(initStr.getBytes());
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isLogin() {
        String loginState = infoMap == null ? null : infoMap.get("loginstate");
        // Any value other than "unlogin", even an empty one, counts as logged in.
        if (loginState == null || loginState.equals("unlogin")) {
            return false;
        } else
            return true;
    }

    /**
     * Rewrites the file and reloads infoMap from it, so isLogin answers false at once.
     */
    public void clearCacheInfo(){
        if (cacheFile != null) {
            initialInfo(cacheFile,"loginstate:unlogin#");
        }
        perapreCacheInfo();
    }

    /**
     * 获取请求用户名
     *
     * @return
     */
    public String getUserName(){
        return getCacheValue("logintelnum");
    }
}
