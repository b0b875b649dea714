/*
 * Shows the comment thread for one order and lets the coach post a reply to it. onCreate reads the
 * order id from the "infoId" extra, shows the loading panel and calls getCommentDetail, whose
 * listener builds a new list adapter and switches to the list. setViewVisible keeps the loading,
 * error and list panels mutually exclusive. The reply button opens a progress dialog and sends
 * commitReplyInfo, whose callbacks message handler to close that dialog. A successful reply clears
 * the input, saves the scroll position and reloads the whole thread, and initListViewCommentInfo
 * then restores that position.
 */
package com.prinerix.studycar.activity.coach;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prinerix.studycar.R;
import com.prinerix.studycar.activity.common.BaseTitleActivity;
import com.prinerix.studycar.activity.common.IDSelectActivity;
import com.prinerix.studycar.activity.common.StudyCarApplication;
import com.prinerix.studycar.adapter.CommonAdapter;
import com.prinerix.studycar.adapter.ViewHolder;
import com.prinerix.studycar.bean.CommentInfoBean;
import com.prinerix.studycar.custom.DropDownListView;
import com.prinerix.studycar.service.BaseRequest;
import com.prinerix.studycar.service.CommonParams;
import com.prinerix.studycar.service.CommonTwoParams;
import com.prinerix.studycar.service.PrePareParams;
import com.prinerix.studycar.service.VolleyErrorHelper;
import com.prinerix.studycar.util.CheckNumberNormalization;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.StringUtils;
import com.prinerix.studycar.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CoachCommentDetail extends BaseTitleActivity {
    private DropDownListView dropDownListViewCommentInfo;
    private RelativeLayout rlayoutLoadingView, rlayoutLoadingError;
    private EditText editTextReply;
    private Button buttonCommitReply;
    /**
     * Replaced by a fresh list on every successful load, so rows from an earlier load are never
     * carried into the next one.
     */
    private List<CommentInfoBean> commentInfoBeanList = new ArrayList<>();
    /**
     * Created only when a reply is sent. The handler that dismisses it is messaged only from the
     * reply callbacks, so the dialog is always set when dismiss runs.
     */
    private ProgressDialog progressDialog;
    /**
     * This starting value is overwritten from the intent in onCreate before any request reads it;
     * both requests send it as the orderid field.
     */
    private String orderid = "1";
    /**
     * First visible row to restore after a reload. It stays 0 for the initial load, so the list
     * starts at the top, and it changes only when a reply succeeds.
     */
    private int LISTVIEW_SHOW_LOCATION = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coachcommentdetail);
        initialTitle();
        initialId();
        // Must come before getCommentDetail, which copies orderid into the request parameters.
        orderid = getIntent().getStringExtra("infoId");
        setViewVisible(rlayoutLoadingView);
        getCommentDetail();
    }

    /**
     * get comment detail info
     */
    private void getCommentDetail() {
        // Sends the token and orderid. A network error or a refusal switches to the retry panel.
        String url = ComParameter.URL + "/comment/get_detail.do";
        PrePareParams getCommentDetailParams = new CommonParams(StringUtils.getLocalToken(), "orderid", orderid);
        BaseRequest getCommentDetailReq = new BaseRequest(Request.Method.POST, url, getCommentDetailResponseListener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        setViewVisible(rlayoutLoadingError);
                        ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
                    }
                });
        getCommentDetailReq.setmPrePareParams(getCommentDetailParams);
        StudyCarApplication.getInstance().addRequestQueue(getCommentDetailReq, "getCommentDetailReq");
    }

    private Response.Listener<String> getCommentDetailResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject commentJsoObj = new JSONObject(response);
                if (JsonUtils.isSuccessCode(response)) {
                    // The rebuilt list becomes the data of a brand-new adapter, and
                    // initListViewCommentInfo then scrolls back to the saved row.
                    commentInfoBeanList = new ArrayList<>();
                    commentInfoBeanList = JsonUtils.getCommentDetail(commentInfoBeanList, commentJsoObj, "detail");
                    initListViewCommentInfo(commentInfoBeanList);
                    setViewVisible(dropDownListViewCommentInfo);
                } else if (JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE || JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE2) {
                    // Either unlogin code closes all activities and opens IDSelectActivity; any
                    // other code shows the retry panel.
                    finishAllActivity();
                    startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
                } else {
                    setViewVisible(rlayoutLoadingError);
                }
            } catch (JSONException e) {
                // Unparseable JSON shows the retry panel.
                e.printStackTrace();
                setViewVisible(rlayoutLoadingError);
            }
        }
    };

    private void commitReplyInfo(String strComment) {
        String url = ComParameter.URL + "/comment/comment.do";
        // The request carries the token plus two fields: orderid and the reply text.
        PrePareParams commitReplyParams = new CommonTwoParams(StringUtils.getLocalToken(), "orderid", orderid, "comment", strComment);
        BaseRequest commitReplyReq = new BaseRequest(Request.Method.POST, url, commitReplyResponseListener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The dialog is closed on network failure as well, so the user can edit
                        // the reply and send it again.
                        handler.sendEmptyMessage(0);
                        ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
                    }
                });
        commitReplyReq.setmPrePareParams(commitReplyParams);
        StudyCarApplication.getInstance().addRequestQueue(commitReplyReq, "commitReplyReq");
    }

    private Response.Listener<String> commitReplyResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // The dialog is dismissed for every response code before any branching.
            handler.sendEmptyMessage(0);
            if (JsonUtils.isSuccessCode(response)) {
                // Saved before the reload installs a new adapter, because setting an adapter would
                // otherwise put the list back at the top.
                LISTVIEW_SHOW_LOCATION = dropDownListViewCommentInfo.getFirstVisiblePosition();
                editTextReply.setText("");
                getCommentDetail();
            }
            // This is a separate if rather than an else. A code that is neither success nor one of
            // the two unlogin codes only closes the dialog and leaves the typed reply in place.
            if (JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE || JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE2) {
                finishAllActivity();
                startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
            }
        }
    };

    /**
     * Created as a field on the main thread, so dismiss runs there; any message closes the dialog,
     * whatever its what value.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();
        }
    };

    /**
     * Installs a new adapter over the given rows, then scrolls to LISTVIEW_SHOW_LOCATION. After a
     * reply, that is the row that was at the top before the reload.
     */
    private void initListViewCommentInfo(List commentInfoBeanList) {
        dropDownListViewCommentInfo.setAdapter(new CommentInfoAdapter(this, commentInfoBeanList, R.layout.list_comment_item_layout));
        //恢复回复之前的listView位置
        dropDownListViewCommentInfo.setSelection(LISTVIEW_SHOW_LOCATION);
    }

    private class CommentInfoAdapter extends CommonAdapter {

        public CommentInfoAdapter(Context context, List mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, Object item) {
            // Every item comes from commentInfoBeanList, so this cast holds. The ismine value is
            // shown in the name field.
            CommentInfoBean commentInfoBean = (CommentInfoBean) item;
            helper.setText(R.id.textView_commentdetail_item_name, commentInfoBean.getIsmine());
            helper.setText(R.id.textView_commentdetail_item_info, commentInfoBean.getContent());
            helper.setText(R.id.textView_commentdetail_item_time, commentInfoBean.getTime());
        }
    }

    /**
     * initial title
     */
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

    /**
     * 绑定控件id
     */
    private void initialId() {
        // Dividers are removed and the custom list's drop-down and bottom styles are switched off;
        // the thread is reloaded only through getCommentDetail.
        dropDownListViewCommentInfo = (DropDownListView) findViewById(R.id.drDoListView_info);
        dropDownListViewCommentInfo.setDividerHeight(0);
        dropDownListViewCommentInfo.setDropDownStyle(false);
        dropDownListViewCommentInfo.setOnBottomStyle(false);
        editTextReply = (EditText) findViewById(R.id.editText_CoachCommentDetail_reply);
        buttonCommitReply = (Button) findViewById(R.id.button_CoachCommentDetail_CommitReply);
        rlayoutLoadingView = (RelativeLayout) findViewById(R.id.rlayout_loading);
        rlayoutLoadingError = (RelativeLayout) findViewById(R.id.rlayout_loadingerror);
        buttonCommitReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply is sent only when this check passes; otherwise a toast says the reply
                // cannot be empty.
                if (CheckNumberNormalization.checkInputDataIsEmpty(editTextReply)) {
                    // The dialog is shown before the worker thread starts, so the callbacks that
                    // dismiss it always find it created.
                    progressDialog = ProgressDialog.show(CoachCommentDetail.this, "", "发送中", true);
                    new Thread() {
                        @Override
                        public void run() {
                            commitReplyInfo(editTextReply.getText().toString());
                        }
                    }.start();
                } else {
                    ToastUtil.showToastInfo("回复信息不能为空");
                }
            }
        });
        // The error panel also works as a retry button: it re-queues the detail request and
        // switches back to the loading panel.
        rlayoutLoadingError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCommentDetail();
                setViewVisible(rlayoutLoadingView);
            }
        });
    }

    /**
     * Hides all three panels, then shows the one passed in. For example,
     * setViewVisible(rlayoutLoadingError) leaves only the retry panel visible, and a view matching
     * none of the three leaves all of them hidden.
     */
    public void setViewVisible(View view) {
        rlayoutLoadingView.setVisibility(View.GONE);
        rlayoutLoadingError.setVisibility(View.GONE);
        dropDownListViewCommentInfo.setVisibility(View.GONE);
        if (view == rlayoutLoadingView) {
            rlayoutLoadingView.setVisibility(View.VISIBLE);
        } else if (view == rlayoutLoadingError) {
            rlayoutLoadingError.setVisibility(View.VISIBLE);
        } else if (view == dropDownListViewCommentInfo) {
            dropDownListViewCommentInfo.setVisibility(View.VISIBLE);
        }
    }


}
