package unnamed;

/**
 * Tool rows report the tapped tool's tag, with the row or other data as par.
 */
public interface ProEditActionListener {
    void itemSelected(String tag, Object par);
}
