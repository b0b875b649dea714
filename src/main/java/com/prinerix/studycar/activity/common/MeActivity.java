/*
 * Shows the user's "me" page: name, phone and avatar read from a local cache file, plus a five-row
 * list built from parallel icon and name arrays. onCreate binds views, loads the cached info and
 * fills the list, then sends a user holding the trial token back to IDSelectActivity.
 * listViewOnClick and rlayoutOnClick attach navigation only when some caller supplies target
 * classes. onRestart refreshes name and avatar from the user-info cache and a saved image file,
 * and the back key exits only on a second press within two seconds.
 */
package com.prinerix.studycar.activity.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.prinerix.studycar.R;
import com.prinerix.studycar.custom.CircleImageView;
import com.prinerix.studycar.util.ActivityController;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.SaveInfoUtil;
import com.prinerix.studycar.util.StringUtils;
import com.prinerix.studycar.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * “我的”页面
 */
public class MeActivity extends BaseTitleActivity{
	private RelativeLayout rlayoutLookData;//点击查看个人资料
	private TextView textViewName;
	private TextView textViewPhoneNum;
	private CircleImageView circleImgHeadPic;
	public List<Integer> listItemIcons = new ArrayList<>();
	public List<String> listItemNames = new ArrayList<>();
	ListView listViewOtherInfo;
	/**
	 * The two arrays are parallel and must have equal length, because the copy loop indexes
	 * itemNames by the length of itemIcons.
	 */
	int itemIcons[] = {R.drawable.user_icon,R.drawable.sale_icon,R.drawable.gallery_icon,R.drawable.pulse_icon,R.drawable.award_icon};
	String itemNames[] = {"我的教练","我的优惠券","学车协议","关于我们","跪求五分"};
	/**
	 * Time in milliseconds of the last back press that showed the toast; starting at 0 makes the
	 * first press show the toast.
	 */
	public long temptime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);
		ViewUtils.inject(this);

		// Hides the title bar that the base activity provides.
		titleFragment.hide_titleContainer();

		initId();//获取控件ID
		for (int i=0;i<itemIcons.length;i++){
			listItemIcons.add(itemIcons[i]);
			listItemNames.add(itemNames[i]);
		}
		initListViewInfo();
		// The check runs after the page is built, so a trial user briefly gets a filled page
		// before being redirected.
		if (StringUtils.getLocalToken().equals(ComParameter.TRY_TOKEN)) {
			finishAllActivity();
			startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
			ToastUtil.showToastInfo("请先登录");
		}
	}



	public void initId(){
		listViewOtherInfo = (ListView) findViewById(R.id.listView_me_otherinfo);
		rlayoutLookData = (RelativeLayout) findViewById(R.id.rlayout_me_lookData);
		circleImgHeadPic = (CircleImageView) findViewById(R.id.CircleImg_me_headPic);
		textViewName = (TextView) findViewById(R.id.textView_me_username);
		textViewPhoneNum = (TextView) findViewById(R.id.textView_me_userphone);

		//在本地获取用户信息
		initialInfo();
	}
	
	/**
	 * 初始化 头像 姓名
	 */
	private void initialInfo(){
		// The first fill reads the login cache; onRestart reads the user-info cache instead.
		SaveInfoUtil saveInfoUtil = new SaveInfoUtil(getApplicationContext(), ComParameter.cacheLoginFileName);
		getUserInfoFromLocal(saveInfoUtil);
	}
	
	public void initListViewInfo(){
		List<Map<String, Object>> listInfo = new ArrayList<Map<String, Object>>();
		for(int i=0;i< listItemNames.size();i++){
			Map<String, Object> mapInfo = new HashMap<String,Object>();
			mapInfo.put("itemIcon", listItemIcons.get(i));
			mapInfo.put("itemName", listItemNames.get(i));
			listInfo.add(mapInfo);
		}
		// SimpleAdapter puts "itemIcon" into the row's image view and "itemName" into its text
		// view, matched by position in the two arrays.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listInfo, R.layout.stu_me_lv_item_otherinfo,
				new String[]{"itemIcon","itemName"},new int []{R.id.imageView_me_item_icon,R.id.textView_me_item_name});
		listViewOtherInfo.setAdapter(simpleAdapter);
	}
	
	/**
	 * activityClasses is indexed by the clicked row, so it needs at least as many entries as there
	 * are rows (five) to avoid an index error.
	 */
	public void listViewOnClick(final Context context, final Class[] activityClasses){
		listViewOtherInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startActivity(new Intent(context, activityClasses[position]));//点击listView里个item项开启相关activity
			}
		});
	}
	
	public void rlayoutOnClick(final Context context, final Class otherClass){
		rlayoutLookData.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, otherClass));
			}
		});
	}
	
	public void getUserInfoFromLocal(SaveInfoUtil saveInfoUtil){
		String headPic = saveInfoUtil.getValueFromFile("headPic");
		// 没有头像时URL留空，显示本地资源图片
		String headPicURL = TextUtils.isEmpty(headPic) ? "" : ComParameter.URL + headPic;
		String name = saveInfoUtil.getValueFromFile("name");//获取本地储存的用户名
		String phoneNum = saveInfoUtil.getValueFromFile("phoneNum");
		textViewName.setText(name);
		textViewPhoneNum.setText(phoneNum);
		setUserInfoHeadPic(headPicURL);
	}
	
	/**
	 * 设置用户资料 头像
	 * @param headPicURL 头像的URL 链接
	 */
	public void setUserInfoHeadPic(String headPicURL) {
		// getUserInfoFromLocal passes "" rather than null, so this check alone chooses between the
		// local picture and the loader.
		if (headPicURL.isEmpty()){
			//没有头像URL 使用本地资源图片
			Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.head_test);
			circleImgHeadPic.setImageBitmap(logoBitmap);
		}else{
			// Measuring with UNSPECIFIED specs and laying the view out at its measured size gives
			// buildDrawingCache real dimensions to render.
			circleImgHeadPic.setDrawingCacheEnabled(true);
			ImageLoader.getInstance().displayImage(headPicURL, circleImgHeadPic);
			circleImgHeadPic.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			circleImgHeadPic.layout(0, 0, circleImgHeadPic.getMeasuredWidth(),
					circleImgHeadPic.getMeasuredHeight());
			circleImgHeadPic.buildDrawingCache();
		}
	}
	
	@Override
	public void cancelFloat() {
		super.cancelFloat();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// hasUserInfo gates only the name refresh; the avatar file below is checked on its own.
		SaveInfoUtil saveInfoUtil = new SaveInfoUtil(getApplicationContext(), ComParameter.cacheUserInfoFileName);
		if (saveInfoUtil.hasUserInfo()) {
			String name = saveInfoUtil.getValueFromFile("name");//获取本地储存的用户名
			textViewName.setText(name);
		}
		// An avatar image saved in the cache directory replaces whatever the view shows and is
		// decoded at full size.
		File imageFile = new File(ComParameter.CACHE_FILE_PATH,"headpic.png");
        if (imageFile.exists()){
            String strFilePath = imageFile.getAbsolutePath();
            circleImgHeadPic.setImageBitmap(BitmapFactory.decodeFile(strFilePath));
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rsl = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at 10000 ms shows the toast; one at 11500 ms (1500 apart) finishes
			// all activities; one at 13000 ms (3000 apart) shows the toast again and resets the
			// time.
			if(System.currentTimeMillis()- temptime >2000){
				ToastUtil.showToastInfo("再点击一次退出");
				temptime = System.currentTimeMillis();
			}else {
				ActivityController.finishAll();
			}
			// The back key is always marked handled, so the base class never gets it.
			rsl = true;//代表按键事件已经处理
		} else
			rsl = super.onKeyDown(keyCode, event);//代表按键事件还没有处理
		return rsl;
	}
}
