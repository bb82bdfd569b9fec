package unnamed;

/** Part moved by a fine-tune drag. */
public enum MakeUpPart {
    NONE, LIP, BROW, EYE
}
