/*
 * Shows the logged-in user's profile and lets them change it. On create it fills the fields from
 * the local user-info cache, if there is one, and then asks the server for fresh data with the
 * stored token; the server reply refreshes the views and rewrites the cache. Rows either open
 * another screen or, for birthday and sex, open a picker whose choice is posted to an update
 * endpoint. A new head picture comes from the camera (cropped) or the gallery, is saved to a file
 * and sent as a multipart upload. Every update reply goes through userInfoChangeListener, and an
 * unlogged reply code from any of these calls ends all activities and returns to IDSelectActivity.
 */
package com.prinerix.studycar.activity.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prinerix.studycar.R;
import com.prinerix.studycar.activity.coach.ChangeWorkCity;
import com.prinerix.studycar.bean.UserBean;
import com.prinerix.studycar.custom.CircleImageView;
import com.prinerix.studycar.definePopupPicker.picker.DatePicker;
import com.prinerix.studycar.definePopupPicker.picker.OptionPicker;
import com.prinerix.studycar.service.BaseRequest;
import com.prinerix.studycar.service.CommonParams;
import com.prinerix.studycar.service.DealErrorListener;
import com.prinerix.studycar.service.PrePareParams;
import com.prinerix.studycar.service.StandardMultiplyUploadRequest;
import com.prinerix.studycar.service.TokenParams;
import com.prinerix.studycar.service.VolleyErrorHelper;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.FileUtil;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.PicUtils;
import com.prinerix.studycar.util.SaveInfoUtil;
import com.prinerix.studycar.util.StringUtils;
import com.prinerix.studycar.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Title handling (setTitleName, titleFragment, titleLeftImage) and finishAllActivity are members
 * inherited from BaseTitleActivity.
 */
public class CommonData extends BaseTitleActivity {
	
	private TextView textViewName, textViewBirthday, textViewSex, textViewWorkCity;
	private TextView textViewAddress, textViewPassword, textViewPhone;
	private CircleImageView circleImgHeadPic;
	private ImageView imageViewExitLogin;
	/**
	 * Set only by changeOwnInfoOnClick and null until then; the back button, dialogs, pickers,
	 * progress dialogs and the success toast all use it, so it must be set before any of them
	 * runs.
	 */
	private Context context;
	
	/**
	 * Bound to the user-info cache file in initialUserInfo; writeUserInfoToCache writes through
	 * it, which relies on onCreate having run first.
	 */
	private SaveInfoUtil saveInfoUtil;
	/**
	 * Shared by the birthday, sex and head-picture flows; each show replaces the reference, and
	 * the change listener, the handler or the upload error listener dismisses it.
	 */
	private ProgressDialog progressDialog;
	private Calendar calendar;
	
	public RelativeLayout rlayoutCoachCity;
	
	/**
	 * One name serves as the camera and crop target in CACHE_IMAGE_PATH and as the name of the
	 * saved upload file, so each new picture overwrites the last one.
	 */
	private String IMAGE_FILE_NAME = "headpic.png";
    
    /**
     * Each code tags one startActivityForResult call so onActivityResult can route the result.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESIZE_REQUEST_CODE = 2;
    private static final int RESIZE_REQUEST_CODE2 = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initialId looks up views, and initialId must run before
		// initialUserInfo writes text into them.
		setContentView(R.layout.activity_commondata);
		initialTitle();
		initialId();
		initialUserInfo();
		
	}
	
	private void initialTitle() {
		setTitleName("我的资料");
    	titleLeftImage = titleFragment.getView_titlefragment_left();
		titleLeftImage.setBackgroundResource(R.drawable.back_title_icon);
		titleFragment.hide_RightPic();
		titleLeftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes whichever activity context holds, so the cast fails on null if
				// changeOwnInfoOnClick has not been called.
				Activity activity = (Activity)context;
				activity.finish();
			}
		});
	}
	
	private void initialId() {
		textViewName = (TextView) this.findViewById(R.id.textView_commondata_name);
		textViewBirthday = (TextView) this.findViewById(R.id.textView_commondata_birthday);
		textViewSex = (TextView) this.findViewById(R.id.textView_commondata_sex);
		textViewWorkCity = (TextView) this.findViewById(R.id.textView_commondata_workcity);
		textViewAddress = (TextView) this.findViewById(R.id.textView_commondata_address);
		textViewPassword = (TextView) this.findViewById(R.id.textView_commondata_password);
		textViewPhone = (TextView) this.findViewById(R.id.textView_commondata_phone);
		
		circleImgHeadPic = (CircleImageView) this.findViewById(R.id.CircleImg_commondata_headPic);
		
		rlayoutCoachCity = (RelativeLayout) this.findViewById(R.id.rlayout_commondata_workcity);
		
		imageViewExitLogin = (ImageView) this.findViewById(R.id.imageView_commondata_exitLogin);
		imageViewExitLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A separate SaveInfoUtil on the login cache file, not the user-info file held in
				// the field; clearing it removes the stored token.
				SaveInfoUtil saveInfoUtil = new SaveInfoUtil(getApplicationContext(), ComParameter.cacheLoginFileName);
				//清除SharedPreferences 中所有登录信息
				saveInfoUtil.clearCacheInfo();
				
				// The cache directory is deleted only when it exists.
				File cacheFile = new File(ComParameter.CACHE_FILE_PATH);
				if(cacheFile.exists()) {
					FileUtil.deleteDirectory(ComParameter.CACHE_FILE_PATH);
				}
				
				//退出activity，并跳转到没登录时的第一个页面
				finishAllActivity();
				// All activities are finished before the selection screen starts, so back cannot
				// return to a logged-in page.
				Intent intent = new Intent(context, IDSelectActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Handles get_info replies. Success goes to dealUserInfoFromServer, either unlogged code
	 * forces logout, and any other code is ignored, so the cached values stay on screen.
	 */
	private Response.Listener<String> userInfoResponseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String result) {
			if(JsonUtils.isSuccessCode(result)) {
				UserBean userBean = JsonUtils.getUserInfo(result);
				dealUserInfoFromServer(userBean);
			} else if(JsonUtils.getResponseCode(result) == ComParameter.RESPONSE_UNLOGIN_CODE
					|| JsonUtils.getResponseCode(result) == ComParameter.RESPONSE_UNLOGIN_CODE2) {
				//退出activity，并跳转到没登录时的第一个页面
				finishAllActivity();
				startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
			}
		}
	};
	
	private void initialUserInfo() {
		saveInfoUtil = new SaveInfoUtil(getApplicationContext(), ComParameter.cacheUserInfoFileName);
		
		// Cached values are shown first so the screen is filled while the request is pending; a
		// successful reply overwrites them.
		if(saveInfoUtil.hasUserInfo()) {
			getUserInfoFromLocal(saveInfoUtil);
		}
		// Always requests fresh data, whether or not a cache exists.
		getUserInfoFromServer(userInfoResponseListener);
	}
	//在没有网络或网络卡的时候，从本地加载用户需要本地存储。
	private void getUserInfoFromLocal(SaveInfoUtil saveInfoUtil) {
		textViewName.setText(saveInfoUtil.getValueFromFile("name"));
		textViewBirthday.setText(saveInfoUtil.getValueFromFile("birthday"));
		textViewSex.setText(saveInfoUtil.getValueFromFile("sex"));
		textViewAddress.setText(saveInfoUtil.getValueFromFile("address"));
		textViewWorkCity.setText(saveInfoUtil.getValueFromFile("WorkCity"));
		
		String userHeadPicURL = saveInfoUtil.getValueFromFile("headPicURL");
		setUserInfoHeadPic(userHeadPicURL);
	}
	
	//从服务器上获取个人信息
	private void getUserInfoFromServer(Response.Listener<String> userInfoResponseListener) {
		// The token comes from the login cache file, and TokenParams carries it as the request
		// parameters.
		String localToken = new SaveInfoUtil(getApplicationContext(), ComParameter.cacheLoginFileName)
		.getValueFromFile("token");
		PrePareParams userInfoParams = new TokenParams(localToken);
		String userInfoReqURL = ComParameter.URL + "/user/get_info.do";

        DealErrorListener dealErrorListener = new DealErrorListener();
        
		BaseRequest userInfoRequest = new BaseRequest(
                Request.Method.POST,
                userInfoReqURL,
                userInfoResponseListener,
                dealErrorListener);
        userInfoRequest.setmPrePareParams(userInfoParams);
        // Queued under the tag "getUserInfo" and runs asynchronously; the reply arrives on the
        // listener passed in.
        StudyCarApplication.getInstance().addRequestQueue(userInfoRequest, "getUserInfo");
	}
	
	//对服务器传回的个人信息做处理
	private void dealUserInfoFromServer(UserBean userBean) {
		textViewName.setText(userBean.getUsername());
		textViewBirthday.setText(userBean.getUserBirthday());
		textViewSex.setText(userBean.getUserSex());
		textViewAddress.setText(userBean.getUserAddress());
		textViewWorkCity.setText(userBean.getUserWorkCity());
		
		String userHeadPicURL = userBean.getUserHeadPicURL();
		setUserInfoHeadPic(userHeadPicURL);
		
		//获取个人信息都写入缓存，便于没网络的时候使用。
		writeUserInfoToCache(userBean);
	}
	
	//获取个人信息都写入缓存，便于没网络的时候使用。
	private void writeUserInfoToCache(UserBean userBean) {
		HashMap<String, Object> userInfoMap = new HashMap<String, Object>();
		// A marker entry written alongside the fields. The field keys here must match those read
		// in getUserInfoFromLocal, including the capitalised "WorkCity".
		userInfoMap.put("userInfoState", "exist");
		userInfoMap.put("name", userBean.getUsername());
		userInfoMap.put("birthday", userBean.getUserBirthday());
		userInfoMap.put("sex", userBean.getUserSex());
		userInfoMap.put("address", userBean.getUserAddress());
		userInfoMap.put("headPicURL", userBean.getUserHeadPicURL());
		userInfoMap.put("WorkCity", userBean.getUserWorkCity());
    	
		saveInfoUtil.writeCacheInfo(userInfoMap);
	}
	//设置头像的显示
	public void setUserInfoHeadPic(String headPicURL) {
		// A null URL, or one exactly equal to ComParameter.URL with nothing after it, counts as
		// having no picture and shows the bundled default image.
		if(headPicURL == null) {
			Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head_test);
			circleImgHeadPic.setImageBitmap(logoBitmap);
		} else if(headPicURL.equals(ComParameter.URL)) {
			Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head_test);
			circleImgHeadPic.setImageBitmap(logoBitmap);
		} else {
    		// Any other value is loaded asynchronously by ImageLoader into the circular view.
    		ImageLoader.getInstance().displayImage(headPicURL,
	    			circleImgHeadPic);
		}
	}
	//保存弹窗和页面跳转所用的上下文
	public void changeOwnInfoOnClick(Context context) {
		this.context = context;
	}
	
	/**
	 * The shared reply handler for the birthday, sex and head-picture updates. It dismisses the
	 * progress dialog, and on success also sends message 0 to handler (a second dismiss), shows a
	 * toast and re-fetches the profile so the views and the cache are refreshed.
	 */
	private Response.Listener<String> userInfoChangeListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String result) {
			progressDialog.dismiss();
			if(JsonUtils.isSuccessCode(result)) {
				handler.sendEmptyMessage(0);
				ToastUtil.showToastInfo(context, "修改成功");
				getUserInfoFromServer(userInfoResponseListener);
			} else if(JsonUtils.getResponseCode(result) == ComParameter.RESPONSE_UNLOGIN_CODE
					|| JsonUtils.getResponseCode(result) == ComParameter.RESPONSE_UNLOGIN_CODE2) {
				//退出activity，并跳转到没登录时的第一个页面
				finishAllActivity();
				startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
			}
		}
	};
	
	//关闭进度对话框
	private Handler handler = new Handler() {
		// Every message dismisses progressDialog; the message's what value is ignored.
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
		}
	};
	
	//修改具体个人资料
		private void changedUserInfo(String strURL, String strKey, String strValue) {
			String url= ComParameter.URL + strURL;
			String token = StringUtils.getLocalToken();
			
			DealErrorListener dealErrorListener = new DealErrorListener();
	        
			PrePareParams changeInfoParams = new CommonParams(token, strKey, strValue);
			
			BaseRequest changeInfoRequest = new BaseRequest(
	                Request.Method.POST,
					url,
					userInfoChangeListener,
	                dealErrorListener);
			changeInfoRequest.setmPrePareParams(changeInfoParams);
	        StudyCarApplication.getInstance().addRequestQueue(changeInfoRequest, "changeInfoRequest");
		}
	
	//相关点击事件
	public void rLayoutOnClick(View view) {
		// Dispatches on the clicked row's id; phone, password, name, address and work city open
		// their own screens, which onRestart later reflects.
		switch(view.getId()) {
		//更换手机号
		case R.id.rlayout_commondata_phone :
			startActivity(new Intent(this, ChangePhoneNum1.class));
			break;
		//更换密码
		case R.id.rlayout_commondata_password :
			startActivity(new Intent(this, ChangePassword1.class));
			break;
		//更换头像
		case R.id.rlayout_commondata_headpic :
			changeUserHeadPic();
			break;
		//更换姓名
		case R.id.rlayout_commondata_name :
			startActivity(new Intent(this, ChangeName.class));
			break;
		//更换出生日期
		case R.id.rlayout_commondata_birthday :
			new AlertDialog.Builder(context);
			DatePicker dp = new DatePicker((Activity) context);
			
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			// Years offered run from 1900 through the current year.
			dp.setRange(1900, calendar.get(Calendar.YEAR));//年份范围：1900年至今年
			// Stored text such as "1990.5.12" becomes "1990-5-12" and splits into [1990, 5, 12],
			// which preselects that date. The text needs three numeric parts, or parseInt or the
			// array index throws.
			if(textViewBirthday.getText().toString() !=null && !"".equals(textViewBirthday.getText().toString())) {
				String[] arrayBirth = ("" + textViewBirthday.getText().toString()).replace(".", "-").split("-");
				dp.setSelectedItem(Integer.parseInt(arrayBirth[0]), Integer.parseInt(arrayBirth[1]), 
						Integer.parseInt(arrayBirth[2]));//设置初始的日期
			} else {
				// Calendar.MONTH is zero-based, so one is added to give the picker a 1 to 12
				// month.
				dp.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 
						calendar.get(Calendar.DAY_OF_MONTH));//设置初始的日期
			}
			dp.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
		        @Override
		        public void onDatePicked(String year, String month, String day) {
		        	// The date is sent dot-joined, for example "1990.5.12", under the key
		        	// "birthdata", the same format the preselection above parses back.
		        	final String strDate = year + "." + month + "." + day;
		        	// The dialog is shown on the UI thread before the request thread starts.
		        	progressDialog = ProgressDialog.show(context, "", "修改中",true);
		        	new Thread() {
		    			@Override
		    			public void run() {
		    				changedUserInfo("/user/update/birthday.do", "birthdata", strDate);
		    			}
		    		}.start();
		        }
		    });
			dp.show();
			break;
		//更换性别
		case R.id.rlayout_commondata_sex :
			
			// The sex is sent as the index of the chosen entry: "男" gives "0", "女" gives "1", "保密"
			// gives "2".
			final String[] sexArray = new String[] {"男", "女", "保密"};
			
			OptionPicker picker = new OptionPicker((Activity) context, sexArray);
	        picker.setOffset(2);
	        picker.setSelectedIndex(0);
	        picker.setTextSize(14);
	        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {

	            @Override
	            public void onOptionPicked(String option) {
	            	progressDialog = ProgressDialog.show(context, "", "修改中",true);
		        	new Thread() {
		    			@Override
		    			public void run() {
		    				// Posts the index of the entry matching the picked option.
		    				for(int i = 0; i < sexArray.length; i++) {
		    					if(option == sexArray[i]) {
		    						changedUserInfo("/user/update/sex.do", "sex", i + "");
		    					}
		    				}
		    			}
		    		}.start();
	            }
	        });
	        picker.show();
			
			break;
		//更换所在区域
		case R.id.rlayout_commondata_address :
			startActivity(new Intent(this, ChangeAddress.class));
			break;
		//更换工作城市
		case R.id.rlayout_commondata_workcity :
			startActivity(new Intent(this, ChangeWorkCity.class));
			break;
		default:
			break;
		}
	}
	
	private void changeUserHeadPic() {
		final String[] headPicSelectArray = new String[] {"拍照", "相册", "取消"};
		// Index 0 opens the camera and 1 opens the gallery; "取消" at index 2 has no case, so
		// choosing it only closes the dialog.
		new AlertDialog.Builder(context).setItems(headPicSelectArray, 
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0: // 相机
                	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the photo to headpic.png in the CACHE_IMAGE_PATH
                    // directory, where the crop step and showResizeImage later read it.
                    intent.putExtra( MediaStore.EXTRA_OUTPUT, getImageUri() );  
                	intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                    startActivityForResult(intent, CAMERA_REQUEST_CODE);
                    break;
                case 1: // 相册
                	Intent intentSelectPic = new Intent(Intent.ACTION_PICK);
                	intentSelectPic.setType("image/*");
                	startActivityForResult(intentSelectPic, IMAGE_REQUEST_CODE);
                	break;
                }
            }
        }).show();
	}
	
	protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Any result other than RESULT_OK, such as a cancelled capture, returns before the switch
        // and before super is called.
        if (resultCode != RESULT_OK) {
            return;
        }
 
        switch (requestCode) {
	        // Gallery images skip cropping and are decoded and uploaded straight from the returned
	        // URI.
	        case IMAGE_REQUEST_CODE:
	            try {
	                if (!isSdCardExisting())
	                    return;
	                showResizeImage2(data.getData());
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            break;
	 
	        case CAMERA_REQUEST_CODE:
	            // The photo is cropped in place; the crop result returns with RESIZE_REQUEST_CODE.
	            resizeImage(getImageUri());
            break;
 
	        case RESIZE_REQUEST_CODE:
	
	            try {
	                // Reads the cropped image back from getImageUri, the same file the crop wrote
	                // to.
	                showResizeImage();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            break;
	        case RESIZE_REQUEST_CODE2:
	            try {
	                // Under this code the image is read from the URI returned in data.
	                showResizeImage2(data.getData());
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
 
    //确保图片目录存在
    private boolean isSdCardExisting() {
        // Creates this fixed directory if it is missing and returns true in every case.
        String newPath = "/storage/emulated/0/pics";
		File path1 = new File(newPath);
		if(!path1.exists()) {
			path1.mkdirs();
		}
        return true;
    }
 
    /**
     * 官方的剪切图片功能
     *
     * @param uri
     */
    private void resizeImage(Uri uri) {
        // Crops the image at uri and writes the PNG result back to the same uri; the result comes
        // back with RESIZE_REQUEST_CODE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra( MediaStore.EXTRA_OUTPUT , uri);  
        
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());  
        
        startActivityForResult(intent, RESIZE_REQUEST_CODE);
    }
    
    /**
     * Ensures the directory exists, then returns the file URI of headpic.png under
     * CACHE_IMAGE_PATH; capture, crop and showResizeImage all share this one file.
     */
    private Uri getImageUri() {
    	isSdCardExisting();
    	return Uri.fromFile(new File(ComParameter.CACHE_IMAGE_PATH, IMAGE_FILE_NAME));
    }
 
    /**
     * 保存裁剪之后的图片数据
     *
     * @throws IOException
     */
    private void showResizeImage() throws IOException {

    	// The bitmap is decoded on the UI thread; saving it and uploading run on a background
    	// thread, which ends after queueing the request.
    	final Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), getImageUri());
    	progressDialog = ProgressDialog.show(context, "", "正在上传",true);
    	new Thread() {
			@Override
			public void run() {
				try {
					// FileUtil.saveImageFile's returned path is what uploadHeadPortrait reads and
					// names the upload with.
					uploadHeadPortrait(FileUtil.saveImageFile("/" +IMAGE_FILE_NAME, bitmap));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
    	
    }
    
    /**
     * 保存选取的图片数据并上传
     *
     * @throws IOException
     */
    private void showResizeImage2(Uri uri) throws IOException {
    	// Same as showResizeImage, except the bitmap comes from the given URI rather than the
    	// camera file.
    	final Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
    	progressDialog = ProgressDialog.show(context, "", "正在上传",true);
    	new Thread() {
			@Override
			public void run() {
				try {
					uploadHeadPortrait(FileUtil.saveImageFile("/" +IMAGE_FILE_NAME, bitmap));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
    	
    }
    
    /**
     * Success shares userInfoChangeListener with the other updates; the error listener dismisses
     * the dialog and shows VolleyErrorHelper's message.
     */
    private void uploadHeadPortrait(String strFileName) {
    	String url = ComParameter.URL+ "/user/update/headpic.do";

		DealErrorListener dealErrorListener = new DealErrorListener();
    	
		StandardMultiplyUploadRequest changeHeadPicReq = new StandardMultiplyUploadRequest(
                Request.Method.POST,
                url,
                userInfoChangeListener,
                new com.android.volley.Response.ErrorListener() {
        			@Override
        			public void onErrorResponse(VolleyError volleyError) {
        				progressDialog.dismiss();
        				String strErro = VolleyErrorHelper.getMessage(volleyError);
        				ToastUtil.showToastInfo(strErro);
        			}
        });
		// The token goes as a form field, and the image goes as a file part named "p" with
		// strFileName as its file name.
		changeHeadPicReq.addParams("token", StringUtils.getLocalToken());
		String key = "p";
		
		File file = new File(strFileName);
		try {
			FileInputStream in = new FileInputStream(file);
			byte[] bs = new byte[in.available()];		
			in.close();
			// The bytes sent come from PicUtils.getSmallBitmap. If the file cannot be opened, the
			// exception is only logged and the request is still queued without a file part.
			byte[] bt = PicUtils.getSmallBitmap(file.getAbsolutePath());
			changeHeadPicReq.addFile(key, strFileName, bt);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		StudyCarApplication.getInstance().addRequestQueue(changeHeadPicReq, "changeHeadPicReq");
    }
    
    	@Override
    	protected void onRestart() {
    		super.onRestart();
		// Re-fetches on return from the edit screens so that changes made there show here.
		getUserInfoFromServer(userInfoResponseListener);
    	}
}
