package unnamed;

/** A sticker sound being played; the camera fragment keeps them by sound type. */
public class AudioPlayTask {
    public interface Listener {
        void onPlayStart();

        void onPlayStop();
    }
}
