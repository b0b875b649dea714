/*
 * Fetches the work-city list from the server, sending only the local token, and shows it in the
 * drop-down list view that BaseDropDownStyleActivity provides. The loading view is shown while a
 * request runs. A network error, or a response code other than success and the two not-logged-in
 * codes, shows the error view instead, and tapping that view repeats the request. Tapping a city
 * returns its id and name through setResult under the extras "cityId" and "cityName", then
 * finishes.
 */
package com.prinerix.studycar.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prinerix.studycar.R;
import com.prinerix.studycar.adapter.CommonAdapter;
import com.prinerix.studycar.adapter.ViewHolder;
import com.prinerix.studycar.bean.WorkCityBean;
import com.prinerix.studycar.service.BaseRequest;
import com.prinerix.studycar.service.PrePareParams;
import com.prinerix.studycar.service.TokenParams;
import com.prinerix.studycar.service.VolleyErrorHelper;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.StringUtils;
import com.prinerix.studycar.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/*
    操作功能介绍：1.自动从服务器获取工作城市列表；
                2.点击选中城市，跳转上一层
*/

public class CityListActivity extends BaseDropDownStyleActivity {
    /**
     * Replaced by the parsed list on every successful response. No adapter exists until the first
     * successful reply.
     */
    private List<WorkCityBean> workCityList = new ArrayList<WorkCityBean>();
    /**
     * Created in initListViewInfo, so it stays null until a success response arrives.
     */
    private CityNameAdapter cityNameAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        // The retry sends the request again and switches back to the loading view. The reply is
        // asynchronous, so it cannot arrive before setViewVisible runs.
        rlayoutLoadingError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWorkCityList();
                setViewVisible(rlayoutLoadingView);
            }
        });
        setViewVisible(rlayoutLoadingView);
        getWorkCityList();
    }

    private void getWorkCityList() {
        String url = ComParameter.URL + "/user/update/get_work_city.do";
        PrePareParams getCityParams;
        // Only the local token is sent; the server decides which cities are returned.
        getCityParams = new TokenParams(StringUtils.getLocalToken());
        BaseRequest getCityReq = new BaseRequest(Request.Method.POST, url, getCityListResponseListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure switches to the error view, whose click listener set in
                // onCreate retries the request.
                setViewVisible(rlayoutLoadingError);
                ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
            }
        });
        getCityReq.setmPrePareParams(getCityParams);
        StudyCarApplication.getInstance().addRequestQueue(getCityReq, "getCityReq");
    }

    private Response.Listener<String> getCityListResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            // An empty message 0 goes to the base-class handler on every reply, whatever the
            // response code.
            handler.sendEmptyMessage(0);
            if (JsonUtils.isSuccessCode(s)) {
                // The parsed list is stored in the field and also passed to initListViewInfo, so
                // the adapter and the click listener work on this same list.
                workCityList = JsonUtils.getWorkCityList(s);
                initListViewInfo(workCityList);
                // initListViewInfo has just built and set a fresh adapter, so this notify call
                // acts on the new adapter.
                cityNameAdapter.notifyDataSetChanged();
            } else if (JsonUtils.getResponseCode(s)==ComParameter.RESPONSE_UNLOGIN_CODE||JsonUtils.getResponseCode(s)==ComParameter.RESPONSE_UNLOGIN_CODE2) {
                CityListActivity.this.finishAllActivity();
                startActivity(new Intent(CityListActivity.this.getApplicationContext(), IDSelectActivity.class));
            } else setViewVisible(rlayoutLoadingError);
        }
    };

    /**
     * The parameter is final so the anonymous click listener can capture it. Click positions index
     * straight into it because the adapter was built on the same list: tapping position 2 returns
     * the third city's id and name.
     */
    private void initListViewInfo(final List<WorkCityBean> workCityList) {
        cityNameAdapter = new CityNameAdapter(this, workCityList, R.layout.list_item_layout);
        dropDownListViewInfo.setAdapter(cityNameAdapter);

        dropDownListViewInfo.setDropDownStyle(false);
        dropDownListViewInfo.setOnBottomStyle(false);
        dropDownListViewInfo.setDividerHeight(1);
        setViewVisible(dropDownListViewInfo);

        dropDownListViewInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("name", workCityList.get(position).getCname());
                Intent intent = new Intent();
                intent.putExtra("cityId", workCityList.get(position).getCityid());
                intent.putExtra("cityName", workCityList.get(position).getCname());
                // The result code is CITY_RESULT_CODE rather than RESULT_OK, so the calling screen
                // has to compare against that constant.
                setResult(ComParameter.CITY_RESULT_CODE, intent);
                CityListActivity.this.finish();
            }
        });
    }

    private void initTitle() {
        setTitleName("选择城市");
        titleLeftImage = titleFragment.getView_titlefragment_left();
        titleFragment.hide_RightPic();
        titleLeftImage.setBackgroundResource(R.drawable.back_title_icon);
        titleLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CityListActivity.this.finish();
            }
        });
    }

    /**
     * Uses raw CommonAdapter types, so convert receives Object and casts each item to
     * WorkCityBean; an element of any other type would throw ClassCastException.
     */
    private class CityNameAdapter extends CommonAdapter {
        public CityNameAdapter(Context context, List mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, Object item) {
            WorkCityBean workCityBean = (WorkCityBean) item;
            // The "" + prefix turns a null city name into the text "null" instead of passing null
            // to setText.
            helper.setText(R.id.textView_citylist_CityName, "" + workCityBean.getCname());
        }
    }
}
