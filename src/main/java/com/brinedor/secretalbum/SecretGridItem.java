package com.brinedor.secretalbum;

/**
 * A cell of the secret album's grid: the hidden file and whether it is selected in edit mode.
 */
public class SecretGridItem {
    private final SecretMediaItem mediaItem;
    private boolean selected;

    public SecretGridItem(SecretMediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public SecretMediaItem getMediaItem() {
        return mediaItem;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
