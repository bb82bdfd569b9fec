/*
 * Crops a bitmap to its centred square on a background thread and reports start, failure or the
 * result to an optional listener, which must be set before execute. onPreExecute and onPostExecute
 * call the listener on the UI thread. An exception caught in doInBackground is kept in mError, so
 * onPostExecute can pass it on when the result is null.
 */
package com.calmedex.pip.helpr;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Makes the picture-in-picture background from a photo: its centre square, which the scene
 * stretches over the whole square picture. The listener gets it on the UI thread.
 */
public class AsynPIPCropImageTask extends AsyncTask<Context, Void, Bitmap> {
    public interface CropListener {
        void onCropStart(int requestType);

        void onCropFailed(Exception ex);

        void onCropComplete(Bitmap croppedImage, int requestType);
    }

    private final Bitmap mSource;
    private CropListener mListener;
    private Exception mError;

    public AsynPIPCropImageTask(Bitmap source) {
        mSource = source;
    }

    public void setListener(CropListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.onCropStart(0);
        }
    }

    @Override
    protected Bitmap doInBackground(Context... params) {
        try {
            // The side is the shorter edge and the offsets centre it; e.g. 800x600 gives side 600,
            // x offset 100 and y offset 0.
            int side = Math.min(mSource.getWidth(), mSource.getHeight());
            return Bitmap.createBitmap(mSource, (mSource.getWidth() - side) / 2, (mSource.getHeight() - side) / 2, side, side);
        } catch (Exception e) {
            mError = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (mListener == null) {
            return;
        }
        if (result == null) {
            mListener.onCropFailed(mError);
        } else {
            mListener.onCropComplete(result, 0);
        }
    }
}
