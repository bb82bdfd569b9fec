/*
 * Shows the files kept in the secret-album directory as a grid of thumbnails and lets the user
 * add, delete or decrypt them. onCreate merges the media records from SecretFileManager with any
 * directory files that have no record into gridItems, which ImageAdapter reads directly. Photos
 * from the in-app selector or the camera are encrypted and put at the front of the grid. In edit
 * mode, items are selected and then deleted or exported on a worker thread that hands each list
 * change to the UI thread. Three flags set in onStop and read in onResume ask for the passcode
 * again whenever the user leaves the album for a screen it did not start itself.
 */
package com.brinedor.secretalbum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brinedor.secret.SecretMainActivity;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.R;
import com.calmedex.activity.photonewselector.PhotoSecretSelectorActivity;
import com.calmedex.application.CalmedexApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.CustomDialog;
import unnamed.FileSaver;
import unnamed.PageTracker;
import unnamed.PreferenceHelper;
import unnamed.SecretFileManager;
import unnamed.SecretImageLoader;

public class SecretAlbumActivity extends FullscreenActivity {


    /**
     * Sent as the value of SecretMainActivity.passwordKey when onResume starts the passcode
     * screen.
     */
    public static String passcodeKey = "secretalbum_passcode";

    protected ImageAdapter adapter = null;
    private GridView gridView;
    /**
     * Backing list for ImageAdapter, in display order. New items are inserted at index 0, so the
     * newest appear first. Every change to it in this class happens on the UI thread, either
     * directly or through runOnUiThread, and is followed by notifyDataSetChanged.
     */
    private ArrayList<SecretGridItem> gridItems = new ArrayList<SecretGridItem>();
    /**
     * Created on first use and rebuilt from the selected flags in gridItems by confirmDelete and
     * confirmExport. The worker threads read it, and their final UI runnable clears it.
     */
    private ArrayList<SecretGridItem> selectedItems;
    /**
     * Reset to null at the start of every OK result. Only a 3022 result fills it, with the URI
     * strings returned by the selector.
     */
    ArrayList<String>  selectedUris;
    private View cancelButton;
    private Button galleryButton;
    private Button cameraButton;
    /**
     * Written by the delete, export and import worker threads and read by their UI runnables to
     * build the "n/total" progress text.
     */
    private int processedCount;
    private ProgressDialog progressDialog;

    private FrameLayout editButton;
    private Button deleteButton;
    private Button decryptButton;
    private TextView editText;

    private LinearLayout addLayout;

    private LinearLayout editLayout;

    /**
     * Passcode gate. onStop sets needsPasscode when neither of the next two flags is set, and
     * onResume then starts the passcode screen.
     */
    private boolean needsPasscode = false;
    /**
     * Set just before the album opens the pager, gallery or camera, so that the stop caused by
     * that screen does not lock the album. onResume clears it again, so it covers only one
     * stop/resume cycle.
     */
    private boolean launchingExternal = false;
    /**
     * True while the passcode screen started by onResume is in front, so returning from it does
     * not ask again.
     */
    private boolean passcodeLaunched = false;

    /**
     * Toggled by the edit button and kept across recreation under "secrect_edit_mode".
     */
    private boolean editMode = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secretalbum_main);
        ImageView iv_bg = (ImageView)findViewById(R.id.img_bg);

        FlurryAgent.logEvent("SecretAlbumActivity_进入加密相册");
        // Collects every existing file in the secret directory. Each file that matches a media
        // record is removed below, so whatever is left has no record.
        String dir = SecretFileManager.getInstance().getSecretDir();

        File basedir = new File(dir);
        ArrayList<File> impfiles = new ArrayList<File>();
        if (basedir.exists()) {
            File[] files = basedir.listFiles();
            if (files!=null) {
                for (int i = 0; i<files.length; i++) {
                    File f = files[i];
                    if (f.exists()) {
                        impfiles.add(f);
                    }
                }
            }
        }
        // A record becomes a grid item only if its encrypted file still exists. A record whose
        // file is missing is reported in a toast with its id and left out of the grid.
        ArrayList<SecretMediaItem> list = SecretFileManager.getInstance().getMediaItems();
        if (list != null
                && list.size() > 0) {
            gridItems.clear();
            for (int i = 0; i<list.size(); i++) {
                SecretMediaItem item = list.get(i);
                SecretGridItem gridItem = new SecretGridItem(item);
                String newpath = item.getNewpath();
                File fnew = new File(newpath);
                if (fnew.exists()) {
                    // The file is matched by a case-insensitive comparison of absolute paths. The
                    // loop breaks after the first match, so one record removes at most one file
                    // from impfiles.
                    for (int ii = 0; ii<impfiles.size(); ii++) {
                        File impf = impfiles.get(ii);
                        if (impf.getAbsolutePath().equalsIgnoreCase(newpath) ) {
                            impfiles.remove(impf);
                            break;
                        }
                    }
                    gridItems.add(gridItem);
                } else {
                    Toast.makeText(this, "加密文件丢失 "+item.getId(), Toast.LENGTH_SHORT).show();
                }
            }


            // files in the secret folder that have no database entry are shown as well
            if (impfiles.size() > 0) {
                // Each file without a record becomes an item with id -1, type 0 and its own file
                // name. These items are appended after all recorded items.
                for (int i = 0; i<impfiles.size(); i++) {
                    File impf = impfiles.get(i);
                    if (impf==null || !impf.exists()) {
                        continue;
                    }
                    SecretMediaItem item = new SecretMediaItem();
                    item.setId(-1);
                    item.setNewpath(impf.getAbsolutePath());
                    item.setType(0);
                    String impName =  impf.getName();
                    item.setName(impName);
                    SecretGridItem gridItem = new SecretGridItem(item);
                    gridItems.add(gridItem);
                }

            }

        } else {
            // When there are no records, every existing file in the directory is shown as an item
            // without a record.
            gridItems.clear();
            if (impfiles != null && impfiles.size()>0) {
                for (int i = 0; i<impfiles.size(); i++) {
                    File impf = impfiles.get(i);
                    if (impf==null || !impf.exists()) {
                        continue;
                    }
                    SecretMediaItem item = new SecretMediaItem();
                    item.setId(-1);
                    item.setNewpath(impf.getAbsolutePath());
                    item.setType(0);
                    String impName =  impf.getName();
                    item.setName(impName);
                    SecretGridItem gridItem = new SecretGridItem(item);
                    gridItems.add(gridItem);
                }

            }

        }


        addLayout = (LinearLayout) findViewById(R.id.addLayout);
        editLayout = (LinearLayout) findViewById(R.id.editLayout);

        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new ImageAdapter(this);
        gridView.setAdapter(adapter);
        // Outside edit mode, a tap opens the pager at that position. launchingExternal is set
        // first so that leaving for the pager does not demand the passcode.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View v, int position, long id) {
                if (!editMode) {
                    launchingExternal= true;
                    openImagePager(position);
                } else {
                    // In edit mode, a tap flips the item's selected flag and updates the checkbox
                    // of the tapped cell directly, without notifying the adapter. getView reads
                    // the same flag whenever the cell is bound again.
                    if (position < gridItems.size()) {
                        boolean selected = !gridItems.get(position).isSelected();
                        gridItems.get(position).setSelected(selected);

                        // The tag is the ViewHolder that getView attached. A null tag leaves the
                        // checkbox as it is, but the flag has already changed.
                        ViewHolder holder = (ViewHolder) v.getTag();
                        if (holder != null) {
                            holder.checkBox.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
                        }

                    }
                }
            };

        });
        cancelButton = findViewById(R.id.btn_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        editText = (TextView) findViewById(R.id.txtEdit);
        editButton = (FrameLayout) findViewById(R.id.btn_edit);

        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                toggleEditMode();
            }
        });

        // With an empty grid there is nothing to edit. addEncryptedFile and the end of a batch
        // import make the button visible again.
        if (gridItems.size()<=0) {
            editButton.setVisibility(View.INVISIBLE);
        } else {
            editButton.setVisibility(View.VISIBLE);
        }

        galleryButton = (Button) findViewById(R.id.btn_gallery);
        galleryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both statements run in the same click, before the activity can be stopped, so
                // launchingExternal is set in time for onStop.
                openGallery();
                launchingExternal = true;
            }
        });
        cameraButton = (Button) findViewById(R.id.btn_camera);
        cameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openCamera();
                launchingExternal = true;
            }
        });

        deleteButton = (Button) findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                confirmDelete();
            }
        });

        decryptButton = (Button) findViewById(R.id.btn_decrypt);
        decryptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                confirmExport();
            }
        });
        // Restores edit mode only when the saved state carries the key. setEditMode swaps the
        // bottom bars to match.
        if (savedInstanceState!=null) {
            if (savedInstanceState.containsKey("secrect_edit_mode")) {
                editMode = savedInstanceState.getBoolean("secrect_edit_mode");
                setEditMode(editMode);
            }
        }

    }

    /**
     * Called at the end of a delete or export. If no items remain, it leaves edit mode and hides
     * the edit button.
     */
    public void exitEditIfEmpty() {
        if (gridItems.size()<=0) {
            editMode = false;
            setEditMode(editMode);
            editButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read in onCreate.
        outState.putBoolean("secrect_edit_mode", editMode);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.getInstance().trackPage(CalmedexApplication.appContext, "私密相册页面");
        if (needsPasscode) {
            needsPasscode = false;
            launchingExternal = false;
            passcodeLaunched = true;
            Intent secretintent = new Intent(this, SecretMainActivity.class);
            secretintent.putExtra(SecretMainActivity.passwordKey, passcodeKey);
            secretintent.putExtra(SecretMainActivity.intentActivityKey, -1);
            startActivityForResult(secretintent, 3020);
            overridePendingTransition(io.monsterx.R.dimen.abc_dialog_list_padding_top_no_title,
                    io.monsterx.R.dimen.abc_seekbar_track_background_height_material);

        } else {
            passcodeLaunched = false;
            launchingExternal = false;
        }
    }

    @Override
    protected void onStop() {
        // Example: after the camera is opened, launchingExternal is true, so this stop does not
        // lock. Any other stop, such as the Home button, sets needsPasscode.
        super.onStop();
        // leaving the album for anything else than our own screens requires the passcode again
        if (!launchingExternal && !passcodeLaunched) {
            needsPasscode = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the file-manager singleton before the activity is destroyed.
        SecretFileManager.release();
        super.onDestroy();
    }

    /**
     * Returns the encrypted paths in grid order, so a grid position indexes the same item in the
     * pager.
     */
    private String[] getAllPaths() {
        int cnt = gridItems.size();
        String[] path = new String[cnt];
        for (int i  =0; i< cnt; i++) {
            path[i] = gridItems.get(i).getMediaItem().getNewpath();
        }
        return path;
    }

    /**
     * The pager receives every path plus the tapped index. It does not return a result, so the
     * grid is not changed by it.
     */
    private void openImagePager(int position) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("com.brinedor.helpr.wallpaper.IMAGES", getAllPaths());
        intent.putExtra("com.brinedor.helpr.wallpaper.IMAGE_POSITION", position);
        startActivity(intent);
    }

    /**
     * Encrypts on the calling thread, which is the UI thread when called from onActivityResult.
     * deleteOrg is true only for a camera capture. A null path or a null item from the manager
     * adds nothing to the grid.
     */
    private void addEncryptedFile(String fpath, boolean deleteOrg) {
        if (fpath !=null ) {
            FlurryAgent.logEvent("SecretAlbumActivity_加密图片" );

            SecretMediaItem item = SecretFileManager.getInstance().encryptFile(fpath, deleteOrg);
            if (item!=null) {
                SecretGridItem gridItem = new SecretGridItem(item);
                gridItems.add(0, gridItem);
                if (adapter!=null) {
                    adapter.notifyDataSetChanged();
                    editButton.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Runs on the import thread: each new item is handed to the UI thread, which adds it to
     * gridItems and refreshes the adapter. The original file is kept.
     */
    private void importUri(String uristr) {

        // A URI that resolves to no path, or a file the manager fails to encrypt, is skipped
        // without a message. The progress count still advances for it.
        String fpath = SecretFileManager.getPathFromUri(Uri.parse(uristr));
        if (fpath !=null ) {

            SecretMediaItem item = SecretFileManager.getInstance().encryptFile(fpath, false);
            if (item!=null) {
                final SecretGridItem gridItem = new SecretGridItem(item);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gridItems.add(0, gridItem);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }

    }
    /**
     * Edit mode shows editLayout, hides addLayout and changes the label to cancel. Leaving edit
     * mode does the reverse. Each bar starts its animation and then has its visibility set.
     */
    private void setEditMode(boolean edting) {
        if (edting) {
            editText.setText(R.string.cancel);

            Animation slideOutDown = AnimationUtils.loadAnimation(this, io.monsterx.R.dimen.abc_text_size_body_2_material);
            addLayout.startAnimation(slideOutDown);
            addLayout.setVisibility(View.INVISIBLE);

            Animation slideInDown = AnimationUtils.loadAnimation(this, io.monsterx.R.dimen.abc_text_size_body_1_material);
            editLayout.startAnimation(slideInDown);
            editLayout.setVisibility(View.VISIBLE);

        } else {
            editText.setText(R.string.edit);

            Animation slideOutDown = AnimationUtils.loadAnimation(this, io.monsterx.R.dimen.abc_text_size_body_2_material);
            editLayout.startAnimation(slideOutDown);
            editLayout.setVisibility(View.INVISIBLE);

            Animation slideInDown = AnimationUtils.loadAnimation(this, io.monsterx.R.dimen.abc_text_size_body_1_material);
            addLayout.startAnimation(slideInDown);
            addLayout.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Flips the mode. On leaving edit mode, it clears every selection flag and hides the
     * checkboxes of the cells currently on screen. Cells bound later pick up the cleared flag in
     * getView.
     */
    private void toggleEditMode() {
        editMode = !editMode;
        setEditMode(editMode);

        if (!editMode) {
            for (SecretGridItem item : gridItems) {
                item.setSelected(false);
            }
            if (gridView != null) {
                Log.v("SecretAlbumActivity", "SecretAlbumActivitygridview childCount: " +  gridView.getChildCount());
                for (int i = 0; i<=gridView.getChildCount(); i++) {
                    View gview = gridView.getChildAt(i);
                    if (gview != null) {
                        Object obj = gview.getTag();
                        if (obj !=null && (obj instanceof SecretAlbumActivity.ViewHolder)) {
                            ((SecretAlbumActivity.ViewHolder)obj).checkBox.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

        }

    }

    /**
     * Opens the in-app photo selector with request 3022 and passes 9 under the "PhotoMaxCount"
     * extra. The result carries a list of URI strings under "SelectUris".
     */
    private void openGallery() {
        Intent intent = new Intent(this, PhotoSecretSelectorActivity.class);
        intent.putExtra("desActicityName", PhotoSecretSelectorActivity.ACTIVITY_NAME);
        int gallRequestCode = 9;
        intent.putExtra("PhotoMaxCount", gallRequestCode);
        startActivityForResult(intent, 3022);
    }

    /**
     * The capture is always written to .tmp/capture.jpg under the external storage root, so each
     * capture replaces the previous one. The 3023 result rebuilds this same path instead of
     * reading the returned intent.
     */
    private void openCamera() {
        try {
            String state = android.os.Environment.getExternalStorageState();
            if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
                File tmpDir = new File(Environment.getExternalStorageDirectory().getPath()+"/.tmp/");
                tmpDir.mkdirs();
                Uri imageUri = Uri.fromFile(new File(tmpDir, "capture.jpg"));
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, 3023);
            } else {
                // Without mounted external storage, no camera is started and only a message dialog
                // is shown.
                new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.no_sd_card))
                        .setCancelable(true)
                        .create().show();
            }

        } catch (ActivityNotFoundException e) {

            // Shown when no app handles the image-capture intent.
            Toast.makeText(this, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Only RESULT_OK is handled. Any other result returns with nothing changed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Uri imageUri = null;
            selectedUris = null;
            // 3022 returns a list of URIs for batch import, 3021 a single URI in the data, 3023
            // the fixed camera file, and 3020 the passcode screen's answer.
            switch (requestCode) {
                case 3022:
                    if (data == null) {
                        Toast.makeText(this, "Load photo from gallery failed", Toast.LENGTH_LONG).show();
                        return;
                    }
                    selectedUris = (ArrayList<String>) data.getStringArrayListExtra("SelectUris");
                    break;
                case 3021: //图库中选择图片
                    if (data == null) {
                        Toast.makeText(this, "Load photo from gallery failed", Toast.LENGTH_LONG).show();
                        return;
                    }
                    imageUri = data.getData();
                    break;
                case 3023: //摄影
                    String path = Environment.getExternalStorageDirectory().getPath()+"/.tmp/capture.jpg";
                    imageUri = Uri.fromFile(new File(path));
                    break;
                case 3020: // 密码页面
                    // If "backClicked" is true, the album closes. Otherwise the passcode was
                    // accepted and the lock flag is cleared. The method returns either way, so no
                    // import runs.
                    if (data != null) {
                        boolean isBackClicked = data.getBooleanExtra("backClicked", false);

                        if (isBackClicked) {
                            finish();
                        } else {
                            needsPasscode = false;
                        }
                    }
                    return;
                default:
                    break;
            }

            // A single image from 3021 or 3023 is encrypted right away on the UI thread. The
            // original is deleted only for a camera capture.
            if (imageUri!=null) {
                Log.v("SecretAlbumActivity", "SecretAlbumActivityselected image uri:" +  imageUri.toString());
                String fPath = SecretFileManager.getPathFromUri(imageUri);
                Log.v("SecretAlbumActivity", "SecretAlbumActivityselected image filepath:" +  fPath);
                addEncryptedFile(fPath, requestCode == 3023);
            }

            // A batch is imported on a new thread behind the progress dialog. Each URI updates the
            // message, so 3 URIs show 1/3, 2/3 and 3/3. The final runnable is posted after all the
            // item runnables, so it refreshes the grid and shows the edit button only after every
            // insert is done.
            if (selectedUris!=null && selectedUris.size() >0 ) {
                showProgress(getResources().getString(R.string.processing_tip));
                // selectedUris is reset by the next result, so the thread keeps its own reference
                // to this batch.
                final ArrayList<String> uris = selectedUris;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i<uris.size(); i++) {
                            processedCount = i+1;
                            importUri(uris.get(i));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.setMessage(getResources().getString(R.string.secret_album_moving)+"..."+processedCount+"/"+uris.size());
                                }
                            });

                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                                dismissProgress();
                                editButton.setVisibility(View.VISIBLE);
                            }
                        });

                    }
                }).start();
            }


        }
    }

    /**
     * Gathers the currently selected items. With no selection nothing happens. Otherwise a confirm
     * dialog runs deleteSelected, and cancel does nothing.
     */
    private void confirmDelete() {
        if (selectedItems==null) {
            selectedItems = new ArrayList<SecretGridItem>();
        }
        if (selectedItems.size()>0) {
            selectedItems.clear();
        }
        for (SecretGridItem item : gridItems) {
            if (item.isSelected()) {
                selectedItems.add(item);
            }
        }
        if (selectedItems.size()>0) {

            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.tip))
                    .setMessage(getResources().getString(R.string.secret_album_delete_tip))
                    .setPositiveButton(getResources().getString(R.string.sure),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteSelected();
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create().show();

        }

    }
    /**
     * Deletes on a worker thread, passing both id and path, since items without a record have id
     * -1. Only items the manager reports as deleted are removed from the grid, so failures stay
     * visible. The progress total stays the full selection size, because selectedItems is cleared
     * only by the last runnable.
     */
    public void deleteSelected() {
        showProgress(getResources().getString(R.string.processing_tip));

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (selectedItems.size()>0) {
                    processedCount = 0;
                    for (SecretGridItem item : selectedItems) {
                        String path = item.getMediaItem().getNewpath();
                        int id = item.getMediaItem().getId();
                        boolean result = SecretFileManager.getInstance().deleteItem(id, path);

                        processedCount ++;
                        if (result) {
                            final SecretGridItem removed = item;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    gridItems.remove(removed);
                                    adapter.notifyDataSetChanged();
                                    progressDialog.setMessage(getResources().getString(R.string.secret_album_deleting)+"..."+processedCount+"/"+selectedItems.size());
                                }
                            });

                        }
                    }
                }
                // The main-thread queue runs posted runnables in order, so this runs after every
                // removal above. It clears the selection list, closes the dialog and leaves edit
                // mode if the grid is now empty.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        selectedItems.clear();
                        dismissProgress();
                        exitEditIfEmpty();
                    }
                });

            }
        }).start();
    }

    /**
     * Uses the same selection gathering as confirmDelete. The export tip is skipped once the
     * stored "exportClickTip" count reaches 5.
     */
    private void confirmExport() {
        FlurryAgent.logEvent("SecretAlbumActivity_解密图片");

        if (selectedItems==null) {
            selectedItems = new ArrayList<SecretGridItem>();
        }
        if (selectedItems.size()>0) {
            selectedItems.clear();
        }
        for (SecretGridItem item : gridItems) {
            if (item.isSelected()) {
                selectedItems.add(item);
            }
        }
        if (selectedItems.size()>0) {

            final int exportClickCount = PreferenceHelper.getInt(getApplicationContext(), "SecretAlbumActivity", "exportClickTip");

            // the export tip is skipped once it has been shown enough times or turned off
            if (exportClickCount >= 5) {
                exportSelected();
            } else {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.tip))
                        .setMessage(getResources().getString(R.string.secret_album_export_tip)).setShowCheckTip(true).setCheckTip("  no more tips", new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Log.e("checkstyle", "ischeck" + isChecked + " " + exportClickCount);
                        // The count changes only when the box changes. Checking it stores 5, which
                        // suppresses the tip from then on. Unchecking it stores the count read on
                        // entry plus one. For example, with a count of 2, checking stores 5 and
                        // then unchecking stores 3. Opening the dialog without touching the box
                        // leaves the count unchanged.
                        if (isChecked) {
                            PreferenceHelper.putInt(getApplicationContext(), "SecretAlbumActivity", "exportClickTip", 5);
                        } else {
                            PreferenceHelper.putInt(getApplicationContext(), "SecretAlbumActivity", "exportClickTip", exportClickCount + 1);

                        }
                    }
                })
                        .setPositiveButton(getResources().getString(R.string.sure),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        exportSelected();
                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).create().show();


            }
        }

    }
    /**
     * Decrypts each selected item on a worker thread. A non-empty returned path counts as success:
     * the item leaves the grid and the gallery is refreshed for the item's original path. Items
     * that fail stay in the grid, and the closing runnable matches the one in deleteSelected.
     */
    private void exportSelected() {
        showProgress(getResources().getString(R.string.processing_tip));
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (selectedItems.size()>0) {
                    processedCount = 0;
                    for (SecretGridItem item : selectedItems) {
                        String fnewpath = item.getMediaItem().getNewpath();
                        final String forigpath = item.getMediaItem().getOrigPath();
                        int id = item.getMediaItem().getId();
                        String path = SecretFileManager.getInstance().decryptItem(id, fnewpath, forigpath);

                        processedCount ++;
                        if (path != null && path.length()>0) {
                            final SecretGridItem removed = item;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    gridItems.remove(removed);
                                    adapter.notifyDataSetChanged();
                                    FileSaver.refreshGallery(forigpath, getApplicationContext());
                                    progressDialog.setMessage(getResources().getString(R.string.secret_album_export)+"..."+processedCount+"/"+selectedItems.size());
                                }
                            });

                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        selectedItems.clear();
                        dismissProgress();
                        exitEditIfEmpty();
                    }
                });

            }
        }).start();
    }

    /**
     * Creates one indeterminate dialog on first use and reuses it afterwards. It cannot be
     * cancelled, so it stays up until a worker's final runnable dismisses it. Each call replaces
     * the message.
     */
    protected void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }

        progressDialog.setMessage(message);
        progressDialog.show();
    }
    /**
     * Does nothing if the dialog was never created.
     */
    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    /**
     * Reads gridItems directly, so every change to that list must be followed by
     * notifyDataSetChanged on the UI thread.
     */
    public class ImageAdapter extends BaseAdapter {

        ExecutorService fixedThreadPool = Executors.newFixedThreadPool(10);

        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            return gridItems.size();
        }

        @Override
        public Object getItem(int position) {
            return gridItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, which shifts whenever items are inserted at the front or
            // removed.
            return position;
        }

        /**
         * Returns the encrypted file path for a position, or null if the stored item is null.
         */
        public String getFilePath(int position) {
            SecretGridItem item = gridItems.get(position);
            if (item!=null) {
                return item.getMediaItem().getNewpath();
            }
            return null;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            final SecretGridItem item = (SecretGridItem) getItem(position);

            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.view_secretalbum_grid_item, parent, false);
                holder = new ViewHolder();
                assert view != null;
                holder.imageView = (ImageView) view.findViewById(com.mobi.sdk.R.id.image);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
                holder.checkBox = (Button) view.findViewById(com.mobi.sdk.R.id.checkbox);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.progressBar.setVisibility(View.GONE);
            holder.checkBox.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);

            // Loads the thumbnail from the encrypted path through SecretImageLoader. The callback
            // sets the bitmap on whichever view the loader passes back, if that view is an
            // ImageView.
            SecretImageLoader.getInstance().loadImage(getFilePath(position), true, holder.imageView, new SecretImageLoader.LoadCallback() {
                @Override
                public void onLoaded(Bitmap bitmap, String str, View view) {
                    if(view instanceof ImageView) {
                        ImageView imageView = (ImageView) view;
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });

            return view;
        }

    }

    /**
     * The cached child views of one grid cell, stored as the cell's tag. getView, the tap handler
     * and toggleEditMode all read it through the tag.
     */
    static class ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;
        Button checkBox;
    }

}
