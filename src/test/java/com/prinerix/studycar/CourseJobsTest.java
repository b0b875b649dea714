/*
 * Drives the student screens in Robolectric against the backend at ComParameter.URL. Each test
 * first creates coaches and publishes courses through JSON posts, logs a student in, then starts a
 * screen and waits until its list or fields show what the backend holds. The list screens share
 * one adapter layout that rows(), loadMore() and header() rely on: position 0 is the
 * pull-to-refresh header, the last position is the load-more footer, and the course rows sit
 * between. A purchase is completed by posting the payment notice after the pay screen has loaded,
 * which lets the coach finish the order and the student comment on it. Backend failures come from
 * offline(), restoreBackend() and answerAll(), and the list screens are expected to recover
 * through a tap on their error view.
 */
package com.prinerix.studycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.prinerix.studycar.activity.common.IndentPay;
import com.prinerix.studycar.activity.student.StuCoachComment;
import com.prinerix.studycar.activity.student.StuCoachDetail;
import com.prinerix.studycar.activity.student.StuCoachFreeCourse;
import com.prinerix.studycar.activity.student.StuConfirmOrder;
import com.prinerix.studycar.activity.student.StuMainActivity;
import com.prinerix.studycar.activity.student.StuMyCoach;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The student's course, coach, order, payment and my-coaches screens, with courses of coaches in 杭州市. */
public class CourseJobsTest extends TestSupport {

    /** A coach working in 杭州市 with one training ground (the cached login stays as it was). */
    private class Coach {
        /**
         * The name ends with the phone digits from index 7 on, so coaches of one run get different
         * names while their phones differ in that tail; token is the login answer's data.token and
         * signs every later post for this coach.
         */
        final String phone = newPhone(), name = "杭教练" + phone.substring(7), token;

        /**
         * Registers with type "0", logs in with the MD5 digest of the password, sets the name and
         * city, and adds one training ground named after the coach, which publish() reads back as
         * the course location.
         */
        Coach() throws Exception {
            register(phone, "pw123456", "0");
            token = postJson("/user/login.do", "phoneNum", phone, "password", StringUtils.strToMD5("pw123456"))
                    .getJSONObject("data").getString("token");
            postJson("/user/update/name.do", "token", token, "name", name);
            postJson("/user/update/city.do", "token", token, "cityid", "330100");
            postJson("/data/add_location.do", "token", token, "name", name + "训练场");
        }
    }

    /** "yyyy-MM-dd" of today plus days. */
    private static String day(int days) {
        // Calendar.add rolls the month and year over, so day(1) on the last day of a month gives
        // the first of the next; the default time zone decides the date.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** Publishes courses "category,start,duration,price,capacity" on that day; returns the day's courses. */
    private JSONArray publish(Coach coach, String date, String... specs) throws Exception {
        // The first location of the coach is used; a Coach adds exactly one, its training ground.
        String location = postJson("/data/get_locationlist.do", "token", coach.token)
                .getJSONArray("data").getJSONObject(0).getString("id");
        JSONArray courses = new JSONArray();
        for (String spec : specs) {
            // Each spec is split into category, start, duration in hours, price and capacity:
            // "2,10:00,1,90,1" is a category 2 course from 10:00 to 11:00 at 90 for one student.
            // The tests below show categories 1, 2 and 3 as 科目二, 科目三 and 陪练.
            String[] f = spec.split(",");
            courses.put(new JSONObject().put("category", f[0]).put("start", f[1]).put("duration", f[2])
                    .put("price", f[3]).put("capacity", f[4]).put("positionid", location));
        }
        // All of the day's courses travel as one JSON array string in the "courses" field, and
        // add_course must answer ret_code 0.
        assertEquals(0, postJson("/course/add_course.do", "token", coach.token, "date", date, "courses",
                courses.toString()).getInt("ret_code"));
        // The day's courses are read back so callers get the course and coach ids the backend
        // assigned; the tests pick them by position in the order they were published.
        String[] ymd = date.split("-");
        return postJson("/course/get_course.do", "token", coach.token, "year", ymd[0], "month", ymd[1], "day", ymd[2])
                .getJSONObject("data").getJSONArray("courses");
    }

    /** The rows of a list screen's course list (header and footer left out). */
    private static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        // Positions 0 and count-1 are the header and footer, so the rows are positions 1 to
        // count-2; with a count of 17 this gives 15 rows. Each view is built fresh without a
        // convertView, so reading it does not touch the views on screen.
        for (int i = 0; i < list.getAdapter().getCount() - 2; i++) {
            rows.add(list.getAdapter().getView(i + 1, null, list));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> column(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
            out.add(text(row, id));
        }
        return out;
    }

    /** Uploads a head picture (multipart, file field "p") as the app does. */
    private static void uploadHead(String token, byte[] png) throws Exception {
        // The multipart body is written by hand: the token field, then the PNG as file field "p"
        // named h.png, then the closing delimiter. The boundary XyZ in the header must match every
        // delimiter in the body.
        HttpURLConnection c = (HttpURLConnection) new URL(ComParameter.URL + "/user/update/headpic.do").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token
                    + "\r\n--XyZ\r\nContent-Disposition: form-data; name=\"p\"; filename=\"h.png\"\r\n"
                    + "Content-Type: image/png\r\n\r\n").getBytes("UTF-8"));
            out.write(png);
            out.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
        }
        // Reading the input stream sends the request and throws on an HTTP error status; the JSON
        // answer must also hold ret_code 0.
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"ret_code\":0"));
    }

    /** The cached student orders the course on the pay screen; the test posts the payment notice. */
    private void paid(String courseId) {
        // The wait for a non-empty pay price shows the pay info has arrived; only then is the
        // notice posted, naming the trade by ComParameter.OUT_TRADE_NO, and the backend must
        // answer "success".
        IndentPay pay = start(IndentPay.class, intent(IndentPay.class).putExtra("infoId", courseId));
        waitFor("pay info", () -> text(pay, R.id.textView_indentPay_payPrice).length() > 0);
        assertEquals("success", post("/order/feedback_zhifubao.do", "out_trade_no", ComParameter.OUT_TRADE_NO,
                "trade_status", "TRADE_SUCCESS"));
    }

    /** Paid, taught by the coach, then commented by the student with stars. */
    private void commented(Coach coach, String student, String courseId, String stars, String comment) throws Exception {
        paid(courseId);
        // Takes the first order the coach lists under status "1". In coachComments each earlier
        // order has already been finished by the time of the next payment, so this first order is
        // taken to be the one just paid.
        String order = postJson("/order/coach/get_orders.do", "token", coach.token, "page", "1", "status", "1")
                .getJSONObject("data").getJSONArray("orders").getJSONObject(0).getString("orderid");
        assertEquals(0, postJson("/order/coach/finish.do", "token", coach.token, "orderid", order).getInt("ret_code"));
        // The steps run in order: payment, the coach's finish, then the comment posted with the
        // student's token, with the stars sent as a string.
        assertEquals(0, postJson("/comment/comment.do", "token", student, "orderid", order, "comment", comment,
                "stars", stars).getInt("ret_code"));
    }

    /** Clicks the list's footer ("点击加载更多"). */
    private static void loadMore(ListView list) {
        // The footer is the adapter's last position. Its first child must read "点击加载更多" before it
        // is clicked, so the test fails if the footer shows any other text.
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("点击加载更多", ((TextView) footer.getChildAt(0)).getText().toString());
        footer.getChildAt(0).performClick();
    }

    private static void waitRows(String what, ListView list, java.util.function.Predicate<List<View>> cond) {
        // A list counts as loaded only when it is visible and has an adapter; the rows are built
        // anew at each poll, so cond always sees the adapter's current data.
        waitFor(what, () -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null
                && cond.test(rows(list)));
    }

    /** Load more with no backend: the error view, a tap on it with the backend back, then the rows again. */
    private void failLoadMoreAndRetry(Activity screen, ListView list, int rows) {
        // The backend goes offline before the footer tap and comes back before the error view is
        // tapped. The retry must then show exactly the given number of rows (15 for a course page,
        // 10 for comments), so a retry that kept the earlier rows and appended to them would fail.
        offline();
        loadMore(list);
        waitFor("error view", () -> screen.findViewById(R.id.rlayout_loadingerror).getVisibility() == View.VISIBLE);
        restoreBackend();
        click(screen, R.id.rlayout_loadingerror);
        waitRows("retried", list, r -> r.size() == rows);
    }

    /** The pull-to-refresh header's text; a pull shows how the last refresh ended on its second line. */
    private static String header(ListView list) {
        // Position 0 is the refresh header; its first child holds the text, which after a pull
        // carries the last refresh on its second line.
        return ((TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0)).getText().toString();
    }

    @Test
    public void courseList() throws Exception {
        Coach coach = new Coach();
        // The three days hold 6, 6 and 5 courses, 17 in all, so a first page of 15 rows ends
        // inside day 3 and load more brings the last two.
        String d1 = day(1), d2 = day(2), d3 = day(3);
        publish(coach, d1, "1,08:00,2,120,2", "2,10:00,1,90,1", "3,13:00,2,150,3", "1,15:00,1,80,1", "2,17:00,2,60,2", "1,19:00,1,100,1");
        // The second day's courses are kept for their ids; its 55 is the lowest price published,
        // which the price tab must put first.
        JSONArray second = publish(coach, d2, "1,08:00,2,120,2", "2,10:00,1,90,1", "3,13:00,2,150,3", "1,15:00,1,80,1", "2,17:00,2,55,2", "1,19:00,1,100,1");
        publish(coach, d3, "1,08:00,2,120,2", "2,10:00,1,90,1", "3,13:00,2,150,3", "1,15:00,1,80,1", "2,17:00,2,70,2");
        newLogin("1");
        // Sets the city the main screen starts with; the labels checked below begin with it.
        ComParameter.LOCATION_CITY = "杭州市";

        // no backend: the error view, then a tap on it loads the list
        offline();
        // The controller is built and set up by hand so that the screen can later be paused,
        // stopped, restarted and resumed through it.
        ActivityController<StuMainActivity> home = Robolectric.buildActivity(StuMainActivity.class);
        StuMainActivity main = home.get();
        home.setup();
        waitFor("error view", () -> main.findViewById(R.id.rlayout_loadingerror).getVisibility() == View.VISIBLE);
        restoreBackend();
        ListView list = main.findViewById(R.id.drDoListView_info);
        click(main, R.id.rlayout_loadingerror);
        waitRows("first page", list, r -> r.size() == 15);
        assertEquals("[杭州市, 全部, 科目二, 科目三, 陪练, 综合, 价格, 评分, 时间]", texts(main).subList(0, 9).toString());
        // Row 0 is d1's 08:00 course: category 1 shown as 科目二, a score of 0.0 because the coach
        // has no comments yet, and capacity 2 shown as 1人报名可带2人.
        assertEquals("[" + coach.name + ", 0.0分, 科目二, " + d1 + " 08:00-10:00, " + coach.name + "训练场, ￥120, 1人报名可带2人]",
                texts(rows(list).get(0)).toString());
        // load more past 15 rows: the rest of the third day
        loadMore(list);
        // At least 17 rows, because load more appends the second page to the first.
        waitRows("second page", list, r -> r.size() >= 17);
        assertEquals(d3 + " 17:00-19:00", text(rows(list).get(16), R.id.textView_mainitem_CourseStudyTime));
        // leaving and coming back reloads page 1, and load more goes on from page 2
        home.pause().stop().restart().resume();
        waitRows("back", list, r -> r.size() == 15);
        loadMore(list);
        waitRows("back, page 2", list, r -> r.size() >= 17);
        assertEquals(d3 + " 17:00-19:00", text(rows(list).get(16), R.id.textView_mainitem_CourseStudyTime));

        // the three sort tabs; after the composite one, load more goes on from page 2 again
        click(main, R.id.textView_stumain_composite_label);
        waitRows("by date", list, r -> r.size() == 15);
        loadMore(list);
        waitRows("by date, page 2", list, r -> r.size() >= 17);
        assertEquals(d3 + " 17:00-19:00", text(rows(list).get(16), R.id.textView_mainitem_CourseStudyTime));
        click(main, R.id.textView_stumain_price_label);
        // The lowest price, ￥55, must come first; the loop then checks that prices never fall,
        // parsing the number after ￥.
        waitRows("by price", list, r -> !r.isEmpty() && text(r.get(0), R.id.textView_mainitem_CoursePrice).equals("￥55"));
        List<String> prices = column(list, R.id.textView_mainitem_CoursePrice);
        for (int i = 1; i < prices.size(); i++) {
            assertTrue(prices.toString(), Double.parseDouble(prices.get(i - 1).substring(1)) <= Double.parseDouble(prices.get(i).substring(1)));
        }
        click(main, R.id.textView_stumain_score_label);
        waitRows("by score", list, r -> r.size() == 15);
        // Scores are compared as strings in falling order, which matches numeric order while every
        // score has a single digit before the point, such as "0.0分".
        List<String> scores = column(list, R.id.textView_mainitem_Score);
        for (int i = 1; i < scores.size(); i++) {
            assertTrue(scores.toString(), scores.get(i - 1).compareTo(scores.get(i)) >= 0);
        }
        // The sorted list must come back whole, with 15 rows, after a failed load more.
        failLoadMoreAndRetry(main, list, 15);

        // pull to refresh shows a course published meanwhile
        publish(coach, d1, "2,06:00,1,65,1");
        pullDown(list);
        waitRows("refresh", list, r -> r.size() == 15 && text(r.get(0), R.id.textView_mainitem_CourseStudyTime).equals(d1 + " 06:00-7:00"));
        // the next pull shows that this refresh went well, though requests failed before it
        pullDown(list);
        // A second pull, read at once, shows "正在刷新..." with the last refresh time on the next
        // line.
        assertTrue(header(list), header(list).startsWith("正在刷新...\n上次刷新："));
        waitRows("refreshed again", list, r -> r.size() == 15);

        // category tab 科目三
        GridView tabs = main.findViewById(R.id.gridView_StuMainActivity_label);
        // Tab position 2 is 科目三; the click passes the view built for that position, with the same
        // position and id.
        tabs.performItemClick(tabs.getAdapter().getView(2, null, tabs), 2, 2);
        waitRows("科目三", list, r -> !r.isEmpty() && column(list, R.id.textView_mainitem_CourseName).stream().allMatch("科目三"::equals));
        // Position 0 is 全部; the return of a 陪练 row shows that the category filter is off again.
        tabs.performItemClick(tabs.getAdapter().getView(0, null, tabs), 0, 0);
        waitRows("全部", list, r -> column(list, R.id.textView_mainitem_CourseName).contains("陪练"));

        // date and start time by the pickers: the second day from 10:00
        click(main, R.id.textView_stumain_time_label);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lLayout_stumain_timeSelect).getVisibility());
        click(main, R.id.textView_stumain_year);
        String[] ymd = d2.split("-");
        // The date picker is answered with d2's year, month and day as numbers, and the start time
        // with 10:00.
        pick(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
        click(main, R.id.textView_stumain_startTime);
        pick(10, 0);
        assertEquals("10:00", ((TextView) main.findViewById(R.id.textView_stumain_startTime)).getText().toString());
        click(main, R.id.button_stumain_Confirm);
        // Only d2's courses starting at 10:00 or later remain, five of its six in start order, and
        // none of d3's, so the date filter keeps that one day.
        waitRows("filtered", list, r -> r.size() == 5);
        assertEquals("[" + d2 + " 10:00-11:00, " + d2 + " 13:00-15:00, " + d2 + " 15:00-16:00, " + d2 + " 17:00-19:00, "
                + d2 + " 19:00-20:00]", column(list, R.id.textView_mainitem_CourseStudyTime).toString());

        // a row opens the confirm order screen with its course, the coach block the coach
        list.performItemClick(rows(list).get(0), 1, 1);
        Intent order = nextStarted(main);
        assertEquals(StuConfirmOrder.class.getName(), order.getComponent().getClassName());
        assertEquals(second.getJSONObject(1).getString("courseid"), order.getStringExtra("infoId"));
        assertEquals("90", order.getStringExtra("coursePrice"));
        // The coach block inside a row opens the coach detail instead of the order screen, passing
        // the course's coachid.
        rows(list).get(0).findViewById(R.id.llayout__mainitem_CoachInfo).performClick();
        Intent coachIntent = nextStarted(main);
        assertEquals(StuCoachDetail.class.getName(), coachIntent.getComponent().getClassName());
        assertEquals(second.getJSONObject(1).getString("coachid"), coachIntent.getStringExtra("infoId"));
    }

    @Test
    public void coachDetail() throws Exception {
        Coach coach = new Coach();
        JSONArray courses = publish(coach, day(10), "1,08:00,2,100,2", "2,10:00,1,120,1", "3,13:00,2,140,2");
        String student = newLogin("1");
        // One paid, finished and commented course with 4 stars should give a score of 4.0 and one
        // student.
        commented(coach, student, courses.getJSONObject(0).getString("courseid"), "4", "很耐心");
        // The picture comes from the test resources; the headpic path in the coach info, joined to
        // ComParameter.URL, gives the URI the image loader caches the bitmap under.
        uploadHead(coach.token, CourseJobsTest.class.getResourceAsStream("/backend/ad/1.png").readAllBytes());
        String coachId = courses.getJSONObject(0).getString("coachid");
        String headpic = ComParameter.URL + postJson("/course/get_coachinfo.do", "coachid", coachId)
                .getJSONObject("data").getJSONObject("coach").getString("headpic");

        StuCoachDetail detail = start(StuCoachDetail.class, intent(StuCoachDetail.class).putExtra("infoId", coachId));
        waitFor("coach", () -> detail.findViewById(R.id.lLayout_stuCoachDetail_container).getVisibility() == View.VISIBLE);
        List<String> shown = texts(detail);
        // The average price shown is the mean of the three course prices, (100+120+140)/3 = 120,
        // whatever their durations.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(coach.name + "教练", coach.name, "4.0分",
                "学员数：1", "平均单价：120元/小时", "常用训练基地：" + coach.name + "训练场")));
        assertEquals(4.0f, ((RatingBar) detail.findViewById(R.id.ratingBar_stuCoachDetail_score)).getRating(), 0.01f);
        // The head picture counts as loaded once the image loader's memory cache holds a bitmap
        // for its full URI.
        waitFor("head picture", () -> !MemoryCacheUtils.findCachedBitmapsForImageUri(headpic,
                ImageLoader.getInstance().getMemoryCache()).isEmpty());

        // Both the course button and the comment icon open their screens with the same coach id as
        // infoId.
        click(detail, R.id.button_stuCoachDetail_coachCourse);
        Intent free = nextStarted(detail);
        assertEquals(StuCoachFreeCourse.class.getName(), free.getComponent().getClassName());
        assertEquals(coachId, free.getStringExtra("infoId"));
        click(detail, R.id.imageView_stuCoachDetail_comment);
        Intent comments = nextStarted(detail);
        assertEquals(StuCoachComment.class.getName(), comments.getComponent().getClassName());
        assertEquals(coachId, comments.getStringExtra("infoId"));
    }

    @Test
    public void freeCourses() throws Exception {
        Coach coach = new Coach();
        JSONArray courses = publish(coach, day(11), "1,08:00,2,100,2", "2,10:00,1,120,1", "3,13:00,2,140,2");
        newLogin("1");
        // The paid 08:00 course drops out of the free list, leaving the category 2 and 3 courses,
        // shown as 科目三 and 陪练.
        paid(courses.getJSONObject(0).getString("courseid"));
        String coachId = courses.getJSONObject(0).getString("coachid");

        StuCoachFreeCourse free = start(StuCoachFreeCourse.class, intent(StuCoachFreeCourse.class).putExtra("infoId", coachId));
        ListView list = free.findViewById(R.id.drDoListView_info);
        waitRows("free courses", list, r -> r.size() == 2);
        assertEquals("[科目三, 陪练]", column(list, R.id.textView_mainitem_CourseName).toString());
        // Rows on this screen hide the coach block, since every course belongs to the same coach.
        assertEquals(View.GONE, rows(list).get(0).findViewById(R.id.llayout__mainitem_CoachInfo).getVisibility());
        GridView tabs = free.findViewById(R.id.gridView_StuMainActivity_label);
        // Tab position 3 is 陪练, which leaves the category 3 course at 13:00, index 2 of those
        // published, at a price of 140.
        tabs.performItemClick(tabs.getAdapter().getView(3, null, tabs), 3, 3);
        waitRows("陪练", list, r -> r.size() == 1);
        assertEquals(day(11) + " 13:00-15:00", text(rows(list).get(0), R.id.textView_mainitem_CourseStudyTime));
        list.performItemClick(rows(list).get(0), 1, 1);
        Intent order = nextStarted(free);
        assertEquals(StuConfirmOrder.class.getName(), order.getComponent().getClassName());
        assertEquals(courses.getJSONObject(2).getString("courseid"), order.getStringExtra("infoId"));
        assertEquals("140", order.getStringExtra("coursePrice"));
        // the coach takes that course back: a refresh leaves no rows
        postJson("/course/delete_course.do", "token", coach.token, "courseid", courses.getJSONObject(2).getString("courseid"));
        // After the coach deletes that course, a refresh with the 陪练 tab still selected must leave
        // the list empty.
        pullDown(list);
        waitRows("none left", list, List::isEmpty);
    }

    @Test
    public void freeCoursesRetryAFailedLoadMore() throws Exception {
        Coach coach = new Coach();
        // Sixteen identical one-student courses are one more than a page of 15, so after the
        // retried first page, load more brings exactly one row.
        String[] sixteen = new String[16];
        Arrays.fill(sixteen, "1,08:00,1,100,1");
        String coachId = publish(coach, day(17), sixteen).getJSONObject(0).getString("coachid");
        newLogin("1");
        StuCoachFreeCourse free = start(StuCoachFreeCourse.class, intent(StuCoachFreeCourse.class).putExtra("infoId", coachId));
        ListView list = free.findViewById(R.id.drDoListView_info);
        waitRows("first page", list, r -> r.size() == 15);
        failLoadMoreAndRetry(free, list, 15);
        loadMore(list);
        waitRows("second page", list, r -> r.size() == 16);
    }

    @Test
    public void coachComments() throws Exception {
        Coach coach = new Coach();
        // Six courses on one day and five on the next give 11 comments, one more than a comment
        // page of 10.
        String[] six = {"1,07:00,1,100,1", "1,08:00,1,100,1", "1,09:00,1,100,1", "1,10:00,1,100,1", "1,11:00,1,100,1",
                "1,12:00,1,100,1"};
        JSONArray courses = publish(coach, day(12), six);
        JSONArray more = publish(coach, day(13), Arrays.copyOf(six, 5));
        String student = newLogin("1");
        // Comments 评论1 to 评论11 are posted in order, all with five stars, each after its own
        // payment and finish.
        for (int i = 0; i < 11; i++) {
            JSONObject course = i < 6 ? courses.getJSONObject(i) : more.getJSONObject(i - 6);
            commented(coach, student, course.getString("courseid"), "5", "评论" + (i + 1));
        }

        StuCoachComment page = start(StuCoachComment.class,
                intent(StuCoachComment.class).putExtra("infoId", courses.getJSONObject(0).getString("coachid")));
        ListView list = page.findViewById(R.id.drDoListView_info);
        waitRows("first ten", list, r -> r.size() == 10);
        // The newest comment comes first: row 0 carries 评论11, the student's name as get_info
        // returns it, and a time of the form yyyy-MM-dd HH:mm.
        View newest = rows(list).get(0);
        assertEquals("评论11", text(newest, R.id.textView_commentdetail_item_info));
        assertEquals(postJson("/user/get_info.do", "token", student).getJSONObject("data").getString("name"),
                text(newest, R.id.textView_commentdetail_item_name));
        assertTrue(text(newest, R.id.textView_commentdetail_item_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        loadMore(list);
        waitRows("eleventh", list, r -> r.size() == 11);
        // The second page holds only the oldest comment, 评论1, as row 10.
        assertEquals("评论1", text(rows(list).get(10), R.id.textView_commentdetail_item_info));

        // pull to refresh starts the pages again
        pullDown(list);
        waitRows("refreshed", list, r -> r.size() == 10);
        // a failed load more, retried from the error view, starts the pages again
        failLoadMoreAndRetry(page, list, 10);
        loadMore(list);
        waitRows("eleventh again", list, r -> r.size() == 11);
    }

    @Test
    public void coachWithoutCommentsShowsTheList() throws Exception {
        Coach coach = new Coach();
        String coachId = publish(coach, day(14), "1,07:00,1,100,1").getJSONObject(0).getString("coachid");
        newLogin("1");
        StuCoachComment page = start(StuCoachComment.class, intent(StuCoachComment.class).putExtra("infoId", coachId));
        // With no comments the list must still become visible, and the loading view must be gone,
        // rather than staying on loading.
        waitFor("the empty list", () -> page.findViewById(R.id.drDoListView_info).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.rlayout_loading).getVisibility());
    }

    @Test
    public void listsKeepAnErrorAnswerAndRetryFromIt() throws Exception {
        String coachId = publish(new Coach(), day(18), "1,07:00,1,100,1").getJSONObject(0).getString("coachid");
        newLogin("1");
        // answerAll is given a refusal with ret_code 1 before the four screens start, so each must
        // show its error view; once the backend is back, a tap on each error view must bring up
        // its list.
        answerAll("{\"ret_code\":1,\"err_msg\":\"x\"}");
        List<Activity> screens = Arrays.asList(start(StuMainActivity.class), start(StuMyCoach.class),
                start(StuCoachFreeCourse.class, intent(StuCoachFreeCourse.class).putExtra("infoId", coachId)),
                start(StuCoachComment.class, intent(StuCoachComment.class).putExtra("infoId", coachId)));
        for (Activity screen : screens) {
            waitFor("error view", () -> screen.findViewById(R.id.rlayout_loadingerror).getVisibility() == View.VISIBLE);
        }
        restoreBackend();
        for (Activity screen : screens) {
            click(screen, R.id.rlayout_loadingerror);
            waitFor("the list", () -> screen.findViewById(R.id.drDoListView_info).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void confirmOrder() throws Exception {
        Coach coach = new Coach();
        JSONArray courses = publish(coach, day(14), "2,09:00,2,100,3");
        newLogin("1");
        String courseId = courses.getJSONObject(0).getString("courseid");
        StuConfirmOrder confirm = start(StuConfirmOrder.class,
                intent(StuConfirmOrder.class).putExtra("infoId", courseId).putExtra("coursePrice", "100"));
        waitFor("order", () -> text(confirm, R.id.textView_stuConfirmOrder_coachName).equals(coach.name));
        List<String> shown = texts(confirm);
        // Nothing has been paid or commented for this coach yet, hence a score of 0.0 and 0人. The
        // price shows as 100.0 per hour, category 2 as 科目三, 09:00 plus two hours, and capacity 3.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("确认订单", coach.name, "0.0", "0人",
                "100.0元/小时", coach.name + "训练场", "科目三", day(14) + " 09:00-11:00", "1人报名可带3人", "￥100")));
        // The buy button opens the pay screen with the same course id.
        click(confirm, R.id.button_StuConfirmOrder_buy);
        Intent pay = nextStarted(confirm);
        assertEquals(IndentPay.class.getName(), pay.getComponent().getClassName());
        assertEquals(courseId, pay.getStringExtra("infoId"));
    }

    @Test
    public void payOrder() throws Exception {
        Coach coach = new Coach();
        JSONArray courses = publish(coach, day(15), "1,08:00,2,100,2", "1,10:00,2,100,2");
        newLogin("1");
        // Paying the first course makes the student this coach's trainee, who is then the first
        // entry get_trainee returns below.
        paid(courses.getJSONObject(0).getString("courseid"));
        // the coach buys a 10 yuan coupon (paid by the notice) and gives it to his trainee
        String trade = postJson("/order/push_coupon_info.do", "token", coach.token, "id", "1")
                .getJSONObject("data").getString("out_trade_no");
        post("/order/feedback_zhifubao.do", "out_trade_no", trade, "trade_status", "TRADE_SUCCESS");
        String coupon = postJson("/data/get_mycoupon.do", "token", coach.token, "page", "1")
                .getJSONObject("data").getJSONArray("coupon").getJSONObject(0).getString("id");
        String trainee = postJson("/data/get_trainee.do", "token", coach.token, "page", "1")
                .getJSONObject("data").getJSONArray("trainee").getJSONObject(0).getString("id");
        postJson("/data/give_coupon.do", "token", coach.token, "couponOrderId", coupon, "traineeId", trainee);

        String courseId = courses.getJSONObject(1).getString("courseid");
        IndentPay pay = start(IndentPay.class, intent(IndentPay.class).putExtra("infoId", courseId));
        waitFor("pay info", () -> text(pay, R.id.textView_indentPay_payPrice).length() > 0);
        // The price of 100 less the coupon's 10 leaves 90 to pay. The private field aliPayInfo,
        // read by reflection, must carry the same 90 as total_fee.
        assertEquals("￥100 ￥10 ￥90", text(pay, R.id.textView_indentPay_price) + " "
                + text(pay, R.id.textView_indentPay_couponPrice) + " " + text(pay, R.id.textView_indentPay_payPrice));
        java.lang.reflect.Field info = IndentPay.class.getDeclaredField("aliPayInfo");
        info.setAccessible(true);
        assertTrue((String) info.get(pay), ((String) info.get(pay)).contains("&total_fee=\"90\"&"));

        click(pay, R.id.textView_indentPay_weixinPay);
        waitForToast("没有安装微信");
        // After the second payment option is tapped, both "支付失败" and "已取消课程锁定" must have been
        // shown as toasts.
        click(pay, R.id.textView_indentPay_aliPay);
        waitForToast("已取消课程锁定");
        assertTrue(ShadowToast.showedToast("支付失败"));
        // list.do with category -1 and empty city, date, sort and start returns this coach's free
        // courses. The only one must be the second course, so it is free again after the failed
        // payment.
        JSONArray free = postJson("/course/list.do", "category", "-1", "citycode", "", "coachid", courses
                .getJSONObject(1).getString("coachid"), "date", "", "page", "1", "sort", "", "start", "")
                .getJSONObject("data").getJSONArray("course");
        assertEquals(1, free.length());
        assertEquals(courseId, free.getJSONObject(0).getString("courseid"));
    }

    /** After the pay info failed, a payment tap is refused instead of holding an order. */
    @Test
    public void payWithoutPayInfoIsRefused() throws Exception {
        newLogin("1");
        offline();
        IndentPay pay = start(IndentPay.class, intent(IndentPay.class).putExtra("infoId", "1"));
        // With the backend offline the pay info request fails and a toast appears; a payment tap
        // afterwards must show 未获取到支付信息.
        waitFor("the failed pay info", () -> toast() != null);
        click(pay, R.id.textView_indentPay_weixinPay);
        assertEquals("未获取到支付信息", toast());
    }

    @Test
    public void myCoaches() throws Exception {
        Coach first = new Coach(), second = new Coach();
        JSONArray a = publish(first, day(16), "1,08:00,2,100,2");
        JSONArray b = publish(second, day(16), "1,08:00,2,100,2");
        newLogin("1");
        // The student pays one course of the first coach, then one of the second, so both become
        // the student's coaches.
        paid(a.getJSONObject(0).getString("courseid"));
        paid(b.getJSONObject(0).getString("courseid"));

        StuMyCoach mine = start(StuMyCoach.class);
        ListView list = mine.findViewById(R.id.drDoListView_info);
        waitRows("coaches", list, r -> r.size() == 2);
        // The coach paid last is listed first. Row 1 is therefore the first coach, and its
        // container opens the coach detail with that coach's id.
        assertEquals("[" + second.name + ", " + first.name + "]", column(list, R.id.textView_mycoach_item_name).toString());
        assertEquals("[" + second.phone + ", " + first.phone + "]", column(list, R.id.textView_mycoach_item_phone).toString());
        rows(list).get(1).findViewById(R.id.rLayout_stu_mycoach_container).performClick();
        Intent coach = nextStarted(mine);
        assertEquals(StuCoachDetail.class.getName(), coach.getComponent().getClassName());
        assertEquals(a.getJSONObject(0).getString("coachid"), coach.getStringExtra("infoId"));
    }
}
