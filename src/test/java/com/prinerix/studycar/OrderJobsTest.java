/*
 * Drives the student and coach order screens, the comment screen and the comment thread against a
 * backend that is reached through the post helpers. Each test first builds its data by request:
 * people() registers a coach and a student and gives the coach a city and a training ground, and
 * paidOrder() runs publish, order and payment notice for one course. The screens are then started
 * and waited on until their lists show the expected rows. The test clicks through them and checks
 * the result both on screen and by asking the backend again. Rows are found in the drop-down list
 * by order id, and other views by their exact text.
 */
package com.prinerix.studycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.prinerix.studycar.activity.coach.CoachCommentDetail;
import com.prinerix.studycar.activity.coach.CoachIndentActivity;
import com.prinerix.studycar.activity.common.CommonIndent;
import com.prinerix.studycar.activity.student.StuCommentActivity;
import com.prinerix.studycar.activity.student.StuIndentActivity;
import com.prinerix.studycar.bean.IndentInfoBean;
import com.prinerix.studycar.custom.DropDownListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

/** Orders of both roles, comments, finishing lessons, thread and reply. */
public class OrderJobsTest extends TestSupport {
    /**
     * Both accounts use one password, so the later login calls can reuse it.
     */
    private static final String PW = "pw123456";
    /**
     * Static, so it keeps counting across all tests of the class, and each published course gets a
     * date of its own.
     */
    private static int days;
    private String coach, student, coachToken, studentToken;

    /** A coach of these tests (work city 重庆市, one location) and a student. */
    private void people() throws Exception {
        // The account registered with role 0 acts as the coach and the one with role 1 as the
        // student; the value returned is what login takes as the user name.
        coach = register(newPhone(), PW, "0");
        coachToken = login(coach, PW);
        // The coach needs a location before publishing, because paidOrder reads the first location
        // id back from this list.
        post("/user/update/city.do", "token", coachToken, "cityid", "500100");
        post("/data/add_location.do", "token", coachToken, "name", "重庆南岸训练场");
        student = register(newPhone(), PW, "1");
        studentToken = login(student, PW);
    }

    /** The coach publishes a course, the student orders it, the payment notice marks it paid: the order id. */
    private String paidOrder(String price) throws Exception {
        String location = postJson("/data/get_locationlist.do", "token", coachToken)
                .getJSONArray("data").getJSONObject(0).getString("id");
        // Each call moves one day on, so the lookup below reads index 0 of a date that holds only
        // this course; reusing a date could return another course.
        LocalDate date = LocalDate.of(2031, 1, 1).plusDays(days++);
        // Capacity 1, category 1 and two hours from 09:00; the price is the only field a test
        // varies.
        post("/course/add_course.do", "token", coachToken, "date", date.toString(), "courses",
                "[{\"capacity\":\"1\",\"category\":\"1\",\"duration\":\"2\",\"positionid\":\"" + location
                        + "\",\"price\":\"" + price + "\",\"start\":\"09:00\"}]");
        String course = postJson("/course/get_course.do", "token", coachToken, "year", "" + date.getYear(),
                "month", "" + date.getMonthValue(), "day", "" + date.getDayOfMonth())
                .getJSONObject("data").getJSONArray("courses").getJSONObject(0).getString("courseid");
        String tradeNo = postJson("/order/push_oder_info.do", "token", studentToken, "courseid", course)
                .getJSONObject("data").getString("out_trade_no");
        // The payment notice must answer success, or the order is never paid and the lookup below
        // would find no row or a wrong one.
        assertEquals("success", post("/order/feedback_zhifubao.do", "out_trade_no", tradeNo, "trade_status", "TRADE_SUCCESS"));
        // The first row of the student's list under status -1 is taken as the order just paid,
        // which relies on the backend listing the newest order first.
        return orders(studentToken, "-1").getJSONObject(0).getString("orderid");
    }

    /**
     * The same orders call serves both roles: the token decides whose orders come back, and status
     * picks the filter, such as -1 for all or 3 for commented.
     */
    private static JSONArray orders(String token, String status) throws Exception {
        return postJson("/order/coach/get_orders.do", "token", token, "page", "1", "status", status)
                .getJSONObject("data").getJSONArray("orders");
    }

    private void finished(String order) {
        post("/order/coach/finish.do", "token", coachToken, "orderid", order);
    }

    /**
     * The lesson is finished before the comment is posted, so the comment is made on a finished
     * order.
     */
    private void commented(String order, String text, String stars) {
        finished(order);
        post("/comment/comment.do", "token", studentToken, "orderid", order, "comment", text, "stars", stars);
    }

    /** The order rows the list holds, as the ListView counts them. */
    private static int rows(CommonIndent a) {
        DropDownListView list = a.dropDownListViewInfo;
        // Header and footer views are subtracted so that only order rows count; a hidden list
        // gives -1, so a wait on a row count cannot pass while another panel shows.
        return list.getVisibility() == View.VISIBLE
                ? list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() : -1;
    }

    /** The row of that order, scrolled into sight as a person would, or null. */
    private static View row(CommonIndent a, String orderId) {
        DropDownListView list = a.dropDownListViewInfo;
        // Positions include the header, so the item type is checked before the order id is
        // compared.
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            Object item = list.getItemAtPosition(p);
            if (item instanceof IndentInfoBean && orderId.equals(((IndentInfoBean) item).getOrderid())) {
                // getChildAt only reaches rows that are laid out, so a row off screen is first
                // scrolled into view and given time to lay out.
                if (p < list.getFirstVisiblePosition() || p > list.getLastVisiblePosition()) {
                    list.setSelection(p);
                    idleFor(20);
                }
                // Child views are indexed from the first visible position, not from the adapter
                // position.
                return list.getChildAt(p - list.getFirstVisiblePosition());
            }
        }
        return null;
    }

    private static boolean rowSays(CommonIndent a, String orderId, String text) {
        // Idling first lets a pending refresh or relayout land before the row is read.
        idleFor(20);
        View row = row(a, orderId);
        return row != null && texts(row).contains(text);
    }

    private static View byText(View root, String text) {
        // The search goes depth-first and returns the first TextView whose whole text equals the
        // given one; partial matches do not count.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = byText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tab(CommonIndent a, int position) {
        // The label grid is clicked at a position, and the 500 ms idle lets the screen reload the
        // list for that label.
        a.gridViewLabel.performItemClick(a.gridViewLabel.getChildAt(position), position, position);
        idleFor(500);
    }

    @Test
    public void studentOrdersByStatusPagedAndRefreshed() throws Exception {
        people();
        String toComment = paidOrder("120");
        String commentedOrder = paidOrder("130");
        // Sixteen paid orders in all: one left to comment on, one commented, and fourteen more so
        // that the list runs past one page.
        for (int i = 0; i < 14; i++) {
            paidOrder("100");
        }
        finished(toComment);
        commented(commentedOrder, "教得好", "5");
        login(student, PW);
        StuIndentActivity a = start(StuIndentActivity.class);
        // The first page holds 15 rows, although 16 orders exist.
        waitFor("first page", () -> rows(a) == 15);
        assertTrue(texts(a).contains("已支付"));
        assertTrue(texts(a).contains(coach));

        // This is the 17th order; the pull-down must reload the first page, still 15 rows, now
        // showing the new 188 price.
        paidOrder("188");
        pullDown(a.dropDownListViewInfo);
        waitFor("refreshed", () -> rows(a) == 15 && texts(a).contains("￥188"));

        DropDownListView list = a.dropDownListViewInfo;
        // Selecting the last data row brings the footer among the laid-out views, so byText can
        // find its load-more text.
        list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
        idleFor(20);
        byText(list, "点击加载更多").performClick();
        // The second page appends the remaining two orders: 15 + 2 = 17.
        waitFor("second page", () -> rows(a) == 17);

        tab(a, 2);
        // Label 2 filters to the one finished but uncommented order, and its row offers the
        // comment action.
        waitFor("待评论 tab", () -> rows(a) == 1 && rowSays(a, toComment, "待评论  去评论"));
        row(a, toComment).findViewById(R.id.rLayout_indent_lv_item_tocomment).performClick();
        Intent comment = nextStarted(a);
        assertEquals(StuCommentActivity.class.getName(), comment.getComponent().getClassName());
        // The comment screen is opened with the order id in the infoId extra.
        assertEquals(toComment, comment.getStringExtra("infoId"));

        tab(a, 3);
        // Label 3 filters to the commented order, and the same row button now opens the thread
        // instead.
        waitFor("已评论 tab", () -> rows(a) == 1 && rowSays(a, commentedOrder, "评论详情"));
        row(a, commentedOrder).findViewById(R.id.rLayout_indent_lv_item_tocomment).performClick();
        Intent thread = nextStarted(a);
        assertEquals(CoachCommentDetail.class.getName(), thread.getComponent().getClassName());
        assertEquals(commentedOrder, thread.getStringExtra("infoId"));
    }

    @Test
    public void completedOrderShowsItsOwnThreadUnderAll() throws Exception {
        people();
        String completed = paidOrder("110");
        commented(completed, "教练很耐心", "5");
        // The coach replies to the student's comment; under the all list the order's row must
        // still offer the thread and open it with its own id.
        post("/comment/comment.do", "token", coachToken, "orderid", completed, "comment", "谢谢");
        paidOrder("120");
        login(student, PW);
        StuIndentActivity a = start(StuIndentActivity.class);
        waitFor("completed order", () -> rows(a) == 2 && rowSays(a, completed, "评论详情"));
        row(a, completed).findViewById(R.id.rLayout_indent_lv_item_tocomment).performClick();
        assertEquals(completed, nextStarted(a).getStringExtra("infoId"));
    }

    @Test
    public void newOrdersScreenListsAllAfterAnotherLabel() throws Exception {
        people();
        commented(paidOrder("110"), "不错", "5");
        paidOrder("120");
        login(student, PW);
        StuIndentActivity a = start(StuIndentActivity.class);
        waitFor("all", () -> rows(a) == 2);
        // This moves the student screen off the all list, onto label 3.
        tab(a, 3);
        waitFor("已评论 tab", () -> rows(a) == 1);
        login(coach, PW);
        CoachIndentActivity b = start(CoachIndentActivity.class);
        // A newly started coach order screen must still begin on the full list of both orders,
        // whatever label the earlier screen chose.
        waitFor("all orders on the new screen", () -> rows(b) == 2);
    }

    @Test
    public void commentNeedsTextAndStarsThenOrderIsCommented() throws Exception {
        people();
        String order = paidOrder("150");
        finished(order);
        login(student, PW);
        Intent intent = intent(StuCommentActivity.class).putExtra("infoId", order);
        StuCommentActivity a = start(StuCommentActivity.class, intent);
        View publish = byText(a.getWindow().getDecorView(), "发布");

        // Publishing with no text is refused first; the stars are only checked once text is
        // present.
        publish.performClick();
        assertEquals("评论不能为空！", toast());
        type(a, R.id.editText_stucomment_content, "教练讲得很细");
        publish.performClick();
        assertEquals("评分不能为空！", toast());
        ((RatingBar) a.findViewById(R.id.ratingBar_stucomment_score)).setRating(4);
        // A rating of 4 must show as a score text with one decimal.
        assertTrue(texts(a).contains("4.0分"));
        publish.performClick();
        waitForToast("评价成功！");
        assertTrue(a.isFinishing());

        // The backend now lists the order under status 3.
        assertEquals(order, orders(studentToken, "3").getJSONObject(0).getString("orderid"));
        JSONObject detail = postJson("/comment/get_detail.do", "token", studentToken, "orderid", order).getJSONObject("data");
        assertEquals("教练讲得很细", detail.getJSONArray("detail").getJSONObject(0).getString("content"));
        String coachId = postJson("/data/get_coach.do", "token", studentToken, "page", "1")
                .getJSONObject("data").getJSONArray("coach").getJSONObject(0).getString("id");
        // With this single four-star comment, the coach's score reads 4.
        assertEquals("4", postJson("/course/get_coachinfo.do", "token", studentToken, "coachid", coachId)
                .getJSONObject("data").getJSONObject("coach").getString("score"));
    }

    @Test
    public void coachFinishesWithAndWithoutCouponUrgesAndOpensThread() throws Exception {
        people();
        String gifted = paidOrder("101");
        String plain = paidOrder("102");
        String taught = paidOrder("103");
        String commentedOrder = paidOrder("104");
        finished(taught);
        commented(commentedOrder, "不错", "5");
        // The coach buys coupon 1 and the payment notice completes the purchase, so the coach
        // holds one coupon to give.
        String tradeNo = postJson("/order/push_coupon_info.do", "token", coachToken, "id", "1")
                .getJSONObject("data").getString("out_trade_no");
        post("/order/feedback_zhifubao.do", "out_trade_no", tradeNo, "trade_status", "TRADE_SUCCESS");
        login(coach, PW);
        CoachIndentActivity a = start(CoachIndentActivity.class);
        waitFor("orders", () -> rows(a) == 4 && rowSays(a, gifted, "已支付"));

        // with a coupon: the gift dialog, the gift, then the finish
        row(a, gifted).findViewById(R.id.imageView_indentitem_StateDeal).performClick();
        // The click may show a progress dialog first, so the wait lasts until the latest dialog is
        // no longer one.
        waitFor("gift dialog", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog gift = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(texts(gift.getWindow().getDecorView()).contains("10元优惠券"));
        gift.findViewById(R.id.imageView_dialogCoupon_confirm).performClick();
        waitForToast("完成教学");
        waitFor("gifted order taught", () -> rowSays(a, gifted, "待评论"));
        assertTrue(!gift.isShowing());
        // The student now holds the coupon, worth 10.
        assertEquals("10", postJson("/data/get_mycoupon.do", "token", studentToken, "page", "1")
                .getJSONObject("data").getJSONArray("coupon").getJSONObject(0).getString("price"));

        // without coupons: the finish at once
        ShadowToast.reset();
        row(a, plain).findViewById(R.id.imageView_indentitem_StateDeal).performClick();
        // The toast record was just reset, so this wait cannot be met by the toast of the first
        // finish.
        waitForToast("完成教学");
        // The only coupon went with the first order, so no gift dialog follows and the latest
        // dialog is still the progress dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        waitFor("plain order taught", () -> rowSays(a, plain, "待评论"));

        // This order is already finished, so the same button urges a comment; the backend keeps
        // the reminder, which holds the order id.
        row(a, taught).findViewById(R.id.imageView_indentitem_StateDeal).performClick();
        waitForToast("催评价成功");
        assertTrue(backend.reminders().get(backend.reminders().size() - 1).contains(taught));

        // For a commented order, the button opens the thread with the order id.
        row(a, commentedOrder).findViewById(R.id.imageView_indentitem_StateDeal).performClick();
        Intent thread = nextStarted(a);
        assertEquals(CoachCommentDetail.class.getName(), thread.getComponent().getClassName());
        assertEquals(commentedOrder, thread.getStringExtra("infoId"));
    }

    @Test
    public void refusedThreadShowsTheRetryPanel() throws Exception {
        newLogin("0");
        // Every request is answered with code -5; the screen shows err_msg as a toast and reveals
        // the retry panel.
        answerAll("{\"ret_code\":-5,\"err_msg\":\"refused\"}");
        CoachCommentDetail a = start(CoachCommentDetail.class, intent(CoachCommentDetail.class).putExtra("infoId", "1"));
        waitForToast("refused");
        assertTrue(a.findViewById(R.id.rlayout_loadingerror).isShown());
    }

    @Test
    public void threadShowsCommentAndCoachReply() throws Exception {
        people();
        String order = paidOrder("110");
        commented(order, "教练很耐心", "5");
        login(coach, PW);
        CoachCommentDetail a = start(CoachCommentDetail.class, intent(CoachCommentDetail.class).putExtra("infoId", order));
        View thread = a.findViewById(R.id.drDoListView_info);
        // The thread shows the comment together with the name the student registered with.
        waitFor("thread", () -> texts(thread).contains("教练很耐心") && texts(thread).contains(student));

        // An empty reply is refused with a toast.
        click(a, R.id.button_CoachCommentDetail_CommitReply);
        assertEquals("回复信息不能为空", toast());
        type(a, R.id.editText_CoachCommentDetail_reply, "谢谢，下次见");
        click(a, R.id.button_CoachCommentDetail_CommitReply);
        // The sent reply joins the thread marked 我, and the earlier comment stays.
        waitFor("reply shown", () -> texts(thread).contains("谢谢，下次见") && texts(thread).contains("我"));
        assertTrue(texts(thread).contains("教练很耐心"));
        // The reply box is cleared after a successful send.
        assertEquals("", ((TextView) a.findViewById(R.id.editText_CoachCommentDetail_reply)).getText().toString());
        // The coach's reply moves the order to status 0.
        assertEquals(order, orders(coachToken, "0").getJSONObject(0).getString("orderid"));
    }
}
