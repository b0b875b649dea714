/*
 * Shared constants and static settings for the app: handler message codes, server result codes,
 * cache file names and storage paths. Most fields are not final and can be reassigned at run time;
 * their values are read wherever they are used.
 */
package com.prinerix.studycar.util;

import com.prinerix.studycar.activity.common.StudyCarApplication;

public class ComParameter {

    public static final int TOTALCOURSENUM = 6;
    public static final int LOGINACTIVITY_LOGIN = 99;

    public static final Object TRY_TOKEN = "tryusetryusetryuse";
    public static int WEIXIN_PAY_RESULT = -1;
    /*
    订单号ID
     */
    public static String OUT_TRADE_NO = "";
    public static String SELLER = "";
    public static String PARTNER = "";
    public static String LOCATION_CITY = "成都市";

    /**
     * Shares the value -11 with the forgot-password codes below, so a code only has meaning for
     * the request that returned it.
     */
    public static int REGISTER_MSG_CAPTCHA_ERROR = -11;

    public static int REGISTER_MSG_SUCCESS = 0;

    public static int ID_TYPE = 0;

    /**
     * The server base address comes from the system property studycar.url when it is set,
     * otherwise from the default.
     */
    public static String URL = System.getProperty("studycar.url", "http://203.0.113.10:8080/");
    /**
     * Built once when the class loads, so reassigning URL later does not change this value.
     */
    public static String NOTIFY_URL = URL+"/order/feedback_zhifubao.do";

    public static int LOGIN_SUCCESSS = 0;
    public static int LOGIN_UNEXSITUSER = -2;
    public static int LOGIN_PASSWORDWRONG = -1;


    public static final String USER_HEADPIC_FILE_NAME = "headpic.png";

    /**
     * 缓存文件名称
     */
    public static String cacheLoginFileName = "loginInfo";
    public static String cacheUserInfoFileName ="userInfo";

    public static int FORGETPASSWORD_MSG_PHONE = -11;
    /**
     * Used as Message.what by the verification countdown thread: BEGIN for each tick, END once it
     * finishes.
     */
    public static int GETVERIFICATON_BEGIN = 88;
    public static int GETVERIFICATON_END = 89;

    public static int FORGETPASSWORD_MSG_SUCCESS = 0;
    public static int FORGETPASSWORD_MSG_CAPTCHA_ERROR = -11;

    public static int RESPONSE_SUCCESS_CODE = 0;

    public static int CITY_REQUEST_CODE = 11;
    public static int CITY_RESULT_CODE = 12;



    /**
     * Computed when the class first loads, from the application instance's package name; FileUtil
     * reads and writes cache files here.
     */
    public static String CACHE_FILE_PATH = "/data/data/"+ StudyCarApplication.getInstance().getApplicationContext().getPackageName().toString()+"/shared_prefs";
    public static String CACHE_IMAGE_PATH = "/storage/emulated/0/pics";

    public static int RESPONSE_UNLOGIN_CODE = -1;
    public static int RESPONSE_UNLOGIN_CODE2 = -2;

}
