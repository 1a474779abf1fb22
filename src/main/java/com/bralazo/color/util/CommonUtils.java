package com.bralazo.color.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.Toast;

import com.bralazo.color.ColorAppManager;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.svg.SvgDownloadManager;
import com.androidx.MediaStoreCompat;
import com.chuanmo.android.funcolor.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Where the app keeps its files, plus file, share and vibration helpers.
 * <p>
 * Layout under the app's files directory:
 * <ul>
 * <li>pictures/ - downloaded Art_data as &lt;uuid&gt;.bin (SvgDownloadManager) and a picture's
 * plain image as &lt;uuid&gt;.png (EditActivity's cover, the adapters' art file). Every picture
 * directory name below returns this one place.</li>
 * <li>unzip/ - the contents of non-"svg" Art_data zips: &lt;uuid&gt;.bin (encrypted SVG) and
 * &lt;uuid&gt;.img (encrypted background image).</li>
 * <li>data/ - parsed config caches: main_items, banner_items, daily_items.</li>
 * </ul>
 */
public class CommonUtils {

    /**
     * Share images inserted by shareBitmap, removed again by deleteSharedImages.
     */
    private static final List<Uri> sharedImages = new ArrayList<>();

    // ================= picture files =================

    /**
     * Ends with a separator and is created if missing.
     */
    public static String getAppDirectory(Context context) {
        return makeDir(new File(context.getFilesDir(), "pictures"));
    }

    public static String getSvgCacheDir(Context context) {
        return getAppDirectory(context);
    }

    public static String getSvgDir(Context context) {
        return getAppDirectory(context);
    }

    public static String getCachePath(Context context) {
        return getAppDirectory(context);
    }

    public static File getAppDir(Context context) {
        return new File(getAppDirectory(context));
    }

    public static File getCacheDir(Context context) {
        return new File(getAppDirectory(context));
    }

    public static File getUnzipDir(Context context) {
        return new File(makeDir(new File(context.getFilesDir(), "unzip")));
    }

    public static File getImageDir(Context context) {
        return getUnzipDir(context);
    }

    /**
     * The encrypted SVG of an unzipped picture.
     */
    public static File getSvgFile(String dir, String uuid) {
        return new File(dir, uuid + ".bin");
    }

    public static File getBinFile(String dir, String uuid) {
        return getSvgFile(dir, uuid);
    }

    /**
     * The encrypted background image of an unzipped picture.
     */
    public static File getImageFile(String dir, String uuid) {
        return new File(dir, uuid + ".img");
    }

    /**
     * The picture's plain image in the pictures directory.
     */
    public static File getArtFile(String dir, String uuid) {
        return new File(dir, uuid + ".png");
    }

    public static File getItemFile(String dir, String uuid) {
        return getArtFile(dir, uuid);
    }

    /**
     * True once SvgDownloadManager has finished the item's download; a partial download is still
     * named .bin.temp.
     */
    public static boolean isDownloaded(ItemInfo item) {
        return SvgDownloadManager.getBinFile(item.Uuid).exists();
    }

    public static boolean isFileDownloaded(ItemInfo item) {
        return isDownloaded(item);
    }

    /**
     * True when both files of the item's zip are in the unzip directory.
     */
    public static boolean isUnzipped(ItemInfo item) {
        String dir = getUnzipDir(ColorAppManager.getInstance().getContext()).getAbsolutePath();
        return getSvgFile(dir, item.Uuid).exists() && getImageFile(dir, item.Uuid).exists();
    }

    // ================= config caches =================

    /**
     * Ends with a separator, so callers append the file name directly.
     */
    public static String getDataDir(Context context) {
        return makeDir(new File(context.getFilesDir(), "data"));
    }

    public static String getUserPrefix(Context context) {
        return getDataDir(context);
    }

    public static String getMainCacheDir(Context context) {
        return getDataDir(context);
    }

    public static String getBannerCacheDir(Context context) {
        return getDataDir(context);
    }

    public static String getCacheDirPath(Context context) {
        return getDataDir(context);
    }

    // ================= text files =================

    /**
     * The file as UTF-8 text, or "" if it can't be read.
     */
    public static String readFile(String path) {
        byte[] data = FileUtil.readBytes(new File(path));
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }

    public static String readFileToString(String path) {
        return readFile(path);
    }

    /**
     * Replaces the file with content as UTF-8 text, creating its directory if needed.
     */
    public static void writeFile(String content, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(content.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            LogUtil.error("writeFile error: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static void saveString(String content, String path) {
        writeFile(content, path);
    }

    // ================= gallery and share =================

    /**
     * Adds the bitmap to the gallery under Pictures/&lt;app name&gt;, as ShareActivity does with
     * GIFs, and shows the saved message. Returns whether it was saved.
     */
    public static boolean saveBitmap(Bitmap bitmap, Context context) {
        Uri uri = insertImage(context, bitmap, context.getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".png");
        if (uri == null) {
            return false;
        }
        ToastUtils.show(context.getString(R.string.SavedMsg), Toast.LENGTH_SHORT);
        return true;
    }

    /**
     * Shares the bitmap through a gallery copy, which deleteSharedImages removes later. An empty
     * pkg lets the user choose the app.
     */
    public static void shareBitmap(Context context, Bitmap bitmap, String pkg) {
        Uri uri = insertImage(context, bitmap, "share_" + System.currentTimeMillis() + ".png");
        if (uri == null) {
            LogUtil.error("shareBitmap: image not inserted");
            return;
        }
        sharedImages.add(uri);
        shareFile(context, uri, pkg);
    }

    /**
     * The new image's content Uri, or null when it could not be written.
     */
    private static Uri insertImage(Context context, Bitmap bitmap, String fileName) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        String path = Environment.DIRECTORY_PICTURES + File.separator + context.getString(R.string.app_name);
        try {
            return MediaStoreCompat.insertImage(context.getContentResolver(), new ByteArrayInputStream(png.toByteArray()),
                    path, fileName, bitmap.getWidth(), bitmap.getHeight(), 0);
        } catch (IOException e) {
            LogUtil.error("insertImage error: " + e.getMessage());
            return null;
        }
    }

    static void deleteSharedImages(Context context) {
        for (Uri uri : sharedImages) {
            context.getContentResolver().delete(uri, null, null);
        }
        sharedImages.clear();
    }

    /**
     * Sends the image to pkg, or through the system chooser when pkg is empty.
     */
    public static void shareFile(Context context, Uri uri, String pkg) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (TextUtils.isEmpty(pkg)) {
            context.startActivity(Intent.createChooser(intent, null));
        } else {
            intent.setPackage(pkg);
            context.startActivity(intent);
        }
    }

    public static boolean isAppInstalled(String pkg, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ================= vibration =================

    /**
     * Vibrates times pulses of milliseconds each, with equal pauses between them.
     */
    public static void vibrate(Context context, long milliseconds, int times) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = new long[times * 2];
        for (int i = 0; i < times; i++) {
            pattern[i * 2] = i == 0 ? 0 : milliseconds;
            pattern[i * 2 + 1] = milliseconds;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
        } else {
            vibrator.vibrate(pattern, -1);
        }
    }

    private static String makeDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
