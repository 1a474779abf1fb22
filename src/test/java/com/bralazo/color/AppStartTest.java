/*
 * Tests how the splash screen gets its picture data. With the config URL pointed at a closed port
 * it falls back to the zip bundled with the app. Against StandInServer it downloads the served
 * zip, stores the ETag under the URL, and on a second start logs config_status 304 while keeping
 * the served data. ConfigParser drops a category that is listed for the package but absent from
 * the category data. Each start builds SplashActivity and waits for the intent it fires.
 */
package com.bralazo.color;

import android.app.Application;
import android.content.Intent;


import com.bralazo.color.ad.ConfigParser;
import com.bralazo.color.bean.PictureData;
import com.bralazo.color.util.HttpUtil;
import com.bralazo.color.util.PrefsUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.ServerSocket;

import funcolor.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Base URL returned by AppTestSupport.serve, used to build the picture prefix expected from
     * served data.
     */
    private static String server;

    @BeforeClass
    public static void serve() throws Exception {
        server = AppTestSupport.serve();
    }

    /**
     * Returns the intent SplashActivity fires once its data work is done, or null after
     * AppTestSupport's ten-second wait.
     */
    private Intent startSplash() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        return AppTestSupport.awaitStarted(splash.get());
    }

    @Test
    public void startsFromTheBundledZipWhenTheServerCannotBeReached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof FunColorApp);
        int closedPort;
        // Binding port 0 and closing the socket at once yields a local port with nothing
        // listening, so a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Only the config zip URL points at the closed port, so the splash must fall back to the
        // bundled zip.
        HttpUtil.defaultUrl = "http://127.0.0.1:" + closedPort + "/color/app/pic.zip";

        Intent next = startSplash();

        assertNotNull("the splash opens the main screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new File(app.getFilesDir(), "appdata/pictures.json").exists());
        // The bundled data's prefix differs from the server's, which tells the two sources apart.
        assertEquals("http://pic.example/pic/", ColorAppManager.getInstance().getPictureData().PicturePrefix);
        assertFalse(ColorAppManager.getInstance().getPictureData().Category.isEmpty());
    }

    @Test
    public void downloadsTheServedZipAndKeepsItWhenNotModified() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertNotNull(startSplash());
        // The prefix is now built from the server's base URL, so the data came from the download
        // and not from the bundle.
        assertEquals(server + "/pic/", ColorAppManager.getInstance().getPictureData().PicturePrefix);
        String etag = (String) PrefsUtil.get(app, HttpUtil.defaultUrl, "");
        // An ETag value is a quoted string, so a stored value starting with a quote shows that a
        // response header was saved.
        assertTrue("the ETag is stored under the URL", etag.startsWith("\""));

        // Remembering the log size makes the check below look only at events posted during the
        // second start.
        int before = StandInServer.logEvents().size();
        assertNotNull(startSplash());
        assertTrue(StandInServer.logEvents().subList(before, StandInServer.logEvents().size()).toString().contains("\"config_status\":304"));
        assertEquals(server + "/pic/", ColorAppManager.getInstance().getPictureData().PicturePrefix);
        assertTrue(new File(app.getFilesDir(), "appdata/category.json").exists());
    }

    @Test
    public void aListedCategoryMissingFromTheCategoryDataIsLeftOut() {
        // Five JSON strings in the order parsePictureData takes them; the package lists categories
        // gone and c1, but only c1 exists in the category data.
        PictureData data = ConfigParser.parsePictureData(
                "{\"com.chuanmo.android.funcolor\":{\"Categories\":[\"gone\",\"c1\"]}}",
                "{\"c1\":{\"Name\":{},\"List\":[\"p1\"]}}",
                "{\"PicturePrefix\":\"http://pic.example/\",\"Pictures\":{\"p1\":{}}}",
                "{}", "{}");
        // So one category survives, and its list resolves p1 against the Pictures map.
        assertEquals(1, data.Category.size());
        assertEquals("c1", data.Category.get(0).CategoryUuid);
        assertEquals("p1", data.Category.get(0).getList().get(0).Uuid);
    }
}
