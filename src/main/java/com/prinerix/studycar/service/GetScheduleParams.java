/*
 * Form of the token and a date as separate year, month and day strings, passed through without any
 * reformatting.
 */
package com.prinerix.studycar.service;

/**
 * 教练某一天的课表查询参数
 */
public class GetScheduleParams extends PrePareParams {

    public GetScheduleParams(String token, String year, String month, String day) {
        mParams.put("token", token);
        mParams.put("year", year);
        mParams.put("month", month);
        mParams.put("day", day);
    }
}
