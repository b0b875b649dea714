/*
 * Shows a coach's monthly calendar in a three-card swipe pager and marks each day with booking
 * data fetched from the server. Startup records the current year and month in DateUtil, builds
 * empty cards, then posts a timetable request for that month. The response fills arrays that are
 * static on CalendarCard and rebuilds the cards at the page in POSITION. Paging or the arrow
 * buttons move the pager, and each selected page slides the card in that direction. Every month
 * change reported through changeDate, and every restart, cancels the pending request tagged
 * "getTimetableReq" and sends a new one.
 */
package com.prinerix.studycar.activity.coach;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prinerix.studycar.R;
import com.prinerix.studycar.activity.common.BaseTitleActivity;
import com.prinerix.studycar.activity.common.IDSelectActivity;
import com.prinerix.studycar.activity.common.StudyCarApplication;
import com.prinerix.studycar.adapter.CalendarViewAdapter;
import com.prinerix.studycar.bean.TimetableBean;
import com.prinerix.studycar.custom.CalendarCard;
import com.prinerix.studycar.custom.CustomDate;
import com.prinerix.studycar.service.BaseRequest;
import com.prinerix.studycar.service.CommonTwoParams;
import com.prinerix.studycar.service.PrePareParams;
import com.prinerix.studycar.service.VolleyErrorHelper;
import com.prinerix.studycar.util.ActivityController;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.DateUtil;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.StringUtils;
import com.prinerix.studycar.util.ToastUtil;
import com.google.gson.Gson;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the three header buttons and as the cell listener for every
 * CalendarCard it creates, so day taps and month changes come back here.
 */
public class CoachMainActivity extends BaseTitleActivity implements
        View.OnClickListener, CalendarCard.OnCellClickListener {
    /**
     * Records which way the last page change went, so updateCalendarView knows whether to call
     * rightSlide or leftSlide.
     */
    enum SildeDirection {
        RIGHT, LEFT, NO_SILDE
    }

    private ViewPager mViewPager;
    /**
     * Must start equal to POSITION, so the first swipe is measured against the page the pager
     * first shows.
     */
    private int mCurrentIndex = 498;//初始页位置

    private SildeDirection mDirection = SildeDirection.NO_SILDE;//枚举，标记当左右滑动的状态常量

    private TextView monthText;//显示的年月
    private ImageButton preImgBtn;//前一页的按钮
    private ImageButton nextImgBtn;//下一页的按钮
    private ImageButton closeImgBtn;//关闭页面的按钮

    /**
     * The three cards the adapter cycles through; each page position maps to one card by position
     * % 3.
     */
    private CalendarCard[] views;
    private CalendarCard[] mShowViews;
    private CalendarViewAdapter<CalendarCard> adapter;
    private static int SCREEN_WIDTH_VALUE;//屏幕宽度
    private static int SCREEN_HEIGHT_VALUE;//屏幕高度
    private LinearLayout llayoutDateContainer;
    private int[] days;
    private int year, month;//当前的年，月
    private ProgressDialog progressDialog;
    /**
     * Page the pager is put on whenever the cards are rebuilt; onPageSelected keeps it current, so
     * a data reload does not jump back to the first page.
     */
    private int POSITION = 498;
    /**
     * Time in milliseconds of the last back press; the starting value of 0 means the first press
     * always asks for a confirming second press.
     */
    public long temptime = 0;//返回键退出

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coach_activity_main);
        initialId();//初始化id
        initialTitle();
        preImgBtn.setOnClickListener(this);
        nextImgBtn.setOnClickListener(this);
        closeImgBtn.setOnClickListener(this);
        // DateUtil is given the current year and month (Calendar months are 0-based, hence +1)
        // before the cards are built.
        DateUtil.setYear(Calendar.getInstance().get(Calendar.YEAR));
        DateUtil.month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        views = new CalendarCard[3];
        // Builds the cards once with no marked days so the calendar is visible while the request
        // is running.
        updateDate(new int[0], POSITION);
        // The request's success and error listeners both dismiss this dialog.
        progressDialog = ProgressDialog.show(this, "", "加载中", true);
        //发起请求获取当前的预约课程数量
        getTimetableInfo(Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH) + 1);
    }

    private void initialTitle() {
        setTitleName("示例学车中心");
        titleFragment.hide_RightPic();
        titleFragment.hide_leftPic();
    }

    /**
     * Replaces the day list shared by every card, makes three new cards and rebinds the pager at
     * the given page; the old cards are dropped, so the shared arrays must be set before this
     * runs.
     */
    public void updateDate(int[] daysArr, int item) {
        CalendarCard.daysArr = daysArr;
        for (int i = 0; i < 3; i++) {
            // 初始化日历卡
            views[i] = new CalendarCard(this, this);
            adapter = new CalendarViewAdapter<>(views);
            setViewPager(item);
        }
    }

    /**
     * 获取课程表信息
     */
    private void getTimetableInfo(final int year, final int month) {
        // The month is sent as two digits: for example, 3 becomes "03" and 11 stays "11".
        String url;
        url = ComParameter.URL + "/course/get_timetable.do";
        String strMonth;
        if (month < 10) {
            strMonth = "0" + month;
        } else {
            strMonth = month + "";
        }
        // The local token is sent with the year and month as the request parameters.
        PrePareParams getTimetableParams = new CommonTwoParams(StringUtils.getLocalToken(),
                "year", year + "", "month", strMonth);//参数封装
        // The error listener only shows the Volley error message and dismisses the dialog; the
        // calendar keeps its current marks.
        BaseRequest getTimetableReq = new BaseRequest(Request.Method.POST, url, getTimetableResponseListener
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
                progressDialog.dismiss();
            }
        });
        getTimetableReq.setmPrePareParams(getTimetableParams);//参数设置
        StudyCarApplication.getInstance().addRequestQueue(getTimetableReq, "getTimetableReq");
    }

    /**
     * Reads data.timetable as an array of entries and splits it into three parallel arrays with
     * the same index per entry: the day, the num value and the hours value.
     */
    private Response.Listener<String> getTimetableResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            progressDialog.dismiss();
            // Removes any other queued request with the same tag now that this one has answered.
            StudyCarApplication.getInstance().cancelRequestQueue("getTimetableReq");
            if (JsonUtils.isSuccessCode(response)) {
                try {
                    //数据信息
                    String strData = new JSONObject(response).getString("data");
                    // The data field holds a JSON string, so it is parsed again, and its timetable
                    // field is parsed a third time as an array.
                    JSONObject dataObj = new JSONObject(strData);
                    JSONArray timetableArr = new JSONArray(dataObj.getString("timetable"));
                    int days[];
                    int nums[];
                    int hoursArr[];
                    days = new int[timetableArr.length()];
                    nums = new int[timetableArr.length()];
                    hoursArr = new int[timetableArr.length()];
                    //遍历数组
                    for (int i = 0; i < timetableArr.length(); i++) {
                        // Each entry is mapped with Gson, and its day string is parsed to an int;
                        // for example, an entry with days "5", num 2 and hours 3 fills index i
                        // with 5, 2 and 3.
                        TimetableBean timetableBean = new Gson().fromJson(timetableArr.getString(i), TimetableBean.class);
                        days[i] = Integer.parseInt(timetableBean.getDays());
                        nums[i] = timetableBean.getNum();
                        hoursArr[i] = timetableBean.getHours();
                    }
                    // The hours and num arrays go straight onto CalendarCard, while the days array
                    // goes through updateDate, which also rebuilds the cards.
                    CalendarCard.hoursArr = hoursArr;
                    CalendarCard.numArr = nums;
                    updateDate(days, POSITION);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE || JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE2) {
                finishAllActivity();
                startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
            }
        }
    };

    private void initialId() {
        WindowManager wm = this.getWindowManager();
        SCREEN_WIDTH_VALUE = wm.getDefaultDisplay().getWidth();
        SCREEN_HEIGHT_VALUE = wm.getDefaultDisplay().getHeight();
        mViewPager = (ViewPager) findViewById(R.id.vp_calendar);
        preImgBtn = (ImageButton) findViewById(R.id.btnPreMonth);
        nextImgBtn = (ImageButton) findViewById(R.id.btnNextMonth);
        monthText = (TextView) findViewById(R.id.tvCurrentMonth);
        closeImgBtn = (ImageButton) findViewById(R.id.btnClose);
        llayoutDateContainer = (LinearLayout) findViewById(R.id.llayout_date_container);
        // 设置LinearLayout的宽度
        ViewGroup.LayoutParams layoutParams = llayoutDateContainer.getLayoutParams();
        // The date container is set to three quarters of the screen width; for example, 1080 px
        // gives 810 px.
        layoutParams.width = SCREEN_WIDTH_VALUE * 3 / 4;
        llayoutDateContainer.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    private void setViewPager(int item) {
        mViewPager.setAdapter(adapter);
        // The page-change listener is attached after the current item is set.
        mViewPager.setCurrentItem(item);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A page change cancels the pending timetable request; the new month is requested
                // when a card reports it through changeDate.
                StudyCarApplication.getInstance().cancelRequestQueue("getTimetableReq");
                POSITION = position;
                measureDirection(position);
                updateCalendarView(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPreMonth:
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                break;
            case R.id.btnNextMonth:
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                break;
            case R.id.btnClose:
                finish();
                break;
        }
    }

    @Override
    public void clickDate(CustomDate date) {
        Intent intent = new Intent(this, CoachSchedule.class);
        intent.putExtra("dateInfo", date.toString());
        startActivity(intent);
    }

    @Override
    public void changeDate(CustomDate date) {
        // The header shows the year and month as year + "年" + month + "月", and the same values go
        // to DateUtil and to the fields that onRestart reuses.
        monthText.setText(date.year + "年" + date.month + "月");
        DateUtil.setYear(date.year);
        DateUtil.month = date.month;
        year = date.year;
        month = date.month;
        StudyCarApplication.getInstance().cancelRequestQueue("getTimetableReq");
        getTimetableInfo(year, month);
    }

    private void measureDirection(int position) {
        // Equal positions leave mDirection unchanged, and updateCalendarView resets it to NO_SILDE
        // after each use.
        if (position > mCurrentIndex)
            mDirection = SildeDirection.RIGHT;
        else if (position < mCurrentIndex)
            mDirection = SildeDirection.LEFT;
        mCurrentIndex = position;
    }

    private void updateCalendarView(int position) {
        mShowViews = adapter.getAllItems();
        if (mDirection == SildeDirection.RIGHT) {
            // The card is found by position modulo 3; for example, moving from page 498 to 499
            // calls rightSlide on card 1, and moving to 497 calls leftSlide on card 2.
            mShowViews[position % mShowViews.length].rightSlide();
            Log.e("这是什么鬼", "" + position % mShowViews.length);
        } else if (mDirection == SildeDirection.LEFT) {
            mShowViews[position % mShowViews.length].leftSlide();
        }
        mDirection = SildeDirection.NO_SILDE;
    }

    @Override
    protected void onPause() {
        // Pending timetable requests are cancelled while the screen is paused.
        super.onPause();
        //停止请求
        StudyCarApplication.getInstance().cancelRequestQueue("getTimetableReq");
    }

    /**
     * 两次点击退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second back press within 2000 ms of the first closes every activity; a slower
            // press only shows the prompt again and restarts the timer.
            if (System.currentTimeMillis() - temptime > 2000) {
                ToastUtil.showToastInfo("再点击一次退出");
                temptime = System.currentTimeMillis();
            } else {
                ActivityController.finishAll();
            }
            // Returning true consumes the back key, so the default finish does not run on the
            // first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the timetable for the year and month last stored by changeDate.
        StudyCarApplication.getInstance().cancelRequestQueue("getTimetableReq");
        getTimetableInfo(year, month);
    }
}
