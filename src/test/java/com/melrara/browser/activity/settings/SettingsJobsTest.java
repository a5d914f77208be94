/*
 * Drives the browser's settings screens under Robolectric. Each test starts a real
 * BrowserActivity, opens its bottom menu and follows the started intents into SettingActivity and
 * its sub-screens. The tap helpers (tapRow, back, confirm, pick) idle the main looper after each
 * action so that posted work runs before anything is checked. Every screen built through follow is
 * recorded and destroyed after the test, along with the browser, and the preferences snapshot
 * taken before each test is written back, so one test's choices do not leak into the next.
 * Assertions reach past the screens: recorded server requests, DAO contents, the tab WebView's
 * settings and loaded URLs, and started intents.
 */
package com.melrara.browser.activity.settings;

import static org.junit.Assert.*;
import static com.melrara.browser.webcore.BrowsingTest.tapShown;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.SeekBar;

import com.melrara.browser.R;
import com.melrara.browser.activity.BrowserActivity;
import com.melrara.browser.activity.tab.TabManager;
import com.melrara.browser.bean.HistoryItem;
import com.melrara.browser.dao.HistoryDao;
import com.melrara.browser.settings.AppSettings;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PacketApi;
import standin.StandInServer;

/** The settings screens and the feedback screen, from the browser's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Runs main-looper tasks due within the next 800 ms of simulated time, so tasks posted with a
     * delay up to that long also run. Work on other threads is not waited for, which is why some
     * tests alternate real sleeps with idles in a loop.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    /** Screens opened in a test; they leave the event bus at its end, as the browser does. */
    private final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<>();

    /**
     * Takes the next intent the given activity started and consumes it, so two calls in a row read
     * two different starts. It asserts the intent targets the expected class and builds that
     * activity from the same intent through create, start and resume, so the activity sees the
     * extras it would get in the app. If nothing was started, the intent is null and the call
     * fails with a NullPointerException rather than an assertion. The controller is kept in opened
     * so that end() tears the screen down.
     */
    private <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * Set by openSettings; end() checks it for null before tearing the browser down.
     */
    private ActivityController<BrowserActivity> browserController;
    /**
     * Every preference as it stood before the test, written back by end().
     */
    private java.util.Map<String, ?> saved;

    @org.junit.Before
    public void saveSettings() {
        // Copied into a new map so that writes made during the test cannot change the snapshot.
        saved = new java.util.HashMap<>(AppSettings.getInstance().prefs.getAll());
    }

    /** The browser leaves the event bus, so a later test's events reach its own screen only; settings return. */
    @org.junit.After
    @SuppressWarnings("unchecked")
    public void end() {
        // Sub-screens go first, then the browser, each through pause, stop and destroy so that
        // their lifecycle callbacks run in order.
        for (ActivityController<?> screen : opened) screen.pause().stop().destroy();
        if (browserController != null) {
            browserController.pause().stop().destroy();
            // Lets work posted during destruction run before the preferences are rewritten, so it
            // cannot overwrite the restored values.
            idle();
        }
        // Calling clear() in the same editor drops keys the test added; SharedPreferences applies
        // a clear before the puts at commit, so only the saved values remain.
        android.content.SharedPreferences.Editor editor = AppSettings.getInstance().prefs.edit().clear();
        // Each value goes back through the put method for its stored type; these six branches
        // cover every type SharedPreferences can hold.
        for (java.util.Map.Entry<String, ?> e : saved.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Boolean) editor.putBoolean(e.getKey(), (Boolean) v);
            else if (v instanceof Integer) editor.putInt(e.getKey(), (Integer) v);
            else if (v instanceof Long) editor.putLong(e.getKey(), (Long) v);
            else if (v instanceof Float) editor.putFloat(e.getKey(), (Float) v);
            else if (v instanceof String) editor.putString(e.getKey(), (String) v);
            else if (v instanceof java.util.Set) editor.putStringSet(e.getKey(), (java.util.Set<String>) v);
        }
        // commit writes synchronously, so the next test reads the restored values.
        editor.commit();
    }

    /** Browser → menu → settings. */
    private SettingActivity openSettings() {
        // Resets the static TabManager.instance so the new browser does not pick up the previous
        // test's tabs.
        TabManager.instance = null;
        browserController = Robolectric.buildActivity(BrowserActivity.class).setup();
        BrowserActivity browser = browserController.get();
        idle();
        // The menu opens as a DialogFragment tagged "menu", whose grid is read below.
        browser.findViewById(R.id.rl_bottom_bar_menu).performClick();
        idle();
        DialogFragment menu = (DialogFragment) browser.getSupportFragmentManager().findFragmentByTag("menu");
        GridView grid = menu.getDialog().findViewById(R.id.agv_menu);
        // Builds the view for grid position 4 and clicks it through the grid's item listener;
        // follow then asserts that this entry started SettingActivity.
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
        idle();
        return follow(browser, SettingActivity.class);
    }

    /**
     * Each settings row is an included layout whose clickable part is the inner rootLayout, tapped
     * through tapShown.
     */
    private static void tapRow(Activity a, int id) {
        tapShown(a.findViewById(id).findViewById(R.id.rootLayout));
        idle();
    }

    /** The settings title bar's back: from a page to the main list. */
    private static void back(SettingActivity settings) {
        // The back button is the title bar's first child (index 0).
        tapShown(((ViewGroup) settings.findViewById(R.id.tbv_setting)).getChildAt(0));
        idle();
    }

    /** The title bar's confirm text (back, title, confirm). */
    private static void confirm(Activity a, int titleBar) {
        // Index 2 is the confirm view, after back at 0 and the title at 1.
        tapShown(((ViewGroup) a.findViewById(titleBar)).getChildAt(2));
        idle();
    }

    @Test
    public void feedbackReachesTheServerAndSaysSent() throws Exception {
        StandInServer.get();
        // Empties the recorded feedback so that the size checks below count only what this test
        // sent.
        PacketApi.feedback.clear();
        SettingActivity settings = openSettings();
        tapRow(settings, R.id.feedback);
        FeedbackActivity feedback = follow(settings, FeedbackActivity.class);

        // Blank content does not enable Send.
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("   ");
        // Whitespace-only content must send nothing.
        confirm(feedback, R.id.tbv_feedback);
        // The real sleep gives any send off the main looper time to happen before the list is
        // checked as still empty.
        Thread.sleep(300);
        idle();
        assertTrue(PacketApi.feedback.isEmpty());

        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("Tabs vanish after restart");
        ((EditText) feedback.findViewById(R.id.feedback_contact)).setText("me@mail.example");
        confirm(feedback, R.id.tbv_feedback);
        // Polls up to 100 times, 100 ms of real time plus an idle each (about 10 s at most), until
        // the feedback screen finishes, which follows a successful send.
        for (int i = 0; i < 100 && !feedback.isFinishing(); i++) {
            Thread.sleep(100);
            idle();
        }
        // Exactly one entry proves the blank attempt added none. Index 0 of the entry holds the
        // content and index 1 the contact.
        assertEquals(1, PacketApi.feedback.size());
        assertEquals("Tabs vanish after restart", PacketApi.feedback.get(0)[0]);
        assertEquals("me@mail.example", PacketApi.feedback.get(0)[1]);
        assertTrue(feedback.isFinishing());
        assertEquals(feedback.getString(R.string.feedback_send_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachScreenOpensFromMainSettings_clearDataEmptiesIt() {
        SettingActivity settings = openSettings();
        // Each pair is a row on the main list and a view that must exist once the page behind that
        // row shows.
        int[][] pages = {{R.id.privacy_setting, R.id.dnt_setting}, {R.id.adblock, R.id.adblock_enable},
                {R.id.download_setting, R.id.download_wifi_only},
                {R.id.about, R.id.developermode}};
        for (int[] page : pages) {
            // These pages replace the main list inside SettingActivity itself, so back returns to
            // the list, and common_setting must be findable again.
            tapRow(settings, page[0]);
            assertNotNull(settings.findViewById(page[1]));
            back(settings);
            assertNotNull(settings.findViewById(R.id.common_setting));
        }
        // General: the text size dialog's seek bar sets the page zoom when the browser resumes.
        tapRow(settings, R.id.common_setting);
        // Unlike the pages above, general settings is a separate activity, so it is followed from
        // the started intent.
        GenericSettingActivity general = follow(settings, GenericSettingActivity.class);
        tapRow(general, R.id.fontsize);
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.text_size_seekbar)).setProgress(4);
        // Pausing and resuming the browser is what applies the changed setting to the current
        // tab's WebView.
        BrowserActivity browser = browserController.pause().resume().get();
        idle();
        // getView() of the tab's engine is the platform WebView that the shadow and the settings
        // are read from.
        WebView wv = (WebView) TabManager.getInstance(browser).getCurrentTab().webView.webView.getView();
        assertEquals(150, wv.getSettings().getTextZoom());

        // Seeds history, a typed input and a cookie so that the clear below has something to
        // remove from each store.
        HistoryItem item = new HistoryItem();
        item.setUrl("http://visited.example/");
        item.setTitle("visited");
        HistoryDao.getInstance().save(item);
        assertFalse(HistoryDao.getInstance().findAll().isEmpty());
        com.melrara.browser.bean.InputRecentItem input = new com.melrara.browser.bean.InputRecentItem();
        input.setContent("typed words");
        com.melrara.browser.dao.InputRecentDao.getInstance().insert(input);
        android.webkit.CookieManager.getInstance().setCookie("https://visited.example/", "seen=1");
        tapRow(settings, R.id.clear_setting);
        ClearDataActivity clear = follow(settings, ClearDataActivity.class);
        // Only the cache and cookie rows are tapped, yet afterwards the test expects history and
        // typed input to be gone as well.
        tapRow(clear, R.id.clear_cache);
        tapRow(clear, R.id.clear_cookie);
        // The confirm text opens a dialog, and only that dialog's confirm button does the
        // clearing.
        confirm(clear, R.id.tbv_cleardata);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        idle();
        assertTrue(HistoryDao.getInstance().findAll().isEmpty());
        assertTrue(com.melrara.browser.dao.InputRecentDao.getInstance().queryAll().isEmpty());
        // getCookie gives null once no cookie is left for that URL.
        assertNull(android.webkit.CookieManager.getInstance().getCookie("https://visited.example/"));
    }

    /** Suggestions off: typing sends no request. Reset restores the default (on): typing asks again. */
    @Test
    public void suggestionsOffStopRequests_resetTurnsThemBackOn() throws Exception {
        // The requests the server recorded are counted before and after typing, to detect
        // suggestion lookups.
        StandInServer server = StandInServer.get();
        SettingActivity settings = openSettings();
        tapRow(settings, R.id.common_setting);
        GenericSettingActivity general = follow(settings, GenericSettingActivity.class);
        // One tap turns suggestions off, which the next line checks against the stored setting.
        tapRow(general, R.id.search_suggestion);
        assertFalse(AppSettings.getInstance().isSearchSuggestions());
        int before = suggestRequests(server);
        typeInSearch("appl");
        // Gives a lookup a full second of real time to appear; the count must still match the one
        // taken before.
        Thread.sleep(1000);
        idle();
        assertEquals(before, suggestRequests(server));

        // Reset asks for confirmation first; the defaults apply only after its confirm button.
        general.findViewById(R.id.reset).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        idle();
        assertTrue(AppSettings.getInstance().isSearchSuggestions());
        typeInSearch("bana");
        // Polls up to 100 times, 50 ms each, until a request arrives. Exactly one more is then
        // required, so a duplicate lookup also fails.
        for (int i = 0; i < 100 && suggestRequests(server) == before; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(before + 1, suggestRequests(server));
    }

    /** Picks a row of the latest list dialog (CustomDialog's recycler). */
    private static void pick(int row) {
        idle();
        // Robolectric gives the dialog's RecyclerView no layout pass. It is measured and laid out
        // at 1080x1920 by hand; otherwise findViewHolderForAdapterPosition finds no holder.
        android.support.v7.widget.RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.rv_dialog);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // row is an adapter position; a row outside the laid-out area would give a null holder.
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
    }

    /**
     * What the current tab does after the browser resumes: a link load carries DNT, an intent link
     * opens the store for its app, a page's own window.open opens a tab, the WebView supports
     * multiple windows (open mode "follow page"), it loads images, and a link it loads with headers
     * itself is not loaded again by the WebView.
     */
    private boolean[] tabDoes() {
        // Resuming applies the latest settings to the tab before it is probed.
        BrowserActivity browser = browserController.pause().resume().get();
        idle();
        WebView wv = (WebView) TabManager.getInstance(browser).getCurrentTab().webView.webView.getView();
        android.webkit.WebViewClient client = shadowOf(wv).getWebViewClient();
        // A true return means the tab loads the link itself, with extra headers, instead of
        // letting the WebView load it; this is the sixth flag.
        boolean ownLoad = client.shouldOverrideUrlLoading(wv, "https://news.example/");
        // Headers passed to the latest loadUrl call; the first flag needs DNT set to "1".
        java.util.Map<String, String> headers = shadowOf(wv).getLastAdditionalHttpHeaders();
        // Clears pending starts so that the next intent read comes from the intent link alone.
        shadowOf(browser).clearNextStartedActivities();
        client.shouldOverrideUrlLoading(wv, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end");
        Intent market = shadowOf(browser).getNextStartedActivity();
        boolean windows = wv.getSettings().supportMultipleWindows(), images = wv.getSettings().getLoadsImagesAutomatically();
        int tabs = TabManager.getInstance(browser).getTabCount();
        // onCreateWindow needs a Message whose obj is a WebViewTransport. Its handler is on the
        // main looper, so idle delivers anything the browser sends with it.
        android.os.Message msg = android.os.Message.obtain(new android.os.Handler(Looper.getMainLooper()));
        msg.obj = wv.new WebViewTransport();
        // The two false arguments are isDialog and isUserGesture.
        shadowOf(wv).getWebChromeClient().onCreateWindow(wv, false, false, msg);
        idle();
        // Flag order: DNT header, store intent, new tab from the pop-up, multiple-window support,
        // image loading, own load.
        return new boolean[] {headers != null && "1".equals(headers.get("DNT")),
                market != null && "market://details?id=com.example.scanner".equals(market.getDataString()),
                TabManager.getInstance(browser).getTabCount() > tabs, windows, images, ownLoad};
    }

    /** Privacy and general choices are read back by the tab, the search and the tab button. */
    @Test
    public void privacyAndGeneralChoicesReachTheBrowser() {
        SettingActivity settings = openSettings();
        // With the default settings, only the store intent and image loading are expected to hold.
        assertArrayEquals(new boolean[] {false, true, false, false, true, false}, tabDoes());
        tapRow(settings, R.id.privacy_setting);
        tapRow(settings, R.id.dnt_setting);      // do not track: on
        tapRow(settings, R.id.external_app);     // other apps: blocked
        tapRow(settings, R.id.disable_popwin);   // pop-ups: no longer blocked
        back(settings);
        tapRow(settings, R.id.common_setting);
        GenericSettingActivity general = follow(settings, GenericSettingActivity.class);
        tapRow(general, R.id.openmode);
        pick(0);                                 // follow page
        tapRow(general, R.id.imagemode);
        pick(1);                                 // no images
        tapRow(general, R.id.search_engine);
        pick(1);                                 // Bing
        tapRow(general, R.id.tab_style);
        pick(1);                                 // list
        // the rows name the chosen open mode and engine
        assertEquals(general.getString(R.string.openmode_followpage) + "|Bing",
                ((android.widget.TextView) general.findViewById(R.id.openmode).findViewById(R.id.tv_righttext)).getText()
                + "|" + ((android.widget.TextView) general.findViewById(R.id.search_engine).findViewById(R.id.tv_righttext)).getText());
        // After the choices every flag flips: DNT is sent, the store link is blocked, the pop-up
        // opens a tab, multiple windows are on, images are off, and the tab loads links itself.
        assertArrayEquals(new boolean[] {true, false, true, true, false, true}, tabDoes());

        BrowserActivity browser = browserController.get();
        // Runs the search through the chosen engine; the space in the query must arrive encoded as
        // "+".
        com.melrara.browser.activity.search.SearchActivity search = typeInSearch("red apples");
        search.findViewById(R.id.tv_search_action).performClick();
        idle();
        WebView wv = (WebView) TabManager.getInstance(browser).getCurrentTab().webView.webView.getView();
        assertEquals("https://www.bing.com/search?q=red+apples", shadowOf(wv).getLastLoadedUrl());
        browser.findViewById(R.id.rl_bottom_bar_tab).performClick();
        idle();
        assertTrue(browser.findViewById(R.id.rv_tab_list).isShown());
        // With list style, the tab button shows rv_tab_list; the card pager may be absent or
        // hidden.
        View cards = browser.findViewById(R.id.recycleViewPager);
        assertTrue(cards == null || !cards.isShown());
    }

    private static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        idle();
    }

    /**
     * Fires the list's long-click listener directly, with the list itself passed as the item view
     * and id 0, then clicks a row of the newest PopupWindow. The test below relies on entry 0
     * deleting the item and entry 1 entering edit mode.
     */
    private static void longPressMenu(android.widget.ListView list, int position, int choice) {
        list.getOnItemLongClickListener().onItemLongClick(list, list, position, 0);
        android.widget.ListView menu = (android.widget.ListView) shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, choice, choice);
        idle();
    }

    /** Ad block: the switch shows the white list, the count and its reset; the white list deletes one, then a batch. */
    @Test
    public void adBlockSwitchCountResetAndWhiteList() throws Exception {
        com.melrara.browser.dao.AdvBlockWhiteDao whites = com.melrara.browser.dao.AdvBlockWhiteDao.getInstance();
        // Starts the white list with exactly three hosts and the block counter at 3, so the counts
        // below are known.
        whites.clear();
        for (String host : new String[] {"a.example", "b.example", "c.example"}) {
            com.melrara.browser.bean.AdvBlockWhite w = new com.melrara.browser.bean.AdvBlockWhite();
            w.setHostName(host);
            whites.insert(w);
        }
        AppSettings.getInstance().putIntSetting("AdBlockCnt", 3);
        SettingActivity settings = openSettings();
        tapRow(settings, R.id.adblock);
        android.widget.TextView count = settings.findViewById(R.id.adb_count_text);
        // Looks for the number inside the counter text rather than comparing the whole string.
        assertTrue(count.getText().toString().contains(" 3,"));
        // The white-list row stays invisible until the switch is turned on.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.adb_whitehost_list).getVisibility());
        tapRow(settings, R.id.adblock_enable);
        // Turning ad blocking on asks for confirmation first.
        confirmDialog();
        assertTrue(AppSettings.getInstance().isAdBlock());
        // Resetting the counter also asks for confirmation; afterwards the text shows 0.
        settings.findViewById(R.id.adb_clear).performClick();
        idle();
        confirmDialog();
        assertTrue(count.getText().toString().contains(" 0,"));

        tapRow(settings, R.id.adb_whitehost_list);
        AdvWhiteManageActivity white = follow(settings, AdvWhiteManageActivity.class);
        android.widget.ListView list = white.findViewById(R.id.dv_white_manage_listview);
        // The list is filled asynchronously; this polls up to 50 times, 100 ms each, for three
        // rows.
        for (int i = 0; i < 50 && list.getAdapter().getCount() < 3; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(3, list.getAdapter().getCount());
        // Entry 0 deletes the first host from both the store and the list.
        longPressMenu(list, 0, 0);
        assertEquals(2, whites.queryAll().size());
        assertEquals(2, list.getAdapter().getCount());
        // Enters edit mode, checks one row, then Done leaves edit mode without deleting anything.
        longPressMenu(list, 0, 1);
        list.performItemClick(null, 0, 0);
        tapShown(white.findViewById(R.id.dv_white_manage_bottom_done));
        idle();
        // On entering edit mode again nothing is checked, so the delete button shows its plain
        // label with no count.
        longPressMenu(list, 0, 1);              // edit mode again: nothing is checked
        assertEquals(white.getString(R.string.base_delete),
                ((android.widget.TextView) white.findViewById(R.id.dv_white_manage_bottom_delete)).getText().toString());
        // Checks both remaining rows and deletes them as one batch, leaving the empty view.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        white.findViewById(R.id.dv_white_manage_bottom_delete).performClick();
        idle();
        assertTrue(whites.queryAll().isEmpty());
        assertTrue(white.findViewById(R.id.dv_white_manage_empty).isShown());
    }

    /**
     * About: version, update (the store page in the tab), share, terms, description; seven taps on
     * the icon unlock the developer page, whose rows set their options; leaving it hides the row again.
     */
    @Test
    public void aboutPageEntriesAndDeveloperMode() throws Exception {
        SettingActivity settings = openSettings();
        tapRow(settings, R.id.about);
        // The version row shows the package's versionName with a "v" prefix.
        String version = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName;
        assertEquals("v" + version, ((android.widget.TextView) settings.findViewById(R.id.version)).getText().toString());
        // The store address for this package; share and update both use it.
        String store = "https://play.google.com/store/apps/details?id=" + settings.getPackageName();

        tapRow(settings, R.id.share_to_friends);
        // Share starts a chooser whose wrapped intent carries the store address as text.
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(store, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        // software_service is clicked directly rather than through an inner rootLayout.
        settings.findViewById(R.id.software_service).performClick();
        idle();
        AboutTermsActivity terms = follow(settings, AboutTermsActivity.class);
        // The terms screen puts a MixedWebView as the first child of terms_content, and that view
        // loads the bundled agreement page.
        View page = ((com.melrara.browser.webcore.MixedWebView) ((ViewGroup) terms.findViewById(R.id.terms_content))
                .getChildAt(0)).webView.getView();
        assertEquals("file:///android_asset/page/agreement.html", shadowOf((WebView) page).getLastLoadedUrl());
        tapRow(settings, R.id.app_description);
        DescriptionActivity description = follow(settings, DescriptionActivity.class);
        description.findViewById(R.id.description_mail).performClick();
        // The mail entry starts a mailto: view.
        assertEquals("mailto:contact@mail.example", shadowOf(description).getNextStartedActivity().getDataString());

        // The developer row starts hidden; seven clicks on the icon reveal it.
        assertFalse(settings.findViewById(R.id.developermode).isShown());
        for (int i = 0; i < 7; i++) settings.findViewById(R.id.headimage).performClick();
        idle();
        assertTrue(settings.findViewById(R.id.developermode).isShown());
        tapRow(settings, R.id.developermode);
        // Reads the current value so the toggle can be checked whatever it started as.
        boolean forceVpn = AppSettings.getInstance().isForceVpn();
        tapRow(settings, R.id.dev_vpn);
        assertEquals(!forceVpn, AppSettings.getInstance().isForceVpn());
        // load time on: a finished page runs assets/performancetiming.js
        tapRow(settings, R.id.dev_load);
        WebView tab = (WebView) TabManager.getInstance(browserController.get()).getCurrentTab().webView.webView.getView();
        // The host WebView runs no page lifecycle, so onPageFinished is called by hand after
        // loadUrl.
        tab.loadUrl("https://example.com/");
        shadowOf(tab).getWebViewClient().onPageFinished(tab, "https://example.com/");
        idle();
        try (java.io.InputStream in = settings.getAssets().open("performancetiming.js")) {
            // Reads the whole asset in one token (the "\\A" delimiter) and compares it with the
            // last script the WebView was asked to evaluate.
            assertEquals(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next(), shadowOf(tab).getLastEvaluatedJavascript());
        }
        // This row copies the value from getDhid to the clipboard.
        tapRow(settings, R.id.dev_dhid);
        android.content.ClipboardManager clip = (android.content.ClipboardManager) settings.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals(com.melrara.browser.BrowserApp.getCoreHelper().getDhid(), clip.getPrimaryClip().getItemAt(0).getText());
        // Leaving developer mode turns force-VPN off and hides the row again, while the update row
        // stays.
        tapShown(settings.findViewById(R.id.exit_devmode));
        idle();
        assertFalse(AppSettings.getInstance().isForceVpn());
        assertFalse(settings.findViewById(R.id.developermode).isShown());
        assertNotNull(settings.findViewById(R.id.update));

        // Update finishes the settings screen and loads the store page in the browser's current
        // tab.
        tapRow(settings, R.id.update);
        assertTrue(settings.isFinishing());
        WebView wv = (WebView) TabManager.getInstance(browserController.get()).getCurrentTab().webView.webView.getView();
        assertEquals(store, shadowOf(wv).getLastLoadedUrl());
    }

    /**
     * Sums requests to both suggestion endpoints, so the checks hold whichever engine is current.
     */
    private static int suggestRequests(StandInServer server) {
        return server.received("www.google.com", "/complete/search").size()
                + server.received("suggestion.baidu.com", "/su").size();
    }

    /**
     * Clicking the search bar starts SearchActivity. The text is set directly, and the idle that
     * follows lets any suggestion lookup begin.
     */
    private com.melrara.browser.activity.search.SearchActivity typeInSearch(String text) {
        BrowserActivity browser = browserController.get();
        browser.findViewById(R.id.layout_search).performClick();
        idle();
        com.melrara.browser.activity.search.SearchActivity search =
                follow(browser, com.melrara.browser.activity.search.SearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText(text);
        idle();
        return search;
    }
}
