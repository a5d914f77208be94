/*
 * Checks CrashReporter as BrowserApp starts it: a Java crash is stored under files/crashlog and
 * uploaded once an activity comes to the front on Wi-Fi, a main-thread hang is written as an ANR
 * report, and a native dump in files/dmp is uploaded as multipart after a screen-off broadcast.
 * The reporter is a process-wide singleton with an ANR watchdog thread and the default
 * uncaught-exception handler, so forgetReporter clears all three before the class and after each
 * test, and start() waits for the app to create a new reporter. Private state is read by
 * reflection through field, and the local await sleeps in real time without idling the looper.
 */
package com.elbebex.crashlytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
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
import com.melrara.browser.BrowserApp;
import com.melrara.browser.report.CrashReportConfig;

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
import org.junit.BeforeClass;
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
    /**
     * Both upload paths go to this host: fa.do for form reports and cfa.do for dumps.
     */
    private static final String HOST = "bug.crashhost.example";

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    /** An earlier test class's app started the process-wide reporter: this class's apps start their own. */
    @BeforeClass
    public static void forgetEarlierReporter() throws Exception {
        forgetReporter();
    }

    @Before
    public void start() throws Exception {
        server = StandInServer.get();
        // Clearing the recorded requests keeps earlier tests' uploads from satisfying this test's
        // waits.
        server.clearReceived();
        // BrowserApp.onCreate starts it off the main thread with its CrashReportConfig
        CrashReporter reporter = await(CrashReporterTest::reporter);
        // The reporter must be built with this application and with the app's CrashReportConfig.
        assertSame(app, field(reporter, "appContext"));
        assertTrue(field(reporter, "config") instanceof CrashReportConfig);
    }

    @After
    public void end() throws Exception {
        forgetReporter();
    }

    private static Object field(Object owner, String name) throws Exception {
        // A Class owner reads a static field with a null target, and any other owner reads an
        // instance field; only fields declared on that exact class are found, not inherited ones.
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    private static CrashReporter reporter() throws Exception {
        return (CrashReporter) field(CrashReporter.class, "instance");
    }

    /** The reporter is a process singleton: stop its watchdog and handler so the next app starts afresh. */
    private static void forgetReporter() throws Exception {
        CrashReporter reporter = reporter();
        if (reporter != null) {
            // The old watchdog thread is interrupted so that it does not run on beside the next
            // reporter's watchdog.
            Thread watchdog = (Thread) field(reporter, "anrWatchdog");
            if (watchdog != null) {
                watchdog.interrupt();
            }
        }
        Field instance = CrashReporter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The next reporter then starts from no default handler and sets its own.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void crashOnWorkerThreadIsStoredThenUploadedWhenTheAppComesToTheFront() throws Exception {
        // The worker's exception goes to the reporter's handler on the dying thread, so the crash
        // file exists by the time join returns.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("worker broke");
        });
        worker.start();
        worker.join();
        File store = new File(app.getFilesDir(), "crashlog");
        assertEquals(1, store.listFiles().length);

        onWifi();
        // Wi-Fi plus an activity coming to the front is what triggers the upload of the stored
        // crash.
        Robolectric.buildActivity(Activity.class).setup();
        List<StandInServer.Request> sent = await(() -> server.received(HOST, "/dc/fa.do"));

        assertTrue(sent.get(0).secure);
        Map<String, String> form = CrashApi.form(sent.get(0));
        assertEquals("00500101", form.get("pid"));
        assertEquals(BrowserApp.getCoreHelper().getDhid(), form.get("dhid"));
        assertEquals(BrowserApp.getCoreHelper().getAppId(), form.get("appId"));
        assertEquals("w", form.get("netModel"));
        // sign must equal CrashUtils.sign over every other field with an empty key, so the check
        // rebuilds the form without sign.
        assertEquals(CrashUtils.sign(withoutSign(form), ""), form.get("sign"));
        JSONObject report = new JSONObject(form.get("msg"));
        assertEquals("1", report.getString("type"));
        assertEquals("java.lang.IllegalStateException", report.getString("exceptionClassName"));
        assertEquals("worker broke", report.getString("exceptionMessage"));
        assertTrue(report.getString("stackTrace").contains("CrashReporterTest"));
        assertEquals(app.getPackageName(), report.getString("packageName"));
        // After the upload the stored crash file is deleted.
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
        // Type "2" marks the hang, and its stack names this test method, because the main thread
        // is stuck in the poll above.
        assertEquals("2", report.getString("type"));
        assertEquals(AnrEvent.class.getName(), report.getString("exceptionClassName"));
        assertTrue(report.getString("stackTrace").contains("mainThreadHangInTheForegroundIsStoredAsAnAnr"));
        // Idling lets any upload posted by the foreground change run before the check that nothing
        // was sent off Wi-Fi.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.received(HOST, "/dc/fa.do").isEmpty());
    }

    @Test
    public void nativeDumpIsUploadedAsMultipartOnScreenOff() throws Exception {
        File dmp = new File(app.getFilesDir(), "dmp");
        dmp.mkdirs();
        // Eight bytes are written, so the upload's dmpSize part must read "8".
        byte[] dump = {'M', 'D', 'M', 'P', 0, 1, 2, (byte) 0xff};
        Files.write(new File(dmp, "1.dmp").toPath(), dump);

        onWifi();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        List<StandInServer.Request> sent = await(() -> server.received(HOST, "/dc/cfa.do"));

        assertTrue(sent.get(0).secure);
        Map<String, byte[]> parts = CrashApi.parts(sent.get(0));
        assertEquals("8", new String(parts.get("dmpSize"), StandardCharsets.UTF_8).trim());
        byte[] file = parts.get("file");
        byte[] head = new byte[dump.length];
        // Only the leading bytes are compared, since the file part may hold more than the dump.
        System.arraycopy(file, 0, head, 0, dump.length);
        assertArrayEquals(dump, head);
        // The dump file is deleted once it has been sent.
        await(() -> dmp.listFiles().length == 0 ? sent : null);
        assertFalse(new File(dmp, "1.dmp").exists());
    }

    private void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected TYPE_WIFI network is what the form reports as netModel "w".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static Map<String, String> withoutSign(Map<String, String> form) {
        // Works on a copy so the caller's map keeps its sign entry.
        form = new java.util.HashMap<>(form);
        form.remove("sign");
        return form;
    }

    /** Polls (up to 15 s) until the value is non-null and, for a list, non-empty. */
    private static <T> T await(Callable<T> value) throws Exception {
        // 150 rounds of 100 ms; an empty list counts as not ready, so server.received can be
        // polled directly, and the timeout throws instead of returning null.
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
