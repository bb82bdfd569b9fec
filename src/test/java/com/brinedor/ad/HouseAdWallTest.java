/*
 * Checks the house ad with Robolectric. An ad JSON handed to SecondWallContainer must become a
 * card whose title, downloaded image and click URL are verified, while requests with no ad, on
 * both the second wall and the home wall, must report one failure and add no views. A Recorder
 * turns every listener callback into a string, and the channel flag and HomeWallFactory's view are
 * reset around each test.
 */
package com.brinedor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.homewall.Size;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HouseAdWallTest {

    /**
     * Implements all three listener interfaces so one object can be passed for each. Both click
     * callbacks log the same "click <url>" text and both failure callbacks log "failed", so the
     * assertions don't depend on which path reported.
     */
    static class Recorder implements SecondWallContainer.SecondWallLisenter,
            HomeWallFactory.HomeWallClickListener, HomeWallFactory.fotoHomeWalladListener {
        final List<String> events = new ArrayList<>();

        public void onSecondWallLoaded(boolean isLoad) { events.add("loaded"); }
        public void onSecondWallFailed() { events.add("failed"); }
        public void onSecondWallClicke(String url) { events.add("click " + url); }
        public void onHomeWallClicked(String url) { events.add("click " + url); }
        public void onHomeWallReceived(Size size) { events.add("received"); }
        public void onHomeWallLoadfailed() { events.add("failed"); }
    }

    // The house ad runs on the non-Google channel only.
    @Before
    public void nonGoogleChannel() {
        ApplicationState._isGoogleApk = false;
    }

    @After
    public void restoreChannel() {
        ApplicationState._isGoogleApk = true;
        // HomeWallFactory's view is reached through static calls, and clearing it after each test
        // keeps one test's home wall out of the next.
        HomeWallFactory.clearView();
    }

    /**
     * Depth-first search that tests the view itself before its children and returns the first view
     * of the given type in child order, or null when there is none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void houseAdCardShowsTitleAndImageAndClickGivesUrlWithTime() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which is read back through getAddress when
        // imageUrl is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ad.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        try {
            Activity activity = Robolectric.setupActivity(Activity.class);
            SecondWallContainer wall = new SecondWallContainer(activity);
            Recorder recorder = new Recorder();
            wall.setSecondWallLisenter(recorder);
            JSONObject ad = new JSONObject()
                    .put("apiName", "house")
                    .put("title", "Try the new filters")
                    .put("url", "https://ad.example/land?t=" + FAdUrl.KTIMETAG)
                    .put("imageUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/ad.png");
            wall.OnApiWallLoaded(ad.toString());

            SecondWallView card = find(wall, SecondWallView.class);
            assertNotNull(card);
            assertEquals("Try the new filters", find(card, TextView.class).getText().toString());
            ImageView image = find(card, ImageView.class);
            // The image arrives asynchronously, so the loop sleeps and idles the main looper up to
            // 100 times at 50 ms each, about 5 seconds, until a drawable is set.
            for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(image.getDrawable());

            // The click URL must carry a millisecond time in the t parameter where FAdUrl.KTIMETAG
            // was given. Reading the clock before the click and after it brackets that time; for
            // example, before = 1000 and a later now of 1003 accept only 1000 to 1003. The time is
            // parsed from the three characters after "?t=" onward.
            long before = System.currentTimeMillis();
            card.performClick();
            String click = recorder.events.get(recorder.events.size() - 1);
            assertTrue(click, click.startsWith("click https://ad.example/land?t="));
            long time = Long.parseLong(click.substring(click.indexOf("?t=") + 3));
            assertTrue(time >= before && time <= System.currentTimeMillis());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void withNoAdTheWallShowsNothing() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SecondWallContainer wall = new SecondWallContainer(activity);
        Recorder recorder = new Recorder();
        wall.setSecondWallLisenter(recorder);
        // The request must fail synchronously. As soon as requestSecondAd returns, the wall has no
        // children and the recorder holds exactly one failed event.
        wall.requestSecondAd(activity);
        assertEquals(0, wall.getChildCount());
        assertEquals("[failed]", recorder.events.toString());
    }

    @Test
    public void homeWallAsksAndLeavesHomeContainerEmpty() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout homeWallContainer = new FrameLayout(activity);
        Recorder recorder = new Recorder();
        // The recorder serves as both the click listener and the load listener. The home container
        // must stay empty even after circular play starts, with the loaded flag false and a single
        // failure reported.
        HomeWallFactory.createHomeWallAdView(activity, homeWallContainer, 1, null, recorder, recorder, 8);
        HomeWallFactory.startCirclePlay();
        assertEquals(0, homeWallContainer.getChildCount());
        assertFalse(HomeWallFactory.IsHomawallLoaded);
        assertEquals("[failed]", recorder.events.toString());
    }
}
