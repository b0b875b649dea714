package com.prinerix.studycar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.prinerix.studycar.activity.common.IDSelectActivity;
import com.prinerix.studycar.activity.common.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: the launcher activity against the backend stand-in, until the
 * screen it leads to; prints that screen.
 */
public class StartAppTest extends TestSupport {

    @Test
    public void splashReachesIdentitySelection() {
        SplashActivity splash = start(SplashActivity.class);
        waitFor("the splash to move on", () -> splash.isFinishing());
        Intent next = nextStarted(splash);
        Activity screen = Robolectric.buildActivity(IDSelectActivity.class, next).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " " + texts(screen));
        assertEquals(IDSelectActivity.class.getName(), next.getComponent().getClassName());
    }
}
