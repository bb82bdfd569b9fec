package jp.co.cyberagent.android.gpuimage.videosticker.export;

// Stand-in for the GPUImage fork's sticker item data: id (a), whether it plays a sound (q) and the
// sound file (r). The fork's renderer, which reads the rest, can't be had here.

public class VideoStickerItemInfo {
    public int a;
    public boolean q;
    public String r;
}
