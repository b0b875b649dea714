/*
 * Lets a coach build one day's schedule of up to six lessons and publish it. onCreate reads the
 * date and any copied lessons from the intent, then queues a request for the coach's saved
 * locations. The CourseBean list is the shared state: row pickers and the price field edit it, and
 * most edits rebuild the adapter. Add inserts empty rows at an index derived from click counters,
 * delete removes rows, and publish checks the list is complete before posting it with the date. A
 * response with either not-logged-in code closes all activities and opens IDSelectActivity.
 */
package com.prinerix.studycar.activity.coach;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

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
import com.prinerix.studycar.bean.CourseBean;
import com.prinerix.studycar.definePopupPicker.picker.OptionPicker;
import com.prinerix.studycar.definePopupPicker.picker.TimePicker;
import com.prinerix.studycar.service.BaseRequest;
import com.prinerix.studycar.service.CommonTwoParams;
import com.prinerix.studycar.service.PrePareParams;
import com.prinerix.studycar.service.TokenParams;
import com.prinerix.studycar.service.VolleyErrorHelper;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.StringUtils;
import com.prinerix.studycar.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Description： 教练已发布的日课表（初次编辑前为空）
 */
public class CoachScheduleAdded extends BaseTitleActivity{

    private FrameLayout titleLeftImage;

    /**
     * Subtracted in btnAdd from both the insert index and the six-lesson count, so each delete
     * frees a slot.
     */
    private int delete_btn_click_num;//删除按钮点击的次数

    /**
     * Incremented only when btnAdd actually inserts a row.
     */
    private int add_btn_click_num;//添加按钮点击的次数

    /**
     * Counts toward the six-lesson limit in btnAdd but is not part of the insert index.
     */
    private int courseNumCurrent;//当前课表的节课数

    /**
     * Offset after which new rows are inserted, so added rows follow the copied ones.
     */
    private int courseNumCurrentCopy;//复制的课表的节课数

    /**
     * Stays null until the location response succeeds; the location picker turns that case into a
     * toast.
     */
    private String[] locationName;

    private int copy_or_add;//表示判断是新增还是复制

    private JSONArray ja_courses;

    private List<CourseBean> list;

    private MyCommonAdapter myCommonAdapter;

    private Handler finish_handler;

    private static final int FINISH_SUCCEED = 1;

    /**
     * Sent unchanged as the "date" parameter when publishing.
     */
    private String strDate;

    /**
     * Filled together with locationName from the location response and passed to the list-to-JSON
     * conversion at publish time.
     */
    private HashMap<String, String> map_loc;

    /**
     * Shown before publishing and dismissed by both the response and error callbacks.
     */
    private ProgressDialog pd;

    @Bind(R.id.btn_coach_scheduleadded_added)
    Button button_added;

    @Bind(R.id.btn_coach_schedule_finishandprint)
    Button button_finish;

    @Bind(R.id.listView_coachschedule_added)
    ListView listViewScheAddInfo;

    /**
     * JSON text whose "courses" array seeds the list; null or empty means starting from a blank
     * schedule.
     */
    private String str_jo_data;//传递过来的已选中的课程信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_schedule_added);
        // Binding must come before initTitle, because initId may call initListViewInfo, which
        // needs listViewScheAddInfo.
        ButterKnife.bind(this);
        strDate=getIntent().getStringExtra("dateInfo");
        initTitle();
    }

    /**
     * 初始化title（包括标题和图标）
     */
    private void initTitle() {
        // initId runs first so that list and map_loc exist before the location request's response
        // can fill map_loc.
        initId();
        PostLocation();
        //改变标题
        setTitleName("新增课表");
        //隐藏右侧图标
        titleFragment.hide_RightPic();
        // The left title icon closes only this screen, and nothing is saved.
        titleLeftImage=titleFragment.getView_titlefragment_left();
        titleLeftImage.setBackgroundResource(R.drawable.back_title_icon);
        titleLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoachScheduleAdded.this.finish();
            }
        });

    }

    /**
     * 初始化传递的参数，activity所需资源等
     */
    private void initId(){
        // The list starts empty; dealStrJoData may replace it with the copied courses.
        list=new ArrayList<CourseBean>();
        map_loc=new HashMap<>();
        Intent intent=getIntent();
        // A missing extra defaults to 0, so a fresh schedule starts with every counter at zero.
        courseNumCurrent=intent.getIntExtra("courseNumCurrent",0);
        courseNumCurrentCopy=intent.getIntExtra("courseNumCurrentCopy",0);
        str_jo_data=intent.getStringExtra("str_jo_data");
        dealStrJoData();
        pd=new ProgressDialog(this);
        pd.setMessage("请稍后...");
        pd.setCancelable(false);//点击dialog之外无法使其消失
    }

    /**
     * 初始化listview信息
     */
    private void initListViewInfo(){
        // Each call creates a new adapter over the current list rather than notifying the old one,
        // which resets the scroll position; callers restore it with setSelection.
        listViewScheAddInfo.setDivider(new ColorDrawable(Color.parseColor("#f6f6f6")));
        listViewScheAddInfo.setDividerHeight(30);
        // Lets the price EditText inside a row take focus.
        listViewScheAddInfo.setItemsCanFocus(true);
        listViewScheAddInfo.setAdapter(myCommonAdapter=new MyCommonAdapter(getApplicationContext(), list, R.layout.coach_schedule_lv_item_added));
    }

    /**
     * 处理传递过来的数据（已选中的课程信息）
     */
    private void dealStrJoData() {
        // With no copied data, no adapter is set until the first add calls initListViewInfo.
        if(!TextUtils.isEmpty(str_jo_data)){
            list=JsonUtils.getCopyCourseInfo(list, str_jo_data, "courses");
            initListViewInfo();
        }
    }

    /**
     * On a success code it fills locationName and map_loc from "data". For either not-logged-in
     * code it clears the activity stack and opens identity selection. Any other code is ignored,
     * which leaves locationName null.
     */
    private Response.Listener<String> getLocResponseListener=new Response.Listener<String>() {

        @Override
        public void onResponse(String s) {
            if (JsonUtils.isSuccessCode(s)){
                //根据响应码的判定，来确定是否有常用地址(有，则初始化常用地址)
                locationName=JsonUtils.getLocInfo(locationName, map_loc, s, "data");
            }else if (JsonUtils.getResponseCode(s)==ComParameter.RESPONSE_UNLOGIN_CODE||JsonUtils.getResponseCode(s)==ComParameter.RESPONSE_UNLOGIN_CODE2){
                finishAllActivity();
                startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
            }
        }
    };

    /**
     * POSTs the local token and tags the request "getLocRequest"; a network error only shows a
     * toast.
     */
    private void PostLocation(){
        String url= ComParameter.URL+"/data/get_locationlist.do";
        PrePareParams getLocParams=new TokenParams(StringUtils.getLocalToken());

        BaseRequest getLocRequest=new BaseRequest(Request.Method.POST,url,getLocResponseListener,new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
            }
        });

        getLocRequest.setmPrePareParams(getLocParams);
        StudyCarApplication.getInstance().addRequestQueue(getLocRequest,"getLocRequest");
    }

    /**
     * 发布一次添加（创建）的课程
     */
    private void postAddCourse(){
        String url=ComParameter.URL+"/course/add_course.do";
        // The courses parameter is built from the list and map_loc as they stand when this runs,
        // after the user has finished editing.
        PrePareParams postAddCourseParams=new CommonTwoParams(StringUtils.getLocalToken(),"courses",StringUtils.chansformListToJa(list, ja_courses, map_loc)
        ,"date",strDate);

        BaseRequest postAddCourseRequest=new BaseRequest(Request.Method.POST,url
                ,new Response.Listener<String>(){
            @Override
            public void onResponse(String s) {
                // Dismissed before the code is checked, so the dialog never outlives any reply.
                pd.dismiss();
                if(JsonUtils.isSuccessCode(s)){
                    ToastUtil.showToastInfo("发布成功");
                    // Only a success code closes the screen; other codes keep the edits on screen.
                    finish();
                }else if (JsonUtils.getResponseCode(s)==ComParameter.RESPONSE_UNLOGIN_CODE||JsonUtils.getResponseCode(s)==ComParameter.RESPONSE_UNLOGIN_CODE2){
                    finishAllActivity();
                    startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
                }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network failure the dialog is also dismissed, so the user can retry
                // publishing.
                ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
                pd.dismiss();
            }
        });

        postAddCourseRequest.setmPrePareParams(postAddCourseParams);
        StudyCarApplication.getInstance().addRequestQueue(postAddCourseRequest, "postAddCourseRequest");
    }

    @OnClick({R.id.btn_coach_scheduleadded_added,R.id.btn_coach_schedule_finishandprint})
    public void onClick(View v){
        switch(v.getId()){
            case R.id.btn_coach_scheduleadded_added://添加按钮
                btnAdd();
                break;
            case R.id.btn_coach_schedule_finishandprint://发布按钮
                btnFinish();
                break;
        }
    }

    /**
     * 点击添加按钮触发的行为
     */
    private void btnAdd(){

        // Gives the slot just after the current rows. Example: 2 copied rows, 1 earlier add and 0
        // deletes give 1+2-0 = 3, which appends a fourth row.
        int addCourseNum=add_btn_click_num+courseNumCurrentCopy-delete_btn_click_num;

        // The running total must be at most 5 before adding, so at most six lessons result.
        // Example: 0 current, 2 copied, 3 adds and 0 deletes give 5, so a sixth row is allowed;
        // the next click gives 6 and shows the toast.
        if(add_btn_click_num+courseNumCurrent+courseNumCurrentCopy-delete_btn_click_num<=5){
            add_btn_click_num++;
            CourseBean courseBean=new CourseBean();
            list.add(addCourseNum, courseBean);

            // Rebuilds the adapter, then scrolls to the inserted row.
            initListViewInfo();
            listViewScheAddInfo.setSelection(addCourseNum);

        }else{
            Toast.makeText(this, "提示：一天最多添加6节课程！", Toast.LENGTH_SHORT).show();
            // Even when refusing, the adapter is rebuilt and the view scrolls to index 5, the
            // sixth row.
            initListViewInfo();
            listViewScheAddInfo.setSelection(5);
        }
    }

    /**
     * 点击发布按钮弹出的行为
     */
    private void btnFinish(){
        // Publishing goes ahead only when StringUtils.isFinished accepts the list; otherwise a
        // toast asks for completion.
        if (StringUtils.isFinished(list)){
            // Shown before the thread starts, so the user cannot change the list while the request
            // is pending.
            pd.show();
            // The thread only builds and queues the request; its listeners dismiss the dialog.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    postAddCourse();
                }
            }).start();
        }else{
            ToastUtil.showToastInfo("请完善课表后在发布！");
        }
    }

    /**
     * Renders one CourseBean per row and wires every field's editor to write back into the list.
     */
    private class MyCommonAdapter extends CommonAdapter<CourseBean>{

        public MyCommonAdapter(Context context, List mDatas, int mLayout) {
            super(context, mDatas, mLayout);
        }

        @Override
        public void convert(ViewHolder helper, CourseBean item) {

            // pos and item_d are captured for the listeners. Each picker writes into item_d,
            // stores it back at pos, rebuilds the adapter and scrolls back to pos.
            final int pos=helper.getPosition();
            final CourseBean item_d=item;

            // Row labels are 1-based: pos 0 shows lesson 1.
            int coursenum=pos+1;
            helper.setText(R.id.textView_coachscheduleadd_coursenum,"第"+coursenum+"节课");
            // The category is converted with objNameToStr for display and with objStrToName when
            // picked.
            helper.setText(R.id.textView_coachscheduleadd_course, StringUtils.objNameToStr(item.getCategory()));
            helper.setText(R.id.textView_coachscheduleadd_timebegin, item.getStart());
            helper.setText(R.id.textView_coachscheduleadd_peoplenum, item.getCapacity());
            helper.setText(R.id.textView_coachscheduleadd_hournum, item.getDuration());
            helper.setText(R.id.editText_coachscheduleadd_courseprice, item.getPrice());
            helper.setText(R.id.textView_coachscheduleadd_location, item.getPositionid());

            //选择课程
            helper.setOnClicke(R.id.textView_coachscheduleadd_course,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OptionPicker picker = new OptionPicker(CoachScheduleAdded.this, new String[]{
                            "科目二", "科目三", "陪练", });
                    // Every picker in this adapter uses the same offset, preselected index 1 and
                    // text size 11.
                    picker.setOffset(2);
                    picker.setSelectedIndex(1);
                    picker.setTextSize(11);
                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(String option) {
                            item_d.setCategory(StringUtils.objStrToName(option));
                            list.set(pos,item_d);
                            initListViewInfo();
                            listViewScheAddInfo.setSelection(pos);
                        }
                    });
                    picker.show();
                }
            });

            //选择开始时间
            helper.setOnClicke(R.id.textView_coachscheduleadd_timebegin,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TimePicker picker=new TimePicker(CoachScheduleAdded.this);
                    picker.setTopLineVisible(false);
                    picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
                        @Override
                        public void onTimePicked(String hour, String minute) {
                            // The start time is stored as hour and minute joined by a colon.
                            item_d.setStart(hour+":"+minute);
                            list.set(pos,item_d);
                            initListViewInfo();
                            listViewScheAddInfo.setSelection(pos);
                        }
                    });
                    picker.show();
                }
            });

            //选择人数
            helper.setOnClicke(R.id.textView_coachscheduleadd_peoplenum, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OptionPicker picker = new OptionPicker(CoachScheduleAdded.this, new String[]{
                            "0", "1", "2","3"});
                    picker.setOffset(2);
                    picker.setSelectedIndex(1);
                    picker.setTextSize(11);
                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(String option) {
                            // Capacity is stored as the picked string, one of 0 to 3.
                            item_d.setCapacity(option);
                            list.set(pos, item_d);

                            initListViewInfo();
                            listViewScheAddInfo.setSelection(pos);
                        }
                    });
                    picker.show();
                }
            });

            //选择课程时长
            helper.setOnClicke(R.id.textView_coachscheduleadd_hournum, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OptionPicker picker = new OptionPicker(CoachScheduleAdded.this, new String[]{
                            "1", "2", "3" });
                    picker.setOffset(2);
                    picker.setSelectedIndex(1);
                    picker.setTextSize(11);
                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(String option) {
                            // Duration is stored as the picked string, one of 1 to 3.
                            item_d.setDuration(option);
                            list.set(pos, item_d);
                            initListViewInfo();
                            listViewScheAddInfo.setSelection(pos);
                        }
                    });
                    picker.show();
                }
            });

            //选择课程价格
            final EditText editText=helper.getView(R.id.editText_coachscheduleadd_courseprice);
            // Price edits do not rebuild the adapter, so typing keeps focus in the field.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Copies the typed price into the item the row shows now (reused rows keep old watchers).
                    list.get(helper.getPosition()).setPrice(s+"");
                }
            });
            //选择上课地点
            helper.setOnClicke(R.id.textView_coachscheduleadd_location, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // If a NullPointerException is raised while the picker is built or shown,
                        // the catch below reports it as a toast asking the coach to add a common
                        // address.
                        OptionPicker picker = new OptionPicker(CoachScheduleAdded.this, locationName);
                        picker.setOffset(2);
                        picker.setSelectedIndex(1);
                        picker.setTextSize(11);
                        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                            @Override
                            public void onOptionPicked(String option) {
                                // The chosen location name is stored in positionid; map_loc is
                                // applied to it only during publish.
                                item_d.setPositionid(option);
                                list.set(pos, item_d);

                                initListViewInfo();
                                listViewScheAddInfo.setSelection(pos);
                            }
                        });
                        picker.show();
                   }catch (NullPointerException e){
                        ToastUtil.showToastInfo("未获取到常用地址，请到个人中心添加！");
                   }
                }
            });

            // Delete removes the row at pos and bumps the delete counter, which lowers the next
            // insert index and frees a slot. Example: 2 copied rows and 1 add, then one delete,
            // puts the next insert at 1+2-1 = 2.
            helper.setOnClicke(R.id.rlayout_coachscheduleadd_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.remove(pos);
                    delete_btn_click_num++;
                    initListViewInfo();
                    listViewScheAddInfo.setSelection(pos);
                }
            });
        }
    }

}
