/*
 * Checks branches of FotoMakeupAdvanceActivity using MakeupEditorTest's static helpers: share,
 * launch, placeEyesByHand, settle, shown and px. The branches are the look restored from the
 * "setting" preferences, the lip finish cycle, a fine-tune lip drag with undo, the More promo
 * dialog, where a save goes by photo source, and when the editor closes itself. The field
 * MakeupEditorTest.current is shared with those helpers, so settle always watches the editor
 * opened last. Tests read fixed pixels on the skin-coloured photo, where the hand-placed eyes sit
 * at (133, 160) and (267, 160).
 */
package com.brinedor.makeup;

import static com.brinedor.makeup.MakeupEditorTest.SKIN;
import static com.brinedor.makeup.MakeupEditorTest.dragLipsInFineTune;
import static com.brinedor.makeup.MakeupEditorTest.placeEyesByHand;
import static com.brinedor.makeup.MakeupEditorTest.px;
import static com.brinedor.makeup.MakeupEditorTest.settle;
import static com.brinedor.makeup.MakeupEditorTest.share;
import static com.brinedor.makeup.MakeupEditorTest.shown;
import static com.brinedor.makeup.MakeupEditorTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.beautyui.newui.MNewFotoBeautyActivity;
import com.calmedex.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import unnamed.BeautyEngine;

/** Branches the makeup editor's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeupEditorRulesTest {

    /**
     * Red minus green. SKIN gives 200 − 160 = 40 and pure red gives 255; greenish colours give
     * negative values.
     */
    static int redness(int c) {
        return Color.red(c) - Color.green(c);
    }

    /**
     * The look name is written to "setting" before share launches the editor. apply() updates the
     * in-memory preferences at once, so the editor sees the name without waiting for the disk
     * write.
     */
    static Bitmap withSavedLook(String name) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE)
                .edit().putString("saveLookName", name).apply();
        FotoMakeupAdvanceActivity a = share(null);
        placeEyesByHand(a);
        return shown(a);
    }

    @Test
    public void theSavedLookIsRestoredInsteadOfARandomOne() throws Exception {
        // "party" alone has the red lip and the plum shadow (above the eyes)
        Bitmap party = withSavedLook("Party");
        // A lip redness above 100 and a changed pixel at (133, 136), just above the left eye at y
        // 160, single out "Party".
        assertTrue(redness(px(party, 200, 306)) > 100);
        assertNotEquals(SKIN, px(party, 133, 136));
        // "cool" alone has blue lenses (eye centre)
        Bitmap cool = withSavedLook("cool");
        // At the eye centre (133, 160), blue must be above red.
        assertTrue(Color.blue(px(cool, 133, 160)) > Color.red(px(cool, 133, 160)));
    }

    @Test
    public void aFineTuneDragMovesTheLipsWithTheirStrengthAndUndoPutsThemBack() throws Exception {
        // "natural" is applied at strength 0.8
        int lips = px(withSavedLook("natural"), 200, 306);
        // withSavedLook opened the editor through share, which stored it in
        // MakeupEditorTest.current.
        android.view.View tune = dragLipsInFineTune(MakeupEditorTest.current);
        android.widget.ImageView image = (android.widget.ImageView) tune.findViewById(R.id.imageview_touch);
        // The drag moves the lips 30 px down, so the old lip colour at y 306 must now be at 306 +
        // 30 = 336 in the fine-tune image; after undo it is back at 306.
        assertEquals(lips, px(((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap(), 200, 336));
        tune.findViewById(R.id.btnundo).performClick();
        settle();
        assertEquals(lips, px(((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap(), 200, 306));
    }

    @Test
    public void lipFinishesCycleAndChangeTheLips() throws Exception {
        FotoMakeupAdvanceActivity a = share(null);
        placeEyesByHand(a);
        a.findViewById(R.id.lip).performClick();
        settle();
        ((ViewGroup) a.findViewById(R.id.element_shape_linearout)).getChildAt(1).performClick();
        settle();
        TextView label = (TextView) a.findViewById(R.id.lipType);
        int gloss = px(shown(a), 200, 306);
        a.findViewById(R.id.extratype).performClick();
        settle();
        assertEquals("Lacquer", label.getText().toString());
        int lacquer = px(shown(a), 200, 306);
        a.findViewById(R.id.extratype).performClick();
        settle();
        assertEquals("Sheer", label.getText().toString());
        int sheer = px(shown(a), 200, 306);
        // Each click on extratype moves Gloss → Lacquer → Sheer → Gloss, and the redness must fall
        // in the order lacquer, gloss, sheer.
        assertTrue(redness(lacquer) > redness(gloss) && redness(gloss) > redness(sheer));
        a.findViewById(R.id.extratype).performClick();
        settle();
        assertEquals("Gloss", label.getText().toString());
    }

    @Test
    public void moreOpensThePromoAndItsInstallLinkWhenTheAppIsMissing() throws Exception {
        FotoMakeupAdvanceActivity a = share(null);
        placeEyesByHand(a);
        a.findViewById(R.id.onekey).performClick();
        settle();
        ViewGroup row = (ViewGroup) a.findViewById(R.id.element_shape_linearout);
        android.view.View more = null;
        // Finds the row child whose item_text reads "More"; if several match, the last one wins.
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView t = (TextView) row.getChildAt(i).findViewById(R.id.item_text);
            if (t != null && "More".contentEquals(t.getText())) {
                more = row.getChildAt(i);
            }
        }
        assertNotNull(more);
        more.performClick();
        Dialog promo = ShadowDialog.getLatestDialog();
        assertTrue(promo.isShowing());
        // button1 is the dialog's positive button. It must start the in-app browser with
        // webUriString set and close the dialog.
        promo.findViewById(android.R.id.button1).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals("com.brinedor.adbuttonlib.TWebBrowActivity", web.getComponent().getClassName());
        assertTrue(web.getStringExtra("webUriString").startsWith("https://ad.apps.fm/"));
        assertTrue(!promo.isShowing());
    }

    @Test
    public void saveRoutesByPhotoSource() throws Exception {
        // a photo from the beauty screen goes back to it
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(SKIN);
        // Source 3 takes its photo from the engine's saved bitmap. Saving finishes with RESULT_OK
        // and leaves the made-up result in getBeautyBitmap.
        BeautyEngine.getInstance().saveBitmap(photo, null);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FotoMakeupAdvanceActivity.class);
        start.putExtra("sorce_from_where", 3);
        final FotoMakeupAdvanceActivity beauty = MakeupEditorTest.current = MakeupEditorTest.launch(start);
        placeEyesByHand(beauty);
        beauty.findViewById(R.id.btnnext).performClick();
        waitFor(beauty::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(beauty).getResultCode());
        assertNotEquals(SKIN, BeautyEngine.getInstance().getBeautyBitmap().getPixel(200, 306));

        // a shared (library) photo goes on to the beauty editor with the result in the engine
        FotoMakeupAdvanceActivity library = share(null);
        placeEyesByHand(library);
        library.findViewById(R.id.btnnext).performClick();
        Intent next = shadowOf(library).getNextStartedActivity();
        assertEquals(MNewFotoBeautyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("library", next.getStringExtra("whereFrom"));
        assertNotEquals(SKIN, BeautyEngine.getInstance().getResultBitmap().getPixel(200, 306));
    }

    @Test
    public void noFaceCancelledOrNoPhotoLeavesTheEditor() throws Exception {
        FotoMakeupAdvanceActivity a = share(null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Cancelling the no-face dialog closes the editor.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        assertTrue(a.isFinishing());

        // ACTION_SEND with no EXTRA_STREAM must leave the editor finishing by the end of setup().
        Intent noStream = new Intent(Intent.ACTION_SEND);
        noStream.setClass(RuntimeEnvironment.getApplication(), FotoMakeupAdvanceActivity.class);
        noStream.setType("image/jpeg");
        noStream.putExtra("use_for_flurry", 1);
        assertTrue(Robolectric.buildActivity(FotoMakeupAdvanceActivity.class, noStream).setup().get().isFinishing());
    }
}
