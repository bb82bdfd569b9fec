/*
 * Binds to MediaStoreScannerService in onCreate. When the service reports the media loaded, the
 * first collection becomes current and a PhotoSelectorGridFragment tagged files is added, which
 * pulls that collection's photos through getSelectedPhotos. The folder list fragment, tagged
 * collection, is created on first request and later shown or hidden over the same container, with
 * currentFragment telling the back key which is on top. Grid taps reach onPhotoItemChosen, which
 * either forwards a single photo at once or keeps pickedPhotos within photoMaxCount. The next
 * button then passes a copy of that list to onPhotosPicked, which starts the editor and finishes
 * this screen.
 */
package com.calmedex.activity.photoselector;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.brinedor.photoselector.MediaStorePhotosDB;
import com.brinedor.photoselector.MediaStoreScannerService;
import com.brinedor.photoselector.activity.CurFragment;
import com.brinedor.photoselector.activity.PhotoActionBarView;
import com.brinedor.photoselector.ui.PhotoColletionListFragment;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.R;

import java.util.ArrayList;

import unnamed.MediaItem;
import unnamed.PhotoCollection;
import unnamed.PhotoItem;

/**
 * Photo picker with a media grid and a folder list. Without extras it is the collage picker: up to
 * PhotoMaxCount photos, then next opens the collage editor. With desActicityName PIP_DESTINATION
 * the picked photo opens the picture-in-picture editor. Subclasses route the picked photos
 * elsewhere through onPhotosPicked.
 */
public class PhotoSelectorActivity extends FullscreenActivity implements
        MediaStoreScannerService.ScanListener, PhotoActionBarView.OnAcceptListener,
        PhotoColletionListFragment.CollectionListener, PhotoSelectorGridFragment.GridCallback {

    /**
     * Value a caller puts in the desActicityName extra to get the picture-in-picture editor.
     */
    public static String PIP_DESTINATION = "PIP_DESTINATION";
    /** The magazine library's pick: the photos fill template SelectedComposeInfoResId. */
    public static String MAG_DESTINATION = "MAG_DESTINATION";
    /**
     * Target screens are named by class string, so they are resolved only when the intent is
     * started.
     */
    static final String MAG_ACTIVITY = "com.brinedor.adClasses.ADMagComposeActivity";
    static final String COLLAGE_ACTIVITY = "com.calmedex.activity.compose2.ComposePhotoesActivity2";
    static final String PIP_ACTIVITY = "com.calmedex.pip.activity.PipStyleActivity";

    protected PhotoActionBarView actionBar;
    /**
     * Defaults to 9 and is replaced by the PhotoMaxCount extra; a value of 1 or less makes this a
     * one-photo picker.
     */
    protected int photoMaxCount = 9;
    protected String desActicityName;
    /**
     * Picked photos in tap order; they survive folder switches, since changing collection never
     * clears this list.
     */
    protected final ArrayList<PhotoItem> pickedPhotos = new ArrayList<PhotoItem>();

    private MediaStoreScannerService scannerService;
    private boolean serviceBound = false;
    private PhotoCollection currentCollection;
    /**
     * Which fragment is on top, read by onBackPressed to choose between closing the folder list
     * and leaving.
     */
    private CurFragment currentFragment = CurFragment.files;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_selector);

        Intent intent = getIntent();
        if (intent != null) {
            photoMaxCount = intent.getIntExtra("PhotoMaxCount", photoMaxCount);
            desActicityName = intent.getStringExtra("desActicityName");
        }

        actionBar = (PhotoActionBarView) findViewById(R.id.actionBarView);
        actionBar.setActionBarTitle(getString(R.string.album_choose));
        // The next button is shown only for multi-photo picks.
        actionBar.setIsNextButtonShow(isMultiPick());
        actionBar.setOnAcceptListener(this);
        // Sets the initial count text, e.g. (0/9) after the next label.
        updateNextButton();

        Intent service = new Intent();
        service.setComponent(new ComponentName(this, MediaStoreScannerService.class));
        // The grid is only added once the bound service reports through onMediaLoaded; the
        // listener is registered in onServiceConnected.
        bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        // Marked bound right after the request, so onDestroy unbinds once.
        serviceBound = true;
    }

    protected boolean isMultiPick() {
        return photoMaxCount > 1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The local binder gives the service object in this process, and registering this
            // activity as listener is what makes onMediaLoaded and refreshPhotoGrid get called.
            scannerService = ((MediaStoreScannerService.LocalBinder) service).getService();
            scannerService.setListener(PhotoSelectorActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Null stops onCollectionChosen from passing collection ids to the scanner.
            scannerService = null;
        }
    };

    @Override
    public void onMediaLoaded(final boolean mediaLoaded) {
        // The listener may be called off the main thread; runOnUiThread moves to it, and the extra
        // Handler post defers the fragment work to a later pass of the main loop.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load or a closing screen leaves the picker without a grid.
                        if (!mediaLoaded || isFinishing()) {
                            Log.e("PhotoSelectorActivity", "Load media data failed");
                            return;
                        }
                        ArrayList<PhotoCollection> collections = MediaStorePhotosDB.getInstance().getCollections();
                        // With no collections currentCollection stays null, and the grid gets an
                        // empty list from getSelectedPhotos.
                        if (collections.size() > 0) {
                            currentCollection = collections.get(0);
                            actionBar.setActionBarTitle(currentCollection.getTitle());
                        }
                        // commitAllowingStateLoss lets the add go through even after the activity
                        // state has been saved, at the cost of the change not being restored.
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.encryptActivityContent, PhotoSelectorGridFragment.newInstance("files"), "files")
                                .commitAllowingStateLoss();
                        currentFragment = CurFragment.files;
                    }
                });
            }
        });
    }

    @Override
    public void refreshPhotoGrid(boolean discardCachedThumbnails) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PhotoSelectorGridFragment fragment = (PhotoSelectorGridFragment)
                        getSupportFragmentManager().findFragmentByTag("files");
                // Only a visible grid with a current collection is refreshed; a hidden grid gets
                // its photos again when onCollectionChosen shows it.
                if (fragment != null && fragment.isVisible() && currentCollection != null) {
                    fragment.setPhotos(currentCollection.getPhotos());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment filesFragment = manager.findFragmentByTag("files");
        Fragment folderFragment = manager.findFragmentByTag("collection");
        // Back first closes an open folder list and returns to the grid; only when the grid is on
        // top, or either fragment is missing, does it leave the screen.
        if (currentFragment == CurFragment.folder && filesFragment != null && folderFragment != null) {
            manager.beginTransaction().setCustomAnimations(0, R.anim.photo_selector_folder_out)
                    .show(filesFragment).hide(folderFragment).commitAllowingStateLoss();
            currentFragment = CurFragment.files;
            // An empty title is shown when no collection has loaded.
            actionBar.transformTitleImage(true, currentCollection == null ? "" : currentCollection.getTitle());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackRequested() {
        // The action bar's back button follows the same two-step rule as the hardware key.
        onBackPressed();
    }

    @Override
    public void showCollectionFolder() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Enter animation only; the matching exit animation is used where the list is hidden.
        transaction.setCustomAnimations(R.anim.photo_selector_folder_in, 0);
        PhotoColletionListFragment folderFragment = (PhotoColletionListFragment) manager.findFragmentByTag("collection");
        Fragment filesFragment = manager.findFragmentByTag("files");
        // The folder list is built on first use and then reused, so it keeps its state between
        // openings.
        if (folderFragment == null) {
            transaction.add(R.id.encryptActivityContent, PhotoColletionListFragment.newInstance("collection",
                    getResources().getColor(R.color.nav_save_color), -1), "collection");
        } else {
            transaction.show(folderFragment);
        }
        if (filesFragment != null) {
            transaction.hide(filesFragment);
        }
        currentFragment = CurFragment.folder;
        transaction.commitAllowingStateLoss();
        // false switches the title to its folder-list form; the title text comes back when the
        // grid returns.
        actionBar.transformTitleImage(false);
    }

    @Override
    public void onCollectionChosen(String key, Object collection) {
        // Anything other than a PhotoCollection is ignored, leaving the current view as it is.
        if (!(collection instanceof PhotoCollection)) {
            return;
        }
        currentCollection = (PhotoCollection) collection;
        FragmentManager manager = getSupportFragmentManager();
        PhotoColletionListFragment folderFragment = (PhotoColletionListFragment) manager.findFragmentByTag("collection");
        FragmentTransaction transaction = manager.beginTransaction();
        if (folderFragment != null) {
            // Marks the chosen folder in the list, then hides the list with the exit animation in
            // a transaction of its own.
            folderFragment.setSelectedCollection(currentCollection.getId());
            manager.beginTransaction().setCustomAnimations(0, R.anim.photo_selector_folder_out)
                    .hide(folderFragment).commitAllowingStateLoss();
        }
        PhotoSelectorGridFragment filesFragment = (PhotoSelectorGridFragment) manager.findFragmentByTag("files");
        // A missing grid is added and reads the new currentCollection itself through
        // getSelectedPhotos when its view is created; an existing one is given the photos and
        // shown.
        if (filesFragment == null) {
            transaction.add(R.id.encryptActivityContent, PhotoSelectorGridFragment.newInstance("files"), "files");
        } else {
            filesFragment.setPhotos(currentCollection.getPhotos());
            transaction.show(filesFragment);
        }
        transaction.commitAllowingStateLoss();
        currentFragment = CurFragment.files;
        actionBar.transformTitleImage(true, currentCollection.getTitle());
        if (scannerService != null) {
            // Passes the chosen collection's id to the scanner, only while it is bound.
            scannerService.updateCollection(currentCollection.getId());
        }
    }

    @Override
    public ArrayList<? extends MediaItem> loadAllPhotos(String key) {
        // Answers with every collection in MediaStorePhotosDB, whatever the key.
        return MediaStorePhotosDB.getInstance().getCollections();
    }

    @Override
    public void onGridReady() {
    }

    @Override
    public ArrayList<? extends MediaItem> getSelectedPhotos(String key) {
        // Before media loading picks a collection, the grid gets an empty list rather than null.
        if (currentCollection == null) {
            return new ArrayList<MediaItem>();
        }
        return currentCollection.getPhotos();
    }

    @Override
    public boolean isPhotoItemPicked(MediaItem item) {
        // Drives the dimmed look of picked photos in the grid.
        return pickedPhotos.contains(item);
    }

    /**
     * One-photo pickers go on at once. Otherwise a tap takes or gives back a photo; a photo past
     * PhotoMaxCount is refused with a toast.
     */
    @Override
    public void onPhotoItemChosen(String key, MediaItem item) {
        // Items that are not a PhotoItem or have no Uri cannot be passed on, so the tap is
        // ignored.
        if (!(item instanceof PhotoItem) || ((PhotoItem) item).getUri() == null) {
            return;
        }
        PhotoItem photo = (PhotoItem) item;
        if (!isMultiPick()) {
            // A one-photo pick leaves pickedPhotos empty and goes straight to onPhotosPicked,
            // which finishes the screen.
            ArrayList<PhotoItem> one = new ArrayList<PhotoItem>();
            one.add(photo);
            onPhotosPicked(one);
        } else if (pickedPhotos.contains(photo)) {
            pickedPhotos.remove(photo);
        } else if (pickedPhotos.size() >= photoMaxCount) {
            Toast.makeText(this, getString(R.string.photo_selector_max_count, photoMaxCount),
                    Toast.LENGTH_SHORT).show();
        } else {
            pickedPhotos.add(photo);
        }
        // Refreshed after every tap, refused ones included, so the count text stays in step.
        updateNextButton();
    }

    @Override
    public void onNextRequested() {
        if (!pickedPhotos.isEmpty()) {
            // A copy is handed on so the receiver does not share pickedPhotos; with nothing picked
            // the button does nothing.
            onPhotosPicked(new ArrayList<PhotoItem>(pickedPhotos));
        }
    }

    private void updateNextButton() {
        // E.g. three of nine picked gives the next label followed by (3/9).
        actionBar.setNextButtonText(getString(R.string.photo_selector_next) + " ("
                + pickedPhotos.size() + "/" + photoMaxCount + ")");
    }

    /**
     * Opens the picture-in-picture editor on one photo, the magazine compose screen (MAG_DESTINATION)
     * or else the collage editor on all of them.
     */
    protected void onPhotosPicked(ArrayList<PhotoItem> photos) {
        Intent intent = new Intent();
        // A null or unknown desActicityName falls to the collage branch.
        if (PIP_DESTINATION.equals(desActicityName)) {
            intent.setClassName(this, PIP_ACTIVITY);
            // Picture-in-picture takes only the first photo, as a single Uri string.
            intent.putExtra("SelectedImageUri", photos.get(0).getUri().toString());
        } else {
            ArrayList<String> uris = new ArrayList<String>();
            for (PhotoItem photo : photos) {
                uris.add(photo.getUri().toString());
            }
            intent.setClassName(this, COLLAGE_ACTIVITY);
            // The magazine target replaces the collage class and forwards the caller's
            // SelectedComposeInfoResId, which is 0 when absent.
            if (MAG_DESTINATION.equals(desActicityName)) {
                intent.setClassName(this, MAG_ACTIVITY);
                intent.putExtra("SelectedComposeInfoResId", getIntent().getIntExtra("SelectedComposeInfoResId", 0));
            }
            // Both multi-photo targets receive the Uri strings in pick order.
            intent.putStringArrayListExtra("SelectedImageUriStrings", uris);
        }
        startActivity(intent);
        // Finishing here means back from the editor skips the picker.
        finish();
    }
}
