/*
 * Shows a paged list of orders, with status tabs, pull-to-refresh, load-more and loading/error
 * panels. onCreate binds the views through initialId and requests page 1. Every request goes
 * through getIndentInfo and lands in the shared response listener, which merges the parsed orders
 * into indentInfoList and reinstalls the list listeners through initListViewInfo. The static
 * indentPage and INDENT_STATUS carry the current page and status filter between the refresh,
 * load-more, tab and retry handlers. indentListInfoAdapter is not assigned in this class, so it
 * has to be set before the first successful response, because the listener notifies it.
 */
package com.prinerix.studycar.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prinerix.studycar.R;
import com.prinerix.studycar.adapter.LabelAdapter;
import com.prinerix.studycar.bean.IndentInfoBean;
import com.prinerix.studycar.custom.DropDownListView;
import com.prinerix.studycar.service.BaseRequest;
import com.prinerix.studycar.service.GetIndentParams;
import com.prinerix.studycar.service.PrePareParams;
import com.prinerix.studycar.service.VolleyErrorHelper;
import com.prinerix.studycar.util.ActivityController;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.StringUtils;
import com.prinerix.studycar.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonIndent extends BaseTitleActivity {

    private int page;
    /**
     * Stored by initGridViewLabel and not read elsewhere in this class.
     */
    private int layoutRes;
    private Context context;
    protected BaseAdapter indentListInfoAdapter;
    private LabelAdapter labelAdapter;

    /**
     * Page of the last request. It is reset to FIRST_PAGE by onCreate, refresh, tab change and
     * error retry, and pre-incremented by the bottom listener. Being static, it is shared by every
     * instance.
     */
    public static int indentPage = 1;
    public static int FIRST_PAGE = 1;
    /**
     * Status filter sent with every request. It is set to -1 in onCreate and by tab taps through
     * initGridViewLabel.
     */
    public static int INDENT_STATUS = -1;

    public GridView gridViewLabel;
    public DropDownListView dropDownListViewInfo;
    public RelativeLayout rlayoutLoadingView;
    public RelativeLayout rlayoutLoadingError;

    /**
     * Accumulates orders across pages. It is replaced by the list returned from
     * JsonUtils.getIndentInfoList and cleared on refresh or tab change.
     */
    public List<IndentInfoBean> indentInfoList = new ArrayList<IndentInfoBean>();
    private List<IndentInfoBean> allIndentInfoList = new ArrayList<>();

    /**
     * Set true by the error listeners and reset to false just before a refresh or tab request is
     * queued.
     */
    public boolean failTheRefreshTask = false;

    /**
     * Shared by every getIndentInfo call. Paging and footer state are derived from the total size
     * of the merged list.
     */
    private Response.Listener<String> getIndentInfoResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // Posted first, so the list panel replaces the loading panel after this callback
            // returns, whatever the response code turns out to be.
            handler.sendEmptyMessage(0);
            if (JsonUtils.isSuccessCode(response)) {
                int length = 0;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The count of data.orders. Zero means the requested page brought nothing new.
                    length = new JSONObject(jsonObject.getString("data")).getJSONArray("orders").length();
                    if (length != 0) {
                        setViewVisible(dropDownListViewInfo);
                        indentInfoList = JsonUtils.getIndentInfoList(indentInfoList, response);
                        // The list is treated in blocks of 15. For a size of 10, the list scrolls
                        // to row 0, stops loading more and keeps the footer.
                        if (indentInfoList.size() < 15) {
                            dropDownListViewInfo.setSelection(0);
                            dropDownListViewInfo.setMore(false);
                            dropDownListViewInfo.setShowFooterWhenNoMore(true);
                            initListViewInfo(indentInfoList);
                        } else {
                            initListViewInfo(indentInfoList);
                            if (indentInfoList.size() % 15 != 0) {
                                // For a size of 37, 37 % 15 = 7, so the list scrolls to row 30,
                                // the start of the partial last block, and loading more stops.
                                dropDownListViewInfo.setSelection(indentInfoList.size() - indentInfoList.size() % 15);// 非完整的一页
                                dropDownListViewInfo.setMore(false);
                                dropDownListViewInfo.setShowFooterWhenNoMore(true);
                            } else {
                                // For a size of 30, the list scrolls to row 15 and keeps loading
                                // more enabled, since the last block was full.
                                dropDownListViewInfo.setSelection(indentInfoList.size() - 15);// 完整的一页
                                dropDownListViewInfo.setMore(true);
                            }
                        }
                    } else {
                        // Empty page: rows already shown are kept, but the footer is hidden and no
                        // further pages are offered.
                        dropDownListViewInfo.setShowFooterWhenNoMore(false);
                        dropDownListViewInfo.setMore(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                indentListInfoAdapter.notifyDataSetChanged();
            } else if (JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE || JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE2) {
                finishAllActivity();
                startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
            }
        }
    };

    /**
     * Created on the activity's thread, so the visibility change runs there after the current
     * callback finishes.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setViewVisible(dropDownListViewInfo);
        }
    };

    /**
     * Posts the token, page and status, and queues the request tagged "getIndentInfoReq". Success
     * always goes to the shared listener, while each caller supplies its own error listener and so
     * decides its own error UI.
     */
    public void getIndentInfo(int page, Response.ErrorListener dealErrorListener, int status) {
        String url = ComParameter.URL + "/order/coach/get_orders.do";
        PrePareParams getIndentInfoParams = new GetIndentParams(StringUtils.getLocalToken(), page, status);
        BaseRequest getIndentInfoReq = new BaseRequest(Request.Method.POST, url, getIndentInfoResponseListener, dealErrorListener);
        getIndentInfoReq.setmPrePareParams(getIndentInfoParams);
        StudyCarApplication.getInstance().addRequestQueue(getIndentInfoReq, "getIndentInfoReq");
    }


    /**
     * Must run after setContentView. The error panel's click listener set here is replaced once
     * initListViewInfo runs.
     */
    public void initialId() {

        gridViewLabel = (GridView) findViewById(R.id.gridView_indent_label);
        dropDownListViewInfo = (DropDownListView) findViewById(R.id.drDoListView_info);
        rlayoutLoadingView = (RelativeLayout) findViewById(R.id.rlayout_loading);
        rlayoutLoadingError = (RelativeLayout) findViewById(R.id.rlayout_loadingerror);
        // Retries page 1 with the current status, but does not reset indentPage or show the
        // loading panel.
        rlayoutLoadingError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getIndentInfo(FIRST_PAGE, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setViewVisible(rlayoutLoadingError);
                    }
                }, INDENT_STATUS);
            }
        });
        dropDownListViewInfo.setShowFooterWhenNoMore(true);

        // The reload icon retries page 1 and shows the error panel again with a toast if that
        // fails.
        final ImageView imageViewReLoad = (ImageView) findViewById(R.id.imageView_reload);
        imageViewReLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getIndentInfo(FIRST_PAGE, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(error));
                        setViewVisible(rlayoutLoadingError);
                    }
                }, INDENT_STATUS);
            }
        });
    }


    /**
     * Hides all three panels, then shows the one passed. Any other view, or null, leaves all three
     * hidden.
     */
    public void setViewVisible(View view) {
        rlayoutLoadingView.setVisibility(View.GONE);
        rlayoutLoadingError.setVisibility(View.GONE);
        dropDownListViewInfo.setVisibility(View.GONE);
        if (view == rlayoutLoadingView) {
            rlayoutLoadingView.setVisibility(View.VISIBLE);
        } else if (view == rlayoutLoadingError) {
            rlayoutLoadingError.setVisibility(View.VISIBLE);
        } else if (view == dropDownListViewInfo) {
            dropDownListViewInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Time of the last back press, used by onKeyDown for press-twice-to-exit.
     */
    public long temptime = 0;

    /**
     * Called on every non-empty response, so these listeners are reinstalled each time. The list
     * captured here is the one cleared on pull-down.
     */
    public void initListViewInfo(final List indentInfoList) {
        // 设置刷新监听事件
        dropDownListViewInfo.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
            @Override
            public void onDropDown() {
                // After a 500 ms delay, the list and the page are reset so that the page-1
                // response rebuilds from nothing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        indentInfoList.clear();
                        indentListInfoAdapter.notifyDataSetChanged();
                        CommonIndent.indentPage = FIRST_PAGE;
                        failTheRefreshTask = false;
                        getIndentInfo(FIRST_PAGE, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(error));
                                setViewVisible(rlayoutLoadingError);
                                failTheRefreshTask = true;
                                dropDownListViewInfo.onDropDownComplete(2);
                            }
                        }, INDENT_STATUS);

                        // The header completes with state 1 and a timestamp in MM-dd HH:mm:ss form
                        // while the flag is false, otherwise with state 2.
                        if (!failTheRefreshTask) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
                            dropDownListViewInfo.onDropDownComplete(1, "上次刷新：" + simpleDateFormat.format(new Date()));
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
                // Pre-increment: from page 1 the next request asks for page 2. A failed request
                // leaves indentPage advanced until the next reset.
                getIndentInfo(++indentPage, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(error));
                        setViewVisible(rlayoutLoadingError);
                    }
                }, INDENT_STATUS);
                dropDownListViewInfo.onBottomComplete();
            }
        });

        // Replaces the listener from initialId: it also resets indentPage and shows the loading
        // panel while the request runs.
        rlayoutLoadingError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indentPage = FIRST_PAGE;
                getIndentInfo(FIRST_PAGE, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(error));
                        setViewVisible(rlayoutLoadingError);
                        failTheRefreshTask = true;
                        dropDownListViewInfo.onDropDownComplete(2);
                    }
                }, INDENT_STATUS);
                setViewVisible(rlayoutLoadingView);

            }
        });

    }

    /**
     * Requires initialId first, since gridViewLabel is bound there. A tap marks the label as
     * selected, shows the loading panel and after 500 ms reloads page 1 with the status for that
     * position.
     */
    public void initGridViewLabel(Context context, String[] arrLabel, int layout_res) {
        layoutRes = layout_res;
        this.context = context;
        labelAdapter = new LabelAdapter(context, arrLabel);
        gridViewLabel.setAdapter(labelAdapter);
        gridViewLabel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                labelAdapter.setSelection(position);
                labelAdapter.notifyDataSetChanged();
                setViewVisible(rlayoutLoadingView);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Maps label position to status: position 0 gives -1 and position 4 gives
                        // 0. arrLabel may hold at most 5 entries, or the lookup throws an index
                        // error.
                        int[] int_status = new int[]{-1, 1, 2, 3, 0};
                        indentInfoList.clear();
                        indentPage = FIRST_PAGE;
                        failTheRefreshTask = false;
                        getIndentInfo(FIRST_PAGE, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(error));
                                setViewVisible(rlayoutLoadingError);
                                failTheRefreshTask = true;
                                dropDownListViewInfo.onDropDownComplete(2);
                            }
                        }, int_status[position]);
                        // Saved so that later refresh, load-more and retry requests keep the same
                        // filter.
                        INDENT_STATUS = int_status[position];


                        if (!failTheRefreshTask) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
                            dropDownListViewInfo.onDropDownComplete(1, "上次刷新：" + simpleDateFormat.format(new Date()));
                        } else {
                            dropDownListViewInfo.onDropDownComplete(2);
                        }
                    }
                }, 500);


            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indent);
        setTitleName("订单");
        titleFragment.hide_leftPic();
        titleFragment.hide_RightPic();
        initialId();
        // TRY_TOKEN is the token CommonLogin's try-use link stores. With it, the user is sent to
        // IDSelectActivity instead of loading orders.
        if (StringUtils.getLocalToken().equals(ComParameter.TRY_TOKEN)) {
            finishAllActivity();
            ToastUtil.showToastInfo("请先登录");
            startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
        } else {
            setViewVisible(rlayoutLoadingView);
            // Each creation starts on the first page with status -1, overriding static values left
            // by an earlier instance.
            INDENT_STATUS = -1;
            indentPage = FIRST_PAGE;
            getIndentInfo(FIRST_PAGE, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(error));
                    setViewVisible(rlayoutLoadingError);
                    failTheRefreshTask = true;
                    dropDownListViewInfo.onDropDownComplete(2);
                }
            }, INDENT_STATUS);
        }


    }

    /**
     * The first back press shows a toast and records the time. A second press within 2000 ms
     * finishes every activity through ActivityController. Returning true keeps the default back
     * handling from closing this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - temptime > 2000) {
                ToastUtil.showToastInfo("再点击一次退出");
                temptime = System.currentTimeMillis();
            } else {
                ActivityController.finishAll();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
