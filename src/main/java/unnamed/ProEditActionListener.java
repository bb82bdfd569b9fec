package unnamed;

/** A tool bar reports the tag of the item chosen and its data. */
public interface ProEditActionListener {
    void itemSelected(String tag, Object data);
}
