/*
 * A single shared instance downloads art data files with OkHttp and reports progress and
 * completion to registered listeners. startTask skips items already on disk and otherwise queues a
 * request tagged with the item's id. The response callback streams the body into a ".temp" file
 * and renames it to the final ".bin" name once copying ends. File names are built from that tag,
 * so callers of getBinFile pass the id. OkHttp runs these callbacks on its own threads, so
 * listeners are called from there.
 */
package com.bralazo.color.svg;

import android.util.Log;

import com.bralazo.color.ColorAppManager;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.util.CommonUtils;
import com.bralazo.color.util.EventLogUtil;
import com.bralazo.color.util.HttpUtil;
import com.bralazo.color.util.LogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载svg数据
 */
public class SvgDownloadManager {
    /**
     * Listeners are notified in the order they were added; addListener skips duplicates.
     */
    private ArrayList<DownloadListener> listeners = new ArrayList<>();
    /**
     * One client serves every download, which lets cancelTask find calls through its dispatcher.
     */
    private OkHttpClient httpClient;

    public interface DownloadListener{
        void onProgress(String guid,int progress);
        void onComplete(String guid,String msg);

    }

    private SvgDownloadManager() {
        listeners = new ArrayList<>();
    }

    public static SvgDownloadManager getInstance(){
        return SingletonHolder.instance;
    }

    private OkHttpClient getClient(){
        // The first call builds the client with a 20 s connect timeout and a 60 s read timeout;
        // later calls reuse it.
        if (httpClient == null) {
            final OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(20, TimeUnit.SECONDS);
            builder.readTimeout(60, TimeUnit.SECONDS);
            httpClient = builder.build();
        }
        return httpClient;
    }


    public static File getBinFile(String url) {
        // The path is the app directory plus the argument plus ".bin", so "abc" gives "abc.bin".
        return new File(getDirectory(), toFileName(url));
    }

    private static String toFileName(String url) {
        return  url + ".bin";
    }

    private static String getDirectory() {
        return CommonUtils.getAppDirectory(ColorAppManager.getInstance().getContext());
    }

    private File getTempFile(String url) {
        // Data is written here first, as "abc.bin.temp" for "abc", so a partial download never
        // sits at the final name.
        return new File(getDirectory(), toFileName(url) + ".temp");
    }

    private static class SingletonHolder{
        /**
         * The JVM initializes the holder class once, on the first getInstance call.
         */
        private static SvgDownloadManager instance = new SvgDownloadManager();
    }

    public void addListener(DownloadListener listener){
        if(!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    public void cancelTask(String guid){
        // Both queued and running calls are checked, and each call whose tag string equals the id
        // is cancelled.
        for (Call call:getClient().dispatcher().queuedCalls()) {
            String tag = call.request().tag().toString();
            if(guid.equals(tag)){
                call.cancel();
            }
        }
        for (Call call:getClient().dispatcher().runningCalls()) {
            String tag = call.request().tag().toString();
            if(guid.equals(tag)){
                call.cancel();
            }
        }
    }

    public void removeListener(DownloadListener listener){
        listeners.remove(listener);
    }

    public void startTask(ItemInfo item){
        if(item==null){
            LogUtil.error("startTask error: null");
            return;
        }
        String url = item.Art_data;
        String guid= item.Uuid;
        String artType = item.Art_type;
        // Items already on disk get an immediate completion with the id and "hasFileDownloaded",
        // and no request is made.
        if(CommonUtils.isFileDownloaded(item)) {
            LogUtil.error("startTask  hasFileDownloaded");
            notifyComplete(guid,"hasFileDownloaded");
            return;
        }
        String realUrl = HttpUtil.buildUrl(url);
        download(realUrl,guid,artType);
        LogUtil.debug("startTask： "+realUrl);
    }

    private void notifyComplete(String guid,String msg) {
        for (int i = 0; i <listeners.size() ; i++) {
            listeners.get(i).onComplete(guid,msg);
        }
    }

    private void notifyProgress(String guid,int progress) {
        for (int i = 0; i <listeners.size() ; i++) {
            listeners.get(i).onProgress(guid,progress);
        }
    }

    private void download(String url, String guid,String type) {
        final Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(url);
        // The id is the tag, which cancelTask matches and onResponse uses to name the files.
        reqBuilder.tag(guid);
        final Request req = reqBuilder.build();
         getClient().newCall(req).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("SvgDownloadManager", e.toString());
                // A failure is reported with an empty id, so only the message tells listeners what
                // went wrong.
                notifyComplete("","Download File Failure : "+e.getMessage());
                // An error event records the url, this class and the exception message.
                JSONObject params = new JSONObject();
                try {
                    params.put("url", url);
                    params.put("class", "SvgDownloadManager");
                    params.put("method", "startTask");
                    params.put("msg", e.getMessage());
                } catch (JSONException ignored) {
                }
                if("svg".equals(type)) {
                    EventLogUtil.logEvent(com.github.log.LogLevel.ERROR, "download_bin_failed",params);
                }else {
                    EventLogUtil.logEvent(com.github.log.LogLevel.ERROR, "download_bin_failed",params);
                }
            }

            @Override
            public void onResponse(Call call, Response response)  {
                InputStream in = null;
                OutputStream out = null;
                // This is the item's id set as the tag in download.
                String requestTag = call.request().tag().toString();
                boolean saved = false;
                try {
                    // An error status's body is not the picture's data.
                    if(response.isSuccessful() && response.body()!=null) {
                        in = response.body().byteStream();
                        long length = response.body().contentLength();
                        // The temp file is built from the id.
                        File tmpFile = getTempFile(requestTag);
                        // Reads come in 4 KiB chunks and are written through a 1 MiB output
                        // buffer.
                        out = new BufferedOutputStream(new FileOutputStream(tmpFile), 1024 * 1024);
                        long bytesCopied = 0;
                        byte[] buffer = new byte[4096];
                        int bytes = in.read(buffer);
                        while (bytes != -1) {
                            out.write(buffer, 0, bytes);
                            bytesCopied += bytes;
                            // Percentage of the bytes received so far. For example, 2048 of 8192
                            // bytes gives 25; 0 while the server sends no length.
                            int progress = length > 0 ? ((int) (((1.0f * bytesCopied) / length) * 100)) : 0;
                            notifyProgress(requestTag,progress);
                            Log.d("SvgDownloadManager", "下载中 "+requestTag+" :"+progress);
                            bytes = in.read(buffer);
                        }
                        out.flush();
                        out.close();
                        Log.d("SvgDownloadManager","下载完成： "+requestTag);
                        // The file gets its final .bin name only after the whole body is copied;
                        // if the rename fails, saved stays false.
                        saved = tmpFile.renameTo(getBinFile(requestTag));
                        Log.d("SvgDownloadManager","重命名文件："+saved);
                    }
                }catch (Exception e){
                    // An exception while copying leaves saved false, so the completion below goes
                    // out with an empty id.
                    e.printStackTrace();
                }finally {
                    // Both streams are closed here, whether copying succeeded or threw.
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                        } catch (IOException ie) {
                            LogUtil.logNotice("SvgDownloadManager", ie.toString());
                            }
                        }
                // Completion is sent after every response; without a saved file it carries an
                // empty id, like a failed request.
                notifyComplete(saved ? requestTag : "",response.message().toString());
            }
        });
    }
}
