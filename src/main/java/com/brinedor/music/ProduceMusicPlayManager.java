/*
 * Keeps one shared MediaPlayer. play stops any earlier player, prepares the new source
 * synchronously and starts at start ms. With loop and end > start, a main-thread Runnable wakes
 * near end and seeks back to start; with loop and end <= start, the whole track loops. pause and
 * resume cancel and re-post that Runnable, and stop releases the player and clears the handler.
 */
package com.brinedor.music;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/** Plays one piece of background music at a time, optionally looping a start..end section (ms). */
public class ProduceMusicPlayManager {
    public enum MUSICTYPE {
        LOCAL, ONLINE
    }

    private static ProduceMusicPlayManager instance;
    private MediaPlayer player;
    private String currentPath;
    private boolean paused;
    private Runnable sectionLoop;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The context is not used; every caller gets the same instance.
     */
    public static synchronized ProduceMusicPlayManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProduceMusicPlayManager();
        }
        return instance;
    }

    public void play(String path, final boolean loop, MUSICTYPE type, final int start, final int end) {
        stop();
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.prepare();
            player.seekTo(start);
            // Whole-track looping applies only when no valid section is given, e.g. start 0 and
            // end 0.
            player.setLooping(loop && end <= start);
            player.start();
            currentPath = path;
            paused = false;
            if (loop && end > start) {
                sectionLoop = new Runnable() {
                    public void run() {
                        if (player == null || paused) {
                            return;
                        }
                        int pos = player.getCurrentPosition();
                        if (pos >= end) {
                            player.seekTo(start);
                            pos = start;
                        }
                        // Waits for the time left until end. With start 1000 and end 5000, a check
                        // at 4980 waits 20 ms; a check at 5010 seeks to 1000 and waits 4000 ms.
                        handler.postDelayed(this, end - pos);
                    }
                };
                handler.postDelayed(sectionLoop, end - start);
            }
        } catch (Exception e) {
            // Any failure during setup leaves the manager stopped, with no player.
            stop();
        }
    }

    public void pause() {
        if (player != null && !paused) {
            player.pause();
            paused = true;
            if (sectionLoop != null) {
                handler.removeCallbacks(sectionLoop);
            }
        }
    }

    public void resume() {
        if (player != null && paused) {
            player.start();
            paused = false;
            if (sectionLoop != null) {
                // Runs the check at once, so a position already past end jumps back immediately.
                handler.post(sectionLoop);
            }
        }
    }

    public void stop() {
        // Drops pending section checks, since an old Runnable reads the player field and would
        // otherwise seek the next player.
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // never started
            }
            player.release();
            player = null;
        }
        currentPath = null;
        sectionLoop = null;
        paused = false;
    }
}
