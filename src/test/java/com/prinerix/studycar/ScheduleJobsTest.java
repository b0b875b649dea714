/*
 * Drives the coach's schedule screens against the test backend: courses are published through the
 * backend first, then the calendar, day schedule, add schedule and address screens are tapped as a
 * coach would. Checks pair what a screen shows with what the backend holds afterwards, such as a
 * day's course count after a delete or the fields of a published course. Several steps need a
 * laid-out window, so the list and card helpers idle briefly before reading views. Failures are
 * forced with offline and answerAll and cleared with restoreBackend, so the error and retry paths
 * run on the same screen.
 */
package com.prinerix.studycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.prinerix.studycar.activity.coach.CoachAddrManage;
import com.prinerix.studycar.activity.coach.CoachAddressAdd;
import com.prinerix.studycar.activity.coach.CoachMainActivity;
import com.prinerix.studycar.activity.coach.CoachSchedule;
import com.prinerix.studycar.activity.coach.CoachScheduleAdded;
import com.prinerix.studycar.adapter.CalendarViewAdapter;
import com.prinerix.studycar.custom.CalendarCard;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

/** The coach's calendar, day schedule, add schedule and addresses, driven from their screens. */
public class ScheduleJobsTest extends TestSupport {

    /** Lays out the window and gives the visible rows of a list. */
    private static ListView list(Activity activity, int id) {
        // Idling lets the list lay out its rows; getChildAt and getChildCount only see rows that
        // are on screen.
        idleFor(50);
        return (ListView) activity.findViewById(id);
    }

    /** The title's right area, holding the 编辑/完成 texts; a tap on it enters edit mode. */
    private static View titleRight(Activity activity) {
        // tv_editaddr sits two levels inside the clickable area, so its grandparent is returned.
        return (View) activity.findViewById(R.id.tv_editaddr).getParent().getParent();
    }

    /** Taps a view of a row of the add screen's list. */
    private static void tapRow(Activity activity, int row, int id) {
        assertTrue(list(activity, R.id.listView_coachschedule_added).getChildAt(row).findViewById(id).performClick());
    }

    /** Publishes courses of the given durations on that day through the backend; returns the coach's token. */
    private String coachWithCourses(String... dayAndDurations) throws Exception {
        // Each entry is a date followed by durations, such as "2026-12-20 1 1 1": one course per
        // duration, the i-th starting at (7+i):00, so 8:00, 9:00 and 10:00, each with capacity 2,
        // category 1 and price 100 at the one location added here.
        String token = newLogin("0");
        post("/data/add_location.do", "token", token, "name", "南门训练场");
        // The coach has just this one location, so the first id in the list is the one added.
        String id = postJson("/data/get_locationlist.do", "token", token).getJSONArray("data").getJSONObject(0).getString("id");
        for (String entry : dayAndDurations) {
            String[] parts = entry.split(" ");
            JSONArray courses = new JSONArray();
            for (int i = 1; i < parts.length; i++) {
                courses.put(new JSONObject().put("capacity", "2").put("category", "1").put("duration", parts[i])
                        .put("positionid", id).put("price", "100").put("start", (7 + i) + ":00"));
            }
            post("/course/add_course.do", "token", token, "date", parts[0], "courses", courses.toString());
        }
        return token;
    }

    /** The backend's courses of the coach on that day. */
    private static JSONArray courses(String token, String year, String month, String day) throws Exception {
        // Year, month and day are sent as separate strings, the month numbered from 1.
        return postJson("/course/get_course.do", "token", token, "year", year, "month", month, "day", day)
                .getJSONObject("data").getJSONArray("courses");
    }

    /** The calendar card on show. */
    private static CalendarCard card(Activity activity) {
        idleFor(50);
        ViewPager pager = activity.findViewById(R.id.vp_calendar);
        // The pager's adapter holds three cards used in turn; the current item modulo 3 picks the
        // one on show.
        return ((CalendarViewAdapter<CalendarCard>) pager.getAdapter()).getAllItems()[pager.getCurrentItem() % 3];
    }

    private static String day(Calendar month, int day) {
        // Calendar months count from zero, so one is added; month and day are zero-padded, as in
        // 2026-03-05.
        return String.format("%d-%02d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1, day);
    }

    private static String title(Calendar month) {
        // Same month numbering, unpadded, as the calendar's title shows it, for example 2026年3月.
        return month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月";
    }

    @Test
    public void calendarShowsMonthsCountsAndOpensADay() throws Exception {
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        next.add(Calendar.MONTH, 1);
        Calendar previous = (Calendar) now.clone();
        previous.add(Calendar.MONTH, -1);
        // This month gets two courses of 1 and 2 hours (2节/3h), next month one of 2 hours (1节/2h),
        // last month three of 1 hour (3节/3h); days 5, 10 and 20 exist in every month.
        coachWithCourses(day(now, 5) + " 1 2", day(next, 10) + " 2", day(previous, 20) + " 1 1 1");
        CoachMainActivity main = start(CoachMainActivity.class);
        waitFor("this month's counts", () -> ScheduleRulesTest.drawn(card(main)).contains("2节/3h"));
        assertTrue(texts(main).contains(title(now)));

        click(main, R.id.btnNextMonth);
        waitFor("next month's counts", () -> ScheduleRulesTest.drawn(card(main)).contains("1节/2h"));
        assertTrue(texts(main).contains(title(next)));
        // The old month's count must be gone, so the card was redrawn and not just added to.
        assertFalse(ScheduleRulesTest.drawn(card(main)).contains("2节/3h"));
        click(main, R.id.btnPreMonth);
        // Two taps back from next month reach the previous month.
        click(main, R.id.btnPreMonth);
        waitFor("previous month's counts", () -> ScheduleRulesTest.drawn(card(main)).contains("3节/3h"));
        assertTrue(texts(main).contains(title(previous)));

        CalendarCard card = card(main);
        Calendar first = (Calendar) previous.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The card is a Sunday-first grid of 7 columns and 6 rows, and the 20th sits 19 cells
        // after the first day's cell; if the 1st is a Tuesday, DAY_OF_WEEK 3 gives offset 2, so
        // cell 21 is column 0, row 3, and the touch goes to the centre of that cell.
        int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + 20 - 1;
        float x = (cell % 7 + 0.5f) * card.getWidth() / 7, y = (cell / 7 + 0.5f) * card.getHeight() / 6;
        // A down and then an up at the same point, 10 ms apart, make a tap.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        Intent open = nextStarted(main);
        assertEquals(CoachSchedule.class.getName(), open.getComponent().getClassName());
        // The date is passed unpadded, for example 2026-3-20, unlike the dates the test posts.
        assertEquals(previous.get(Calendar.YEAR) + "-" + (previous.get(Calendar.MONTH) + 1) + "-20",
                open.getStringExtra("dateInfo"));
        CoachSchedule schedule = start(CoachSchedule.class, open);
        waitFor("that day's courses", () -> texts(schedule).contains("第三节课"));
    }

    @Test
    public void dayScheduleListsDeletesAddsAndCopies() throws Exception {
        // The first day holds three one-hour courses and the other day four courses, so copying
        // all three there would make seven.
        String token = coachWithCourses("2026-12-20 1 1 1", "2026-11-03 2 2 3 1");
        CoachSchedule day = start(CoachSchedule.class, intent(CoachSchedule.class).putExtra("dateInfo", "2026-12-20"));
        waitFor("the day's courses", () -> texts(day).contains("第三节课"));
        assertTrue(texts(day).containsAll(Arrays.asList("2026年12月20日排课表", "科目二", "08:00", "南门训练场", "100元", "2人")));
        click(day, R.id.btn_coach_schedule_added);
        Intent add = nextStarted(day);
        assertEquals(CoachScheduleAdded.class.getName(), add.getComponent().getClassName());
        // The add screen is told how many courses the day already has, so it can keep the day
        // within its limit.
        assertEquals(3, add.getIntExtra("courseNumCurrent", -1));

        click(day, R.id.btn_coach_schedule_copy);
        pick(2026, 11, 3);
        // Three plus four exceeds the six-course limit, so the copy is refused with a toast naming
        // it.
        waitForToast("每天最多添加6节课程，请到该日期下删除部分课程再复制！");

        // Edit mode shows a delete control on the rows; the first one found is tapped.
        assertTrue(titleRight(day).performClick());
        assertTrue(list(day, R.id.drDoListView_info).findViewById(R.id.rlayout_coachschedule_delete).performClick());
        waitForToast("删除成功");
        waitFor("two courses left", () -> !texts(day).contains("第三节课"));
        // The backend holds two courses after the delete, so the second copy makes exactly six and
        // is allowed.
        assertEquals(2, courses(token, "2026", "12", "20").length());
        click(day, R.id.btn_coach_schedule_copy);
        pick(2026, 11, 3);
        waitFor("the copy opened", () -> shadowOf(day).peekNextStartedActivity() != null);
        Intent copy = nextStarted(day);
        // The copy opens the add screen with the source day's date, its rows numbered from 第1节课.
        assertEquals("2026-12-20", copy.getStringExtra("dateInfo"));
        CoachScheduleAdded added = start(CoachScheduleAdded.class, copy);
        assertEquals(4, list(added, R.id.listView_coachschedule_added).getCount());
        assertTrue(texts(added).containsAll(Arrays.asList("第1节课", "08:00", "南门训练场", "第2节课", "09:00")));
    }

    @Test
    public void dayScheduleFailuresShowTheRetryView() throws Exception {
        coachWithCourses("2026-12-21 1");
        offline();
        CoachSchedule day = start(CoachSchedule.class, intent(CoachSchedule.class).putExtra("dateInfo", "2026-12-21"));
        View error = day.findViewById(R.id.rlayout_loadingerror);
        waitFor("the error view", error::isShown);
        // With every request refused, the retry shows the backend's err_msg as a toast and the
        // error view stays; once the backend is restored, a retry loads the day.
        answerAll("{\"ret_code\":-5,\"err_msg\":\"refused\"}");
        click(day, R.id.rlayout_loadingerror);
        waitForToast("refused");
        assertTrue(error.isShown());
        restoreBackend();
        click(day, R.id.rlayout_loadingerror);
        waitFor("the day's course", () -> texts(day).contains("第一节课"));
    }

    @Test
    public void addScheduleRowsArePickedAndPublished() throws Exception {
        String token = newLogin("0");
        post("/data/add_location.do", "token", token, "name", "西区训练场");
        // Starting with four courses on the day leaves room for two rows, so the third add is
        // refused with the limit toast.
        Intent intent = intent(CoachScheduleAdded.class).putExtra("dateInfo", "2026-12-20").putExtra("courseNumCurrent", 4);
        CoachScheduleAdded screen = start(CoachScheduleAdded.class, intent);
        click(screen, R.id.btn_coach_scheduleadded_added);
        click(screen, R.id.btn_coach_scheduleadded_added);
        click(screen, R.id.btn_coach_scheduleadded_added);
        assertEquals("提示：一天最多添加6节课程！", toast());
        assertEquals(2, list(screen, R.id.listView_coachschedule_added).getChildCount());
        tapRow(screen, 1, R.id.rlayout_coachscheduleadd_delete);
        // Deleting the second row leaves one row to fill.
        assertEquals(1, list(screen, R.id.listView_coachschedule_added).getChildCount());

        tapRow(screen, 0, R.id.textView_coachscheduleadd_course);
        // Pickers are chosen by index and stored one higher: course index 2 becomes category 3 and
        // hours index 1 becomes duration 2, while the start time and capacity are kept as picked.
        pick(2);
        tapRow(screen, 0, R.id.textView_coachscheduleadd_timebegin);
        pick(9, 30);
        tapRow(screen, 0, R.id.textView_coachscheduleadd_peoplenum);
        pick(3);
        tapRow(screen, 0, R.id.textView_coachscheduleadd_hournum);
        pick(1);
        click(screen, R.id.btn_coach_schedule_finishandprint);
        // With no location chosen the course is incomplete and publishing is refused.
        assertEquals("请完善课表后在发布！", toast());
        // Locations load asynchronously; until they arrive a tap only shows the no-address toast,
        // so the tap is repeated until that toast stops.
        waitFor("locations", () -> {
            tapRow(screen, 0, R.id.textView_coachscheduleadd_location);
            return !"未获取到常用地址，请到个人中心添加！".equals(toast());
        });
        pick(0);
        EditText price = list(screen, R.id.listView_coachschedule_added).getChildAt(0)
                .findViewById(R.id.editText_coachscheduleadd_courseprice);
        price.requestFocus();
        price.setText("120");
        click(screen, R.id.btn_coach_schedule_finishandprint);
        waitForToast("发布成功");
        assertTrue(screen.isFinishing());
        JSONArray published = courses(token, "2026", "12", "20");
        // One row gives one course; the assertion expects positionid to hold the location's name
        // as the backend reports it.
        assertEquals(1, published.length());
        JSONObject course = published.getJSONObject(0);
        assertEquals("3 09:30 3 2 120 西区训练场", course.getString("category") + " " + course.getString("start") + " "
                + course.getString("capacity") + " " + course.getString("duration") + " " + course.getString("price")
                + " " + course.getString("positionid"));
    }

    @Test
    public void addressesAreListedAddedAndDeleted() throws Exception {
        String token = newLogin("0");
        ActivityController<CoachAddrManage> controller = Robolectric.buildActivity(CoachAddrManage.class).setup();
        CoachAddrManage manage = controller.get();
        click(manage, R.id.rl_add_addr);
        Intent add = nextStarted(manage);
        assertEquals(CoachAddressAdd.class.getName(), add.getComponent().getClassName());
        controller.pause().stop();

        CoachAddressAdd addScreen = start(CoachAddressAdd.class, add);
        type(addScreen, R.id.delImgEdit_ChangeName_newName, "东湖训练场");
        // The first save is refused by the backend: its err_msg is shown and the progress dialog
        // is closed, leaving the screen open for a second save.
        answerAll("{\"ret_code\":-5,\"err_msg\":\"refused\"}");
        click(addScreen, R.id.button_ChangeName_Save);
        waitForToast("refused");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        restoreBackend();
        click(addScreen, R.id.button_ChangeName_Save);
        waitForToast("添加成功");
        assertTrue(addScreen.isFinishing());

        // The address list is brought back to the foreground so it reloads and shows the new
        // address.
        controller.restart().start().resume();
        waitFor("the new address listed", () -> texts(manage).contains("东湖训练场"));

        assertTrue(titleRight(manage).performClick());
        ListView rows = list(manage, R.id.listView_coachAddManage);
        // In edit mode the title shows 完成 and the rows a delete text.
        assertTrue(texts(manage).containsAll(Arrays.asList("完成", "东湖训练场", "删除")));
        assertTrue(rows.getChildAt(0).findViewById(R.id.v_delete_addr).performClick());
        waitFor("the list emptied", () -> !texts(manage).contains("东湖训练场"));
        // The delete reaches the backend: the coach has no locations left.
        assertEquals(0, postJson("/data/get_locationlist.do", "token", token).getJSONArray("data").length());
    }
}
