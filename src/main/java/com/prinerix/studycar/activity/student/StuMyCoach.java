/*
 * Shows the student's coaches as a paged list from the server, with pull-to-refresh,
 * tap-to-load-more and tap-to-retry. Every fetch goes through getMyCoachList, which queues a
 * Volley POST carrying the local token and a page number. The shared listener parses the coach
 * array, rebuilds the adapter over the accumulated list and uses the list size to decide whether
 * more pages exist. Refresh and retry clear the list and restart at page one, while load-more
 * advances intPage. A not-logged-in code closes every activity and opens IDSelectActivity; other
 * failures show the error view.
 */
package com.prinerix.studycar.activity.student;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.prinerix.studycar.bean.MyCoachAndStuBean;
import com.prinerix.studycar.custom.DropDownListView;
import com.prinerix.studycar.service.BaseRequest;
import com.prinerix.studycar.service.CommonParams;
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

public class StuMyCoach extends BaseDropDownStyleActivity {

    /**
     * Holds the rows gathered across pages; the adapter reads from it, and refresh or retry
     * empties it.
     */
    List<MyCoachAndStuBean> myCoachAndStuBeanList = new ArrayList<>();
    private MyCoachAndStusAdapter myCoachAndStuAdapter;
    private int FIRST_PAGE = 1;
    /**
     * Tells the refresh task whether to finish the drop-down as a success or a failure.
     */
    private boolean failTheRefreshTask = false;
    /**
     * Holds the page last requested: refresh and retry reset it to FIRST_PAGE, and each load-more
     * tap raises it by one.
     */
    private int intPage = 1;
    /**
     * Page size. A result list that is not a multiple of it (a short last page) ends paging and
     * hides the footer.
     */
    private int LIST_NUMBER_PRE_PAGE = 15;

    /**
     * Handles every successful HTTP reply, whichever page it answers; the status code inside the
     * body still chooses between the data path and the error path.
     */
    private Response.Listener<String> getMyCoachResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (JsonUtils.isSuccessCode(response)) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The list is made visible before parsing, so a body that fails to parse below
                    // still replaces the loading view, and only a stack trace is logged.
                    setViewVisible(dropDownListViewInfo);
                    JSONObject data = new JSONObject(jsonObject.getString("data"));
                    JSONArray arrays = data.getJSONArray("coach");
                    if (arrays.length() != 0) {
                        // The helper gets the current list along with the raw response, and its
                        // return value replaces the field.
                        myCoachAndStuBeanList = JsonUtils.getMyCoachAndStuListInfo(myCoachAndStuBeanList, response, "coach");
                        // Each successful page builds a new adapter and registers the list's
                        // listeners again, so the notify call below acts on that fresh adapter.
                        initListViewInfo(myCoachAndStuBeanList);
                        myCoachAndStuAdapter.notifyDataSetChanged();
                        // A size that is not a whole number of pages means the last reply was
                        // short. With 15 per page, 37 rows give 37 % 15 = 7, so paging stops; 30
                        // rows give 0, so more may follow.
                        if (myCoachAndStuBeanList.size() % LIST_NUMBER_PRE_PAGE != 0) {
                            dropDownListViewInfo.setMore(false);
                            dropDownListViewInfo.setShowFooterWhenNoMore(false);
                        } else {
                            // Selects index size − 15, the first row of the page just loaded: row
                            // 15 when the list holds 30.
                            dropDownListViewInfo.setSelection(myCoachAndStuBeanList.size() - LIST_NUMBER_PRE_PAGE); // 设置选中项
                            dropDownListViewInfo.setMore(true);
                        }
                    } else {
                        // An empty coach array also ends paging. This covers a total that is an
                        // exact multiple of 15, where the extra request returns nothing.
                        dropDownListViewInfo.setShowFooterWhenNoMore(false);
                        dropDownListViewInfo.setMore(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Either of the two not-logged-in codes clears the whole activity stack and sends
                // the user to identity selection. Any other failure code shows the error view.
                if (JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE || JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE2) {
                    finishAllActivity();
                    startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
                } else {
                    setViewVisible(rlayoutLoadingError);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialTitle();
        // The list's listeners (retry on the error view included) are set before the first request.
        initListViewInfo(myCoachAndStuBeanList);
        // The loading view stays up until the response or error handler switches to the list or
        // the error view.
        setViewVisible(rlayoutLoadingView);
        getMyCoachList(FIRST_PAGE);
    }

    private void initialTitle() {
        setTitleName("我的教练");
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
     * Called once from onCreate with the empty list and again after each successful page; the
     * parameter shadows the field of the same name.
     */
    private void initListViewInfo(List<MyCoachAndStuBean> myCoachAndStuBeanList) {
        myCoachAndStuAdapter = new MyCoachAndStusAdapter(this, myCoachAndStuBeanList, R.layout.stu_mycoach_lv_item_info);
        dropDownListViewInfo.setAdapter(myCoachAndStuAdapter);
        dropDownListViewInfo.setDropDownStyle(true);// 是否开启下拉刷新
        dropDownListViewInfo.setOnBottomStyle(true);// 是否开启点击加载
        dropDownListViewInfo.setDivider(null);// 设置分割线
        dropDownListViewInfo.setDividerHeight(0);// 设置分割线高度

        setViewVisible(dropDownListViewInfo);
        dropDownListViewInfo.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
            @Override
            public void onDropDown() {
                // The refresh work is posted to run 500 ms later on this thread's looper, which is
                // the UI thread here.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The qualifier reaches the field rather than the shadowing parameter, so
                        // the list emptied is the one that later responses fill.
                        StuMyCoach.this.myCoachAndStuBeanList.clear();
                        intPage = FIRST_PAGE;
                        failTheRefreshTask = false;
                        getMyCoachList(FIRST_PAGE);
                        // Completion code 1 carries a last-refresh label with the month, day and
                        // time; code 2 marks the refresh as failed.
                        if (!failTheRefreshTask) {
                            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
                            dropDownListViewInfo.onDropDownComplete(1, "上次刷新：" + format.format(new Date()));
                        } else {
                            dropDownListViewInfo.onDropDownComplete(2);
                        }
                    }
                }, 500);
            }
        });
        dropDownListViewInfo.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is advanced before the request. The footer is reset right after the
                // request is queued, without waiting for the reply.
                intPage++;
                getMyCoachList(intPage);
                dropDownListViewInfo.onBottomComplete();
            }
        });

        rlayoutLoadingError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry always starts again from an empty list and the first page.
                StuMyCoach.this.myCoachAndStuBeanList.clear();
                intPage = FIRST_PAGE;
                setViewVisible(rlayoutLoadingView);
                getMyCoachList(FIRST_PAGE);
            }
        });
    }

    private void getMyCoachList(int page) {
        String getTraineeURL = ComParameter.URL + "/data/get_coach.do";
        // The page number is sent as a string parameter along with the local token.
        PrePareParams getMyCoachParams = new CommonParams(StringUtils.getLocalToken(), "page", page + "");
        BaseRequest getMyCoachReq = new BaseRequest(Request.Method.POST, getTraineeURL, getMyCoachResponseListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(error));
                setViewVisible(rlayoutLoadingError);
                // Only this error path sets the flag, and it ends a pending refresh as failed; the
                // refresh clears it before its request.
                failTheRefreshTask = true;
                dropDownListViewInfo.onDropDownComplete(2);
            }
        });
        getMyCoachReq.setmPrePareParams(getMyCoachParams);
        // Requests go on the application-wide queue under the tag getMyCoachReq.
        StudyCarApplication.getInstance().addRequestQueue(getMyCoachReq, "getMyCoachReq");
    }

    private class MyCoachAndStusAdapter extends CommonAdapter {
        public MyCoachAndStusAdapter(Context context, List mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, Object item) {
            MyCoachAndStuBean myCoacAndStubean = (MyCoachAndStuBean) item;
            helper.setText(R.id.textView_mycoach_item_name, myCoacAndStubean.getName());
            helper.setText(R.id.textView_mycoach_item_phone, myCoacAndStubean.getPhoneNum());
            // Tapping the row container opens StuCoachDetail with this coach's id.
            helper.setOnClick(StuMyCoach.this, StuCoachDetail.class, R.id.rLayout_stu_mycoach_container, myCoacAndStubean.getId());
            // With no head picture path, the default drawable is shown. Otherwise the path is
            // treated as relative and prefixed with the server base URL.
            if (myCoacAndStubean.getHeadpic() == null) {
                helper.setImageResource(R.id.circleImageView_mycoach_item_icon, R.drawable.mystu_default_headpic);
            } else {
                helper.setImageByUrl(StuMyCoach.this, R.id.circleImageView_mycoach_item_icon, ComParameter.URL + myCoacAndStubean.getHeadpic());
            }
        }
    }


}
