/*
 * Exercises the account screens under Robolectric against the backend at ComParameter.URL, with
 * the TestSupport helpers it inherits. Each test first prepares accounts and data straight through
 * backend posts, then starts real activities, clicks and types, and checks toasts, started intents
 * and the login cache file. Static ComParameter fields such as LOCATION_CITY, ID_TYPE and
 * CACHE_FILE_PATH are shared by every test, so a test that changes one restores it in a finally
 * block or resets it before it starts. Intents are read one at a time through nextStarted, which
 * the helpers here rely on to walk screens in the order they opened.
 */
package com.prinerix.studycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.prinerix.studycar.activity.coach.*;
import com.prinerix.studycar.activity.common.*;
import com.prinerix.studycar.activity.student.*;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.SaveInfoUtil;
import com.prinerix.studycar.util.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/** Launch, identity selection, login, trial use, register, forgot password, tabs, Me. */
public class AccountJobsTest extends TestSupport {

    /**
     * Runs before each test and puts the shared static city back to 成都市, because statics outlive a
     * test and the launch test changes the city.
     */
    @Before
    public void ownCity() {
        ComParameter.LOCATION_CITY = "成都市";
    }

    /**
     * Class name of the next intent the activity started; each call takes one intent, so repeated
     * calls follow the starts in order.
     */
    private static String started(Activity activity) {
        return nextStarted(activity).getComponent().getClassName();
    }

    /**
     * Logs in directly with the MD5 of the password, as the app sends it, and returns ret_code: 0
     * means success, and the forgot-password test expects -1 for a replaced password.
     */
    private static int loginCode(String phone, String password) throws Exception {
        return postJson("/user/login.do", "phoneNum", phone, "password", StringUtils.strToMD5(password)).getInt("ret_code");
    }

    /** Ad cached into a missing folder, countdown, located city on the home title, then on. */
    @Test
    public void launchCachesTheAdCountsDownAndMovesOn() throws Exception {
        // Kept so the finally block can put back the real cache path.
        String cachePath = ComParameter.CACHE_FILE_PATH;
        // The prefs folder sits inside a fresh temp directory and is not created here, so the
        // splash has to create it before it can write adsImage.
        File folder = new File(Files.createTempDirectory("h4").toFile(), "prefs");   // not there yet
        ComParameter.CACHE_FILE_PATH = folder.getPath();
        // This property supplies the located city that the student home title shows later.
        System.setProperty("studycar.location.city", "绵阳市");
        try {
            SplashActivity splash = start(SplashActivity.class);
            Button button = splash.findViewById(R.id.button_splashActivity_Ads);
            // Matches a running countdown such as 直接进入(2秒) or 直接进入(1秒).
            waitFor("countdown", () -> button.getText().toString().matches("直接进入\\([12]秒\\)"));
            waitFor("ad picture cached", () -> new File(folder, "adsImage").length() > 0);
            waitFor("splash to move on", splash::isFinishing);
            // No login is cached yet, so the splash goes on to identity selection.
            assertEquals(IDSelectActivity.class.getName(), started(splash));
            StuMainActivity home = start(StuMainActivity.class);
            assertEquals("绵阳市", text(home, R.id.textView_stumain_titleLocation));

            // With a student login cached, the second launch goes to the tabs instead of identity
            // selection.
            newLogin("1");
            SplashActivity again = start(SplashActivity.class);
            ImageView ad = again.findViewById(R.id.imageView_splashActivity_Ads);
            assertTrue(ad.getDrawable() instanceof BitmapDrawable);   // the cached picture, not splash_bg
            // Pressing the ad button skips the rest of the countdown: the splash finishes at once.
            click(again, R.id.button_splashActivity_Ads);
            assertTrue(again.isFinishing());
            assertEquals(TabHolder.class.getName(), started(again));
        } finally {
            System.clearProperty("studycar.location.city");
            ComParameter.LOCATION_CITY = "成都市";
            ComParameter.CACHE_FILE_PATH = cachePath;
        }
    }

    /** After a configuration change only the rebuilt splash moves on, not the old one. */
    @Test
    public void rebuiltSplashMovesOnOnce() {
        // setup() drives create, start and resume; recreate() then destroys that instance and
        // builds a new one in its place, as a rotation does.
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity old = c.get();
        c.recreate();
        // Clears every start recorded so far, so the one intent read afterwards has to come from
        // the steps that follow.
        shadowOf(old).clearNextStartedActivities();
        // Ends the old instance's countdown by posting straight to its handler field; the null
        // below shows this starts nothing more.
        old.GetMsgHandler.sendEmptyMessage(ComParameter.GETVERIFICATON_END);   // the old countdown ends
        waitFor("the new splash to move on", c.get()::isFinishing);
        assertEquals(IDSelectActivity.class.getName(), started(old));
        assertNull(nextStarted(old));
    }

    /**
     * Tapping a role stores it in the static ID_TYPE (1 for student, 0 for coach) and opens that
     * role's login screen.
     */
    @Test
    public void identitySelectionOpensTheRolesLogin() {
        IDSelectActivity select = start(IDSelectActivity.class);
        click(select, R.id.imageView_idselect_student);
        assertEquals(StuLogin.class.getName(), started(select));
        assertEquals(1, ComParameter.ID_TYPE);
        click(select, R.id.imageView_idselect_coach);
        assertEquals(CoachLogin.class.getName(), started(select));
        assertEquals(0, ComParameter.ID_TYPE);
    }

    /** Refusals, then both roles log in, cache the login and open their tabs. */
    @Test
    public void loginRefusesThenCachesAndOpensTheRolesTabs() throws Exception {
        // register returns the phone number it registered.
        String phone = register(newPhone(), "pw123456", "1");
        StuLogin login = start(StuLogin.class);
        // Empty fields are refused on the spot, before any request, so the toast can be read
        // without waiting.
        click(login, R.id.imageView_commonlogin_login);
        assertEquals("用户名、密码不能为空", toast());
        type(login, R.id.editText_commonlogin_phone, phone);
        type(login, R.id.editText_commonlogin_password, "wrong");
        click(login, R.id.imageView_commonlogin_login);
        // Server-side refusals arrive asynchronously, hence waitForToast rather than toast().
        waitForToast("密码错误");
        // A fresh, unregistered number gets 账号不存在 from the backend.
        type(login, R.id.editText_commonlogin_phone, newPhone());
        click(login, R.id.imageView_commonlogin_login);
        waitForToast("账号不存在");
        type(login, R.id.editText_commonlogin_phone, phone);
        type(login, R.id.editText_commonlogin_password, "pw123456");
        click(login, R.id.imageView_commonlogin_login);
        waitForToast("登录成功");
        Intent tabs = nextStarted(login);
        assertEquals(TabHolder.class.getName(), tabs.getComponent().getClassName());
        // The tabs screen is told the role through the idStr extra: "1" for student.
        assertEquals("1", tabs.getStringExtra("idStr"));
        SaveInfoUtil cache = new SaveInfoUtil(RuntimeEnvironment.getApplication(), ComParameter.cacheLoginFileName);
        assertTrue(cache.isLogin());
        assertEquals(phone, cache.getValueFromFile("phoneNum"));
        // No name was ever set, so the cached name is the phone number.
        assertEquals(phone, cache.getValueFromFile("name"));
        assertEquals("1", cache.getValueFromFile("type"));
        // No head picture yet: headPic is cached as an empty string, not left missing.
        assertEquals("", cache.getValueFromFile("headPic"));
        // The cached token is accepted by the backend: get_info answers ret_code 0.
        assertEquals(0, postJson("/user/get_info.do", "token", cache.getValueFromFile("token")).getInt("ret_code"));

        String coach = register(newPhone(), "pw654321", "0");
        CoachLogin coachLogin = start(CoachLogin.class);
        // The coach login hides the trial-use entry.
        assertEquals(View.GONE, coachLogin.findViewById(R.id.textView_commonlogin_tryUse).getVisibility());
        type(coachLogin, R.id.editText_commonlogin_phone, coach);
        type(coachLogin, R.id.editText_commonlogin_password, "pw654321");
        click(coachLogin, R.id.imageView_commonlogin_login);
        // peekNextStartedActivity looks without taking the intent, so nextStarted below still gets
        // it.
        waitFor("coach tabs", () -> shadowOf(coachLogin).peekNextStartedActivity() != null);
        assertEquals("0", nextStarted(coachLogin).getStringExtra("idStr"));
        // The coach login overwrites the same cache file, replacing the student's type and phone.
        assertEquals("0", cache.getValueFromFile("type"));
        assertEquals(coach, cache.getValueFromFile("phoneNum"));
    }

    /** Trial use browses the courses; Me and Orders send back to identity selection. */
    @Test
    public void trialUseBrowsesCoursesButNotMeOrOrders() throws Exception {
        // Sets up a coach in 成都市 with one location and one course, so that a trial user in that
        // city has something to browse.
        String coach = register(newPhone(), "pw123456", "0");
        String token = postJson("/user/login.do", "phoneNum", coach, "password", StringUtils.strToMD5("pw123456"))
                .getJSONObject("data").getString("token");
        // The coach's city matches the LOCATION_CITY set by ownCity, which is what puts the course
        // on the trial user's list.
        post("/user/update/city.do", "token", token, "cityid", "510100");   // 成都市
        post("/data/add_location.do", "token", token, "name", "驾校东门");
        String place = postJson("/data/get_locationlist.do", "token", token).getJSONArray("data").getJSONObject(0).getString("id");
        // One course for 2027-03-02 at 09:00: capacity 2, duration 2, price 120, at the location
        // just added.
        post("/course/add_course.do", "token", token, "date", "2027-03-02", "courses", "[{\"capacity\":\"2\","
                + "\"category\":\"1\",\"duration\":\"2\",\"positionid\":\"" + place + "\",\"price\":\"120\",\"start\":\"09:00\"}]");

        StuLogin login = start(StuLogin.class);
        // Trial use opens the tabs with no account.
        click(login, R.id.textView_commonlogin_tryUse);
        Intent tabs = nextStarted(login);
        assertEquals(TabHolder.class.getName(), tabs.getComponent().getClassName());
        TabHost host = start(TabHolder.class, tabs).findViewById(R.id.tabhost_main);
        assertEquals(StuMainActivity.class.getName(),
                shadowOf(shadowOf(host).getSpecByTag("首页")).getContentAsIntent().getComponent().getClassName());
        StuMainActivity home = start(StuMainActivity.class);
        // The coach never set a name, so the course row shows his phone number next to the
        // location name.
        waitFor("the course list", () -> texts(home).contains(coach) && texts(home).contains("驾校东门"));

        StuMeActivity me = start(StuMeActivity.class);
        // Without a login, Me refuses at once with a toast and sends the user to identity
        // selection.
        assertEquals("请先登录", toast());
        assertEquals(IDSelectActivity.class.getName(), started(me));
        StuIndentActivity orders = start(StuIndentActivity.class);
        assertEquals(IDSelectActivity.class.getName(), started(orders));
        // Orders also finishes itself after redirecting.
        assertTrue(orders.isFinishing());
    }

    /** Captcha with countdown, password checks, wrong captcha, then the account logs in. */
    @Test
    public void registerChecksThenCreatesTheAccount() throws Exception {
        // Sets the student role in the shared static before the screen starts.
        ComParameter.ID_TYPE = 1;
        RegisterActivity register = start(RegisterActivity.class);
        // Seven digits are not a valid phone number, so no captcha is sent and the backend records
        // none.
        type(register, R.id.editText_register_phone, "1390000");
        click(register, R.id.button_register_getCaptcha);
        assertNull(backend.lastCaptcha("1390000"));
        String phone = newPhone();
        type(register, R.id.editText_register_phone, phone);
        click(register, R.id.button_register_getCaptcha);
        Button captchaButton = register.findViewById(R.id.button_register_getCaptcha);
        // Once a captcha has been sent, the button shows 60秒后重新获取 and stops taking clicks.
        waitFor("countdown", () -> captchaButton.getText().toString().equals("60秒后重新获取"));
        assertFalse(captchaButton.isClickable());
        String captcha = backend.lastCaptcha(phone);

        type(register, R.id.editText_register_password, "abc123");
        type(register, R.id.editText_register_passwordagain, "abc124");
        click(register, R.id.imageView_register_finish);
        // A password mismatch is reported on the spot, with no request made.
        assertEquals("两次密码不一致", toast());
        type(register, R.id.editText_register_password, "");
        type(register, R.id.editText_register_passwordagain, "");
        click(register, R.id.imageView_register_finish);
        assertEquals("密码不能为空", toast());
        type(register, R.id.editText_register_password, "abc123");
        type(register, R.id.editText_register_passwordagain, "abc123");
        // Picks whichever of 111111 and 000000 differs from the real captcha, so this entry is
        // sure to be wrong.
        type(register, R.id.editText_register_Captcha, captcha.equals("000000") ? "111111" : "000000");
        click(register, R.id.imageView_register_finish);
        waitForToast("验证码错误");
        type(register, R.id.editText_register_Captcha, captcha);
        click(register, R.id.imageView_register_finish);
        waitForToast("注册成功");
        assertTrue(register.isFinishing());
        // The new account then logs in with ret_code 0.
        assertEquals(0, loginCode(phone, "abc123"));
    }

    @Test
    public void forgotPasswordSetsANewOne() throws Exception {
        String phone = register(newPhone(), "old12345", "1");
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
        type(forget, R.id.editText_forgetpassword_phone, phone);
        click(forget, R.id.button_forgetpassword_getCaptcha);
        Button captchaButton = forget.findViewById(R.id.button_forgetpassword_getCaptcha);
        waitFor("countdown", () -> captchaButton.getText().toString().equals("60秒后重新获取"));
        type(forget, R.id.editText_forgetpassword_Captcha, backend.lastCaptcha(phone));
        type(forget, R.id.editText_forgetpassword_password, "new12345");
        type(forget, R.id.editText_forgetpassword_againpassword, "new12345");
        click(forget, R.id.button_forgetpassword_finish);
        waitForToast("修改成功");
        assertTrue(forget.isFinishing());
        assertEquals(0, loginCode(phone, "new12345"));
        assertEquals(-1, loginCode(phone, "old12345"));
    }

    /** The role's three tabs; the labels follow the current tab. */
    @Test
    public void tabHolderBuildsTheRolesTabsAndRecoloursLabels() throws Exception {
        // With a coach login cached, TabHolder builds the coach's three tabs.
        newLogin("0");
        TabHost host = start(TabHolder.class).findViewById(R.id.tabhost_main);
        // tags and screens are parallel: tab i has label tags[i] and hosts screens[i].
        String[] tags = {"首页", "订单", "我"};
        Class[] screens = {CoachMainActivity.class, CoachIndentActivity.class, CoachMeActivity.class};
        TextView[] labels = new TextView[3];
        for (int i = 0; i < 3; i++) {
            TabHost.TabSpec spec = shadowOf(host).getSpecByTag(tags[i]);
            assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
            View indicator = shadowOf(spec).getIndicatorAsView();
            labels[i] = indicator.findViewById(R.id.textView_tabwidget_main_name);
            assertEquals(tags[i], labels[i].getText().toString());
            // Robolectric's TabHost keeps the indicators on itself; a real one puts them on its TabWidget.
            host.removeView(indicator);
            host.getTabWidget().addView(indicator);
        }
        // The selected tab's label is #41b6cb and the others are rgb(200,200,200); after switching
        // to tab 2, only its label turns blue.
        assertEquals(Color.parseColor("#41b6cb"), labels[0].getCurrentTextColor());
        host.setCurrentTab(2);
        assertEquals(Color.rgb(200, 200, 200), labels[0].getCurrentTextColor());
        assertEquals(Color.rgb(200, 200, 200), labels[1].getCurrentTextColor());
        assertEquals(Color.parseColor("#41b6cb"), labels[2].getCurrentTextColor());

        // With a student login, the same 订单 tab hosts the student's orders screen instead.
        newLogin("1");
        host = start(TabHolder.class).findViewById(R.id.tabhost_main);
        assertEquals(StuIndentActivity.class.getName(),
                shadowOf(shadowOf(host).getSpecByTag("订单")).getContentAsIntent().getComponent().getClassName());
    }

    /** Name, phone, head picture; each entry of both roles' lists opens its screen; back twice exits. */
    @Test
    public void meShowsTheUserAndOpensEachEntry() throws Exception {
        // Gives the account a name and a head picture through the backend, then logs in again so
        // the cache holds the new name and picture for Me to show.
        String phone = register(newPhone(), "pw123456", "1");
        String token = login(phone, "pw123456");
        post("/user/update/name.do", "token", token, "name", "小林");
        uploadHeadPicture(token);
        login(phone, "pw123456");
        StuMeActivity me = start(StuMeActivity.class);
        assertEquals("小林", text(me, R.id.textView_me_username));
        assertEquals(phone, text(me, R.id.textView_me_userphone));
        ImageView head = me.findViewById(R.id.CircleImg_me_headPic);
        // The head picture loads asynchronously, so the test waits for a bitmap to appear.
        waitFor("head picture", () -> head.getDrawable() instanceof BitmapDrawable);
        // Student Me: the profile row opens the data screen, then eight list rows follow in this
        // order.
        opensInOrder(me, StuDataActivity.class, StuMyCoach.class, StuMyCoupons.class, StuProtocol.class,
                AboutMe.class, AppScore.class, TestGuide.class, PracticeTest.class);
        // The first back press only shows a hint and keeps the screen; the second press finishes
        // it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        me.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再点击一次退出", toast());
        assertFalse(me.isFinishing());
        me.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(me.isFinishing());

        newLogin("0");
        CoachMeActivity coachMe = start(CoachMeActivity.class);
        // The coach's list has six rows; this order is the one the adapter must follow.
        opensInOrder(coachMe, CoachDataActivity.class, CoachMyStus.class, CoachMyCoupons.class, CoachProtocol.class,
                CoachAddrManage.class, AboutMe.class, AppScore.class);
    }

    /** The profile row opens the first screen; the list's rows open the others in order. */
    private static void opensInOrder(Activity me, Class<?> profile, Class<?>... rows) {
        // The row count must match exactly, so any extra entry in the list fails the test.
        click(me, R.id.rlayout_me_lookData);
        assertEquals(profile.getName(), started(me));
        ListView list = me.findViewById(R.id.listView_me_otherinfo);
        assertEquals(rows.length, list.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            // Simulates a tap with no row view, passing position i and id i.
            list.performItemClick(null, i, i);
            assertEquals(rows[i].getName(), started(me));
        }
    }

    /** The head picture upload, multipart as the profile screen sends it (the ad picture as the image). */
    private static void uploadHeadPicture(String token) throws Exception {
        byte[] png;
        // Reads a PNG from the test resources for use as the head picture.
        try (InputStream in = AccountJobsTest.class.getResourceAsStream("/backend/ad/1.png")) {
            png = in.readAllBytes();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(ComParameter.URL + "/user/update/headpic.do").openConnection();
        connection.setDoOutput(true);
        // Boundary h4h4 separates two parts: the token text field and the file field p.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=h4h4");
        try (OutputStream out = connection.getOutputStream()) {
            // Each part header ends with a blank line (CRLF CRLF) before its content; the closing
            // boundary carries a trailing -- after it.
            out.write(("--h4h4\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token
                    + "\r\n--h4h4\r\nContent-Disposition: form-data; name=\"p\"; filename=\"head.png\"\r\n\r\n").getBytes("UTF-8"));
            out.write(png);
            out.write("\r\n--h4h4--\r\n".getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream()) {
            // Success is judged by finding "ret_code":0 in the raw response text.
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"ret_code\":0"));
        }
    }
}
