/*
 * Works as a process-wide singleton on the application context, pairing encrypted files under the
 * app's private storage with rows in one SQLite table. encryptFile writes the ciphertext first and
 * inserts the row second, removing the file if the insert fails; decryptItem restores the plain
 * bytes to origpath first and only then calls deleteItem to drop the file and the row. The same
 * key string gives the cipher for both directions, so a file decrypts only with the key it was
 * encrypted with. release closes the database, and the next getInstance opens a fresh helper.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import com.brinedor.secretalbum.SecretMediaItem;
import com.calmedex.application.CalmedexApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

/**
 * Keeps the secret album: each hidden photo is stored encrypted under getSecretDir() with a
 * random name, and a row (id, newpath, origpath, name, type) in a small database remembers where
 * it came from, so it can be decrypted back there.
 */
public class SecretFileManager {
    /** The placeholder key string the passcode screen also uses. */
    private static final String KEY = "ENCRYPTION_KEY_PLACEHOLDER";
    private static final String TABLE = "secret_items";

    private static SecretFileManager instance;
    private final Context context;
    private final SQLiteOpenHelper helper;

    private SecretFileManager(Context context) {
        this.context = context;
        // The helper creates secret_album.db at version 1 and runs onCreate on the first
        // getReadableDatabase or getWritableDatabase call, not in this constructor.
        helper = new SQLiteOpenHelper(context, "secret_album.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, newpath TEXT, origpath TEXT, name TEXT, type INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Synchronized, so concurrent first callers share one instance and one database helper.
     */
    public static synchronized SecretFileManager getInstance() {
        if (instance == null) {
            instance = new SecretFileManager(CalmedexApplication.appContext);
        }
        return instance;
    }

    /**
     * Clearing the field after closing makes the next getInstance build a new helper instead of
     * handing out the closed one.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.helper.close();
            instance = null;
        }
    }

    /**
     * Creates <filesDir>/secret whenever it is missing and returns its absolute path.
     */
    public String getSecretDir() {
        File dir = new File(context.getFilesDir(), "secret");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Newest first. */
    public ArrayList<SecretMediaItem> getMediaItems() {
        ArrayList<SecretMediaItem> list = new ArrayList<SecretMediaItem>();
        // Ids come from AUTOINCREMENT, so sorting by id descending lists the latest hidden item
        // first.
        Cursor c = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "id DESC");
        try {
            while (c.moveToNext()) {
                SecretMediaItem item = new SecretMediaItem();
                item.setId(c.getInt(c.getColumnIndex("id")));
                item.setNewpath(c.getString(c.getColumnIndex("newpath")));
                item.setOrigPath(c.getString(c.getColumnIndex("origpath")));
                item.setName(c.getString(c.getColumnIndex("name")));
                item.setType(c.getInt(c.getColumnIndex("type")));
                list.add(item);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Encrypts the file into the secret folder and records it; null on failure. */
    public SecretMediaItem encryptFile(String path, boolean deleteOrig) {
        // A missing path or a directory returns null before anything is written.
        File src = new File(path);
        if (!src.isFile()) {
            return null;
        }
        // A random UUID names the ciphertext, so the stored file shows nothing of the source; its
        // real name and place live only in the row.
        File dest = new File(getSecretDir(), UUID.randomUUID().toString());
        try {
            // copy closes both streams, and closing the CipherOutputStream is what writes the
            // final padded block.
            copy(new FileInputStream(src), new CipherOutputStream(new FileOutputStream(dest), CipherUtils.getCipher(KEY, Cipher.ENCRYPT_MODE)));
        } catch (Exception e) {
            // A partly written ciphertext is removed so no file exists without a row.
            dest.delete();
            return null;
        }
        SecretMediaItem item = new SecretMediaItem();
        item.setNewpath(dest.getAbsolutePath());
        item.setOrigPath(src.getAbsolutePath());
        item.setName(src.getName());
        ContentValues values = new ContentValues();
        values.put("newpath", item.getNewpath());
        values.put("origpath", item.getOrigPath());
        values.put("name", item.getName());
        values.put("type", 0);
        // insert returns -1 on error; the ciphertext is then deleted so the folder and the table
        // stay in step.
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        if (id < 0) {
            dest.delete();
            return null;
        }
        item.setId((int) id);
        // The original goes only after the ciphertext and its row both exist.
        if (deleteOrig) {
            src.delete();
        }
        return item;
    }

    /** Deletes the encrypted file and its row; true once the file is gone. */
    public boolean deleteItem(int id, String path) {
        File f = new File(path);
        // An already missing file counts as gone; a file that can't be deleted keeps its row and
        // returns false.
        if (f.exists() && !f.delete()) {
            return false;
        }
        // A negative id skips the table, removing only the file.
        if (id >= 0) {
            helper.getWritableDatabase().delete(TABLE, "id=?", new String[]{String.valueOf(id)});
        }
        return true;
    }

    /** Decrypts the file back to origPath and forgets it; returns origPath, or null on failure. */
    public String decryptItem(int id, String newPath, String origPath) {
        if (origPath == null) {
            return null;
        }
        File out = new File(origPath);
        // The original folder may have been removed since hiding, so it is recreated.
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try {
            InputStream in = openDecrypted(newPath);
            OutputStream os;
            try {
                os = new FileOutputStream(out);
            } catch (Exception e) {
                // copy never runs here and so can't close the input; it is closed before
                // rethrowing.
                in.close();
                throw e;
            }
            copy(in, os);
        } catch (Exception e) {
            // On any failure the encrypted file and its row stay, so the item remains in the
            // album.
            return null;
        }
        // Forgetting the item only after a full copy keeps one readable copy at every step.
        deleteItem(id, newPath);
        return origPath;
    }

    /** The plain bytes of an encrypted file. */
    public InputStream openDecrypted(String path) throws Exception {
        // The caller owns and must close the stream; bytes decrypt as they are read.
        return new CipherInputStream(new FileInputStream(path), CipherUtils.getCipher(KEY, Cipher.DECRYPT_MODE));
    }

    /**
     * Content URIs are resolved through the media store's DATA column (null when no row matches);
     * any other scheme returns the URI's path part.
     */
    public static String getPathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("content".equals(uri.getScheme())) {
            Cursor c = CalmedexApplication.appContext.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (c == null) {
                return null;
            }
            try {
                return c.moveToFirst() ? c.getString(0) : null;
            } finally {
                c.close();
            }
        }
        return uri.getPath();
    }

    /**
     * Both streams are closed even when a read or write throws.
     */
    private static void copy(InputStream in, OutputStream out) throws Exception {
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
