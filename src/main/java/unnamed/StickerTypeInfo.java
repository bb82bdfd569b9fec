package unnamed;

import com.brinedor.tiezhicam.VideoStickerInfo;
import com.brinedor.tiezhicam.VideoStickerSwipeFaceInfo;

import java.util.ArrayList;

/** A sticker type (a tab of the type strip) with its stickers. */
public class StickerTypeInfo {
    public int typeId;
    public String name;
    public String icon;
    public boolean isSwipeFace;
    public ArrayList<VideoStickerInfo> stickers = new ArrayList<VideoStickerInfo>();
    public ArrayList<VideoStickerSwipeFaceInfo> swipeFaceStickers = new ArrayList<VideoStickerSwipeFaceInfo>();
}
