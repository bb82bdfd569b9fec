package unnamed;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.videosticker.export.VideoStickerItemInfo;

/** One layer of a video sticker: its items. */
public class StickerGroup {
    public List<VideoStickerItemInfo> items = new ArrayList<VideoStickerItemInfo>();
}
