/*
 * Shows a paged, filterable list of driving courses for a student and loads each page by POSTing
 * the current filters to the course list endpoint. Every filter control (category grid, sort
 * labels, date and start-time pickers, city title) writes into the shared selectCourseBean, clears
 * courseBeanList, resets infoPage and calls getCourseInfo. The response listener parses the reply
 * into courseBeanList, rebuilds the adapter and sets the footer's "more" state from the list size.
 * setViewVisible keeps exactly one of three areas visible (loading, error, list), and a Handler
 * message swaps loading for the list once a reply arrives.
 */
package com.prinerix.studycar.activity.student;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prinerix.studycar.R;
import com.prinerix.studycar.activity.common.BaseTitleActivity;
import com.prinerix.studycar.activity.common.CityListActivity;
import com.prinerix.studycar.activity.common.IDSelectActivity;
import com.prinerix.studycar.activity.common.StudyCarApplication;
import com.prinerix.studycar.adapter.CommonAdapter;
import com.prinerix.studycar.adapter.LabelAdapter;
import com.prinerix.studycar.adapter.ViewHolder;
import com.prinerix.studycar.bean.CourseBean;
import com.prinerix.studycar.bean.SelectCourseBean;
import com.prinerix.studycar.custom.DropDownListView;
import com.prinerix.studycar.definePopupPicker.picker.DatePicker;
import com.prinerix.studycar.definePopupPicker.picker.TimePicker;
import com.prinerix.studycar.service.BaseRequest;
import com.prinerix.studycar.service.GetCourseParams;
import com.prinerix.studycar.service.PrePareParams;
import com.prinerix.studycar.service.VolleyErrorHelper;
import com.prinerix.studycar.util.ActivityController;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.StringUtils;
import com.prinerix.studycar.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StuMainActivity extends BaseTitleActivity {
	/**
	 * Fields marked with ViewInject are filled by ViewUtils.inject in onCreate, so they are null
	 * until that call has run.
	 */
	@ViewInject(R.id.drDoListView_info)
	private DropDownListView dropDownListViewInfo;
	@ViewInject(R.id.gridView_StuMainActivity_label)
	private GridView gridViewLabel;
	@ViewInject(R.id.rlayout_loading)
	private RelativeLayout rLayoutLoadingView;
	@ViewInject(R.id.rlayout_loadingerror)
	private RelativeLayout rLayoutLoadingError;
	@ViewInject(R.id.textView_stumain_year)
	private TextView textViewYear;
	@ViewInject(R.id.textView_stumain_score_label)
	private TextView textViewScore;
	@ViewInject(R.id.textView_stumain_price_label)
	private TextView textViewPrice;
	@ViewInject(R.id.textView_stumain_composite_label)
	private TextView textViewComposite;
	@ViewInject(R.id.textView_stumain_time_label)
	private TextView textViewTime;
	@ViewInject(R.id.textView_stumain_month)
	private TextView textViewMonth;
	@ViewInject(R.id.textView_stumain_day)
	private TextView textViewDay;
	@ViewInject(R.id.lLayout_stumain_timeSelect)
	private LinearLayout lLayoutTimeSelect;
	@ViewInject(R.id.button_stumain_Confirm)
	private Button buttonConfirm;
	@ViewInject(R.id.textView_stumain_startTime)
	private TextView textViewStartTime;
	@ViewInject(R.id.textView_stumain_endTime)
	private TextView textViewEndTime;
	@ViewInject(R.id.textView_stumain_titleLocation)
	private TextView textViewTitleLocation;
	/**
	 * Holds every page loaded so far for the current filters; each filter change, retry, refresh
	 * or restart clears it before asking for page 1 again.
	 */
	private List<CourseBean> courseBeanList = new ArrayList<CourseBean>();
	private CourseAdapter courseAdapter;
	private LabelAdapter labelAdapter;
	/**
	 * Page number used for each fresh load; infoPage starts from it and is pre-incremented by the
	 * bottom listener to request the following pages.
	 */
	private int FIRST_PAGE = 1;
	private static int PAGE = 1;
	/**
	 * Set by the request's error listener and cleared at the start of each pull-to-refresh; the
	 * refresh runnable reads it to choose the completion code.
	 */
	private boolean failTheRefreshTask = false;
	private int infoPage = 1;
	private Calendar calendar = Calendar.getInstance();;
	private String strDate = "";
	private String strStartTime = "";
	private FrameLayout leftTitleImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before ViewUtils.inject, because injection looks the annotated
		// ids up in the inflated views.
		setContentView(R.layout.stu_activity_main);
		ViewUtils.inject(this);
		initTitle();
		
		initGridViewLabel();
		setTextViewColor(textViewComposite);
		setViewVisible(rLayoutLoadingView);
		// The located city is the default city filter until the user picks another city in
		// CityListActivity.
		selectCourseBean.setCity_code(ComParameter.LOCATION_CITY);
		// The list's listeners (retry on the error view included) are set before the first request.
		initListView(courseBeanList);

		// Initial load asks for page 1 with the bean's current values, with the category, sort,
		// date and start time left at whatever SelectCourseBean starts with.
		getCourseInfo(selectCourseBean.getCategory(),
				selectCourseBean.getCity_code(),
				selectCourseBean.getCoach_id(), selectCourseBean.getDate(),
				PAGE, selectCourseBean.getSort(), selectCourseBean.getStart());
	}

	private void getCourseInfo(int category, String citycode, String coachid,
			String date, int page, String sort, String start) {

		// Builds a POST carrying the given filters plus the locally stored token, and hands it to
		// the application's request queue under the tag "getCourseReq"; replies go to
		// getCourseResponseListener.
		String url = ComParameter.URL + "/course/list.do";
		PrePareParams getCourseParams = new GetCourseParams(category, citycode,
				coachid, date, page, sort, start, StringUtils.getLocalToken());

		BaseRequest getCourseReq = new BaseRequest(Request.Method.POST, url,
				getCourseResponseListener, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// A failed request turns the pull-to-refresh ending into a failure
						// ("刷新失败" under the header on the next pull).
						failTheRefreshTask = true;
						// Code 2 ends the drop-down in its failed state, and the error view
						// replaces the list so that tapping it can retry.
						dropDownListViewInfo.onDropDownComplete(2);
						setViewVisible(rLayoutLoadingError);
						
						ToastUtil.showToastInfo(VolleyErrorHelper
								.getMessage(volleyError));

					}
				});

		getCourseReq.setmPrePareParams(getCourseParams);
		StudyCarApplication.getInstance().addRequestQueue(getCourseReq,
				"getCourseReq");
	}

	/**
	 * 初始化标题栏，显示地区选择
	 */
	private void initTitle() {
		// 把当前位置赋给界面，初始化将获得的
		if (ComParameter.LOCATION_CITY != null
				&& !(ComParameter.LOCATION_CITY.equals("null"))
				&& !(ComParameter.LOCATION_CITY.isEmpty())) {
			// The literal string "null" is treated like a missing city, so the title falls back to
			// the "选择" prompt.
			textViewTitleLocation.setText(ComParameter.LOCATION_CITY);
		} else {
			textViewTitleLocation.setText("选择");
		}
		// The shared title bar is hidden, leaving this screen's own location text as the only
		// header.
		titleFragment.hide_titleContainer();
		textViewTitleLocation.setClickable(true);
		textViewTitleLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The city list is opened with ComParameter.CITY_RESULT_CODE as the request code,
				// and onActivityResult compares the result code against that same constant.
				startActivityForResult(new Intent(StuMainActivity.this,
						CityListActivity.class),ComParameter.CITY_RESULT_CODE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code equal to CITY_RESULT_CODE is handled; any other result leaves the
		// title and filter unchanged.
		if (resultCode == ComParameter.CITY_RESULT_CODE) {
			textViewTitleLocation.setText(data.getStringExtra("cityName"));
			data.getStringExtra("cityId");
			String cityName = data.getStringExtra("cityName");
			// The city name, not an id, becomes the city filter. No request is sent here, so the
			// new city only takes effect on the next load.
			selectCourseBean.setCity_code(cityName);
		}
	}

	private Response.Listener<String> getCourseResponseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			try {
				// Any reply queues a message that swaps the loading view for the list once this
				// method returns; the error branch takes it back and shows the error view.
				StuMainActivity.this.handler.sendEmptyMessage(0);// 将加载效果消除
				// A reply that is not valid JSON lands in the catch below; message 0 has already
				// been sent by then, so the list area replaces the loading view.
				JSONObject jsonObject = new JSONObject(response);
				if (JsonUtils.isSuccessCode(response)) {
					// 返回集合的key值为course，如果返回值的大小等于0把下拉撤掉
					if (new JSONObject(jsonObject.getString("data"))
							.getJSONArray("course").length() != 0) {
						// The parsed courses are assigned back to courseBeanList, and the adapter
						// is rebuilt below so that it shows this list.
						courseBeanList = JsonUtils.getCourseInfo(courseBeanList,
								response, "course");
						// 以15条为一页
						if (courseBeanList.size() < 15) {
							// Pages hold 15 rows, so fewer than 15 rows in total means only page 1
							// exists: the list scrolls to the top and "more" is switched off.
							dropDownListViewInfo.setSelection(0);
							dropDownListViewInfo.setMore(false);
							dropDownListViewInfo
									.setShowFooterWhenNoMore(true);
							initListView(courseBeanList);
							courseAdapter.notifyDataSetChanged();

						} else {
							initListView(courseBeanList);
							courseAdapter.notifyDataSetChanged();
							// A size that is not a multiple of 15 means the last page was partial.
							// Example: 37 rows gives 37 % 15 = 7, so the list scrolls to row 30
							// (start of the last page) and paging stops.
							if (courseBeanList.size() % 15 != 0) {
								dropDownListViewInfo
										.setSelection(courseBeanList.size()
												- courseBeanList.size() % 15);
								dropDownListViewInfo.setMore(false);
								dropDownListViewInfo
										.setShowFooterWhenNoMore(true);
							} else {
								// An exact multiple may have more pages. Example: 30 rows scrolls
								// to row 15, the first row of the page just loaded, and leaves
								// "more" on.
								dropDownListViewInfo
										.setSelection(courseBeanList.size() - 15);
								dropDownListViewInfo.setMore(true);
							}
						}
					} else {
						// A filter change or reload cleared the list before this request, so the
						// adapter is told it is empty.
						courseAdapter.notifyDataSetChanged();
						dropDownListViewInfo.setShowFooterWhenNoMore(true);
						dropDownListViewInfo.setMore(false);
					}

				} else if ((JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE)
						|| (JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE2)) {
					// 未登录时关闭所有界面并返回身份选择界面
					finishAllActivity();
					// Runs when the code matches either not-logged-in constant: all activities are
					// closed and identity selection is opened from the application context.
					startActivity(new Intent(getApplicationContext(),
							IDSelectActivity.class));

				} else {
					// Any other failure code withdraws the pending message 0, so the error view
					// set next is not replaced by the list.
					StuMainActivity.this.handler.removeMessages(0);
					setViewVisible(rLayoutLoadingError);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Message 0 is the only message sent to this handler, and any message it gets makes the list
	 * the visible area.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setViewVisible(dropDownListViewInfo);
		}

	};

	/**
	 * Builds a new CourseAdapter each time and attaches it along with every list listener. The
	 * response listener calls this for each non-empty page, so the listeners are set again on
	 * every such reply.
	 */
	private void initListView(List courseList) {
		// 产生数据源
		courseAdapter = new CourseAdapter(this, courseList,
				R.layout.stu_main_lv_item_info);// 获取Adapter

		// 给定当前选中行的位置
		dropDownListViewInfo.setSelection(0);
		// 把数据源设置给ListView
		dropDownListViewInfo.setAdapter(courseAdapter);

		// 设定选择项在Touch或FocusOn状态下是否显示一个Selector
		dropDownListViewInfo.setDrawSelectorOnTop(false);

		// 注册一个ListView监听器，当用户选择一个列表项时被调用
		dropDownListViewInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The list's position is one ahead of courseBeanList, so tapping row 1 opens element
			// 0. Its course id and price go to StuConfirmOrder.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 当用户选择一个列表项时，跳转界面

				Intent intent = new Intent(StuMainActivity.this,
						StuConfirmOrder.class);

				intent.putExtra("infoId",
						courseBeanList.get(position - 1).getCourseid());// 把ID传送给订单确认
				intent.putExtra("coursePrice",
						courseBeanList.get(position - 1).getPrice());// 把课程价钱传给订单确认
				startActivity(intent);
			}
		});

		// 产生刷新时间
		dropDownListViewInfo.setOnDropDownListener(new DropDownListView.OnDropDownListener() {

			@Override
			public void onDropDown() {
				// The reload runs 500 ms after the pull on a new Handler, which is made on the
				// main thread where the drop-down callback runs.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						courseBeanList.clear();// 清空列表数据

						infoPage = PAGE;
						Log.e("infoPage1", infoPage + "");
						failTheRefreshTask = false;
						getCourseInfo(selectCourseBean.getCategory(),
								selectCourseBean.getCity_code(),
								selectCourseBean.getCoach_id(),
								selectCourseBean.getDate(), PAGE,
								selectCourseBean.getSort(),
								selectCourseBean.getStart());

						// Code 1 ends the refresh with a "上次刷新" timestamp such as 03-07 14:05:09;
						// code 2 ends it as failed. The flag is read right after getCourseInfo
						// returns.
						if (!failTheRefreshTask) {
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
									"MM-dd HH:mm:ss");
							dropDownListViewInfo.onDropDownComplete(1, "上次刷新："
									+ simpleDateFormat.format(new Date()));
						} else {
							dropDownListViewInfo
									.onDropDownComplete(2);
						}

					}
				}, 500);// 延迟500毫秒执行
			}

		});

		dropDownListViewInfo.setOnBottomListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pre-increment means the first tap at the bottom asks for page 2, then 3, and so
				// on. The footer is marked complete as soon as the request is queued.
				getCourseInfo(selectCourseBean.getCategory(),
						selectCourseBean.getCity_code(),
						selectCourseBean.getCoach_id(),
						selectCourseBean.getDate(), ++infoPage,
						selectCourseBean.getSort(), selectCourseBean.getStart());

				dropDownListViewInfo.onBottomComplete();
			}

		});

		rLayoutLoadingError.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry from the error view clears the list and reloads page 1 with the unchanged
				// filters, showing the loading view in the meantime.
				courseBeanList.clear();
				infoPage = PAGE;
				getCourseInfo(selectCourseBean.getCategory(),
						selectCourseBean.getCity_code(),
						selectCourseBean.getCoach_id(),
						selectCourseBean.getDate(), PAGE,
						selectCourseBean.getSort(), selectCourseBean.getStart());
				setViewVisible(rLayoutLoadingView);
			}

		});
	}

	@OnClick({ R.id.textView_stumain_score_label,
			R.id.textView_stumain_price_label,
			R.id.textView_stumain_composite_label,
			R.id.textView_stumain_time_label, R.id.textView_stumain_year,
			R.id.textView_stumain_month, R.id.textView_stumain_day,
			R.id.textView_stumain_startTime, R.id.button_stumain_Confirm })
	public void TextViewOnClick(View view) {
		// Every annotated click clears the loaded rows and shows the loading view before the
		// switch, including the picker and time-label cases that send no request here.
		courseBeanList.clear();
		setViewVisible(rLayoutLoadingView);

		switch (view.getId()) {
		// The three sort labels differ only in the highlighted label and the sort string sent to
		// the server: "3" for composite, "2" for price, "1" for score.
		case R.id.textView_stumain_composite_label:
			infoPage = PAGE;
			setTextViewColor(textViewComposite);
			lLayoutTimeSelect.setVisibility(View.GONE);
			selectCourseBean.setSort("3");
			getCourseInfo(selectCourseBean.getCategory(),
					selectCourseBean.getCity_code(),
					selectCourseBean.getCoach_id(), selectCourseBean.getDate(),
					PAGE, selectCourseBean.getSort(),
					selectCourseBean.getStart());
			break;

		case R.id.textView_stumain_price_label:
			infoPage = PAGE;
			setTextViewColor(textViewPrice);
			lLayoutTimeSelect.setVisibility(View.GONE);
			selectCourseBean.setSort("2");
			getCourseInfo(selectCourseBean.getCategory(),
					selectCourseBean.getCity_code(),
					selectCourseBean.getCoach_id(), selectCourseBean.getDate(),
					PAGE, selectCourseBean.getSort(),
					selectCourseBean.getStart());

			break;

		case R.id.textView_stumain_score_label:
			infoPage = PAGE;
			setTextViewColor(textViewScore);
			selectCourseBean.setSort("1");
			lLayoutTimeSelect.setVisibility(View.GONE);
			getCourseInfo(selectCourseBean.getCategory(),
					selectCourseBean.getCity_code(),
					selectCourseBean.getCoach_id(), selectCourseBean.getDate(),
					PAGE, selectCourseBean.getSort(),
					selectCourseBean.getStart());

			break;

		case R.id.textView_stumain_year:
		case R.id.textView_stumain_month:
		case R.id.textView_stumain_day:
			final DatePicker d = new DatePicker(this);
			d.setRange(2000, 2100); // 将年的范围设置为:2000-2100
			// The calendar is reset to now. textViewTimePicker later reads it for its default hour
			// and minute.
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			if (textViewYear.getText().toString().length() == 0) {
				// Calendar.MONTH counts from 0, so 1 is added for the picker. Example: a March
				// date gives MONTH 2, which becomes 3.
				d.setSelectedItem(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH) + 1,
						calendar.get(Calendar.DAY_OF_MONTH));
			} else {
				// Once a date has been picked, the three text views hold integers and reopen the
				// picker on that date.
				d.setSelectedItem(Integer.parseInt(textViewYear.getText()
						.toString()), Integer.parseInt(textViewMonth.getText()
						.toString()), Integer.parseInt(textViewDay.getText()
						.toString()));
			}
			d.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
				@Override
				public void onDatePicked(String year, String month, String day) {
					textViewYear.setText(year);
					textViewDay.setText(day);
					textViewMonth.setText(month);
					// The picked date is stored as year-month-day in the strings the picker
					// returns. Nothing is requested until Confirm is pressed.
					selectCourseBean.setDate(year + "-" + month + "-" + day);
				}
			});
			d.show();

			break;

		case R.id.textView_stumain_startTime:
			textViewTimePicker(textViewStartTime);
			break;
		case R.id.textView_stumain_endTime:
			textViewTimePicker(textViewEndTime);

			break;
		// The time label opens the time-select bar and puts the list area back in place of the
		// loading view shown above. No request is sent until Confirm.
		case R.id.textView_stumain_time_label:
			infoPage = PAGE;
			setTextViewColor(textViewTime);
			lLayoutTimeSelect.setVisibility(View.VISIBLE);
			setViewVisible(dropDownListViewInfo);
			break;
		case R.id.button_stumain_Confirm:
			infoPage = PAGE;
			lLayoutTimeSelect.setVisibility(View.GONE);
			// Confirm closes the bar and loads page 1 with the date and start time chosen so far.
			getCourseInfo(selectCourseBean.getCategory(),
					selectCourseBean.getCity_code(),
					selectCourseBean.getCoach_id(), selectCourseBean.getDate(),
					PAGE, selectCourseBean.getSort(),
					selectCourseBean.getStart());

			break;
		default:
			break;
		}
	}

	/**
	 * An empty view starts the picker at the hour and minute held in calendar. Otherwise the text
	 * is split on ":", so "09:30" gives 9 and 30; text without a colon would throw from the array
	 * access.
	 */
	private void textViewTimePicker(final TextView textView) {
		TimePicker timePicker = new TimePicker(this);
		if (textView.getText().toString().length() == 0) {
			timePicker.setSelectedItem(calendar.getTime().getHours(), calendar
					.getTime().getMinutes());
		} else {
			String[] timeArray = textView.getText().toString().split(":");
			timePicker.setSelectedItem(Integer.parseInt(timeArray[0]),
					Integer.parseInt(timeArray[1]));
		}
		timePicker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
			@Override
			public void onTimePicked(String hour, String minute) {
				textView.setText(hour + ":" + minute);
				// The picked time is written to the view and to the start-time filter in the same
				// "hour:minute" form.
				selectCourseBean.setStart(hour + ":" + minute);
			}
		});
		timePicker.show();
	}

	public void initGridViewLabel() {
		String[] labels = { "全部", "科目二", "科目三", "陪练" };
		labelAdapter = new LabelAdapter(this, labels);
		gridViewLabel.setAdapter(labelAdapter);
		gridViewLabel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				lLayoutTimeSelect.setVisibility(View.GONE);
				infoPage = PAGE;
				labelAdapter.setSelection(position);
				labelAdapter.notifyDataSetChanged();
				setViewVisible(rLayoutLoadingView);
				courseBeanList.clear();
				// Grid positions match the labels array, so "全部" sends category -1 and 科目二, 科目三
				// and 陪练 send 1, 2 and 3.
				int[] category = { -1, 1, 2, 3 };
				selectCourseBean.setCategory(category[position]);
				getCourseInfo(selectCourseBean.getCategory(),
						selectCourseBean.getCity_code(),
						selectCourseBean.getCoach_id(),
						selectCourseBean.getDate(), PAGE,
						selectCourseBean.getSort(),
						selectCourseBean.getStart());
			}
		});
	}

	/**
	 * All three areas are hidden first. Passing any other view leaves all three hidden.
	 */
	public void setViewVisible(View view) {
		rLayoutLoadingView.setVisibility(View.GONE);
		rLayoutLoadingError.setVisibility(View.GONE);
		dropDownListViewInfo.setVisibility(View.GONE);
		if (view == rLayoutLoadingView) {
			rLayoutLoadingView.setVisibility(View.VISIBLE);
		} else if (view == rLayoutLoadingError) {
			rLayoutLoadingError.setVisibility(View.VISIBLE);
		} else if (view == dropDownListViewInfo) {
			dropDownListViewInfo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置TextView字体颜色
	 * @param textView 选中的TextView
	 */
	public void setTextViewColor(TextView textView) {
		// Turns the passed label blue and the other three gray; a view outside these four leaves
		// all of them gray.
		TextView[] textViews = new TextView[] { textViewScore, textViewPrice,
				textViewComposite, textViewTime };
		for (int i = 0; i < textViews.length; i++) {
			if (textView == textViews[i])
				textView.setTextColor(getResources().getColor(
						R.color.text_blue_color));
			else
				textViews[i].setTextColor(getResources().getColor(
						R.color.text_gray_color));
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The list is cleared and the page reset before the reload, so the rows come only from
		// page 1.
		courseBeanList.clear();
		infoPage = PAGE;
		setViewVisible(rLayoutLoadingView);
		// Coming back to this screen reloads page 1 with the current filters, so the list is
		// cleared and the page reset first.
		getCourseInfo(selectCourseBean.getCategory(),
				selectCourseBean.getCity_code(), selectCourseBean.getCoach_id(),
				selectCourseBean.getDate(), PAGE, selectCourseBean.getSort(),
				selectCourseBean.getStart());

	}

	/**
	 * Binds one CourseBean to each row of stu_main_lv_item_info using the shared ViewHolder
	 * helpers.
	 */
	private class CourseAdapter extends CommonAdapter {
		public CourseAdapter(Context context,
				List mDatas, int mLayoutId) {
			super(context, mDatas, mLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, Object item) {
			CourseBean courseBean = (CourseBean) item;

			helper.setText(R.id.textView_mainitem_CoachName,
					courseBean.getCoachname());
			helper.setText(R.id.textView_mainitem_CourseStudyAddress,
					courseBean.getPositionid());
			// Stars arrive as a string and are shown through strToDouble with the "分" suffix.
			helper.setText(
					R.id.textView_mainitem_Score,
					StringUtils.strToDouble(courseBean.getStars()) + "分");

			helper.setText(R.id.textView_mainitem_CourseName,
					StringUtils.objNameToStr(courseBean.getCategory()));

			// The time cell is the date followed by StringUtils' start-plus-duration text.
			helper.setText(
					R.id.textView_mainitem_CourseStudyTime,
					courseBean.getDate()
							+ " "
							+ StringUtils
									.getShowTimeDuration(
											courseBean.getStart(),
											courseBean.getDuration()));
			helper.setText(R.id.textView_mainitem_CoursePrice,
					"￥" + courseBean.getPrice());
			helper.setText(R.id.textView_mainitem_CapacityNum, "1人报名可带"
					+ courseBean.getCapacity() + "人");

			// Tapping a row's coach area opens StuCoachDetail with that course's coach id, and the
			// row click above is used for booking.
			helper.setOnClick(getApplicationContext(), StuCoachDetail.class,
					R.id.llayout__mainitem_CoachInfo, courseBean
							.getCoachid());
		}
	}

	/**
	 * Shared filter state. Every control writes to it, and every request reads all six values from
	 * it.
	 */
	SelectCourseBean selectCourseBean = new SelectCourseBean();
	/**
	 * 连续按两次返回键就退出
	 */
	public long temptime = 0;

	/**
	 * 重新定义的onKeyDown事件 连续按两次返回 退出当前所有的Activity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here. The first press, or one more than 2000 ms after the last
		// toast, shows a toast and restarts the window; a press within it closes every activity.
		// Example: presses at 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms only show the
		// toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - temptime > 2000) {
				ToastUtil.showToastInfo("再点击一次退出");
				temptime = System.currentTimeMillis();
			} else {
				ActivityController.finishAll();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
