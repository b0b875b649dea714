/*
 * Shows a student the order to confirm for one course, then sends them on to payment. onCreate
 * reads the course id and display price from the launching intent, then posts a course-buy
 * request. The response listener parses the coach and course objects out of the reply's data field
 * and fills the bound views from them. If the reply says the session has expired, the listener
 * closes every activity and returns to identity selection. Tapping buy opens IndentPay with the
 * same course id.
 */
package com.prinerix.studycar.activity.student;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prinerix.studycar.R;
import com.prinerix.studycar.activity.common.BaseTitleActivity;
import com.prinerix.studycar.activity.common.IDSelectActivity;
import com.prinerix.studycar.activity.common.IndentPay;
import com.prinerix.studycar.activity.common.StudyCarApplication;
import com.prinerix.studycar.bean.CoachDetailBean;
import com.prinerix.studycar.bean.CourseBean;
import com.prinerix.studycar.custom.CircleImageView;
import com.prinerix.studycar.service.BaseRequest;
import com.prinerix.studycar.service.CommonParams;
import com.prinerix.studycar.service.PrePareParams;
import com.prinerix.studycar.service.VolleyErrorHelper;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.StringUtils;
import com.prinerix.studycar.util.ToastUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学员确认订单页面
 */
public class StuConfirmOrder extends BaseTitleActivity {

    @Bind(R.id.circleImg_stuConfirmOrder_headPic) CircleImageView circleImgHeadPic;

    @Bind(R.id.textView_stuConfirmOrder_coachName) TextView textViewCoachName;

    @Bind(R.id.ratingBar_stuConfirmOrder_score) RatingBar ratingBarScore;

    @Bind(R.id.textView_stuConfirmOrder_score) TextView textViewScore;

    @Bind(R.id.textView_stuConfirmOrder_traineeNum) TextView textViewTraineeNum;

    @Bind(R.id.textView_stuConfirmOrder_price) TextView textViewPrice;

    @Bind(R.id.textView_stuConfirmOrder_position) TextView textViewPosition;

    @Bind(R.id.textView_stuConfirmOrder_CourseName) TextView textViewCourseName;

    @Bind(R.id.textView_stuConfirmOrder_CourseStudyAddress) TextView textViewCourseStudyAddress;

    @Bind(R.id.textView_stuConfirmOrder_CourseStudyTime) TextView textViewCourseStudyTime;

    @Bind(R.id.textView_stuConfirmOrder_CoursePrice) TextView textViewCoursePrice;

    @Bind(R.id.textView_StuConfirmOrder_CapacityNum) TextView textViewCapacityNum;

    @Bind(R.id.button_StuConfirmOrder_buy) Button buttonBuy;

    /**
     * Back button area taken from the title fragment in initTitle.
     */
    private FrameLayout      leftTitleImage;
    /**
     * Course id from the intent extra "infoId". It is sent as "courseid" in the request and passed
     * on to IndentPay.
     */
    private String           courseId;
    /**
     * Price text from the intent extra "coursePrice". It is shown as given and never replaced by a
     * value from the server.
     */
    private String           coursePrice;
    /**
     * Handle from the WeChat SDK, created and registered in regToWx during onCreate.
     */
    private IWXAPI           api;
    private static final String APP_ID = "";// 微信的appID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below run in a fixed order. ButterKnife.bind must come after setContentView,
        // because the binder searches the inflated layout. courseId must be read before
        // getCourseOrderInfo, which sends it in the request.
        super.onCreate(savedInstanceState);
        regToWx();
        initTitle();
        setContentView(R.layout.stu_activity_confirmorder);
        ButterKnife.bind(this);
        courseId = getIntent().getStringExtra("infoId");
        coursePrice = getIntent().getStringExtra("coursePrice");
        getCourseOrderInfo();
    }

    /**
     * Creates the WeChat API handle for this context and registers the app id with it.
     */
    private void regToWx() {// 将该app注册到微信
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp(APP_ID);
    }

    /**
     * Posts the logged-in token and the course id to the course-buy endpoint. A success goes to
     * getOrderResponseListener, and a network or HTTP failure shows a toast built by
     * VolleyErrorHelper. The request is queued on the application under the tag "getOrderReq".
     */
    private void getCourseOrderInfo() {
        String url=ComParameter.URL+"/course/buy.do";
        PrePareParams getOrderParams = new CommonParams(StringUtils.getLocalToken(), "courseid", courseId);
        BaseRequest getOrderReq=new BaseRequest(Request.Method.POST,
               url,getOrderResponseListener,new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
            }
        });
        getOrderReq.setmPrePareParams(getOrderParams);
        StudyCarApplication.getInstance().addRequestQueue(getOrderReq,"getOrderReq");

    }

    /**
     * Assigned when the activity instance is constructed, so it is already set by the time
     * onCreate builds the request that uses it.
     */
    private Response.Listener<String> getOrderResponseListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            // Replies that are neither successful nor one of the two not-logged-in codes are
            // dropped without any message.
            if (JsonUtils.isSuccessCode(response)) {
                try {
                    Log.e("订单", response);
                    // 有订单信息
                    String data = new JSONObject(response).getString("data");
                    JSONObject dataObj = new JSONObject(data);
                    String strCoach = dataObj.getString("coach");
                    CoachDetailBean coachDetailBean = new Gson().fromJson(strCoach, CoachDetailBean.class);
                    String strCourse = dataObj.getString("course");
                    CourseBean courseBean = new Gson().fromJson(strCourse, CourseBean.class);
                    dealDataToView(coachDetailBean, courseBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if (JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE|| JsonUtils
                        .getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE2) {
                    // A login code closes the whole activity stack before the new screen starts,
                    // so pressing back cannot return to pages that need the expired session.
                    finishAllActivity();
                    startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
                }
            }
        }
    };

    /**
     * Fills the coach and course views. The score string is used twice: as formatted text and,
     * through Float.valueOf, as the star rating. A non-numeric score therefore throws
     * NumberFormatException here.
     */
    private void dealDataToView(CoachDetailBean coachDetailBean, CourseBean courseBean) {
        textViewCoachName.setText(coachDetailBean.getName());
        textViewScore.setText(StringUtils.strToDouble(coachDetailBean.getScore()));
        ratingBarScore.setRating(Float.valueOf(coachDetailBean.getScore()));
        textViewTraineeNum.setText(coachDetailBean.getTraineeNum() + "人");

        // The head picture path from the server is appended directly to the base URL, so it must
        // be a path relative to that URL.
        ImageLoader.getInstance().displayImage(ComParameter.URL + coachDetailBean.getHeadpic(), circleImgHeadPic);

        textViewPosition.setText(coachDetailBean.getPosition());
        textViewPrice.setText(StringUtils.strToDouble(coachDetailBean.getPrice()) + "元/小时");

        textViewCourseName.setText(StringUtils.objNameToStr(courseBean.getCategory()));
        // Shows the course date, then the time span that StringUtils builds from the start value
        // and the duration.
        textViewCourseStudyTime.setText(courseBean.getDate() + " " + StringUtils
                .getShowTimeDuration(courseBean.getStart(), courseBean.getDuration()));
        textViewCourseStudyAddress.setText(courseBean.getPositionid());
        textViewCoursePrice.setText("￥" + coursePrice);
        textViewCapacityNum.setText("1人报名可带" + courseBean.getCapacity() + "人");

    }

    /**
     * Sets the title text, gives the left title slot a back icon that finishes this screen, and
     * hides the right-hand picture.
     */
    private void initTitle() {
        setTitleName("确认订单");
        leftTitleImage = titleFragment.getView_titlefragment_left();
        leftTitleImage.setBackgroundResource(R.drawable.back_title_icon);
        titleFragment.hide_RightPic();
        leftTitleImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Passes only the course id to the payment screen. The price shown here is not forwarded.
     */
    @OnClick(R.id.button_StuConfirmOrder_buy) public void onClick() {
        Intent intent=new Intent(this,IndentPay.class);
        intent.putExtra("infoId",courseId);
        startActivity(intent);
    }
}
