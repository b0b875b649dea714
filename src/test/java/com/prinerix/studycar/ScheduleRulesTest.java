/*
 * Exercises the coach schedule helpers directly: row checks in StringUtils.isFinished, the
 * rows-to-JSON conversion that maps location names to ids and category names to codes, the
 * JsonUtils parsers for copied courses and location lists, and CalendarCard's month paging, tap
 * mapping and count drawing. The calendar test lays a real card out at 700 by 600, so each of
 * seven columns is a 100-pixel cell, and tap relies on that size. It reads drawn text through a
 * Canvas that only records it. It also sets CalendarCard's static arrays, which every draw of the
 * card reads.
 */
package com.prinerix.studycar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.prinerix.studycar.bean.CourseBean;
import com.prinerix.studycar.custom.CalendarCard;
import com.prinerix.studycar.custom.CustomDate;
import com.prinerix.studycar.util.ActivityController;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/** The rules under the coach's schedule jobs: row checks, the publish JSON, the parsers, the calendar's months. */
public class ScheduleRulesTest extends TestSupport {

    /**
     * Argument order (capacity, category, start, position, price, duration) matches the columns of
     * the gaps table below, so each gap row can be passed straight through.
     */
    private static CourseBean row(String capacity, String category, String start, String position, String price,
                                  String duration) {
        CourseBean bean = new CourseBean();
        bean.setCapacity(capacity);
        bean.setCategory(category);
        bean.setStart(start);
        bean.setPositionid(position);
        bean.setPrice(price);
        bean.setDuration(duration);
        return bean;
    }

    @Test
    public void isFinishedNeedsRowsWithAllSixValues() {
        // The empty list is expected to raise a toast, so a context is placed in
        // ActivityController.ACTIVITY and earlier toasts are cleared before asking.
        ActivityController.ACTIVITY = RuntimeEnvironment.getApplication();
        ShadowToast.reset();
        assertFalse(StringUtils.isFinished(new ArrayList<>()));
        assertEquals("没有课表可发布，请新增或复制！", toast());
        CourseBean full = row("2", "1", "08:00", "南门", "100", "1");
        assertTrue(StringUtils.isFinished(Arrays.asList(full, row("1", "3", "09:30", "东门", "80", "2"))));
        // Each row blanks one of the six fields in turn, as null or as an empty string; it is
        // paired with a full row so the list fails only because of that one gap.
        String[][] gaps = {{null, "1", "08:00", "南门", "100", "1"}, {"2", "", "08:00", "南门", "100", "1"},
                {"2", "1", null, "南门", "100", "1"}, {"2", "1", "08:00", null, "100", "1"},
                {"2", "1", "08:00", "南门", "", "1"}, {"2", "1", "08:00", "南门", "100", null}};
        for (String[] g : gaps) {
            assertFalse(Arrays.toString(g), StringUtils.isFinished(Arrays.asList(full, row(g[0], g[1], g[2], g[3], g[4], g[5]))));
        }
    }

    @Test
    public void publishedRowsCarryLocationIdsAndCategoryCodes() throws Exception {
        HashMap<String, String> locations = new HashMap<>();
        locations.put("7", "南门训练场");
        locations.put("8", "东门训练场");
        // The lookup is by value: the name is matched against the map's values and its key is
        // returned, and a name not in the map gives null.
        assertEquals("8", StringUtils.chansformToId("东门训练场", locations));
        assertNull(StringUtils.chansformToId("西门", locations));

        JSONArray given = new JSONArray();
        // The first row's category goes through objStrToName, so "科目三" is sent as code "2". The
        // second row's position is missing from the map, so its object is expected to have no
        // positionid (checked below).
        JSONArray sent = new JSONArray(StringUtils.chansformListToJa(Arrays.asList(
                row("2", StringUtils.objStrToName("科目三"), "08:30", "东门训练场", "120", "2"),
                row("1", "3", "10:00", "西门", "90", "1")), given, locations));
        // The passed array is expected to stay empty; the sent rows are read only from the
        // returned string.
        assertEquals(0, given.length());
        assertEquals(2, sent.length());
        JSONObject first = sent.getJSONObject(0);
        assertEquals("2", first.getString("capacity"));
        assertEquals("2", first.getString("category"));
        assertEquals("2", first.getString("duration"));
        assertEquals("8", first.getString("positionid"));
        assertEquals("120", first.getString("price"));
        assertEquals("08:30", first.getString("start"));
        assertFalse(sent.getJSONObject(1).has("positionid"));

        // Known names map to codes and an unknown name comes back unchanged; the loop then checks
        // that objNameToStr reverses each of the three known names.
        assertEquals("1", StringUtils.objStrToName("科目二"));
        assertEquals("3", StringUtils.objStrToName("陪练"));
        assertEquals("其他", StringUtils.objStrToName("其他"));
        for (String name : new String[]{"科目二", "科目三", "陪练"}) {
            assertEquals(name, StringUtils.objNameToStr(StringUtils.objStrToName(name)));
        }
    }

    @Test
    public void copiedCoursesAndLocationsAreParsed() {
        List<CourseBean> list = new ArrayList<>();
        // The second course has only courseid and start, yet it is still expected to become a list
        // entry.
        String data = "{\"courses\":[{\"courseid\":\"3\",\"positionid\":\"南门训练场\",\"category\":\"2\",\"start\":\"08:00\","
                + "\"duration\":\"1\",\"price\":\"100\",\"capacity\":\"2\"},{\"courseid\":\"4\",\"start\":\"09:00\"}]}";
        // The parser fills and returns the list it was given, not a copy.
        assertSame(list, JsonUtils.getCopyCourseInfo(list, data, "courses"));
        assertEquals(2, list.size());
        CourseBean first = list.get(0);
        // All fields are joined into one string so a mismatch shows every value at once; the last
        // field is listItemNum, 0 for the first entry and 1 for the second.
        assertEquals("3|南门训练场|2|08:00|1|100|2|0", first.getCourseid() + "|" + first.getPositionid() + "|"
                + first.getCategory() + "|" + first.getStart() + "|" + first.getDuration() + "|" + first.getPrice()
                + "|" + first.getCapacity() + "|" + first.getListItemNum());
        assertEquals(1, list.get(1).getListItemNum());
        // A data string without the key leaves the list as it was, still two entries.
        assertEquals(2, JsonUtils.getCopyCourseInfo(list, "{\"other\":[]}", "courses").size());

        HashMap<String, String> map = new HashMap<>();
        // With a null array a new one is built, holding names in data order while the map is
        // filled with id to name.
        String[] names = JsonUtils.getLocInfo(null, map,
                "{\"ret_code\":0,\"data\":[{\"id\":\"7\",\"name\":\"南门\"},{\"id\":\"9\",\"name\":\"北门\"}]}", "data");
        assertArrayEquals(new String[]{"南门", "北门"}, names);
        assertEquals("北门", map.get("9"));
        assertEquals(0, JsonUtils.getLocInfo(new String[0], map, "{\"ret_code\":0,\"data\":[]}", "data").length);
        String[] kept = {"旧"};
        // A nonzero ret_code returns the very array passed in, and nothing is parsed.
        assertSame(kept, JsonUtils.getLocInfo(kept, new HashMap<>(), "{\"ret_code\":1}", "data"));
    }

    /** A listener that keeps what the card reports. */
    private static class Listener implements CalendarCard.OnCellClickListener {
        final List<String> shown = new ArrayList<>();
        final List<String> clicked = new ArrayList<>();

        public void clickDate(CustomDate date) {
            clicked.add(date.toString());
        }

        public void changeDate(CustomDate date) {
            // Month is written without padding, for example "2027-2", which the string checks in
            // the calendar test rely on.
            shown.add(date.year + "-" + date.month);
        }
    }

    /** The texts a card draws (day numbers and course counts). */
    static List<String> drawn(CalendarCard card) {
        List<String> out = new ArrayList<>();
        // The bitmap matches the card's layout size; drawText is overridden so the texts are
        // recorded rather than painted.
        card.draw(new Canvas(Bitmap.createBitmap(700, 600, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                out.add(text);
            }
        });
        return out;
    }

    private static void tap(CalendarCard card, int column, int row) {
        // Aims at the middle of the cell: column 3, row 1 gives (350, 150).
        float x = (column + 0.5f) * 100, y = (row + 0.5f) * 100;
        // A down and an up at the same point 10 ms apart count as one tap.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void calendarMonthsRollOverYearsAndMapCellsToDays() {
        Listener listener = new Listener();
        CalendarCard card = new CalendarCard(RuntimeEnvironment.getApplication(), listener);
        // Layout gives the card the size its cells are measured from before any tap or draw.
        card.layout(0, 0, 700, 600);
        Calendar now = Calendar.getInstance();
        // On construction the card is expected to report the current month once.
        assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1), listener.shown.get(0));
        // With no days in daysArr, no counts are drawn while paging.
        CalendarCard.daysArr = new int[0];

        // forward to December, then across the year into January and on to a leap February
        while (!listener.shown.get(listener.shown.size() - 1).endsWith("-12")) {
            card.rightSlide();
        }
        // Keeps the year of the December reached, for the rollover checks that follow.
        int december = Integer.parseInt(listener.shown.get(listener.shown.size() - 1).split("-")[0]);
        card.rightSlide();
        assertEquals((december + 1) + "-1", listener.shown.get(listener.shown.size() - 1));
        card.leftSlide();
        assertEquals(december + "-12", listener.shown.get(listener.shown.size() - 1));
        card.leftSlide();
        assertEquals(december + "-11", listener.shown.get(listener.shown.size() - 1));
        int leap = december + 1;
        // Gregorian rule: divisible by 4, except centuries not divisible by 400. For example 2100
        // is skipped and 2104 is taken. The search starts after December's year, so the target
        // always lies ahead.
        while (leap % 4 != 0 || leap % 100 == 0 && leap % 400 != 0) {
            leap++;
        }
        while (!listener.shown.get(listener.shown.size() - 1).equals(leap + "-2")) {
            card.rightSlide();
        }
        List<String> days = drawn(card);
        assertTrue(days.contains("29"));
        assertFalse(days.contains("30"));

        // the first day sits under its weekday (Sunday first), the last in its row
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(leap, Calendar.FEBRUARY, 1);
        int column = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        tap(card, column, 0);
        // Day 29 is 28 cells after day 1. With column 3 that is cell 31: column 3, row 4.
        tap(card, (column + 28) % 7, (column + 28) / 7);
        // Offset 29 falls past the month's end; since only two dates may be clicked, this tap must
        // report nothing.
        tap(card, (column + 29) % 7, (column + 29) / 7);
        assertEquals(Arrays.asList(leap + "-2-1", leap + "-2-29"), listener.clicked);

        // counts are drawn on their days only
        CalendarCard.daysArr = new int[]{3};
        CalendarCard.numArr = new int[]{2};
        CalendarCard.hoursArr = new int[]{4};
        assertEquals(1, drawn(card).stream().filter("2节/4h"::equals).count());
        card.rightSlide();
        // March also has a 3rd, yet the text is expected to be gone after paging.
        assertFalse(drawn(card).contains("2节/4h"));
        assertEquals(leap + "-3", listener.shown.get(listener.shown.size() - 1));
    }
}
