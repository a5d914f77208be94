/*
 * Runs the web page file upload flow. chooseFile gets camera and storage permission, keeps the web
 * view's callback, and launches a chooser that combines a content picker with capture intents
 * matching the accepted type. The activity must pass its result for request code 100 to
 * onFileChosen, which answers the saved callback once and clears it. The two static fields carry
 * the state between these calls.
 */
package com.melrara.browser.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.elbebex.webviewsdk.webview_compats.IValueCallback;
import com.elbebex.webviewsdk.webview_compats.WebChromeListener;
import com.melrara.api.utils.FileUtils;
import com.melrara.api.utils.DisplayUtils;
import com.melrara.browser.BrowserApp;
import com.melrara.browser.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class FileChooserUtils {

    /**
     * The callback waiting for an answer; null means no upload is in progress.
     */
    private static IValueCallback<Object> uploadCallback;
    /**
     * Output location of the last image capture intent. It is set whenever that intent is built,
     * even if the user then picks something else.
     */
    private static Uri pendingPhotoUri;

    /**
     * Create an image capture intent whose photo is saved into the "upload-photos" cache directory.
     */
    private static Intent createImageCaptureIntent() {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = new File(FileUtils.getCacheDir(), "upload-photos");
        if (!dir.exists()) dir.mkdirs();
        // The file name is the current time in milliseconds, so each capture gets a new file.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            pendingPhotoUri = FileProvider.getUriForFile(BrowserApp.getAppContext(), BrowserApp.getAppContext().getPackageName() + ".provider", file);
        } else {
            pendingPhotoUri = Uri.fromFile(file);
        }
        captureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, pendingPhotoUri);
        // The grant flags let the camera app write the photo to the content URI.
        captureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return captureIntent;
    }

    public static Intent createVideoCaptureIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    public static Intent createAudioCaptureIntent() {
        return new Intent(android.provider.MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    /**
     * Adds the capture intents as extra options in a system chooser; the caller supplies the main
     * picker as EXTRA_INTENT. The activity is used only for the title text.
     */
    public static Intent createChooserIntent(Activity activity, Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, activity.getString(R.string.web_choose_upload));
        return chooser;
    }

    /**
     * Content picker limited to openable items of the given MIME filter; multiple asks the picker
     * to allow several selections.
     */
    public static Intent createContentIntent(String filter, boolean multiple) {
        final Intent content = new Intent(Intent.ACTION_GET_CONTENT);
        content.addCategory(Intent.CATEGORY_OPENABLE);
        content.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        content.setType(filter);
        return content;
    }

    @SuppressWarnings({"ResultOfMethodCallIgnored", "ConstantConditions"})
    public static void onFileChosen(Activity activity, int resultCode, Intent intent) {
        // A result with no pending callback is dropped, and pendingPhotoUri is left as it was.
        if (uploadCallback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            try {
                // RESULT_OK with no intent is taken as a camera capture into pendingPhotoUri. A
                // null intent with no pending photo throws in the else branch, and the outer catch
                // answers null.
                if (intent == null && pendingPhotoUri != null) {
                    try {
                        File file = null;
                        if ("file".equals(pendingPhotoUri.getScheme())) {
                            file = new File(pendingPhotoUri.getPath());
                        } else {
                            // For a content URI, its last segment is the file name in the
                            // "upload-photos" cache directory.
                            file = new File(new File(FileUtils.getCacheDir(), "upload-photos"), pendingPhotoUri.getLastPathSegment());
                        }
                        String imagePath = file.getAbsolutePath();

                        int maxWidth = DisplayUtils.getScreenWidth();    //最大宽度
                        int maxHeight = DisplayUtils.getScreenHeight();  //最大高度
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // The first pass decodes only the bounds, to read the size without
                        // allocating pixels.
                        opts.inJustDecodeBounds = true;
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opts);
                        int imgHeight = opts.outHeight;
                        int imgWidth = opts.outWidth;
                        int inSampleSize = 0;
                        if (imgHeight > maxHeight || imgWidth > maxWidth) {
                            float heightRatio = (float) imgHeight / (float) maxHeight;
                            float widthRatio = (float) imgWidth / (float) maxWidth;
                            // The sample size is the smaller ratio, truncated. A 3000x4000 (w x h)
                            // photo on a 1080x1920 screen gives min(2.08, 2.78) = 2 and decodes at
                            // 1500x2000. Ratios below 2 decode at full size.
                            inSampleSize = (int) Math.min(heightRatio, widthRatio);
                        }
                        opts.inSampleSize = inSampleSize > 1 ? inSampleSize : 1;
                        opts.inJustDecodeBounds = false;
                        bitmap = BitmapFactory.decodeFile(imagePath, opts);
                        // The JPEG at quality 70 overwrites the captured file in place. Errors in
                        // this block are only printed, and the upload goes on with whatever the
                        // file then holds.
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                        } finally {
                            out.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Opening the URI for reading checks that the photo exists. If it does
                        // not, the callback gets null and both fields are reset.
                        ParcelFileDescriptor pfd = activity.getContentResolver().openFileDescriptor(pendingPhotoUri, "r");
                        if (pfd != null) pfd.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        uploadCallback.onResult(null);
                        uploadCallback = null;
                        pendingPhotoUri = null;
                        return;
                    }

                    try {
                        // The callback first gets a single Uri. If that throws, it is called again
                        // with a one-element array.
                        uploadCallback.onResult(pendingPhotoUri);
                    } catch (Exception err) {
                        uploadCallback.onResult(new Uri[]{pendingPhotoUri});
                    }
                } else {
                    String result = intent.getDataString();
                    Uri[] uris = null;
                    if (Build.VERSION.SDK_INT >= 16) {
                        // Multi-select results arrive in ClipData, one URI per item. Otherwise the
                        // single data string is used, and with neither the callback receives null.
                        // Below API 16 uris stays null.
                        ClipData clipData = intent.getClipData();
                        if (clipData != null) {
                            uris = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                uris[i] = item.getUri();
                            }
                        } else {
                            if (result != null) {
                                uris = new Uri[]{Uri.parse(result)};
                            }
                        }
                    }
                    uploadCallback.onResult(uris);
                }
            } catch (Exception e) {
                e.printStackTrace();
                uploadCallback.onResult(null);
            }
            uploadCallback = null;
        } else {
            uploadCallback.onResult(null);
        }

        // Every path that reaches this point resets both fields, ending the upload.
        uploadCallback = null;
        pendingPhotoUri = null;
    }

    @SuppressLint("InlinedApi")
    @SuppressWarnings("unchecked")
    public static void chooseFile(Activity activity,
                                  IValueCallback<?> callback,
                                  String originType,
                                  WebChromeListener.FileChooserParams fileChooserParams) {
        // The callback is stored only after permission is granted. On denial the new callback gets
        // null and any older pending one stays in place.
        String[] uploadPermissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionUtils.requestPermissions(activity, uploadPermissions, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                // An older upload that never got its answer is completed with null before the new
                // callback replaces it.
                if (uploadCallback != null) {
                    uploadCallback.onResult(null);
                }
                uploadCallback = (IValueCallback<Object>) callback;

                List<Intent> extraIntents = new ArrayList<>();

                String type = originType;
                if (TextUtils.isEmpty(type.trim())) {
                    type = "*/*";
                }
                if (type.equals("*/*") || type.contains("image")) {
                    extraIntents.add(createImageCaptureIntent());
                }

                if (type.equals("*/*") || type.contains("video")) {
                    extraIntents.add(createVideoCaptureIntent());
                }

                if (type.equals("*/*") || type.contains("audio")) {
                    extraIntents.add(createAudioCaptureIntent());
                }
                Intent chooserIntent = createChooserIntent(activity, extraIntents.toArray(new Intent[extraIntents.size()]));

                boolean multiple = false;
                // On API 21 and up fileChooserParams must be non-null, and mode 1 turns on
                // multiple selection. Older versions always pick one item.
                if (Build.VERSION.SDK_INT >= 21) {
                    int chooseMode = fileChooserParams.getMode();
                    multiple = chooseMode == 1;
                }
                chooserIntent.putExtra(Intent.EXTRA_INTENT, createContentIntent(TextUtils.isEmpty(type) ? "*/*" : type, multiple));
                activity.startActivityForResult(chooserIntent, 100);
            }

            @Override
            public void onDenied() {
                callback.onResult(null);
            }
        });
    }
}
