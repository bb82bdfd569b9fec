/*
 * Holds the Listener callback that hears when a sticker has been applied.
 */
package unnamed;

public class StickerEvent {
    public interface Listener {
        void onStickerApplied();
    }
}
