/*
 * Runs the launch screen: it brings the picture catalogue's JSON files under files/appdata up to
 * date, parses them into the shared app manager and the on-disk caches, then opens MainActivity.
 * With a network, it makes an ETag-aware request for a zip. A 200 body is saved to zipdata/pic.zip
 * and unpacked over appdata, and a 304 keeps the existing files. A failure or any other status
 * unpacks the zip shipped in assets instead. Every network outcome ends in loadCachedData, which
 * parses whatever appdata holds and triggers navigation. Without a network, a retry panel is
 * shown, and its button restarts the same sequence.
 */
package com.bralazo.color;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chuanmo.android.funcolor.R;
import com.github.log.LogLevel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralazo.color.ad.ConfigParser;
import com.bralazo.color.bean.BannerData;
import com.bralazo.color.bean.PictureData;
import com.bralazo.color.bean.UnlockPicBean;
import com.bralazo.color.util.CommonUtils;
import com.bralazo.color.util.EventLogUtil;
import com.bralazo.color.util.FileUtil;
import com.bralazo.color.util.GsonHolder;
import com.bralazo.color.util.HttpUtil;
import com.bralazo.color.util.LogUtil;
import com.bralazo.color.util.Md5Util;
import com.bralazo.color.util.PictureRepository;
import com.bralazo.color.util.PrefsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    /**
     * enterMainIfReady navigates only when both flags are true. loadCachedData sets both together,
     * and showRetry clears both so a retry starts from not-ready.
     */
    private boolean dataReady = false;
    private boolean uiReady = false;
    private TextView statusText;
    private View warningView;
    private View refreshView;
    private ImageView progressBar;

    /**
     * Set in onCreate to the launch moment in milliseconds. It is public and static, so it stays
     * readable after this activity has finished.
     */
    public static long startTime;

    /**
     * 完成 UI 进度和数据拉取后跳转，并进行后续初始化
     */
    private void enterMainIfReady() {
        // With either flag false this does nothing, so the VIP and ad-removal refreshes and the
        // navigation happen only after the data work has reported in.
        if (uiReady && dataReady) {
            ColorAppManager.getInstance().refreshVip();
            ColorAppManager.getInstance().refreshRemoveAds();
            openMainActivity();
        }
    }

    /**
     * Deletes everything beneath the given directory, depth first, but leaves the directory itself
     * in place. A null listFiles result (not a directory, or unreadable) ends the call quietly.
     * Delete failures are not reported, so a file that cannot be removed simply stays.
     */
    private void deleteRecursively(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                // Subdirectories are emptied before their own delete because File.delete cannot
                // remove a non-empty directory.
                if (f.isDirectory()) {
                    deleteRecursively(f);
                    try {
                        f.delete();
                    } catch (Exception e) {
                    }
                } else if (f.exists()) {
                    // For a plain file the recursive call returns at once, since listFiles yields
                    // null for it, and the file is then deleted.
                    deleteRecursively(f);
                    try {
                        f.delete();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    private void openMainActivity() {
        // Reports a logged-in state to the app manager before MainActivity starts; this activity
        // itself closes through onPause once the new screen covers it.
        ColorAppManager.getInstance().onLoginChanged(true);
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Reads the six JSON files from appdata, parses picture and banner data, publishes the picture
     * data to the app manager and writes both results as JSON into their cache directories. It
     * runs after every network outcome, including 304, so it works on whatever appdata currently
     * holds.
     */
    private void loadCachedData() {
        Gson gson = GsonHolder.get();
        String mainPhotoConfigKey = CommonUtils.getMainCacheDir(ColorAppManager.getInstance().getContext());

        // 本地存储目录
        String directory = ColorAppManager.getInstance().getContext().getFilesDir().getAbsolutePath() + "/appdata/";

        // bundle.json is passed to both parsers below, so it is shared input for the picture data
        // and the banner data.
        String bundleStr = CommonUtils.readFile(directory + "bundle.json");
        String bannerStr = CommonUtils.readFile(directory + "banner.json");
        String categoryStr = CommonUtils.readFile(directory + "category.json");
        String picturesStr = CommonUtils.readFile(directory + "pictures.json");
        String themeStr = CommonUtils.readFile(directory + "theme.json");
        String dailyStr = CommonUtils.readFile(directory + "daily.json");

        // 解析 json 结构
        PictureData pictureData = ConfigParser.parsePictureData(bundleStr, categoryStr, picturesStr, themeStr, dailyStr);

        // A null parse leaves the previously cached main_items file and the manager's picture data
        // untouched by this call.
        if (pictureData != null) {
            ColorAppManager.getInstance().setPictureData(pictureData);
            ColorAppManager.getInstance().setCurrentItemId(pictureData.PicturePrefix);
            String configJson = gson.toJson(pictureData);
            // The file name is appended straight onto the cache directory string, so
            // getMainCacheDir's result must end with a path separator.
            CommonUtils.writeFile(configJson, mainPhotoConfigKey + "main_items");
        }

        String bannerKey = CommonUtils.getBannerCacheDir(ColorAppManager.getInstance().getContext());
        BannerData bannerData = ConfigParser.parseBannerData(bundleStr, bannerStr);

        if (bannerData != null) {
            CommonUtils.writeFile(gson.toJson(bannerData), bannerKey + "banner_items");
        }
        // Both flags are set whether or not either parse succeeded, so the app moves on to
        // MainActivity even when nothing was parsed.
        dataReady = true;
        uiReady = true;
        enterMainIfReady();
    }

    /**
     * The inverse of showRetry; it runs before each request attempt, including retries.
     */
    private void showLoading() {
        warningView.setVisibility(View.INVISIBLE);
        refreshView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        startLoadingAnimation();
        statusText.setText(R.string.Loading);
    }

    /**
     * Without a network it only shows a toast and the retry panel; no request is made.
     */
    private void requestConfigData() {
        if (HttpUtil.isNetworkAvailable(SplashActivity.this)) {
            // Captured before the request so that onResponse can log the combined request and
            // download time as download_config_time.
            long startRequestTime = System.currentTimeMillis();
            HttpUtil.fetchWithEtag(HttpUtil.defaultUrl, new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.info("luck", "getAppColorData onError");
                    unzipAssetData();
                    loadCachedData();
                    if (FileUtil.isReportEnabled()) {
                        JSONObject eventData = new JSONObject();
                        try {
                            eventData.put("class", "SplashActivity");
                            eventData.put("method", "requestDataWithZip");
                            eventData.put("msg", e.getMessage());
                        } catch (Exception ignored) {
                        }
                        EventLogUtil.logEvent(LogLevel.ERROR, "download_config_failed", eventData);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The ETag is read up front so that unzipServerData can store it once the new
                    // zip has been unpacked.
                    final String serverEtag = response.headers().get("etag");

                    LogUtil.info("luck", "onSuccess etg  : " + serverEtag);
                    LogUtil.info("luck", "response.code() : " + response.code());

                    JSONObject eventData = new JSONObject();
                    try {
                        // The status code is logged for every response before any branch, so 200,
                        // 304 and error codes all reach the event log.
                        eventData.put("config_status", response.code());
                        eventData.put("class", "SplashActivity");
                        eventData.put("method", "requestDataWithZip");
                    } catch (JSONException e) {
                    }
                    EventLogUtil.logEventWithType("download_config_status", eventData);

                    // There are three outcomes: 200 saves and unpacks the new zip, 304 keeps the
                    // existing appdata, and any other code unpacks the shipped assets zip. All
                    // three then fall through to loadCachedData.
                    if (response.code() == 200) {
                        InputStream inputStream;
                        byte[] buf = new byte[2048];
                        int len;

                        // zipdata is created on demand. The server download and the assets copy
                        // share the same pic.zip path, so each overwrites the other.
                        File zipDir = new File(ColorAppManager.getInstance().getContext().getFilesDir().getAbsolutePath() + "/zipdata/");
                        if (!zipDir.exists()) {
                            zipDir.mkdirs();
                        }
                        File serverZipFile = new File(zipDir, "pic.zip");

                        FileOutputStream fos = null;
                        inputStream = null;

                        try {
                            inputStream = response.body().byteStream();

                            fos = new FileOutputStream(serverZipFile);

                            // Copies the body in 2048-byte chunks until read returns -1 at end of
                            // stream.
                            while ((len = inputStream.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                            }
                            fos.flush();

                            // Measured after flush, so it covers both the request and writing the
                            // whole body to disk.
                            long requestTime = System.currentTimeMillis() - startRequestTime;

                            JSONObject timeData = new JSONObject();
                            try {
                                timeData.put("download_time", requestTime);
                                timeData.put("network_status", FileUtil.getNetworkType(ColorAppManager.getInstance().getContext()));
                                timeData.put("class", "SplashActivity");
                                timeData.put("method", "requestDataWithZip$onSuccess");
                            } catch (Exception e) {
                            }
                            EventLogUtil.logEventWithType("download_config_time", timeData);

                            // 开始解压远程文件
                            unzipServerData(serverEtag, serverZipFile);

                        } catch (Exception e) {
                            // Reached when saving the body fails or when unzipServerData lets an
                            // exception escape; the shipped zip is unpacked instead.
                            unzipAssetData();
                            if (FileUtil.isReportEnabled()) {
                                JSONObject failureData = new JSONObject();
                                try {
                                    failureData.put("class", "SplashActivity");
                                    failureData.put("method", "requestDataWithZip");
                                    failureData.put("msg", e.getMessage());
                                } catch (Exception ignored) {
                                }
                                EventLogUtil.logEvent(LogLevel.ERROR, "download_config_failed", failureData);
                            }
                        } finally {
                            // Both streams are closed whether or not the copy succeeded, and a
                            // close failure is ignored.
                            try {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                                if (fos != null) {
                                    fos.close();
                                }
                            } catch (IOException e) {
                            }
                        }
                    } else if (response.code() == 304) {
                        // Not Modified: 内容未变更
                    } else {
                        unzipAssetData();
                    }
                    // Runs for every status code, so navigation happens even when the server
                    // returned an error.
                    loadCachedData();
                }
            });
        } else {
            // No retry is scheduled automatically. The user must tap retry, which re-runs this
            // method after a short delay.
            Toast.makeText(SplashActivity.this, "Please check network status", Toast.LENGTH_LONG).show();
            showRetry();
        }
    }

    /**
     * Clears both readiness flags and stops the spinner animation before hiding it, then shows the
     * warning and refresh views with the refresh text.
     */
    private void showRetry() {
        dataReady = false;
        uiReady = false;
        warningView.setVisibility(View.VISIBLE);
        refreshView.setVisibility(View.VISIBLE);
        progressBar.clearAnimation();
        progressBar.setVisibility(View.INVISIBLE);
        statusText.setText(R.string.Refresh);
    }

    private void startLoadingAnimation() {
        // The animation is loaded fresh on each call, so every showLoading restarts the rotation.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.splash_loading);
        progressBar.startAnimation(animation);
    }

    /**
     * Replaces appdata with the contents of the downloaded zip; a missing file makes this a no-op.
     * On an unzip IOException it unpacks the shipped zip instead, reports the error and returns
     * before the ETag is saved, so the ETag of an archive that failed to unpack is never stored.
     */
    private void unzipServerData(String etag, File serverZipFile) {
        LogUtil.info("luck", "serverZipFile == " + (serverZipFile == null));

        if (serverZipFile != null && serverZipFile.exists()) {

            File directory = new File(ColorAppManager.getInstance().getContext().getFilesDir().getAbsolutePath() + "/appdata/");
            // appdata is emptied before unzipping, so files absent from the new archive do not
            // remain.
            if (directory.exists()) {
                deleteRecursively(directory);
            }

            try {
                PictureRepository.getInstance().unzip(serverZipFile);
            } catch (IOException e) {
                unzipAssetData();
                LogUtil.error("unzipAppDataWithPassword error !");
                JSONObject eventData = new JSONObject();
                try {
                    eventData.put("class", "SplashActivity");
                    eventData.put("method", "unZipFileData");
                    eventData.put("msg", e.getMessage());
                    eventData.put("md5", Md5Util.md5File(serverZipFile));
                    eventData.put("size", FileUtil.getFileSize(serverZipFile));
                    eventData.put("filePath", serverZipFile.getAbsolutePath());
                } catch (Exception ignored) {
                }
                EventLogUtil.logEvent(LogLevel.ERROR, "unzip_config_failed", eventData);
                return;
            }
            // The ETag is stored under the request URL as its key, and only after a successful
            // unzip.
            PrefsUtil.put(ColorAppManager.getInstance().getContext(), HttpUtil.defaultUrl, etag);
        }
    }

    /**
     * Unpacks the zip shipped at assets/shipped/pic.zip into appdata. The whole method is skipped
     * when PictureRepository already reports unzipped data.
     */
    private void unzipAssetData() {
        LogUtil.info("luck", "unZipLocalAssetsData");
        String directory = ColorAppManager.getInstance().getContext().getFilesDir().getAbsolutePath() + "/appdata/";
        File assetsDirectory = new File(directory);

        // 如果当前assets文件已经解压
        if (PictureRepository.getInstance().getUnzippedData() != null) {
            return;
        }

        // 当前版本是否变更
        if (ColorAppManager.getInstance().isVersionChanged(this)) {
            if (assetsDirectory.exists()) {
                deleteRecursively(assetsDirectory);
            }
        }

        File assetsZipFile = new File(ColorAppManager.getInstance().getContext().getFilesDir().getAbsolutePath() + "/zipdata/pic.zip");
        // Any earlier zip at this path, including a server download, is removed before the asset
        // is copied in.
        if (assetsZipFile.exists()) {
            assetsZipFile.delete();
        }
        LogUtil.info("luck", "解压assets目录下的json_zip包");
        File dir = assetsZipFile.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }

        InputStream is = null;
        FileOutputStream fos = null;

        try {
            is = this.getAssets().open("shipped/pic.zip");
            fos = new FileOutputStream(assetsZipFile);
            // The copy uses a 1024-byte buffer. A copy failure is only printed, and the unzip
            // below still runs on whatever was written.
            byte[] buffer = new byte[1024];
            int length;

            while ((length = is.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Unzip errors are logged and reported but not passed on. Every caller continues to
        // loadCachedData either way.
        try {
            PictureRepository.getInstance().unzip(assetsZipFile);
        } catch (IOException e) {
            LogUtil.logNotice("luckluck", "unzipAppDataWithPassword error password assets ! : " + e.getMessage());
            JSONObject eventData = new JSONObject();
            try {
                eventData.put("class", "SplashP");
                eventData.put("method", "unZipFileData&assetsFile");
                eventData.put("msg", e.getMessage());
                eventData.put("md5", Md5Util.md5File(assetsZipFile));
                eventData.put("size", FileUtil.getFileSize(assetsZipFile));
            } catch (Exception ignored) {
            }
            EventLogUtil.logEvent(LogLevel.ERROR, "unzip_config_failed", eventData);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        statusText = findViewById(R.id.text);
        refreshView = findViewById(R.id.refresh);
        progressBar = findViewById(R.id.progressBar);
        warningView = findViewById(R.id.warning);

        // Recorded before the manager is initialised and before the first request.
        startTime = System.currentTimeMillis();

        // The manager is initialised with the application context before its unlock info is read
        // below.
        ColorAppManager.getInstance().init(getApplicationContext());

        String unlockInfoJson = ColorAppManager.getInstance().getUnlockInfoJson();
        // Stored unlock info is parsed once at startup, and each uuid in it is registered as
        // unlocked. An empty or null string skips this block.
        if (!TextUtils.isEmpty(unlockInfoJson)) {
            Gson gson = new Gson();
            UnlockPicBean unlockPicBean = gson.fromJson(unlockInfoJson, new TypeToken<UnlockPicBean>() {
            }.getType());
            ColorAppManager.getInstance().setUnlockInfo(unlockPicBean);
            List<String> uuids = unlockPicBean.uuids;
            if (uuids != null && uuids.size() > 0) {
                Iterator<String> iterator = unlockPicBean.uuids.iterator();
                while (iterator.hasNext()) {
                    ColorAppManager.getInstance().addUnlockedId(iterator.next());
                }
            }
        }

        // Retry first switches back to the loading view, then posts the request on the status text
        // view with a 380 ms delay.
        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重新显示加载界面
                showLoading();
                // 延时一些再重载
                statusText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestConfigData();
                    }
                }, 380);
            }
        });
        // The first attempt starts immediately, with no delay.
        showLoading();
        requestConfigData();

    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
