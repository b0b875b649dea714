/*
 * Tests coupons for coaches and students, the coupon mall, and the coach's student list, against
 * the backend under Robolectric. Helpers build the data through backend posts first: a logged-in
 * coach, a student who paid one of his courses, and coupons bought with a payment notice posted
 * directly. The screens are then driven through their drop-down lists, error views and load-more
 * footers, and the results are checked through row texts and backend queries. offline() and
 * restoreBackend() bracket the failure cases, so each retry can be checked against a backend that
 * answers again.
 */
package com.prinerix.studycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.prinerix.studycar.activity.coach.CoachMyCoupons;
import com.prinerix.studycar.activity.coach.CoachMyStus;
import com.prinerix.studycar.activity.coach.CoachSelectStu;
import com.prinerix.studycar.activity.common.CouponMallPay;
import com.prinerix.studycar.activity.common.CouponsMall;
import com.prinerix.studycar.activity.student.StuMyCoupons;
import com.prinerix.studycar.util.StringUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Coupons of both roles, the coupon mall, the coach's students. */
public class CouponJobsTest extends TestSupport {

    /** A coach (work city 广州市) with that name; the cached login is his. Returns his token. */
    private String coach(String name) throws Exception {
        // newLogin also caches this coach's login, so the screens started afterwards act as him.
        String token = newLogin("0");
        post("/user/update/city.do", "token", token, "cityid", "440100");
        post("/user/update/name.do", "token", token, "name", name);
        return token;
    }

    /** A student who paid one of the coach's courses (made through the backend's paths). Returns {token, phone}. */
    private String[] paidStudent(String coachToken, String name) throws Exception {
        // Adds a location and takes the last one in the list, the id the new course is placed at.
        post("/data/add_location.do", "token", coachToken, "name", "天河驾校");
        JSONArray locations = postJson("/data/get_locationlist.do", "token", coachToken).getJSONArray("data");
        String location = locations.getJSONObject(locations.length() - 1).getString("id");
        // A random 2030 date with month 01 to 09 and day 10 to 18, e.g. "2030-03-14"; the
        // substrings below then give year "2030", month "03" and day "14".
        String date = "2030-0" + (1 + (int) (Math.random() * 9)) + "-1" + (int) (Math.random() * 9);
        // One seat at price 100, so a single student fills the course.
        post("/course/add_course.do", "token", coachToken, "date", date, "courses", "[{\"capacity\":\"1\","
                + "\"category\":\"1\",\"duration\":\"2\",\"positionid\":\"" + location + "\",\"price\":\"100\",\"start\":\"08:00\"}]");
        JSONArray courses = postJson("/course/get_course.do", "token", coachToken, "year", date.substring(0, 4),
                "month", date.substring(5, 7), "day", date.substring(8)).getJSONObject("data").getJSONArray("courses");
        // Takes the last course listed for that date.
        String course = courses.getJSONObject(courses.length() - 1).getString("courseid");
        String phone = register(newPhone(), "pw123456", "1");
        String token = postJson("/user/login.do", "phoneNum", phone, "password",
                StringUtils.strToMD5("pw123456")).getJSONObject("data").getString("token");
        post("/user/update/name.do", "token", token, "name", name);
        // Ordering the course returns the trade number, and posting TRADE_SUCCESS for it marks the
        // order paid without going through the pay screen.
        String tradeNo = postJson("/order/push_oder_info.do", "token", token, "courseid", course)
                .getJSONObject("data").getString("out_trade_no");
        post("/order/feedback_zhifubao.do", "out_trade_no", tradeNo, "trade_status", "TRADE_SUCCESS");
        return new String[]{token, phone};
    }

    /** The coach buys mall coupon id; the payment notice posted here sets it paid. */
    private void buyCoupon(String coachToken, String id) {
        String tradeNo = postJson("/order/push_coupon_info.do", "token", coachToken, "id", id)
                .optJSONObject("data").optString("out_trade_no");
        post("/order/feedback_zhifubao.do", "out_trade_no", tradeNo, "trade_status", "TRADE_SUCCESS");
    }

    /**
     * First page of the user's coupons, straight from the backend.
     */
    private static JSONArray myCoupons(String token) {
        return postJson("/data/get_mycoupon.do", "token", token, "page", "1").optJSONObject("data").optJSONArray("coupon");
    }

    /** The data rows of a list (the drop-down header is row 0), as the list builds them. */
    private static List<View> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        // Skips header and footer rows; e.g. with 1 header, 3 items and 1 footer the count is 5
        // and i runs from 1 to 3. A null convertView builds fresh row views.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    private static int count(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Before the first load the list has no adapter, which counts as 0.
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void couponMallShowsCatalogueAndPayAnswersUnpaid() throws Exception {
        String coach = coach("商城教练");
        CouponsMall mall = start(CouponsMall.class);
        // The mall catalogue holds three coupons.
        waitFor("the catalogue", () -> count(mall.dropDownListViewInfo) == 3);
        List<View> rows = rows(mall.dropDownListViewInfo);
        // The second catalogue entry shows price 20; its pay screen below shows ￥15.
        assertEquals("[优惠券 ￥, 20, 选择]", texts(rows.get(1)).toString());
        rows.get(1).findViewById(R.id.imageView_coachCoupon_item_giving).performClick();
        Intent pay = nextStarted(mall);
        assertEquals(CouponMallPay.class.getName(), pay.getComponent().getClassName());

        CouponMallPay payScreen = start(CouponMallPay.class, pay);
        waitFor("the pay info", () -> texts(payScreen).contains("￥15"));
        click(payScreen, R.id.textView_indentPay_weixinPay);
        // WeChat is refused at once with a toast; the Alipay attempt fails, and the coach's coupon
        // list stays empty.
        assertEquals("没有安装微信", toast());
        click(payScreen, R.id.textView_indentPay_aliPay);
        waitForToast("支付失败");
        assertEquals(0, myCoupons(coach).length());
    }

    /** A payment without pay info is refused; the mall retries from its error view. */
    @Test
    public void mallPayRefusedWithoutPayInfoAndMallRetries() throws Exception {
        coach("断网教练");
        // With the backend unreachable, the pay info load fails, so the Alipay button refuses to
        // pay.
        offline();
        CouponMallPay pay = start(CouponMallPay.class, intent(CouponMallPay.class).putExtra("infoId", "1"));
        waitFor("the failed pay info", () -> toast() != null);
        click(pay, R.id.textView_indentPay_aliPay);
        assertEquals("未获取到支付信息", toast());

        CouponsMall mall = start(CouponsMall.class);
        // The mall shows its error view; clicking it after the backend is back reloads the
        // catalogue.
        waitFor("the error view", () -> mall.rlayoutLoadingError.getVisibility() == View.VISIBLE);
        restoreBackend();
        mall.rlayoutLoadingError.performClick();
        waitFor("the catalogue", () -> count(mall.dropDownListViewInfo) == 3);
    }

    @Test
    public void coachCouponsGivenToAChosenStudentThenPagedBy10() throws Exception {
        String coach = coach("券教练");
        String[] student = paidStudent(coach, "学员乙");
        buyCoupon(coach, "1");
        // The controller is kept so the lifecycle can be replayed later to return to this list.
        ActivityController<CoachMyCoupons> controller = Robolectric.buildActivity(CoachMyCoupons.class).setup();
        CoachMyCoupons coupons = controller.get();
        ListView list = coupons.dropDownListViewInfo;
        waitFor("the coupon", () -> count(list) == 1);
        assertEquals("[优惠券 ￥, 10, 选择]", texts(rows(list).get(0)).toString());

        rows(list).get(0).findViewById(R.id.imageView_coachCoupon_item_giving).performClick();
        // Going offline before the select screen starts makes its first load fail.
        offline();   // the first load fails; the error view retries
        CoachSelectStu select = start(CoachSelectStu.class, nextStarted(coupons));
        waitFor("the error view", () -> select.rlayoutLoadingError.isShown());
        restoreBackend();
        assertTrue(select.rlayoutLoadingError.performClick());
        ListView students = select.dropDownListViewInfo;
        waitFor("the students", () -> count(students) == 1);
        // Position and id 1: the first student, just after the drop-down header.
        students.performItemClick(rows(students).get(0), 1, 1);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("学员乙"));
        // Confirming gives the coupon away; the screen finishes, and the student then owns one
        // coupon.
        ask.findViewById(R.id.textView_dialogCoupon2_confirm).performClick();
        waitForToast("赠送成功");
        assertTrue(select.isFinishing());
        assertEquals(1, myCoupons(student[0]).length());
        // Replaying pause to resume reloads the list, and the coupon just given is gone from it.
        controller.pause().stop().restart().resume();   // back on the coupon list
        settle();
        assertEquals(0, count(list));

        // Eleven coupons: the first page shows 10 with a 点击加载更多 footer, and the click loads the
        // eleventh.
        for (int i = 0; i < 11; i++) {
            buyCoupon(coach, "2");
        }
        pullDown(list);
        waitFor("the first page", () -> count(list) == 10);
        assertEquals("[点击加载更多]", texts(footer(list)).toString());
        footer(list).performClick();
        waitFor("the second page", () -> count(list) == 11);
    }

    /** The coupon list retries from the first page after a failed first load or next page. */
    @Test
    public void couponListRetriesFromTheFirstPage() throws Exception {
        String coach = coach("重试教练");
        // After a failed load-more, retrying from the error view shows 10 rows, not 20, so the
        // retry reloads page one instead of appending.
        for (int i = 0; i < 11; i++) {
            buyCoupon(coach, "1");
        }
        offline();
        CoachMyCoupons coupons = start(CoachMyCoupons.class);
        ListView list = coupons.dropDownListViewInfo;
        waitFor("the error view", () -> coupons.rlayoutLoadingError.getVisibility() == View.VISIBLE);
        restoreBackend();
        coupons.rlayoutLoadingError.performClick();
        waitFor("the first page", () -> count(list) == 10);
        offline();
        footer(list).performClick();
        waitFor("the error view", () -> coupons.rlayoutLoadingError.getVisibility() == View.VISIBLE);
        restoreBackend();
        coupons.rlayoutLoadingError.performClick();
        waitFor("the list", () -> list.getVisibility() == View.VISIBLE);
        assertEquals(10, count(list));
    }

    /** Lets late answers arrive (one second). */
    private static void settle() {
        // Polls until one second has passed.
        long end = System.currentTimeMillis() + 1000;
        waitFor("a second", () -> System.currentTimeMillis() > end);
    }

    @Test
    public void studentCouponsShowWithTheCoachName() throws Exception {
        String coach = coach("王五");
        String[] student = paidStudent(coach, "学员丁");
        buyCoupon(coach, "2");
        String id = myCoupons(coach).getJSONObject(0).getString("id");
        // Gives the coupon to the coach's first trainee directly through the backend.
        post("/data/give_coupon.do", "token", coach, "couponOrderId", id, "traineeId", traineeId(coach));
        login(student[1], "pw123456");
        StuMyCoupons coupons = start(StuMyCoupons.class);
        waitFor("the coupons", () -> count(coupons.dropDownListViewInfo) == 1);
        // The student's row shows the price and the coach's name followed by 教练.
        assertEquals("[￥, 20, 王五教练]", texts(rows(coupons.dropDownListViewInfo).get(0)).toString());
    }

    private static String traineeId(String coach) throws Exception {
        return postJson("/data/get_trainee.do", "token", coach, "page", "1").getJSONObject("data")
                .getJSONArray("trainee").getJSONObject(0).getString("id");
    }

    @Test
    public void myStudentsPagedByFifteenGiftAndCall() throws Exception {
        String coach = coach("星教练");
        // Fifteen plus one paid students make 16: page one holds 15, with the latest paid first.
        for (int i = 0; i < 15; i++) {
            paidStudent(coach, "学员" + i);
        }
        String[] student = paidStudent(coach, "学员丙");   // the latest paid: first row
        CoachMyStus stus = start(CoachMyStus.class);
        ListView list = stus.dropDownListViewInfo;
        waitFor("the first page", () -> count(list) == 15);
        View row = rows(list).get(0);
        assertEquals("[学员丙, " + student[1] + ", 赠送, 拨打]", texts(row).toString());
        footer(list).performClick();
        waitFor("the second page", () -> count(list) == 16);

        // With no coupon to give, a dialog offers the mall, and its positive button opens
        // CouponsMall once the main looper runs.
        row.findViewById(R.id.imageView_coachMystus_item_giving).performClick();   // no coupon yet
        waitFor("the mall offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null && "无可用优惠券,是否前往购买"
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CouponsMall.class.getName(), nextStarted(stus).getComponent().getClassName());

        // With two coupons bought, the choice dialog lists them; the second row is the 50元 one,
        // and the student receives a coupon priced "50".
        buyCoupon(coach, "1");
        buyCoupon(coach, "3");
        row.findViewById(R.id.imageView_coachMystus_item_giving).performClick();
        waitFor("the coupon choice", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView_dialogCoupon_info) != null);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        ListView offered = choice.findViewById(R.id.listView_dialogCoupon_info);
        View second = offered.getAdapter().getView(1, null, offered);
        assertEquals("[50元优惠券]", texts(second).toString());
        offered.performItemClick(second, 1, 1);
        choice.findViewById(R.id.imageView_dialogCoupon_confirm).performClick();
        waitForToast("赠送成功");
        assertEquals("50", myCoupons(student[0]).getJSONObject(0).getString("price"));

        // A third page is empty, so the count stays at 16.
        footer(list).performClick();   // a third page holds nobody
        settle();
        assertEquals(16, count(list));

        // The call button opens the dialer with tel: and the student's phone.
        row.findViewById(R.id.imageView_mystus_item_callPhone).performClick();
        Intent dial = nextStarted(stus);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + student[1], dial.getDataString());
    }

    @Test
    public void myStudentsRetryFromPageOneAfterFailures() throws Exception {
        String coach = coach("重试教练");
        for (int i = 0; i < 15; i++) {
            paidStudent(coach, "学员" + i);
        }
        offline();
        CoachMyStus stus = start(CoachMyStus.class);
        waitFor("the error view", () -> stus.rlayoutLoadingError.isShown());
        restoreBackend();
        assertTrue(stus.rlayoutLoadingError.performClick());
        ListView list = stus.dropDownListViewInfo;
        waitFor("the first page", () -> count(list) == 15 && list.isShown());
        offline();
        footer(list).performClick();
        waitFor("the error view", () -> stus.rlayoutLoadingError.isShown());
        restoreBackend();
        stus.rlayoutLoadingError.performClick();
        waitFor("the first page once", () -> list.isShown());
        assertEquals(15, count(list));
    }

    /** The "load more" text of a list's footer. */
    private static View footer(ListView list) {
        // The footer is the adapter's last item; its first child holds the load-more text.
        return ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
    }
}
