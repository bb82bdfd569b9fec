package unnamed;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads the EXIF tags of a photo. The GPS position is given in decimal degrees (south and west
 * negative) under "TAG_GPS_LATITUDE" and "TAG_GPS_LONGITUDE"; a photo without a position has
 * neither key.
 */
public class ExifReader {

    public static HashMap<String, String> readExifTags(Context context, Uri uri) throws Exception {
        HashMap<String, String> tags = new HashMap<String, String>();
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            ExifInterface exif = new ExifInterface(in);
            float[] latLong = new float[2];
            if (exif.getLatLong(latLong)) {
                tags.put("TAG_GPS_LATITUDE", String.valueOf(latLong[0]));
                tags.put("TAG_GPS_LONGITUDE", String.valueOf(latLong[1]));
            }
        } finally {
            in.close();
        }
        return tags;
    }
}
