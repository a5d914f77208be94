/*
 * Gathers device, network and package facts for an Android VPN SDK, calls the activation endpoint,
 * and keeps a cached list of valid IPsec server nodes on disk. buildHeaders feeds activate, whose
 * JSON reply fills a ServerTag and may store account credentials. getVpnAccount and getVpnPassword
 * fall back to generateRandomToken when nothing is stored. The server cache is Java-serialized and
 * written either encrypted, with the app signature hash as key material, or plain. The boolean
 * "valid_ipsec_server_encryption" in the "vpn_prefs" store records which mode was used, and
 * isRooted plus the per-country block from getEncryptConfig decide whether plain mode is allowed.
 * cachedCountryIso is static state filled by getCountryIso and read by getCachedCountryIso.
 */
package co.mellevel.lib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import co.mellevel.lib.AppConfig;
import co.mellevel.lib.model.ServerNode;
import co.mellevel.lib.model.ServerTag;
import co.mellevel.lib.server.http.ApiRequests;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class VpnUtils {

    /**
     * Last value computed by getCountryIso, including the "??" fallback; volatile so a write on
     * one thread is visible to readers on other threads.
     */
    private static volatile String cachedCountryIso;

    /**
     * Builds a 20-character token: 't', then 18 random hex digits, then one check digit computed
     * over those digits.
     */
    private static String generateRandomToken() {
        final char[] hexDigits = "0123456789abcdef".toCharArray();
        int base = hexDigits.length;
        int num = 18;
        StringBuilder sb = new StringBuilder(20);
        sb.append('t');

        Random random = new SecureRandom();
        byte[] randomBytes = new byte[num];
        final int[] value = new int[num];
        random.nextBytes(randomBytes);
        for (int i = 0; i < randomBytes.length; i++) {
            // 256 is a multiple of 16, so reducing each random byte mod 16 gives every hex digit
            // with equal chance.
            value[i] = (randomBytes[i] & 255) % base;
        }

        // Running check state, kept in 0..16. Example: starting from 16, digit 3 gives index
        // (3+16)%16=3 and sum 6; then digit 10 gives index (10+6)%16=0, raised to 16, and sum
        // 32%17=15.
        int sum = base;
        for (int i = 0; i < value.length; i++) {
            int index = value[i];
            char c = hexDigits[index];
            sb.append(c);
            index = (index + sum) % base;
            // Mapping 0 to 16 keeps index in 1..16; because 17 is prime, doubling such a value mod
            // 17 never gives 0.
            if (index == 0) {
                index = base;
            }
            sum = (index * 2) % (base + 1);
        }
        // append checksum
        char c;
        // For sum 2..16 the check digit is hexDigits[17 - sum], e.g. sum 15 gives hexDigits[2] =
        // '2'; sums 0 and 1 would index 17 and 16, past the table, so they get fixed characters
        // instead.
        if (sum == 0) {
            c = '1';
        } else if (sum == 1) {
            c = '0';
        } else {
            c = hexDigits[base + 1 - sum];
        }
        sb.append(c);
        return sb.toString();
    }

    /**
     * True when Superuser.apk exists on any device, or, on a device isEmulator does not flag, when
     * the build tags contain "test-keys" or an su binary is present in /system/xbin.
     */
    public static boolean isRooted(Context context) {
        boolean emulator = isEmulator(context);
        return (!emulator && Build.TAGS != null && Build.TAGS.contains("test-keys")) ||
                new File("/system/app/Superuser.apk").exists() || (!emulator && new File("/system/xbin/su").exists());
    }

    @SuppressLint("HardwareIds")
    private static boolean isEmulator(Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return "sdk".equals(Build.PRODUCT) || "google_sdk".equals(Build.PRODUCT) || android_id == null;
    }

    /**
     * Sends the buildHeaders map to ApiRequests.activate and turns the JSON reply into a
     * ServerTag, with "token" as name and "user_id" as count. Returns null for an empty reply or a
     * JSONException, which also covers a missing "token" or a non-integer "user_id".
     */
    public static ServerTag activate(Context context) {
        try {
            Map<String, String> headers = buildHeaders(context);
            String resp = ApiRequests.activate(context, headers);
            if (!TextUtils.isEmpty(resp)) {
                ServerTag serverTag = new ServerTag();
                JSONObject jsonObject = new JSONObject(resp);
                serverTag.name = jsonObject.getString("token");
                serverTag.count = jsonObject.getInt("user_id");
                // Name and password are optional in the reply; a present but empty value is not
                // stored.
                if (jsonObject.has("user_name") && !TextUtils.isEmpty(jsonObject.getString("user_name"))) {
                    AccountPreferences.saveAccount(context, jsonObject.getString("user_name"));
                }

                if (jsonObject.has("user_passwd") &&
                        !TextUtils.isEmpty(jsonObject.getString("user_passwd"))) {
                    AccountPreferences.savePassword(context, jsonObject.getString("user_passwd"));
                }
                return serverTag;
            }
        } catch (JSONException e) {
            AppLog.logErrorWithThrowable("activate", "activate exception", e);
        }
        return null;
    }

    @SuppressLint("MissingPermission")
    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return "null_connect_manager";

        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) return "Wifi";
        if (mobileNetworkInfo != null && mobileNetworkInfo.isConnected()) {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) return "null_tel_manager";

            switch (telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                // Any mobile subtype not listed above lands here.
                default:
                    return "Unknown_Mobile_Type";
            }
        }
        if (wifiNetworkInfo == null) return "null_wifi";
        if (mobileNetworkInfo == null) return "null_mobile";
        return "No_Network";
    }

    @SuppressLint("MissingPermission")
    public static boolean isNetworkConnected(Context context) {
        if (context == null) return false;

        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) return false;

            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Throwable throwable) {
            return true;
        }
    }

    /**
     * Returns the network country code in upper case (e.g. "de" becomes "DE"), or "??" when it is
     * not exactly two characters. Only the TelephonyManager path updates cachedCountryIso; a null
     * context or missing service returns "??" without caching.
     */
    public static String getCountryIso(Context context) {
        if (context == null) return "??";

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) return "??";

        String iso = tm.getNetworkCountryIso();
        if (iso != null && iso.length() == 2) {
            iso = iso.toUpperCase(Locale.US);
        } else {
            iso = "??";
        }
        cachedCountryIso = iso;
        return iso;
    }

    /**
     * Because "??" is non-empty, a cached fallback is reused too; TelephonyManager is queried
     * again only while nothing has been cached.
     */
    public static String getCachedCountryIso(Context context) {
        return TextUtils.isEmpty(cachedCountryIso) ? getCountryIso(context) : cachedCountryIso;
    }

    /**
     * Picks the per-country block of the "encrypt_config" app config, keyed by lower-case ISO code
     * ("US" looks up "us"), otherwise the "default" block. Returns null when the config is absent,
     * and also when the matched key holds a non-object value, because that case does not fall back
     * to "default".
     */
    public static JSONObject getEncryptConfig(Context context) {
        JSONObject jsonObject = AppConfig.getInstance().getConfigObject("encrypt_config");
        if (jsonObject != null) {
            String country = getCachedCountryIso(context).toLowerCase(Locale.US);
            if (jsonObject.has(country)) {
                return jsonObject.optJSONObject(country);
            } else {
                return jsonObject.optJSONObject("default");
            }
        }
        return null;
    }

    @SuppressLint("WrongConstant")
    static String getMetaString(Context context, String key) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            String value = applicationInfo.metaData.getString(key);
            if (value != null && value.length() > 0) {
                return value;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressLint("PackageManagerGetSignatures")
    public static String getSignatureHash(Context ctx) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                md.update(signature.toByteArray());
                final String s = Base64.encodeToString(md.digest(), 0);
                if (!TextUtils.isEmpty(s)) {
                    return s.trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "-";
    }

    @SuppressLint("WrongConstant")
    public static int getMetaInt(Context context, String key) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            int value = applicationInfo.metaData.getInt(key);
            if (value != 0) {
                return value;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Builds the request headers for ApiRequests. Token and id come from manifest meta-data and
     * are null when absent, which HashMap stores as is. The version and user-agent values are
     * fixed strings.
     */
    public static Map<String, String> buildHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-App-Token", getMetaString(context, "vpn_app_token"));
        headers.put("X-App-Id", getMetaString(context, "vpn_app_id"));
        headers.put("X-App-Package-Name", context.getPackageName());
        headers.put("X-App-Ver-Code", "4");
        headers.put("X-App-Ver-Name", "0.9.4");
        headers.put("Accept-Encoding", "gzip");
        // Nonce is the first draw, in 0..9999999, from a Random seeded with the current
        // millisecond.
        headers.put("X-Nonce", String.valueOf(new Random(System.currentTimeMillis()).nextInt(10000000)));
        // Locale.toString uses the underscore form, e.g. "en_US".
        headers.put("Accept-Language", Locale.getDefault().toString());
        headers.put("User-Agent", "VpnSDK/0.9.4(Android)");
        return headers;
    }

    /**
     * Reads "vpn_account" from "vpn_share_preference"; when it is missing or empty, a new
     * generateRandomToken value is passed to AccountPreferences.saveAccount and returned.
     */
    public static String getVpnAccount(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences("vpn_share_preference",
                        Context.MODE_PRIVATE);
        String vpnAccount = preferences.getString("vpn_account", null);
        if (TextUtils.isEmpty(vpnAccount)) {
            vpnAccount = generateRandomToken();
            AccountPreferences.saveAccount(context, vpnAccount);
        }
        return vpnAccount;
    }

    /**
     * Same pattern as getVpnAccount for the "vpn_password" key, with the new token handed to
     * AccountPreferences.savePassword.
     */
    public static String getVpnPassword(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences("vpn_share_preference",
                        Context.MODE_PRIVATE);
        String vpnPassword = preferences.getString("vpn_password", null);
        if (TextUtils.isEmpty(vpnPassword)) {
            vpnPassword = generateRandomToken();
            AccountPreferences.savePassword(context, vpnPassword);
        }
        return vpnPassword;
    }

    @SuppressLint("GetInstance")
    static byte[] encryptAes(byte[] plainText, final String key) {
        if (plainText == null || TextUtils.isEmpty(key) || key.length() < 24) {
            return null;
        }
        byte[] encrypted = null;
        try {
            SecretKeySpec skeyspec = new SecretKeySpec(key.substring(0, 24).getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeyspec);
            encrypted = cipher.doFinal(plainText);
        } catch (Exception e) {
            // ignore, null is returned
        }
        return encrypted;
    }

    @SuppressLint("GetInstance")
    static byte[] decryptAes(Context context, byte[] encrypted, final String key, String pkg) {
        byte[] original = null;
        if (TextUtils.isEmpty(key) || key.length() < 24) {
            return original;
        }
        try {
            SecretKeySpec skeyspec = new SecretKeySpec(key.substring(0, 24).getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeyspec);
            original = cipher.doFinal(encrypted);
        } catch (Exception e) {
            if (!TextUtils.isEmpty(pkg)) {
                VpnUtils.getPrefs(context).edit().putBoolean(pkg, false).apply();
            }
        }
        return original;
    }

    /**
     * Store shared by the *2 accessors and the server-cache encryption flag, separate from the
     * "vpn_share_preference" store that holds credentials.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE);
    }

    /**
     * apply() commits to disk asynchronously, but a later read in the same process already sees
     * the value in memory.
     */
    public static void putString2(Context context, final String pkg, final String value) {
        getPrefs(context).edit().putString(pkg, value).apply();
    }

    public static String getString2(Context context, final String pkg) {
        final SharedPreferences sharedPreferences = getPrefs(context);
        return sharedPreferences.getString(pkg, null);
    }

    public static void putLong2(Context context, final String pkg, final long value) {
        getPrefs(context).edit().putLong(pkg, value).apply();
    }

    public static long getLong2(Context context, final String pkg) {
        final SharedPreferences sharedPreferences = getPrefs(context);
        // A missing key reads as 0, the same as a stored 0.
        return sharedPreferences.getLong(pkg, 0);
    }

    public static void saveValidIpsecServers(Context context, List<ServerNode> serverNodes) {
        final String serverFileName = getFilePath(context, "server_valid_cached_ipsec.ser");
        // An empty list only removes the cache file and leaves the encryption flag untouched.
        if (serverNodes.isEmpty()) {
            File file = new File(serverFileName);
            if (file.exists()) file.delete();
            return;
        }

        // The flag defaults to true, so encryption stays on unless it was stored as false; even
        // then a rooted device or a country config marking it mandatory turns it back on. Once
        // true, a save never turns it off.
        boolean encrypted = getPrefs(context).getBoolean("valid_ipsec_server_encryption", true);
        if (!encrypted) {
            final JSONObject encryptConfig = VpnUtils.getEncryptConfig(context);
            encrypted = isRooted(context) ||
                    (encryptConfig != null && encryptConfig.optBoolean("valid_ipsec_server_mandatory", false));
        }
        if (encrypted) {
            final String signatureHash = VpnUtils.getSignatureHash(context);
            try {
                // Java serialization of the whole list, so every ServerNode in it must be
                // serializable or the write is silently skipped.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutput oos = new ObjectOutputStream(baos);
                oos.writeObject(serverNodes);
                oos.flush();
                final byte[] bytes = baos.toByteArray();
                oos.close();
                baos.close();
                // The signature hash from getSignatureHash is passed as key material;
                // loadValidIpsecServers passes the same value when reading.
                EncryptedFileStore.writeEncryptedBytes(serverFileName, bytes, signatureHash);
            } catch (Exception e) {
                // ignore
            }
        } else {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutput oos = new ObjectOutputStream(baos);
                oos.writeObject(serverNodes);
                oos.flush();
                final byte[] bytes = baos.toByteArray();
                oos.close();
                baos.close();
                EncryptedFileStore.writeBytes(serverFileName, bytes);
            } catch (Exception e) {
                // ignore
            }
        }
        // The chosen mode is recorded even when writing failed, so loadValidIpsecServers reads
        // with the matching method.
        getPrefs(context).edit().putBoolean("valid_ipsec_server_encryption", encrypted).apply();
    }

    @SuppressWarnings("unchecked")
    public static List<ServerNode> loadValidIpsecServers(Context context) {
        final String serverFileName = getFilePath(context, "server_valid_cached_ipsec.ser");
        final JSONObject encryptConfig = VpnUtils.getEncryptConfig(context);
        // key of the flag that is cleared when decryption fails
        final String pkg = !isRooted(context) && encryptConfig != null &&
                !encryptConfig.optBoolean("valid_ipsec_server_mandatory", false) ?
                "valid_ipsec_server_encryption" : null;

        final boolean encrypted = getPrefs(context).getBoolean("valid_ipsec_server_encryption", true);
        final List<ServerNode> savedServers = encrypted ?
                EncryptedFileStore.readEncryptedObjectList(context, serverFileName, VpnUtils.getSignatureHash(context), pkg) :
                EncryptedFileStore.readObjectList(serverFileName);
        if (!savedServers.isEmpty()) {
            return savedServers;
        }

        File file = new File(serverFileName);
        if (file.exists()) file.delete();
        return new ArrayList<>();
    }

    /**
     * Absolute path of fileName inside the app's internal files directory.
     */
    public static String getFilePath(Context context, String fileName) {
        return context.getFilesDir().getAbsolutePath() + File.separator + fileName;
    }

}
