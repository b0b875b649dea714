/*
 * Payment details parsed by Gson: the price, the coupon's value, the amount to pay and the trade
 * number, plus one nested object of parameters for each of the two payment channels. Every field
 * is read-only, and the underscore names match the json keys Gson maps them from.
 */
package com.prinerix.studycar.bean;

/**
 * 支付信息（Gson 解析，字段名即 json 的 key）
 */
public class PayInfoBean {
    private String price;
    /**
     * price, couponValue and pay are all strings, and no relation between them is checked here.
     */
    private String couponValue;
    private String pay;
    private String out_trade_no;
    /**
     * Gson leaves a nested object null when its key is missing from the json, so callers should
     * check the one they use.
     */
    private WeixinBean weixin;
    private ZhifubaoBean zhifubao;

    public String getPrice() {
        return price;
    }

    public String getCouponValue() {
        return couponValue;
    }

    public String getPay() {
        return pay;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public WeixinBean getWeixin() {
        return weixin;
    }

    public ZhifubaoBean getZhifubao() {
        return zhifubao;
    }

    /**
     * 微信支付参数
     */
    public static class WeixinBean {
        private String appid;
        private String nonce_str;
        private String partnerid;
        private String prepayid;

        public String getAppid() {
            return appid;
        }

        public String getNonce_str() {
            return nonce_str;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }
    }

    /**
     * 支付宝支付参数
     */
    public static class ZhifubaoBean {
        private String subject;
        private String body;
        private String partner;
        private String seller_id;
        private String notify_url;

        public String getSubject() {
            return subject;
        }

        public String getBody() {
            return body;
        }

        public String getPartner() {
            return partner;
        }

        public String getSeller_id() {
            return seller_id;
        }

        public String getNotify_url() {
            return notify_url;
        }
    }
}
