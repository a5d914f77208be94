/*
 * Walks the privacy space in PrivacyActivity, opened from the home pill. The first use sets a code
 * and security answers; later visits enter with the code. The test also leaves through the pill's
 * confirm dialog, refuses a wrong code, and resets a forgotten code through the answers. Entering
 * sets GlobalConfig.currentUser to the user made when the code was first chosen ("1234"), and a
 * later code reset keeps that user. Because DAO reads follow the current user, a bookmark added
 * inside shows only while in the space. Each step ends by running the main looper, so debounced
 * clicks, dialogs and the switch page's timed finish take effect.
 */
package com.melrara.browser.activity.privacy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.melrara.browser.GlobalConfig;
import com.melrara.browser.R;
import com.melrara.browser.activity.BrowserActivity;
import com.melrara.browser.activity.tab.TabManager;
import com.melrara.browser.bean.BookmarkItem;
import com.melrara.browser.dao.BookmarkDao;
import com.melrara.browser.settings.AppSettings;
import com.melrara.browser.view.PassCodeView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The privacy space from the home screen's privacy pill. */
@RunWith(RobolectricTestRunner.class)
public class PrivacySpaceTest {

    @After
    public void tearDown() {
        // GlobalConfig is static, so it is reset to keep privacy mode and the switched user from
        // reaching later tests.
        GlobalConfig.reset();
    }

    private static void idle() {
        // idle() with no duration runs only the tasks already due; delayed ones need the clock
        // advanced, as awaitSwitch does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the home privacy pill and opens the PrivacyActivity it starts. */
    private static FragmentActivity openPrivacy(Activity browser) {
        // The pill starts PrivacyActivity; the test reads that intent from the shadow and builds
        // the activity itself.
        browser.findViewById(R.id.ll_privacy_mode).performClick();
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
    }

    private static void type(FragmentActivity a, String code) {
        // Idles first, so the page the previous step asked for is in place before its code view is
        // looked up.
        idle();
        PassCodeView view = (PassCodeView) a.findViewById(R.id.pcv_password);
        for (char c : code.toCharArray()) {
            view.append(String.valueOf(c)); // key by key, as the keyboard types
        }
        idle();
    }

    private static void answer(FragmentActivity a, int year, int month, int day, String city, String lucky) {
        // The birth-day row opens a DatePickerDialog. Its month is zero-based, so month 0 is
        // January.
        a.findViewById(R.id.layout_birth_day).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(); // the dialog's button and ButterKnife's click debouncing go through the looper
        ((EditText) a.findViewById(R.id.et_birth_city)).setText(city);
        ((EditText) a.findViewById(R.id.et_lucky_num)).setText(lucky);
        a.findViewById(R.id.btn_secret_submit).performClick();
        idle();
    }

    /** The switch page finishes the activity after its animation and posts 3004. */
    private static void awaitSwitch(Activity a) {
        // 1500 ms of looper time covers the switch page's animation, after which the activity must
        // be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(a.isFinishing());
    }

    @Test
    public void setCodeSwitchInAndOutKeepsDataApart_wrongCodeRefused_forgotResets() {
        // Nulls the static tab manager so the browser built next does not start from an earlier
        // test's one.
        TabManager.instance = null;
        ActivityController<BrowserActivity> bc = Robolectric.buildActivity(BrowserActivity.class).setup();
        BrowserActivity browser = bc.get();
        idle();

        // First use: intro → the code twice → the security answers → switch.
        FragmentActivity p = openPrivacy(browser);
        // The intro's start button leads to code entry; the code is typed once to set it and once
        // to confirm it.
        p.findViewById(R.id.btn_privacy_start).performClick();
        type(p, "1234");
        type(p, "1234");
        answer(p, 2000, 0, 5, "Lyon", "7");
        awaitSwitch(p);
        assertEquals("1234", GlobalConfig.currentUser);
        assertTrue(GlobalConfig.isPrivacyMode());

        BookmarkItem item = new BookmarkItem();
        item.setTitle("secret");
        item.setUrl("http://secret.example/");
        // Inserted while in the space, so the bookmark belongs to user 1234.
        BookmarkDao.getInstance().insert(item);
        assertTrue(BookmarkDao.getInstance().isBookmarked("http://secret.example/"));

        // Leaving: the pill posts 3005, the dialog's confirm switches back.
        browser.findViewById(R.id.ll_privacy_mode).performClick();
        idle();
        // The latest dialog is the exit confirmation the pill brings up while in privacy mode.
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.tv_dialog_confirm).performClick();
        idle();
        assertFalse(GlobalConfig.isPrivacyMode());
        // Back as the default user, the secret bookmark must not be visible.
        assertFalse(BookmarkDao.getInstance().isBookmarked("http://secret.example/"));

        // Later: a wrong code is refused, the right one switches in.
        p = openPrivacy(browser);
        // A wrong code must leave the activity open instead of switching.
        type(p, "9999");
        assertFalse(p.isFinishing());
        type(p, "1234");
        awaitSwitch(p);
        assertEquals("1234", GlobalConfig.currentUser);
        assertTrue(BookmarkDao.getInstance().isBookmarked("http://secret.example/"));
        // Leaves the space directly, without the dialog, so the next step starts outside it.
        GlobalConfig.exitPrivacyMode();

        // Forgot: wrong answers are refused, the right ones lead to a new code for the same user.
        p = openPrivacy(browser);
        p.findViewById(R.id.tv_forget_password).performClick();
        idle();
        answer(p, 2000, 0, 5, "Paris", "7");
        // A wrong city keeps the secret page shown and shows the city error, with no switch.
        assertNotNull(p.getSupportFragmentManager().findFragmentByTag("setSecretFragment"));
        assertEquals(View.VISIBLE, p.findViewById(R.id.tv_birth_city_error).getVisibility());
        answer(p, 2000, 0, 5, "Lyon", "7");
        type(p, "5678");
        type(p, "5678");
        awaitSwitch(p);
        // After the reset the user is still 1234, while the stored code becomes 5678.
        assertEquals("1234", GlobalConfig.currentUser);
        assertEquals("5678", AppSettings.getInstance().getPrivacyCode());
        GlobalConfig.exitPrivacyMode();

        p = openPrivacy(browser);
        type(p, "5678");
        awaitSwitch(p);
        // The new code reaches the same user's data, so the bookmark saved under the old code is
        // still there.
        assertTrue(BookmarkDao.getInstance().isBookmarked("http://secret.example/"));
        bc.pause().stop().destroy();
    }
}
