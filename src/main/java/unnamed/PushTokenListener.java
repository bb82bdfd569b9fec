package unnamed;

/** Told the push token once the push service has registered the device. */
public interface PushTokenListener {
    void onTokenReceived(String token);
}
