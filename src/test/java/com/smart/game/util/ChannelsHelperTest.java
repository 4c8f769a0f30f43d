/*
 * Checks ChannelsHelper's login retries, exit dialog and store-rating page against the
 * MiCommplatform class on the test classpath, whose scripted result codes decide each outcome.
 * Every assertion comes after idling the main looper, so work the helper posts there has run by
 * then. The scripted codes are set through static calls, so each test restores them for the tests
 * that follow.
 */
package com.smart.game.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** The Xiaomi game-center helper against its stand-in (init once is checked in GameAppTest). */
@RunWith(RobolectricTestRunner.class)
public class ChannelsHelperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void loginIsRetriedUntilSuccessOrLoginInProgress() {
        // Login attempts are asserted relative to this starting count, because earlier tests in
        // the same run may already have logged in.
        int logins = MiCommplatform.getLoginCount();
        // Two scripted failures and then the default success make three attempts in all: -102,
        // -12, success, hence logins + 3.
        MiCommplatform.setLoginCodes(-102, -12);
        ChannelsHelper.onUserAuthorized(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(logins + 3, MiCommplatform.getLoginCount());

        // The first code stops the retries at once, so only one more attempt is counted (logins +
        // 4) and -102 is never used.
        MiCommplatform.setLoginCodes(-18006, -102); // "login in progress" ends the retries
        ChannelsHelper.onUserAuthorized(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(logins + 4, MiCommplatform.getLoginCount());
        // With no codes left, later logins get the default result again.
        MiCommplatform.setLoginCodes();
    }

    @Test
    public void exitDialogEndsTheProcessOnlyOnConfirm() {
        try {
            // With code 0 the exit flow must leave the process alive; 10001 is the code the test
            // expects to end it.
            MiCommplatform.setExitCode(0);
            ChannelsHelper.exitChannelSdks(activity);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(ShadowProcess.wasKilled(Process.myPid()));
            // Robolectric's Process only records the kill
            MiCommplatform.setExitCode(10001);
            ChannelsHelper.exitChannelSdks(activity);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            // Restored in finally so a failed assertion cannot leave the kill code set for later
            // tests.
            MiCommplatform.setExitCode(0);
        }
    }

    @Test
    public void fiveStarPraiseOpensTheXiaomiStorePage() {
        ChannelsHelper.goFiveStarHighPraise(activity);
        // The store page is started from the given activity itself, so its shadow holds it as the
        // next started intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market", intent.getData().getScheme());
        assertEquals("details", intent.getData().getHost());
        assertEquals("com.xiaomi.market", intent.getPackage());
    }
}
