/*
 * Checks that the share screen shows, saves and shares a finished picture, using native graphics
 * so real pixels can be compared. Before every test it starts a new user and registers Gallery
 * under MediaStore's authority, so saved images land in memory. It then builds the main screen
 * from the splash. finished() creates the stored state of a completed picture. open() launches the
 * screen through ShareActivity.start and the intent that call records. image() and bytes() read
 * back, through the content resolver, whatever the screen wrote or shared. Pixel positions in
 * saved images are given on a 230-wide design grid and scaled by the image's width.
 */
package com.bralazo.color;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.svg.SvgDownloadManager;
import com.bralazo.color.util.CommonUtils;
import com.bralazo.color.util.ZipUtil;
import com.chuanmo.android.funcolor.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import funcolor.server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share screen for a finished picture, opened through ShareActivity.start from the main
 * screen the way its callers open it; the picture is finished the way the app stores one (a
 * complete record with its PNG under records/, the picture's files downloaded by
 * SvgDownloadManager and, for twin art, unzipped as SvgActivity does).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareScreenTest {

    private static final int HOUSE_RED = 0xffe63946; // the house's wall at the centre of p01-house.svg
    /**
     * Every record PNG that finished() writes is filled with this colour. Finding it in an image
     * shows the screen used the record's image and not the picture's own art.
     */
    private static final int RECORD_COLOUR = 0xff2a9d8f;
    /**
     * The package the R.id.ins button sends to. The button only shows once the package manager
     * reports this package installed.
     */
    private static final String INSTAGRAM = "com.instagram.android";

    /**
     * The activity that starts each share screen. Its files dir also holds the records/ PNGs.
     */
    private Activity main;
    private Gallery gallery;

    @BeforeClass
    public static void serve() throws Exception {
        AppTestSupport.serve();
    }

    @Before
    public void startApp() throws Exception {
        AppTestSupport.newUser();
        // Registered before the app starts, so the app's MediaStore inserts, updates and file
        // opens reach Gallery.
        gallery = Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY).get();
        Intent next = AppTestSupport.awaitStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void showsTheFinishedPictureAsTheCodeChoosesPerArtTypeAndRecord() throws Exception {
        ShareActivity svg = open(finished("p01-house", 0));
        // SVG art is drawn by svgView. The test reads its centre from the drawn screen, not from a
        // file.
        assertEquals(View.VISIBLE, svg.findViewById(R.id.svgView).getVisibility());
        assertEquals(HOUSE_RED, centreOnScreen(svg, R.id.svgView));

        // twin art coloured without the magic: the record's own image
        ShareActivity twin = open(finished("p04-owl", 0));
        assertTrue(shownBitmap(twin).sameAs(BitmapFactory.decodeFile(recordFile("p04-owl").getPath())));

        // twin art after the magic: the picture's decrypted background image
        ShareActivity magic = open(finished("p04-owl", 1));
        assertTrue(shownBitmap(magic).sameAs(BitmapFactory.decodeFile("stubs/server/data/pic/art/p04-owl.png")));

        // a bitmap picture: the image EditActivity saved
        ShareActivity bitmap = open(finished("p06-window", 0));
        assertTrue(shownBitmap(bitmap).sameAs(BitmapFactory.decodeFile(recordFile("p06-window").getPath())));
    }

    @Test
    public void saveWritesTheFramedPictureWithItsWatermarkToTheGallery() throws Exception {
        ShareActivity share = open(finished("p01-house", 0));

        // Saves the framed picture through MediaStore with a pending flag, then clears the flag
        // once written.
        share.findViewById(R.id.save).performClick();

        assertEquals("Saved to your gallery", ShadowToast.getTextOfLatestToast());
        assertEquals(1, gallery.rows.size());
        assertEquals("Pictures/Fun Color", gallery.rows.get(0).getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertEquals("image/png", gallery.rows.get(0).getAsString(MediaStore.Images.Media.MIME_TYPE));
        // IS_PENDING is back to 0, which shows the screen finished writing and published the
        // image.
        assertEquals(0, (int) gallery.rows.get(0).getAsInteger(MediaStore.Images.Media.IS_PENDING));
        Bitmap saved = image(gallery.uri(0));
        // f converts design units to pixels. For example, a 460-pixel-wide image gives f = 2, so
        // design point (115, 117) reads pixel (230, 234).
        float f = saved.getWidth() / 230f; // composeShareImage's 230 x 275 design grid
        Bitmap frame = BitmapFactory.decodeResource(share.getResources(), R.drawable.bg_frame_draw);
        Bitmap watermark = BitmapFactory.decodeResource(share.getResources(), R.drawable.shuiyin);
        // The frame covers the whole image, so near the corner the saved pixel equals the frame's
        // own top-left pixel.
        assertEquals(frame.getPixel(0, 0), saved.getPixel(1, 1));
        assertEquals(HOUSE_RED, saved.getPixel((int) (115 * f), (int) (117 * f)));
        Bitmap watermarkOnFrame = frame.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(watermarkOnFrame).drawBitmap(watermark, 0, 0, null); // the placeholder watermark is one translucent colour
        // The expected colour is the frame pixel with the watermark's single colour drawn over it,
        // checked at design point (114.5, 244) inside the watermark.
        assertEquals(watermarkOnFrame.getPixel(0, 0), saved.getPixel((int) (114.5f * f), (int) (244 * f)));

        // saved once: a second tap only repeats the message
        ShadowToast.reset();
        share.findViewById(R.id.save).performClick();
        assertEquals("Saved to your gallery", ShadowToast.getTextOfLatestToast());
        assertEquals(1, gallery.rows.size());
    }

    @Test
    public void shareAndInstagramHandTheFramedPictureToTheShareIntent() throws Exception {
        ShareActivity share = open(finished("p04-owl", 0));
        // Without the package installed, the button is hidden.
        assertEquals(View.GONE, share.findViewById(R.id.ins).getVisibility());

        share.findViewById(R.id.more).performClick();

        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // No package is set, so the chooser may offer any app.
        assertNull(send.getPackage());
        Bitmap shared = image(send.getParcelableExtra(Intent.EXTRA_STREAM));
        float f = shared.getWidth() / 230f;
        // Twin art without the magic shares the record's image, so the design centre holds
        // RECORD_COLOUR.
        assertEquals(RECORD_COLOUR, shared.getPixel((int) (115 * f), (int) (117 * f)));

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = INSTAGRAM;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);
        // Button visibility is decided when the screen opens, so a fresh screen is needed after
        // installing.
        share = open(finished("p04-owl", 0));
        assertEquals(View.VISIBLE, share.findViewById(R.id.ins).getVisibility());
        share.findViewById(R.id.ins).performClick();
        send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(INSTAGRAM, send.getPackage());
        // The direct share carries an image identical to the chooser's one.
        assertTrue(image(send.getParcelableExtra(Intent.EXTRA_STREAM)).sameAs(shared));
    }

    @Test
    public void aGifPreviewIsDownloadedIntoTheGalleryAndSharedFromThere() throws Exception {
        // no sample picture has a GIF preview: this item is p01-house with the GIF the stand-in serves
        ItemInfo house = finished("p01-house", 0);
        // Only the uuid, art type and GIF preview path are copied, so the screen takes the GIF
        // path.
        ItemInfo item = new ItemInfo();
        item.Uuid = house.Uuid;
        item.Art_type = house.Art_type;
        item.Art_complete_preview_l = "complete/p01-house.gif";
        ShareActivity share = open(item);

        share.findViewById(R.id.save).performClick();

        assertEquals("Saved to your gallery", ShadowToast.getTextOfLatestToast());
        // The GIF is downloaded on a network thread. The test waits for the row to exist and be
        // published before reading it.
        assertTrue(AppTestSupport.await(() -> gallery.rows.size() == 1 && gallery.rows.get(0).getAsInteger(MediaStore.Images.Media.IS_PENDING) == 0));
        assertEquals("image/gif", gallery.rows.get(0).getAsString(MediaStore.Images.Media.MIME_TYPE));
        // The saved bytes equal the served file, so the GIF is stored unchanged.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/pic/complete/p01-house.gif").toPath()), bytes(gallery.uri(0)));

        share.findViewById(R.id.more).performClick();
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing reuses the gallery URI already saved, and no second row is inserted.
        assertEquals(gallery.uri(0), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(1, gallery.rows.size());
    }

    @Test
    public void backAndCloseOfferTheSubscriptionToAUserWithoutVip() throws Exception {
        ItemInfo item = finished("p04-owl", 0);
        ShareActivity share = open(item);
        share.findViewById(R.id.close).performClick();
        assertTrue(share.isFinishing());
        // For a user without VIP, close finishes the screen and starts the subscription screen.
        assertSubscription(shadowOf(share).getNextStartedActivity());

        share = open(item);
        share.findViewById(R.id.back).performClick();
        assertTrue(share.isFinishing());
        assertSubscription(shadowOf(share).getNextStartedActivity());

        // VIP lives on the ColorAppManager singleton and would outlast this test, so the finally
        // block clears it.
        ColorAppManager.getInstance().setVip(true);
        try {
            share = open(item);
            share.findViewById(R.id.close).performClick();
            assertTrue(share.isFinishing());
            assertNull(shadowOf(share).getNextStartedActivity());
        } finally {
            ColorAppManager.getInstance().setVip(false);
        }
    }

    @Test
    public void closesWithoutNetworkOrRecordAndReportsAnUndecryptableImage() throws Exception {
        ItemInfo item = finished("p04-owl", 1);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the screen finishes during onCreate and shows the network toast.
        // The original network info is put back afterwards.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertTrue(open(item).isFinishing());
        assertEquals("Please check your network connection", ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // Without a record for the picture, the screen also finishes at once.
        GreenDaoManager.getInstance().delete(GreenDaoManager.getInstance().getRecord(item.Uuid));
        assertTrue(open(item).isFinishing());

        // Recreates the record and files deleted or used above, so only the image below is at
        // fault.
        item = finished("p04-owl", 1);
        File img = CommonUtils.getImageFile(CommonUtils.getUnzipDir(main).getAbsolutePath(), item.Uuid);
        // Overwrites the picture's unzipped image with 100 zero bytes, which cannot be decrypted
        // into an image.
        Files.write(img.toPath(), new byte[100]);
        // Events logged before this point are skipped, so only those caused by this opening are
        // searched.
        int before = StandInServer.logEvents().size();
        ShareActivity share = open(item);
        assertFalse(share.isFinishing());
        // The screen stays open and logs dec_img_failed with the written file's size of 100.
        assertTrue(AppTestSupport.await(() -> StandInServer.logEvents().subList(before, StandInServer.logEvents().size())
                .toString().matches("(?s).*dec_img_failed.*\"size\":100.*")));
    }

    private static void assertSubscription(Intent intent) {
        assertNotNull(intent);
        assertEquals(SubActivity.class.getName(), intent.getComponent().getClassName());
        // ringName tells the subscription screen it was opened from sharing.
        assertEquals("share", intent.getStringExtra("ringName"));
    }

    /**
     * A finished picture as the app keeps it: downloaded (and unzipped for twin art), its saved PNG
     * under records/ and a complete record. magic is the record's magic flag.
     */
    private ItemInfo finished(String uuid, int magic) throws Exception {
        ItemInfo item = ColorAppManager.getInstance().findItemByUuid(uuid);
        // Downloads the picture's files and waits for its bin file to appear.
        SvgDownloadManager.getInstance().startTask(item);
        assertTrue(AppTestSupport.await(() -> SvgDownloadManager.getBinFile(uuid).exists()));
        if (!"svg".equals(item.Art_type)) {
            // Only non-SVG art is a zip. It is unpacked into the same directory SvgActivity uses,
            // where the screen looks for the image.
            ZipUtil.unzip(SvgDownloadManager.getBinFile(uuid), CommonUtils.getUnzipDir(main));
        }
        // A 400 x 400 image of one colour, so any sampled pixel of it equals RECORD_COLOUR.
        Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(RECORD_COLOUR);
        File png = recordFile(uuid);
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Record record = new Record();
        record.setUuid(uuid);
        record.setName(uuid);
        record.setModifiedTime(System.currentTimeMillis());
        // One filled entry against a total count of 1, plus the "complete" mode, makes the record
        // a finished one.
        ArrayList<String> filled = new ArrayList<>();
        filled.add("filled");
        record.setSvgProgress(filled);
        record.setTotalCount(1);
        record.setGameMode("complete");
        record.setImgPath(png.getAbsolutePath());
        record.setMagic(magic);
        GreenDaoManager.getInstance().addOrUpdateRecord(record);
        return item;
    }

    private File recordFile(String uuid) {
        // The path is records/<uuid>.png under main's files dir.
        return new File(new File(main.getFilesDir(), "records"), uuid + ".png");
    }

    /**
     * Opens the share screen as its callers do and waits for an SVG picture to be rendered.
     */
    private ShareActivity open(ItemInfo item) throws Exception {
        ShareActivity.start(main, item);
        // Builds the activity from the intent ShareActivity.start recorded, so its extras match
        // what real callers send.
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, shadowOf(main).getNextStartedActivity()).create();
        ShareActivity share = controller.get();
        if (share.isFinishing()) {
            return share; // finished in onCreate: Android starts and resumes it no further
        }
        // visible() attaches the window, so views get sizes before anything is drawn or measured.
        controller.start().postCreate(null).resume().visible();
        if ("svg".equals(item.Art_type)) {
            ImageView svgView = share.findViewById(R.id.svgView);
            // SVG pictures render asynchronously. The test waits until svgView has a drawable.
            assertTrue(AppTestSupport.await(() -> svgView.getDrawable() != null));
        }
        return share;
    }

    private static Bitmap shownBitmap(ShareActivity share) {
        ImageView image = share.findViewById(R.id.image);
        assertEquals(View.VISIBLE, image.getVisibility());
        // Assumes the image view holds a BitmapDrawable, as the share screen sets for bitmap and
        // twin art.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /**
     * Draws the whole window into a bitmap and samples the view's centre. Anything drawn over the
     * view counts too. For example, a 200-wide view at x = 40 is sampled at x = 140.
     */
    private static int centreOnScreen(Activity activity, int viewId) {
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        View view = activity.findViewById(viewId);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return screen.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    private static byte[] bytes(Uri uri) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    private static Bitmap image(Uri uri) throws Exception {
        byte[] data = bytes(uri);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Stands in for the device's MediaStore, which Robolectric lacks: keeps each inserted row and
     * the file written to it.
     */
    public static class Gallery extends ContentProvider {
        final List<ContentValues> rows = new CopyOnWriteArrayList<>(); // the GIF is inserted from OkHttp's thread

        Uri uri(int index) {
            // Row ids start at 1, so index 0 maps to id 1.
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, index + 1);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Copies the values, so later changes by the caller do not alter the stored row.
            rows.add(new ContentValues(values));
            // Returns the new row's URI. For example, the first insert gives index 0 and id 1.
            return uri(rows.size() - 1);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Maps the id back to its index and merges the values, which is how IS_PENDING changes
            // to 0.
            rows.get((int) ContentUris.parseId(uri) - 1).putAll(values);
            return 1;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Each row's file is kept in the cache dir under its id. Both the app's writes and the
            // test's reads open this same file.
            File file = new File(getContext().getCacheDir(), "media-" + ContentUris.parseId(uri));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
