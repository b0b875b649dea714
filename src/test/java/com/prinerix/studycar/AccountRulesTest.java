/*
 * Unit-tests, under Robolectric and without the backend, the helpers behind the account screens.
 * It covers JsonUtils parsing of login, captcha and generic answers, reading and writing the
 * SaveInfoUtil cache files, CheckNumberNormalization input checks, and StringUtils.strToMD5.
 * isSuccessCode toasts through the static ActivityController.ACTIVITY context, so the test sets it
 * to the application before calling.
 */
package com.prinerix.studycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.prinerix.studycar.util.ActivityController;
import com.prinerix.studycar.util.CheckNumberNormalization;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.SaveInfoUtil;
import com.prinerix.studycar.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The rules under the account screens: login/captcha/code parsing, the login cache, input checks, MD5. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * Builds an EditText holding the given text, the input the check helpers read.
     */
    private static EditText field(String text) {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setText(text);
        return editText;
    }

    @Test
    public void loginAnswerParsing() {
        Map<String, Object> ok = JsonUtils.isLogin("{\"ret_code\":0,\"err_msg\":\"\",\"data\":{\"token\":\"t1\","
                + "\"phoneNum\":\"13900000001\",\"name\":\"小林\",\"headpic\":\"/pics/3.png\",\"type\":\"0\"}}");
        assertEquals(0, ok.get("ret_code"));
        assertEquals("t1", ok.get("token"));
        assertEquals("13900000001", ok.get("phoneNum"));
        assertEquals("小林", ok.get("name"));
        assertEquals("/pics/3.png", ok.get("headpic"));
        assertEquals("0", ok.get("type"));

        // An error answer keeps ret_code and err_msg but carries no data fields.
        Map<String, Object> unknown = JsonUtils.isLogin("{\"ret_code\":-2,\"err_msg\":\"账号不存在\"}");
        assertEquals(-2, unknown.get("ret_code"));
        assertEquals("账号不存在", unknown.get("err_msg"));
        assertFalse(unknown.containsKey("token"));
        // A missing ret_code comes back as -1, and text that isn't JSON at all gives an empty map.
        assertEquals(-1, JsonUtils.isLogin("{\"err_msg\":\"x\"}").get("ret_code"));
        assertTrue(JsonUtils.isLogin("<html>").isEmpty());
    }

    @Test
    public void captchaAnswerAndResponseCodes() {
        Map<String, Object> sent = JsonUtils.dealCaptchaCode("{\"ret_code\":0,\"err_msg\":\"\",\"data\":{\"token\":\"r9\"}}");
        assertEquals(0, sent.get("ret_code"));
        assertEquals("r9", sent.get("token"));
        Map<String, Object> wrong = JsonUtils.dealCaptchaCode("{\"ret_code\":-11,\"err_msg\":\"验证码错误\"}");
        assertEquals(-11, wrong.get("ret_code"));
        assertEquals("验证码错误", wrong.get("err_msg"));
        assertNull(wrong.get("token"));
        // Unlike isLogin, a missing ret_code here gives an empty map rather than -1.
        assertTrue(JsonUtils.dealCaptchaCode("{\"err_msg\":\"x\"}").isEmpty());

        assertEquals(0, JsonUtils.getResponseCode("{\"ret_code\":0}"));
        assertEquals(-11, JsonUtils.getResponseCode("{\"ret_code\":-11,\"err_msg\":\"验证码错误\"}"));
        assertEquals(-1, JsonUtils.getResponseCode("{\"err_msg\":\"x\"}"));
        // getResponseCode gives -1 both for a missing ret_code and for a non-JSON body.
        assertEquals(-1, JsonUtils.getResponseCode("404 Not Found"));

        // isSuccessCode needs this context for its toast: success shows none, while failure toasts
        // the err_msg.
        ActivityController.ACTIVITY = RuntimeEnvironment.getApplication();
        assertTrue(JsonUtils.isSuccessCode("{\"ret_code\":0,\"err_msg\":\"\"}"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(JsonUtils.isSuccessCode("{\"ret_code\":1,\"err_msg\":\"该手机号已注册\"}"));
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginCacheRoundTripAndState() {
        Context app = RuntimeEnvironment.getApplication();
        // Login and user info live in separate cache files; writing one must leave the other
        // empty.
        SaveInfoUtil login = new SaveInfoUtil(app, ComParameter.cacheLoginFileName);
        SaveInfoUtil user = new SaveInfoUtil(app, ComParameter.cacheUserInfoFileName);
        // A fresh cache reads as empty, with a null token and no login.
        assertFalse(login.hasUserInfo());
        assertNull(login.getValueFromFile("token"));
        assertFalse(login.isLogin());

        Map<String, Object> map = new HashMap<>();
        map.put("loginState", "login");
        map.put("token", "abc123");
        map.put("name", "小林");
        map.put("type", "1");
        map.put("headPic", "");
        login.writeCacheInfo(map);
        // A new instance on the same file reads the written values back, so they were stored, not
        // only held in memory.
        SaveInfoUtil again = new SaveInfoUtil(app, ComParameter.cacheLoginFileName);
        assertTrue(again.hasUserInfo());
        assertEquals("abc123", again.getValueFromFile("token"));
        assertEquals("小林", again.getValueFromFile("name"));
        assertEquals("1", again.getValueFromFile("type"));
        assertEquals("", again.getValueFromFile("headPic"));
        // A key that was never written reads as null.
        assertNull(again.getValueFromFile("phoneNum"));
        assertTrue(again.isLogin());
        assertFalse(user.hasUserInfo());

        map.put("loginState", "unlogin");   // trial use
        map.put("token", ComParameter.TRY_TOKEN);
        // Overwriting the file with loginState unlogin turns isLogin false even on the earlier
        // instance, and getLocalToken now returns the trial token.
        login.writeCacheInfo(map);
        assertFalse(again.isLogin());
        assertEquals(ComParameter.TRY_TOKEN, StringUtils.getLocalToken());
    }

    @Test
    public void inputChecks() {
        // Returns true only when every field has text; a single space counts as text, while an
        // empty field gives false.
        assertTrue(CheckNumberNormalization.checkInputDataIsEmpty(field("13900000001"), field("pw")));
        assertFalse(CheckNumberNormalization.checkInputDataIsEmpty(field(""), field("pw")));
        assertFalse(CheckNumberNormalization.checkInputDataIsEmpty(field("13900000001"), field("")));
        assertTrue(CheckNumberNormalization.checkInputDataIsEmpty(field(" ")));
        assertFalse(CheckNumberNormalization.checkInputDataIsEmpty(field("")));

        // Accepts exactly 11 digits after trimming the surrounding spaces; 10 or 12 digits,
        // hyphens and letters are all refused.
        assertTrue(CheckNumberNormalization.checkInputPhoneNumNormlization(field("13900000001")));
        assertTrue(CheckNumberNormalization.checkInputPhoneNumNormlization(field(" 13900000001 ")));
        assertFalse(CheckNumberNormalization.checkInputPhoneNumNormlization(field("1390000000")));
        assertFalse(CheckNumberNormalization.checkInputPhoneNumNormlization(field("139000000012")));
        assertFalse(CheckNumberNormalization.checkInputPhoneNumNormlization(field("139-0000-001")));
        assertFalse(CheckNumberNormalization.checkInputPhoneNumNormlization(field("1390000000a")));

        // The two passwords must match exactly: case and a trailing space both count.
        assertTrue(CheckNumberNormalization.checkInputPasswordSame(field("abc123"), field("abc123")));
        assertFalse(CheckNumberNormalization.checkInputPasswordSame(field("abc123"), field("ABC123")));
        assertFalse(CheckNumberNormalization.checkInputPasswordSame(field("abc123"), field("abc123 ")));
    }

    /**
     * Results are 32 lower-case hex characters.
     */
    @Test
    public void md5Hex() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", StringUtils.strToMD5(""));   // bytes 00, 04: zero-padded
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtils.strToMD5("abc"));
        assertEquals("18f24c119ec17173b0fe9d3aac801401", StringUtils.strToMD5("学车"));   // UTF-8
    }
}
