/*
 * Stores a flat key-value map in a cache file as text of the form key*value#key*value#. After
 * construction, perapreCacheInfo must run before getCacheValue, which otherwise returns "" for
 * every key. writeCacheInfo replaces the whole file from the map it is given but does not update
 * infoMap, so new values show up only after perapreCacheInfo runs again.
 */
package com.prinerix.studycar.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 管理存储用户信息的缓存
 *
 */
public class InfoUtils {

    /**
     * 采用Map保存多条信息
     * 格式:name*value#name*value
     */
    protected Map<String,String> infoMap;
    /**
     * 用于文件读取的字符实体
     */
    protected String infoEntity;
    /**
     * 要保存的缓存文件名
     */
    protected String fileName;
    /**
     * 缓存文件
     */
    protected File cacheFile;

    /**
     *
     * @param fileName 要保存的缓存文件名
     */
    public InfoUtils(String fileName){

        this.fileName = fileName;
        // cacheFile may be null. Reads then return null, infoMap stays null, getCacheValue
        // returns "", and writeCacheInfo writes nothing.
        cacheFile = FileUtil.openCacheFile(this.fileName);

    }



    /**
     * 准备缓存数据 包括实体的读取和Map的构建
     */
    public void perapreCacheInfo(){

        infoEntity = getInfoFromFile();

        if (infoEntity != null){
            infoMap = buildInfoMap(infoEntity);

        }else{
            Log.e("sq","not buildMap");
        }

    }

    /**
     * 从文件中读取字符实体
     */
    protected String getInfoFromFile(){

        StringBuilder infoBuilder = new StringBuilder();

        if (cacheFile != null){

            try {

                FileInputStream infoFileInputStream = new FileInputStream(cacheFile);
                BufferedReader infoFileReader = new BufferedReader(new InputStreamReader(infoFileInputStream));

                String tmpStr = "";
                // readLine drops the line breaks, so text spread over several lines is joined into
                // one string.
                while((tmpStr=infoFileReader.readLine())!=null){

                    infoBuilder.append(tmpStr);

                }

                infoFileInputStream.close();
                infoFileReader.close();

                return infoBuilder.toString();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 构建缓存Map
     */
    protected Map<String, String> buildInfoMap(String infoEntity){

        Map<String ,String > tmpMap = new HashMap<>();
        if (infoEntity != null){

            // String.split drops trailing empty items, so "name*tom#age*20#" gives {name=tom,
            // age=20}.
            String[] infoArray = infoEntity.split("\\#");
            try {
                for (String info : infoArray) {

                    String[] tmpArray = info.split("\\*");

                    //正确格式的infoItem
                    if (tmpArray.length == 2) {
                        tmpMap.put(tmpArray[0], tmpArray[1]);
                    } else {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i=1;i<tmpArray.length;i++) {
                            stringBuilder.append(tmpArray[i]);
                        }
                        tmpMap.put(tmpArray[0],stringBuilder.toString());
                    }
                }
            }catch (ArrayIndexOutOfBoundsException e){
                e.printStackTrace();
            }

        }
        return tmpMap;
    }

    public String getCacheValue(String cacheKeyName){

        if (infoMap != null){
           String cacheValue =  infoMap.get(cacheKeyName);
            // A missing key and a missing map both give "", so callers cannot tell an absent key
            // from an empty value.
            return cacheValue==null?"":cacheValue;
        }
        return "";
    }

    /**
     * 将结果缓存写入Cache中
     */
    public void writeCacheInfo(HashMap<String,Object> hashMap){

        StringBuilder infoBuilder = new StringBuilder();

        Set<Map.Entry<String,Object>> set = hashMap.entrySet();
        Iterator<Map.Entry<String,Object>> iterator = set.iterator();


        while(iterator.hasNext()){
            Map.Entry<String,Object> entry = iterator.next();
            // Values are turned into text by concatenation, so null is written as "null", and a
            // '*' or '#' inside a key or value changes how buildInfoMap splits it when read back.
            infoBuilder.append(entry.getKey()+"*"+entry.getValue()+"#");
        }

        if (cacheFile == null){
            return;
        }
        try {
            // Opening the stream empties the file, so keys left out of hashMap are lost.
            FileOutputStream fout = new FileOutputStream(cacheFile);
            fout.write(infoBuilder.toString().getBytes());
            fout.flush();
            fout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
