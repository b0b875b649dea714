/*
 * Checks the order and comment parsers and the status helpers offline, using fixed JSON answers.
 * getIndentInfoList appends parsed orders to the caller's list and returns that list.
 * getCommentDetail reads the named thread array from an answer that is already parsed. statusToStr
 * and statusToImageId turn a status code into the label and the picture for an order row.
 */
package com.prinerix.studycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.prinerix.studycar.bean.CommentInfoBean;
import com.prinerix.studycar.bean.IndentInfoBean;
import com.prinerix.studycar.util.JsonUtils;
import com.prinerix.studycar.util.StringUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The rules the order and comment jobs rest on: the order and thread parsers, the status texts and pictures. */
public class OrderRulesTest extends TestSupport {

    @Test
    public void indentInfoListReadsEveryFieldAndAppendsOnlyOnSuccess() {
        String page = "{\"ret_code\":0,\"err_msg\":\"\",\"data\":{\"orders\":["
                + "{\"orderid\":\"7\",\"category\":\"2\",\"date\":\"2031-01-02\",\"duration\":\"2\",\"start\":\"09:00\","
                + "\"status\":\"1\",\"traineeid\":\"5\",\"price\":\"120\",\"name\":\"王教练\",\"phonenum\":\"13900000001\"},"
                + "{\"orderid\":\"8\",\"category\":\"1\",\"date\":\"2031-01-03\",\"duration\":\"1\",\"start\":\"10:30\","
                + "\"status\":\"3\",\"traineeid\":\"5\",\"price\":\"99.5\",\"name\":\"李四\",\"phonenum\":\"13900000002\"}]}}";
        List<IndentInfoBean> list = new ArrayList<>();
        IndentInfoBean earlier = new IndentInfoBean();
        list.add(earlier);
        // A row already in the list stays first, and the two parsed orders come after it.
        List<IndentInfoBean> out = JsonUtils.getIndentInfoList(list, page);
        // The same list object is returned, not a new list.
        assertSame(list, out);
        assertEquals(3, out.size());
        assertEquals(earlier, out.get(0));
        IndentInfoBean first = out.get(1);
        assertEquals("7", first.getOrderid());
        assertEquals("2", first.getCategory());
        assertEquals("2031-01-02", first.getDate());
        assertEquals("09:00", first.getStart());
        assertEquals("1", first.getStatus());
        assertEquals("5", first.getTraineeid());
        assertEquals("120", first.getPrice());
        assertEquals("王教练", first.getName());
        // Every field of an order is read as its string, and a decimal price such as 99.5 stays as
        // it is written.
        assertEquals("13900000001", first.getPhoneNum());
        assertEquals("3", out.get(2).getStatus());
        assertEquals("99.5", out.get(2).getPrice());

        // A non-zero ret_code, an empty orders array and text that is not JSON each leave the
        // three rows untouched.
        assertEquals(3, JsonUtils.getIndentInfoList(list, "{\"ret_code\":-1,\"err_msg\":\"请先登录\"}").size());
        assertEquals(3, JsonUtils.getIndentInfoList(list, "{\"ret_code\":0,\"err_msg\":\"\",\"data\":{\"orders\":[]}}").size());
        assertEquals(3, JsonUtils.getIndentInfoList(list, "not json").size());
    }

    @Test
    public void commentDetailReadsTheThreadInOrder() throws Exception {
        JSONObject answer = new JSONObject("{\"ret_code\":0,\"err_msg\":\"\",\"data\":{\"name\":\"张三\",\"detail\":["
                + "{\"content\":\"教练很耐心\",\"ismine\":\"张三\",\"time\":\"2031-01-02 10:00\",\"name\":\"张三\"},"
                + "{\"content\":\"谢谢\",\"ismine\":\"我\",\"time\":\"2031-01-02 11:00\",\"name\":\"王教练\"}]}}");
        // Entries come back in array order, each with its content, ismine, time and name.
        List<CommentInfoBean> list = JsonUtils.getCommentDetail(new ArrayList<>(), answer, "detail");
        assertEquals(2, list.size());
        assertEquals("教练很耐心", list.get(0).getContent());
        assertEquals("张三", list.get(0).getIsmine());
        assertEquals("2031-01-02 10:00", list.get(0).getTime());
        // ismine holds the label to show, here 我 on the coach's reply.
        assertEquals("我", list.get(1).getIsmine());
        assertEquals("王教练", list.get(1).getName());
        assertEquals(0, JsonUtils.getCommentDetail(new ArrayList<>(),
                new JSONObject("{\"ret_code\":0,\"err_msg\":\"\",\"data\":{\"name\":\"张三\",\"detail\":[]}}"), "detail").size());
        // An error answer with no data gives an empty list rather than an exception.
        assertEquals(0, JsonUtils.getCommentDetail(new ArrayList<>(),
                new JSONObject("{\"ret_code\":1,\"err_msg\":\"订单不存在\"}"), "detail").size());
    }

    @Test
    public void statusGivesItsTextAndPicture() {
        assertEquals("全部", StringUtils.statusToStr("-1"));
        assertEquals("已支付", StringUtils.statusToStr("1"));
        assertEquals("待评论", StringUtils.statusToStr("2"));
        assertEquals("已评论", StringUtils.statusToStr("3"));
        assertEquals("已完成", StringUtils.statusToStr("0"));
        assertEquals("9", StringUtils.statusToStr("9"));

        // Status 1 gives the finish picture, 2 the urge picture, and both 3 and 0 the
        // comment-detail picture.
        assertEquals(R.drawable.coach_indent_teach_finish, StringUtils.statusToImageId("1"));
        assertEquals(R.drawable.coach_indent_urge_comment, StringUtils.statusToImageId("2"));
        assertEquals(R.drawable.coach_indent_comment_detail, StringUtils.statusToImageId("3"));
        assertEquals(R.drawable.coach_indent_comment_detail, StringUtils.statusToImageId("0"));
        // An unknown status gives 0 instead of a drawable id.
        assertEquals(0, StringUtils.statusToImageId("9"));
    }
}
