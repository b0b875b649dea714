/*
 * Checks the pure helpers that the course and payment screens use, with no server involved: the
 * course-list parser, the time-span, score, category and status texts, the Alipay result reader,
 * the WeChat MD5 sign, the Alipay order string and the date-to-timestamp conversion. Each test
 * calls a static helper with fixed input and compares the exact string it returns. The payment
 * test also swaps the shared static ComParameter fields for known values and then puts the old
 * values back.
 */
package com.prinerix.studycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prinerix.studycar.activity.common.IndentPay;
import com.prinerix.studycar.bean.CourseBean;
import com.prinerix.studycar.util.AliPayResult;
import com.prinerix.studycar.util.AliPayUtil;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/** The rules the course and payment jobs rest on: course parsing, shown texts, pay result and signs. */
@RunWith(RobolectricTestRunner.class)
public class CourseRulesTest {

    @Test
    public void courseInfoIsAppendedWithItsIndexInTheAnswer() {
        List<CourseBean> list = new ArrayList<>();
        String answer = "{\"ret_code\":0,\"err_msg\":\"成功\",\"data\":{\"course\":["
                + "{\"courseid\":\"7\",\"coachid\":\"3\",\"coachname\":\"王教练\",\"positionid\":\"东场\",\"stars\":\"4.5\","
                + "\"category\":\"2\",\"date\":\"2026-12-20\",\"start\":\"08:00\",\"duration\":\"2\",\"price\":\"120\",\"capacity\":\"3\"},"
                + "{\"courseid\":\"8\",\"coachid\":\"3\",\"price\":\"90\"}]}}";
        // getCourseInfo appends into the list it is given and returns that same object, so the
        // test checks identity with == rather than equality.
        assertTrue(list == JsonUtils.getCourseInfo(list, answer, "course"));
        // The second call parses the same answer again, so its two courses go after the first two
        // instead of replacing them, giving 4.
        JsonUtils.getCourseInfo(list, answer, "course");
        assertEquals(4, list.size());
        CourseBean first = list.get(0);
        assertEquals("7 3 王教练 东场 4.5 2 2026-12-20 08:00 2 120 3", first.getCourseid() + " " + first.getCoachid() + " "
                + first.getCoachname() + " " + first.getPositionid() + " " + first.getStars() + " " + first.getCategory()
                + " " + first.getDate() + " " + first.getStart() + " " + first.getDuration() + " " + first.getPrice()
                + " " + first.getCapacity());
        // The second course has no start field, so its start stays null and the parse does not
        // fail.
        assertEquals("8 90 null", list.get(1).getCourseid() + " " + list.get(1).getPrice() + " " + list.get(1).getStart());
        // the number is the index within one answer: the second answer counts from 0 again
        assertEquals("[0, 1, 0, 1]", "[" + list.get(0).getListItemNum() + ", " + list.get(1).getListItemNum() + ", "
                + list.get(2).getListItemNum() + ", " + list.get(3).getListItemNum() + "]");
        // an answer without the array, or not JSON at all, leaves the list as it was
        JsonUtils.getCourseInfo(list, "{\"ret_code\":0,\"err_msg\":\"\",\"data\":{\"courses\":[]}}", "course");
        // Input that is not JSON must not throw: the parser returns with the list unchanged.
        JsonUtils.getCourseInfo(list, "<html>", "course");
        assertEquals(4, list.size());
    }

    @Test
    public void timeSpanAndScoreTexts() {
        // The end is the start hour plus the duration in hours, with the minutes kept: 8 + 2 = 10.
        assertEquals("08:00-10:00", StringUtils.getShowTimeDuration("08:00", "2"));
        // the end hour is not padded and wraps past midnight
        assertEquals("06:00-7:00", StringUtils.getShowTimeDuration("06:00", "1"));
        // 22 + 3 = 25, which modulo 24 gives 1, so the span reads 22:30-1:30.
        assertEquals("22:30-1:30", StringUtils.getShowTimeDuration("22:30", "3"));
        assertEquals("0.0", StringUtils.strToDouble("0"));
        assertEquals("4.0", StringUtils.strToDouble("4"));
        // Scores show exactly one decimal, rounded: 0 becomes 0.0 and 4.67 becomes 4.7.
        assertEquals("4.7", StringUtils.strToDouble("4.67"));
    }

    @Test
    public void categoryAndStatusNames() {
        // Codes 1 to 3 map to the three category names, any other code is passed through as it is,
        // and null comes back as null.
        assertEquals("科目二 科目三 陪练 4 null", StringUtils.objNameToStr("1") + " " + StringUtils.objNameToStr("2") + " "
                + StringUtils.objNameToStr("3") + " " + StringUtils.objNameToStr("4") + " " + StringUtils.objNameToStr(null));
        assertEquals("全部 已支付 待评论 已评论 已完成 9", StringUtils.statusToStr("-1") + " " + StringUtils.statusToStr("1")
                + " " + StringUtils.statusToStr("2") + " " + StringUtils.statusToStr("3") + " "
                + StringUtils.statusToStr("0") + " " + StringUtils.statusToStr("9"));
    }

    @Test
    public void aliPayResultStatus() {
        // The status is read from the braces after resultStatus=, wherever that part sits among
        // the others, and a semicolon inside another part's braces does not cut it short.
        assertEquals("6001", new AliPayResult("resultStatus={6001};memo={用户取消};result={}").getResultStatus());
        assertEquals("8000", new AliPayResult("memo={处理中};result={};resultStatus={8000}").getResultStatus());
        assertEquals("4000", new AliPayResult("resultStatus={4000};memo={系统繁忙;请稍后再试};result={}").getResultStatus());
        assertNull(new AliPayResult("memo={};result={}").getResultStatus());
    }

    @Test
    public void weixinSignAliPayOrderAndTimestamp() throws Exception {
        // A TreeMap keeps its keys sorted, which fixes the order of the pairs in the signed
        // string.
        SortedMap<Object, Object> parameters = new TreeMap<>();
        parameters.put("timestamp", "1482000000");
        parameters.put("appid", "wxapp");
        parameters.put("package", "Sign=WXPay");
        parameters.put("prepayid", "pre1");
        // The empty value, the null value and the sign and key entries are all left out of the
        // signed string, as the expected text shows.
        parameters.put("partnerid", "");
        parameters.put("noncestr", null);
        parameters.put("sign", "old");
        parameters.put("key", "old");
        String signed = "appid=wxapp&package=Sign=WXPay&prepayid=pre1&timestamp=1482000000&key=WEIXIN_PAY_API_KEY_PLACEHOLDER";
        // The expected sign is the MD5 of the sorted pairs joined with &, with the key pair last,
        // written as 32 upper-case hex digits; signum 1 makes the digest positive and %032X
        // restores its leading zeros.
        String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"))));
        assertEquals(md5, IndentPay.createSign("UTF-8", parameters));

        // These ComParameter fields are static and shared by the whole run, so their old values
        // are saved before they are overwritten.
        String[] kept = {ComParameter.PARTNER, ComParameter.SELLER, ComParameter.OUT_TRADE_NO, ComParameter.NOTIFY_URL};
        ComParameter.PARTNER = "P1";
        ComParameter.SELLER = "S1";
        ComParameter.OUT_TRADE_NO = "T1";
        ComParameter.NOTIFY_URL = "http://h/n.do";
        String order = AliPayUtil.getPayInfo("课", "学车", "90");
        // They are restored before the assertion, so a failing check does not leave the test
        // values behind for later tests.
        ComParameter.PARTNER = kept[0];
        ComParameter.SELLER = kept[1];
        ComParameter.OUT_TRADE_NO = kept[2];
        ComParameter.NOTIFY_URL = kept[3];
        // Only the prefix is compared: the fields follow in this fixed order, each value quoted,
        // and nothing after the service field is checked.
        assertTrue(order, order.startsWith("partner=\"P1\"&seller_id=\"S1\"&out_trade_no=\"T1\"&subject=\"课\"&body=\"学车\""
                + "&total_fee=\"90\"&notify_url=\"http://h/n.do\"&service=\"mobile.securitypay.pay\""));
        // no merchant key is held, so nothing is signed
        assertNull(AliPayUtil.sign(order));

        // The expected seconds come from the same pattern in the default time zone, so the check
        // holds in whatever zone runs it.
        long millis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2016-12-17 21:40:00").getTime();
        assertEquals(String.valueOf(millis / 1000), StringUtils.dateToTimestamp("2016-12-17 21:40:00"));
        // Text that does not match yyyy-MM-dd HH:mm:ss gives null instead of an exception.
        assertNull(StringUtils.dateToTimestamp("2016/12/17"));
    }
}
