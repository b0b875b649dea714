/*
 * Unit tests of the helpers under the profile screens: the user and city JSON parsers, the Volley
 * error message mapping, picture sampling and reduction, and the file helpers. Each test calls a
 * helper directly with crafted input and checks its return value, the toast shown or the files
 * left on disk.
 */
package com.prinerix.studycar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.prinerix.studycar.activity.common.IDSelectActivity;
import com.prinerix.studycar.bean.UserBean;
import com.prinerix.studycar.bean.WorkCityBean;
import com.prinerix.studycar.service.VolleyErrorHelper;
import com.prinerix.studycar.util.FileUtil;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.PicUtils;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

/** The rules the profile jobs rest on: the parsers, error messages, picture reduction, files. */
public class ProfileRulesTest extends TestSupport {

    @Test
    public void userInfoParsing() {
        // A full data object: each field is copied into the bean and read back through its getter.
        UserBean user = JsonUtils.getUserInfo("{\"ret_code\":0,\"err_msg\":\"成功\",\"data\":{\"name\":\"张三\","
                + "\"birthday\":\"1990.05.20\",\"sex\":\"女\",\"address\":\"绵阳市涪城区\",\"workcity\":\"绵阳市\","
                + "\"headpic\":\"http://127.0.0.1/pics/1.png\"}}");
        assertEquals("张三", user.getUsername());
        assertEquals("1990.05.20", user.getUserBirthday());
        assertEquals("女", user.getUserSex());
        assertEquals("绵阳市涪城区", user.getUserAddress());
        assertEquals("绵阳市", user.getUserWorkCity());
        assertEquals("http://127.0.0.1/pics/1.png", user.getUserHeadPicURL());

        // no picture: the key is left out (even where a value mentions it), the default is shown
        user = JsonUtils.getUserInfo("{\"ret_code\":0,\"err_msg\":\"成功\",\"data\":{\"name\":\"headpic\","
                + "\"birthday\":\"\",\"sex\":\"\",\"address\":\"\",\"workcity\":\"\"}}");
        // A name whose value is the string headpic checks that the picture is looked up as a key,
        // not found by a text search.
        assertEquals("headpic", user.getUsername());
        assertEquals("", user.getUserSex());
        assertEquals("", user.getUserWorkCity());
        assertNull(user.getUserHeadPicURL());

        // a refusal carries no data: the profile keeps what it had
        user = JsonUtils.getUserInfo("{\"ret_code\":-1,\"err_msg\":\"未登录\"}");
        // Parsed after the previous call, the refusal returns a bean that still carries the name
        // from that call, so the parsed values outlive one call.
        assertEquals("headpic", user.getUsername());
    }

    @Test
    public void workCityListParsing() {
        List<WorkCityBean> cities = JsonUtils.getWorkCityList("{\"ret_code\":0,\"err_msg\":\"成功\",\"data\":{\"citylist\":["
                + "{\"cityid\":\"510100\",\"cname\":\"成都市\",\"isopen\":\"1\",\"parentid\":\"510000\"},"
                + "{\"cityid\":\"510700\",\"cname\":\"绵阳市\",\"isopen\":\"1\",\"parentid\":\"510000\"}]}}");
        assertEquals(2, cities.size());
        assertEquals("510100", cities.get(0).getCityid());
        assertEquals("成都市", cities.get(0).getCname());
        assertEquals("510700", cities.get(1).getCityid());
        assertEquals("绵阳市", cities.get(1).getCname());

        // A refusal, an empty citylist and a body that is not JSON each give an empty list rather
        // than null or an exception.
        assertTrue(JsonUtils.getWorkCityList("{\"ret_code\":-1,\"err_msg\":\"未登录\"}").isEmpty());
        assertTrue(JsonUtils.getWorkCityList("{\"ret_code\":0,\"err_msg\":\"\",\"data\":{\"citylist\":[]}}").isEmpty());
        assertTrue(JsonUtils.getWorkCityList("<html>502</html>").isEmpty());
    }

    private static NetworkResponse response(int status, String body) {
        // Builds a Volley response with the given status and body, no headers and notModified
        // false.
        return new NetworkResponse(status, body.getBytes(), new HashMap<String, String>(), false);
    }

    @Test
    public void volleyErrorMessages() {
        assertEquals("连接超时，请稍后重试", VolleyErrorHelper.getMessage(new TimeoutError()));
        assertEquals("网络连接失败，请检查网络设置", VolleyErrorHelper.getMessage(new NoConnectionError()));
        // NoConnectionError is a NetworkError in Volley, and both map to the same message.
        assertEquals("网络连接失败，请检查网络设置", VolleyErrorHelper.getMessage(new NetworkError()));
        // 404, 422, 401: the body's "error" is shown
        assertEquals("找不到该用户", VolleyErrorHelper.getMessage(
                new ServerError(response(404, "{\"error\":\"找不到该用户\"}"))));
        assertEquals("请重新登录", VolleyErrorHelper.getMessage(
                new AuthFailureError(response(401, "{\"error\":\"请重新登录\"}"))));
        // A 500 with a body that is not JSON gets a fixed message for an unreachable server
        // instead of its body.
        assertEquals("服务器暂时无法访问，请稍后再试", VolleyErrorHelper.getMessage(
                new ServerError(response(500, "oops"))));
        // With no response at all, a plain VolleyError or null, the fallback message is used.
        assertEquals("服务器出错，请稍后再试", VolleyErrorHelper.getMessage(new ServerError()));
        assertEquals("服务器出错，请稍后再试", VolleyErrorHelper.getMessage(new VolleyError("parse")));
        assertEquals("服务器出错，请稍后再试", VolleyErrorHelper.getMessage(null));
    }

    private static BitmapFactory.Options bounds(int width, int height) {
        // Only outWidth and outHeight are set, as a bounds-only decode would fill them.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return options;
    }

    @Test
    public void pictureSampleSize() throws Exception {
        // The assertions fit rounding each side's ratio to the target to the nearest whole and
        // keeping the larger: 1000 by 600 gives 10 and 6, so 10; 149 gives 1.49, so 1; 250 by 90
        // gives 2.5 and 0.9, so 3; a picture smaller than the target stays at 1.
        assertEquals(10, PicUtils.calculateInSampleSize(bounds(1000, 600), 100, 100));
        assertEquals(10, PicUtils.calculateInSampleSize(bounds(600, 1000), 100, 100));
        assertEquals(1, PicUtils.calculateInSampleSize(bounds(149, 100), 100, 100));
        assertEquals(3, PicUtils.calculateInSampleSize(bounds(250, 90), 100, 100));
        assertEquals(1, PicUtils.calculateInSampleSize(bounds(80, 60), 100, 100));

        // the upload takes the reduced picture, as PNG bytes
        File file = File.createTempFile("big", ".png");
        ImageIO.write(new BufferedImage(1000, 600, BufferedImage.TYPE_INT_RGB), "png", file);
        // 1000 by 600 sampled by 10 decodes to 100 by 60, and the bytes start with the PNG
        // signature.
        byte[] small = PicUtils.getSmallBitmap(file.getAbsolutePath());
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(small, 4));
        Bitmap decoded = BitmapFactory.decodeByteArray(small, 0, small.length);
        assertEquals(100, decoded.getWidth());
        assertEquals(60, decoded.getHeight());
    }

    @Test
    public void savedImagePathNamesTheFileWritten() throws Exception {
        String path = FileUtil.saveImageFile("adsImage", Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565));
        // The returned path must name the file actually written, and that file must not be empty.
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void deleteDirectoryEmptiesTheTree() throws Exception {
        File dir = Files.createTempDirectory("cache").toFile();
        File sub = new File(dir, "sub");
        assertTrue(sub.mkdir());
        assertTrue(new File(dir, "headpic.png").createNewFile());
        assertTrue(new File(sub, "adsImage").createNewFile());
        // Files are removed at every depth while the directories themselves remain.
        FileUtil.deleteDirectory(dir.getAbsolutePath());   // without the trailing separator
        assertTrue(dir.isDirectory());
        assertTrue(sub.isDirectory());
        assertEquals(0, sub.list().length);
        assertArrayEquals(new String[] {"sub"}, dir.list());

        start(IDSelectActivity.class);   // the toast shows over the current screen
        // A missing directory, given here with a trailing separator, is reported by a toast and
        // nothing is created.
        FileUtil.deleteDirectory(new File(dir, "none").getAbsolutePath() + File.separator);
        assertEquals("对应文件不存在", toast());
        assertFalse(new File(dir, "none").exists());
    }
}
