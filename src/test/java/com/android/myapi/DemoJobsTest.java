/*
 * Robolectric tests with native graphics that run each job of the demo app the way a user starts
 * it: touches and clicks, dialog items, and activity results fed back by hand. Background work
 * posts to the main looper, so tests either idle the looper for set times, call `Launcher.settle`,
 * or poll with `waitOnMainLooper` until a condition holds. Two system properties, ch.server and
 * ch.camera.picture, point the app at a local HttpServer and at a picture file, and `tearDown`
 * clears both. Pictures are written as real PNG files with `writePng`, and the image tests check
 * the bitmaps that are shown pixel for pixel.
 */
package com.android.myapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.activities.ActivityCommonImageShow;
import com.common.activities.ActivityImageCrop;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.MyPullToRefreshListView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.utils.FileUtils;
import com.widget.FragmentTitleItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import start.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the library's demo program, each started as a user starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoJobsTest {

    /**
     * Clearing the properties keeps a later test from reaching a server that has stopped or from
     * scanning the previous picture.
     */
    @After
    public void tearDown() {
        System.clearProperty("ch.server");
        System.clearProperty("ch.camera.picture");
    }

    @Test
    public void holdingMethod1RecordsAVoiceClipAndPlaysItBack() throws Exception {
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Every data source reports 3000 ms of length and no preparation delay, so any recorded
        // file can be prepared and started at once.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
        // Each MediaPlayer the app creates is collected, so the number of playbacks can be
        // counted.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View button = activity.findViewById(R.id.method1);

        // The event times (0 down, 1100 up) only need to be consistent; the hold that counts is
        // the real sleep below.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(1100); // held over a second of the wall clock that the recorder measures with
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 10, 10, 0));
        // Idling 600 ms past the release lets any delayed step after letting go run before the
        // checks.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);

        assertEquals(1, players.size());
        ShadowMediaPlayer player = shadowOf(players.get(0));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // The first hold left exactly one clip file, and the only player is playing that file.
        File[] clips = new File(FileUtils.getVoiceFilesPath(activity)).listFiles();
        assertEquals(1, clips.length);
        assertEquals(DataSource.toDataSource(activity, Uri.fromFile(clips[0])), player.getDataSource());

        // held again, then pressed anew within half a second of letting go: both clips are kept and played
        for (int press = 0; press < 2; press++) {
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            Thread.sleep(1100);
            ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
            button.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        // Altogether 1 + 2 = 3 players and 3 files, so neither of the quick clips was dropped.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(3, players.size());
        assertEquals(3, new File(FileUtils.getVoiceFilesPath(activity)).listFiles().length);
    }

    @Test
    public void theLinkInTheHtmlTextShowsAToast() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView text1 = (TextView) activity.findViewById(R.id.text1);
        // The link is found as a span on text1's text and clicked directly, with no touch
        // hit-testing.
        MainActivity.MySpanOnclick[] links = ((Spanned) text1.getText()).getSpans(0, text1.length(),
                MainActivity.MySpanOnclick.class);

        links[0].onClick(text1);

        assertEquals("点击了:链接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void method2ShowsTheSuccessDialog() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.method2).performClick();

        // The dialog's message view is read from the most recent dialog shown.
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("成功了", message.getText().toString());
    }

    @Test
    public void theMainButtonsOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Parallel arrays: buttons[i] must open screens[i], and `getNextStartedActivity` takes the
        // started intents in order, so each check sees the intent from its own click.
        int[] buttons = {R.id.pull1, R.id.image1, R.id.xutils, R.id.barcode, R.id.fragmentButton};
        Class<?>[] screens = {ActivityPullToListView.class, ActivityImageOperate.class,
                ActivityXUtilsOperate.class, ActivityBarcode.class, ActivityFragmentMain.class};

        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void thePullListLoadsAndRefreshesOnAPullDown() throws Exception {
        ActivityPullToListView activity = Robolectric.buildActivity(ActivityPullToListView.class).setup().get();
        final MyPullToRefreshListView list = (MyPullToRefreshListView) activity.findViewById(R.id.listView);
        // Loading counts as done once the list is no longer refreshing.
        Callable<Boolean> loaded = new Callable<Boolean>() {
            public Boolean call() {
                return !list.isRefreshing();
            }
        };
        // Opening the screen already starts a refresh, before any gesture.
        assertTrue(list.isRefreshing());
        waitOnMainLooper(loaded);
        assertRowsOrEmpty(list.getRefreshableView());

        // A finger drags down from y=10 to y=400 (390 pixels), which starts a pull-down refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 50, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 50, 400, 0));

        assertTrue(list.isRefreshing());
        waitOnMainLooper(loaded);
        assertRowsOrEmpty(list.getRefreshableView());
    }

    /* loadData draws a random row count: under 10 clears the list, otherwise rows "行1".. are added. */
    private static void assertRowsOrEmpty(ListView view) {
        // The adapter count includes the header and footer views that the pull list adds, so they
        // are subtracted to get data rows.
        int rows = view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
        // The first data row sits right after the headers, at index `getHeaderViewsCount()`.
        assertTrue(rows == 0 || "行1".equals(view.getAdapter().getItem(view.getHeaderViewsCount())));
    }

    @Test
    public void aPictureFromTheGalleryOrTheCameraIsCroppedAndShown() throws Exception {
        ActivityImageOperate activity = Robolectric.buildActivity(ActivityImageOperate.class).setup().get();
        // A 2x2 picture in four colours stands in for the chosen image.
        File picture = File.createTempFile("picked", ".png");
        writePng(Bitmap.createBitmap(new int[]{Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW}, 2, 2,
                Bitmap.Config.ARGB_8888), picture);

        activity.findViewById(R.id.openImage).performClick();
        // Item 1 of the chooser dialog is the gallery (ACTION_PICK); item 0 below is the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        // The content URI is backed by the PNG's stream, so the app can open what the result hands
        // it.
        shadowOf(activity.getContentResolver()).registerInputStream(chosen, new FileInputStream(picture));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        // The saved crop's path is kept to check that tapping image1 opens the viewer on that same
        // file.
        String path = cropAndSave(activity);

        activity.findViewById(R.id.image1).performClick();
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(path, show.getStringExtra("imgPath"));
        ActivityCommonImageShow showScreen = Robolectric.buildActivity(ActivityCommonImageShow.class, show).setup().get();
        assertNotNull(((ImageView) showScreen.findViewById(R.id.show_view)).getDrawable());

        activity.findViewById(R.id.openImage).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The picture is written where the camera intent's EXTRA_OUTPUT points, as a camera app
        // would, so the result needs no data.
        writePng(Bitmap.createBitmap(new int[]{Color.BLACK, Color.WHITE, Color.WHITE, Color.BLACK}, 2, 2,
                Bitmap.Config.ARGB_8888), new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        cropAndSave(activity);
    }

    /** Saves the crop that the screen started and checks that image1 shows the 500x500 result. */
    private static String cropAndSave(ActivityImageOperate activity) {
        // Each crop runs a real crop screen from the intent the image screen started; its save
        // result is then handed back.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityImageCrop cropScreen = Robolectric.buildActivity(ActivityImageCrop.class, crop).setup().get();
        cropScreen.findViewById(R.id.save).performClick();
        String path = shadowOf(cropScreen).getResultIntent().getStringExtra("ImgPath");
        shadowOf(activity).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image1)).getDrawable()).getBitmap();
        // The shown bitmap must match the saved file pixel for pixel and be 500x500, whatever the
        // 2x2 input.
        assertTrue(shown.sameAs(BitmapFactory.decodeFile(path)));
        assertEquals(500, shown.getWidth());
        assertEquals(500, shown.getHeight());
        return path;
    }

    @Test
    public void button3DownloadsWithProgressAndPersonsAreSavedAndFound() throws Exception {
        // 300 KB of zeros, served whole for any path.
        final byte[] apk = new byte[300 * 1024];
        // Port 0 lets the system choose a free port, which is then published through ch.server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The Content-Length header gives the full size, so the progress label can reach
                // 100%.
                exchange.sendResponseHeaders(200, apk.length);
                OutputStream out = exchange.getResponseBody();
                out.write(apk);
                out.close();
            }
        });
        server.start();
        System.setProperty("ch.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            ActivityXUtilsOperate activity = Robolectric.buildActivity(ActivityXUtilsOperate.class).setup().get();
            TextView button3 = (TextView) activity.findViewById(R.id.button3);
            // Every label change is recorded, so the passing "下载:100%" is caught even though the
            // label returns to "下载" afterwards.
            final List<String> texts = new ArrayList<String>();
            button3.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    texts.add(s.toString());
                }
            });

            button3.performClick();
            Launcher.settle();

            assertTrue(texts.contains("下载:100%"));
            assertEquals("下载", button3.getText().toString());
            assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
            // The downloaded file has all 307200 bytes.
            assertEquals(apk.length, new File(FileUtils.getAppDownloadName(activity)).length());

            activity.findViewById(R.id.button1).performClick();
            activity.findViewById(R.id.button2).performClick();
            // button1 saves and button2 finds; the first log under tag XUtil is the person found
            // with id 1.
            assertEquals("Person{id=1, name=name1}", ShadowLog.getLogsForTag("XUtil").get(0).msg);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void theBarcodeScreenScansAQrCode() throws Exception {
        // The text is encoded as a 200x200 QR matrix.
        BitMatrix matrix = new QRCodeWriter().encode("demo scan 42", BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int i = 0; i < pixels.length; i++) {
            // Pixel index i is column i % 200 and row i / 200; for example, i = 201 reads the
            // module at (1, 1).
            pixels[i] = matrix.get(i % 200, i / 200) ? Color.BLACK : Color.WHITE;
        }
        File picture = File.createTempFile("qrcode", ".png");
        writePng(Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888), picture);
        // The scan screen takes this file as its camera picture.
        System.setProperty("ch.camera.picture", picture.getAbsolutePath());

        ActivityBarcode activity = Robolectric.buildActivity(ActivityBarcode.class).setup().get();
        final TextView content = (TextView) activity.findViewById(R.id.code_content);
        // Decoding runs off the main thread, so the test polls until the text view is filled.
        waitOnMainLooper(new Callable<Boolean>() {
            public Boolean call() {
                return content.length() > 0;
            }
        });

        assertEquals("demo scan 42", content.getText().toString());
    }

    @Test
    public void theFragmentScreenShowsFourTabsAndSwitchesOnATabClick() {
        ActivityFragmentMain activity = Robolectric.buildActivity(ActivityFragmentMain.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.custom_viewpage);
        FragmentTitleItem item3 = (FragmentTitleItem) activity.findViewById(com.android.app.ch.R.id.item3);
        // Four pages, and the first is shown at start.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        // The third tab selects page index 2, once the looper has run the switch.
        item3.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, pager.getCurrentItem());
        TextView tabName = (TextView) item3.findViewById(R.id.title_item_name);
        // The selected tab's name takes the highlight colour.
        assertEquals(Color.parseColor("#FF5722"), tabName.getCurrentTextColor());
        List<String> pages = new ArrayList<String>();
        // The pager holds only the pages currently alive, so the check only asks that the third
        // page is among them.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(((TextView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        assertTrue(pages.contains("fragment3"));

        // The whole window is drawn to a bitmap, and one pixel at the pager's right edge, halfway
        // down, is sampled.
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        // the pages' white texts stand on a dark background
        assertTrue(Color.luminance(screen.getPixel(at[0] + pager.getWidth() - 1, at[1] + pager.getHeight() / 2)) < 0.2f);
    }

    private static void writePng(Bitmap bitmap, File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value of 100 has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Runs the main looper until done says so (at most 15 s), as background work posts to it. */
    private static void waitOnMainLooper(Callable<Boolean> done) throws Exception {
        // The deadline is 15000 ms of wall time; the loop stops without failing, and the caller's
        // assertion reports a timeout.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            // Each pass sleeps 20 ms so background threads can post their work, then runs all that
            // the main looper holds.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
