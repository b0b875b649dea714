/*
 * Opens each listed activity under Robolectric with a newly registered, logged-in account, student
 * type "1" in one test and coach type "0" in the other. It then checks that the activity is still
 * alive after a short wait for its network answers. Each open puts its extras, runs the full
 * activity setup and lets the main looper run for 700 ms. It then prints the visible texts, which
 * shows what each screen loaded.
 */
package com.prinerix.studycar;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.prinerix.studycar.activity.coach.*;
import com.prinerix.studycar.activity.common.*;
import com.prinerix.studycar.activity.student.*;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Every activity of the manifest opens, with the extras its callers pass, and takes its answers. */
public class ScreensTest extends TestSupport {

    /**
     * Extras come as alternating keys and values; an odd count would run past the array's end.
     */
    private void open(Class<? extends Activity> type, String... extras) throws Exception {
        Intent intent = intent(type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // waitFor idles the main looper on every pass, so this deadline lets queued answers be
        // handled for about 700 ms, well under its 10 s limit.
        long end = System.currentTimeMillis() + 700;
        waitFor("answers", () -> System.currentTimeMillis() > end);
        System.out.println(type.getSimpleName() + " " + texts(activity));
        // Fails with the class name if the screen destroyed itself while handling its answers.
        assertFalse(type.getSimpleName(), activity.isDestroyed());
    }

    @Test
    public void studentScreensOpen() throws Exception {
        newLogin("1");
        Class[] plain = {SplashActivity.class, IDSelectActivity.class, TabHolder.class, RegisterActivity.class,
                ForgetPasswordActivity.class, AboutMe.class, AppScore.class, ChangeAddress.class, ChangeName.class,
                ChangePassword1.class, ChangePassword2.class, ChangePhoneNum1.class, ChangePhoneNum2.class,
                CityListActivity.class, CouponsMall.class, StuLogin.class, StuMainActivity.class,
                StuIndentActivity.class, StuMeActivity.class, StuDataActivity.class, StuMyCoach.class,
                StuMyCoupons.class, StuProtocol.class, TestGuide.class, PracticeTest.class};
        for (Class type : plain) {
            open(type);
        }
        // Screens that read an id from their intent get "infoId"; the order confirmation also
        // needs coursePrice.
        open(CouponMallPay.class, "infoId", "1");
        open(IndentPay.class, "infoId", "1");
        open(StuCoachDetail.class, "infoId", "1");
        open(StuCoachFreeCourse.class, "infoId", "1");
        open(StuCoachComment.class, "infoId", "1");
        open(StuCommentActivity.class, "infoId", "1");
        open(StuConfirmOrder.class, "infoId", "1", "coursePrice", "100");
    }

    @Test
    public void coachScreensOpen() throws Exception {
        newLogin("0");
        Class[] plain = {TabHolder.class, CoachLogin.class, CoachMainActivity.class, CoachIndentActivity.class,
                CoachMeActivity.class, CoachDataActivity.class, ChangeWorkCity.class, CoachAddrManage.class,
                CoachAddressAdd.class, CoachMyCoupons.class, CoachMyStus.class, CoachProtocol.class};
        for (Class type : plain) {
            open(type);
        }
        // Both schedule screens take the day as a year-month-day string.
        open(CoachSchedule.class, "dateInfo", "2026-12-20");
        open(CoachScheduleAdded.class, "dateInfo", "2026-12-20");
        open(CoachSelectStu.class, "infoId", "1");
        open(CoachCommentDetail.class, "infoId", "1");
    }
}
