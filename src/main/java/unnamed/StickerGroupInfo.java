package unnamed;

import com.brinedor.tiezhicam.VideoStickerInfo;

import java.util.ArrayList;

/** A sticker group pushed for a campaign; its list, when set, replaces the face-swap promo item. */
public class StickerGroupInfo {
    public int groupId;
    public ArrayList<VideoStickerInfo> stickerList;
}
