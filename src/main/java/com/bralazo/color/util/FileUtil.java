package com.bralazo.color.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Pair;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;

/**
 * 文件、设备和日期工具类
 */
public class FileUtil {

    /**
     * Clicks closer together than this are counted as fast clicks.
     */
    private static final long FAST_CLICK_INTERVAL = 500;
    private static long lastClickTime = 0L;

    /**
     * The versionName from the manifest, or null when the package can't be found.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    /**
     * The device's ANDROID_ID; null or empty when the device has none.
     */
    public static String getDeviceUserId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The whole file, or null if it can't be read.
     */
    public static byte[] readBytes(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            int len;
            while (offset < data.length && (len = in.read(data, offset, data.length - offset)) != -1) {
                offset += len;
            }
            return data;
        } catch (IOException e) {
            LogUtil.error("readBytes error: " + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Size in bytes; 0 for a missing file.
     */
    public static long getSize(File file) {
        return file.length();
    }

    public static long getFileSize(File file) {
        return getSize(file);
    }

    /**
     * Decrypted picture data is the plain file content, so the bytes are returned as they are.
     */
    public static byte[] decode(byte[] data) {
        return data;
    }

    /**
     * Decrypted SVG data is UTF-8 text.
     */
    public static String decodeToString(byte[] data) {
        return new String(decode(data), StandardCharsets.UTF_8);
    }

    /**
     * Deletes the share images left by CommonUtils.shareBitmap.
     */
    public static void clearTempFiles(Context context) {
        CommonUtils.deleteSharedImages(context);
    }

    /**
     * True when the previous accepted click was less than FAST_CLICK_INTERVAL ms ago. Only
     * accepted clicks restart the interval.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Calendar days from start to end in the local time zone: 23:00 one day to 01:00 the next
     * gives 1.
     */
    public static int getDayOffset(Date start, Date end) {
        // Rounding absorbs the hour a daylight-saving change adds to or takes from a day.
        return (int) Math.round((startOfDay(end) - startOfDay(start)) / (24.0 * 60 * 60 * 1000));
    }

    private static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Whole 24-hour periods from start to end: 23:00 one day to 01:00 the next gives 0.
     */
    public static int getDaysBetween(Date start, Date end) {
        return (int) ((end.getTime() - start.getTime()) / (24L * 60 * 60 * 1000));
    }

    public static Pair<Integer, Integer> getDisplaySize(Context context) {
        return ScreenUtil.getScreenSize(context);
    }

    public static int dp2px(Context context, float dp) {
        return ScreenUtil.dpToPx(context, dp);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        GlideUtil.getRequestManager(context).load(url).into(imageView);
    }

    /**
     * "wifi", "mobile", another network's type name, or "none" without an active network.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return "none";
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        return networkInfo.getTypeName();
    }

    /**
     * Error events (failed downloads and unzips) are always reported.
     */
    public static boolean isReportEnabled() {
        return true;
    }

    /**
     * Saves pixels (EditActivity's buffer: the bitmap's memory layout, the bitmap's size and
     * config) as the picture's &lt;uuid&gt;.png in the pictures directory, the cached cover
     * EditActivity loads, so a reopened picture starts from its saved colours. The bitmap itself is
     * left as it is. Returns the file's path, or null if it could not be written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, int[] pixels, String uuid) {
        Bitmap picture = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        picture.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
        File file = CommonUtils.getArtFile(CommonUtils.getCachePath(context), uuid);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtil.error("saveBitmap error: " + e.getMessage());
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
