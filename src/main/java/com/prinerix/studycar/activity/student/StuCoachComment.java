/*
 * Lists the comments on one coach, whose id arrives as the "infoId" intent extra, page by page
 * from the coach-comment endpoint. getCommentDetail posts the token, page number and coach id
 * through the application request queue, and one shared response listener handles every reply. On
 * a non-empty success it passes the current list and the response to JsonUtils.getCommentDetail,
 * rebuilds the adapter over the list it returns, and uses the list size to decide whether another
 * page exists. Pull-down refresh and the error-view retry both clear the list and restart at page
 * 1, while the bottom listener requests the next page. setViewVisible, from the base class,
 * switches between the loading, error and list views.
 */
package com.prinerix.studycar.activity.student;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prinerix.studycar.R;
import com.prinerix.studycar.activity.common.BaseDropDownStyleActivity;
import com.prinerix.studycar.activity.common.IDSelectActivity;
import com.prinerix.studycar.activity.common.StudyCarApplication;
import com.prinerix.studycar.adapter.CommonAdapter;
import com.prinerix.studycar.adapter.ViewHolder;
import com.prinerix.studycar.bean.CommentInfoBean;
import com.prinerix.studycar.custom.DropDownListView;
import com.prinerix.studycar.service.BaseRequest;
import com.prinerix.studycar.service.CommonTwoParams;
import com.prinerix.studycar.service.PrePareParams;
import com.prinerix.studycar.service.VolleyErrorHelper;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.StringUtils;
import com.prinerix.studycar.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教练评论详情页面
 */
public class StuCoachComment extends BaseDropDownStyleActivity {

    /**
     * A new adapter is built on each call to initListViewCommentInfo, so it always wraps the list
     * passed in that call.
     */
    private CommentInfoAdapter commentInfoAdapter;
    /**
     * Sent as the coachid parameter with the first load, every refresh, every retry and every
     * further page.
     */
    private String strCoachId;
    /**
     * PAGE always stays 1 and is used for the first load, pull-down refresh and error retry. Only
     * the bottom listener advances infoPage; the pull-down refresh and the retry reset it.
     */
    private int PAGE = 1;
    private int infoPage = 1;
    /**
     * The pull-down refresh clears this before its request and reads it to pick the completion
     * state; the error listener sets it and ends the refresh as failed.
     */
    private boolean failTheRefreshTask = false;
    /**
     * The adapter's data; on each non-empty successful page it is replaced by the list
     * JsonUtils.getCommentDetail returns.
     */
    private List<CommentInfoBean> commentInfoBeanList = new ArrayList<CommentInfoBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list's listeners (retry on the error view included) are set before the first request.
        initListViewCommentInfo(commentInfoBeanList);
        setViewVisible(rlayoutLoadingView);
        initialTitle();
        // The id is read here, after the listeners are set but before the first request, which
        // sends it as coachid.
        strCoachId = getIntent().getStringExtra("infoId");
        getCommentDetail(PAGE, strCoachId);
    }

    private void initialTitle() {
        setTitleName("评论详情");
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

    /*
    获得评论详情
     */
    private void getCommentDetail(int page, String strCoachId) {
        // The first load, refresh, retry and next-page requests all come through this method and
        // differ only in the page number.
        String url = ComParameter.URL + "/course/get_coachcomment.do";
        PrePareParams getCommentDetailParams = new CommonTwoParams(
                StringUtils.getLocalToken(), "page", page + "", "coachid", strCoachId);
        BaseRequest getCommentDetailReq = new BaseRequest(Request.Method.POST, url,
                getCommentDetailResponseListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
                failTheRefreshTask = true;
                // Code 2 ends any running pull-down as failed, and the list is swapped for the
                // error view, whose click retries from page 1.
                dropDownListViewInfo.onDropDownComplete(2);
                setViewVisible(rlayoutLoadingError);
            }
        });
        getCommentDetailReq.setmPrePareParams(getCommentDetailParams);
        // The tag names this request in the application queue.
        StudyCarApplication.getInstance().addRequestQueue(getCommentDetailReq, "getCoachCommentDetailReq");
    }

    /*
       获得评论详情响应
        */
    private Response.Listener<String> getCommentDetailResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            try {
                JSONObject commentJsoObj = new JSONObject(s);
                Log.e("呵呵评论", s);
                // The success code shows the list; the size of the comment array under data then
                // decides between adding a page and marking the end.
                if (JsonUtils.isSuccessCode(s)) {
                    setViewVisible(dropDownListViewInfo);
                    // data is read as a string and parsed again. An empty array means the earlier
                    // page was the last: with exactly 20 comments, page 3 comes back empty and
                    // lands in the else branch.
                    if (new JSONObject(commentJsoObj.getString("data")).getJSONArray("comment").length() != 0) {
                        commentInfoBeanList = JsonUtils.getCommentDetail(commentInfoBeanList, commentJsoObj, "comment");
                        // Each non-empty page rebuilds the adapter over the returned list and
                        // attaches the drop-down, bottom and retry listeners again.
                        initListViewCommentInfo(commentInfoBeanList);
                        commentInfoAdapter.notifyDataSetChanged();
                        // A size that is not a multiple of 10 means this page came back short, so
                        // there is no further page. For example, 7 or 11 comments in total.
                        if (commentInfoBeanList.size() % 10 != 0) {
                            dropDownListViewInfo.setMore(false);
                            dropDownListViewInfo.setShowFooterWhenNoMore(true);
                        } else {
                            // Scrolls to the first row of the page just loaded: with 20 rows,
                            // position 10.
                            dropDownListViewInfo.setSelection(commentInfoBeanList.size() - 10);
                            dropDownListViewInfo.setMore(true);
                        }
                    } else {
                        // An empty page shows the no-more footer and stops further bottom loading.
                        dropDownListViewInfo.setShowFooterWhenNoMore(true);
                        dropDownListViewInfo.setMore(false);
                    }
                } else if (JsonUtils.getResponseCode(s) == ComParameter.RESPONSE_UNLOGIN_CODE
                        || JsonUtils.getResponseCode(s) == ComParameter.RESPONSE_UNLOGIN_CODE2) {
                    // Login-expired codes call finishAllActivity and open IDSelectActivity instead
                    // of showing the error view.
                    finishAllActivity();
                    startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
                } else {
                    // Any other code shows the error view. A JSONException below is only printed
                    // and leaves whichever view was already visible.
                    setViewVisible(rlayoutLoadingError);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The raw List parameter shadows the field, so the refresh handler below clears the list given
     * in this call, which is the field's list at the moment of the call.
     */
    private void initListViewCommentInfo(List commentInfoBeanList) {
        commentInfoAdapter = new CommentInfoAdapter(StuCoachComment.this,
                commentInfoBeanList, R.layout.list_comment_item_layout);
        dropDownListViewInfo.setAdapter(commentInfoAdapter);
        dropDownListViewInfo.setDividerHeight(0);
        setViewVisible(dropDownListViewInfo);
        dropDownListViewInfo.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
            @Override
            public void onDropDown() {
                // This runs 500 ms after the pull. The request is asynchronous, so the refresh ends
                // as a success at once and the error listener turns it into a failure.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        commentInfoBeanList.clear();
                        infoPage = PAGE;
                        failTheRefreshTask = false;
                        getCommentDetail(PAGE, strCoachId);
                        if (!failTheRefreshTask) {
                            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
                            dropDownListViewInfo.onDropDownComplete(1, "上次刷新：" + format.format(new Date()));   //更新成功，返回1
                        } else {
                            dropDownListViewInfo.onDropDownComplete(2);               //更新失败，返回2
                        }
                    }
                }, 500);
            }
        });

        dropDownListViewInfo.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page number goes up before the request is sent; onBottomComplete runs at
                // once, not when the response arrives.
                infoPage++;
                getCommentDetail(infoPage, strCoachId);
                dropDownListViewInfo.onBottomComplete();
            }
        });

        rlayoutLoadingError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry starts again from an empty list and the first page.
                commentInfoBeanList.clear();
                infoPage = PAGE;
                getCommentDetail(PAGE, strCoachId);
                setViewVisible(rlayoutLoadingView);
            }
        });

    }

    /**
     * 评论详情适配器
     */
    private class CommentInfoAdapter extends CommonAdapter {


        public CommentInfoAdapter(Context context, List mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, Object item) {
            CommentInfoBean commentInfoBean = (CommentInfoBean) item;
            // Fills the row's name, content and time text from the bean; every item in the list
            // must be a CommentInfoBean for this cast to succeed.
            helper.setText(R.id.textView_commentdetail_item_name, commentInfoBean.getName());
            helper.setText(R.id.textView_commentdetail_item_info, commentInfoBean.getContent());
            helper.setText(R.id.textView_commentdetail_item_time, commentInfoBean.getTime());
        }
    }


}
