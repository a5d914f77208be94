/*
 * Loads the ndk_monitor native library once, when the class is first used. A lazily created
 * singleton then gives that library the absolute path of a crash output directory under the app's
 * files directory. init runs only if the library loaded and init has not already succeeded. It
 * creates the directory when needed and calls the native setNativeCrashDir with the path. It sets
 * initialized only after that call returns.
 */
package com.elbebex.crashlytics.ndk;

import android.content.Context;

import java.io.File;

/**
 * Java 层提供给 App 的接口
 */
public class NdkMonitor {

    // 单例获取
    private static volatile NdkMonitor instance;

    public boolean initialized = false;

    public File crashDir; // native crash 记录的输出目录

    public static NdkMonitor getInstance() {
        if (instance == null) {
            synchronized (NdkMonitor.class) {
                if (instance == null) {
                    instance = new NdkMonitor();
                }
            }
        }

        return instance;
    }

    private NdkMonitor() {
    }

    /**
     * @param context
     * @param outDir 相对于 files 目录的子目录名，为空时使用 "dmp"
     * @return 是否初始化成功
     */
    public final boolean init(Context context, String outDir) {
        // A second call after success, or any call after the library failed to load, returns false
        // and leaves crashDir unchanged.
        if (initialized || !libraryLoaded) {
            return false;
        }

        // outDir must not be null, since length() is called on it. "" selects files/dmp and
        // "crash" selects files/crash.
        if (outDir.length() == 0) {
            crashDir = new File(context.getFilesDir(), "dmp");
        } else {
            crashDir = new File(context.getFilesDir(), outDir);
        }
        if (!crashDir.exists()) {
            // mkdir creates only the last path element, so a nested name such as "a/b" fails
            // unless files/a already exists.
            if (!crashDir.mkdir()) {
                return false;
            }
        }

        try {
            setNativeCrashDir(crashDir.getAbsolutePath());
        } catch (UnsatisfiedLinkError errors) {
            errors.printStackTrace();
            return false;
        }

        initialized = true;

        return true;
    }

    /**
     * Set the path for Native Crash
     *
     * @param path 崩溃目录路径
     */
    private native int setNativeCrashDir(String path);

    /**
     * Must stay above the static block: static initializers run in source order, so placed below
     * it this false would overwrite the true set there.
     */
    private static boolean libraryLoaded = false;

    static {
        // 加载 JNI 层库
        try {
            System.loadLibrary("ndk_monitor");
            libraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
