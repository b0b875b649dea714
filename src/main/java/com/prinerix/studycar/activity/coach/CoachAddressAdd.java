/*
 * Lets a coach submit one new location name: tapping save shows a progress dialog and, on a worker
 * thread, queues a Volley POST built from the local token and the text field's contents. The
 * success listener hands off to add_handler, which closes the dialog, finishes the activity and
 * shows a toast; postAddAdd handles the other outcomes itself. The dialog is created in initTitle
 * during onCreate and is shared by the click path, the handler and both response listeners, so
 * initTitle must run before the first save.
 */
package com.prinerix.studycar.activity.coach;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.prinerix.studycar.custom.DelImgEditText;
import com.prinerix.studycar.service.VolleyErrorHelper;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.StringUtils;
import com.prinerix.studycar.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class CoachAddressAdd extends BaseTitleActivity {


    private FrameLayout titleLeftImage;
    private ProgressDialog progressDialog;
    private Handler add_handler;
    private DelImgEditText editText_add_address;
    /**
     * The only message code the handler acts on; postAddAdd sends it on a success response, and a
     * message with any other what value would only dismiss the dialog.
     */
    private static final int ADD_SUCCEED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The change-name layout is reused here, so its name field holds the location text that
        // getParams sends.
        setContentView(R.layout.activity_changename);
        initTitle();
        Button saveButton = (Button) findViewById(R.id.button_ChangeName_Save);
        editText_add_address = (DelImgEditText) findViewById(R.id.delImgEdit_ChangeName_newName);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The worker thread only builds and queues the request, so the click handler
                // returns at once.
                Thread add_thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        postAddAdd();
                    }
                });
                add_thread.start();
                progressDialog.show();
                // Each tap replaces the handler. It is assigned after the thread starts, and the
                // success listener reads add_handler, so the handler must be set before a success
                // response is delivered.
                add_handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        progressDialog.dismiss();
                        if (msg.what == ADD_SUCCEED) {
                            finish();
                            showToast("添加成功");
                        }
                    }
                };
            }
        });
    }

    /**
     * Posts the token and entered name to add_location.do. Either of the two unlogin codes clears
     * the activity stack and returns to IDSelectActivity; any other failure only closes the dialog.
     */
    private void postAddAdd() {
        String url_addAdd = ComParameter.URL + "/data/add_location.do";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url_addAdd, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (JsonUtils.isSuccessCode(response)) {
                    Message msg = Message.obtain();
                    msg.what = ADD_SUCCEED;
                    add_handler.sendMessage(msg);
                } else if (JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE || JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE2) {
                    progressDialog.dismiss();
                    finishAllActivity();
                    startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
                } else {
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure leaves the activity and the typed text in place, so save can
                // be tapped again.
                progressDialog.dismiss();
                ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError, NullPointerException {
                // The fields are sent exactly as entered; an empty name is not checked here and
                // goes to the server as an empty string.
                Map<String, String> map = new HashMap<>();
                map.put("token", StringUtils.getLocalToken());
                map.put("name", editText_add_address.getText().toString());
                return map;
            }
        };
        StudyCarApplication.getInstance().addRequestQueue(stringRequest);
    }

    private void showToast(String s1) {
        Toast.makeText(this, s1, Toast.LENGTH_SHORT).show();
    }

    private void initTitle() {
        titleLeftImage = titleFragment.getView_titlefragment_left();
        titleLeftImage.setBackgroundResource(R.drawable.back_title_icon);
        titleLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Because the dialog is created here during onCreate, later clicks and callbacks can show
        // and dismiss it without checking for null.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍后...");
    }
}
