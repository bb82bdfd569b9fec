package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** The camera screen's handler: message 2 asks the host to apply the stored surface size. */
public class CameraHandler extends Handler implements WatermarkParam {
    public interface Callback {
        void g();
    }

    private final Callback callback;

    public CameraHandler(Callback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 2 && callback != null) {
            callback.g();
        }
    }
}
