/*
 * Shows one coach's profile, fetched with the id from the "infoId" extra, and links to that
 * coach's courses and comments. onCreate injects the annotated views, which needs the layout
 * already set, then posts the request and shows the loading view. The response listener fills the
 * name, price, base, score, rating, trainee count and three images, then reveals the content
 * container. Errors and codes other than success or login-expired show the error view, whose click
 * posts the same request again. setViewVisible keeps at most one of the loading, error and content
 * views visible.
 */
package com.prinerix.studycar.activity.student;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prinerix.studycar.R;
import com.prinerix.studycar.activity.common.BaseTitleActivity;
import com.prinerix.studycar.activity.common.IDSelectActivity;
import com.prinerix.studycar.activity.common.StudyCarApplication;
import com.prinerix.studycar.bean.CoachDetailBean;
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class StuCoachDetail extends BaseTitleActivity {
    @ViewInject(R.id.imageView_stuCoachDetail_coachPic)
    private ImageView imageViewCoachPic;
    @ViewInject(R.id.imageView_stuCoachDetail_carPic)
    private ImageView imageViewCarPic;
    @ViewInject(R.id.textView_stuCoachDetail_price)
    private TextView textViewPrice;
    @ViewInject(R.id.textView_stuCoachDetail_position)
    private TextView textViewPosition;
    @ViewInject(R.id.textView_stuCoachDetail_score)
    private TextView textViewScore;
    @ViewInject(R.id.ratingBar_stuCoachDetail_score)
    private RatingBar ratingBarScore;
    @ViewInject(R.id.textView_stuCoachDetail_traineeNum)
    private TextView textViewTraineeNum;
    @ViewInject(R.id.imageView_stuCoachDetail_comment)
    private ImageView imageViewComment;
    @ViewInject(R.id.button_stuCoachDetail_coachCourse)
    private Button buttonCoachCource;
    @ViewInject(R.id.textView_stuCoachDetail_coachName)
    private TextView textViewCoachName;
    @ViewInject(R.id.circleImg_stuCoachDetail_headPic)
    private CircleImageView circleImgHeadPic;
    @ViewInject(R.id.lLayout_stuCoachDetail_container)
    private LinearLayout lLayoutContainer;
    @ViewInject(R.id.rlayout_loading)
    private RelativeLayout rlayoutLoadingView;
    @ViewInject(R.id.rlayout_loadingerror)
    private RelativeLayout rlayoutLoadingError;
    /**
     * The back control taken from the title fragment in initialTitle.
     */
    private FrameLayout titleLeftImage;
    /**
     * Passed on as "infoId" to both screens opened from here.
     */
    private String strCoachId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stu_activity_coachdetail);
        // Binds the @ViewInject fields and the @OnClick method; it must follow setContentView so
        // the ids can be found.
        ViewUtils.inject(this);

        initialTitle();
        strCoachId = getIntent().getStringExtra("infoId");
        // Volley delivers responses on the main thread, so the loading view set on the next line
        // is in place before either listener runs.
        getCoachDetailInfo(strCoachId);
        setViewVisible(rlayoutLoadingView);

        rlayoutLoadingError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry shows the loading view again and reposts the request with the same coach
                // id.
                setViewVisible(rlayoutLoadingView);
                getCoachDetailInfo(strCoachId);
            }
        });
    }

    /*
    获得教练详情信息
     */
    private void getCoachDetailInfo(String strCoachId) {
        String url = ComParameter.URL + "/course/get_coachinfo.do";
        PrePareParams getCoachInfoParams = new CommonParams(
                StringUtils.getLocalToken(), "coachid", strCoachId);
        BaseRequest getCoachInfoReq = new BaseRequest(Request.Method.POST, url,
                getCoachInfoResponseListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                setViewVisible(rlayoutLoadingError);
                ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
            }
        });
        getCoachInfoReq.setmPrePareParams(getCoachInfoParams);
        StudyCarApplication.getInstance().addRequestQueue(getCoachInfoReq, "getCoachInfoReq");
    }

    /*
    获得教练详情响应
     */
    private Response.Listener<String> getCoachInfoResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (JsonUtils.isSuccessCode(s)) {
                    // The coach object is read from data as a string and mapped by Gson onto
                    // CoachDetailBean by field name.
                    String strCoachDetail = new JSONObject(jsonObject.getString("data")).getString("coach");
                    CoachDetailBean coachDetailBean = new Gson().fromJson(strCoachDetail, CoachDetailBean.class);
                    textViewCoachName.setText(coachDetailBean.getName());
                    // Replaces the placeholder title that initialTitle set.
                    setTitleName(coachDetailBean.getName() + "教练");
                    textViewPrice.setText("平均单价：" + coachDetailBean.getPrice() + "元/小时");
                    textViewPosition.setText("常用训练基地：" + coachDetailBean.getPosition());
                    textViewScore.setText(StringUtils.strToDouble(coachDetailBean.getScore()) + "分");
                    // The text goes through StringUtils.strToDouble while the bar takes
                    // Float.parseFloat of the same string; a score of "4.5" gives a rating of 4.5.
                    ratingBarScore.setRating(Float.parseFloat(coachDetailBean.getScore()) + 0.0f);
                    textViewTraineeNum.setText("学员数：" + coachDetailBean.getTraineeNum());
                    // Image paths from the server are appended to the base URL to form each
                    // image's address.
                    ImageLoader.getInstance().displayImage(ComParameter.URL + coachDetailBean.getHeadpic(), circleImgHeadPic);
                    ImageLoader.getInstance().displayImage(ComParameter.URL + coachDetailBean.getCarpic(), imageViewCarPic);
                    ImageLoader.getInstance().displayImage(ComParameter.URL + coachDetailBean.getCoachpic(), imageViewCoachPic);
                    // The content container is revealed only after every field above has been set.
                    setViewVisible(lLayoutContainer);
                } else if (JsonUtils.getResponseCode(s) == ComParameter.RESPONSE_UNLOGIN_CODE
                        || JsonUtils.getResponseCode(s) == ComParameter.RESPONSE_UNLOGIN_CODE2) {
                    // Login-expired codes call finishAllActivity and open IDSelectActivity.
                    finishAllActivity();
                    startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
                } else {
                    setViewVisible(rlayoutLoadingError);
                }
            } catch (JSONException e) {
                // A parse failure is only printed, so the loading view stays on screen.
                e.printStackTrace();
            }
        }
    };

    /**
     * 教练详情页面标题
     */
    private void initialTitle() {
        // A placeholder that shows until a successful response sets the coach's name.
        setTitleName("张三丰教练");
        titleLeftImage = titleFragment.getView_titlefragment_left();
        titleFragment.hide_RightPic();
        titleLeftImage.setBackgroundResource(R.drawable.back_title_icon);
        titleLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * The course button and the comment image both open a new screen for the same coach and differ
     * only in the target class; StuCoachComment reads the id back from "infoId".
     */
    @OnClick(value = {R.id.button_stuCoachDetail_coachCourse, R.id.imageView_stuCoachDetail_comment})
    public void textOpenCommentOnClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.button_stuCoachDetail_coachCourse:
                intent.setClass(this, StuCoachFreeCourse.class);
                intent.putExtra("infoId", strCoachId);
                startActivity(intent);
                break;
            case R.id.imageView_stuCoachDetail_comment:
                intent.setClass(this, StuCoachComment.class);
                intent.putExtra("infoId", strCoachId);
                startActivity(intent);
                break;
        }
    }


    /**
     * 设置当前状态下所要显示的View
     */
    public void setViewVisible(View view) {
        // All three views are hidden first, so passing any other view leaves none of them visible.
        rlayoutLoadingView.setVisibility(View.GONE);
        rlayoutLoadingError.setVisibility(View.GONE);
        lLayoutContainer.setVisibility(View.GONE);
        if (view == rlayoutLoadingView) {
            rlayoutLoadingView.setVisibility(View.VISIBLE);
        } else if (view == rlayoutLoadingError) {
            rlayoutLoadingError.setVisibility(View.VISIBLE);
        } else if (view == lLayoutContainer) {
            lLayoutContainer.setVisibility(View.VISIBLE);
        }
    }
}
