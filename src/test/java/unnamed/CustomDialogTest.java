/*
 * Builds a CustomDialog inside a Robolectric activity and checks three things: the message reaches
 * the message view, pressing the positive button calls the listener with BUTTON_POSITIVE and hides
 * the dialog, and the title view is not visible when no title was set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    @Test
    public void positiveButtonReachesListenerAndHidesDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts at -99, which no DialogInterface button constant equals, so the later assertion
        // fails if the listener never runs.
        final int[] clicked = {-99};
        CustomDialog dialog = new CustomDialog.Builder(activity)
                .setMessage("Delete?")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        clicked[0] = which;
                    }
                })
                .create();
        dialog.show();
        assertEquals("Delete?", ((TextView) dialog.findViewById(com.calmedex.activity.R.id.message)).getText().toString());

        dialog.findViewById(com.calmedex.activity.R.id.positiveButton).performClick();
        // Runs the tasks posted to the main looper, so work queued by the click finishes before
        // the assertions read its effects.
        ShadowLooper.idleMainLooper();

        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
        assertFalse(dialog.isShowing());
        assertTrue(dialog.findViewById(com.calmedex.activity.R.id.title_view).getVisibility() != android.view.View.VISIBLE);
    }
}
