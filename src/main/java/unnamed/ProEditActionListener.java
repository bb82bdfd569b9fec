package unnamed;

/**
 * Callback of the editors' tool bars: the tag of the tapped tool and an optional value.
 */
public interface ProEditActionListener {
    void itemSelected(String tag, Object data);
}
