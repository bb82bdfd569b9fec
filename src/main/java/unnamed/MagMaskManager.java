package unnamed;

import com.calmedex.ResourceOnlineLibrary.EOnlineResType;

/** The installed magazine masks, as far as the online library asks about them. */
public class MagMaskManager {
    private static MagMaskManager instance;
    private final InstalledResList installed = new InstalledResList(EOnlineResType.MAG_MASK_INFO);

    public static synchronized MagMaskManager getInstance() {
        if (instance == null) {
            instance = new MagMaskManager();
        }
        return instance;
    }

    public boolean isExistedByResId(int resId) {
        return installed.contains(resId);
    }
}
