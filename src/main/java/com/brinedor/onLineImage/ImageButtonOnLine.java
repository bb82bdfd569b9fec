/*
 * Loads a picture from a URL on a new thread for each call and hands the decoded bitmap back to
 * the UI thread with post. The url field records the latest request, and a result is applied only
 * while it still matches. A later call, even with null, makes earlier loads land nowhere.
 */
package com.brinedor.onLineImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageButton;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Image button that can show a picture fetched from a URL. */
public class ImageButtonOnLine extends ImageButton {
    private String url;

    public ImageButtonOnLine(Context context) {
        this(context, null);
    }

    public ImageButtonOnLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fetches the picture off the UI thread; a later call wins over an earlier one still loading. */
    public void setImageBitmapFromUrl(final String imageUrl) {
        // Set before the null check, so a null call also makes any load still in flight be
        // ignored.
        url = imageUrl;
        if (imageUrl == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(imageUrl);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && imageUrl.equals(url)) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap fetch(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(20000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure yields null, including an unreachable host or a timeout (15 s to
            // connect, 20 s to read), and the button then keeps its current image.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
