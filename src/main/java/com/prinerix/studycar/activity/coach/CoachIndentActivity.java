/*
 * Lists the coach's orders under status tabs and gives each row's status icon an action. For
 * status "1" the icon fetches the coach's coupons, lets the coach give one to the trainee, then
 * marks the order finished; for status "2" it asks the server to prompt the student for a comment.
 * getMyGiveCoupons stores the trainee and order ids in fields, and the shared
 * getCouponResponseListener and finishTeach read them later, so they must be set before that
 * listener runs. A successful finish clears the rows and reloads the first page through the
 * inherited getIndentInfo. Every request carries the local token and goes through the application
 * singleton's queue.
 */
package com.prinerix.studycar.activity.coach;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prinerix.studycar.R;
import com.prinerix.studycar.activity.common.CommonIndent;
import com.prinerix.studycar.activity.common.IDSelectActivity;
import com.prinerix.studycar.activity.common.StudyCarApplication;
import com.prinerix.studycar.adapter.CommonAdapter;
import com.prinerix.studycar.adapter.SelectIconAdapter;
import com.prinerix.studycar.adapter.ViewHolder;
import com.prinerix.studycar.bean.CouponsBean;
import com.prinerix.studycar.bean.IndentInfoBean;
import com.prinerix.studycar.service.BaseRequest;
import com.prinerix.studycar.service.CommonParams;
import com.prinerix.studycar.service.CommonTwoParams;
import com.prinerix.studycar.service.PrePareParams;
import com.prinerix.studycar.service.VolleyErrorHelper;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.StringUtils;
import com.prinerix.studycar.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Coach indent query
 */
public class CoachIndentActivity extends CommonIndent {
    /**
     * Tab captions; onCreate uses their count as the grid's column count, so adding a label adds a
     * column and keeps all tabs in one row.
     */
    String[] stu_labels = {"全部", "已支付", "待评论", "已评论", "已完成"};
    private List<CouponsBean> myCouponsBeanList;

    /**
     * Set by getMyGiveCoupons and read later by the give-coupon request and by finishTeach, so
     * they always describe the row whose icon was tapped most recently.
     */
    private String traineeId;
    private String orderId;
    /**
     * Id of the coupon chosen in the dialog. It starts as the first coupon's id, changes on each
     * list tap, and is sent as couponOrderId.
     */
    private String couponOrderId;
    /**
     * Filled together from the same JSON array, so index i in both lists refers to the same
     * coupon; prices feed the dialog rows and ids feed the gift request.
     */
    public List<String> coupsList;
    public List<String> couponOrderIdList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gridViewLabel.setNumColumns(stu_labels.length);
        initGridViewLabel(this, stu_labels, R.layout.coach_indent_lv_item_info);
        // Rows are built from the inherited indentInfoList, and the adapter is also kept in an
        // inherited field.
        dropDownListViewInfo.setAdapter(indentListInfoAdapter = new IndentListInfoAdapter(this, indentInfoList, R.layout.coach_indent_lv_item_info));
    }

    /**
     * List adapter for the coach's orders
     */
    class IndentListInfoAdapter extends CommonAdapter {
        private Context context;

        public IndentListInfoAdapter(Context context, List mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
            this.context = context;
        }

        @Override
        public void convert(ViewHolder helper, Object item) {
            //set sub item info
            final IndentInfoBean indentInfoBean = (IndentInfoBean) item;
            helper.setText(R.id.textView_indentitem_DateTime, indentInfoBean.getDate());
            helper.setTextAndColor(R.id.textView_indentitem_StateInfo, StringUtils.statusToStr(indentInfoBean.getStatus()));
            helper.setText(R.id.textView_indentitem_ObjName, StringUtils.objNameToStr(indentInfoBean.getCategory()));
            helper.setText(R.id.textView_indentitem_ObjPrice, "￥" + indentInfoBean.getPrice());//price
            helper.setText(R.id.textView_indentitem_StuPhone, indentInfoBean.getPhoneNum());
            helper.setText(R.id.textView_indentitem_ObjStudyTime, indentInfoBean.getStart());
            helper.setText(R.id.textView_indentitem_StuName, indentInfoBean.getName());
            helper.setImageResource(R.id.imageView_indentitem_StateDeal,
                    StringUtils.statusToImageId(indentInfoBean.getStatus()));
            // Runs for every row before the status checks below, which attach their own listener
            // to this same icon for statuses "1" and "2".
            helper.setImageOnClick(context, CoachCommentDetail.class, R.id.imageView_indentitem_StateDeal,
                    indentInfoBean.getOrderid());
            helper.setCallPhoneClick(CoachIndentActivity.this, R.id.textView_indentitem_StuPhone,
                    R.id.llayout__indentitem_phoneContainer);

            //status-specific action: "1" finishes teaching (with coupon gift), "2" urges a comment
            if (indentInfoBean.getStatus().equals("1")) {
                // The bean is final so each anonymous listener keeps the ids of the row bound in
                // this call.
                helper.getView(R.id.imageView_indentitem_StateDeal).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Nothing here closes this dialog; the coupon response listener or
                                // the error listener in getMyGiveCoupons does.
                                progressDialog = ProgressDialog.show(CoachIndentActivity.this, "", "获取中", true);
                                getMyGiveCoupons(indentInfoBean.getTraineeid(), indentInfoBean.getOrderid());
                            }
                        });
            } else if (indentInfoBean.getStatus().equals("2")) {
                helper.getView(R.id.imageView_indentitem_StateDeal).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                progressDialog = ProgressDialog.show(CoachIndentActivity.this, "", "获取中", true);
                                // urgeStuComment closes the progress dialog on both its success
                                // and error paths.
                                urgeStuComment(indentInfoBean.getOrderid());
                            }
                        });
            }
        }
    }

    /**
     * Urge the student to comment
     */
    private void urgeStuComment(final String orderid) {
        // Only a success code shows a toast; any other code just closes the progress dialog, and
        // network errors show the Volley error message.
        String url = ComParameter.URL + "/comment/request_comment.do";
        PrePareParams prePareParams =
                new CommonParams(StringUtils.getLocalToken(),
                        "orderid", orderid);
        BaseRequest urgeRequest = new BaseRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        progressDialog.dismiss();
                        if (JsonUtils.isSuccessCode(s)) {
                            ToastUtil.showToastInfo("催评价成功");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
            }
        });
        urgeRequest.setmPrePareParams(prePareParams);
        StudyCarApplication.getInstance().addRequestQueue(urgeRequest, "urgeRequest");
    }

    /**
     * get Gift coupons
     */
    private void getMyGiveCoupons(String traineeId, String orderId) {
        // The same inherited page counter is sent as the page parameter, so only the first page of
        // coupons is requested.
        indentPage = 1;//还原起始页
        // Stored because the shared response listener receives only the body string and has no
        // other way to reach these ids.
        this.traineeId = traineeId;
        this.orderId = orderId;
        myCouponsBeanList = new ArrayList<>();
        String url = ComParameter.URL + "/data/get_mycoupon.do";
        PrePareParams prePareParams =
                new CommonParams(StringUtils.getLocalToken(),
                        "page", indentPage + "");
        // Success goes to getCouponResponseListener, which closes the progress dialog on every
        // path; on a network error the dialog is closed here instead.
        BaseRequest baseRequest = new BaseRequest(Request.Method.POST, url,
                getCouponResponseListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
                progressDialog.dismiss();
            }
        });
        baseRequest.setmPrePareParams(prePareParams);
        StudyCarApplication.getInstance().addRequestQueue(baseRequest, "getMyGiveCouPonRequest");
    }

    /**
     * Get coupons response
     */
    private Response.Listener<String> getCouponResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            // Expected body: "data" holds a JSON string, read with getString and parsed again,
            // containing a "coupon" array whose items carry price and id.
            if (JsonUtils.isSuccessCode(s)) {
                try {
                    // Both lists are recreated before parsing. If a JSONException stops the loop,
                    // they keep only the coupons parsed so far, and an empty result goes straight
                    // to finishTeach.
                    coupsList = new ArrayList<>();
                    couponOrderIdList = new ArrayList<>();
                    String data = new JSONObject(s).getString("data");
                    JSONArray jsonArray = new JSONObject(data).getJSONArray("coupon");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject oneInfoObj = jsonArray.getJSONObject(i);
                        coupsList.add(JsonUtils.dealJsonObjectItemMsg(oneInfoObj, "price"));
                        couponOrderIdList.add(JsonUtils.dealJsonObjectItemMsg(oneInfoObj, "id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With no coupons the order is finished at once; otherwise the chooser dialog
                // opens, and finishing waits until a gift succeeds.
                if (coupsList.size() == 0) {
                    finishTeach();
                } else {
                    //set a dialog for giving coupon
                    final AlertDialog.Builder builder = new AlertDialog.Builder(CoachIndentActivity.this);
                    View view = LayoutInflater.from(CoachIndentActivity.this).inflate(R.layout.layout_dialog_coupon, null);
                    ListView listView = (ListView) view.findViewById(R.id.listView_dialogCoupon_info);
                    final SelectIconAdapter selectIconAdapter = new SelectIconAdapter(CoachIndentActivity.this, coupsList);
                    listView.setAdapter(selectIconAdapter);
                    ImageView imageViewConfirm = (ImageView) view.findViewById(R.id.imageView_dialogCoupon_confirm);
                    ImageView imageViewCancel = (ImageView) view.findViewById(R.id.imageView_dialogCoupon_cancel);
                    builder.setView(view);
                    // Preselects the first coupon so Confirm works without a tap; e.g. ids 7 and 9
                    // send 7 unless the second row is tapped.
                    couponOrderId = couponOrderIdList.get(0);
                    final AlertDialog alertDialog = builder.show();
                    alertDialog.show();
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Marks the tapped row in the adapter and redraws the list so the
                            // selection icon moves to that row.
                            selectIconAdapter.setSelection(position);
                            selectIconAdapter.notifyDataSetChanged();
                            couponOrderId = couponOrderIdList.get(position);
                        }
                    });
                    imageViewCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel only closes the chooser; no gift is sent and the order is not
                            // finished.
                            alertDialog.dismiss();
                        }
                    });
                    //give the selected coupon to the trainee, then finish teaching
                    imageViewConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A new progress dialog, since the one opened by the row tap has
                            // already been dismissed at the end of the coupon response.
                            progressDialog = ProgressDialog.show(CoachIndentActivity.this, "", "赠送中", true);
                            String url = ComParameter.URL + "/data/give_coupon.do";
                            PrePareParams prePareParams =
                                    new CommonTwoParams(StringUtils.getLocalToken(),
                                            "couponOrderId", couponOrderId,
                                            "traineeId", traineeId);
                            // On success a toast shows, both dialogs close and finishTeach runs
                            // with the stored orderId. A failure code only closes the progress
                            // dialog and leaves the chooser open for another try.
                            BaseRequest baseRequest = new BaseRequest(Request.Method.POST, url,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String s) {
                                            if (JsonUtils.isSuccessCode(s)) {
                                                ToastUtil.showToastInfo("赠送成功");
                                                progressDialog.dismiss();
                                                alertDialog.dismiss();
                                                finishTeach();
                                            } else {
                                                progressDialog.dismiss();
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    progressDialog.dismiss();
                                    ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
                                }
                            });
                            baseRequest.setmPrePareParams(prePareParams);
                            StudyCarApplication.getInstance().addRequestQueue(baseRequest, "savingCouPonReq");
                        }
                    });
                }
            } else if (JsonUtils.getResponseCode(s) == ComParameter.RESPONSE_UNLOGIN_CODE
                    || JsonUtils.getResponseCode(s) == ComParameter.RESPONSE_UNLOGIN_CODE2) {
                // Either not-logged-in code closes all activities and opens IDSelectActivity.
                finishAllActivity();
                startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
            }
            // Runs after every branch, so the loading dialog is closed before the coach uses the
            // chooser.
            progressDialog.dismiss();
        }
    };

    /**
     * finished The instructions
     */
    private void finishTeach() {
        // Sends the orderId stored by getMyGiveCoupons. No progress dialog is shown, and a
        // non-success code does nothing.
        String url = ComParameter.URL + "/order/coach/finish.do";
        PrePareParams prePareParams =
                new CommonParams(StringUtils.getLocalToken(),
                        "orderid", orderId);
        BaseRequest baseRequest = new BaseRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (JsonUtils.isSuccessCode(s)) {
                            ToastUtil.showToastInfo("完成教学");
                            // After a finish, the loading view is shown and the rows are cleared
                            // before the first page is requested again with INDENT_STATUS.
                            CoachIndentActivity.this.setViewVisible(rlayoutLoadingView);
                            indentInfoList.clear();
                            getIndentInfo(FIRST_PAGE, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
                                    // A reload error shows the error view, sets the inherited
                                    // failure flag and ends the drop-down refresh with code 2.
                                    CoachIndentActivity.this.setViewVisible(rlayoutLoadingError);
                                    failTheRefreshTask = true;
                                    dropDownListViewInfo.onDropDownComplete(2);
                                }
                            }, INDENT_STATUS);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed finish only shows a toast; the list is left as it was.
                ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
            }
        });
        baseRequest.setmPrePareParams(prePareParams);
        StudyCarApplication.getInstance().addRequestQueue(baseRequest, "baseRequest");
    }
}
