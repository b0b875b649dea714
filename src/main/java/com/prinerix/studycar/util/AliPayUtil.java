/*
 * Builds the Alipay mobile-pay order string, signs it with RSA and supplies the matching sign_type
 * pair. getPayInfo joins key="value" pairs in a fixed order, taking merchant, order number and
 * notify URL from ComParameter and subject, body and price from the caller. sign hashes a string's
 * UTF-8 bytes, signs them with SHA-1 and RSA, and Base64-encodes the result. getSignType gives the
 * sign_type pair in the same quoted style as the order fields.
 */
package com.prinerix.studycar.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝支付：拼接订单信息并签名
 */
public class AliPayUtil {

    /**
     * 商户 RSA 私钥（PKCS8，Base64）。本代码不持有私钥，签名因此得不到结果（null）。
     */
    public static final String RSA_PRIVATE = "";

    /**
     * JCA name for a SHA-1 digest signed with RSA under PKCS#1 v1.5; it has to agree with the RSA
     * that getSignType reports.
     */
    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    /**
     * 订单信息：商户、订单号与回调地址取自 ComParameter
     */
    public static String getPayInfo(String subject, String body, String price) {
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + ComParameter.PARTNER + "\"";
        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + ComParameter.SELLER + "\"";
        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + ComParameter.OUT_TRADE_NO + "\"";
        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";
        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";
        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";
        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + ComParameter.NOTIFY_URL + "\"";
        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";
        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";
        // 未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";
        return orderInfo;
    }

    /**
     * 用商户私钥对订单信息做 RSA 签名，返回 Base64；没有可用私钥时返回 null
     */
    public static String sign(String content) {
        // Any failure here, whether Base64 decoding, key parsing, an unknown algorithm or the
        // charset, is caught below and ends in null, so callers must check for null.
        try {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
                    Base64.decode(RSA_PRIVATE, Base64.DEFAULT));
            PrivateKey priKey = KeyFactory.getInstance("RSA").generatePrivate(priPKCS8);
            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(priKey);
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps the signature on one line, so no newline gets into the pay string.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 签名方式
     */
    public static String getSignType() {
        return "sign_type=\"RSA\"";
    }
}
