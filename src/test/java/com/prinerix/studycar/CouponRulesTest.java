/*
 * Checks the JsonUtils list parsers on hand-built backend answers. Each call appends the beans
 * found under the named array to the list it is given and returns that list, so repeated calls on
 * one list build it up page by page. The coupon and people parsers look for their array inside a
 * "data" object, while the mall parser takes "data" itself as the array. An empty array or a
 * refusal carrying no data leaves the list as it was, and keys missing from an item come back as
 * null fields.
 */
package com.prinerix.studycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.prinerix.studycar.bean.CouponsBean;
import com.prinerix.studycar.bean.MyCoachAndStuBean;
import com.prinerix.studycar.util.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The parsers the coupon and people lists rest on, fed answers of the backend's contract. */
@RunWith(RobolectricTestRunner.class)
public class CouponRulesTest {

    /**
     * Two one-coupon pages go into the same list in arrival order, so index 0 is the coupon with
     * id 7 from page 1 and index 1 the coupon from page 2.
     */
    @Test
    public void myCouponsAreReadFromDataAndAppendedPageAfterPage() {
        List<CouponsBean> list = new ArrayList<>();
        String page1 = "{\"ret_code\":0,\"err_msg\":\"\",\"data\":{\"coupon\":[{\"id\":\"7\",\"price\":\"20\","
                + "\"coachname\":\"王五\",\"coachid\":\"3\",\"cost\":\"15\"}]}}";
        String page2 = "{\"ret_code\":0,\"err_msg\":\"\",\"data\":{\"coupon\":[{\"id\":\"9\",\"price\":\"50\","
                + "\"coachname\":\"李四\",\"coachid\":\"4\",\"cost\":\"35\"}]}}";
        // The returned list equals the one passed in, so callers may keep using their own list
        // after the call.
        assertEquals(list, JsonUtils.getCouponsDetail(list, page1, "coupon"));
        JsonUtils.getCouponsDetail(list, page2, "coupon");
        assertEquals(2, list.size());
        assertEquals("7", list.get(0).getId());
        assertEquals("20", list.get(0).getPrice());
        assertEquals("王五", list.get(0).getCoachname());
        assertEquals("李四", list.get(1).getCoachname());

        // an empty page, a refusal without data, a coupon missing a key
        JsonUtils.getCouponsDetail(list, "{\"ret_code\":0,\"err_msg\":\"\",\"data\":{\"coupon\":[]}}", "coupon");
        JsonUtils.getCouponsDetail(list, "{\"ret_code\":-1,\"err_msg\":\"请先登录\"}", "coupon");
        assertEquals(2, list.size());
        // This coupon has only id and price; it is still added as the third element, and its
        // coachname reads back as null instead of the parse being dropped.
        JsonUtils.getCouponsDetail(list, "{\"ret_code\":0,\"err_msg\":\"\",\"data\":{\"coupon\":[{\"id\":\"11\",\"price\":\"10\"}]}}", "coupon");
        assertNull(list.get(2).getCoachname());
    }

    /**
     * The key passed for mall coupons is "data" itself, because the array sits directly under it;
     * mall items carry no coachname, which therefore reads back as null.
     */
    @Test
    public void mallCouponsAreTheArrayDirectlyUnderData() {
        String mall = "{\"ret_code\":0,\"err_msg\":\"\",\"data\":[{\"id\":\"1\",\"price\":\"10\",\"cost\":\"8\"},"
                + "{\"id\":\"2\",\"price\":\"20\",\"cost\":\"15\"}]}";
        List<CouponsBean> list = JsonUtils.getCouponsMallDetail(new ArrayList<CouponsBean>(), mall, "data");
        assertEquals(2, list.size());
        assertEquals("2", list.get(1).getId());
        assertEquals("20", list.get(1).getPrice());
        assertNull(list.get(1).getCoachname());
        // a refusal leaves the list as it was
        assertEquals(2, JsonUtils.getCouponsMallDetail(list, "{\"ret_code\":1,\"err_msg\":\"x\"}", "data").size());
    }

    @Test
    public void traineesAndCoachesAreReadFromTheirArrayAndHeadpicIsNullWhenLeftOut() {
        String trainees = "{\"ret_code\":0,\"err_msg\":\"\",\"data\":{\"trainee\":[{\"id\":\"5\",\"name\":\"学员甲\","
                + "\"phoneNum\":\"13900000001\",\"headpic\":\"/user/headpic/5.png\"},"
                + "{\"id\":\"6\",\"name\":\"学员乙\",\"phoneNum\":\"13900000002\"}]}}";
        // The second trainee has no headpic key but is still added, with a null headpic.
        List<MyCoachAndStuBean> list = JsonUtils.getMyCoachAndStuListInfo(new ArrayList<MyCoachAndStuBean>(), trainees, "trainee");
        assertEquals(2, list.size());
        assertEquals("5", list.get(0).getId());
        assertEquals("学员甲", list.get(0).getName());
        assertEquals("13900000001", list.get(0).getPhoneNum());
        assertEquals("/user/headpic/5.png", list.get(0).getHeadpic());
        assertNull(list.get(1).getHeadpic());   // the default picture is shown

        // the student's coaches come under "coach"; asking for another array adds nothing
        String coaches = "{\"ret_code\":0,\"err_msg\":\"\",\"data\":{\"coach\":[{\"id\":\"3\",\"name\":\"王五\","
                + "\"phoneNum\":\"13800000003\",\"coachid\":\"3\"}]}}";
        // The coach answer holds no "trainee" array, so asking for that key keeps the list at its
        // two trainees; asking for "coach" then appends the coach as index 2.
        assertEquals(2, JsonUtils.getMyCoachAndStuListInfo(list, coaches, "trainee").size());
        assertEquals("王五", JsonUtils.getMyCoachAndStuListInfo(list, coaches, "coach").get(2).getName());
    }
}
