/*
 * Lets the user pay for a course through the Alipay or WeChat SDK. onCreate posts the course id to
 * the server, and the response fills the price views, keeps the WeChat request values in fields,
 * and builds the signed Alipay string while storing order data in static ComParameter fields.
 * Tapping a payment option first posts out_trade_no to lock the course, and only a success reply
 * launches the chosen payment. Alipay results return through aliHandler; WeChat results are read
 * from the static ComParameter.WEIXIN_PAY_RESULT in onResume. A failed Alipay result, or a WeChat
 * result of -1 or -2, posts an unlock request.
 */
package com.prinerix.studycar.activity.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prinerix.studycar.R;
import com.prinerix.studycar.bean.PayInfoBean;
import com.prinerix.studycar.service.BaseRequest;
import com.prinerix.studycar.service.CommonParams;
import com.prinerix.studycar.service.OneValueParams;
import com.prinerix.studycar.service.PrePareParams;
import com.prinerix.studycar.service.VolleyErrorHelper;
import com.prinerix.studycar.util.ActivityController;
import com.prinerix.studycar.util.AliPayResult;
import com.prinerix.studycar.util.AliPayUtil;
import com.prinerix.studycar.util.ComParameter;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.StringUtils;
import com.prinerix.studycar.util.ToastUtil;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付
 */
public class IndentPay extends BaseTitleActivity {
    /**
     * Message.what value that marks an Alipay result in aliHandler; aliPay sends it and
     * handleMessage switches on it.
     */
    public static final int SDK_ALI_PAY_FLAG = 1;
    /**
     * These four WeChat values stay null until dealPayInfo copies them from the server response,
     * and weixinPay puts them into the request.
     */
    private String PrepayId;
    private String PartnerId;
    private String NonceStr;
    private String AppId;
    private String courseId;//课程Id
    private String aliOrderInfo;//阿里支付 订单信息，拼接后的串
    private String aliSign;//阿里支付 sign
    /**
     * Also serves as the readiness flag: it is assigned only at the end of dealPayInfo, and
     * onClick refuses to pay while it is null.
     */
    private String aliPayInfo;//阿里支付 最终的订单+sign

    @Bind(R.id.textView_indentPay_price)
    TextView textViewPrice;//价格
    @Bind(R.id.textView_indentPay_couponPrice)
    TextView textViewCouponPrice;//优惠券
    @Bind(R.id.textView_indentPay_payPrice)
    TextView textViewPayPrice;//应付费用
    @Bind(R.id.image_alipay)
    ImageView imageViewAlipay;
    @Bind(R.id.textView_indentPay_aliPay)
    TextView textViewAliPay;//阿里支付
    @Bind(R.id.image_weixinpay)
    ImageView imageViewWeixinpay;
    @Bind(R.id.textView_indentPay_weixinPay)
    TextView textViewWeixinPay;//微信支付
    /**
     * Created and registered in onCreate; weixinPay uses it to check the installed app and to send
     * the request.
     */
    private IWXAPI msgApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indentpay);
        // Sets the shared static result to -3 before any payment starts, so onResume ignores a
        // value left over from an earlier payment screen.
        ComParameter.WEIXIN_PAY_RESULT = -3;
        ButterKnife.bind(this);
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("WEIXIN_APP_ID_PLACEHOLDER");
        // The course id comes from the "infoId" extra and is sent unchanged, even when null.
        courseId = getIntent().getStringExtra("infoId");
        getIndentPayInfo();                     //获取 订单 支付信息
    }

    /**
     * 获取购买课程 所需支付的信息
     */
    private void getIndentPayInfo() {
        String url = ComParameter.URL + "/order/push_oder_info.do";
        // Both listeners of this request dismiss the dialog, on success or on network error.
        progressDialog = ProgressDialog.show(this, "", "获取中", true);
        //参数
        PrePareParams getIndentPayParams = new CommonParams(
                StringUtils.getLocalToken(), "courseid", courseId);
        //请求参数
        BaseRequest getIndentPayReq = new BaseRequest(Request.Method.POST, url, getIndentPayResponseListener
                ,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(error));
                        progressDialog.dismiss();
                    }
                });
        getIndentPayReq.setmPrePareParams(getIndentPayParams);
        // The request is queued on the application-wide queue under the tag "getIndentPayReq".
        StudyCarApplication.getInstance().addRequestQueue(getIndentPayReq, "getIndentPayReq");
    }

    /**
     * 获取所需支付课程的支付信息 响应
     */
    private Response.Listener<String> getIndentPayResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (JsonUtils.isSuccessCode(response)) {
                try {
                    // The payload is the "data" string parsed by Gson. A JSONException is only
                    // printed, which leaves the prices empty and aliPayInfo null, so payment taps
                    // then show the "not received" toast.
                    String data = new JSONObject(response).getString("data");
                    PayInfoBean payInfoBean = new Gson().fromJson(data, PayInfoBean.class);
                    dealPayInfo(payInfoBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Either of the two not-logged-in codes closes every activity and opens
                // IDSelectActivity; any other error code closes only this screen.
                if (JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE ||
                        JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE2) {
                    finishAllActivity();
                    startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
                } else {
                    IndentPay.this.finish();
                }
            }
            progressDialog.dismiss();
        }
    };

    /**
     * 处理支付信息：显示价格，准备微信与支付宝的支付参数
     */
    private void dealPayInfo(PayInfoBean payInfoBean) {
        textViewPrice.setText("￥" + payInfoBean.getPrice());
        // A missing coupon shows "￥0" rather than "￥null".
        if (payInfoBean.getCouponValue() == null) {
            textViewCouponPrice.setText("￥0");
        } else {
            textViewCouponPrice.setText("￥" + payInfoBean.getCouponValue());
        }
        textViewPayPrice.setText("￥" + payInfoBean.getPay());
        //微信支付
        AppId = payInfoBean.getWeixin().getAppid();
        NonceStr = payInfoBean.getWeixin().getNonce_str();
        PartnerId = payInfoBean.getWeixin().getPartnerid();
        PrepayId = payInfoBean.getWeixin().getPrepayid();
        //支付宝支付
        String subject = payInfoBean.getZhifubao().getSubject();
        String body = payInfoBean.getZhifubao().getBody();
        ComParameter.PARTNER = payInfoBean.getZhifubao().getPartner();
        ComParameter.OUT_TRADE_NO = payInfoBean.getOut_trade_no();
        ComParameter.SELLER = payInfoBean.getZhifubao().getSeller_id();
        ComParameter.NOTIFY_URL = payInfoBean.getZhifubao().getNotify_url();

        // The amount is the pay value turned into a string, so the order string carries the same
        // figure the payable-price view shows.
        aliOrderInfo = AliPayUtil.getPayInfo(subject, body, payInfoBean.getPay() + "");
        aliSign = AliPayUtil.sign(aliOrderInfo);
        try {
            // The signature is URL-encoded only when non-empty; if encoding fails, the unencoded
            // signature is used.
            if (!TextUtils.isEmpty(aliSign)) {
                aliSign = URLEncoder.encode(aliSign, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Result layout: order info, then &sign="<encoded sign>"&, then the sign-type pair. For
        // example, order "a=1" and sign "x" give a=1&sign="x"& followed by the sign type.
        aliPayInfo = aliOrderInfo + "&sign=\"" + aliSign + "\"&" + AliPayUtil.getSignType();
    }

    /**
     * 微信支付
     */
    public void weixinPay() {
        //当前时间 yyyy-MM-dd HH:mm:ss
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The formatted local time is turned into the request timestamp by
        // StringUtils.dateToTimestamp.
        String curTime = formatter.format(new Date());

        if (!msgApi.isWXAppInstalled()) {
            ToastUtil.showToastInfo("没有安装微信");
        } else if (!msgApi.isWXAppSupportAPI()) {
            ToastUtil.showToastInfo("当前版本不支持支付功能");
        }

        PayReq req = new PayReq();
        req.appId = AppId;      //支付请求APPID
        req.partnerId = PartnerId;   //partnerId 商户号
        req.prepayId = PrepayId;   //prepayId App统一下单接口返回的值
        req.nonceStr = NonceStr;   //nonceStr 随机字符串
        req.timeStamp = StringUtils.dateToTimestamp(curTime);   //timeStamp 时间戳
        req.packageValue = "Sign=WXPay";   //packageValue 商家根据财付通文档填写的数据和签名
        // TreeMap keeps keys in sorted order, so createSign concatenates them as appid, noncestr,
        // package, partnerid, prepayid, timestamp whatever order they are put in.
        SortedMap<Object, Object> parameters = new TreeMap<Object, Object>();
        parameters.put("appid", req.appId);
        parameters.put("package", req.packageValue);
        parameters.put("prepayid", req.prepayId);
        parameters.put("partnerid", req.partnerId);
        parameters.put("timestamp", req.timeStamp);
        parameters.put("noncestr", req.nonceStr);
        String characterEncoding = "UTF-8";
        String mySign = createSign(characterEncoding, parameters);
        req.sign = mySign;   //sign签名
        msgApi.sendReq(req);
    }

    /**
     * Walks the sorted map, appends each entry whose value is neither null nor "" and whose key is
     * neither "sign" nor "key" as k=v&, then appends the fixed key pair, takes the MD5 and
     * upper-cases it. For example, {appid=A, noncestr=N} gives "appid=A&noncestr=N&key=…" before
     * hashing.
     */
    public static String createSign(String characterEncoding,
                                    SortedMap<Object, Object> parameters) {
        StringBuffer sb = new StringBuffer();
        Set es = parameters.entrySet();
        Iterator it = es.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // Keys are cast to String, so a map with a non-String key throws ClassCastException
            // here.
            String k = (String) entry.getKey();
            Object v = entry.getValue();
            // Skipping "sign" and "key" keeps an entry with those names out of the string, so the
            // only key pair is the one appended after the loop.
            if (null != v && !"".equals(v) && !"sign".equals(k)
                    && !"key".equals(k)) {
                sb.append(k + "=" + v + "&");
            }
        }
        sb.append("key=WEIXIN_PAY_API_KEY_PLACEHOLDER");
        String sign = StringUtils.strToMD5(
                sb.toString()).toUpperCase();

        return sign;
    }

    /**
     * Also reached through the binder's debounced listeners on the same two views.
     */
    @OnClick({R.id.textView_indentPay_aliPay, R.id.textView_indentPay_weixinPay})
    public void onClick(View view) {
        // 支付信息未获取到（请求未返回或失败）时不发起支付
        if (aliPayInfo == null) {
            ToastUtil.showToastInfo("未获取到支付信息");
            return;
        }
        // Both options go through the lock request first; the actual payment starts only in that
        // request's success listener.
        switch (view.getId()) {
            case R.id.textView_indentPay_aliPay://支付宝付款
                prePayRequest("alipay");            //预付款请求
                break;
            case R.id.textView_indentPay_weixinPay://微信付款
                prePayRequest("weixin");            //预付款请求
                break;
        }
    }

    /**
     * 预付款
     */
    private void prePayRequest(final String payMethod) {
        // Locks the course on the server before paying; payResultDeal calls the matching unlock
        // endpoint when a payment fails.
        String prePayURL = ComParameter.URL + "/order/lock_course.do";
        //请求参数
        PrePareParams prePayParam = new OneValueParams("out_trade_no", ComParameter.OUT_TRADE_NO);
        //请求
        BaseRequest prePayReq = new BaseRequest(Request.Method.POST, prePayURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A non-success reply does nothing, with no toast and no payment.
                        if (JsonUtils.isSuccessCode(response)) {
                            switch (payMethod) {
                                case "weixin":
                                    weixinPay();
                                    break;
                                case "alipay":
                                    // PayTask.pay blocks until the user finishes, so it runs on a
                                    // new thread; the result comes back through aliHandler.
                                    Thread alipayThread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            aliPay();
                                        }
                                    });
                                    alipayThread.start();
                                    break;
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(error));
                    }
                });
        prePayReq.setmPrePareParams(prePayParam);
        StudyCarApplication.getInstance().addRequestQueue(prePayReq, "prePayReq");
    }

    /**
     * 支付宝
     */
    private Handler aliHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_ALI_PAY_FLAG:
                    // A status of "9000" shows the success toast and "8000" the confirming toast;
                    // any other status shows the failure toast and asks the server to unlock the
                    // course.
                    AliPayResult payResult = new AliPayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showToastInfo("支付成功");
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtil.showToastInfo("支付确认中");
                        } else {
                            ToastUtil.showToastInfo("支付失败");
                            //支付失败 取消已加入的 课程锁定
                            payResultDeal();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void aliPay() {
        // 构造PayTask 对象
        PayTask alipay = new PayTask((Activity) ActivityController.ACTIVITY);
        // 调用支付接口，获取支付结果
        String result = alipay.pay(aliPayInfo, true);

        Message msg = new Message();
        msg.what = SDK_ALI_PAY_FLAG;
        msg.obj = result;
        aliHandler.sendMessage(msg);
    }

    /**
     * 支付 的结果处理
     */
    public void payResultDeal() {
        // Sends the local token and the current out_trade_no, the same order number the lock
        // request used.
        String payFailURL = ComParameter.URL + "/order/unlock_course.do";
        //请求参数
        PrePareParams prePareParams = new CommonParams(
                StringUtils.getLocalToken(),
                "out_trade_no", ComParameter.OUT_TRADE_NO);

        BaseRequest payResultDealReq = new BaseRequest(Request.Method.POST, payFailURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (JsonUtils.isSuccessCode(response)) {
                            ToastUtil.showToastInfo("已取消课程锁定");
                        } else {                //数据获取失败
                            // Only the two not-logged-in codes get handling, a return to
                            // IDSelectActivity; other error codes are ignored silently.
                            if (JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE ||
                                    JsonUtils.getResponseCode(response) == ComParameter.RESPONSE_UNLOGIN_CODE2) {
                                finishAllActivity();
                                startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(error));
                    }
                });
        payResultDealReq.setmPrePareParams(prePareParams);
        StudyCarApplication.getInstance().addRequestQueue(payResultDealReq, "payResultDealReq");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // -3 means no WeChat result since onCreate reset it; only -1 or -2 triggers the unlock
        // request.
        if (ComParameter.WEIXIN_PAY_RESULT != -3) {
            if (ComParameter.WEIXIN_PAY_RESULT == -1 || ComParameter.WEIXIN_PAY_RESULT == -2) {
                payResultDeal();
            }
        }
    }
}
