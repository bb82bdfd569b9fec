/*
 * Drives the online filter library and the brush library through Robolectric against a
 * TestMaterials server that serves the shared test data, started before each test and stopped
 * after it. The filter test opens the library panel, finds cells by their label text, and checks
 * that one tap asks for a rating while another downloads and applies the filter. The brush test
 * follows the request-and-result round trip between the mosaic editor and its library activity.
 * The last test checks that the library's progress dialog goes away when nothing answers at the
 * server address; the waiting helpers come from EditorJobsTest.
 */
package com.brinedor.fotoproedit.activity;

import static com.brinedor.fotoproedit.activity.EditorJobsTest.await;
import static com.brinedor.fotoproedit.activity.EditorJobsTest.homeIntent;
import static com.brinedor.fotoproedit.activity.EditorJobsTest.meanDifference;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.fotoproedit.activity.filter.TFilterViewCell;
import com.brinedor.fotoproedit.activity.mosaic.MosaicLibraryActivity;
import com.brinedor.fotoproedit.activity.mosaic.TMosaicFileManager;
import com.brinedor.fotoproedit.activity.mosaic.TMosaicViewCell;
import com.calmedex.activity.R;
import com.calmedex.stub.TestMaterials;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.CommonFilterManager;
import unnamed.MaterialUrls;

/** The online filter and brush libraries against the materials stand-in (stubs/). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineLibrariesTest {
    private TestMaterials server;

    @Before
    public void startServer() throws Exception {
        server = TestMaterials.serve(TestMaterials.DATA);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The first view of the given type that shows the text, searched depth-first. */
    static <T extends View> T find(View root, Class<T> type, String text) {
        // A match needs the type and, unless text is null, a TextView at or under the view whose
        // text equals it exactly; a view is tested before its children, so an outer cell wins over
        // a matching descendant of the same type.
        if (type.isInstance(root) && (text == null || contains(root, text))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean contains(View view, String text) {
        // A TextView answers by exact, case-sensitive equality of its whole text; other views
        // count only through their descendants.
        if (view instanceof TextView) return text.equals(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (contains(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    static void frames() {
        // Moves the main looper clock by 20 ms and runs the tasks due in that window, so
        // animations and delayed posts advance between condition checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void onlineFilterDownloadsAndAppliesAndARatedOneStaysLocked() throws Exception {
        final ProEditFilterActivity activity = Robolectric.buildActivity(ProEditFilterActivity.class,
                homeIntent(ProEditFilterActivity.class)).setup().get();
        // glSurfaceView is read by the render checks below, so the test waits until it exists
        // before touching the library.
        await(() -> activity.glSurfaceView != null);
        activity.findViewById(R.id.library_btn).performClick();
        final View online = activity.onlineView;
        // The panel fills in over several frames, so frames() runs inside the condition and both
        // lookups are repeated from the online view on each pass.
        await(() -> {
            frames();
            return find(online, TFilterViewCell.class, "Sepia") != null && find(online, TFilterViewCell.class, "Starry") != null;
        });

        find(online, TFilterViewCell.class, "Starry").findViewById(R.id.cellLayout).performClick();
        // Only that some dialog was shown is checked, not what it says.
        assertNotNull("asks for a rating", ShadowAlertDialog.getLatestAlertDialog());

        find(online, TFilterViewCell.class, "Sepia").findViewById(R.id.cellLayout).performClick();
        // The wait ends when the renderer reports the filter name, which ties the tap to an
        // applied filter.
        await(() -> {
            frames();
            return "Sepia".equals(activity.glSurfaceView.getRender().getFilterName());
        });
        // After the Sepia tap, resource 901 must be registered with the filter manager, while 902,
        // the one that asked for a rating, must not be.
        assertTrue(CommonFilterManager.getInstance().hasFilterResId(901));
        assertFalse("the rated filter stays locked", CommonFilterManager.getInstance().hasFilterResId(902));
        assertEquals(View.INVISIBLE, online.getVisibility());
        // A mean difference above 4 between result and source bitmaps shows that the filter
        // changed pixels, not just the name.
        assertTrue("the downloaded filter applies", meanDifference(activity.glSurfaceView.getRender().getResultBitmap(),
                activity.glSurfaceView.getRender().getSourceBitmap()) > 4);
    }

    @Test
    public void drawMoreOpensTheBrushLibraryAndTheDownloadedBrushIsSelected() throws Exception {
        Intent start = homeIntent(ProEditMosaicActivity.class);
        // The extra is set false before launch; the rest of the test relies on btn_more then
        // starting the library for a result.
        start.putExtra(ProEditMosaicActivity.mosaicModeExtra, false);
        final ProEditMosaicActivity editor = Robolectric.buildActivity(ProEditMosaicActivity.class, start).setup().get();
        await(() -> editor.paintView.getResultBitmap() != null);
        editor.findViewById(R.id.btn_more).performClick();
        // The request intent is kept so that the same request can be answered through
        // receiveResult at the end.
        Intent open = shadowOf(editor).getNextStartedActivityForResult().intent;

        final MosaicLibraryActivity library = Robolectric.buildActivity(MosaicLibraryActivity.class, open).setup().get();
        final View root = library.getWindow().getDecorView();
        await(() -> {
            frames();
            // Any brush cell will do, so text is null and the first TMosaicViewCell found is used.
            return find(root, TMosaicViewCell.class, null) != null;
        });
        final View cell = find(root, TMosaicViewCell.class, null).findViewById(R.id.cellLayout);
        // The first tap is expected to download resource 701, seen through the file manager; the
        // second tap on the same cell must finish the library with result code 1000 and resId 701.
        cell.performClick();
        await(() -> {
            frames();
            return TMosaicFileManager.getInstance().getInfoByResId(701) != null;
        });
        cell.performClick();
        assertTrue(library.isFinishing());
        assertEquals(1000, shadowOf(library).getResultCode());
        Intent result = shadowOf(library).getResultIntent();
        assertEquals(701, result.getIntExtra("resId", 0));

        // The library's result is fed to the editor for the original request; the editor must
        // select brush 701 and rebuild its brush row with one child per known brush.
        shadowOf(editor).receiveResult(open, 1000, result);
        assertEquals(701, editor.paintView.getBrush().resId);
        assertEquals(TMosaicFileManager.getInstance().getTotalInfoArray().size(),
                ((ViewGroup) editor.findViewById(R.id.mosaic_brush_container)).getChildCount());
    }

    @Test
    public void theBrushLibraryDropsItsProgressDialogWhenTheServerIsDown() throws Exception {
        // The address is read before stopping and written back after, so the library is built
        // against the same address with nothing serving it.
        String address = System.getProperty(MaterialUrls.SERVER_PROPERTY);
        server.stop();
        System.setProperty(MaterialUrls.SERVER_PROPERTY, address);
        final MosaicLibraryActivity library = Robolectric.buildActivity(MosaicLibraryActivity.class).setup().get();
        // The test passes once no fragment tagged process remains, meaning the dialog was
        // dismissed, within the wait's limit.
        await(() -> library.getSupportFragmentManager().findFragmentByTag("process") == null);
    }
}
