/*
 * Shows the free course slots of one coach, whose id arrives as the "infoId" extra, in a
 * pull-to-refresh list that can be filtered by four category labels and loaded page by page. Every
 * load goes through getCourseInfo, which POSTs the current category, coach id and page to
 * /course/list.do. getCourseResponseListener then fills courseBeanList, rebuilds the adapter and
 * decides whether a further page may exist, while the error listener switches to the error view.
 * setViewVisible shows at most one of the loading view, error view and list at a time. Refresh,
 * label change and retry clear courseBeanList and set infoPage back to 1 before requesting page 1,
 * while load-more only raises infoPage.
 */
package com.prinerix.studycar.activity.student;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prinerix.studycar.R;
import com.prinerix.studycar.activity.common.BaseTitleActivity;
import com.prinerix.studycar.activity.common.IDSelectActivity;
import com.prinerix.studycar.activity.common.StudyCarApplication;
import com.prinerix.studycar.adapter.CommonAdapter;
import com.prinerix.studycar.adapter.LabelAdapter;
import com.prinerix.studycar.adapter.ViewHolder;
import com.prinerix.studycar.bean.CourseBean;
import com.prinerix.studycar.custom.DropDownListView;
import com.prinerix.studycar.service.BaseRequest;
import com.prinerix.studycar.service.GetCourseParams;
import com.prinerix.studycar.service.PrePareParams;
import com.prinerix.studycar.service.VolleyErrorHelper;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.StringUtils;
import com.prinerix.studycar.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  该activity是展示学员选择teacher之后 teacher的空闲课表
 */
public class StuCoachFreeCourse extends BaseTitleActivity {

    @ViewInject(R.id.rlayout_loading)
    private RelativeLayout rLayoutLoadingView;
    @ViewInject(R.id.rlayout_loadingerror)
    private RelativeLayout rLayoutLoadingError;
    @ViewInject(R.id.drDoListView_info)
    private DropDownListView dropDownListViewInfo;
    @ViewInject(R.id.gridView_StuMainActivity_label)
    private GridView gridViewLabel;


    /**
     * Backing list shared by the adapter, the item click handler and the response listener; the
     * response listener may replace it with the list JsonUtils returns, which is why the adapter
     * is rebuilt around it.
     */
    private List<CourseBean> courseBeanList = new ArrayList<>();
    private CourseAdapter courseAdapter;
    private LabelAdapter labelAdapter;
    /**
     * Set to true only by the request error listener and reset to false by the pull-down refresh
     * before it sends its request.
     */
    private boolean failTheRefreshTask = false;

    /**
     * These filters are never reassigned in this class, so every request sends them as empty
     * strings.
     */
    private String CITY_CODE = "";
    private String COACH_ID = "";
    private String DATE = "";
    private String SORT ="";
    private String START = "";
    /**
     * -1 is the value of the first label ("全部"); a label tap stores its category here so that
     * refresh and load-more keep the chosen filter.
     */
    private int CATEGORY = -1;
    /**
     * Stays 1; it is the page that refresh, retry and label changes start from.
     */
    private int PAGE = 1;
    /**
     * Last page requested for the bottom "load more" action; it is raised before each load-more
     * request and reset to PAGE whenever the list is cleared.
     */
    private int infoPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        setContentView(R.layout.stu_activity_coach_free_course);
        ViewUtils.inject(this);
        // The loading view is shown until a response or error picks the list or error view.
        setViewVisible(rLayoutLoadingView);
        // The coach id from the previous screen is sent with every request in this class, so the
        // list only asks for that coach's courses.
        COACH_ID = getIntent().getStringExtra("infoId");
        // The list's listeners (retry on the error view included) are set before the first request.
        initListView(courseBeanList);
        getCourseInfo(CATEGORY,CITY_CODE,COACH_ID,DATE,PAGE,SORT,START);
        // The labels are set up after the first request is queued; that request uses the initial
        // CATEGORY of -1, which matches the first label.
        initGridViewLabel();
    }

    /**
     *获取课程的信息
     */
    private void getCourseInfo(int category,String citycode,String coachid,String date,int page,String sort,String start) {
        // 获取course的url地址
        String url = ComParameter.URL + "/course/list.do";

        // 准备请求的参数
        PrePareParams getCourseParams = new GetCourseParams(category,citycode,coachid,date,page,sort,start, StringUtils.getLocalToken());

        // 传入url地址和请求的参数并请求
        BaseRequest getCourseReq = new BaseRequest(Request.Method.POST, url, getCourseResponseListener, new Response.ErrorListener() {
            // Marks the failure for the refresh path, closes the drop-down header in its failed
            // state, shows the error view and toasts the message VolleyErrorHelper derives from
            // the error.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                failTheRefreshTask = true;
                dropDownListViewInfo.onDropDownComplete(2);
                setViewVisible(rLayoutLoadingError);
                ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
            }
        });

        getCourseReq.setmPrePareParams(getCourseParams);
        // The request is queued under the tag "getCoachCourseReq" on the application-wide queue.
        StudyCarApplication.getInstance().addRequestQueue(getCourseReq, "getCoachCourseReq");
    }

    // 初始化标题
    private void initTitle() {
        setTitleName("Ta的空闲课表");

        leftTitleImage = titleFragment.getView_titlefragment_left();
        leftTitleImage.setBackgroundResource(R.drawable.back_title_icon);
        titleFragment.hide_RightPic();

        leftTitleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StuCoachFreeCourse.this.finish();
            }
        });
    }

    // 初始化listView
    private void initListView(List courseList) {
        // Called once at start and again after each non-empty response, so every call builds a new
        // adapter over the list passed in and sets all listeners again.
        courseAdapter = new CourseAdapter(this, courseList, R.layout.stu_main_lv_item_info);
        dropDownListViewInfo.setAdapter(courseAdapter);
        dropDownListViewInfo.setDrawSelectorOnTop(false);
        setViewVisible(rLayoutLoadingView);

        // 设置下拉更新监听
        dropDownListViewInfo.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
            @Override
            public void onDropDown() {
                // The reload runs 500 ms after the pull so the drop-down header has time to show
                // before the request is queued.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The list the adapter shows is cleared, as a label change does, before
                        // page 1 is requested again.
                        courseBeanList.clear();
                        infoPage = 1;
                        failTheRefreshTask = false;
                        getCourseInfo(CATEGORY,CITY_CODE,COACH_ID,DATE,PAGE,SORT,START);
                        if (!failTheRefreshTask) {
                            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
                            dropDownListViewInfo.onDropDownComplete(1, "上次刷新：" + sdf.format(new Date()));
                        } else {
                            dropDownListViewInfo.onDropDownComplete(2);
                        }
                    }
                }, 500);
            }
        });

        // 点击listView item事件
        dropDownListViewInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position is shifted down by one to index courseBeanList; the course
                // id travels as "infoId" and its price as "coursePrice" to the order confirmation
                // screen.
                Intent intent = new Intent(StuCoachFreeCourse.this, StuConfirmOrder.class);
                intent.putExtra("infoId", courseBeanList.get(i-1).getCourseid());
                intent.putExtra("coursePrice", courseBeanList.get(i-1).getPrice());
                startActivity(intent);
            }
        });



        //底部加载更多的监听
        dropDownListViewInfo.setOnBottomListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pre-increment means the first load-more asks for page 2, the next for page 3,
                // and so on.
                getCourseInfo(CATEGORY,CITY_CODE,COACH_ID,DATE,++infoPage,SORT,START);
                dropDownListViewInfo.onBottomComplete();
            }
        });

        //初始化页面有错误时点击重新加载的监听
        rLayoutLoadingError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry starts again from an empty list and the first page.
                courseBeanList.clear();
                // PAGE is 1, so retry also resets paging to the first page.
                infoPage = PAGE;
                getCourseInfo(CATEGORY,CITY_CODE,COACH_ID,DATE,PAGE,SORT,START);
                setViewVisible(rLayoutLoadingView);
            }
        });
    }

    // 初始化gridview分类标签
    public void initGridViewLabel() {
        // Positions 0 to 3 of these labels map to categories -1, 1, 2 and 3 through catArray
        // below.
        String[] strLabel = new String[] { "全部", "科目二", "科目三", "陪练" };

        labelAdapter = new LabelAdapter(this, strLabel);
        gridViewLabel.setAdapter(labelAdapter);

        gridViewLabel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                labelAdapter.setSelection(i);
                labelAdapter.notifyDataSetChanged();
                courseBeanList.clear();
                infoPage = PAGE;
                setViewVisible(rLayoutLoadingView);

                // 根据点击 position 传入的参数
                int[] catArray = {-1,1,2,3};
                // The tapped category goes straight into the request; for example tapping "科目三"
                // (position 2) requests category 2.
                getCourseInfo(catArray[i],CITY_CODE,COACH_ID,DATE,PAGE,SORT,START);
                // Stored after queuing so later refreshes and load-more requests reuse the same
                // filter.
                CATEGORY = catArray[i];
            }
        });
    }

    // 查询courseInfo后，判断是否为成功返回码
    private Response.Listener<String> getCourseResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                // Queued, not run now. Volley calls onResponse on the main thread, so
                // handleMessage runs after this method returns. The list view therefore ends up
                // visible even though initListView switches to the loading view; the error branch
                // takes the message back.
                handler.sendEmptyMessage(0);
                JSONObject jsonObject = new JSONObject(response);
                if (JsonUtils.isSuccessCode(response)) {
                    setViewVisible(dropDownListViewInfo);
                    // Only a non-empty "course" array inside the "data" object changes the list;
                    // an empty one goes to the branch that stops paging.
                    if ((new JSONObject(jsonObject.getString("data"))).getJSONArray("course").length() != 0) {
                        // The returned list replaces the field, and initListView below hands it to
                        // a new adapter.
                        courseBeanList = JsonUtils.getCourseInfo(courseBeanList, response,"course");

                        // 15 is treated as the page size: fewer than 15 items in total means only
                        // one page exists, so the list scrolls to the top and load-more is turned
                        // off.
                        if (courseBeanList.size() < 15) {
                            dropDownListViewInfo.setSelection(0);
                            dropDownListViewInfo.setMore(false);
                            dropDownListViewInfo.setShowFooterWhenNoMore(true);
                            initListView(courseBeanList);
                            courseAdapter.notifyDataSetChanged();
                        } else {
                            initListView(courseBeanList);
                            courseAdapter.notifyDataSetChanged();
                            // A total that is not a multiple of 15 means the last page came back
                            // short, so no further page is expected.
                            if ((courseBeanList.size() % 15) != 0) {
                                // Scrolls to the first item of the last partial page; for example
                                // 37 items give 37 - 7 = 30.
                                dropDownListViewInfo.setSelection(courseBeanList.size() - (courseBeanList.size() % 15));
                                dropDownListViewInfo.setMore(false);
                                dropDownListViewInfo.setShowFooterWhenNoMore(true);
                            } else {
                                // A full multiple scrolls to the first item of the page just added
                                // and keeps load-more on; for example 30 items give 30 - 15 = 15.
                                dropDownListViewInfo.setSelection(courseBeanList.size() - 15);
                                dropDownListViewInfo.setMore(true);
                            }
                        }
                    } else {
                        // A refresh or label change cleared the list before this request, so the
                        // adapter is told it is empty.
                        courseAdapter.notifyDataSetChanged();
                        dropDownListViewInfo.setShowFooterWhenNoMore(true);
                        dropDownListViewInfo.setMore(false);
                    }
                } else if ((JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE)
                        || (JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE2)) {
                    // 如果未登录，则跳转转登录页面
                    finishAllActivity();
                    startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
                } else {
                    // Drops the queued message so the list does not replace the error view
                    // afterwards.
                    handler.removeMessages(0);
                    setViewVisible(rLayoutLoadingError);
                }
            } catch (JSONException e) {
                // On malformed JSON only the stack trace is printed; the message queued above
                // still makes the list visible.
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles the message queued at the start of getCourseResponseListener by showing the list
     * view.
     */
    Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            setViewVisible(dropDownListViewInfo);
        }
    };

    //  用于设置控件的显示情况
    public void setViewVisible(View view) {

        // All three views are hidden first, so a view other than these three leaves all of them
        // hidden.
        rLayoutLoadingView.setVisibility(View.GONE);
        rLayoutLoadingError.setVisibility(View.GONE);
        dropDownListViewInfo.setVisibility(View.GONE);

        if (view == rLayoutLoadingView) {
            rLayoutLoadingView.setVisibility(View.VISIBLE);
        } else if (view == rLayoutLoadingError) {
            rLayoutLoadingError.setVisibility(View.VISIBLE);
        } else if (view == dropDownListViewInfo) {
            dropDownListViewInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Course Adapter
     */
    private class CourseAdapter extends CommonAdapter{

        public CourseAdapter(Context context, List mDatas, int mLayoutId) {
            super(context,mDatas,mLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, Object item) {
            // 从父类中抽象的item中获取Ta的空闲课表展示的课程item
            CourseBean courseBean = (CourseBean) item;

            helper.setText(R.id.textView_mainitem_CoachName, courseBean.getCoachname());
            helper.setText(R.id.textView_mainitem_CourseStudyAddress, courseBean.getPositionid());
            // The star rating string is turned into a number by StringUtils.strToDouble and shown
            // with the suffix "分".
            helper.setText(R.id.textView_mainitem_Score, StringUtils.strToDouble(courseBean.getStars())+ "分");
            helper.setText(R.id.textView_mainitem_CourseName, StringUtils.objNameToStr(courseBean.getCategory()));
            helper.setText(R.id.textView_mainitem_CourseStudyTime, courseBean.getDate() + " " + StringUtils.getShowTimeDuration(courseBean.getStart(), courseBean.getDuration()));
            helper.setText(R.id.textView_mainitem_CoursePrice, "￥" + courseBean.getPrice());
            // Builds the capacity line, for example capacity 3 gives "1人报名可带3人".
            helper.setText(R.id.textView_mainitem_CapacityNum, "1人报名可带" + (courseBean.getCapacity()) + "人");

            // The coach info section of the shared item layout is hidden in every row of this
            // list.
            helper.getView(R.id.llayout__mainitem_CoachInfo).setVisibility(View.GONE);
        }

    }

}
