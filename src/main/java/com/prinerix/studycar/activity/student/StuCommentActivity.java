/*
 * Lets a student rate a finished course with a rating bar and a text comment and publish both for
 * the order whose id arrives as the "infoId" extra. The rating bar listener and the text watcher
 * keep stars, score and str_comment current as the user edits. The "发布" button added to the title
 * bar checks that both a comment and a rating exist, shows a progress dialog and calls
 * goToComment, which POSTs token, comment, order id and stars to /comment/comment.do.
 * submitCommentListener or the error listener then dismisses the dialog and either closes the
 * page, sends the user to login or leaves the page open.
 */
package com.prinerix.studycar.activity.student;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prinerix.studycar.R;
import com.prinerix.studycar.activity.common.BaseTitleActivity;
import com.prinerix.studycar.activity.common.IDSelectActivity;
import com.prinerix.studycar.activity.common.StudyCarApplication;
import com.prinerix.studycar.service.BaseRequest;
import com.prinerix.studycar.service.PrePareParams;
import com.prinerix.studycar.service.SubmitCommentParams;
import com.prinerix.studycar.service.VolleyErrorHelper;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.ToastUtil;
import com.ta.utdid2.android.utils.StringUtils;

/**
 *  此Activity是学员对完成了的课程进行评价
 */
public class StuCommentActivity extends BaseTitleActivity
{
	private RatingBar ratingBar;						// 打分星级设置
	private EditText et_comment;					    // 评论内容
	private TextView tv_score;									// 分数星级的数字显示
	private FrameLayout titleRightImage;
	private FrameLayout titleLiftImage;
	/**
	 * stars holds the whole-number rating sent to the server, score the text shown next to the
	 * bar, and str_comment the latest text of the comment box.
	 */
	private String str_comment, stars, score;          // 评论的内容，评论所对应的星星数，评论所对应的分数
	private ProgressDialog progressDialog;			// 进度条
	/**
	 * Order id sent with the comment; read from the "infoId" extra in initial.
	 */
	private String orderid;                             // 此次订单的id

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stu_activity_comment);
		initTitle();
		initial();
	}
	
	/**
	 * 类的初始化
	 */
	private void initial()
	{
		// Created once and reused; it is shown by the publish click and dismissed by both the
		// success and the error listener.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在发布，请稍等...");
		
		ratingBar = (RatingBar) findViewById(R.id.ratingBar_stucomment_score);
		ratingBar.setOnRatingBarChangeListener(scoreRatingBarChangeListener);

		tv_score = (TextView) findViewById(R.id.tv_stucomment_score);

		et_comment = (EditText) findViewById(R.id.editText_stucomment_content);
		et_comment.addTextChangedListener(myTextWatcher);
		orderid = getIntent().getStringExtra("infoId");
	}
	
	
	
	/**
	 * 标题的初始化
	 */
	private void initTitle()
	{
		setTitleName("评论");

		titleLiftImage = titleFragment.getView_titlefragment_left();
		titleLiftImage.setBackgroundResource(R.drawable.back_title_icon);
		titleLiftImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				StuCommentActivity.this.finish();
			}
		});

		titleRightImage = titleFragment.getView_titlefragment_right();
		ViewGroup.LayoutParams params = titleRightImage.getLayoutParams();
		// The right title slot is doubled in width and height so the "发布" text added below fits in
		// it.
		params.width = params.width * 2;
		params.height = params.height * 2;
		titleRightImage.setLayoutParams(params);
		TextView tv = new TextView(this);
		tv.setText("发布");
		tv.setVisibility(View.VISIBLE);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(14);
		tv.setTextColor(getResources().getColor(R.color.define_white));
		titleRightImage.addView(tv);
		// Publishing is started only from this text view, not from the surrounding frame.
		tv.setOnClickListener(tvOnClickListener);
	}
	
	public View.OnClickListener tvOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The comment is checked before the rating, so with both missing only the comment
			// message is shown.
			if (StringUtils.isEmpty(str_comment))
			{
				ToastUtil.showToastInfo("评论不能为空！");	
			}
			else  if (StringUtils.isEmpty(stars))
			{
				// Until the rating bar reports a change, stars has no value, so a comment cannot
				// be sent without a rating.
				ToastUtil.showToastInfo("评分不能为空！");
			}
			else
			{
				Log.d("infoiddd", "infoId:"+orderid+"  "+str_comment+"  "+stars);
				// The dialog is shown before the request is queued and stays up until one of the
				// request listeners dismisses it.
				progressDialog.show();
				goToComment();			
			}
		}
	};
	
	
	
	/**
	 * 评分星级设置
	 */
	private RatingBar.OnRatingBarChangeListener scoreRatingBarChangeListener = new RatingBar.OnRatingBarChangeListener()
	{

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser)
		{
			// The rating is cut to a whole number for sending, so 3.5 stars is sent as "3" while
			// the label below shows "3.5分".
			stars = (int)rating+"";
			changeStarsToScore(rating);
			tv_score.setText(score);

		}
	};

	/**
	 * 将输入的评论输入内容赋值给 str_comment
	 */
	private TextWatcher myTextWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Copies the whole text after each edit, so the publish click always sees the latest
			// comment.
			str_comment = s.toString();
			
		}
	};
	
	/**
	 * 将stars转化为score
	 * @param stars      星级
	 */
	private void changeStarsToScore(float stars)
	{
		// Appends "分" to the float rating, for example 4.0 becomes "4.0分".
		score = stars + "分";
	}
	
	/**
	 * 发布评论
	 */
	private void goToComment()
		{
			// 获取发布评论的url地址
			String url = ComParameter.URL + "/comment/comment.do";

			// 准备发布评论的参数
			PrePareParams prePareParams = new SubmitCommentParams(com.prinerix.studycar.util.StringUtils.getLocalToken(),str_comment,orderid,stars);

			// 传入url地址和发布评论的参数并请求
			BaseRequest baseRequest = new BaseRequest(Request.Method.POST, url,
					submitCommentListener, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError arg0) {

					ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(arg0));
					// The dialog is dismissed on network error as well, and the user's input stays
					// on the page for another try.
					progressDialog.dismiss();
				}
			});
			baseRequest.setmPrePareParams(prePareParams);
			// The request is queued under the tag "submitComment" on the application-wide queue.
			StudyCarApplication.getInstance().addRequestQueue(baseRequest,
					"submitComment");

	}

	/**
	 * 评论的监听器
	 */
	private Response.Listener<String> submitCommentListener = new Response.Listener<String>()
	{
		@Override
		public void onResponse(String jsonData)
		{
			// Dismissed before the code is checked, so the dialog closes whatever the server
			// returns.
			progressDialog.dismiss();
			// 返回码为成功，评论发布成功
			if (JsonUtils.isSuccessCode(jsonData))
			{
				ToastUtil.showToastInfo("评价成功！");
				// Only success closes the page. Other non-login codes leave it open with the input
				// kept; isSuccessCode has already shown their err_msg.
				StuCommentActivity.this.finish();
			}
			// 如果未登录，则跳转转登录页面
			else if (JsonUtils.getResponseCode(jsonData) == ComParameter.RESPONSE_UNLOGIN_CODE
					|| JsonUtils.getResponseCode(jsonData) == ComParameter.RESPONSE_UNLOGIN_CODE2)
			{
				// On a not-logged-in code every activity is finished first and then the identity
				// selection screen is started.
				finishAllActivity();
				startActivity(new Intent(getApplicationContext(),
						IDSelectActivity.class));
			}
		}
	};


}
