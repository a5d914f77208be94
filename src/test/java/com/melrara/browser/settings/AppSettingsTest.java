package com.melrara.browser.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melrara.api.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private AppSettings settings;

    @Before
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        settings = AppSettings.getInstance(app);
    }

    @Test
    public void privacyCodeAndFirstOpenShareTheAppsOneStore() {
        PrefUtils.put("key_first_open", Boolean.TRUE); // SplashActivity's enter button
        assertTrue(AppSettings.isFirstOpen());

        PrefUtils.remove("key_privacy_user");
        AppSettings.setPrivacyUser("1234");
        AppSettings.setPrivacyUser("5678"); // a reset after "forgot" keeps the user, changes the code
        assertEquals("1234", AppSettings.getPrivacyUser());
        assertEquals("5678", AppSettings.getPrivacyCode());
        // A store that only has the user id (an older version's) gets it as the code.
        PrefUtils.remove("key_privacy_code");
        AppSettings.getPrivacyUser();
        assertEquals("1234", AppSettings.getPrivacyCode());
    }
}
