package unnamed;

import com.obrora.activity.library.model.TResTypeManager;

/** Refreshes the online material types when the home screen comes back. */
public class OnlineMaterialManager {
    private static OnlineMaterialManager instance;

    public static synchronized OnlineMaterialManager getInstance() {
        if (instance == null) {
            instance = new OnlineMaterialManager();
        }
        return instance;
    }

    public void refresh() {
        TResTypeManager.instance().checkOnlineTypeInfo();
    }
}
