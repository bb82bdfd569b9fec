/*
 * Lets the user pin text labels to a photo and then renders the photo and its labels into a new
 * bitmap. onCreate wires the views and listeners, then waits for the image area's first layout
 * before fitting the bitmap into it; the bitmap comes from EditSessionManager, or from a
 * BatchImageProcessor run on an image URI when the save-directed extra is set. A tap on the photo
 * arms a placement point and shows the tag and place icons, and the text or place panel then calls
 * addTag, which drops a TTagView at that point. The style strips restyle the newest tag, and
 * dragging, long press and tap on a tag move, flip or delete it. onAccept draws the image area
 * with all its tags into a larger bitmap and either shares it or hands it back through
 * saveAndReturn.
 */
package com.brinedor.fotoproedit.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brinedor.ad.FotoAdFactory;
import com.brinedor.fotoproedit.activity.tagtag.TProEditTagStylesScrollView;
import com.brinedor.fotoproedit.activity.tagtag.TProEditTagTypeScrollView;
import com.brinedor.fotoproedit.activity.tagtag.TTagInfo;
import com.brinedor.fotoproedit.activity.tagtag.TTagManager;
import com.brinedor.fotoproedit.activity.tagtag.TTagView;
import com.brinedor.fotoproedit.activity.tagtag.TagListView;
import com.brinedor.fotoproedit.activity.tagtag.TagPlaceListView;
import com.brinedor.fotoproedit.activity.tagtag.TagResourceOnlineLibraryView;
import com.brinedor.fotoproedit.view.ui.ProEidtActionBarView;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.utility.ui.ProcessDialogFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import unnamed.BatchImageProcessor;
import unnamed.MaterialUrls;
import unnamed.AppConstants2;
import unnamed.BitmapFileSaver;
import unnamed.DensityUtil;
import unnamed.ExifReader;
import unnamed.EditSessionManager;
import unnamed.FileSaver;
import unnamed.StyledDialog;
import unnamed.GeoLocation;
import unnamed.ResourceManager;
import unnamed.PageTracker;
import unnamed.PreferenceHelper;

public class ProEditTagActivity extends FullscreenActivity implements ProEidtActionBarView.ActionBarAcceptListener {

    /**
     * Keys shared with callers: selectedImageUri names the intent extra whose URI is read for EXIF
     * GPS data, directShare the flag that makes onAccept share instead of returning, and the last
     * two are the arguments PreferenceHelper uses to count how often the long-press tip has been
     * shown.
     */
    public static String selectedImageUri = "selected_image_uri";
    public static String directShare = "DIRECT_SHARE";
    public static String tagHoldPressTip = "tag_hold_press_tip";
    public static String tagHoldPressTipCount = "tag_hold_press_tip_count";
    /**
     * Read from the intent. When true the bitmap comes from BatchImageProcessor instead of
     * EditSessionManager, and saveAndReturn writes a file and opens ProEditMainActivity instead of
     * returning a result.
     */
    private boolean directedToSave = false;
    private ProEidtActionBarView actionBar;
    private ImageView imageDisplay;
    private FrameLayout homeLayout;
    private FrameLayout tagLayout;
    private FrameLayout placeLayout;
    private ImageView tagIcon;
    private ImageView placeIcon;
    private TProEditTagTypeScrollView categoryScroll;
    private TagListView tagListView;
    private TagPlaceListView tagPlaceListView;
    private FrameLayout bottomLayout;
    private FrameLayout bottomTagLayout;
    private FrameLayout imageArea;
    private GestureDetector imageGestureDetector;
    private GestureDetector tagGestureDetector;
    /**
     * Placement point of the newest tag. It moves with that tag while it is dragged, and drags of
     * older tags leave it unchanged.
     */
    private PointF tagOffset = new PointF();
    /**
     * Point in imageArea coordinates where the next tag is pinned. A tap on the image sets it, and
     * so does a restyle, which sets it to the old tag's pin position.
     */
    private PointF touchPoint = new PointF();
    /**
     * True while a tap has armed a placement point and the tag and place icons are showing. A
     * second tap, opening a panel or touching a tag clears it.
     */
    private boolean placing = false;
    /**
     * Set once any tag is added and cleared when the last key is deleted. Panel close handlers use
     * it to choose between restoring the category bar and hiding the bottom bar.
     */
    private boolean hasTags = false;
    /**
     * Fitted image area in its parent's coordinates, set by applyImageLayout. Tag drags are
     * clamped against it.
     */
    private Rect imageRect = new Rect();
    /**
     * The same size as imageRect but anchored at the origin, so it is in imageDisplay coordinates.
     * A tap counts as a placement only if it falls inside.
     */
    private RectF imageBounds = new RectF();
    /**
     * Mirrors whether bottomTagLayout is shown. It is flipped together with the animations that
     * show or hide that bar.
     */
    private boolean categoryVisible = true;
    private FrameLayout dotImage;
    /**
     * Keys of the tags in imageArea in the order they were added. The last entry names the newest
     * remaining tag, which the style strips restyle and tagOffset follows.
     */
    private ArrayList<String> tagKeys = new ArrayList<String>();
    /**
     * Only the first addTagItems call selects the first modern item; later rebuilds select by
     * selectedResId.
     */
    private boolean firstLoad = true;
    private Button tagLibraryButton;
    private TagResourceOnlineLibraryView onlineLibraryView;
    private TProEditTagStylesScrollView modernStyles;
    private TProEditTagStylesScrollView holidayStyles;
    private TProEditTagStylesScrollView petStyles;
    private TProEditTagStylesScrollView locationStyles;
    private TProEditTagStylesScrollView foodStyles;
    private TProEditTagStylesScrollView coolStyles;
    private TProEditTagStylesScrollView objectStyles;
    RelativeLayout bannerContainer;
    private String processingTipText;
    private ProgressDialog progressDialog;
    private ProcessDialogFragment processDialog;
    private GeoLocation geoLocation;
    /**
     * currentType is the category last picked in categoryScroll, previousType the category used
     * for new tags (updated when a style is picked), and lastType the category whose strip is on
     * show. Ids 200 to 206 each map to one strip in typeListener.
     */
    private int currentType;
    private int previousType;
    private int lastType;
    boolean isFromTieTie = false;
    BatchImageProcessor imageProcessor;
    private int selectedResId;
    /**
     * Bitmap pixels per displayed pixel after fitting, which is dr in applyImageLayout. onAccept
     * multiplies the canvas scale by it so the rendered output matches the bitmap's full size.
     */
    private float imageScale = 1;
    private TTagView lastTagView;
    /**
     * Tag most recently touched. The shared tagGestureListener and confirmDeleteTag act on it, so
     * each tag's touch listener sets it before passing events on.
     */
    private TTagView selectedTagView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both calls must come before setContentView, because a window feature cannot be requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_proedit_tag);

        homeLayout = (FrameLayout) findViewById(R.id.home_layout);
        imageArea = (FrameLayout) findViewById(R.id.ly_imgae_area);
        bannerContainer = (RelativeLayout) findViewById(R.id.bannerContainerID);

        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) imageArea.getLayoutParams();
        // Without ads the banner is removed and the image area moves up to a small top margin.
        if (!MaterialUrls.shouldShowAds(this)) {
            layout.topMargin = DensityUtil.dpToPx(this, 5.0F);
            bannerContainer.setVisibility(View.GONE);
        }


        tagLayout = (FrameLayout) findViewById(R.id.layout_tag);
        placeLayout = (FrameLayout) findViewById(R.id.layout_place);
        tagIcon = (ImageView) tagLayout.findViewById(R.id.img_tag);
        placeIcon = (ImageView) placeLayout.findViewById(R.id.img_place);
        imageDisplay = (ImageView) findViewById(R.id.img_display);
        bottomTagLayout = (FrameLayout) findViewById(R.id.ly_bottom_tag);
        modernStyles = (TProEditTagStylesScrollView) findViewById(R.id.modern_tag_ScrollView);
        holidayStyles = (TProEditTagStylesScrollView) findViewById(R.id.holidays_tag_ScrollView);
        petStyles = (TProEditTagStylesScrollView) findViewById(R.id.pets_tag_ScrollView);
        locationStyles = (TProEditTagStylesScrollView) findViewById(R.id.location_tag_ScrollView);
        foodStyles = (TProEditTagStylesScrollView) findViewById(R.id.foods_tag_ScrollView);
        coolStyles = (TProEditTagStylesScrollView) findViewById(R.id.cool_tag_ScrollView);
        objectStyles = (TProEditTagStylesScrollView) findViewById(R.id.objects_tag_ScrollView);
        categoryScroll = (TProEditTagTypeScrollView) findViewById(R.id.category_ScrollView);
        actionBar = (ProEidtActionBarView) findViewById(R.id.proEidtActionBarView1);
        bottomLayout = (FrameLayout) findViewById(R.id.ly_bottom);
        tagLibraryButton = (Button) findViewById(R.id.tag_library_btn);
        dotImage = (FrameLayout) findViewById(R.id.dot_image);
        dotImage.setVisibility(View.GONE);

        // All seven style strips share one listener, and it always restyles the newest tag.
        coolStyles.setListener(styleListener);
        modernStyles.setListener(styleListener);
        holidayStyles.setListener(styleListener);
        petStyles.setListener(styleListener);
        locationStyles.setListener(styleListener);
        foodStyles.setListener(styleListener);
        objectStyles.setListener(styleListener);
        categoryScroll.setListener(typeListener);
        categoryScroll.setTagItemListener(typeItemListener);
        Intent intent = getIntent();
        if (intent != null) {
            // The save-directed flag and the direct-share flag must be read here, before the
            // layout listener below runs and branches on directedToSave.
            directedToSave = intent.getBooleanExtra("KISDERECTEDTOSAVE_STRING", false);
            shareAfterSave = intent.getBooleanExtra(directShare, false);
        }
        /*
         * wait for the imageArea to be laid out before loading and placing the image
         */

        imageArea.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // The listener runs only once because it removes itself at the end. imageLaidOut
                // tells processListener that the area now has a size to fit into.
                imageLaidOut = true;
                // In save-directed mode the bitmap arrives through processListener. If it came
                // before layout, pendingProcess was set and the fitting happens here instead.
                if (directedToSave) {
                    if (pendingProcess) {
                        pendingProcess = false;
                        applyImageLayout();
                    }
                } else {
                    // Otherwise the session bitmap is fetched off the UI thread and then shown on
                    // it. A missing or recycled bitmap closes the screen.
                    showProcessing();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = EditSessionManager.getInstance().getCurrentBitmap();

                            if (bitmap != null && !bitmap.isRecycled()) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        hideProcessing();
                                        imageDisplay.setImageBitmap(bitmap);
                                        applyImageLayout();
                                    }
                                });


                            } else {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        hideProcessing();
                                        finish();
                                    }
                                });
                            }
                        }
                    }).start();
                }

                /*
                 * clean up the global layout listener
                 */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The pre-Jelly Bean method name is the deprecated spelling of the same
                    // removal call.
                    imageArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    imageArea.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        String title = getString(R.string.tag_tag);

        actionBar.setActionBarTitle(title);
        actionBar.setOnAcceptListener(this);

        tagLibraryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each press builds a fresh library view and removes any earlier instance first,
                // so only one is ever attached.
                if (onlineLibraryView != null) {
                    homeLayout.removeView(onlineLibraryView);
                }
                onlineLibraryView = new TagResourceOnlineLibraryView(ProEditTagActivity.this, null);
                homeLayout.addView(onlineLibraryView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                onlineLibraryView.setVisibility(View.VISIBLE);
                animateView(onlineLibraryView, io.monsterx.R.dimen.item_touch_helper_swipe_escape_max_velocity, 300, 0, true);
                onlineLibraryView.setListener(new TagResourceOnlineLibraryView.OnlineLibraryListener() {

                    @Override
                    public void onDownloaded(TTagInfo tag) {
                        // The downloaded tag is registered with TTagManager, and then every strip
                        // is emptied and refilled. Emptying is needed because addTagItems only
                        // appends, and it keeps the item matching selectedResId selected.
                        TTagManager.instance().addTagInfoByTypeId(tag);
                        modernStyles.clearScollViewItem();
                        locationStyles.clearScollViewItem();
                        foodStyles.clearScollViewItem();
                        petStyles.clearScollViewItem();
                        objectStyles.clearScollViewItem();
                        coolStyles.clearScollViewItem();
                        holidayStyles.clearScollViewItem();

                        addTagItems();
                    }

                    @Override
                    public void onHide() {
                        closeOnlineLibrary();
                    }
                });
            }
        });

        tagIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text panel is created on first use and reused afterwards.
                if (tagListView == null) {
                    createTagList();
                }
                tagListView.updateListData();
                animateView(tagListView, io.monsterx.R.dimen.item_touch_helper_swipe_escape_max_velocity, 300, 0, true);
                hideTagAndPlaceIcons();
                // Opening a panel ends placement mode, but touchPoint is kept so the submitted tag
                // lands at the tapped spot.
                placing = false;
            }
        });

        placeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (tagPlaceListView == null) {
                    createPlaceList();
                }
                // geoLocation stays null when the photo carried no readable GPS tags.
                tagPlaceListView.UpdateListData(geoLocation);
                animateView(tagPlaceListView, io.monsterx.R.dimen.item_touch_helper_swipe_escape_max_velocity, 300, 0, true);
                hideTagAndPlaceIcons();
                placing = false;
            }
        });

        /*
		 * set up image place
		 */
        imageDisplay.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Returning true keeps the rest of the touch stream coming to this view. The
                // detector needs that stream to report single taps.
                imageGestureDetector.onTouchEvent(e);

                return true;
            }
        });

		/*
         * Setup gesture detector
		 */

        imageGestureDetector = new GestureDetector(this, placeGestureListener);

        // One detector serves every tag. The tag touch listeners set selectedTagView before
        // feeding it events.
        tagGestureDetector = new GestureDetector(this, tagGestureListener);

        // On this first call the first modern item is marked selected. The next line makes
        // selectedResId match it, so later rebuilds keep that selection. This requires a non-empty
        // modern array, because get(0) throws otherwise.
        addTagItems();

        selectedResId = TTagManager.instance().getmodernTagArrays().get(0).resId;

        // The screen starts on strip 201, the modern strip. previousType is set equal so
        // clearPreviousSelection has nothing to clear at first.
        currentType = 201;
        previousType = currentType;

        setProcessingTip(getResources().getString(R.string.processing_tip));

        String imageUri = getIntent().getStringExtra(selectedImageUri);

        isFromTieTie = getIntent().getBooleanExtra("IsFromTieTie", false);

        if (imageUri != null) {
            // GPS data is read from the URI passed in selectedImageUri, whatever the mode.
            readGeoTags(imageUri);
        }

        TTagManager.instance().requestBasicOnlineArray();
        // In save-directed mode the image is instead loaded from the "KIMAGEURI" extra as a
        // one-item batch. Its bitmap comes back through processListener.
        if (directedToSave) {
            imageUri = intent.getStringExtra("KIMAGEURI");
            if (imageUri != null) {
                ArrayList<Uri> imageUris = new ArrayList<Uri>();
                Uri uri = Uri.parse(imageUri);
                imageUris.add(uri);
                processImages(imageUris);
            }
        }
    }

    private void processImages(ArrayList<Uri> imageUris) {
        try {
            // Results arrive through processListener. An exception here is only printed, so no
            // image is ever shown.
            imageProcessor = new BatchImageProcessor();
            imageProcessor.setCropImagesListener(processListener);
            imageProcessor.setImages(imageUris);
            imageProcessor.setQuality(MaterialUrls.getImageQualitySetting());
            imageProcessor.process(new ArrayList[]{imageUris});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handshake between first layout and BatchImageProcessor, whichever finishes first.
     * applyImageLayout runs only once both the bitmap and the area size exist.
     */
    boolean imageLaidOut = false;
    boolean pendingProcess = false;

    /*
     * apply the right width and height to the image area
     */
    private void applyImageLayout() {

        // Requires imageDisplay to hold a BitmapDrawable, which both load paths set before calling
        // here.
        BitmapDrawable db = (BitmapDrawable) imageDisplay.getDrawable();
        Bitmap bitmap = db.getBitmap();

        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();

        int leftMargin = imageArea.getLeft();
        int topMargin = imageArea.getTop();
        int width = imageArea.getWidth();
        int height = imageArea.getHeight();

        // wr is image width over area width and hr is the image's aspect ratio. If the image is
        // relatively taller than the area, its height sets the scale. Example: a 2000x1000 bitmap
        // in a 1000x800 area gives wr 2 and hr 2 against 1.25, so dr stays 2. The area becomes
        // 1000x500, and ntop is the old top plus 150.
        float wr = (float) imageWidth / (float) width;
        float hr = (float) imageWidth / (float) imageHeight;
        float dr = wr;

        if (hr < ((float) width / (float) height)) {
            dr = (float) imageHeight / (float) height;
        }

        int nw = (int) (imageWidth / dr);
        int nh = (int) (imageHeight / dr);

        int nleft = leftMargin + (width - nw) / 2;
        int ntop = topMargin + (height - nh) / 2;

        // The area itself is shrunk to the fitted image and pinned top-left by margins. Its child
        // tags therefore share coordinates with the visible photo.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageArea.getLayoutParams();
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.leftMargin = nleft;
        lp.topMargin = ntop;
        lp.width = nw;
        lp.height = nh;
        imageArea.setLayoutParams(lp);

        imageScale = dr;

        /*
         * calculate image bounds
         */
        imageRect = new Rect(nleft, ntop, nleft + nw, ntop + nh);
        // Bounds start at the origin because taps are reported relative to imageDisplay, which
        // fills the resized area.
        imageBounds = new RectF(0, 0, nw, nh);
        Animation anim = AnimationUtils.loadAnimation(this, io.monsterx.R.dimen.abc_text_size_medium_material);
        actionBar.startAnimation(anim);
    }

    /*
     * Read any geotags in the exif data of the image
     */
    private void readGeoTags(String imageUri) {
        // Any failure, including missing GPS tags, leaves geoLocation null without notice. With
        // missing tags, parseFloat receives null and throws.
        Uri uri = Uri.parse(imageUri);
        try {
            HashMap<String, String> exif = ExifReader.readExifTags(this, uri);
            String latitudeRefString = exif.get("TAG_GPS_LATITUDE");
            String longitudeRefString = exif.get("TAG_GPS_LONGITUDE");
            float latitude = Float.parseFloat(latitudeRefString);
            float longitude = Float.parseFloat(longitudeRefString);
            double lat = latitude;
            double lon = longitude;
            geoLocation = new GeoLocation();
            geoLocation.setLatitude(lat);
            geoLocation.setLongitude(lon);
        } catch (Exception e) {

        }
    }

    /*
     * Add tag items to ScrollView
     */
    private void addTagItems() {

        // On the first load the first modern item is selected, because selectedResId is not yet
        // set.
        if (firstLoad == true) {
            for (int i = 0; i < TTagManager.instance().getmodernTagArrays().size(); i++) {
                TTagInfo tTagInfo = TTagManager.instance().getmodernTagArrays().get(i);
                if (i == 0)
                    modernStyles.addItem(tTagInfo.previewImg, tTagInfo.isLocal, tTagInfo.resId, true);
                else
                    modernStyles.addItem(tTagInfo.previewImg, tTagInfo.isLocal, tTagInfo.resId, false);
            }
            firstLoad = false;
        } else {
            for (int i = 0; i < TTagManager.instance().getmodernTagArrays().size(); i++) {
                TTagInfo tTagInfo = TTagManager.instance().getmodernTagArrays().get(i);
                if (tTagInfo.resId == selectedResId)
                    modernStyles.addItem(tTagInfo.previewImg, tTagInfo.isLocal, tTagInfo.resId, true);
                else
                    modernStyles.addItem(tTagInfo.previewImg, tTagInfo.isLocal, tTagInfo.resId, false);
            }
        }


        // Each remaining strip marks as selected any item whose resId equals selectedResId.
        // Rebuilding therefore keeps the current choice visible wherever it appears.
        for (int i = 0; i < TTagManager.instance().getcoolTagArrays().size(); i++) {
            TTagInfo tTagInfo = TTagManager.instance().getcoolTagArrays().get(i);
            if (tTagInfo.resId == selectedResId)
                coolStyles.addItem(tTagInfo.previewImg, tTagInfo.isLocal, tTagInfo.resId, true);
            else
                coolStyles.addItem(tTagInfo.previewImg, tTagInfo.isLocal, tTagInfo.resId, false);
        }


        for (int i = 0; i < TTagManager.instance().getpositionTagArrays().size(); i++) {
            TTagInfo tTagInfo = TTagManager.instance().getpositionTagArrays().get(i);
            if (tTagInfo.resId == selectedResId)
                locationStyles.addItem(tTagInfo.previewImg, tTagInfo.isLocal, tTagInfo.resId, true);
            else
                locationStyles.addItem(tTagInfo.previewImg, tTagInfo.isLocal, tTagInfo.resId, false);
        }

        for (int i = 0; i < TTagManager.instance().getholidayTagArrays().size(); i++) {
            TTagInfo tTagInfo = TTagManager.instance().getholidayTagArrays().get(i);
            if (tTagInfo.resId == selectedResId)
                holidayStyles.addItem(tTagInfo.previewImg, tTagInfo.isLocal, tTagInfo.resId, true);
            else
                holidayStyles.addItem(tTagInfo.previewImg, tTagInfo.isLocal, tTagInfo.resId, false);
        }


        for (int i = 0; i < TTagManager.instance().getfoodTagArrays().size(); i++) {
            TTagInfo tTagInfo = TTagManager.instance().getfoodTagArrays().get(i);
            if (tTagInfo.resId == selectedResId)
                foodStyles.addItem(tTagInfo.previewImg, tTagInfo.isLocal, tTagInfo.resId, true);
            else
                foodStyles.addItem(tTagInfo.previewImg, tTagInfo.isLocal, tTagInfo.resId, false);
        }


        for (int i = 0; i < TTagManager.instance().getobjectTagArrays().size(); i++) {
            TTagInfo tTagInfo = TTagManager.instance().getobjectTagArrays().get(i);
            if (tTagInfo.resId == selectedResId)
                objectStyles.addItem(tTagInfo.previewImg, tTagInfo.isLocal, tTagInfo.resId, true);
            else
                objectStyles.addItem(tTagInfo.previewImg, tTagInfo.isLocal, tTagInfo.resId, false);
        }

        for (int i = 0; i < TTagManager.instance().getanimalTagArrays().size(); i++) {
            TTagInfo tTagInfo = TTagManager.instance().getanimalTagArrays().get(i);
            if (tTagInfo.resId == selectedResId)
                petStyles.addItem(tTagInfo.previewImg, tTagInfo.isLocal, tTagInfo.resId, true);
            else
                petStyles.addItem(tTagInfo.previewImg, tTagInfo.isLocal, tTagInfo.resId, false);
        }
    }

    /**
     * Called when a style is picked, before previousType is updated. If the category has changed
     * since the last tag, the old strip's highlight is cleared so only the new strip shows a
     * selection. Ids outside 200 to 206 clear nothing.
     */
    private void clearPreviousSelection() {
        if (currentType == previousType)
            return;
        switch (previousType) {
            case 200:

                locationStyles.setAllUnselected();
                break;

            case 201:

                modernStyles.setAllUnselected();
                break;

            case 202:

                coolStyles.setAllUnselected();
                break;

            case 203:

                petStyles.setAllUnselected();
                break;

            case 204:

                objectStyles.setAllUnselected();
                break;

            case 205:

                foodStyles.setAllUnselected();
                break;

            case 206:

                holidayStyles.setAllUnselected();
                break;
        }
    }

    /*
     * Create the view for tag entering
     */
    private void createTagList() {
        // The panel starts invisible. animateView makes it visible when its show animation ends.
        tagListView = new TagListView(this, null);
        homeLayout.addView(tagListView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        tagListView.setVisibility(View.INVISIBLE);
        tagListView.setListener(new TagListView.TagListener() {

            @Override
            public void onClose() {
                // With tags on the photo, closing brings the category bar back. Without tags, the
                // bottom bar is hidden.
                hideTagPanels();
                animateView(tagListView, io.monsterx.R.dimen.item_touch_helper_swipe_escape_velocity, 300, 0, false);
                if (hasTags) {
                    if (categoryVisible == false) {
                        categoryVisible = true;
                        animateView(bottomTagLayout, io.monsterx.R.dimen.notification_action_text_size, 300, 0, true);
                    }
                } else {
                    hasTags = false;
                    animateView(bottomLayout, io.monsterx.R.dimen.abc_text_size_display_4_material, 300, 0, false);
                    if (bottomLayout.getVisibility() == View.VISIBLE) {
                        animateView(bottomLayout, io.monsterx.R.dimen.abc_text_size_display_4_material, 300, 0, false);
                    }
                }
            }

            @Override
            public void onTagSubmit(String content) {
                hideTagPanels();
                animateView(tagListView, io.monsterx.R.dimen.item_touch_helper_swipe_escape_velocity, 300, 0, false);
                if (!categoryVisible) {
                    categoryVisible = true;
                    animateView(bottomTagLayout, io.monsterx.R.dimen.notification_action_text_size, 300, 0, true);
                }

                // Empty text adds nothing, but the panels still close.
                if (content != null && content.length() > 0) {
                    // previousType and selectedResId choose the tag style, and touchPoint from the
                    // earlier tap sets the position.
                    addTag(content, previousType, selectedResId);
                }

            }
        });
    }

    /*
     * Create the view for place entering
     */
    private void createPlaceList() {
        tagPlaceListView = new TagPlaceListView(this, null);
        homeLayout.addView(tagPlaceListView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        tagPlaceListView.setVisibility(View.VISIBLE);
        tagPlaceListView.setListener(new TagPlaceListView.PlaceListListener() {

            @Override
            public void onCloseClicked() {
                hideTagPanels();
                animateView(tagPlaceListView, io.monsterx.R.dimen.item_touch_helper_swipe_escape_velocity, 300, 0, false);
                if (hasTags) {
                    if (categoryVisible == false) {
                        categoryVisible = true;
                        animateView(bottomTagLayout, io.monsterx.R.dimen.notification_action_text_size, 300, 0, true);
                    }
                } else {
                    hasTags = false;
                    animateView(bottomLayout, io.monsterx.R.dimen.abc_text_size_display_4_material, 300, 0, false);
                    if (bottomLayout.getVisibility() == View.VISIBLE) {
                        animateView(bottomLayout, io.monsterx.R.dimen.abc_text_size_display_4_material, 300, 0, false);
                    }
                }
            }

            @Override
            public void onPlaceSelected(String selectedPlace) {
                hideTagPanels();
                animateView(tagPlaceListView, io.monsterx.R.dimen.item_touch_helper_swipe_escape_velocity, 300, 0, false);
                if (categoryVisible == false) {
                    categoryVisible = true;
                    animateView(bottomTagLayout, io.monsterx.R.dimen.notification_action_text_size, 300, 0, true);
                }
                // The chosen place becomes a tag in the current style at the tapped point, the
                // same as typed text.
                if (selectedPlace != null && selectedPlace.length() > 0) {
                    addTag(selectedPlace, previousType, selectedResId);
                }

            }
        });
    }

    /*
     * hide the tag and place panels and restore the bottom bars
     */
    private void hideTagPanels() {
        // Hides the keyboard, the touch dot and the two icons, then restores the category and
        // bottom bars if they are hidden.
        hideKeyboard();
        dotImage.setVisibility(View.INVISIBLE);
        tagLayout.setVisibility(View.INVISIBLE);
        placeLayout.setVisibility(View.INVISIBLE);

        if (categoryVisible == false) {
            categoryScroll.initItemSelect(true);
            animateView(bottomTagLayout, io.monsterx.R.dimen.notification_action_text_size, 300, 0, true);
            categoryVisible = true;
        }

        // animateView changes visibility only when its animation ends. This check therefore sees
        // the state from before any pending animation.
        if (bottomLayout.getVisibility() != View.VISIBLE) {
            animateView(bottomLayout, io.monsterx.R.dimen.notification_action_text_size, 300, 0, true);
        }
    }

    @SuppressLint("NewApi")
    private void addTag(String content, int type, int resId) {

        // A guard for callers: an empty string never creates a tag.
        if (content.length() < 1) {
            return;
        }
        // The full-screen tip is shown while the stored count is below 1. The count is bumped to 1
        // first, so the tip appears once.
        int count = PreferenceHelper.getInt(this, tagHoldPressTip, tagHoldPressTipCount);
        if (count < 1) {
            count++;
            PreferenceHelper.putInt(this, tagHoldPressTip, tagHoldPressTipCount, count);
            final Button longPressTipButton = new Button(this, null);
            longPressTipButton.setBackgroundColor(Color.argb(150, 0, 0, 0));
            longPressTipButton.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            longPressTipButton.setText(R.string.tag_long_press_prompt);
            longPressTipButton.setTextColor(0xFFFFFFFF);
            longPressTipButton.setTextSize(16f);
            longPressTipButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Tapping anywhere on the tip removes it from the layout.
                    arg0.setVisibility(View.GONE);
                    homeLayout.removeView(arg0);
                }
            });

            homeLayout.addView(longPressTipButton);
        }

        hasTags = true;
        final TTagView tagView = new TTagView(this, null);
        tagView.setVisibility(View.INVISIBLE);

        // Looks up the style by resource id within the category. If nothing matches, no view is
        // added.
        final TTagInfo tTagInfo = TTagManager.instance().getTagInfoByResId(resId, type);
        if (tTagInfo != null) {
            selectedResId = tTagInfo.resId;

            // Keys come from a counter that is never reset, so each tag gets a unique key, such as
            // tagbutton0 and then tagbutton1, even after deletions.
            String key = String.format("tagbutton%d", tagCounter);
            tagKeys.add(key);
            tagCounter++;
            tagView.setTag(key);

            tagView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    selectedTagView = (TTagView) v;
                    PointF touchPoint = new PointF(event.getX(), event.getY());

                    Rect contaienrrect = getViewRect(selectedTagView.getContainer());
                    Log.e("touchtagview", "touchtagview pos:" + touchPoint + " contaienrrect:" + contaienrrect);
                    if (!contaienrrect.contains((int) touchPoint.x, (int) touchPoint.y)) {
                    }


                    // Touching a tag cancels a pending placement and brings the bottom bar back if
                    // it was hidden.
                    if (placing == true) {
                        placing = false;
                        hideTagAndPlaceIcons();
                    }

                    if (bottomLayout.getVisibility() != View.VISIBLE) {
                        animateView(bottomLayout, io.monsterx.R.dimen.abc_text_size_display_3_material, 300, 0, true);
                    }

                    tagGestureDetector.onTouchEvent(event);

                    return true;
                }
            });

            // Positioning waits for the first layout because the pin offset is read after
            // parseTagViewData fills the view. The view stays invisible until it is placed, so it
            // never shows at the origin. Example: touchPoint (300,200) with pin offset (20,40)
            // gives margins left 280 and top 160.
            tagView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    tagView.parseTagViewData(tTagInfo, content);
                    /*
                     * place the tag label at the touch point inside the image area
                     */
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tagView.getLayoutParams();
                    lp.topMargin = (int) (touchPoint.y - tagView.getViewPinchPOs().y);
                    lp.leftMargin = (int) touchPoint.x - tagView.getViewPinchPOs().x;
                    lp.gravity = Gravity.LEFT | Gravity.TOP;

                    // tagOffset starts at the pin point of the newest tag.
                    tagOffset.set(touchPoint);
                    tagView.setLayoutParams(lp);

                    Log.d("tagview", "tagview container rect:" + getViewRect(tagView.getContainer()));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        tagView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        tagView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    tagView.setVisibility(View.VISIBLE);
                }
            });
            // Tags are children of imageArea, so onAccept's draw of that area includes them.
            imageArea.addView(tagView);

            lastTagView = tagView;
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when some view has focus, because its window token is
        // needed.
        if (imm != null && ProEditTagActivity.this != null && this.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void hideStyleLists() {
        modernStyles.setVisibility(View.INVISIBLE);
        holidayStyles.setVisibility(View.INVISIBLE);
        locationStyles.setVisibility(View.INVISIBLE);
        petStyles.setVisibility(View.INVISIBLE);
        coolStyles.setVisibility(View.INVISIBLE);
        foodStyles.setVisibility(View.INVISIBLE);
        objectStyles.setVisibility(View.INVISIBLE);
    }

    private void hideDotImage() {
        if (dotImage != null) {
            dotImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Draws a 35dp dot whose top-left corner sits at the tap point. It is brought to the front so
     * it shows above existing tags.
     */
    private void showTouchIndicator(Point p) {
        dotImage.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dotImage.getLayoutParams();
        lp.leftMargin = p.x;
        lp.topMargin = p.y;
        lp.height = DensityUtil.dpToPx(this, 35.0F);
        lp.width = DensityUtil.dpToPx(this, 35.0F);
        dotImage.setLayoutParams(lp);

        dotImage.setVisibility(View.VISIBLE);
        dotImage.bringToFront();
    }

    /**
     * Source of the unique tag keys built in addTag.
     */
    private int tagCounter = 0;

    private GestureDetector.SimpleOnGestureListener tagGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.i(getClass().getName(), "滑动-----");
            // Displacement from the down event to the current one, in the tag's own coordinates.
            // It is added to the tag's margins after clamping.
            int tranx = (int) (e2.getX() - e1.getX());
            int trany = (int) (e2.getY() - e1.getY());

            Rect viewrect = getViewRect(selectedTagView.getContainer());
            selectedTagView.getSpace();
            RectF tmprect = new RectF(imageRect.left, imageRect.top, imageRect.right, imageRect.bottom);


            Log.e("translation", "tranx:" + tranx + " trany:" + trany + " viewrect:" + viewrect + "viewrect.top:" + viewrect.top + "viewrect.right:" + viewrect.right + " ImageViewrect:" + imageRect + "tmprect:" + tmprect);
            Log.e("container", "container:" + selectedTagView.getContainer().getWidth() + "," + selectedTagView.getContainer().getHeight());

            Log.e("srcRect", "srcRect:" + getResources().getDisplayMetrics().widthPixels + " " + getResources().getDisplayMetrics().heightPixels);
            Log.e("imageplace", "imageplace:" + imageArea.getWidth() + "," + imageArea.getHeight());
            // Each axis is clamped so the tag's on-screen container rect stays within imageRect.
            // Example: left 110, bound 100, tranx -30 gives 80, which is past the bound, so tranx
            // becomes -10. If the tag already sits at or past the bound, the move on that axis is
            // dropped.
            if (tranx < 0) {
                if (viewrect.left + tranx < tmprect.left) {
                    if (viewrect.left > tmprect.left) {
                        tranx = (int) (tmprect.left - viewrect.left);
                    } else {
                        tranx = 0;
                    }
                }
            }

            if (tranx > 0) {
                if (viewrect.right + tranx > tmprect.right) {
                    if (viewrect.right < tmprect.right) {
                        tranx = (int) (tmprect.right - viewrect.right);
                    } else {
                        tranx = 0;
                    }

                }
            }
            if (trany < 0) {

                if (viewrect.top + trany < tmprect.top) {
                    if (viewrect.top > tmprect.top) {
                        trany = (int) (tmprect.top - viewrect.top);
                    } else {
                        trany = 0;
                    }
                }
            }

            if (trany > 0) {

                if (viewrect.bottom + trany > tmprect.bottom) {
                    if (viewrect.bottom < tmprect.bottom) {
                        trany = (int) (tmprect.bottom - viewrect.bottom);
                    } else {
                        trany = 0;
                    }
                }
            }


            Log.e("translation", "tranx:" + tranx + " trany:" + trany);

            // The clamped move is applied through layout margins, the same mechanism addTag uses
            // to place the tag.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) selectedTagView.getLayoutParams();
            lp.leftMargin += tranx;
            lp.topMargin += trany;

            selectedTagView.setLayoutParams(lp);
            hideDotImage();

            // Dragging downward hides the category bar so it does not cover the lower part of the
            // photo.
            if (trany > 0 && categoryVisible == true) {
                categoryVisible = false;
                animateView(bottomTagLayout, io.monsterx.R.dimen.abc_text_size_display_4_material, 300, 0, false);
                categoryScroll.initItemSelect(false);
            }

            // Only drags of the newest tag update tagOffset.
            if (selectedTagView.getTag().equals(tagKeys.get(tagKeys.size() - 1))) {
                tagOffset.set(tagOffset.x + tranx, tagOffset.y + trany);
            }

            Log.e("translation", "translation:" + String.valueOf(tagOffset));


            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (selectedTagView != null) {
                selectedTagView.flipInHorizonal();
            }

            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            confirmDeleteTag();
            return super.onSingleTapUp(e);
        }

    };

    /**
     * Handles taps on the photo itself. Only single taps have an effect; the other callbacks just
     * log.
     */
    private GestureDetector.SimpleOnGestureListener placeGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            Log.i(getClass().getName(), "按下-----");
            return false;

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.i(getClass().getName(), "滑动-----");
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.i(getClass().getName(), "长按-----");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.i(getClass().getName(), "单击-----");
            // The tap is stored even when it falls outside the image, but only taps inside the
            // bounds change placement mode.
            touchPoint.x = e.getX();
            touchPoint.y = e.getY();

            getViewRect(imageArea);

            if (imageBounds.contains(e.getX(), e.getY())) {

                // The first tap arms placement, shows the dot and icons, and hides the bottom bar
                // if tags exist. The next tap disarms it and restores the bar.
                if (placing == false) {
                    placing = true;
                    showTouchIndicator(new Point((int) e.getX(), (int) e.getY()));
                    showTagAndPlaceIcons();
                    if (hasTags)
                        animateView(bottomLayout, io.monsterx.R.dimen.abc_text_size_display_4_material, 300, 0, false);
                } else {
                    placing = false;
                    hideDotImage();
                    hideTagAndPlaceIcons();
                    if (hasTags) {
                        animateView(bottomLayout, io.monsterx.R.dimen.abc_text_size_display_3_material, 300, 0, true);
                    }
                }
            }
            return false;
        }

    };

    /**
     * Returns the view's rectangle in screen coordinates, built from its on-screen origin plus its
     * current size.
     */
    private Rect getViewRect(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int width = v.getWidth();
        int height = v.getHeight();
        return new Rect(x, y, width + x, height + y);
    }

    private void showTagAndPlaceIcons() {
        animateView(tagLayout, io.monsterx.R.dimen.notification_action_text_size, 300, 0, true);
        // The place icon starts 100 ms after the tag icon, so the two appear in sequence.
        animateView(placeLayout, io.monsterx.R.dimen.notification_action_text_size, 300, 100, true);
    }

    private void hideTagAndPlaceIcons() {
        animateView(tagLayout, io.monsterx.R.dimen.notification_big_circle_margin, 300, 0, false);
        animateView(placeLayout, io.monsterx.R.dimen.notification_big_circle_margin, 300, 100, false);
    }

    /**
     * Visibility is set only when the animation ends. Until then getVisibility still reports the
     * old state, which the callers' checks rely on.
     */
    private void animateView(final View view, int anim, long duration, long startOffset, final boolean visible) {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), anim);
        animation.setDuration(duration);
        animation.setStartOffset(startOffset);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (visible)
                    view.setVisibility(View.VISIBLE);
                else
                    view.setVisibility(View.INVISIBLE);
            }
        });
        view.startAnimation(animation);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A banner is created on every resume while ads are enabled.
        if (MaterialUrls.shouldShowAds(this))
            FotoAdFactory.createAdBanner(this, bannerContainer);
        PageTracker.getInstance().trackPage(CalmedexApplication.context, "标签页面");
    }

    /*
     * Respond to the accept button of the action bar
     */
    @Override
    public void onAccept() {
        // The dialog stays up until the save, share or failure path hides it or the screen
        // finishes.
        showProcessing();

        if (!isFromTieTie) {

            ResourceManager.recordPage("Tag");
        }

        /*
         * hide the touch indicator and wave views before we render the tag bitmap
         */
        dotImage.setVisibility(View.INVISIBLE);

        for (int idx = 0; idx < imageArea.getChildCount(); ++idx) {
            View v = imageArea.getChildAt(idx);
            if (v instanceof TTagView) {
                TTagView ttv = (TTagView) v;
                ttv.hiddenWaveView();
            }
        }

        /*
         * use a higher resolution for drawing the tag
         */
        new Thread(new Runnable() {

            public void run() {
                int w, h;
                BitmapDrawable bd;
                Bitmap bottom = null;
                try {
                    // If the drawable is not a readable BitmapDrawable, the screen is closed.
                    bd = (BitmapDrawable) imageDisplay.getDrawable();

                    bottom = bd.getBitmap();
                    if (null == bottom) {
                        return;
                    }
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    return;
                }
                w = imageArea.getWidth();
                h = imageArea.getHeight();

                float scaleValue = 1.0f;

                // The output is enlarged only when the view area exceeds the bitmap area, by the
                // truncated square root of the area ratio plus one, clamped to 1 to 5. Example: a
                // 1000x500 view over a 500x250 bitmap gives ratio 4, so sqrt(5) truncates to 2.
                if (w * h > bottom.getWidth() * bottom.getHeight()) {
                    scaleValue = (int) Math.sqrt((int) ((float) (w * h) / (float) (bottom.getWidth() * bottom.getHeight()) + 1));
                    if (scaleValue < 1) {
                        scaleValue = 1;
                    }
                    if (scaleValue > 5) {
                        scaleValue = 5;
                    }
                }

                final Bitmap bmp = Bitmap.createBitmap((int) (bottom.getWidth() * scaleValue), (int) (bottom.getHeight() * scaleValue), Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(bmp);

                // The canvas scale maps view pixels to output pixels. Example: imageScale 2 and
                // scaleValue 2 give 4, so a 1000x500 view fills a 4000x2000 bitmap.
                float scale = scaleValue * imageScale;
                canvas.scale(scale, scale);

                // Tag views are children of imageArea, so drawing it renders the photo and all
                // tags in one pass. The drawing runs on the UI thread.
                final CountDownLatch drawn = new CountDownLatch(1);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            imageArea.draw(canvas);
                        } finally {
                            drawn.countDown();
                        }
                    }
                });
                try {
                    // The worker blocks until the UI thread has drawn, so bmp is complete before
                    // it is saved. An interrupt abandons the screen.
                    drawn.await();
                } catch (InterruptedException e) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            hideProcessing();
                            finish();
                        }
                    });
                    return;
                }

                /*
                 * when sharing directly, save the tagged bitmap to a file and open the share page
                 */

                if (shareAfterSave) {
                    try {
                        final File file = FileSaver.saveBitmap(bmp);
                        // A failed save only shows a message and removes the dialog. The user
                        // stays on this screen with the tags intact.
                        if (file == null) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(ProEditTagActivity.this, R.string.photo_share_save_fail, Toast.LENGTH_SHORT).show();
                                    hideProcessing();
                                }
                            });

                            return;
                        } else {
                            FileSaver.scanFile(file.getAbsolutePath(), ProEditTagActivity.this);
                            final Uri shareUri = Uri.fromFile(file);
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    hideProcessing();
                                    Intent intent = new Intent(ProEditTagActivity.this, NewPhotoShareActivity.class);
                                    intent.putExtra("PhotoShareActivity_ToShareImageUri", shareUri.toString());

                                    startActivity(intent);
                                }
                            });
                        }

                    } catch (Exception e) {
                        // Any exception while saving closes the screen without a result.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                hideProcessing();
                                finish();
                                ProEditTagActivity.this.overridePendingTransition(0, io.monsterx.R.dimen.abc_action_bar_overflow_padding_end_material);
                            }
                        });
                    }
                } else {
                    // saveAndReturn runs on the UI thread because it shows a dialog and may finish
                    // the activity.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            saveAndReturn(bmp);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * A null or recycled bitmap ends the screen with no result set. With directedToSave the bitmap
     * is written to AppConstants2.saveDirectory and ProEditMainActivity opens that file with
     * "ProEditTemp" set. Otherwise the bitmap goes to EditSessionManager and the screen returns
     * RESULT_OK.
     */
    private void saveAndReturn(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            finish();
            return;
        }
        try {
            if (!directedToSave) {
                showProcessing();
                // The dialog stays up until processBitmap calls back. Only then are the result set
                // and the screen closed.
                EditSessionManager.getInstance().processBitmap(new EditSessionManager.OnProcessCompleteListener() {

                    @Override
                    public void onProcessComplete() {
                        setResult(RESULT_OK);
                        hideProcessing();
                        finish();
                        overridePendingTransition(0, io.monsterx.R.dimen.abc_action_bar_overflow_padding_end_material);
                    }
                }, bitmap, this);
            } else {
                showProcessing();
                // The file write runs off the UI thread. The new activity is started back on it
                // with the saved path.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            final String path = BitmapFileSaver.saveToFile(AppConstants2.saveDirectory, bitmap);
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    hideProcessing();
                                    Intent intent = new Intent(ProEditTagActivity.this, ProEditMainActivity.class);
                                    intent.putExtra("FileName", path);
                                    intent.putExtra("ProEditTemp", true);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        } catch (IOException e) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    hideProcessing();
                                    finish();
                                    ProEditTagActivity.this.overridePendingTransition(0, io.monsterx.R.dimen.abc_action_bar_overflow_padding_end_material);
                                }
                            });
                        }
                    }
                }).start();

            }
        } catch (Exception e) {
            hideProcessing();
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onCancel() {
        // Cancelling from the action bar discards all tags and returns RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, io.monsterx.R.dimen.abc_action_bar_overflow_padding_end_material);
    }

    /**
     * Set from the directShare intent extra in onCreate and read by onAccept's worker thread.
     */
    boolean shareAfterSave = false;

    public void showProcessing() {
        try {
            // At most one dialog is tracked. A second call while one is showing does nothing, and
            // failures to show it are ignored.
            if (this.processDialog == null) {
                this.processDialog = ProcessDialogFragment.newInstance(getProcessingTip());
                this.processDialog.setCancelable(false);
                this.processDialog.show(getSupportFragmentManager(), "process");
            }
        } catch (Exception e) {
        }
    }

    public void hideProcessing() {
        try {
            if (this.processDialog != null) {
                // remove the progress dialog, if any
                this.processDialog.dismissAllowingStateLoss();
                setProcessingTip(getResources().getString(R.string.processing_tip));
                this.processDialog = null;

            }
        } catch (Exception e) {

        }

    }

    public String getProcessingTip() {
        return this.processingTipText;

    }

    public void setProcessingTip(String aTip) {
        processingTipText = aTip;
    }


    /**
     * Receives the BatchImageProcessor results used in save-directed mode.
     */
    BatchImageProcessor.CropImagesListener processListener = new BatchImageProcessor.CropImagesListener() {

        @Override
        public void StartProcessing(int amount) {
            showProcessing();
        }

        @Override
        public void DidProcessed(ArrayList<Bitmap> pics, int index) {
            // Only the first bitmap of the batch is used, matching the one-URI batch from
            // onCreate. A null bitmap shows an error and closes the screen.
            Bitmap bm = pics.get(0);

            if (bm == null) {
                hideProcessing();
                Toast.makeText(getApplicationContext(), R.string.error_crop_image, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                imageDisplay.setImageBitmap(bm);
                if (bm != null) {
                    hideProcessing();

                    // Fitting waits for the first layout if it has not happened yet, through
                    // pendingProcess.
                    if (imageLaidOut == true) {
                        applyImageLayout();
                    } else {
                        pendingProcess = true;
                    }
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back closes the topmost open panel in this order: text panel, place panel, online
        // library. Only when none is open does it cancel the screen.
        if (tagListView != null && tagListView.getVisibility() == View.VISIBLE) {
            hideTagPanels();
            animateView(tagListView, io.monsterx.R.dimen.item_touch_helper_swipe_escape_velocity, 300, 0, false);
            if (hasTags) {
                if (categoryVisible == false) {
                    categoryVisible = true;
                    animateView(bottomTagLayout, io.monsterx.R.dimen.notification_action_text_size, 300, 0, true);
                }
            } else {
                hasTags = false;
                animateView(bottomLayout, io.monsterx.R.dimen.abc_text_size_display_4_material, 300, 0, false);
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    animateView(bottomLayout, io.monsterx.R.dimen.abc_text_size_display_4_material, 300, 0, false);
                }
            }
        } else if (tagPlaceListView != null && tagPlaceListView.getVisibility() == View.VISIBLE) {
            hideTagPanels();
            animateView(tagPlaceListView, io.monsterx.R.dimen.item_touch_helper_swipe_escape_velocity, 300, 0, false);
            if (hasTags) {
                if (categoryVisible == false) {
                    categoryVisible = true;
                    animateView(bottomTagLayout, io.monsterx.R.dimen.notification_action_text_size, 300, 0, true);
                }
            } else {
                hasTags = false;
                animateView(bottomLayout, io.monsterx.R.dimen.abc_text_size_display_4_material, 300, 0, false);
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    animateView(bottomLayout, io.monsterx.R.dimen.abc_text_size_display_4_material, 300, 0, false);
                }
            }
        } else if (onlineLibraryView != null && onlineLibraryView.getVisibility() == View.VISIBLE) {
            closeOnlineLibrary();
        } else {
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(0, R.anim.slide_out_bottom);
        }
    }

    /**
     * When categoryScroll reports its item cleared, the strip bar is hidden and categoryVisible is
     * updated to match.
     */
    private TProEditTagTypeScrollView.OnTProEditTagTypeItemCleardListener typeItemListener = new TProEditTagTypeScrollView.OnTProEditTagTypeItemCleardListener() {

        @Override
        public void onTagItemCleared() {

            categoryVisible = false;
            animateView(bottomTagLayout, io.monsterx.R.dimen.abc_text_size_display_4_material, 300, 0, false);

        }
    };

    /**
     * While the bar is visible, a new category only swaps which strip is shown. While it is
     * hidden, the chosen strip is shown and the bar animates back in. lastType starts at 0, so the
     * first pick always swaps.
     */
    private TProEditTagTypeScrollView.OnTagTypeSelectedListener typeListener = new TProEditTagTypeScrollView.OnTagTypeSelectedListener() {

        @Override
        public void onTagTypeSelected(int type) {
            currentType = type;
            if (categoryVisible == true) {
                if (currentType != lastType) {
                    if (currentType == 201) {
                        hideStyleLists();
                        modernStyles.setVisibility(View.VISIBLE);
                    } else if (currentType == 206) {
                        hideStyleLists();
                        holidayStyles.setVisibility(View.VISIBLE);
                    } else if (currentType == 200) {
                        hideStyleLists();
                        locationStyles.setVisibility(View.VISIBLE);
                    } else if (currentType == 203) {
                        hideStyleLists();
                        petStyles.setVisibility(View.VISIBLE);
                    } else if (currentType == 202) {
                        hideStyleLists();
                        coolStyles.setVisibility(View.VISIBLE);
                    } else if (currentType == 205) {
                        hideStyleLists();
                        foodStyles.setVisibility(View.VISIBLE);
                    } else if (currentType == 204) {
                        hideStyleLists();
                        objectStyles.setVisibility(View.VISIBLE);
                    }
                    categoryVisible = true;
                    lastType = currentType;
                }
            } else {

                categoryVisible = true;
                // This is a fallback that each matching branch below overwrites with the chosen
                // type. Only an id outside 200 to 206 keeps 201.
                lastType = 201;

                if (currentType == 201) {
                    lastType = type;
                    hideStyleLists();
                    modernStyles.setVisibility(View.VISIBLE);
                    animateView(bottomTagLayout, io.monsterx.R.dimen.abc_text_size_display_3_material, 300, 0, true);
                } else if (currentType == 206) {
                    lastType = type;
                    hideStyleLists();
                    holidayStyles.setVisibility(View.VISIBLE);
                    animateView(bottomTagLayout, io.monsterx.R.dimen.abc_text_size_display_3_material, 300, 0, true);
                } else if (currentType == 200) {
                    lastType = type;
                    hideStyleLists();
                    locationStyles.setVisibility(View.VISIBLE);
                    animateView(bottomTagLayout, io.monsterx.R.dimen.abc_text_size_display_3_material, 300, 0, true);
                } else if (currentType == 203) {
                    lastType = type;
                    hideStyleLists();
                    petStyles.setVisibility(View.VISIBLE);
                    animateView(bottomTagLayout, io.monsterx.R.dimen.abc_text_size_display_3_material, 300, 0, true);
                } else if (currentType == 202) {
                    lastType = type;
                    hideStyleLists();
                    coolStyles.setVisibility(View.VISIBLE);
                    animateView(bottomTagLayout, io.monsterx.R.dimen.abc_text_size_display_3_material, 300, 0, true);
                } else if (currentType == 205) {
                    lastType = type;
                    hideStyleLists();
                    foodStyles.setVisibility(View.VISIBLE);
                    animateView(bottomTagLayout, io.monsterx.R.dimen.abc_text_size_display_3_material, 300, 0, true);
                } else if (currentType == 204) {
                    lastType = type;
                    hideStyleLists();
                    objectStyles.setVisibility(View.VISIBLE);
                    animateView(bottomTagLayout, io.monsterx.R.dimen.abc_text_size_display_3_material, 300, 0, true);
                }
            }
        }
    };

    /**
     * Restyles the newest tag by removing it and adding it again with the same text at the same
     * pin point. Its key is dropped, and addTag gives it a new one, so it stays last in tagKeys.
     */
    private TProEditTagStylesScrollView.OnStyleSelectedListener styleListener = new TProEditTagStylesScrollView.OnStyleSelectedListener() {

        @Override
        public void onStyleSelected(int resId) {

            for (int idx = 0; idx < imageArea.getChildCount(); ++idx) {
                View v = imageArea.getChildAt(idx);
                if (v instanceof TTagView) {
                    if (v.getTag().equals(tagKeys.get(tagKeys.size() - 1))) {
                        tagKeys.remove(tagKeys.size() - 1);
                        String content = ((TTagView) v).getContent();
                        FrameLayout.LayoutParams oldLp = (FrameLayout.LayoutParams) v.getLayoutParams();
                        // The pin point is recovered from the old margins plus the pin offset,
                        // inverting the placement done in addTag.
                        PointF tagPos = new PointF(oldLp.leftMargin + ((TTagView) v).getViewPinchPOs().x, oldLp.topMargin + ((TTagView) v).getViewPinchPOs().y);
                        imageArea.removeView(v);
                        selectedResId = resId;
                        // clearPreviousSelection must run before previousType is updated, so it
                        // compares the old category with the new one.
                        clearPreviousSelection();
                        previousType = currentType;
                        touchPoint.set(tagPos);
                        addTag(content, previousType, selectedResId);
                        return;
                    }
                }
            }
        }
    };

    /**
     * Closes the library panel and rebuilds the ad banner. The bottom bars are then restored in
     * the same way as when a text or place panel closes.
     */
    private void closeOnlineLibrary() {
        hideTagPanels();
        animateView(onlineLibraryView, io.monsterx.R.dimen.item_touch_helper_swipe_escape_velocity, 300, 0, false);
        if (MaterialUrls.shouldShowAds(this))
            FotoAdFactory.createAdBanner(this, bannerContainer);
        if (hasTags) {
            if (categoryVisible == false) {
                categoryVisible = true;
                animateView(bottomTagLayout, io.monsterx.R.dimen.notification_action_text_size, 300, 0, true);
            }
        } else {
            hasTags = false;
            animateView(bottomLayout, io.monsterx.R.dimen.abc_text_size_display_4_material, 300, 0, false);
            if (bottomLayout.getVisibility() == View.VISIBLE) {
                animateView(bottomLayout, io.monsterx.R.dimen.abc_text_size_display_4_material, 300, 0, false);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        //Setup Progress Dialog
        Dialog dialog = null;
        switch (id) {
            case 1:
                ProgressDialog dialog1 = new ProgressDialog(this);
                dialog1.setMessage(getResources().getString(R.string.processing_tip));
                dialog1.setIndeterminate(true);
                dialog1.setCancelable(false);
                dialog = dialog1;
                progressDialog = dialog1;
                break;
            case 2:
                ProgressDialog dialog2 = new ProgressDialog(this);
                dialog2.setMessage(getResources().getString(R.string.downloading));
                dialog2.setIndeterminate(true);
                dialog2.setCancelable(false);
                dialog = dialog2;
                progressDialog = dialog2;
                break;
            case 3:
                ProgressDialog dialog3 = new ProgressDialog(this);
                dialog3.setIndeterminate(true);
                dialog3.setCancelable(true);
                dialog = dialog3;
                progressDialog = dialog3;
                break;
        }
        return dialog;
    }

    public void dismissProgress() {
        // Forgets the reference and removes dialog 3, so the next showDialog(3) builds a fresh
        // one.
        progressDialog = null;
        removeDialog(3);
    }

    public void showProgressDialog() {
        showDialog(3);
    }

    public void showDownloadDialog() {
        showDialog(2);
    }

    public void dismissDownloadDialog() {
        progressDialog = null;
        removeDialog(2);
    }

    protected void confirmDeleteTag() {
        // The touch dot is hidden before the dialog opens. The dialog acts on selectedTagView as
        // it stands when the user confirms.
        hideDotImage();
        StyledDialog.Builder builder = new StyledDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.confirm_delete));
        builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Keys are unique, so removing by value drops exactly this tag's key.
                tagKeys.remove(selectedTagView.getTag());
                imageArea.removeView(selectedTagView);
                if (placing) {
                    hideTagAndPlaceIcons();
                }
                // When the last tag is removed, hasTags is cleared and the bottom bar is hidden.
                if (tagKeys.size() == 0) {
                    hasTags = false;
                    animateView(bottomLayout, io.monsterx.R.dimen.abc_text_size_display_4_material, 300, 0, false);
                }
                if (bottomLayout.getVisibility() != View.VISIBLE) {
                    animateView(bottomLayout, io.monsterx.R.dimen.abc_text_size_display_3_material, 300, 0, true);
                }
                // The reference is cleared so the deleted view is not acted on again.
                selectedTagView = null;
                dialog.dismiss();
            }

        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        builder.create().show();
    }


}
