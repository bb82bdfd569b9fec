/*
 * Lets the user pick a photo from the device's media store and hands it to one of three editors,
 * chosen by intent extras. onCreate reads the extras, sets up the action bar and binds the scanner
 * service. Once the service connects, a progress dialog shows until onMediaLoaded picks the first
 * collection and adds the grid fragment tagged "files". The grid and the collection list fragment
 * tagged "collection" call back into this activity, which swaps them with show/hide transactions
 * and records which one is in front in currentFragment. Choosing a photo starts a batch resize;
 * DidProcessed saves the bitmap through the edit session, and the save callback opens the matching
 * editor and finishes this activity.
 */
package com.brinedor.adClasses;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.brinedor.fotoproedit.activity.ProEditLightPenActivity;
import com.brinedor.photoselector.MediaStorePhotosDB;
import com.brinedor.photoselector.MediaStoreScannerService;
import com.brinedor.photoselector.activity.CurFragment;
import com.brinedor.photoselector.activity.PhotoActionBarView;
import com.brinedor.photoselector.ui.PhotoColletionListFragment;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.photoselector.PhotoSelectorGridFragment;
import com.calmedex.application.CalmedexApplication;

import io.monsterx.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.BatchImageProcessor;
import unnamed.EditSessionManager;
import unnamed.MediaItem;
import unnamed.PhotoItem;
import unnamed.PhotoCollection;

/**
 Photo selector activity.
 */
public class ADPhotoSelectorActicity extends FullscreenActivity implements
        BatchImageProcessor.CropImagesListener,MediaStoreScannerService.ScanListener, PhotoActionBarView.OnAcceptListener ,PhotoColletionListFragment.CollectionListener,PhotoSelectorGridFragment.GridCallback {

    /**
     * Intent extra key whose string value parseActivityType maps to an editor type.
     */
    public static String kadTypeExtraKey = "kadtypestring";
    /**
     * Intent extra key for a JSON string that is passed on unchanged to whichever editor is
     * started.
     */
    public static String kadInfoExtraKey = "kadinfostring";


    public static interface PhotoSelectorCallback {

    }

    /**
     * Set by onCreateDialog when dialog id 1 is built, and cleared in dismissProgressDialog.
     */
    private ProgressDialog progressDialog;

    PhotoActionBarView actionBar;

    /**
     * none is the fallback for a type string that matches nothing; with none, choosing a photo
     * starts no processing.
     */
    public static enum ADActivityType {none,adfilter,adlightpen,adStretch};

    /**
     * Stays null when the intent has no type extra; onPhotoItemChosen and the save callback then
     * match no branch, so nothing is opened.
     */
    ADActivityType activityType;
    /**
     * Null when the extra is absent; forwarded as-is to the editor under its own extra name.
     */
    String infoJson;


    private PhotoSelectorCallback listener = null;

    private MediaStoreScannerService scannerService;
    private boolean serviceBound = false;
    /**
     * Collection whose photos the grid shows and whose id is sent to the scanner service; null
     * until media loads with at least one collection or the user chooses one.
     */
    private PhotoCollection currentCollection;
    /**
     * The two fragments are hidden and shown rather than replaced, so this records which one is in
     * front; onBackPressed reads it to decide whether back returns to the grid or leaves the
     * activity.
     */
    private CurFragment currentFragment = CurFragment.files;

    /**
     * Read from the "PhotoMaxCount" extra in onCreate, defaulting to 1.
     */
    private int photoMaxCount = 1; //set default to 1

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.color.material_grey_600);

        if(getIntent()!=null)
        {
            // When the extra is absent, the current field value, 1, is kept.
            this.setPhotoMaxCount(getIntent().getIntExtra("PhotoMaxCount", this.photoMaxCount));
            if(getIntent().hasExtra(ADPhotoSelectorActicity.kadTypeExtraKey))
            {
                activityType = this.parseActivityType(getIntent().getStringExtra(ADPhotoSelectorActicity.kadTypeExtraKey));
            }

            if(getIntent().hasExtra(kadInfoExtraKey))
            {
                infoJson = getIntent().getStringExtra(kadInfoExtraKey);
            }
        }

        // The action bar must come from the layout set above; it receives title changes and accept
        // callbacks for the rest of the activity's life.
        this.actionBar = (PhotoActionBarView)this.findViewById(com.calmedex.activity.R.id.actionBarView);
        this.actionBar.setActionBarTitle(this.getResources().getString(com.calmedex.activity.R.string.album_choose));
        this.actionBar.setIsNextButtonShow(false);
        this.actionBar.setOnAcceptListener(this);

        // Binding starts the media load; results arrive later through serviceConnection and
        // onMediaLoaded.
        bindScannerService();

    }

    /**
     * Case-insensitive match against "adfilter", "adlightpen" and "adstretch": "AdLightPen" gives
     * adlightpen, and "crop" gives none. The argument must be non-null, since a method is called
     * on it.
     */
    public ADActivityType parseActivityType(String typeString)
    {
        ADActivityType type = ADActivityType.none;

        if(typeString.compareToIgnoreCase("adfilter")==0)
        {
            type = ADActivityType.adfilter;
        }
        else if(typeString.compareToIgnoreCase("adlightpen")==0)
        {
            type = ADActivityType.adlightpen;
        }
        else if(typeString.equalsIgnoreCase("adstretch"))
        {
            type = ADActivityType.adStretch;
        }

        return  type;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bind made in onCreate.
        unbindScannerService();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }



    /**
     * serviceBound is set straight after the bind request, before the connection callback runs, so
     * it records that a bind was requested rather than that the service is connected.
     */
    void bindScannerService()
    {
        ComponentName comp = new ComponentName(this,MediaStoreScannerService.class);
        Intent intent = new Intent();
        intent.setComponent(comp);
        this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    void unbindScannerService()
    {
        // The flag keeps unbindService from being called twice, or when no bind was requested.
        if(serviceBound)
        {
            this.unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    public void setPhotoMaxCount(int photoMaxCount) {
        this.photoMaxCount = photoMaxCount;
    }

    /**
     * On connect, casts the binder to the service's local binder, shows the loading dialog and
     * registers this activity as scan listener, so the service can report through onMediaLoaded.
     * On disconnect only the service reference is dropped; serviceBound is left unchanged.
     */
    private ServiceConnection serviceConnection= new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            MediaStoreScannerService.LocalBinder binder = (MediaStoreScannerService.LocalBinder) service;
            scannerService = binder.getService();

            showProgressDialog();

            scannerService.setListener(ADPhotoSelectorActicity.this);// delegate self

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            scannerService = null;
        }

    };


    @Override
    public void onMediaLoaded(final boolean mediaLoaded) {
        ADPhotoSelectorActicity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {

                        // The dialog is dismissed whether or not loading succeeded.
                        ADPhotoSelectorActicity.this.dismissProgressDialog();

                        // The isFinishing check keeps fragments from being added to an activity
                        // that is closing.
                        if (mediaLoaded && !ADPhotoSelectorActicity.this.isFinishing()) {
                            // Add grid fragment
                            ArrayList<PhotoCollection> collections = (ArrayList<PhotoCollection>) ADPhotoSelectorActicity.this.loadAllPhotos(null);
                            // With no collections, currentCollection and the album-choose title
                            // are left as they were, but the grid is still added.
                            if(collections!=null && collections.size()>0)
                            {
                                currentCollection = collections.get(0);
                                ADPhotoSelectorActicity.this.actionBar.setActionBarTitle(currentCollection.getTitle());
                            }

                            PhotoSelectorGridFragment fragment = PhotoSelectorGridFragment.newInstance("files");
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.add(com.calmedex.activity.R.id.encryptActivityContent, fragment, "files");
                            currentFragment = CurFragment.files;
                            // commitAllowingStateLoss lets the transaction go through even if this
                            // late callback comes after the activity's state could have been
                            // saved.
                            transaction.commitAllowingStateLoss();

                        } else {
                            Log.e("PhotoSelectorActivity", "Load media data failed");
                        }
                    }
                });

            }
        });
    }

    @Override
    public void refreshPhotoGrid(boolean discardCachedThumbnails) {
        ADPhotoSelectorActicity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PhotoSelectorGridFragment fragment = (PhotoSelectorGridFragment) getSupportFragmentManager().findFragmentByTag("files");
                // Check if fragment is currently visible
                if (fragment != null && fragment.isVisible() && currentCollection != null) {

                    fragment.setPhotos(currentCollection.getPhotos());
                }
            }
        });
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        boolean showTitleImage = false;
        FragmentManager manager = getSupportFragmentManager();
        Fragment filesFragment = manager.findFragmentByTag("files");
        Fragment folderFragment = manager.findFragmentByTag("collection");
        // Back returns from the folder list to the grid only when both fragments exist and the
        // list is in front; otherwise the default back behaviour runs.
        if (currentFragment == CurFragment.folder &&
                filesFragment != null && folderFragment != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(0, R.dimen.abc_dropdownitem_text_padding_right);
            transaction.show(filesFragment);
            transaction.hide(folderFragment);
            transaction.commitAllowingStateLoss();
            currentFragment = CurFragment.files;
            // Always true here, because currentFragment was set to files on the line above.
            showTitleImage = currentFragment == CurFragment.files;
            actionBar.transformTitleImage(showTitleImage,currentCollection.getTitle());
        } else {
            super.onBackPressed();
        }
    }

    public void backBtnClicked(View view) {
        onBackPressed();
    }

    @Override
    public ArrayList<? extends MediaItem> getSelectedPhotos(String key) {

        if(currentCollection==null)
        {
            return new ArrayList<MediaItem>();
        }

        return currentCollection.getPhotos();
    }

    @Override
    public void onPhotoItemChosen(String key, MediaItem item) {
        // Only photo items with a URI are processed, and only when an editor type was given. The
        // edit session is reset so the new image starts a fresh edit, and a one-element URI list
        // goes to the batch processor.
        if((item instanceof PhotoItem))
        {
            PhotoItem photoItem = (PhotoItem)item;
            if((this.activityType==ADActivityType.adlightpen || this.activityType == ADActivityType.adfilter ||
                    activityType == ADActivityType.adStretch) &&
                    photoItem.getUri()!=null)
            {
                ArrayList<Uri> uris = new ArrayList<Uri>();
                uris.add(photoItem.getUri());
                EditSessionManager.getInstance().reset();
                this.processSelectedImages(uris);
            }
        }
    }


    /**
     * The filter and stretch editors both receive infoJson under "kadinfojsonstring", and this
     * activity finishes, so back from the editor does not return to the picker.
     */
    private void startFilterEditor() {

        Intent intent = new Intent(this, ADProEditFilterActivity.class);

        intent.putExtra("kadinfojsonstring", infoJson);

        startActivity(intent);
        finish();
    }

    private void startStretchEditor() {

        Intent intent = new Intent(this, ADProEditStretchActivity.class);

        intent.putExtra("kadinfojsonstring", infoJson);

        startActivity(intent);
        finish();
    }

      /**
       * Needs both a source image that the edit session can load and the file penLightSource.jpg
       * under the app's files directory; if either is missing, or loading throws, no editor starts
       * and the picker stays open.
       */
      private void startLightPenEditor() {
         try {
            // Without a loaded source image the light pen editor is not opened.
            if (EditSessionManager.getInstance().loadSourceImage(this) == null){
                return ;
            }
           } catch (IOException e) {
              e.printStackTrace();
              return ;
          }

         String path = getFilesDir().getAbsolutePath() +  "/penlighting/" + "penLightSource.jpg" ;

         File file = new File(path);
         if (file.exists())
          {

              Intent intent = new Intent(this, ProEditLightPenActivity.class);
              overridePendingTransition(R.dimen.abc_text_size_display_3_material,
                              R.dimen.abc_seekbar_track_background_height_material);
              intent.putExtra(ProEditLightPenActivity.kInfoJsonString, infoJson);
              startActivity(intent);
              finish();

         }

    }


    @Override
    public void onCollectionChosen(String key, Object collection) {
        if (collection instanceof PhotoCollection) {
            currentCollection = (PhotoCollection) collection;

            PhotoColletionListFragment folderFragment = (PhotoColletionListFragment) getSupportFragmentManager().
                    findFragmentByTag("collection");
            folderFragment.setSelectedCollection(currentCollection.getId());
            getSupportFragmentManager().beginTransaction().
                    setCustomAnimations(0, R.dimen.abc_dropdownitem_text_padding_right).
                    hide(folderFragment).
                    commitAllowingStateLoss();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            PhotoSelectorGridFragment filesFragment = (PhotoSelectorGridFragment) getSupportFragmentManager().
                    findFragmentByTag("files");

            // A newly added grid is not given photos here; setPhotos is called only on a grid that
            // already exists.
            if (filesFragment == null) {
                transaction.add(com.calmedex.activity.R.id.encryptActivityContent,
                                PhotoSelectorGridFragment.newInstance("files"),
                                "files");
            } else {
                filesFragment.setPhotos(currentCollection.getPhotos());
                transaction.show(filesFragment);
            }
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commitAllowingStateLoss();
            currentFragment = CurFragment.files;

            // The grid is now in front, so the title image is shown with the collection's title.
            actionBar.transformTitleImage(currentFragment == CurFragment.files, currentCollection.getTitle());
            actionBar.setActionBarTitle(currentCollection.getTitle());

            if (this.serviceBound) {
                // Tells the scanner service which collection is now current.
                this.scannerService.updateCollection(currentCollection.getId());
            }
        }
    }


    @Override
    public ArrayList<? extends MediaItem> loadAllPhotos(String key) {
        MediaStorePhotosDB mediaDB = MediaStorePhotosDB.getInstance();
        ArrayList<? extends MediaItem> collections = mediaDB.getCollections();
        return collections;

    }

    //------------------------Loading dialog ----------------

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is intentionally not saved
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Loading...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                this.progressDialog = progressDialog;
                dialog = progressDialog;
                break;
        }
        return dialog;
    }

    /**
     * Called both when the service connects and when batch processing starts.
     */
    private void showProgressDialog() {
        showDialog(1);
    }

    private void dismissProgressDialog() {
        progressDialog = null;
        removeDialog(1);
    }

    @Override
    public void onGridReady() {

    }

    @Override
    public void onBackRequested() {

        this.backBtnClicked(null);
    }

    @Override
    public void showCollectionFolder() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.dimen.abc_dropdownitem_text_padding_left, 0);
        PhotoColletionListFragment folderFragment = (PhotoColletionListFragment) getSupportFragmentManager().
                findFragmentByTag("collection");
        Fragment filesFragment = getSupportFragmentManager().findFragmentByTag("files");
        if (folderFragment == null) {
            transaction.add(com.calmedex.activity.R.id.encryptActivityContent,
                    PhotoColletionListFragment.newInstance("collection",
                            getResources().getColor(com.calmedex.activity.R.color.nav_save_color),-1),
                    "collection");
            if (filesFragment != null) {
                transaction.hide(filesFragment);
            }
            currentFragment = CurFragment.folder;
        } else {
            if (folderFragment.isHidden()) {
                transaction.show(folderFragment);

                if (filesFragment != null) {
                    transaction.hide(filesFragment);
                }
                currentFragment = CurFragment.folder;
            }
        }
        transaction.commitAllowingStateLoss();
        // False whenever the folder list was brought to the front.
        boolean showTitleImage = currentFragment == CurFragment.files;
        actionBar.transformTitleImage(showTitleImage);
    }



    //-----------------Crop Images----------------------------
    private void processSelectedImages(ArrayList<Uri> selectedUris) {

        try {
            BatchImageProcessor processor = new BatchImageProcessor();
            processor.setListener(this);
            processor.setImageUris(selectedUris);
            // Preferences file "SP" opened in mode 0, the private mode.
            SharedPreferences sp = this.getSharedPreferences("SP", 0);

            // Size selection traced: quality setting 0 on a normal device gives 1280, and on a
            // low-end device it stays 960; any other setting gives 640 on a low-end device and
            // stays 960 on a normal one.
            int processSize = 960;

            int oType = sp.getInt("setting_func_img_quality", 0);

            boolean increaseAsLevel = CalmedexApplication.isLowEndDevice;
            if (oType == 0) {
                if (!increaseAsLevel)
                    processSize = 1280;
            } else {
                if (increaseAsLevel)
                    processSize = 640;
            }

            processor.setMaxSize(processSize);
            // Runs asynchronously; progress and results come back through StartProcessing and
            // DidProcessed.
            processor.execute((ArrayList<Uri>[]) new ArrayList[]{selectedUris});

        } catch (Exception ex) {
            // A setup failure is only logged, so the picker stays open with no editor started.
            ex.printStackTrace();
        }

    }


    @Override
    public void DidProcessed(ArrayList<Bitmap> result, int err) {
        if(result!=null && result.size()>0)
        {

            Bitmap croppedImage = result.get(0);
            if(croppedImage == null){
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), com.calmedex.activity.R.string.error_crop_image, Toast.LENGTH_SHORT).show();
            }else{

                EditSessionManager.getInstance().saveImage(croppedImage, new EditSessionManager.ImageSavedListener() {
                    @Override
                    public void imageSaved(String savePath) {
                        ADPhotoSelectorActicity.this.dismissProgressDialog();

                        // With type none or null, no branch matches and the picker stays open
                        // after the save.
                        if(activityType == ADActivityType.adlightpen)
                        {
                            startLightPenEditor();
                        }
                        else if(activityType == ADActivityType.adfilter)
                        {
                            startFilterEditor();
                        }
                        else if(activityType == ADActivityType.adStretch)
                        {
                            startStretchEditor();
                        }
                    }
                });

            }
        }
        else
        {
            dismissProgressDialog();
        }
    }

    @Override
    public void StartProcessing(int count) {
        showProgressDialog();
    }
}
