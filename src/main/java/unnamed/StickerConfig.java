package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.videosticker.export.VideoStickerItemInfo;

/**
 * The config of one video sticker, read from its folder's config.json:
 * {"image": "sticker.png", "music": "music.mp3", "groups": [{"items": [{"id": 1, "sound": "a.mp3"}]}]}.
 * Asset folders are written "assets/..."; their files are copied out so players and decoders get
 * a file path.
 */
public class StickerConfig {
    public boolean hasMusic;
    public String musicPath;
    public String imagePath;
    public List<StickerGroup> groups = new ArrayList<StickerGroup>();
    /** Frames played since the sticker was applied; reset when another sticker replaces it. */
    public int playedFrames;

    public void reset() {
        playedFrames = 0;
    }

    public static StickerConfig fromJson(JSONObject json, String folder) {
        StickerConfig config = new StickerConfig();
        String image = json.optString("image", "");
        if (image.length() > 0) config.imagePath = folder + File.separator + image;
        String music = json.optString("music", "");
        config.hasMusic = music.length() > 0;
        if (config.hasMusic) config.musicPath = folder + File.separator + music;
        JSONArray groups = json.optJSONArray("groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            StickerGroup group = new StickerGroup();
            JSONArray items = groups.optJSONObject(i).optJSONArray("items");
            for (int j = 0; items != null && j < items.length(); j++) {
                JSONObject o = items.optJSONObject(j);
                VideoStickerItemInfo item = new VideoStickerItemInfo();
                item.a = o.optInt("id");
                String sound = o.optString("sound", "");
                item.q = sound.length() > 0;
                item.r = item.q ? folder + File.separator + sound : null;
                group.items.add(item);
            }
            config.groups.add(group);
        }
        return config;
    }
}
