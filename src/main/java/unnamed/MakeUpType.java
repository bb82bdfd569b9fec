package unnamed;

/** Makeup parts and decoration kinds; the value is the decoration type id. */
public enum MakeUpType {
    EYEBROW, EYELASH, EYELINER, EYESHADOW, DOUBLE_EYELID, COSMETIC, BLUSHER, LIP, FOUNDATION, GLITTER,
    GLASSES, EARDROP, NECKLACE, HEAD, FACE, DECORATION;

    public int getValue() {
        return ordinal();
    }
}
