/*
 * Turns the app's server JSON responses into maps, beans and bean lists. Most methods parse the
 * text with org.json, sometimes check "ret_code" against ComParameter.RESPONSE_SUCCESS_CODE, then
 * parse the "data" member again from its string form. They copy named fields one at a time through
 * dealJsonObjectItemMsg, which yields null for a missing field. Apart from getWorkCityList, the
 * methods returning a List append to the list the caller passes in and return that same list. JSON
 * failures are caught and printed inside each method, so a caller gets whatever was filled before
 * the failure rather than an exception.
 */
package com.prinerix.studycar.util;

import android.util.Log;

import com.prinerix.studycar.bean.CommentInfoBean;
import com.prinerix.studycar.bean.CouponsBean;
import com.prinerix.studycar.bean.CourseBean;
import com.prinerix.studycar.bean.IndentInfoBean;
import com.prinerix.studycar.bean.MyCoachAndStuBean;
import com.prinerix.studycar.bean.UserBean;
import com.prinerix.studycar.bean.WorkCityBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解析工具类，提供各种json的处理方法
 *
 */
public class JsonUtils {

    /**
     * Fills the map step by step, so an exception stops there and leaves only the keys already
     * put. An unparseable response gives an empty map, and a response without "data" makes the
     * nested parse fail, leaving only "ret_code" and "err_msg". Callers should expect get to
     * return null for any key.
     */
    public static Map<String, Object> isLogin(String loginResponse) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        try {
            JSONObject loginObj = new JSONObject(loginResponse);
            // ret_code is fetched as text, so a numeric 200 arrives as "200" before switchRetCode
            // converts it back; an absent ret_code becomes null and then -1.
            String retCode = dealJsonObjectItemMsg(loginObj, "ret_code");
            hashMap.put("ret_code", switchRetCode(retCode));

            String message = dealJsonObjectItemMsg(loginObj, "err_msg");
            hashMap.put("err_msg", message);

            String data = dealJsonObjectItemMsg(loginObj, "data");
            // getString returns the nested object as JSON text, which has to be parsed again
            // before its fields can be read.
            JSONObject dataObj = new JSONObject(data);
            String token = dealJsonObjectItemMsg(dataObj, "token");
            hashMap.put("token", token);
            String phoneNum = dealJsonObjectItemMsg(dataObj, "phoneNum");
            hashMap.put("phoneNum", phoneNum);
            String userName = dealJsonObjectItemMsg(dataObj, "name");
            hashMap.put("name", userName);
            String headPic = dealJsonObjectItemMsg(dataObj, "headpic");
            hashMap.put("headpic", headPic);
            String userType = dealJsonObjectItemMsg(dataObj, "type");
            hashMap.put("type", userType);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    /**
     * Returns the member's value in string form (a number 5 becomes "5") or null. The guard is a
     * substring search over the whole serialized object, so it also passes when strKey appears
     * only in a value or in a nested object's key. In that case getString throws for the absent
     * member, the exception is printed and null is returned. A null jsonObject throws
     * NullPointerException, which is left to the caller.
     */
    public static String dealJsonObjectItemMsg(JSONObject jsonObject, String strKey) {
        if (jsonObject.toString().contains(strKey)) {
            try {
                return jsonObject.getString(strKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 将服务器返回的retCode转成编程便于书写更改的数值类型
     *
     * @param retCode
     * @return
     */
    private static int switchRetCode(String retCode) {
        // -1 marks a code that could not be read: null or non-numeric text such as "ok" gives -1,
        // while "200" gives 200. A server code of -1 looks the same as this fallback.
        int code = -1;
        try {
            code = Integer.parseInt(retCode);
        } catch (NumberFormatException e) {
            e.getMessage();
        }
        return code;
    }


    /**
     * 获取验证码返回的errcode
     */
    public static Map<String, Object> dealCaptchaCode(String response) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        try {
            // Unlike isLogin, ret_code is read with getString, so a response without it throws at
            // once and the map comes back empty. Only JSONException and NullPointerException are
            // caught here.
            JSONObject loginObj = new JSONObject(response);
            String retCode = loginObj.getString("ret_code");
            hashMap.put("ret_code", switchRetCode(retCode));

            String message = dealJsonObjectItemMsg(loginObj, "err_msg");
            hashMap.put("err_msg", message);

            String data = dealJsonObjectItemMsg(loginObj, "data");
            JSONObject dataObj = new JSONObject(data);
            String token = dealJsonObjectItemMsg(dataObj, "token");
            hashMap.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    /**
     * 返回响应码
     *
     * @param response
     * @return
     */
    public static int getResponseCode(String response) {
        int retCode = -1;
        try {
            // getInt also converts a numeric string such as "200"; an unparseable response, a
            // missing ret_code or a non-numeric value leaves -1.
            JSONObject loginObj = new JSONObject(response);
            retCode = loginObj.getInt("ret_code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retCode;
    }

    /**
     * 返回用户基本信息
     *
     * @param response
     * @return
     */
    public static UserBean getUserInfo(String response) {
        // Fields are written into whatever UserBean.getUser() returns, and that object is
        // returned. If "data" is missing, nothing is changed. Each field absent inside "data" is
        // set to null, overwriting its earlier value.
        UserBean userBean = UserBean.getUser();
        try {
            JSONObject loginObj = new JSONObject(response);
            String data = loginObj.getString("data");
            JSONObject dataObj = new JSONObject(data);
            userBean.setUsername(dealJsonObjectItemMsg(dataObj, "name"));

            userBean.setUserBirthday(dealJsonObjectItemMsg(dataObj, "birthday"));
            userBean.setUserSex(dealJsonObjectItemMsg(dataObj, "sex"));
            userBean.setUserAddress(dealJsonObjectItemMsg(dataObj, "address"));

            userBean.setUserWorkCity(dealJsonObjectItemMsg(dataObj, "workcity"));
            userBean.setUserHeadPicURL(dealJsonObjectItemMsg(dataObj, "headpic"));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return userBean;
    }

    /**
     * 返回工作城市列表
     *
     * @param response
     * @return
     */
    public static List<WorkCityBean> getWorkCityList(String response) {
        List<WorkCityBean> workCityBeanList = new ArrayList<>();

        try {
            JSONObject cityJsoObj = new JSONObject(response);
            int retCode = cityJsoObj.getInt("ret_code");
            // Any other code, or a response that fails to parse, yields an empty list.
            if (retCode == ComParameter.RESPONSE_SUCCESS_CODE) {
                String data = cityJsoObj.getString("data");
                JSONObject citylist = new JSONObject(data);
                JSONArray ctiylistArr = citylist.getJSONArray("citylist");

                for (int i = 0; i < ctiylistArr.length(); i++) {
                    // The cast expects every array element to be an object; any other element type
                    // throws ClassCastException, which this method does not catch.
                    JSONObject oneCityObj = (JSONObject) ctiylistArr.get(i);
                    WorkCityBean workCityBean = new WorkCityBean();
                    workCityBean.setCityid(dealJsonObjectItemMsg(oneCityObj, "cityid"));
                    workCityBean.setCname(dealJsonObjectItemMsg(oneCityObj, "cname"));
                    workCityBean.setIsopen(dealJsonObjectItemMsg(oneCityObj, "isopen"));
                    workCityBean.setParentid(dealJsonObjectItemMsg(oneCityObj, "parentid"));
                    workCityBeanList.add(workCityBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return workCityBeanList;
    }

    /**
     * 订单内容
     *
     * @param indentInfoBeanList
     * @param response
     * @return
     */
    public static List<IndentInfoBean> getIndentInfoList(List<IndentInfoBean> indentInfoBeanList, String response) {
        // Appends to the caller's list without clearing it, so calling again with the same list
        // and response repeats the orders. A non-success ret_code leaves the list unchanged.
        try {
            JSONObject cityJsoObj = new JSONObject(response);
            int retCode = cityJsoObj.getInt("ret_code");
            if (retCode == ComParameter.RESPONSE_SUCCESS_CODE) {
                String data = cityJsoObj.getString("data");
                JSONObject orderlist = new JSONObject(data);
                JSONArray indentListArr = orderlist.getJSONArray("orders");

                for (int i = 0; i < indentListArr.length(); i++) {
                    JSONObject oneIndentObj = (JSONObject) indentListArr.get(i);
                    IndentInfoBean indentInfoBean = new IndentInfoBean();
                    indentInfoBean.setCategory(dealJsonObjectItemMsg(oneIndentObj, "category"));
                    indentInfoBean.setDate(dealJsonObjectItemMsg(oneIndentObj, "date"));
                    indentInfoBean.setDuration(dealJsonObjectItemMsg(oneIndentObj, "duration"));
                    indentInfoBean.setStart(dealJsonObjectItemMsg(oneIndentObj, "start"));
                    indentInfoBean.setStatus(dealJsonObjectItemMsg(oneIndentObj, "status"));
                    indentInfoBean.setTraineeid(dealJsonObjectItemMsg(oneIndentObj, "traineeid"));
                    indentInfoBean.setPrice(dealJsonObjectItemMsg(oneIndentObj, "price"));
                    indentInfoBean.setName(dealJsonObjectItemMsg(oneIndentObj, "name"));
                    indentInfoBean.setOrderid(dealJsonObjectItemMsg(oneIndentObj, "orderid"));
                    // This key is lowercase "phonenum", whereas isLogin and
                    // getMyCoachAndStuListInfo read "phoneNum"; JSON keys are case-sensitive.
                    indentInfoBean.setPhoneNum(dealJsonObjectItemMsg(oneIndentObj, "phonenum"));
                    indentInfoBeanList.add(indentInfoBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return indentInfoBeanList;
    }

    /**
     * 返回评论信息
     *
     * @param commentJsoObj
     * @param value
     * @return
     */
    public static List<CommentInfoBean> getCommentDetail(List<CommentInfoBean> commentInfoBeanList,
                                                         JSONObject commentJsoObj, String value) {
        // Takes an already parsed response and does not check ret_code; value names the array
        // inside "data" that holds the comments.
        try {
            String data = commentJsoObj.getString("data");
            JSONObject commentListObj = new JSONObject(data);
            JSONArray commentListArr = commentListObj.getJSONArray(value);

            for (int i = 0; i < commentListArr.length(); i++) {
                JSONObject oneCommentObj = (JSONObject) commentListArr.get(i);
                CommentInfoBean commentInfoBean = new CommentInfoBean();
                commentInfoBean.setContent(dealJsonObjectItemMsg(oneCommentObj, "content"));
                commentInfoBean.setIsmine(dealJsonObjectItemMsg(oneCommentObj, "ismine"));
                commentInfoBean.setTime(dealJsonObjectItemMsg(oneCommentObj, "time"));
                commentInfoBean.setName(dealJsonObjectItemMsg(oneCommentObj, "name"));
                // toname comes from the "name" member of the data object, not from the comment, so
                // every comment added by one call gets the same toname. The data object's text
                // contains each comment's "name" key, so the substring guard passes even when data
                // has no name of its own. getString then throws, the exception is printed, and
                // toname is null.
                commentInfoBean.setToname(dealJsonObjectItemMsg(commentListObj, "name"));
                commentInfoBeanList.add(commentInfoBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return commentInfoBeanList;
    }

    /**
     * 判断是否是成功的响应码
     *
     * @param response
     * @return
     */
    public static boolean isSuccessCode(String response) {
        // A parse failure or a missing ret_code returns false without a toast.
        boolean isSuccess = false;
        try {
            JSONObject commonJsoObj = new JSONObject(response);
            int retCode = commonJsoObj.getInt("ret_code");
            if (retCode == ComParameter.RESPONSE_SUCCESS_CODE) {
                isSuccess = true;
            } else {
                // If err_msg is absent, getString throws before the toast, so the failure is
                // silent and false is still returned.
                String err_msg = commonJsoObj.getString("err_msg");
                ToastUtil.showToastInfo(err_msg);
                isSuccess = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 获取我的教练/我的学员列表
     *
     * @param myCoachAndStuBeanList
     * @param response
     * @param value
     * @return
     */
    public static List<MyCoachAndStuBean> getMyCoachAndStuListInfo(List<MyCoachAndStuBean> myCoachAndStuBeanList,
                                                                   String response, String value) {
        // No ret_code check: if "data" or the array named by value is missing, the exception is
        // printed and the list comes back as passed in.
        try {
            String data = new JSONObject(response).getString("data");
            JSONObject dataJsoObj = new JSONObject(data);
            JSONArray myCoachStuJsoArr = dataJsoObj.getJSONArray(value);

            for (int i = 0; i < myCoachStuJsoArr.length(); i++) {
                JSONObject oneInfoObj = (JSONObject) myCoachStuJsoArr.get(i);
                MyCoachAndStuBean myCoachAndStuBean = new MyCoachAndStuBean();
                myCoachAndStuBean.setId(dealJsonObjectItemMsg(oneInfoObj, "id"));
                myCoachAndStuBean.setName(dealJsonObjectItemMsg(oneInfoObj, "name"));
                myCoachAndStuBean.setPhoneNum(dealJsonObjectItemMsg(oneInfoObj, "phoneNum"));
                myCoachAndStuBean.setHeadpic(dealJsonObjectItemMsg(oneInfoObj, "headpic"));
                myCoachAndStuBean.setCoachid(dealJsonObjectItemMsg(oneInfoObj, "coachid"));
                myCoachAndStuBeanList.add(myCoachAndStuBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return myCoachAndStuBeanList;
    }

    /**
     * 获取优惠券详细信息
     *
     * @param couponsBeanList
     * @param response
     * @param value
     * @return
     */
    public static List<CouponsBean> getCouponsDetail(List<CouponsBean> couponsBeanList,
                                                     String response, String value) {
        try {
            String data = new JSONObject(response).getString("data");
            JSONObject dataJsoObj = new JSONObject(data);
            JSONArray jsonArray = dataJsoObj.getJSONArray(value);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject oneInfoObj = (JSONObject) jsonArray.get(i);
                CouponsBean bean = new CouponsBean();
                bean.setId(dealJsonObjectItemMsg(oneInfoObj, "id"));
                bean.setPrice(dealJsonObjectItemMsg(oneInfoObj, "price"));
                bean.setCoachname(dealJsonObjectItemMsg(oneInfoObj, "coachname"));
                bean.setCoachid(dealJsonObjectItemMsg(oneInfoObj, "coachid"));
                bean.setCost(dealJsonObjectItemMsg(oneInfoObj, "cost"));
                couponsBeanList.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return couponsBeanList;
    }

    /**
     * 获取线上优惠券 详细信息
     *
     * @param couponsBeanList
     * @param response
     * @param value
     * @return
     */
    public static List<CouponsBean> getCouponsMallDetail(List<CouponsBean> couponsBeanList,
                                                         String response, String value) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Here the array named by value sits at the top level of response, not inside "data".
            // Only id, price and cost are filled.
            JSONArray jsonArray = jsonObject.getJSONArray(value);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject oneInfoObj = (JSONObject) jsonArray.get(i);
                CouponsBean bean = new CouponsBean();
                bean.setId(dealJsonObjectItemMsg(oneInfoObj, "id"));
                bean.setPrice(dealJsonObjectItemMsg(oneInfoObj, "price"));
                bean.setCost(dealJsonObjectItemMsg(oneInfoObj, "cost"));
                couponsBeanList.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return couponsBeanList;
    }

    /**
     * 获取课程预约穿过来的jsonObjeArray数据
     *
     * @param response
     * @param value
     * @return
     */
    public static List<CourseBean> getCourseInfo(List<CourseBean> courseBeanList,
                                                 String response, String value) {
        try {
            String data = new JSONObject(response).getString("data");
            JSONObject dataObj = new JSONObject(data);
            JSONArray courseArray = dataObj.getJSONArray(value);

            for (int i = 0; i < courseArray.length(); i++) {
                // getString(i) returns an object element as JSON text, which Gson maps onto
                // CourseBean by field name. Gson's own parse errors are not JSONException and are
                // not caught here.
                CourseBean courseBean = new Gson().fromJson(courseArray.getString(i),
                        CourseBean.class);
                // The number is the index within this response's array, not the position in the
                // list. With 3 items already in the list and a 2-element array, the new items sit
                // at positions 3 and 4 but are numbered 0 and 1.
                courseBean.setListItemNum(i);
                courseBeanList.add(courseBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the whole list through its toString on every call, at debug level under tag "Day1".
        Log.d("Day1", "方法中的细腻：" + courseBeanList);
        return courseBeanList;
    }

    /**
     * Same as getCourseInfo except that the array named by value sits at the top level of jsonData
     * instead of inside "data", and nothing is logged.
     */
    public static List<CourseBean> getCopyCourseInfo(List<CourseBean> courseBeanList,
                                                     String jsonData, String value) {
        try {
            JSONObject dataObj = new JSONObject(jsonData);
            //再拿到JsonArray从而拿到对象
            JSONArray courseArray = dataObj.getJSONArray(value);

            for (int i = 0; i < courseArray.length(); i++) {
                CourseBean courseBean = new Gson().fromJson(courseArray.getString(i),
                        CourseBean.class);
                courseBean.setListItemNum(i);
                courseBeanList.add(courseBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return courseBeanList;
    }


    /**
     * The passed locationTitle is only a fallback. On success a new array sized to the JSON array
     * replaces it, so callers must use the return value. mapLoc gains id-to-name pairs, and a
     * repeated id keeps the last name.
     */
    public static String[] getLocInfo(String[] locationTitle,
            HashMap<String, String> mapLoc, String jd, String value) {
        JSONArray ja_data;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jd);
            // The array, and each element at the next step, is serialized and parsed again, giving
            // separate copies to read from.
            ja_data = new JSONArray(jsonObject.getJSONArray(value).toString());
            locationTitle = new String[ja_data.length()];
            for (int i = 0; i < ja_data.length(); i++) {
                JSONObject jo_locationItem = new JSONObject(ja_data.get(i).toString());
                String value_map_name = jo_locationItem.getString("name");
                String key_map_positionid = jo_locationItem.getString("id");
                locationTitle[i] = value_map_name;
                mapLoc.put(key_map_positionid,value_map_name);
            }
        } catch (JSONException e) {
            // A failure partway through the loop returns the new array with null in the slots not
            // yet filled, and mapLoc keeps the pairs already added.
            e.printStackTrace();
        }

        return locationTitle;
    }
}
