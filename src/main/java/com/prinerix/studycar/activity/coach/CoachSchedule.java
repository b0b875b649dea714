/*
 * Shows one coach's course schedule for a single day. The date arrives as a "dateInfo" extra and
 * is split and zero-padded; it then drives a POST to get_course.do, whose listener fills the list
 * and switches between the loading, error and list views. A title-bar toggle flips the shared
 * isHide flag, which the adapter reads on each redraw to show or hide a delete control per row;
 * that control calls deleteCourse, which reloads the schedule on success. The copy button picks
 * another date, and CopyThread fetches that day's courses and hands them to copy_handler.
 * copy_handler opens CoachScheduleAdded only when the combined course count stays below seven, and
 * unlogged-in reply codes close all activities and open IDSelectActivity.
 */
package com.prinerix.studycar.activity.coach;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.prinerix.studycar.R;
import com.prinerix.studycar.activity.common.BaseTitleActivity;
import com.prinerix.studycar.activity.common.IDSelectActivity;
import com.prinerix.studycar.activity.common.StudyCarApplication;
import com.prinerix.studycar.adapter.CommonAdapter;
import com.prinerix.studycar.adapter.ViewHolder;
import com.prinerix.studycar.bean.CourseBean;
import com.prinerix.studycar.custom.DropDownListView;
import com.prinerix.studycar.definePopupPicker.picker.DatePicker;
import com.prinerix.studycar.service.BaseRequest;
import com.prinerix.studycar.service.CommonParams;
import com.prinerix.studycar.service.GetScheduleParams;
import com.prinerix.studycar.service.PrePareParams;
import com.prinerix.studycar.service.VolleyErrorHelper;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.StringUtils;
import com.prinerix.studycar.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoachSchedule extends BaseTitleActivity {
    /**
     * onCreate overwrites all three from dateInfo before any request reads them.
     */
    private String year = "2016";
    private String month = "03";
    private String day = "23";
    /**
     * Number of courses in the last successful schedule response for this date; sent to the add
     * screen and used in the copy limit check.
     */
    private int courseNumCurrent;
    private String dateInfo;
    private TextView textViewEditCourse;
    private TextView textViewFinishCourse;
    /**
     * True shows the per-row delete controls; CourseAdapter.convert reads it each time a row is
     * drawn, so a change takes effect on the next notifyDataSetChanged.
     */
    public boolean isHide;

    /**
     * Created in initTitle and not cancelable by the user; shown by the copy and delete flows and
     * dismissed by their response or error listeners.
     */
    private ProgressDialog progressDialog;

    /**
     * Zero-padded date sent to the add screens; for example a dateInfo of "2016-3-5" gives
     * "2016-03-05".
     */
    private String strDate;
    private List<CourseBean> courseBeanList = new ArrayList<CourseBean>();
    private CourseAdapter courseAdapter;

    @ViewInject(R.id.drDoListView_info)
    private DropDownListView dropDownListViewInfo;

    @ViewInject(R.id.rlayout_loadingerror)
    private RelativeLayout rlayoutLoadingError;
    @ViewInject(R.id.rlayout_loading)
    private RelativeLayout rlayoutLoadingView;

    /**
     * Targets the add screen; its extras are filled only by a successful schedule response.
     */
    private Intent intent;

    private Calendar calendar;
    /**
     * Written by the date picker callback and read by CopyThread's getParams when Volley builds
     * the request body.
     */
    private String year_picked;
    private String month_picked;
    private String day_picked;
    /**
     * Replaced on every copy button click; CopyThread's success listener posts its result here.
     */
    private Handler copy_handler;
    private static final int COPY_SUCCEED = 1;
    /**
     * Course count of the picked date, set by CopyThread before it posts to copy_handler.
     */
    private int courseNumCurrentCopy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coach_activity_coachschedule);
        ViewUtils.inject(this);

        // dateInfo must be present and hold at least three dash-separated parts, otherwise the
        // split or the indexing below throws.
        dateInfo = this.getIntent().getStringExtra("dateInfo");
        String[] dateArr = dateInfo.split("-");
        year = dateArr[0];
        month = dateArr[1];
        day = dateArr[2];
        // Only single-digit parts are padded, so "3" becomes "03" while "12" is left as is.
        if (month.length() == 1) {
            month = "0" + month;
        }
        if (day.length() == 1) {
            day = "0" + day;
        }
        strDate = year + "-" + month + "-" + day;
        Log.e("strDate", strDate);

        //初始化界面
        initTitle();
        // A tap on the error view shows the loading view and retries.
        rlayoutLoadingError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewVisible(rlayoutLoadingView);
                getOneDaySchedule();
            }
        });

        //显示加载中
        setViewVisible(rlayoutLoadingView);
        // 获取每日课程表
        getOneDaySchedule();

    }

    @OnClick({R.id.btn_coach_schedule_added, R.id.btn_coach_schedule_copy})
    public void buttonOnClick(View view) {
        switch (view.getId())
        {
            case R.id.btn_coach_schedule_added: //添加

                // Until a schedule response has succeeded, this intent carries neither the course
                // count nor the date.
                startActivity(intent);
                break;
            case R.id.btn_coach_schedule_copy: //复制

                // The picker preselects today's date, not the date being shown.
                final DatePicker picker = new DatePicker(this);
                // Selectable years run from 2000 to 2100.
                picker.setRange(2000, 2100);//年份范围
                calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // Calendar.MONTH is zero-based, so one is added to give the picker a month from 1
                // to 12.
                picker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        year_picked = year;
                        month_picked = month;
                        day_picked = day;
                        //异步请求从服务器获取所选日期的课程表
                        new Thread(new CopyThread()).start();
                        //在这里提个等待框
                        progressDialog.show();
                    }
                });
                picker.show();


                //定义接收所选日期课程数据的handler
                copy_handler = new Handler() {
                    public void handleMessage(Message msg) {
                        try {
                            // msg.obj is the "data" object from CopyThread; a missing "courses"
                            // array throws JSONException and ends in the network toast.
                            JSONObject jo_data0 = new JSONObject(msg.obj.toString());
                            JSONArray ja_courses = new JSONArray(jo_data0.getJSONArray("courses").toString());
                            Log.d("heihei", "handle 得到的数据：" + jo_data0);
                            switch (msg.what) {
                                case COPY_SUCCEED:
                                    //移除进度条
                                    progressDialog.dismiss();
                                    //根据课程数量进行判断
                                    if (ja_courses.length() == 0) {//如果这天没有课程
                                        Toast.makeText(CoachSchedule.this, "当天课程为空，请重新选择日期！", Toast.LENGTH_SHORT).show();
                                    } else {//现在的课程加上新复制的课程数量不能大于6
                                        // Worked limit: 2 current plus 4 copied is 6 and passes,
                                        // while 3 plus 4 is 7 and is refused.
                                        if (courseNumCurrentCopy + courseNumCurrent < 7) {
                                            Intent intent_copy = new Intent(CoachSchedule.this, CoachScheduleAdded.class);
                                            intent_copy.putExtra("courseNumCurrent", courseNumCurrent);
                                            intent_copy.putExtra("str_jo_data", jo_data0.toString());
                                            intent_copy.putExtra("courseNumCurrentCopy", courseNumCurrentCopy);
                                            intent_copy.putExtra("dateInfo", strDate);
                                            startActivity(intent_copy);//跳转到添加课程界面
                                        } else {
                                            Toast.makeText(CoachSchedule.this, "每天最多添加6节课程，请到该日期下删除部分课程再复制！", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    break;
                                default://错误的消息
                                    progressDialog.dismiss();
                                    ToastUtil.showToastInfo("网络连接异常！");
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToastInfo("网络连接异常！");
                        }
                    }
                };
                break;


        }

    }

    /**
     * Set true by the schedule error listener and reset to false before each pull-down refresh.
     */
    private boolean failTheRefreshTask = false;

    /**
     * 注册相关请求响应监听
     */
    private Response.Listener<String> getScheduleResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            if (JsonUtils.isSuccessCode(s)) {
                // A new list replaces the old one, so the adapter keeps the earlier list until
                // initListView builds a new adapter from this one.
                courseBeanList = new ArrayList<CourseBean>();
                courseBeanList = JsonUtils.getCourseInfo(courseBeanList, s, "courses");
                // The count and date extras are refreshed here on every success, so the add button
                // always sends the latest loaded values.
                courseNumCurrent = courseBeanList.size();
                intent.putExtra("courseNumCurrent", courseNumCurrent);
                intent.putExtra("dateInfo", strDate);
                initListView(courseBeanList);
            } else if (JsonUtils.getResponseCode(s) == ComParameter.RESPONSE_UNLOGIN_CODE||JsonUtils.getResponseCode(s) == ComParameter.RESPONSE_UNLOGIN_CODE2) {
                finishAllActivity();
                startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
            } else {
                // Any other reply code shows the error view, whose click handler retries the
                // request.
                setViewVisible(rlayoutLoadingError);
            }
        }
    };

    /**
     * 获取每日课程表,初始化lv
     */
    private void getOneDaySchedule() {


        String url = ComParameter.URL + "/course/get_course.do";//定义访问的url；

        // Sends the stored token with the zero-padded year, month and day parsed in onCreate.
        PrePareParams getScheduleParams = new GetScheduleParams(StringUtils.getLocalToken(), year, month, day);

        BaseRequest getScheduleReq = new BaseRequest(Request.Method.POST, url,
                getScheduleResponseListener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        setViewVisible(rlayoutLoadingError);
                        ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
                        failTheRefreshTask = true;
                        // 2 is the failure completion used by the pull-down refresh; success uses
                        // 1 with a time text.
                        dropDownListViewInfo.onDropDownComplete(2);
                    }
                });
        getScheduleReq.setmPrePareParams(getScheduleParams);
        // Queued under the tag "getScheduleReq"; the response arrives later on the listener.
        StudyCarApplication.getInstance().addRequestQueue(getScheduleReq, "getScheduleReq");
    }

    /**
     * 初始化课程表lv
     */
    private void initListView(List<CourseBean> courseList) {
        // Each successful load builds a new adapter around the new list instead of updating the
        // old one.
        courseAdapter = new CourseAdapter(CoachSchedule.this, courseList, R.layout.coach_schedule_lv_item_info);
        courseAdapter.notifyDataSetChanged();
        dropDownListViewInfo.setSelection(0);
        dropDownListViewInfo.setAdapter(courseAdapter);
        dropDownListViewInfo.setOnBottomStyle(false);
        dropDownListViewInfo.setDivider(null);

        // Hides the loading and error views so that only the list shows.
        setViewVisible(dropDownListViewInfo);

        dropDownListViewInfo.setDrawSelectorOnTop(false);

        //下拉刷新
        dropDownListViewInfo
                .setOnDropDownListener(new DropDownListView.OnDropDownListener() {
                    @Override
                    public void onDropDown() {

                        // Runs the refresh on the main thread after 500 ms; clearing the list
                        // first empties the rows shown until the reload arrives.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                courseBeanList.clear();
                                courseAdapter.notifyDataSetChanged();
                                failTheRefreshTask = false;
                                getOneDaySchedule();
                                // getOneDaySchedule only queues the request; a failure turns the
                                // refresh into a failure in the error listener when it arrives.
                                if (!failTheRefreshTask) {
                                    // 获取系统当前时间，并格式化
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                                            "MM-dd HH:mm:ss");
                                    // Example label: a refresh at 14:05:09 on 23 March reads
                                    // "上次刷新：03-23 14:05:09".
                                    dropDownListViewInfo.onDropDownComplete(1, "上次刷新："
                                            + simpleDateFormat.format(new Date()));
                                } else {
                                    dropDownListViewInfo.onDropDownComplete(2);
                                }
                            }
                        }, 500);
                    }
                });
    }

    /**
     * 删除课程，成功后刷新页面数据
     */
    public void deleteCourse(String courseId) {
        // Called from a background thread by the adapter; it only builds and queues the request,
        // and both listeners dismiss the dialog shown by the caller.
        String deleteURL = ComParameter.URL + "/course/delete_course.do";
        PrePareParams deleteCourseParams = new CommonParams(StringUtils.getLocalToken(), "courseid", courseId);
        BaseRequest deleteReq = new BaseRequest(Request.Method.POST, deleteURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (JsonUtils.isSuccessCode(s)) {
                    ToastUtil.showToastInfo("删除成功");
                    // Keeps delete mode on so the reloaded rows still show their delete controls.
                    isHide = true;
                    getOneDaySchedule();
                    // Redraws the current adapter now; the reload replaces the adapter once its
                    // response arrives.
                    courseAdapter.notifyDataSetChanged();
                } else if (JsonUtils.getResponseCode(s) == ComParameter.RESPONSE_UNLOGIN_CODE||JsonUtils.getResponseCode(s) == ComParameter.RESPONSE_UNLOGIN_CODE2) {
                    finishAllActivity();
                    startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
                }
                // Dismissed for success, unlogged-in and any other reply code alike.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
                progressDialog.dismiss();
            }
        });
        deleteReq.setmPrePareParams(deleteCourseParams);
        StudyCarApplication.getInstance().addRequestQueue(deleteReq, "deleteCourseParams");
    }

    /**
     * 设置可视View
     */
    public void setViewVisible(View view) {
        // All three views are hidden first, so exactly one ends up visible, or none when some
        // other view is passed.
        rlayoutLoadingView.setVisibility(View.GONE);
        rlayoutLoadingError.setVisibility(View.GONE);
        dropDownListViewInfo.setVisibility(View.GONE);

        if (view == rlayoutLoadingView) {
            rlayoutLoadingView.setVisibility(View.VISIBLE);
        } else if (view == rlayoutLoadingError) {
            rlayoutLoadingError.setVisibility(View.VISIBLE);
        } else if (view == dropDownListViewInfo) {
            dropDownListViewInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the add intent and progress dialog, sets the date title and back button, and installs
     * the edit/finish toggle in the right title area.
     */
    private void initTitle() {
        intent = new Intent(this, CoachScheduleAdded.class);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍后...");
        progressDialog.setCancelable(false);

        setTitleName(year + "年" + month + "月" + day + "日排课表");
        leftTitleImage = titleFragment.getView_titlefragment_left();
        leftTitleImage.setBackgroundResource(R.drawable.back_title_icon);

        titleRightImage = titleFragment.getView_titlefragment_right();
        View textview = View.inflate(getApplicationContext(),R.layout.common_text_layout,null);
        ViewGroup.LayoutParams layoutParams = titleRightImage.getLayoutParams();
        // Doubles the right title area in both directions, for example 40 by 40 becomes 80 by 80.
        layoutParams.height = 2*layoutParams.height;
        layoutParams.width = 2*layoutParams.width;
        titleRightImage.setLayoutParams(layoutParams);

        titleRightImage.addView(textview);
        textViewEditCourse = (TextView)textview.findViewById(R.id.tv_editaddr);
        textViewFinishCourse = (TextView)textview.findViewById(R.id.tv_finishaddr);

        textViewEditCourse.setText("编辑");
        // Tapping the right area enters delete mode and swaps the edit label for the finish label.
        titleRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewEditCourse.setVisibility(View.GONE);
                textViewFinishCourse.setVisibility(View.VISIBLE);
                isHide = true;
                // 列表尚未加载时没有适配器
                if (courseAdapter != null) {
                    courseAdapter.notifyDataSetChanged();
                }
            }
        });
        // The finish label leaves delete mode, which hides the delete controls on the next redraw.
        textViewFinishCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewFinishCourse.setVisibility(View.GONE);
                textViewEditCourse.setVisibility(View.VISIBLE);
                isHide = false;
                if (courseAdapter != null) {
                    courseAdapter.notifyDataSetChanged();
                }
            }
        });

        leftTitleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows the list view on any message it receives.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setViewVisible(dropDownListViewInfo);
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        // The reload is only queued, so initListView first rebinds the list already held; the
        // response later replaces it with fresh data.
        getOneDaySchedule();
        initListView(courseBeanList);
    }

    /**
     * 显示课程信息适配器
     */
    private class CourseAdapter extends CommonAdapter {
        private int mPosition = 0;

        public CourseAdapter(Context context, List mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, Object item) {
            // Items are cast to CourseBean, so the adapter must only be given CourseBean lists.
            final CourseBean courseBean = (CourseBean) item;
            helper.setText(R.id.textView_coachschedule_course, StringUtils.objNameToStr(courseBean.getCategory()));
            helper.setText(R.id.textView_coachschedule_location, courseBean.getPositionid());
            // getListItemNum must be 0 to 5 to index this array; for example 0 gives "第一节课", and
            // any other value throws.
            String[] strCourseNum = {"一", "二", "三", "四", "五", "六"};
            helper.setText(R.id.textView_coachschedule_coursenum,
                    "第" + strCourseNum[courseBean.getListItemNum()] + "节课");
            helper.setText(R.id.textView_coachschedule_hournum, courseBean.getDuration() + "小时");
            helper.setText(R.id.textView_coachschedule_timebegin, courseBean.getStart());
            helper.setText(R.id.textView_coachschedule_courseprice, courseBean.getPrice() + "元");
            helper.setText(R.id.textView_coachschedule_peoplenum, courseBean.getCapacity() + "人");


            // The same view is recycled across rows, so both branches set visibility explicitly.
            if (!isHide) {
                helper.getView(R.id.rlayout_coachschedule_delete).setVisibility(View.GONE);
            } else {
                helper.getView(R.id.rlayout_coachschedule_delete).setVisibility(View.VISIBLE);
                helper.getView(R.id.rlayout_coachschedule_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // deleteCourse only queues a request, so this thread ends at once; the
                        // dialog is shown on the main thread right after.
                        new Thread() {
                            @Override
                            public void run() {
                                deleteCourse(courseBean.getCourseid());
                            }
                        }.start();
                        progressDialog.show();
                    }
                });
            }
        }

    }

    /**
     * 用volley请求所选日期的课程数据，成功后交给copy_handler处理
     */
    private class CopyThread implements Runnable {

        /**
         * Sends the same request as getOneDaySchedule, but with the picked date and through a
         * plain StringRequest whose parameters come from getParams.
         */
        @Override
        public void run() {
            // This hits the same endpoint as getOneDaySchedule but for the picked date, sent
            // through the application queue.
            String url_for_someday_course = ComParameter.URL + "/course/get_course.do";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url_for_someday_course,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                JSONObject jo_to_copy = new JSONObject(s);
                                // Courses sit inside "data"; their count becomes
                                // courseNumCurrentCopy before any message is posted.
                                JSONArray ja_cour_forlenth = new JSONArray(jo_to_copy.getJSONObject("data").getJSONArray("courses").toString());
                                courseNumCurrentCopy = ja_cour_forlenth.length();//得到了复制日期的课程数量

                                // Dismissed before the reply code is checked; copy_handler
                                // dismisses it again on success.
                                progressDialog.dismiss();
                                // Only checks that "ret_code" exists, since a missing key throws
                                // JSONException into the catch below.
                                jo_to_copy.getInt("ret_code");
                                if (JsonUtils.isSuccessCode(s)) {
                                    JSONObject jo_data1 = new JSONObject(jo_to_copy.getJSONObject("data").toString());

                                    Message msg_copy = Message.obtain();
                                    // obj is a JSONObject copy of "data"; copy_handler turns it
                                    // back into text and parses it again.
                                    msg_copy.obj = jo_data1;
                                    msg_copy.what = COPY_SUCCEED;
                                    copy_handler.sendMessage(msg_copy);
                                } else if (JsonUtils.getResponseCode(s) == ComParameter.RESPONSE_UNLOGIN_CODE||JsonUtils.getResponseCode(s) == ComParameter.RESPONSE_UNLOGIN_CODE2) {
                                    finishAllActivity();
                                    startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
                                }
                            } catch (JSONException e) {
                                progressDialog.dismiss();
                                ToastUtil.showToastInfo("网络连接异常！");
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progressDialog.dismiss();
                    ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError, NullPointerException {
                    Map<String, String> map = new HashMap<>();
                    map.put("day", day_picked);
                    map.put("month", month_picked);
                    map.put("year", year_picked);
                    map.put("token", StringUtils.getLocalToken());
                    return map;
                }
            };
            // Queued without a tag, unlike the schedule and delete requests.
            StudyCarApplication.getInstance().addRequestQueue(stringRequest);
        }
    }

}
