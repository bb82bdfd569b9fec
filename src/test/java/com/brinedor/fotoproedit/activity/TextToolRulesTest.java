/*
 * Checks the rules the text screens depend on, each in isolation: parsing caption groups from
 * JSON, the font download manager's failure and success callbacks, the caption compose view's
 * drag, tap and scaled export on its own, the TWiwActivity tool committing its result back to the
 * editing session, and the caption screen's accept path when no direct share is asked for. Every
 * test serves the same materials as ProEditZongYiActivityTest via its startServer, and base is
 * read from the system property only after that server has started, so it holds the served
 * address.
 */
package com.brinedor.fotoproedit.activity;

import static com.brinedor.fotoproedit.activity.ProEditBorderActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brinedor.fotoproedit.activity.zimu.TZiMuComposeView;
import com.brinedor.fotoproedit.activity.zimu.TZiMuInfoManager;
import com.brinedor.fotoproedit.manager.TCustomFontManager;
import com.brinedor.fotoproedit.model.FontInfo;
import com.brinedor.wiw.activity.TWiwActivity;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.stub.TestMaterials;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.EditSessionManager;
import unnamed.FontDownloadManager;
import unnamed.MaterialUrls;
import unnamed.TypeInfoParser;
import unnamed.ZiMuTypeInfo;

/** The rules the text screens rest on: the caption list, font downloads, the caption layer, and the editors' other endings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextToolRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private TestMaterials server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = ProEditZongYiActivityTest.startServer(tmp);
        base = System.getProperty(MaterialUrls.SERVER_PROPERTY);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void captionGroupsNeedATitleAndItemsWithIds() throws Exception {
        // A group without a title parses to null.
        assertNull(TypeInfoParser.parse(new JSONObject("{\"list\":[{\"id\":1}]}")));
        // A titled group with an empty list also parses to null.
        assertNull(TypeInfoParser.parse(new JSONObject("{\"title\":\"A\",\"list\":[]}")));
        // The nameless item has no id and is dropped, leaving only id 7; its zipUrl marks it as
        // not local.
        ZiMuTypeInfo type = TypeInfoParser.parse(new JSONObject(
                "{\"title\":\"A\",\"list\":[{\"name\":\"no id\"},{\"id\":7,\"zipUrl\":\"z\",\"needReviewing\":true}]}"));
        assertEquals(1, type.infos.size());
        assertEquals(7, type.infos.get(0).resId);
        assertTrue(type.infos.get(0).needReviewing);
        assertFalse(type.infos.get(0).isLocal());
    }

    @Test
    public void fontDownloadFailsOnAMissingFileAndBroadcastsAnInstalledOne() throws Exception {
        // Callbacks are recorded in arrival order, so index 0 is the first download's outcome and
        // index 1 the second's.
        final List<Object> heard = new ArrayList<Object>();
        FontDownloadManager manager = FontDownloadManager.getInstance(CalmedexApplication.appContext);
        manager.setListener(new FontDownloadManager.FontDownloadListener() {
            public void onTypefaceLoaded(Typeface font) {
                heard.add(font);
            }

            public void onLoadFailed() {
                heard.add("failed");
            }
        });
        FontInfo missing = new FontInfo("Gone.ttf", "Gone");
        missing.isOnlineFont = true;
        missing.url = base + "/fonts/Gone.ttf";
        manager.download(missing, true);
        // Downloads report asynchronously, so the count is polled before the outcome is read.
        await(() -> heard.size() == 1);
        assertEquals("failed", heard.get(0));
        // A failed download must leave nothing registered with the font manager.
        assertFalse(TCustomFontManager.getInstance().isFontExsitByFontInfo(missing));

        FontInfo clock = new FontInfo("Clock.ttf", "Clock");
        clock.isOnlineFont = true;
        clock.url = base + "/fonts/Clock.ttf";
        // Clock.ttf exists on the server because startServer copied it there.
        manager.download(clock, true);
        await(() -> heard.size() == 2);
        assertTrue(heard.get(1) instanceof Typeface);
        assertTrue(TCustomFontManager.getInstance().getFontInfos().contains(clock));
        List<Intent> sent = shadowOf(CalmedexApplication.getInstance()).getBroadcastIntents();
        // Only the latest broadcast is checked, since earlier ones may come from other sources.
        assertEquals(FontDownloadManager.BROADCAST_ACTION, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void captionLayerDragsExportsScaledAndReportsBlankTaps() {
        TZiMuComposeView view = new TZiMuComposeView(CalmedexApplication.appContext);
        // Laying out at 300x400 gives the view a size without attaching it to a window.
        view.layout(0, 0, 300, 400);
        final boolean[] closed = new boolean[1];
        final int[] labelTaps = new int[1];
        view.setComposeViewLisener(new TZiMuComposeView.ComposeViewListener() {
            public void onTextEditClosed() {
                closed[0] = true;
            }

            public void onLabelSelected(FontInfo fontInfo, boolean isLabelClose, String text, int max) {
                labelTaps[0]++;
            }

            public void onTextInputVisibilityChanged(boolean isShow) {
            }
        });
        view.addZiMuWithInfo(TZiMuInfoManager.getInstance().getZiMuInfoById(1), false);
        TZiMuComposeView.ZiMuItem item = view.getItems().get(0);
        assertEquals(210f, item.rect.width(), 0.5f);
        // The reported bottom is the gap from the caption's bottom to the view's bottom; a caption
        // ending at 250 in this 400-tall view gives 150.
        assertEquals((int) (400 - item.rect.bottom), view.getCurZiMuViewBottom());

        // a drag moves the caption and selects no label
        float x = item.rect.centerX(), y = item.rect.centerY(), top = item.rect.top;
        long t = SystemClock.uptimeMillis();
        // Events go to onTouchEvent directly, so only the view's own drag handling is exercised.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + 60, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y + 60, 0));
        // A 60-pixel move shifts the caption by exactly 60, and a drag selects no label.
        assertEquals(top + 60, item.rect.top, 0.5f);
        assertEquals(0, labelTaps[0]);

        // Point (5, 5) is expected to lie outside the caption, so the tap counts as blank and
        // closes text editing.
        ProEditZongYiActivityTest.tap(view, 5, 5);
        assertTrue(closed[0]);

        Bitmap layer = view.saveDecorationViewAsBmp(2f);
        // Exporting at scale 2 doubles the 300-pixel width to 600.
        assertEquals(600, layer.getWidth());
        // The cast truncates before doubling, so a left edge of 45.7 samples x = 47 * 2 = 94.
        int band = layer.getPixel((int) (item.rect.left + 2) * 2, (int) (item.rect.top + 2) * 2);
        assertEquals(255, Color.red(band));
        // Pixels away from any caption stay fully transparent, so the layer can be drawn over a
        // photo.
        assertEquals(0, Color.alpha(layer.getPixel(2, 2)));
    }

    @Test
    public void wordInWordFromTheHubCommitsToTheSession() throws Exception {
        Intent open = new Intent(CalmedexApplication.appContext, ProEditMainActivity.class);
        open.putExtra("uri", ProEditZongYiActivityTest.makePhoto().toString());
        ProEditMainActivity hub = Robolectric.buildActivity(ProEditMainActivity.class, open).setup().get();
        // Taken before the tool runs, so the final check can prove the session bitmap was
        // replaced.
        final Bitmap before = EditSessionManager.getInstance().getCurrentBitmap();
        hub.itemSelected("wordinword", null);
        // The hub starts the tool for a result, which is where its commit is reported.
        Intent tool = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(TWiwActivity.class.getName(), tool.getComponent().getClassName());
        final TWiwActivity a = Robolectric.buildActivity(TWiwActivity.class, tool).setup().get();
        View decor = a.getWindow().getDecorView();
        // Accept is pressed only once the tool's container holds two children.
        await(() -> a.findViewById(com.calmedex.activity.R.id.container) instanceof android.view.ViewGroup
                && ((android.view.ViewGroup) a.findViewById(com.calmedex.activity.R.id.container)).getChildCount() == 2);
        // Drawing the decor onto an offscreen bitmap makes every view draw at least once before
        // accept reads their state.
        decor.draw(new android.graphics.Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        a.findViewById(com.calmedex.activity.R.id.proedit_action_accept).performClick();
        // The tool finishes itself after committing, so the test polls for that before reading the
        // result.
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // sameAs returning false shows the accepted tool changed the session's current bitmap.
        assertTrue(!EditSessionManager.getInstance().getCurrentBitmap().sameAs(before));
    }

    @Test
    public void captionsWithoutShareSaveATemporaryFileForTheHub() throws Exception {
        // The direct share extra is left out, so accept returns to the hub instead of the share
        // screen.
        Intent intent = new Intent(CalmedexApplication.appContext, ProEditZongYiActivity.class);
        intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
        intent.putExtra("KIMAGEURI", ProEditZongYiActivityTest.makePhoto().toString());
        final ProEditZongYiActivity a = Robolectric.buildActivity(ProEditZongYiActivity.class, intent).setup().get();
        await(() -> a.composeView != null);
        a.composeView.addZiMuWithInfo(TZiMuInfoManager.getInstance().getZiMuInfoById(2), false);
        a.findViewById(com.calmedex.activity.R.id.proedit_action_accept).performClick();
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(ProEditMainActivity.class.getName(), next[0].getComponent().getClassName());
        // ProEditTemp marks the hub launch as carrying a temporary file, and FileName must point
        // to a decodable image.
        assertTrue(next[0].getBooleanExtra("ProEditTemp", false));
        assertNotNull(android.graphics.BitmapFactory.decodeFile(next[0].getStringExtra("FileName")));
    }
}
