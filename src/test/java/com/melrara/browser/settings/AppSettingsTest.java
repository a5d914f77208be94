package com.melrara.browser.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melrara.api.utils.PrefUtils;
import com.melrara.browser.ChangeLanguageHelper;
import com.melrara.browser.constant.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private AppSettings settings;

    @Before
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        settings = AppSettings.getInstance(app);
    }

    @Test
    public void screenSettingsAreReadBackWhereTheAppUsesThem() {
        settings.setSearchEngine(Constants.SearchEngine.SEARCH_BING);
        assertEquals(Constants.SearchEngine.SEARCH_BING, AppSettings.getInstance().getSearchEngine());
        // The language setting (GenericSettingActivity) picks the locale every screen wraps.
        settings.putIntSetting("language", 2);
        assertEquals(Locale.SIMPLIFIED_CHINESE, ChangeLanguageHelper.getLocale());
        settings.putBooleanSetting("fullscreen", true);
        assertTrue(AppSettings.getInstance().isFullscreen());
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
