/*
 * Drives the profile screens end to end under Robolectric against the test backend. Each test logs
 * a user in through the backend helpers, builds a real activity, taps and types on its views, then
 * checks both what the screen shows and what the backend now stores. When a screen opens another,
 * the test follows the started intent: the caller is paused and stopped, and later restarted so
 * that its resume reloads data. Results for the gallery, the camera, the crop and the city list
 * are fed back by hand with the shadow's receiveResult. Web pages are checked three ways: by their
 * loaded URL, by the fetched HTML title and by the screen's own texts.
 */
package com.prinerix.studycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.prinerix.studycar.activity.coach.ChangeWorkCity;
import com.prinerix.studycar.activity.coach.CoachDataActivity;
import com.prinerix.studycar.activity.coach.CoachProtocol;
import com.prinerix.studycar.activity.common.AboutMe;
import com.prinerix.studycar.activity.common.AppScore;
import com.prinerix.studycar.activity.common.ChangeAddress;
import com.prinerix.studycar.activity.common.ChangeName;
import com.prinerix.studycar.activity.common.ChangePassword1;
import com.prinerix.studycar.activity.common.ChangePassword2;
import com.prinerix.studycar.activity.common.ChangePhoneNum1;
import com.prinerix.studycar.activity.common.ChangePhoneNum2;
import com.prinerix.studycar.activity.common.CityListActivity;
import com.prinerix.studycar.activity.common.IDSelectActivity;
import com.prinerix.studycar.activity.common.TabHolder;
import com.prinerix.studycar.activity.student.PracticeTest;
import com.prinerix.studycar.activity.student.StuDataActivity;
import com.prinerix.studycar.activity.student.StuLogin;
import com.prinerix.studycar.activity.student.StuMainActivity;
import com.prinerix.studycar.activity.student.StuProtocol;
import com.prinerix.studycar.activity.student.TestGuide;
import com.prinerix.studycar.bean.CourseBean;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.SaveInfoUtil;
import com.prinerix.studycar.util.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Profile, its edit screens, work city, the student's city filter, web pages. */
public class ProfileJobsTest extends TestSupport {
    /**
     * Password every registered test user gets; the change tests log in with it and compare
     * against it.
     */
    private static final String PW = "pw123456";
    /**
     * City id posted as the coach's city; the parser test pairs 510700 with 绵阳市, the name the
     * student later picks from the city list.
     */
    private static final String MIANYANG_ID = "510700";

    /** Waits for the activity to start the next screen; returns its intent. */
    private static Intent waitStarted(Activity activity, Class<?> type) {
        // Polls until the shadow records a started intent, so a screen that starts its next one
        // after an asynchronous reply is not read too early; the intent is then taken with
        // nextStarted and its component checked against the expected class.
        waitFor(type.getSimpleName(), () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = nextStarted(activity);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Waits for a startActivityForResult call and takes it, so the test can later answer that same
     * intent with receiveResult.
     */
    private static ShadowActivity.IntentForResult waitStartedForResult(Activity activity) {
        waitFor("a screen for result", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Opens the screen the activity started, as a person moving there: the caller stops. */
    private static <T extends Activity> T openFrom(ActivityController<?> from, Class<T> type) {
        // The caller is stopped before the new screen starts, as in a real move between screens,
        // so the tests can later bring it back with restart().resume() and see it reload.
        Intent next = waitStarted(from.get(), type);
        from.pause().stop();
        return start(type, next);
    }

    private static File png(int width, int height) throws Exception {
        // Writes a black RGB picture of the given size as a temporary PNG, giving the picker and
        // camera results a real decodable file.
        File file = File.createTempFile("picture", ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private static String info(String token, String key) {
        // Reads one field of the backend's user record; optString with a null fallback gives null
        // when the key is absent, which the upload waits use to tell that no picture is stored
        // yet.
        return postJson("/user/get_info.do", "token", token).optJSONObject("data").optString(key, null);
    }

    /** The picture at the URL has been loaded and is the one the view shows. */
    private static boolean shows(View view, String url) {
        // Both checks are needed: the image must be in the loader's memory cache under exactly
        // this URL, and the view's drawable must hold that same Bitmap instance, compared by
        // identity, so an older picture still on screen does not count.
        List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(url,
                ImageLoader.getInstance().getMemoryCache());
        Object drawable = ((android.widget.ImageView) view).getDrawable();
        return !cached.isEmpty() && drawable instanceof BitmapDrawable
                && ((BitmapDrawable) drawable).getBitmap() == cached.get(0);
    }

    @Test
    public void profileShowsEditsUploadsHeadPictureAndLogsOut() throws Exception {
        // Role "1" goes with the student screens throughout these tests, "0" with the coach
        // screens.
        String phone = register(newPhone(), PW, "1");
        String token = login(phone, PW);
        // The name is changed on the backend only, so the screen's first text and its later
        // reloaded text can be told apart.
        post("/user/update/name.do", "token", token, "name", "王小明");
        ActivityController<StuDataActivity> c = Robolectric.buildActivity(StuDataActivity.class).create();
        StuDataActivity data = c.get();
        assertEquals(phone, text(data, R.id.textView_commondata_name));   // the login cache, at once
        c.start().resume().visible();
        waitFor("the backend's name", () -> text(data, R.id.textView_commondata_name).equals("王小明"));
        // The work city row belongs to coaches; on the student's profile it stays hidden.
        assertEquals(View.GONE, data.findViewById(R.id.rlayout_commondata_workcity).getVisibility());

        click(data, R.id.rlayout_commondata_birthday);
        // The date picked as 1990, 5, 20 is shown zero-padded with dots, 1990.05.20, and the
        // backend returns the same string.
        pick(1990, 5, 20);
        waitFor("birthday", () -> text(data, R.id.textView_commondata_birthday).equals("1990.05.20"));
        assertEquals("修改成功", toast());
        click(data, R.id.rlayout_commondata_sex);
        // Index 1 of the sex chooser is shown as 女.
        pick(1);
        waitFor("sex", () -> text(data, R.id.textView_commondata_sex).equals("女"));
        // Read from the backend, so the birthday was saved and not just drawn on screen.
        assertEquals("1990.05.20", info(token, "birthday"));

        // gallery: the picked picture is uploaded and shown
        click(data, R.id.rlayout_commondata_headpic);
        // Item 1 of the picture dialog is the gallery; item 0, used below, is the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = waitStartedForResult(data);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Answers the pick as a gallery would: RESULT_OK with the file's Uri as data.
        shadowOf(data).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png(300, 200))));
        // The upload is asynchronous, so the test waits until the backend's user record holds a
        // picture URL.
        waitFor("the uploaded picture", () -> info(token, "headpic") != null);
        String first = info(token, "headpic");
        waitFor("the picture shown", () -> shows(data.findViewById(R.id.CircleImg_commondata_headPic), first));

        // camera: the photo written to the given file is cropped, uploaded and shown
        click(data, R.id.rlayout_commondata_headpic);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = waitStartedForResult(data);
        // The camera intent names the file it expects the photo in; the test writes a 240 by 240
        // PNG there itself before reporting success with no data.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(Paths.get(photo.getPath()), Files.readAllBytes(png(240, 240).toPath()));
        shadowOf(data).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // A successful camera result leads to a crop request before any upload; its empty result
        // intent is accepted and the upload still follows.
        ShadowActivity.IntentForResult crop = waitStartedForResult(data);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadowOf(data).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // Compared with the first URL, since the record already held a picture before this upload.
        waitFor("the photo uploaded", () -> !first.equals(info(token, "headpic")));
        String second = info(token, "headpic");
        waitFor("the photo shown", () -> shows(data.findViewById(R.id.CircleImg_commondata_headPic), second));

        // Logging out leaves for the role choice screen, finishes the profile and clears both the
        // login cache and the stored token.
        click(data, R.id.imageView_commondata_exitLogin);
        waitStarted(data, IDSelectActivity.class);
        assertTrue(data.isFinishing());
        SaveInfoUtil cache = new SaveInfoUtil(RuntimeEnvironment.getApplication(), ComParameter.cacheLoginFileName);
        assertFalse(cache.isLogin());
        assertNull(StringUtils.getLocalToken());
    }

    @Test
    public void changeNameShownOnProfile() throws Exception {
        newLogin("1");
        ActivityController<StuDataActivity> c = Robolectric.buildActivity(StuDataActivity.class).setup();
        click(c.get(), R.id.rlayout_commondata_name);
        // openFrom stops the profile, so the restart().resume() below is what makes it read the
        // new name.
        ChangeName screen = openFrom(c, ChangeName.class);
        type(screen, R.id.delImgEdit_ChangeName_newName, "李教头");
        click(screen, R.id.button_ChangeName_Save);
        waitFor("saved", screen::isFinishing);
        assertEquals("修改成功", toast());
        // Back on the profile: resuming re-reads the user and shows the name saved by the editor.
        c.restart().resume();
        waitFor("new name", () -> text(c.get(), R.id.textView_commondata_name).equals("李教头"));
    }

    @Test
    public void changeAddressShownOnProfile() throws Exception {
        newLogin("1");
        ActivityController<StuDataActivity> c = Robolectric.buildActivity(StuDataActivity.class).setup();
        click(c.get(), R.id.rlayout_commondata_address);
        ChangeAddress screen = openFrom(c, ChangeAddress.class);
        type(screen, R.id.delImgEdit_ChangeAddress_newAddress, "绵阳市涪城区临园路");
        click(screen, R.id.button_ChangeAddress_Save);
        waitFor("saved", screen::isFinishing);
        // Same path as the name change, for the address; the saved address appears once the
        // profile resumes.
        c.restart().resume();
        waitFor("new address", () -> text(c.get(), R.id.textView_commondata_address).equals("绵阳市涪城区临园路"));
    }

    /** Logs in on the student login screen the change left open; returns the started tabs. */
    private static Intent loginOn(Intent loginScreen, String phone, String password) {
        // The change flow leaves the student login screen open with this intent; logging in there
        // must show the success toast and open the tab holder, whose intent the caller inspects.
        StuLogin login = start(StuLogin.class, loginScreen);
        type(login, R.id.editText_commonlogin_phone, phone);
        type(login, R.id.editText_commonlogin_password, password);
        click(login, R.id.imageView_commonlogin_login);
        waitForToast("登录成功");
        return waitStarted(login, TabHolder.class);
    }

    @Test
    public void changePhoneThenLoginWithIt() throws Exception {
        String phone = register(newPhone(), PW, "1");
        login(phone, PW);
        ActivityController<StuDataActivity> c = Robolectric.buildActivity(StuDataActivity.class).setup();
        click(c.get(), R.id.rlayout_commondata_phone);
        ChangePhoneNum1 check = openFrom(c, ChangePhoneNum1.class);
        // The first step checks the current number and password; a wrong password is refused with
        // a toast and the screen stays open for a second try.
        type(check, R.id.delImgEdit_ChangePhoneNum1_phoneNum, phone);
        type(check, R.id.delImgEdit_ChangePhoneNum1_password, "wrong");
        click(check, R.id.button_ChangePhoneNum1_next);
        waitForToast("密码错误");
        type(check, R.id.delImgEdit_ChangePhoneNum1_password, PW);
        click(check, R.id.button_ChangePhoneNum1_next);
        // The second step opens only after the correct password.
        ChangePhoneNum2 change = start(ChangePhoneNum2.class, waitStarted(check, ChangePhoneNum2.class));
        String newPhone = newPhone();
        type(change, R.id.delImgEdit_ChangePhoneNum2_phoneNum, newPhone);
        click(change, R.id.button_ChangePhoneNum2_getCaptcha);
        // The button's text turns into a countdown once a code has been sent, which marks that the
        // backend issued it.
        waitFor("the countdown", () -> text(change, R.id.button_ChangePhoneNum2_getCaptcha).endsWith("秒后重新获取"));
        // lastCaptcha gives the code the backend issued for the new number.
        type(change, R.id.delImgEdit_ChangePhoneNum2_Captcha, backend.lastCaptcha(newPhone));
        click(change, R.id.button_ChangePhoneNum2_finish);
        waitForToast("修改成功");
        // After the change the app goes to the login screen; the new number with the unchanged
        // password logs in as a student, idStr "1".
        Intent tabs = loginOn(waitStarted(change, StuLogin.class), newPhone, PW);
        assertEquals("1", tabs.getStringExtra("idStr"));
        // The old number no longer logs in: the backend answers ret_code -2 for it, with the
        // password hashed by strToMD5.
        assertEquals(-2, postJson("/user/login.do", "phoneNum", phone,
                "password", StringUtils.strToMD5(PW)).getInt("ret_code"));
    }

    @Test
    public void changePasswordThenLoginWithIt() throws Exception {
        String phone = register(newPhone(), PW, "0");
        login(phone, PW);
        ActivityController<CoachDataActivity> c = Robolectric.buildActivity(CoachDataActivity.class).setup();
        // The password change starts from the coach's profile; the captcha goes to the account's
        // own phone, so no number is typed.
        click(c.get(), R.id.rlayout_commondata_password);
        ChangePassword1 check = openFrom(c, ChangePassword1.class);
        click(check, R.id.button_ChangePassword1_getCaptcha);
        waitFor("the countdown", () -> text(check, R.id.button_ChangePassword1_getCaptcha).endsWith("秒后重新获取"));
        type(check, R.id.delImgEdit_ChangePassword1_Captcha, backend.lastCaptcha(phone));
        click(check, R.id.button_ChangePassword1_next);
        ChangePassword2 change = start(ChangePassword2.class, waitStarted(check, ChangePassword2.class));
        type(change, R.id.delImgEdit_ChangePassword2_password, "new654321");
        // The second entry differs in its last digit; the mismatch is reported at once and
        // asserted without waiting.
        type(change, R.id.delImgEdit_ChangePassword2_passwordAgain, "new654320");
        click(change, R.id.button_ChangePassword2_finish);
        assertEquals("两次密码不一致", toast());
        type(change, R.id.delImgEdit_ChangePassword2_passwordAgain, "new654321");
        click(change, R.id.button_ChangePassword2_finish);
        // The coach logs in with the new password and the tabs get idStr "0".
        Intent tabs = loginOn(waitStarted(change, StuLogin.class), phone, "new654321");
        assertEquals("0", tabs.getStringExtra("idStr"));
    }

    @Test
    public void coachWorkCityPickedAndShown() throws Exception {
        newLogin("0");
        ActivityController<CoachDataActivity> c = Robolectric.buildActivity(CoachDataActivity.class).setup();
        click(c.get(), R.id.rlayout_commondata_workcity);
        ChangeWorkCity screen = openFrom(c, ChangeWorkCity.class);
        ListView list = screen.findViewById(R.id.listView_ChangeWorkCity_city);
        // The list is filled asynchronously; the count of five is the number of cities the test
        // backend offers.
        waitFor("the city list", () -> list.getAdapter() != null && texts(list).contains("绵阳市"));
        assertEquals(5, list.getAdapter().getCount());
        // The row is found by its text, so the click lands on 绵阳市 whatever its position.
        int row = texts(list).indexOf("绵阳市");
        list.performItemClick(list.getChildAt(row), row, row);
        waitFor("saved", screen::isFinishing);
        assertEquals("修改成功", toast());
        c.restart().resume();
        waitFor("work city", () -> text(c.get(), R.id.textView_commondata_workcity).equals("绵阳市"));
    }

    @Test
    public void workCityFailuresLeaveTheScreenUsable() throws Exception {
        newLogin("0");
        // offline makes the first load fail, so the screen shows its error view instead of a list.
        offline();
        ChangeWorkCity screen = start(ChangeWorkCity.class);
        waitFor("the error view", () -> screen.findViewById(R.id.rlayout_loadingerror).isShown());
        restoreBackend();
        // Tapping the error view retries; with the backend restored the list fills.
        click(screen, R.id.rlayout_loadingerror);
        ListView list = screen.findViewById(R.id.listView_ChangeWorkCity_city);
        waitFor("the city list", () -> list.getAdapter() != null && list.getChildCount() > 0);
        // A refusal from the backend and then a network failure on saving must each close the
        // progress dialog and leave the screen open for another choice.
        answerAll("{\"ret_code\":-5,\"err_msg\":\"refused\"}");
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor("the spinner closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        offline();
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor("the spinner closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void studentCityPickFiltersCourses() throws Exception {
        String coach = newLogin("0");
        post("/user/update/name.do", "token", coach, "name", "绵阳城的教练");
        // The coach's city is set to MIANYANG_ID and a course is published for tomorrow at a new
        // location, so the picked city has at least one course by a known coach name.
        post("/user/update/city.do", "token", coach, "cityid", MIANYANG_ID);
        post("/data/add_location.do", "token", coach, "name", "绵阳驾校场地");
        String location = postJson("/data/get_locationlist.do", "token", coach)
                .getJSONArray("data").getJSONObject(0).getString("id");
        // Tomorrow is now plus 86400000 ms, one day, formatted as yyyy-MM-dd.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        post("/course/add_course.do", "token", coach, "date", tomorrow, "courses", "[{\"capacity\":\"2\",\"category\":\"1\","
                + "\"duration\":\"2\",\"positionid\":\"" + location + "\",\"price\":\"120\",\"start\":\"09:00\"}]");
        newLogin("1");
        ComParameter.LOCATION_CITY = "";   // no location fix: the student picks the city

        ActivityController<StuMainActivity> c = Robolectric.buildActivity(StuMainActivity.class).setup();
        StuMainActivity home = c.get();
        ListView courses = home.findViewById(R.id.drDoListView_info);
        waitFor("the first list", () -> courses.getVisibility() == View.VISIBLE);
        // With no location city the title shows 选择 and the home list loads before any city is
        // chosen.
        assertEquals("选择", text(home, R.id.textView_stumain_titleLocation));
        click(home, R.id.textView_stumain_titleLocation);
        ShadowActivity.IntentForResult opened = waitStartedForResult(home);
        // The home tab is stopped while the city list is up, so the result can be delivered before
        // it resumes.
        c.pause().stop();
        CityListActivity cities = start(CityListActivity.class, opened.intent);
        waitFor("the cities", () -> cities.dropDownListViewInfo.getVisibility() == View.VISIBLE);
        ListView list = cities.dropDownListViewInfo;
        int row = texts(list).indexOf("绵阳市");
        // Picking a row finishes the city list at once; its result code and intent are then handed
        // to home.
        list.performItemClick(list.getChildAt(row), row, row);
        assertTrue(cities.isFinishing());
        // As in the tab holder, the result reaches the home tab before it is resumed.
        shadowOf(home).receiveResult(opened.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        c.restart().resume();
        // The title shows the picked city straight after resume, before the course list has
        // reloaded.
        assertEquals("绵阳市", text(home, R.id.textView_stumain_titleLocation));
        waitFor("the city's courses", () -> courses.getVisibility() == View.VISIBLE && courses.getAdapter() != null
                && courses.getAdapter().getCount() > 2);
        // Only CourseBean items are read, skipping any other kind of item the adapter holds.
        List<String> coaches = new ArrayList<>();
        for (int i = 0; i < courses.getAdapter().getCount(); i++) {
            Object item = courses.getAdapter().getItem(i);
            if (item instanceof CourseBean) {
                coaches.add(((CourseBean) item).getCoachname());
            }
        }
        // The list must hold at least one course, or the loop below would pass with nothing
        // checked; each course must then come from the coach placed in the picked city.
        assertFalse(coaches.isEmpty());
        for (String name : coaches) {
            assertEquals("绵阳城的教练", name);
        }
    }

    /** The city list retries from its error view after a failed first load. */
    @Test
    public void cityListRetriesAfterAFailedLoad() throws Exception {
        newLogin("1");
        offline();
        CityListActivity cities = start(CityListActivity.class);
        // The city list's fields are read directly; the first load fails offline and shows the
        // error view.
        waitFor("the error view", () -> cities.rlayoutLoadingError.getVisibility() == View.VISIBLE);
        restoreBackend();
        // A tap on the error view reloads, now against the restored backend.
        cities.rlayoutLoadingError.performClick();
        waitFor("the cities", () -> texts(cities.dropDownListViewInfo).contains("绵阳市"));
    }

    @Test
    public void webPagesLoadTheirStaticPage() throws Exception {
        Map<Class<? extends Activity>, String> pages = new HashMap<>();
        // Each value has three space-separated parts: the staticid the page URL must carry, the
        // start of the HTML title, and a text the screen shows, for example 1, 教练服务协议 and 教练协议 for
        // the coach protocol.
        pages.put(CoachProtocol.class, "1 教练服务协议 教练协议");
        pages.put(StuProtocol.class, "2 学员服务协议 学员协议");
        pages.put(AboutMe.class, "3 关于我们 关于我们");
        pages.put(AppScore.class, "4 给我们评分 跪求5分");
        pages.put(TestGuide.class, "5 考试指南 考试指南");
        pages.put(PracticeTest.class, "6 理论练习 理论考试模拟");
        for (Map.Entry<Class<? extends Activity>, String> page : pages.entrySet()) {
            String[] expected = page.getValue().split(" ");
            Activity screen = start(page.getKey());
            // Robolectric does not render pages, so the URL the WebView was last told to load is
            // checked, then fetched directly.
            String url = shadowOf((WebView) screen.findViewById(R.id.webView_common_showInfo)).getLastLoadedUrl();
            assertEquals(ComParameter.URL + "/static/get.do?staticid=" + expected[0], url);
            // The page is fetched over HTTP to check that the static id yields a page with the
            // expected title.
            try (InputStream in = new URL(url).openStream()) {
                String html = new String(in.readAllBytes(), "UTF-8");
                assertTrue(url, html.contains("<title>" + expected[1]));
            }
            // The screen's own texts, such as its title bar, must contain the third part; on
            // failure the message lists them.
            assertTrue(texts(screen).toString(), texts(screen).contains(expected[2]));
        }
    }
}
