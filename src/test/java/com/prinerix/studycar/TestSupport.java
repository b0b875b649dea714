package com.prinerix.studycar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.prinerix.studycar.thread.GetMsgThread;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.SaveInfoUtil;
import com.prinerix.studycar.util.StringUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import backend.StudyCarBackend;
import com.sun.net.httpserver.HttpServer;

/**
 * Base of the job tests: the backend stand-in on loopback, accounts made through its own paths,
 * and waiting on the main looper for Volley's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 100000000L);
    /** The app's cache folders, kept off the host's /data and /storage. */
    private static final String CACHE_DIR = System.getProperty("java.io.tmpdir") + "/studycar-" + PHONES.get();
    protected StudyCarBackend backend;

    @Before
    public void startBackend() {
        backend = StudyCarBackend.startOnce();
        ComParameter.CACHE_FILE_PATH = CACHE_DIR + "/shared_prefs";
        ComParameter.CACHE_IMAGE_PATH = CACHE_DIR + "/pics";
        new java.io.File(ComParameter.CACHE_IMAGE_PATH).mkdirs();
    }

    private HttpServer answering;

    /** Points the app back at the backend stand-in and stops any fixed-answer server. */
    @After
    public void restoreBackend() {
        ComParameter.URL = backend.baseUrl();
        if (answering != null) {
            answering.stop(0);
            answering = null;
        }
    }

    /** Ends the captcha countdowns of the test's screens, as their onDestroy does, so none ticks into the next test. */
    @After
    public void stopCountdowns() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof GetMsgThread) {
                thread.interrupt();
            }
        }
    }

    /** Points the app at a loopback server that answers every request with the body, till the test ends. */
    public void answerAll(String body) throws Exception {
        answering = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        answering.createContext("/", ex -> {
            byte[] bytes = body.getBytes("UTF-8");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        answering.start();
        ComParameter.URL = "http://127.0.0.1:" + answering.getAddress().getPort() + "/";
    }

    /** Points the app at a loopback port where nothing listens, till the test ends. */
    public static void offline() {
        ComParameter.URL = "http://127.0.0.1:1/";
    }

    /** A fresh 11-digit phone number. */
    public static String newPhone() {
        return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000L);
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper for a while (for delayed posts such as 500 ms refreshes). */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the latest toast says the given text. */
    public static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    /** The texts of every shown TextView under the activity's window. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Turns the wheels of the latest picker dialog to the values (null keeps one) and confirms it. */
    public static void pick(Integer... values) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        wheels(dialog.getWindow().getDecorView(), wheels);
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                wheels.get(i).setValue(values[i]);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(50);
    }

    private static void wheels(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Scrolls the list to its top, pulls its header down past the threshold, lets go and waits out the 500 ms. */
    public static void pullDown(ListView list) {
        for (int i = 0; i < 50 && (list.getFirstVisiblePosition() > 0
                || list.getChildCount() > 0 && list.getChildAt(0).getTop() < 0); i++) {
            list.scrollListBy(-100);
            idleFor(20);
        }
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
        idleFor(600);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("clickable " + id, view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** A form POST to the backend stand-in, as the app sends it; returns the answer. */
    public static String post(String path, String... keyValues) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < keyValues.length; i += 2) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(ComParameter.URL + path).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static JSONObject postJson(String path, String... keyValues) {
        try {
            return new JSONObject(post(path, keyValues));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Registers an account of the type ("1" student, "0" coach) through the backend's paths. */
    public String register(String phone, String password, String type) throws Exception {
        String token = postJson("/user/reg_getcap.do", "phoneNum", phone, "type", type)
                .getJSONObject("data").getString("token");
        JSONObject answer = postJson("/user/register.do", "token", token,
                "password", StringUtils.strToMD5(password), "captcha", backend.lastCaptcha(phone));
        assertTrue(answer.toString(), answer.getInt("ret_code") == 0);
        return phone;
    }

    /** Logs in through the backend and caches the login as CommonLogin does; returns the token. */
    public static String login(String phone, String password) throws Exception {
        JSONObject data = postJson("/user/login.do", "phoneNum", phone,
                "password", StringUtils.strToMD5(password)).getJSONObject("data");
        Map<String, Object> map = new HashMap<>();
        map.put("loginState", "login");
        map.put("phoneNum", phone);
        map.put("name", data.getString("name"));
        map.put("type", data.getString("type"));
        map.put("headPic", data.getString("headpic"));
        map.put("token", data.getString("token"));
        new SaveInfoUtil(RuntimeEnvironment.getApplication(), ComParameter.cacheLoginFileName).writeCacheInfo(map);
        new SaveInfoUtil(RuntimeEnvironment.getApplication(), ComParameter.cacheUserInfoFileName).writeCacheInfo(map);
        return data.getString("token");
    }

    /** A new account of that type, logged in. */
    public String newLogin(String type) throws Exception {
        String phone = register(newPhone(), "pw123456", type);
        return login(phone, "pw123456");
    }
}
