package unnamed;

/** Told when the sticker under a touch changes (null when none is selected). */
public interface SelectionListener {
    void onSelectionChanged(StickerItem item);
}
