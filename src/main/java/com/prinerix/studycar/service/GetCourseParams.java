/*
 * Fills all eight form fields at once. The int category and page become decimal strings by
 * concatenation, e.g. page 2 becomes "2", while the strings go in unchanged.
 */
package com.prinerix.studycar.service;

/**
 * 课程列表查询参数
 */
public class GetCourseParams extends PrePareParams {

    public GetCourseParams(int category, String citycode, String coachid, String date,
                           int page, String sort, String start, String token) {
        mParams.put("category", category + "");
        mParams.put("citycode", citycode);
        mParams.put("coachid", coachid);
        mParams.put("date", date);
        mParams.put("page", page + "");
        mParams.put("sort", sort);
        mParams.put("start", start);
        mParams.put("token", token);
    }
}
