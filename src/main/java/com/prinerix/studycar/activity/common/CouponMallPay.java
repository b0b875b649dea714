/*
 * Shows the price summary for one coupon purchase and starts payment through Alipay or WeChat.
 * onCreate registers the WeChat API, reads the coupon id from the "infoId" extra and posts a
 * request; the response listener parses its "data" object into a PayInfoBean, and dealPayInfo
 * fills the three price labels, keeps the WeChat prepay values and builds the signed Alipay order
 * string. A tap on either payment label is refused until aliPayInfo exists; Alipay then runs
 * PayTask on a worker thread and posts the result to aliHandler, while WeChat signs a PayReq with
 * createSign and sends it. dealPayInfo also writes partner, trade number, seller and notify URL
 * into static ComParameter fields before calling AliPayUtil.
 */
package com.prinerix.studycar.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
 * 优惠劵商城支付页面
 */
public class CouponMallPay extends BaseTitleActivity {
    /**
     * 订单报价
     */
    @Bind(R.id.textView_indentPay_price)
    TextView textViewPrice;
    /**
     * 优惠劵金额
     */
    @Bind(R.id.textView_indentPay_couponPrice)
    TextView textViewCouponPrice;
    /**
     * 实付金额
     */
    @Bind(R.id.textView_indentPay_payPrice)
    TextView textViewPayPrice;

    /**
     * 支付宝
     */
    @Bind(R.id.image_alipay)
    ImageView imageViewAlipay;
    @Bind(R.id.textView_indentPay_aliPay)
    TextView textViewAliPay;

    /**
     * 微信
     */
    @Bind(R.id.image_weixinpay)
    ImageView imageViewWeixinpay;
    @Bind(R.id.textView_indentPay_weixinPay)
    TextView textViewWeixinPay;


    /**
     * Created and registered in onCreate, before any click can reach weixinPay.
     */
    private IWXAPI msgApi;
    /**
     * Sent to the server as the "id" parameter of the pay-info request.
     */
    private String couponId;
    /**
     * WeChat prepay values copied from the response; they stay null until dealPayInfo runs, and
     * weixinPay puts them into the PayReq.
     */
    private String AppId;
    private String NonceStr;
    private String PartnerId;
    private String PrepayId;
    /**
     * aliOrderInfo is the unsigned order string, aliSign its URL-encoded signature and aliPayInfo
     * the two joined with the sign type; a null aliPayInfo means pay info is not loaded yet.
     */
    private String aliOrderInfo;
    private String aliSign;
    private String aliPayInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indentpay);
        ButterKnife.bind(this);
        //定义微信pay接口
        msgApi = WXAPIFactory.createWXAPI(this, null);
        // 将该app注册到微信
        msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
        //获取优惠券的id
        couponId = getIntent().getStringExtra("infoId");
        //获取支付信息
        getIndentPayInfo();
    }

    private void getIndentPayInfo() {
        String url = ComParameter.URL + "/order/push_coupon_info.do";
        // Parameters are the local token plus the pair "id" and couponId.
        PrePareParams getIndentPayParams = new CommonParams(StringUtils.getLocalToken(), "id", couponId);
        BaseRequest getIndentPayReq = new BaseRequest(Request.Method.POST, url, getIndentPayResponseListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToastInfo(VolleyErrorHelper.getMessage(volleyError));
            }
        });
        getIndentPayReq.setmPrePareParams(getIndentPayParams);
        // Queued under tag "getIndentPayReq"; the listener fires later, so the labels and pay
        // fields are filled only after onCreate returns.
        StudyCarApplication.getInstance().addRequestQueue(getIndentPayReq, "getIndentPayReq");
    }

    private Response.Listener<String> getIndentPayResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            // Only a success code is parsed; either unlogin code closes all activities and opens
            // IDSelectActivity, and any other code or a JSONException leaves aliPayInfo null, so
            // payment taps show the not-loaded toast.
            if (JsonUtils.isSuccessCode(s)) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String data = jsonObject.getString("data");
                    PayInfoBean payInfoBean = new Gson().fromJson(data, PayInfoBean.class);
                    dealPayInfo(payInfoBean);
                    Log.e("支付", s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (JsonUtils.getResponseCode(s) == ComParameter.RESPONSE_UNLOGIN_CODE || JsonUtils.getResponseCode(s) == ComParameter.RESPONSE_UNLOGIN_CODE2) {
                finishAllActivity();
                startActivity(new Intent(getApplicationContext(), IDSelectActivity.class));
            }
        }
    };

    private void dealPayInfo(PayInfoBean payInfoBean) {
        textViewPrice.setText("￥" + payInfoBean.getPay());
        // A missing coupon value shows as ￥0 rather than ￥null.
        if (payInfoBean.getCouponValue() == null) {
            textViewCouponPrice.setText("￥" + 0);
        } else {
            textViewCouponPrice.setText("￥" + payInfoBean.getCouponValue());
        }
        textViewPayPrice.setText("￥" + payInfoBean.getPay());
        //微信支付信息
        AppId = payInfoBean.getWeixin().getAppid();
        NonceStr = payInfoBean.getWeixin().getNonce_str();
        PartnerId = payInfoBean.getWeixin().getPartnerid();
        PrepayId = payInfoBean.getWeixin().getPrepayid();
        //支付宝支付参数
        String subject = payInfoBean.getZhifubao().getSubject();
        String body = payInfoBean.getZhifubao().getBody();
        // These static values are assigned before the AliPayUtil calls below and, being static,
        // outlive this activity.
        ComParameter.PARTNER = payInfoBean.getZhifubao().getPartner();
        ComParameter.OUT_TRADE_NO = payInfoBean.getOut_trade_no();
        ComParameter.SELLER = payInfoBean.getZhifubao().getSeller_id();
        ComParameter.NOTIFY_URL = payInfoBean.getZhifubao().getNotify_url();
        // The amount is the pay value turned into a string by concatenation.
        aliOrderInfo = AliPayUtil.getPayInfo(subject, body, payInfoBean.getPay() + "");
        aliSign = AliPayUtil.sign(aliOrderInfo);
        try {
            /**
             * 仅需对sign 做URL编码
             */
            if (!TextUtils.isEmpty(aliSign)) {
                aliSign = URLEncoder.encode(aliSign, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Final layout: order info, then sign="encoded signature", then the sign type string,
        // separated by ampersands.
        aliPayInfo = aliOrderInfo
                + "&sign=\"" + aliSign + "\"&"
                + AliPayUtil.getSignType();
    }

    /**
     * Called on the UI thread from onClick; the install and API-support checks come first so no
     * request is built when WeChat cannot take it.
     */
    public void weixinPay() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date());
        if (!msgApi.isWXAppInstalled()) {
            ToastUtil.showToastInfo("没有安装微信");
            return;
        } else if (!msgApi.isWXAppSupportAPI()) {
            ToastUtil.showToastInfo("当前版本不支持支付功能");
            return;
        }
        PayReq req = new PayReq();
        req.appId = AppId;  // 微信开放平台审核通过的应用APPID
        req.partnerId = PartnerId;  // 微信支付分配的商户号
        req.prepayId = PrepayId;  // 预支付订单号
        //  随机串，防重发
        req.nonceStr = NonceStr;
        //  时间戳
        req.timeStamp = StringUtils.dateToTimestamp(date);
        req.packageValue = "Sign=WXPay";
        //  参与签名的数据
        SortedMap parameters = new TreeMap();
        parameters.put("appid", req.appId);
        parameters.put("package", req.packageValue);
        parameters.put("prepayid", req.prepayId);
        parameters.put("partnerid", req.partnerId);
        parameters.put("timestamp", req.timeStamp);
        parameters.put("noncestr", req.nonceStr);
        String characterEncoding = "UTF-8";
        String mySign = createSign(characterEncoding, parameters);
        req.sign = mySign;
        // The request is handed to WeChat; no result is handled in this class.
        msgApi.sendReq(req);
    }

    /**
     * Joins each entry as k=v& in map order, skipping null or empty values and the keys "sign" and
     * "key", appends key= with the fixed API key, then hashes with StringUtils.strToMD5 and
     * upper-cases it. For example, with only appid=A and noncestr=N present the hashed input is
     * appid=A&noncestr=N&key= followed by the key. Keys must be Strings or the cast throws
     * ClassCastException.
     */
    public static String createSign(String characterEncoding, SortedMap<Object, Object> parameters) {
        StringBuffer sb = new StringBuffer();
        Set es = parameters.entrySet();
        Iterator it = es.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String k = (String) entry.getKey();
            Object v = entry.getValue();
            if (null != v && !"".equals(v)
                    && !"sign".equals(k) && !"key".equals(k)) {
                sb.append(k + "=" + v + "&");
            }
        }
        sb.append("key=" + "WX_API_KEY_PLACEHOLDER");
        String sign = StringUtils.strToMD5(sb.toString()).toUpperCase();
        return sign;
    }

    /**
     * aliPayInfo is assigned last in dealPayInfo, so a non-null value also means the WeChat fields
     * were set.
     */
    @OnClick({R.id.textView_indentPay_aliPay, R.id.textView_indentPay_weixinPay})
    public void onClick(View v) {
        // 支付信息未获取到（请求未返回或失败）时不发起支付
        if (aliPayInfo == null) {
            ToastUtil.showToastInfo("未获取到支付信息");
            return;
        }
        switch (v.getId()) {
            case R.id.textView_indentPay_aliPay:
                // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and
                // the result returns through aliHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        aliPay();
                    }
                }).start();
                break;
            case R.id.textView_indentPay_weixinPay:
                weixinPay();
                break;
        }
    }

    private static final int SDK_ALI_PAY_FLAG = 1;
    /**
     * 支付宝支付返回结果
     */
    private Handler aliHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_ALI_PAY_FLAG: {
                    AliPayResult payResult = new AliPayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultInfo, "9000")) {
                        ToastUtil.showToastInfo("支付成功");
                    } else if (TextUtils.equals(resultInfo, "8000")) {
                        ToastUtil.showToastInfo("支付确认中");
                    } else {
                        ToastUtil.showToastInfo("支付失败");
                    }
                    break;
                }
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
        Log.e("resulte ali", result);
        Message msg = new Message();
        msg.what = SDK_ALI_PAY_FLAG;
        msg.obj = result;
        // what is SDK_ALI_PAY_FLAG so handleMessage reads msg.obj as the result string.
        aliHandler.sendMessage(msg);
    }


}
