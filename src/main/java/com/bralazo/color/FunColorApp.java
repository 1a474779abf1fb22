/*
 * Application entry point that, after Bootstrap.start, sets up the app's shared services in order:
 * ads SDK, toasts, the app manager, the database, the HTTP client and analytics, then the default
 * picture-package URL and the log agent.
 */
package com.bralazo.color;

import android.content.Context;

import base.app.BaseApplication;

import com.github.log.LogAgent;
import com.bralazo.color.ads.SdkInitializer;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.util.AnalyticsUtil;
import com.bralazo.color.util.FileUtil;
import com.bralazo.color.util.HttpUtil;
import com.bralazo.color.util.ToastUtils;

import boot.init.Bootstrap;

public class FunColorApp extends BaseApplication {

    /**
     * The app manager is set up before LogAgent.init at the end of this method, because that call
     * reads its user id.
     */
    private void initSdks() {
        Context ctx = this.getApplicationContext();
        SdkInitializer.init(ctx);
        ToastUtils.init(ctx);
        ColorAppManager.getInstance().init(ctx);
        // 初始化数据库
        GreenDaoManager.getInstance().init(ctx);

        HttpUtil.initHttpClient(FunColorApp.this);
        AnalyticsUtil.init(ctx);
        // The system property funcolor.server (a base URL such as http://127.0.0.1:PORT, the
        // stand-in server in stubs/server) takes the place of the config and log hosts.
        String server = System.getProperty("funcolor.server");
        // The version name fills the %s. Example: with server S and version name V, the URL reads
        // S/color/app/com.example.colorapp/V/pic.zip, and the fixed host replaces S when the
        // property is unset.
        HttpUtil.defaultUrl = String.format((server != null ? server : "http://colorweb.example") + "/color/app/com.example.colorapp/%s/pic.zip", FileUtil.getVersionName(FunColorApp.this));
        // 初始化埋点
        String appId = "color";
        LogAgent.init(this,
                server != null ? server : "https://log.example",
                ColorAppManager.getInstance().getUserId(),
                appId,
                false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Bootstrap.start();

        initSdks();
    }
}
