package unnamed;

/**
 * Stand-in: modes of the native face engine (libfotobeautyengine, not rebuilt here); the
 * members that the code calls.
 */
public enum EngineMode {
    FACE_EDIT,
    /** Timing probe on a small bitmap. */
    QUICK_TEST,
    /** Key points of the selected face. */
    FULL_DETECT,
    /** Beauty parameters back to their defaults. */
    RESET,
    /** Timing probe (the cross-dress editor's name). */
    SPEED_TEST,
    /** Key points of the selected face (the cross-dress editor's name). */
    FACE_DETECT,
    /** Key points for the cross-dress styles. */
    CROSS_DRESS
}
