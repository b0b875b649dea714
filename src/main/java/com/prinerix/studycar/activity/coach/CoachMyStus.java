/*
 * Shows a coach's students in a paged pull-to-refresh list and lets the coach give one of their
 * own coupons to a student. getMyStusList posts a page number to the trainee endpoint, and
 * getMyStusResponseListener parses the trainee array, rebuilds the adapter through
 * initListViewInfo and decides from the page length whether more pages exist. Tapping a row's give
 * icon calls getMyGiveCoupons, which stores the student in traineeId and fetches the coach's
 * coupons. getCouponResponseListener then opens a picker whose confirm button posts the chosen
 * coupon id together with that traineeId. Both listeners send the user to IDSelectActivity when
 * the server answers with either not-logged-in code.
 */
package com.prinerix.studycar.activity.coach;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prinerix.studycar.R;
import com.prinerix.studycar.activity.common.BaseDropDownStyleActivity;
import com.prinerix.studycar.activity.common.CouponsMall;
import com.prinerix.studycar.activity.common.IDSelectActivity;
import com.prinerix.studycar.activity.common.StudyCarApplication;
import com.prinerix.studycar.adapter.CommonAdapter;
import com.prinerix.studycar.adapter.SelectIconAdapter;
import com.prinerix.studycar.adapter.ViewHolder;
import com.prinerix.studycar.bean.CouponsBean;
import com.prinerix.studycar.bean.MyCoachAndStuBean;
import com.prinerix.studycar.custom.DropDownListView;
import com.prinerix.studycar.service.BaseRequest;
import com.prinerix.studycar.service.CommonParams;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoachMyStus extends BaseDropDownStyleActivity{
    /**
     * Rows shown by the adapter; cleared on refresh and on error retry, and replaced by whatever
     * list JsonUtils.getMyCoachAndStuListInfo returns for each trainee page.
     */
    List<MyCoachAndStuBean> myCoachAndStuBeanList=new ArrayList<MyCoachAndStuBean>();

    /**
     * Shared by the coupon fetch and the give request: each shows a new dialog here, and their
     * listeners dismiss whichever one is current.
     */
    private ProgressDialog progressDialog;
    private List<CouponsBean> myCouponsBeanList;
    private MyCoachAndStusAdapter myCoachAndStuAdapter;
    private int FIRST_PAGE=1;
    /**
     * Set to true by the trainee request's error listener and reset before each pull-to-refresh
     * reload.
     */
    private boolean failTheRefreshTask=false;

    /**
     * Page last requested; load-more increments it before sending, while refresh and error retry
     * reset it to FIRST_PAGE.
     */
    private int intPage=1;
    /**
     * Page size the server is expected to use; a trainee array of exactly this length means
     * another page may follow.
     */
    private int LIST_NUMBER_PRE_PAGE=15;
    private Response.Listener<String> getMyStusResponseListener=new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            // Only a success code reaches parsing; the list view is made visible before the
            // trainee array is read, so it shows even when that array is empty.
            if (JsonUtils.isSuccessCode(s)) {
                try {
                    JSONObject myCoachAndStuData = new JSONObject(s);
                    setViewVisible(dropDownListViewInfo);

                    JSONObject dataData = new JSONObject(myCoachAndStuData.getString("data"));
                    if (dataData.getJSONArray("trainee").length() != 0) {
                        // The current list and the "trainee" key are passed to the helper, and the
                        // list it returns becomes the adapter's data.
                        myCoachAndStuBeanList=JsonUtils.getMyCoachAndStuListInfo(myCoachAndStuBeanList,s,"trainee");

                        // A new adapter is built and attached for every non-empty page, which also
                        // re-registers the refresh and load-more listeners before
                        // notifyDataSetChanged runs on it.
                        initListViewInfo(myCoachAndStuBeanList);
                        myCoachAndStuAdapter.notifyDataSetChanged();

                        // A page shorter than the page size is the last one, so the footer goes away.
                        if(dataData.getJSONArray("trainee").length()<LIST_NUMBER_PRE_PAGE){
                            dropDownListViewInfo.setMore(false);
                            dropDownListViewInfo.setShowFooterWhenNoMore(false);
                        }else{
                            // With 30 rows loaded this selects index 15, 15 rows from the end, so
                            // the view does not stay at the top after setAdapter.
                            dropDownListViewInfo.setSelection(myCoachAndStuBeanList.size()-LIST_NUMBER_PRE_PAGE);
                            dropDownListViewInfo.setMore(true);
                        }

                    } else {
                        // An empty page, as when the previous page held exactly 15 rows, ends
                        // paging without a footer.
                        dropDownListViewInfo.setShowFooterWhenNoMore(false);
                        dropDownListViewInfo.setMore(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if(JsonUtils.getResponseCode(s)==ComParameter.RESPONSE_UNLOGIN_CODE||JsonUtils.getResponseCode(s)==ComParameter.RESPONSE_UNLOGIN_CODE2){
                // Either not-logged-in code closes every activity and opens IDSelectActivity; any
                // other failure code shows the error view.
                finishAllActivity();
                startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
            }
            else{
                setViewVisible(rlayoutLoadingError);
            }
            }
    };
    /**
     * Coupon prices for the picker, index-aligned with couponOrderIdList; both are rebuilt on
     * every coupon response.
     */
    public List<String> coupsList;
    public List<String> couponOrderIdList;
    /**
     * Coupon id to give; it defaults to the first coupon when the picker opens and changes on each
     * row tap.
     */
    private String couponOrderId;
    private Response.Listener<String> getCouponResponseListener=new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            // Closes the dialog opened by the give icon before any result handling, for success
            // and failure codes alike.
            progressDialog.dismiss();
            if (JsonUtils.isSuccessCode(s)) {
                try {
                    coupsList=new ArrayList<String>();
                    couponOrderIdList=new ArrayList<String>();
                    JSONObject jsonObject=new JSONObject(s);
                    String OrderInfo=jsonObject.getString("data");
                    JSONObject dataJsoObj=new JSONObject(OrderInfo);
                    JSONArray jsonArray= dataJsoObj.getJSONArray("coupon");
                    Log.e("json", jsonArray.toString() + "//" + jsonArray.length());
                    for(int i=0;i<jsonArray.length();i++) {
                        JSONObject oneInfoObj = jsonArray.getJSONObject(i);
                        // Price and id are added together, so picker position i maps to
                        // couponOrderIdList index i.
                        coupsList.add(JsonUtils.dealJsonObjectItemMsg(oneInfoObj, "price"));
                        couponOrderIdList.add(JsonUtils.dealJsonObjectItemMsg(oneInfoObj, "id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If parsing stops partway, the dialog below still opens with the coupons read so
                // far.
                Log.e("json2",coupsList.size()+"//"+couponOrderIdList.size());
                final AlertDialog.Builder builder=new AlertDialog.Builder(CoachMyStus.this);
                View view= LayoutInflater.from(CoachMyStus.this).inflate(R.layout.layout_dialog_coupon, null);
                ListView listView=(ListView)view.findViewById(R.id.listView_dialogCoupon_info);
                final SelectIconAdapter selectIconAdapter=new SelectIconAdapter(CoachMyStus.this,coupsList);
                listView.setAdapter(selectIconAdapter);
                ImageView imageViewConfirm=(ImageView)view.findViewById(R.id.imageView_dialogCoupon_confirm);
                ImageView imageViewCancel=(ImageView)view.findViewById(R.id.imageView_dialogCoupon_cancel);
                // With no coupons, the dialog shows a message with a button to CouponsMall in
                // place of the picker view.
                if(coupsList.size()==0){
                    builder.setMessage("无可用优惠券,是否前往购买");
                    builder.setPositiveButton("前往",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(CoachMyStus.this, CouponsMall.class));

                        }
                    });
                    builder.setNegativeButton("取消",null);
                }else {
                    builder.setView(view);
                    // Preselects the first coupon, so confirming without a tap gives the id at
                    // index 0.
                    couponOrderId=couponOrderIdList.get(0);
                }
                final AlertDialog alertDialog=builder.show();
                alertDialog.show();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectIconAdapter.setSelection(position);
                        selectIconAdapter.notifyDataSetChanged();
                        // Tapping row 2 highlights it and sets couponOrderId to
                        // couponOrderIdList.get(2).
                        couponOrderId = couponOrderIdList.get(position);
                    }
                });
                imageViewCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                imageViewConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog=ProgressDialog.show(CoachMyStus.this, "", "赠送中", true);
                        String url = ComParameter.URL + "/data/give_coupon.do";
                        // Sends the coupon id chosen in the picker and the traineeId stored by
                        // getMyGiveCoupons for the student whose give icon was tapped.
                        PrePareParams mPrePareParams = new CommonTwoParams(StringUtils.getLocalToken(),"couponOrderId", couponOrderId,"traineeId", traineeId);
                        BaseRequest baseReq = new BaseRequest(Request.Method.POST, url,new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                if (JsonUtils.isSuccessCode(s)) {
                                    ToastUtil.showToastInfo("赠送成功");
                                    progressDialog.dismiss();
                                    alertDialog.dismiss();
                                }else{
                                    // On a failure code only the progress dialog closes, leaving
                                    // the picker open so the coach can pick again or retry.
                                    progressDialog.dismiss();
                                }

                            }}, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                progressDialog.dismiss();
                                ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
                            }
                        });
                        baseReq.setmPrePareParams(mPrePareParams);
                        StudyCarApplication.getInstance().addRequestQueue(baseReq, "savingCouPonReq");

                    }
                });
            } else if(JsonUtils.getResponseCode(s)==ComParameter.RESPONSE_UNLOGIN_CODE||JsonUtils.getResponseCode(s)==ComParameter.RESPONSE_UNLOGIN_CODE2){
                // Not-logged-in answers clear the activity stack; other failure codes end here
                // with only the progress dialog closed.
                finishAllActivity();
                startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
            }


        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set up before the first request, and the error view is made to retry before
        // any load can fail.
        initTitle();
        // Tapping the error view reloads from page 1, in place of the rows loaded so far.
        rlayoutLoadingError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intPage = FIRST_PAGE;
                myCoachAndStuBeanList.clear();
                setViewVisible(rlayoutLoadingView);
                getMyStusList(FIRST_PAGE);
            }
        });
        // Shows the loading view and requests page 1; the list view appears once a success
        // response arrives.
        setViewVisible(rlayoutLoadingView);
        getMyStusList(FIRST_PAGE);

    }

    /**
     * Sets the title, turns the left title image into a back button that finishes the activity,
     * and hides the right image.
     */
    public void initTitle() {
        setTitleName("我的学员");
        titleLeftImage=titleFragment.getView_titlefragment_left();
        titleLeftImage.setBackgroundResource(R.drawable.back_title_icon);
        titleLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleFragment.hide_RightPic();

    }

    /**
     * Wraps the list in a new adapter and configures the drop-down list with pull-to-refresh, a
     * bottom load-more control and their listeners.
     */
    private void initListViewInfo(List<MyCoachAndStuBean> list){

        myCoachAndStuAdapter=new MyCoachAndStusAdapter(this,list,R.layout.coach_mystus_lv_item_info);
        dropDownListViewInfo.setAdapter(myCoachAndStuAdapter);
        dropDownListViewInfo.setDropDownStyle(true);
        dropDownListViewInfo.setOnBottomStyle(true);
        dropDownListViewInfo.setDividerHeight(2);
        setViewVisible(dropDownListViewInfo);

        dropDownListViewInfo.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
            @Override
            public void onDropDown() {
                intPage=FIRST_PAGE;
                // The reload runs 500 ms after the pull, on a Handler bound to the thread that
                // runs onDropDown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing before the request leaves the list empty while page 1 loads.
                        myCoachAndStuBeanList.clear();
                        myCoachAndStuAdapter.notifyDataSetChanged();
                        failTheRefreshTask=false;
                        getMyStusList(FIRST_PAGE);
                        // failTheRefreshTask is set only by the error listener of getMyStusList,
                        // which also turns the refresh into a failure when its answer arrives.
                        // Status 1 shows the time as month-day hours:minutes:seconds, and status 2
                        // is the failure state.
                        if(!failTheRefreshTask) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
                            dropDownListViewInfo.onDropDownComplete(1,"上次刷新：" + simpleDateFormat.format(new Date()));
                        }else{
                            dropDownListViewInfo.onDropDownComplete(2);
                        }
                    }
                }, 500);
            }
        });

        dropDownListViewInfo.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pre-increment: from page 1 this requests page 2, and intPage keeps the new
                // value.
                getMyStusList(++intPage);
                // The footer is marked complete right after queuing, before the page arrives.
                dropDownListViewInfo.onBottomComplete();
            }
        });

    }
    /**
     * The parameter shadows the intPage field, and only its value is sent, as the page string;
     * every answer goes to the shared getMyStusResponseListener.
     */
    private void getMyStusList(int intPage){
        String getTraineeURL = ComParameter.URL + "/data/get_trainee.do";
        PrePareParams getMyStusParams = new CommonParams(StringUtils.getLocalToken(), "page", intPage + "");
        BaseRequest getMyStusReq = new BaseRequest(Request.Method.POST, getTraineeURL,getMyStusResponseListener,new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error shows the Volley message, switches to the error view and ends
                // any pull-to-refresh in failure state 2.
                ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
                setViewVisible(rlayoutLoadingError);
                failTheRefreshTask=true;
                dropDownListViewInfo.onDropDownComplete(2);
            }
        });

        getMyStusReq.setmPrePareParams(getMyStusParams);
        StudyCarApplication.getInstance().addRequestQueue(getMyStusReq, "getMyStusReq");
    }

    /**
     * Binds each MyCoachAndStuBean row: name, phone, head picture, give-coupon icon and call
     * actions.
     */
    private class MyCoachAndStusAdapter extends CommonAdapter {
        public MyCoachAndStusAdapter(Context context, List mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, Object item) {
            final MyCoachAndStuBean myCoacAndStubean=(MyCoachAndStuBean)item;
                helper.setText(R.id.textView_mystus_item_name, myCoacAndStubean.getName());
                helper.setText(R.id.textView_mystus_item_phone, myCoacAndStubean.getPhoneNum());

            // A null head picture uses the bundled default; otherwise the stored path is appended
            // to the server base URL.
            if(myCoacAndStubean.getHeadpic()==null){
                helper.setImageResource(R.id.circleImageView_mystu_item_icon, R.drawable.mystu_default_headpic);
            }else {
                helper.setImageByUrl(CoachMyStus.this, R.id.circleImageView_mystu_item_icon, ComParameter.URL + myCoacAndStubean.getHeadpic());
            }
            helper.getView(R.id.imageView_coachMystus_item_giving).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress dialog opened here is closed by getCouponResponseListener or by
                    // the error listener in getMyGiveCoupons.
                    progressDialog=ProgressDialog.show(CoachMyStus.this, "", "获取中", true);
                    getMyGiveCoupons(myCoacAndStubean.getId());
                }
            });

            // Both the call icon and the phone text start a call with the number in
            // textView_mystus_item_phone.
            helper.setCallPhoneClick(CoachMyStus.this, R.id.textView_mystus_item_phone, R.id.imageView_mystus_item_callPhone);
            helper.setCallPhoneClick(CoachMyStus.this, R.id.textView_mystus_item_phone, R.id.textView_mystus_item_phone);
        }
    }
    /**
     * Student chosen by the last give-icon tap; read when the coupon confirm button sends the give
     * request.
     */
    private String traineeId;
    private void getMyGiveCoupons(String id) {
        // Stored before the request so that the picker's confirm button gives the coupon to this
        // student.
        traineeId=id;
        myCouponsBeanList=new ArrayList<CouponsBean>();
        String url=ComParameter.URL+"/data/get_mycoupon.do";
        // Only page 1 of the coach's coupons is requested, so the picker lists just that page.
        PrePareParams prePareParams=new CommonParams(StringUtils.getLocalToken(),"page","1");
        BaseRequest baseRequest=new BaseRequest(Request.Method.POST,url,getCouponResponseListener,new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
                progressDialog.dismiss();
            }
        });
        baseRequest.setmPrePareParams(prePareParams);
        StudyCarApplication.getInstance().addRequestQueue(baseRequest,"getMyGiveCouPonRequest");
    }
}
