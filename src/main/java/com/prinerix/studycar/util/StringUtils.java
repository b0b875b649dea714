/*
 * Static helpers that convert order and course codes to display labels and back, hash strings with
 * MD5, read the cached token, format times and scores, and check and serialize a course list.
 * isFinished checks every CourseBean in a list. chansformListToJa then turns that list into a JSON
 * array string, using chansformToId to swap each position name for its key in the supplied map.
 * objNameToStr and objStrToName are inverse mappings over the same three codes.
 */
package com.prinerix.studycar.util;

import android.text.TextUtils;

import com.prinerix.studycar.R;
import com.prinerix.studycar.activity.common.StudyCarApplication;
import com.prinerix.studycar.bean.CourseBean;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {

    //md5加密
    public static String strToMD5(String string) {
        byte[] hash;

        try {
            hash = MessageDigest.getInstance("MD5").digest(
                    string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        // Each byte gives two hex digits, so the digest of 16 bytes always yields 32 characters.
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Integer.toHexString drops leading zeros, so a byte such as 0x0a would print as "a"
            // without this padding and shift every later digit.
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * @Description：获取本地缓存token
     */
    public static String getLocalToken() {
        String token = "";
        // Reads the "token" entry from the login cache file, so it reflects only what an earlier
        // login saved there.
        SaveInfoUtil saveInfoUtil = new SaveInfoUtil(StudyCarApplication.getInstance().getApplicationContext(), ComParameter.cacheLoginFileName);
        token = saveInfoUtil.getValueFromFile("token");
        return token;
    }

    public static String objNameToStr(String objName) {
        // Codes other than "1", "2" or "3" are returned unchanged.
        if (objName != null) {
            switch (objName) {
                case "1":
                    objName = "科目二";
                    break;
                case "2":
                    objName = "科目三";
                    break;
                case "3":
                    objName = "陪练";
                    break;
            }
        } else {
            objName = null;
        }

        return objName;
    }

    public static String statusToStr(String status) {
        // Switching on a null String throws NullPointerException, so status must be non-null;
        // unknown codes pass through unchanged.
        switch (status) {
            case "-1":
                status = "全部";
                break;
            case "1":
                status = "已支付";
                break;
            case "2":
                status = "待评论";
                break;
            case "3":
                status = "已评论";
                break;
            case "0":
                status = "已完成";
                break;
        }
        return status;
    }

    public static int statusToImageId(String status) {
        // Stays 0 for any unmatched status, and "3" and "0" share one image.
        int imageId = 0;
        switch (status) {
            case "1":
                imageId = R.drawable.coach_indent_teach_finish;
                break;
            case "2":
                imageId = R.drawable.coach_indent_urge_comment;
                break;
            case "3":
                imageId = R.drawable.coach_indent_comment_detail;
                break;
            case "0":
                imageId = R.drawable.coach_indent_comment_detail;
                break;
        }
        return imageId;
    }

    /**
     * @Param start 开始时间 duration 持续小时数
     * @return 开始时间-结束时间
     * @Description 计算教练和练车时间
     */
    public static String getShowTimeDuration(String start, String duration) {
        // Assumes start is "H:mm" or "HH:mm". For example, "9:30" with duration "2" gives index 1,
        // hour 9 and minute part ":30", so the result is "9:30-11:30". With "23:00" and "3", the %
        // 24 wraps the end to "23:00-2:00", and the end hour is never zero-padded.
        int durationTime = Integer.valueOf(duration);
        int index = start.indexOf(":");
        int startTimeHour = Integer.valueOf(start.substring(0, index));
        String startTimeMinute = start.substring(index, start.length());
        int endTimeHour = startTimeHour + durationTime;
        return start + "-" + endTimeHour % 24 + startTimeMinute;
    }

    /**
     * @Param score 分数
     * @return 字符串数字型
     * @Description 保留一位小数
     */
    public static String strToDouble(String score) {
        // The pattern always keeps exactly one decimal place, so "4" becomes "4.0".
        return new DecimalFormat("######0.0").format(Double.valueOf(score));
    }

    /**
     * 将用户填入的"yyyy-MM-dd HH:mm:ss"格式化成时间戳
     */
    public static String dateToTimestamp(String user_time) {
        String re_time = null;
        // The pattern parses in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d;
        try {
            d = sdf.parse(user_time);
            long l = d.getTime();
            // getTime is in milliseconds. Keeping the first ten digits of a 13-digit value drops
            // the last three, turning it into seconds. On a parse failure re_time stays null.
            re_time = String.valueOf(l).substring(0, 10);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return re_time;
    }


    /**
     * @param list
     * @Description: 判断课表是否全部填写完整
     */
    public static Boolean isFinished(List<CourseBean> list) {
        Boolean isfinished = false;
        int listNum = 0;
        for (CourseBean courseBean : list) {
            // A course counts as complete only when all six fields are non-empty.
            if (!TextUtils.isEmpty(courseBean.getCapacity())
                    && !TextUtils.isEmpty(courseBean.getCategory())
                    && !TextUtils.isEmpty(courseBean.getStart())
                    && !TextUtils.isEmpty(courseBean.getPositionid())
                    && !TextUtils.isEmpty(courseBean.getPrice())
                    && !TextUtils.isEmpty(courseBean.getDuration())) {
                listNum += 1;
            }
        }
        // Returns true only if every course is complete and the list is non-empty. An empty list,
        // or one with no complete course, shows a toast and returns false. A partly complete list
        // returns false silently.
        if (listNum == list.size() && listNum != 0) {
            isfinished = true;
        } else if (listNum == 0) {
            ToastUtil.showToastInfo("没有课表可发布，请新增或复制！");
            isfinished = false;
        }
        return isfinished;
    }

    /**
     * @param locname, map_loc
     * @return locid
     */
    public static String chansformToId(String locname, HashMap<String, String> map_loc) {
        String locId = null;
        // Reverse lookup from value to key. If several keys share locname, the one the HashMap
        // iterates last wins, and null is returned when none match.
        for (Map.Entry<String, String> entry : map_loc.entrySet()) {
            if (entry.getValue().equals(locname)) {
                locId = entry.getKey();
            }
        }

        return locId;
    }

    /**
     * @param list_course,map
     * @return array_course
     */
    public static String chansformListToJa(List<CourseBean> list_course, JSONArray jsonArray, HashMap<String, String> map) {

        // The jsonArray argument is replaced by a fresh empty array, so the caller's array is
        // never filled.
        try {
            jsonArray = new JSONArray("[]");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (CourseBean courseBean : list_course) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("capacity", courseBean.getCapacity());
                jsonObject.put("category", courseBean.getCategory());
                jsonObject.put("duration", courseBean.getDuration());
                // The bean holds a position name; the JSON needs its id, found through map.
                jsonObject.put("positionid", chansformToId(courseBean.getPositionid(), map));
                jsonObject.put("price", courseBean.getPrice());
                jsonObject.put("start", courseBean.getStart());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        return jsonArray.toString();
    }

    public static String objStrToName(String strName) {
        // Inverse of objNameToStr. strName must be non-null, and unknown labels are returned
        // unchanged.
        switch (strName) {
            case "科目二":
                strName = "1";
                break;
            case "科目三":
                strName = "2";
                break;
            case "陪练":
                strName = "3";
                break;
        }
        return strName;
    }

}
