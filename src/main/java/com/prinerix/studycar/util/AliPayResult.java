/*
 * Splits the raw result on ';' and keeps only the piece starting with resultStatus. getValue
 * returns the text between "resultStatus={" and the last '}', e.g. resultStatus={42} gives "42".
 * With no such piece, getResultStatus returns null.
 */
package com.prinerix.studycar.util;

/**
 * 解析支付宝 PayTask 返回的结果串：resultStatus={...};memo={...};result={...}
 */
public class AliPayResult {
    private String resultStatus;

    public AliPayResult(String rawResult) {
        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = getValue(resultParam, "resultStatus");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix) + prefix.length(),
                content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
