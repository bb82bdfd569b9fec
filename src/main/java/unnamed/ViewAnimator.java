/*
 * Drives ViewPropertyAnimator through a single shared instance. Each call jumps the view to its
 * start translation and alpha, makes it visible if it is being shown, animates it to the end
 * values, and makes it invisible at the end if it is being hidden.
 */
package unnamed;

import android.view.View;

/** Slides views up and down; a view slid away ends invisible. */
public class ViewAnimator {
    private static ViewAnimator instance;

    public static synchronized ViewAnimator getInstance() {
        if (instance == null) {
            instance = new ViewAnimator();
        }
        return instance;
    }

    public void animateTranslateY(View view, int duration, int fromY, int toY, boolean show) {
        // Uses the current alpha at both ends, so only the position moves.
        animateTranslateYAlpha(view, duration, fromY, toY, view.getAlpha(), view.getAlpha(), show);
    }

    public void animateTranslateYAlpha(final View view, int duration, int fromY, int toY, float fromAlpha,
                                       float toAlpha, final boolean show) {
        // Cancelling stops a running slide, and the end action of a cancelled animation does not
        // run, so an earlier hide is dropped.
        view.animate().cancel();
        view.setTranslationY(fromY);
        view.setAlpha(fromAlpha);
        if (show) {
            view.setVisibility(View.VISIBLE);
        }
        view.animate().translationY(toY).alpha(toAlpha).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!show) {
                    // INVISIBLE keeps the view's layout space while hiding it.
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
}
