package unnamed;

import android.content.Context;

/**
 * The push service registration. No push service can be reached here: a registration gets no
 * token, and the listener is not called.
 */
public class PushManager {
    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public static boolean isGoogleService() {
        return true;
    }

    public void register(Context context, PushTokenListener listener, String senderId) {
    }

    public String getToken(Context context) {
        return null;
    }
}
