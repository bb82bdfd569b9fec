package unnamed;

/** The camera screen's presenter; it carries the video settings the encoder records with. */
public class CameraContract {
    public interface Host {
    }

    public static class Presenter extends VideoEncoder.VideoParam {
        public final Host host;

        public Presenter(Host host) {
            this.host = host;
        }
    }
}
