/*
 * Shows the coach's possible work cities and sends the chosen one to the server. onCreate shows
 * the loading layout and posts a token-only list request. The response fills the list, leaves for
 * identity selection on a logged-out code, or shows the error layout, whose tap retries.
 * setViewVisible keeps at most one of the loading, error and info layouts visible. Tapping a row
 * shows a progress dialog and posts that city's id; on success a toast appears and the screen
 * closes.
 */
package com.prinerix.studycar.activity.coach;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prinerix.studycar.R;
import com.prinerix.studycar.activity.common.BaseTitleActivity;
import com.prinerix.studycar.activity.common.IDSelectActivity;
import com.prinerix.studycar.activity.common.StudyCarApplication;
import com.prinerix.studycar.adapter.CommonAdapter;
import com.prinerix.studycar.adapter.ViewHolder;
import com.prinerix.studycar.bean.WorkCityBean;
import com.prinerix.studycar.service.BaseRequest;
import com.prinerix.studycar.service.CommonParams;
import com.prinerix.studycar.service.DealErrorListener;
import com.prinerix.studycar.service.PrePareParams;
import com.prinerix.studycar.service.TokenParams;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.StringUtils;
import com.prinerix.studycar.util.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeWorkCity extends BaseTitleActivity implements AdapterView.OnItemClickListener {

	@Bind(R.id.listView_ChangeWorkCity_city)
	ListView listViewCity;
	@Bind(R.id.rlayout_loadingerror)
	RelativeLayout rlayoutLoadingError;
	@Bind(R.id.rlayout_ChangeWorkCity_info)
	RelativeLayout rLayoutInfo;
	@Bind(R.id.rlayout_loading)
	RelativeLayout rlayoutLoadingView;
	/**
	 * Rows from the last city-list response; onItemClick indexes it by row position, and the
	 * adapter is built over this same list.
	 */
	private List<WorkCityBean> workCityList;
	/**
	 * Shown by onItemClick and dismissed by both the error listener and the response listener of
	 * the change request.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changeworkcity);
		// Binding must come before setViewVisible, which reads the three bound layouts.
		ButterKnife.bind(this);
		initTitle();
		setViewVisible(rlayoutLoadingView);
		getWorkCityList();
	}

	private void initTitle() {
		setTitleName("修改工作城市");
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
	 * 获取教练常规工作城市列表
	 */
	private void getWorkCityList() {

		// Posts only the local token; the reply goes to getCityListResponseListener, and a network
		// error shows the retry layout after the base error handling runs.
		String url = ComParameter.URL + "/user/update/get_work_city.do";
		PrePareParams getCityParams = new TokenParams(StringUtils.getLocalToken());
		DealErrorListener dealErrorListener = new DealErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				setViewVisible(rlayoutLoadingError);
			}
		};
		BaseRequest getCityReq = new BaseRequest(Request.Method.POST, url, getCityListResponseListener,
				dealErrorListener);
		getCityReq.setmPrePareParams(getCityParams);
		StudyCarApplication.getInstance().addRequestQueue(getCityReq, "getCityReq");
	}

	private Response.Listener<String> getCityListResponseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			// Either logged-out code closes all activities and opens identity selection; any other
			// code shows the error layout.
			if (JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_SUCCESS_CODE) {
				workCityList = JsonUtils.getWorkCityList(response);
				// The info layout is made visible before dealCityList so that the list, or the
				// empty-state view that replaces it, shows at once.
				setViewVisible(rLayoutInfo);
				dealCityList();
			} else if (JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE ||
					JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE2) {
				finishAllActivity();
				startActivity(new Intent(ChangeWorkCity.this, IDSelectActivity.class));
			} else {
				setViewVisible(rlayoutLoadingError);
			}
		}
	};

	/**
	 * A null or empty list replaces everything inside the info layout, list view included, with a
	 * centred load-fail view. Otherwise the list gets an adapter over workCityList, with this
	 * activity as its row-click listener.
	 */
	private void dealCityList() {
		if (workCityList != null) {
			if (workCityList.size() == 0) {
				rLayoutInfo.removeAllViews();
				// Inflating with a null root drops the layout's own root params, so centring
				// params are built and set by hand on the next lines.
				RelativeLayout rlayoutCity = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_load_fail, null);
				RelativeLayout.LayoutParams rlayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				rlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				rlayoutCity.setLayoutParams(rlayoutParams);
				rLayoutInfo.addView(rlayoutCity);
			} else {
				listViewCity.setAdapter(new CityNameAdapter(ChangeWorkCity.this, workCityList, R.layout.list_item_layout));
				listViewCity.setOnItemClickListener(ChangeWorkCity.this);
			}
		} else {
			rLayoutInfo.removeAllViews();
			// Same load-fail view as the empty-list case, used when the parsed list is null.
			RelativeLayout rlayoutCity = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_load_fail, null);
			RelativeLayout.LayoutParams rlayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			rlayoutCity.setLayoutParams(rlayoutParams);
			rLayoutInfo.addView(rlayoutCity);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list view has no header added here, so position maps straight to the workCityList
		// index.
		WorkCityBean workCityBean = workCityList.get(position);
		final String cityid = workCityBean.getCityid();
		// An indeterminate dialog with empty title and message; it stays until one of the change
		// request's listeners dismisses it.
		progressDialog = ProgressDialog.show(this, "", "", true);
		new Thread() {
			@Override
			public void run() {
				// changeWorkCity only builds and enqueues the request; the outcome is handled
				// later in changeWorkCityResponseListener.
				changeWorkCity(cityid);
			}
		}.start();

	}

	private void changeWorkCity(String cityid) {
		String url = ComParameter.URL + "/user/update/city.do";
		// Sends the token plus one pair, "cityid" set to the tapped row's id.
		PrePareParams changeWorkCityParams = new CommonParams(StringUtils.getLocalToken(), "cityid", cityid);
		DealErrorListener dealErrorListener = new DealErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				// Without this the dialog would stay up after a network error, since the response
				// listener never runs.
				progressDialog.dismiss();
			}
		};
		BaseRequest changeWorkCityReq = new BaseRequest(Request.Method.POST, url, changeWorkCityResponseListener,
				dealErrorListener);
		changeWorkCityReq.setmPrePareParams(changeWorkCityParams);
		StudyCarApplication.getInstance().addRequestQueue(changeWorkCityReq, "changeWorkCityReq");
	}

	private Response.Listener<String> changeWorkCityResponseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			// Dismissed first so every outcome, including a body that fails to parse, closes the
			// dialog.
			progressDialog.dismiss();
			try {
				JSONObject objectChangeWorkCity = new JSONObject(response);
				// A body that is not JSON, or that lacks "ret_code", throws JSONException, which
				// is shown as a network fault.
				int ret_code = objectChangeWorkCity.getInt("ret_code");
				if (ret_code == ComParameter.RESPONSE_SUCCESS_CODE) {
					// On success, a toast is shown and this screen closes. Codes other than
					// success and the two logged-out codes leave the screen open.
					handler.sendEmptyMessage(0);
					ToastUtil.showToastInfo("修改成功");
					finish();
				} else if (JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE ||
						JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE2) {
					// Same logged-out handling as the city-list response.
					finishAllActivity();
					startActivity(new Intent(ChangeWorkCity.this, IDSelectActivity.class));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToastInfo("网络连接异常！");
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@OnClick(R.id.rlayout_loadingerror)
	public void onClick() {
		// Retry from the error layout: switches back to the loading layout and reissues the same
		// list request.
		setViewVisible(rlayoutLoadingView);
		getWorkCityList();
	}

	/**
	 * Hides all three layouts, then shows the one matched by reference. Passing rLayoutInfo hides
	 * loading and error and shows info; any other view leaves all three hidden.
	 */
	public void setViewVisible(View view) {
		rlayoutLoadingView.setVisibility(View.GONE);
		rlayoutLoadingError.setVisibility(View.GONE);
		rLayoutInfo.setVisibility(View.GONE);
		if (view == rlayoutLoadingView) {
			rlayoutLoadingView.setVisibility(View.VISIBLE);
		} else if (view == rlayoutLoadingError) {
			rlayoutLoadingError.setVisibility(View.VISIBLE);
		} else if (view == rLayoutInfo) {
			rLayoutInfo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Raw adapter: each item is cast to WorkCityBean, so the data list must hold only that type.
	 */
	private class CityNameAdapter extends CommonAdapter {

		public CityNameAdapter(Context context, List mDatas, int mLayoutId) {
			super(context, mDatas, mLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, Object item) {
			WorkCityBean workCityBean = (WorkCityBean) item;
			// String concatenation turns a null city name into the text "null" rather than
			// throwing.
			helper.setText(R.id.textView_citylist_CityName, "" + workCityBean.getCname());
		}
	}

}
