package com.elbebex.crashlytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.elbebex.crashlytics.anr.AnrEvent;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.CrashApi;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    private static final String HOST = "bug.crashhost.example";

    /**
     * Built the way com.melrara.browser.report.CrashReportConfig builds its values (same URLs, no
     * sign key). That class can't compile yet: it reads NetworkHelper (#4) through BrowserApp (#7).
     */
    static final class AppCrashConfig extends CrashConfig {
        AppCrashConfig(Context context) {
            super(context);
        }

        @Override public String getSignKey() { return ""; }
        @Override public String getDhid() { return "dhid-1"; }
        @Override public String getUhid() { return "user-1"; }
        @Override public String getUserToken() { return ""; }
        @Override public String getMapSp() { return ""; }
        @Override public String getLongi() { return ""; }
        @Override public String getAppId() { return "app-1"; }
        @Override public String getChanId() { return "chan-1"; }
        @Override public String getOrigChanId() { return "chan-1"; }
        @Override public String getMac() { return "02:00:00:00:00:01"; }
        @Override public String getImei() { return "imei-1"; }
        @Override public String getReportUrl() { return "http://bug.crashhost.example/dc/fa.do"; }
        @Override public String getDumpUrl() { return "http://bug.crashhost.example/dc/cfa.do"; }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Thread.UncaughtExceptionHandler originalHandler = Thread.getDefaultUncaughtExceptionHandler();
    private StandInServer server;

    @Before
    public void start() {
        server = StandInServer.get();
        server.clearReceived();
        CrashlyticsSetup.init(app, new AppCrashConfig(app));
    }

    @After
    public void forgetReporter() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(originalHandler);
        Field instance = CrashReporter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void crashOnWorkerThreadIsStoredThenUploadedWhenTheAppComesToTheFront() throws Exception {
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("worker broke");
        });
        worker.start();
        worker.join();
        File store = new File(app.getFilesDir(), "crashlog");
        assertEquals(1, store.listFiles().length);

        onWifi();
        Robolectric.buildActivity(Activity.class).setup();
        List<StandInServer.Request> sent = await(() -> server.received(HOST, "/dc/fa.do"));

        Map<String, String> form = CrashApi.form(sent.get(0));
        assertEquals("00500101", form.get("pid"));
        assertEquals("dhid-1", form.get("dhid"));
        assertEquals("w", form.get("netModel"));
        assertEquals(CrashUtils.sign(withoutSign(form), ""), form.get("sign"));
        JSONObject report = new JSONObject(form.get("msg"));
        assertEquals("1", report.getString("type"));
        assertEquals("java.lang.IllegalStateException", report.getString("exceptionClassName"));
        assertEquals("worker broke", report.getString("exceptionMessage"));
        assertTrue(report.getString("stackTrace").contains("CrashReporterTest"));
        assertEquals(app.getPackageName(), report.getString("packageName"));
        await(() -> store.listFiles().length == 0 ? sent : null);
    }

    @Test
    public void mainThreadHangInTheForegroundIsStoredAsAnAnr() throws Exception {
        Robolectric.buildActivity(Activity.class).setup(); // foreground; not on Wi-Fi: nothing is sent
        File store = new File(app.getFilesDir(), "crashlog");
        File[] saved = await(() -> { // this test thread is Robolectric's main thread: it hangs here
            File[] files = store.listFiles();
            return files != null && files.length > 0 ? files : null;
        });
        JSONObject report = new JSONObject(new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8));
        assertEquals("2", report.getString("type"));
        assertEquals(AnrEvent.class.getName(), report.getString("exceptionClassName"));
        assertTrue(report.getString("stackTrace").contains("mainThreadHangInTheForegroundIsStoredAsAnAnr"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.received(HOST, "/dc/fa.do").isEmpty());
    }

    @Test
    public void nativeDumpIsUploadedAsMultipartOnScreenOff() throws Exception {
        File dmp = new File(app.getFilesDir(), "dmp");
        dmp.mkdirs();
        byte[] dump = {'M', 'D', 'M', 'P', 0, 1, 2, (byte) 0xff};
        Files.write(new File(dmp, "1.dmp").toPath(), dump);

        onWifi();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        List<StandInServer.Request> sent = await(() -> server.received(HOST, "/dc/cfa.do"));

        Map<String, byte[]> parts = CrashApi.parts(sent.get(0));
        assertEquals("8", new String(parts.get("dmpSize"), StandardCharsets.UTF_8).trim());
        byte[] file = parts.get("file");
        byte[] head = new byte[dump.length];
        System.arraycopy(file, 0, head, 0, dump.length);
        assertArrayEquals(dump, head);
        await(() -> dmp.listFiles().length == 0 ? sent : null);
        assertFalse(new File(dmp, "1.dmp").exists());
    }

    private void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static Map<String, String> withoutSign(Map<String, String> form) {
        form = new java.util.HashMap<>(form);
        form.remove("sign");
        return form;
    }

    /** Polls (up to 15 s) until the value is non-null and, for a list, non-empty. */
    private static <T> T await(Callable<T> value) throws Exception {
        for (int i = 0; i < 150; i++) {
            T v = value.call();
            if (v != null && !(v instanceof List && ((List<?>) v).isEmpty())) {
                return v;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }
}
