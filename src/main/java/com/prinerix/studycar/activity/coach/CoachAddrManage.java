/*
 * Lists the coach's saved addresses and lets them be deleted in an edit mode. getAddr posts the
 * token and passes the data array to getAdd_handler, which appends one CoachAddressBean per entry
 * to list_addrmanage and rebuilds the adapter. Logged-out codes leave for identity selection, and
 * other codes show the server's message. Tapping the title's right area sets isVisibility to 1 and
 * the finish label sets it back to 0; each switch rebuilds the adapter so rows show their delete
 * control or not. A delete tap posts that row's id, and on success delete_hadler clears the list
 * and reloads it.
 */
package com.prinerix.studycar.activity.coach;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.prinerix.studycar.R;
import com.prinerix.studycar.activity.common.BaseTitleActivity;
import com.prinerix.studycar.activity.common.IDSelectActivity;
import com.prinerix.studycar.activity.common.StudyCarApplication;
import com.prinerix.studycar.adapter.CommonAdapter;
import com.prinerix.studycar.adapter.ViewHolder;
import com.prinerix.studycar.bean.CoachAddressBean;
import com.prinerix.studycar.service.VolleyErrorHelper;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.StringUtils;
import com.prinerix.studycar.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoachAddrManage extends BaseTitleActivity {
	/**
	 * Both result codes equal 1, but each is read only by its own handler, so the shared value
	 * does not clash.
	 */
	private static final int POST_SUCCEED = 1;
	private static final int DELETE_SUCCEED = 1;
	/**
	 * Replaced on every delete tap; postDeleteAdd's success path sends to whichever handler is
	 * current at that moment.
	 */
	private static Handler delete_hadler;
	private FrameLayout titleRightImage;
	private FrameLayout titleLeftImage;
	private TextView textViewEditAddr;
	private TextView textViewFinishAddr;
	private RelativeLayout rl_add_addr;
	private ListView listViewCoachAddrManage;
	private View footer;
	private ProgressDialog pd;
	/**
	 * Assigned in onCreate; getAddr's success path posts the parsed data array to it.
	 */
	private static Handler getAdd_handler;
	/**
	 * 1 means edit mode, with each row's delete control shown; 0 means normal mode. The adapter
	 * reads it while binding rows, so changes take effect only after initListViewInfo.
	 */
	private int isVisibility;
	private CoachAddressBean address;

	/**
	 * Shared by the adapter and both handlers; it must be cleared before each reload because the
	 * load handler adds entries rather than replacing them.
	 */
	private List<CoachAddressBean> list_addrmanage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach_addrmanage);
		// Looked up before initTitle, which sets this view's click listener.
		rl_add_addr = (RelativeLayout) findViewById(R.id.rl_add_addr);
        initTitle();
		pd = new ProgressDialog(this);
		pd.setMessage("请稍后...");
        setTitleName("常用地址管理");
		list_addrmanage = new ArrayList<>();
		listViewCoachAddrManage = (ListView) findViewById(R.id.listView_coachAddManage);
		// Starts with an empty adapter so the list is attached before any data arrives.
		initListViewInfo();


		//获取教练地址管理列表
		new Thread(new Runnable() {
			@Override
			public void run() {
				getAddr();
			}
		}).start();
		// Dismissed by getAdd_handler on success, or by getAddr's other response paths and its
		// error listener.
		pd.show();
		getAdd_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pd.dismiss();
				if (msg.what == POST_SUCCEED) {
					try {
						// msg.obj is the JSONArray from getAddr; each entry needs "id" and "name".
						// A missing key throws and ends the loop, keeping the entries already
						// added, and the adapter is still rebuilt below.
						JSONArray ja_location = new JSONArray(msg.obj.toString());
						for (int i = 0; i < ja_location.length(); i++) {
							JSONObject jo_locItem = new JSONObject(ja_location.get(i).toString());
							String loc_id = jo_locItem.getString("id");
							String loc_name = jo_locItem.getString("name");
							address = new CoachAddressBean(loc_id, loc_name);
							// Starting from an empty list, index i equals the current size, so
							// entries append in order. If three old rows remained, i = 0 would
							// insert the new entry in front of them.
							list_addrmanage.add(i, address);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					initListViewInfo();
				} else {
					showToast("网络故障");
				}
			}
		};
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Clears the list, then reloads on the main thread without the dialog. The empty adapter
		// set next shows no rows until getAdd_handler rebuilds it.
		list_addrmanage.clear();
		getAddr();
		initListViewInfo();
	}

	/**
	 * 显示toast
	 */
	private void showToast(String info) {
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 初始化页面数据
	 */
	private void initListViewInfo() {
		// A new adapter on each call, rather than a change notification, makes convert re-read
		// isVisibility for every row.
		listViewCoachAddrManage.setAdapter(new AddrManageAdapter(CoachAddrManage.this, list_addrmanage,
				R.layout.lv_item_coach_addrmanage));
	}

	/**
	 * 获取教练地址管理列表
	 */
	private void getAddr() {
		// Token-only POST; success sends the "data" array to getAdd_handler as a POST_SUCCEED
		// message.
		String url = ComParameter.URL + "/data/get_locationlist.do";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				try {
						JSONObject jo = new JSONObject(s);
						int ret_code = jo.getInt("ret_code");
						// Success is read from ret_code here. The logged-out codes are checked
						// through JsonUtils.
						if (ret_code == ComParameter.RESPONSE_SUCCESS_CODE) {
							// A missing or non-array "data" throws JSONException, which is caught
							// below and reported as a network fault.
							JSONArray jo_location = new JSONArray(jo.getJSONArray("data").toString());
							Message msg_getAdd = Message.obtain();
							msg_getAdd.what = POST_SUCCEED;
							msg_getAdd.obj = jo_location;
							getAdd_handler.sendMessage(msg_getAdd);
						} else if (JsonUtils.getResponseCode(s) == ComParameter.RESPONSE_UNLOGIN_CODE ||
						JsonUtils.getResponseCode(s) == ComParameter.RESPONSE_UNLOGIN_CODE2) {
					finishAllActivity();
					startActivity(new Intent(getApplicationContext(),IDSelectActivity.class));
					pd.dismiss();
                }


						else {
						pd.dismiss();
							// If "err_msg" is absent, getString throws, and the catch block shows
							// the generic network-fault toast instead.
							showToast(jo.getString("err_msg"));
						}

				} catch (JSONException e) {
					e.printStackTrace();
					pd.dismiss();
					Log.d("CoachAddrManage", "错误信息：" + e);
					showToast("网络故障");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				pd.dismiss();
				// VolleyErrorHelper turns the transport error into the toast text; the list is
				// left as it was.
				ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError, NullPointerException {
				// Volley calls getParams when it builds the request body, so the token is read at
				// send time.
				Map<String, String> map = new HashMap<>();
				//获取本地储存的usertoken
				map.put("token", StringUtils.getLocalToken());
				return map;
			}
		};
		StudyCarApplication.getInstance().addRequestQueue(stringRequest);
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		titleLeftImage = titleFragment.getView_titlefragment_left();
		titleLeftImage.setBackgroundResource(R.drawable.back_title_icon);
		titleLeftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleRightImage = titleFragment.getView_titlefragment_right();
		View textview = View.inflate(getApplicationContext(), R.layout.common_text_layout, null);

		ViewGroup.LayoutParams layoutParams = titleRightImage.getLayoutParams();
		//扩大右边title区域
		layoutParams.height = layoutParams.height * 2;
		layoutParams.width = layoutParams.width * 2;
		titleRightImage.setLayoutParams(layoutParams);
		// The inflated layout holds both the edit and the finish labels; one is shown at a time.
		titleRightImage.addView(textview);

		textViewEditAddr = (TextView) textview.findViewById(R.id.tv_editaddr);
		textViewFinishAddr = (TextView) textview.findViewById(R.id.tv_finishaddr);
		textViewEditAddr.setText("编辑");
		//跳转添加地址界面
		rl_add_addr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CoachAddrManage.this, CoachAddressAdd.class));
			}
		});
		//点击title右边'编辑'，删除按钮和"完成"按钮可用
		titleRightImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_add_addr.setVisibility(View.GONE);
				textViewEditAddr.setVisibility(View.GONE);
				textViewFinishAddr.setVisibility(View.VISIBLE);
				// Must be set before initListViewInfo, since the new adapter reads it as rows
				// bind.
				isVisibility = 1;
				initListViewInfo();
			}
		});
		//点击title右边'完成'，删除按钮和"完成"按钮不可见
		textViewFinishAddr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_add_addr.setVisibility(View.VISIBLE);
				textViewFinishAddr.setVisibility(View.GONE);
				textViewEditAddr.setVisibility(View.VISIBLE);
				// Resets to normal mode; the rebuilt adapter's rows skip the delete-control
				// branch.
				isVisibility = 0;
				initListViewInfo();
			}
		});
	}

	private class AddrManageAdapter extends CommonAdapter<CoachAddressBean> {

		public AddrManageAdapter(Context context, List mDatas, int mLayoutId) {
			super(context, mDatas, mLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, final CoachAddressBean item) {
			// Sets the row's text to the address name on every bind; the delete control below is
			// touched only in edit mode.
			helper.setText(R.id.tv_coach_addrmanage, item.getName());

			//点击title右边'编辑'，删除按钮和"完成"按钮可用
			if (isVisibility == 1) {
				View itemIdView = helper.getView(R.id.v_delete_addr);
				itemIdView.setVisibility(View.VISIBLE);
				itemIdView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								// item is the final parameter of this bind, so each row's control
								// deletes its own address id.
								postDeleteAdd(item.getId());
							}
						}).start();
						pd.show();
						// On DELETE_SUCCEED the list is cleared and reloaded; the empty adapter
						// shows no rows until getAdd_handler refills it, and pd is not shown again
						// for that reload.
						delete_hadler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								pd.dismiss();
								if (msg.what == DELETE_SUCCEED) {
									list_addrmanage.clear();
									getAddr();
									initListViewInfo();
								}
							}
						};
					}
				});
			}
		}
	}

	/**
	 * 删除对应地址
	 */
	private void postDeleteAdd(final String loc_id) {
		// Posts the address id with the token; success is checked through JsonUtils.isSuccessCode
		// rather than by parsing ret_code here.
		String url_deleteAdd = ComParameter.URL + "/data/delete_location.do";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url_deleteAdd, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				// Success deletes through the handler; the two logged-out codes leave for identity
				// selection; any other code only closes the dialog.
				if (JsonUtils.isSuccessCode(s)) {
					Message msg_deleteAdd = Message.obtain();
					msg_deleteAdd.what = DELETE_SUCCEED;
					delete_hadler.sendMessage(msg_deleteAdd);
				} else if (JsonUtils.getResponseCode(s) == ComParameter.RESPONSE_UNLOGIN_CODE ||
					JsonUtils.getResponseCode(s) == ComParameter.RESPONSE_UNLOGIN_CODE2) {
					pd.dismiss();
					finishAllActivity();
					startActivity(new Intent(getApplicationContext(),IDSelectActivity.class));
				} else {
					pd.dismiss();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				pd.dismiss();
				ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError, NullPointerException {
				Map<String, String> map = new HashMap<>();
				// "id" is the server id read from the tapped row's CoachAddressBean.
				map.put("id", loc_id);
				//获取本地储存的usertoken
				map.put("token", StringUtils.getLocalToken());
				return map;
			}
		};
		// Enqueued without a tag, as in getAddr.
		StudyCarApplication.getInstance().addRequestQueue(stringRequest);
	}

}
