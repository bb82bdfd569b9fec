package jp.co.cyberagent.android.gpuimage.videosticker.export;

// Stand-in for the GPUImage fork's face-liquify item type; the face-swap code only lists it.

public class FaceLiquifyInfo {
}
