package unnamed;

/** The broadcast StickerDownloadManager sends when a sticker download ends. */
public class StickerBroadcast {
    public static final String ACTION = "com.calmedex.action.VIDEOSTICKER_DOWNLOADED";
    public static final String EXTRA_RES_ID = "resId";
    /** True when the download succeeded; the receiver hands it on as the icon row's success flag. */
    public static final String EXTRA_AD_MODE = "isSucceed";
}
