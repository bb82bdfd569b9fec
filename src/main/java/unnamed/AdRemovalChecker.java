package unnamed;

import android.content.Context;

import com.brinedor.ad.ApplicationState;

/** Whether the user removed the ads (the app-wide flag ApplicationState keeps). */
public class AdRemovalChecker {
    public static boolean isAdRemoved(Context context) {
        return ApplicationState.isAdRemoved();
    }
}
