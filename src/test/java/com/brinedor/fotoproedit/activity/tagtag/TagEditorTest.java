/*
 * Drives the tag editor screen from start to finish under Robolectric with native graphics. Each
 * test makes a JPEG photo, opens ProEditTagActivity with an intent and waits for the photo to be
 * laid out. It then taps, types, drags and clicks through the views. It checks the tag views
 * placed in the image area, the manager's lists, and the shared or committed bitmap. Setup resets
 * the TTagManager singleton, starts a materials server on a per-test copy and a places server, and
 * publishes the places address under FotoPoiUtility.SERVER_PROPERTY; teardown undoes all three.
 * Most actions are followed by settle, so posted and background work lands before the assertions
 * run.
 */
package com.brinedor.fotoproedit.activity.tagtag;

import static com.brinedor.fotoproedit.activity.BodyAndSceneEditorsTest.sharedPhoto;
import static com.brinedor.fotoproedit.activity.BodyAndSceneEditorsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.fotoproedit.activity.ProEditTagActivity;
import com.brinedor.poi.FotoPoiUtility;
import com.calmedex.ResourceOnlineLibrary.View.ResItemView;
import com.calmedex.activity.R;
import com.calmedex.stub.PlacesServer;
import com.calmedex.stub.TestMaterials;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import unnamed.EditSessionManager;

/**
 * The tag editor's jobs, started as the home screen's route 218 starts it, on a photo the test
 * makes, with the materials and places stand-ins (stubs/) serving copies of the test data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TagEditorTest {
    /**
     * Every photo pixel is erased to this colour; the share test checks that a far corner keeps a
     * green channel within 12 of 160 and a red channel under 12, which allows for JPEG error.
     */
    private static final int PHOTO = Color.rgb(0, 160, 0);

    /**
     * JUnit creates this folder before each test and deletes it afterwards; the materials copy
     * lives in it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Started in startServers and stopped in stopServers, so each test gets its own instances.
     */
    private TestMaterials materials;
    private PlacesServer places;

    @Before
    public void startServers() throws Exception {
        // The manager is a singleton that outlives the application Robolectric makes per test.
        TestMaterials.resetSingletons(TTagManager.class);
        // Given the rule's per-test folder, so nothing it writes there survives into the next
        // test.
        materials = TestMaterials.serveCopy(tmp);
        // A relative path resolves against the working directory, so the tests must run from the
        // module root for this JSON file to be found.
        places = new PlacesServer(new File("src/test/resources/places/places.json"));
        // The string that start returns is published before any activity is opened.
        System.setProperty(FotoPoiUtility.SERVER_PROPERTY, places.start(0));
    }

    @After
    public void stopServers() {
        materials.stop();
        places.stop();
        // Cleared so that the property does not leak into other test classes running in the same
        // JVM.
        System.clearProperty(FotoPoiUtility.SERVER_PROPERTY);
    }

    /** A 300x200 green JPEG; with gps, its EXIF puts it at 45.05 N, 7.665 E. */
    static File photo(boolean gps) throws Exception {
        // A 300x200 bitmap gives a 3:2 photo; the share test relies on this when it checks width*2
        // == height*3.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO);
        // Written into the cache directory of the Robolectric application made for this test.
        File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        // Quality 95 keeps the decoded colours close to the erased green, which later checks
        // compare within a margin of 12.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        if (gps) {
            // EXIF GPS values are degree, minute and second rationals: 45/1,3/1,0/1 is 45 + 3/60 =
            // 45.05, and 7/1,39/1,54/1 is 7 + 39/60 + 54/3600 = 7.665.
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "45/1,3/1,0/1");
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "7/1,39/1,54/1");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
            // saveAttributes rewrites the file in place, so the tags are stored before the file is
            // returned.
            exif.saveAttributes();
        }
        return file;
    }

    /** Route 218 of the home screen. */
    static Intent homeRoute(File photo) {
        // The same file URI goes into both the selectedImageUri extra and the KIMAGEURI extra.
        String uri = Uri.fromFile(photo).toString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProEditTagActivity.class);
        intent.putExtra(ProEditTagActivity.selectedImageUri, uri);
        // Both boolean extras are true here. The hub test builds its intent without them and
        // expects a commit with RESULT_OK, not a share.
        intent.putExtra("KISDERECTEDTOSAVE_STRING", true);
        intent.putExtra("KIMAGEURI", uri);
        intent.putExtra(ProEditTagActivity.directShare, true);
        return intent;
    }

    static ProEditTagActivity open(Intent intent) throws Exception {
        // setup takes the activity through create, start and resume and makes it visible, so the
        // view lookups below find real views.
        final ProEditTagActivity activity = Robolectric.buildActivity(ProEditTagActivity.class, intent).setup().get();
        final ImageView display = (ImageView) activity.findViewById(R.id.img_display);
        final View area = activity.findViewById(R.id.ly_imgae_area);
        // The area shrinks to the photo's shape once the photo is in.
        waitFor("the photo laid out", () -> display.getDrawable() != null
                && area.getLayoutParams().width > 0 && area.getWidth() == area.getLayoutParams().width);
        // Settling after layout lets the entry animations finish, so later taps land on views at
        // rest.
        settle();
        return activity;
    }

    /** Runs the main looper past the screen's 300 ms animations and lets worker threads post. */
    static void settle() throws Exception {
        // Three rounds of 400 ms advance the main looper's clock by 1200 ms in all. The 20 ms
        // sleeps give background threads time to post results, which the next idle then runs.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            Thread.sleep(20);
        }
    }

    static void touch(View v, int action, float x, float y, long downTime) {
        // The event time is now, but downTime comes from the caller; a DOWN, a MOVE and an UP that
        // share one downTime form a single gesture.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        // The event is dispatched to the view itself, so x and y are in that view's own
        // coordinates.
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void tap(View v, float x, float y) throws Exception {
        // DOWN and UP share a downTime and no looper idle runs between them, so the gesture reads
        // as a tap rather than a long press.
        long down = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, x, y, down);
        touch(v, MotionEvent.ACTION_UP, x, y, down);
        settle();
    }

    /**
     * Keeps only the TTagView children of the image area, in child order, so index 0 is the
     * earliest added tag still present.
     */
    static List<TTagView> tags(Activity activity) {
        ViewGroup area = (ViewGroup) activity.findViewById(R.id.ly_imgae_area);
        List<TTagView> tags = new ArrayList<TTagView>();
        for (int i = 0; i < area.getChildCount(); i++) {
            if (area.getChildAt(i) instanceof TTagView) {
                tags.add((TTagView) area.getChildAt(i));
            }
        }
        return tags;
    }

    /** The dot's place in the image area. */
    static int[] dot(TTagView tag) {
        // The margins place the tag's frame in the image area, and getViewPinchPOs gives the dot's
        // offset inside the tag. Their sum is the dot's position, which the tests compare with the
        // point tapped on the photo, for example 60,50.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tag.getLayoutParams();
        return new int[]{lp.leftMargin + tag.getViewPinchPOs().x, lp.topMargin + tag.getViewPinchPOs().y};
    }

    static int bubbleColor(TTagView tag) {
        // The first child of the tag's container is read as the bubble image. Its top-left pixel
        // is the style colour the tests check, such as rgb(20,20,20) before a restyle and
        // rgb(200,30,30) after.
        ImageView bubble = (ImageView) ((ViewGroup) tag.getContainer()).getChildAt(0);
        return ((BitmapDrawable) bubble.getDrawable()).getBitmap().getPixel(0, 0);
    }

    /** Taps the photo at x,y, opens the word list and submits word as typed. */
    static void typeTag(Activity activity, float x, float y, String word) throws Exception {
        // The tap on the photo sets where the new tag's dot goes; img_tag then opens the word list
        // with its input field.
        tap(activity.findViewById(R.id.img_display), x, y);
        activity.findViewById(R.id.img_tag).performClick();
        settle();
        EditText field = (EditText) activity.findViewById(R.id.txt_tag);
        field.setText(word);
        // IME_ACTION_DONE submits the text as the keyboard's done key would; an empty word adds
        // nothing, as anEmptyTypedWordAddsNoTag checks.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
    }

    /**
     * Rows are built fresh from list.getAdapter(), which counts header rows, so the index returned
     * matches the position that performItemClick expects; it returns -1 when no row contains the
     * text.
     */
    static int rowWithText(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Flattens a view tree into its visible text. A hidden TextView yields "" and a hidden group
     * adds nothing, while each child of a visible group is followed by a '|', so a row reads like
     * "Sunset|".
     */
    static String text(View v) {
        if (v instanceof TextView) {
            return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
        }
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                s.append(text(((ViewGroup) v).getChildAt(i))).append('|');
            }
        }
        return s.toString();
    }

    static List<String> placeRows(ListView list) {
        List<String> rows = new ArrayList<String>();
        // Starts at getHeaderViewsCount to skip the header rows, then reads each row's shop_name
        // to give the place names in list order.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.shop_name)).getText().toString());
        }
        return rows;
    }

    @Test
    public void wordTagsTypedAndFromHistoryAreMovedFlippedAndDeleted() throws Exception {
        final ProEditTagActivity activity = open(homeRoute(photo(true)));
        // Waits until the manager holds three online words, so the list opened below shows them
        // above the history.
        waitFor("the online words", () -> TTagManager.instance().getBasicOnlineArray().size() == 3);

        typeTag(activity, 60, 50, "Sunset");
        assertEquals(1, tags(activity).size());
        TTagView first = tags(activity).get(0);
        assertEquals("Sunset", first.getContent());
        assertEquals(View.VISIBLE, first.getVisibility());
        // The dot lands exactly on the tapped point, 60,50.
        assertTrue(java.util.Arrays.equals(new int[]{60, 50}, dot(first)));

        // The list now holds the online words, then the history with the typed word.
        tap(activity.findViewById(R.id.img_display), 40, 150);
        activity.findViewById(R.id.img_tag).performClick();
        settle();
        ListView words = (ListView) activity.findViewById(R.id.tag_list);
        int weekend = rowWithText(words, "Weekend");
        int history = rowWithText(words, "Sunset");
        // Both rows must be found, and the history's Sunset row must come after the online Weekend
        // row.
        assertTrue(weekend >= 0 && history > weekend);
        // Clicking the history row adds a second tag with that word at the last tapped point,
        // 40,150.
        words.performItemClick(words.getAdapter().getView(history, null, words), history, history);
        settle();
        assertEquals(2, tags(activity).size());
        TTagView second = tags(activity).get(1);
        assertEquals("Sunset", second.getContent());
        assertTrue(java.util.Arrays.equals(new int[]{40, 150}, dot(second)));

        // Drag the first tag by 30,20.
        long down = SystemClock.uptimeMillis();
        // The touch coordinates are in the tag's own frame. Moving from 40,16 to 70,36 is a shift
        // of 30,20, so the dot goes from 60,50 to 90,70.
        touch(first, MotionEvent.ACTION_DOWN, 40, 16, down);
        touch(first, MotionEvent.ACTION_MOVE, 70, 36, down);
        touch(first, MotionEvent.ACTION_UP, 70, 36, down);
        settle();
        assertTrue(java.util.Arrays.equals(new int[]{90, 70}, dot(first)));

        // A long press flips the second tag: its label moves to the other side of the dot.
        View label = second.getContainer();
        // Before the flip the label starts to the right of the dot's x; after it, the label ends
        // to the left of it.
        assertTrue(label.getLeft() > second.getViewPinchPOs().x);
        down = SystemClock.uptimeMillis();
        touch(second, MotionEvent.ACTION_DOWN, 40, 16, down);
        // Idling 1000 ms with the finger still down passes the long-press delay on the looper
        // clock before UP is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        touch(second, MotionEvent.ACTION_UP, 40, 16, down);
        settle();
        assertTrue(label.getRight() < second.getViewPinchPOs().x);
        // The flip leaves the dot where it was.
        assertTrue(java.util.Arrays.equals(new int[]{40, 150}, dot(second)));

        // A tap on the first tag asks, and the confirm deletes it.
        tap(first, 40, 16);
        // The tap on the tag shows a confirmation, and getLatestDialog returns that most recently
        // shown dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.positiveButton).performClick();
        settle();
        // Only the second tag is left, and it is the same view object as before.
        assertEquals(Collections.singletonList(second), tags(activity));
    }

    @Test
    public void exifLocationListsNearbyPlacesAndAPickedPlaceIsTagged() throws Exception {
        ProEditTagActivity activity = open(homeRoute(photo(true)));
        // The tap sets where the place tag's dot goes before img_place opens the place list.
        tap(activity.findViewById(R.id.img_display), 80, 60);
        activity.findViewById(R.id.img_place).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.tag_history_place_list);
        // Places arrive asynchronously; the wait ends as soon as a row exists beyond the headers.
        waitFor("nearby places", () -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        // Within 5 km of the photo's position, nearest first.
        assertEquals(java.util.Arrays.asList("Old Mill Bridge", "Blue Door Cafe", "Lakeside Cafe", "Harbor Books"), placeRows(list));

        // Position 2 counts header rows. It picks Blue Door Cafe, which is index 1 in placeRows,
        // so the list has one header.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        settle();
        assertEquals(1, tags(activity).size());
        assertEquals("Blue Door Cafe", tags(activity).get(0).getContent());
        assertTrue(java.util.Arrays.equals(new int[]{80, 60}, dot(tags(activity).get(0))));
        // The picked place also goes first in the manager's place history.
        assertEquals("Blue Door Cafe", TTagManager.instance().getPlaceHistoryArray().get(0).inputHisContent);
    }

    /** The platform geocoder, fed by the test: one address in the city of Riverton. */
    @Implements(android.location.Geocoder.class)
    public static class RivertonGeocoder {
        /**
         * Returning true lets code that checks for a geocoder go on to call getFromLocation.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns one US-locale address in Riverton at whatever point is asked for, so any
            // city lookup gives Riverton.
            Address address = new Address(Locale.US);
            address.setLocality("Riverton");
            address.setCountryName("Xland");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = RivertonGeocoder.class)
    public void deviceLocationListsNearbyPlacesAndAKeywordSearchFindsTheCitysMatches() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before the activity is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is enabled, with a last known fix at 45.0545, 7.6705. The photo
        // below carries no GPS EXIF data, so the nearby list must come from this fix.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.0545);
        fix.setLongitude(7.6705);
        // setTime stamps the fix with the current time instead of leaving it at zero.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        ProEditTagActivity activity = open(homeRoute(photo(false)));
        tap(activity.findViewById(R.id.img_display), 80, 60);
        activity.findViewById(R.id.img_place).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.tag_history_place_list);
        waitFor("nearby places", () -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        // From this position Harbor Books is the nearest place, whereas it comes last in the EXIF
        // test.
        assertEquals("Harbor Books", placeRows(list).get(0));

        ((EditText) activity.findViewById(R.id.txt_place_input)).setText("cafe");
        // search_place_container runs the keyword search for the text in txt_place_input.
        activity.findViewById(R.id.search_place_container).performClick();
        waitFor("the keyword's places", () -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        // The city's places whose name holds the word, near or far; Lakeford's cafe is left out.
        assertEquals(java.util.Arrays.asList("Blue Door Cafe", "Cafe Lumen"), placeRows(list));
    }

    @Test
    public void aStyleAfterTheNewestTagIsDeletedRestylesTheOtherTagInPlace() throws Exception {
        ProEditTagActivity activity = open(homeRoute(photo(true)));
        typeTag(activity, 60, 50, "Sunset");
        // Two tags are typed, then the newest one (index 1, Dusk) is deleted through its
        // confirmation, which leaves only Sunset.
        typeTag(activity, 40, 150, "Dusk");
        tap(tags(activity).get(1), 40, 16);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        settle();

        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.modern_tag_ScrollView)).getChildAt(0)).getChildAt(1).performClick();
        settle();
        assertEquals("Sunset", tags(activity).get(0).getContent());
        assertTrue(java.util.Arrays.equals(new int[]{60, 50}, dot(tags(activity).get(0))));
    }

    @Test
    public void anotherStyleRestylesTheLastTagAndAnOnlineStyleDownloadsAndApplies() throws Exception {
        final ProEditTagActivity activity = open(homeRoute(photo(true)));
        typeTag(activity, 60, 50, "Sunset");
        // A newly typed tag starts with the default style, whose bubble is rgb(20,20,20).
        assertEquals(Color.rgb(20, 20, 20), bubbleColor(tags(activity).get(0)));

        final LinearLayout modern = (LinearLayout) ((ViewGroup) activity.findViewById(R.id.modern_tag_ScrollView)).getChildAt(0);
        // The modern strip starts with two styles, the bundled ids 100 and 101 that TagRulesTest
        // checks.
        assertEquals(2, modern.getChildCount());
        // After the click the tag is looked up again. There must still be exactly one tag, with
        // the same word and dot and the new colour.
        modern.getChildAt(1).performClick();
        settle();
        assertEquals(1, tags(activity).size());
        TTagView restyled = tags(activity).get(0);
        assertEquals("Sunset", restyled.getContent());
        assertEquals(Color.rgb(200, 30, 30), bubbleColor(restyled));
        assertTrue(java.util.Arrays.equals(new int[]{60, 50}, dot(restyled)));

        // tag_library_btn opens the online style library; its list is the ListView with the id
        // listview.
        activity.findViewById(R.id.tag_library_btn).performClick();
        settle();
        final ListView library = (ListView) activity.findViewById(R.id.listview);
        final List<ResItemView> cells = new ArrayList<ResItemView>();
        // The lambda settles before each check, so the looper keeps running while waiting. The
        // wait ends once any row holds a ResItemView cell.
        waitFor("the online styles", () -> {
            settle();
            for (int i = 0; library.getAdapter() != null && i < library.getAdapter().getCount(); i++) {
                View row = library.getAdapter().getView(i, null, library);
                if (row instanceof ViewGroup && ((ViewGroup) row).getChildAt(0) instanceof ResItemView) {
                    cells.add((ResItemView) ((ViewGroup) row).getChildAt(0));
                }
            }
            return !cells.isEmpty();
        });
        cells.get(0).performClick();
        // The download is complete when the modern strip grows from two items to three; the new
        // style, resId 901, goes first in the manager's modern list.
        waitFor("the download", () -> modern.getChildCount() == 3);
        assertEquals(901, TTagManager.instance().getmodernTagArrays().get(0).resId);

        // Clicking strip item 0 applies the downloaded style, which gives the rgb(250,230,0)
        // bubble.
        modern.getChildAt(0).performClick();
        settle();
        TTagView online = tags(activity).get(0);
        assertEquals("Sunset", online.getContent());
        assertEquals(Color.rgb(250, 230, 0), bubbleColor(online));

        // Opened again, the library leaves out the installed style (and so its whole section).
        // A parsed list marks the home screen's "new" check; clear it to see the list arrive.
        final android.content.SharedPreferences check = activity.getSharedPreferences("mainviewnewtipcheck", Context.MODE_PRIVATE);
        // commit writes synchronously, so the cleared flag is stored before the library is opened
        // again.
        check.edit().clear().commit();
        activity.findViewById(R.id.tag_library_btn).performClick();
        // The wait ends when loading the list sets isNeedChecked back to true in these
        // preferences.
        waitFor("the list again", () -> {
            settle();
            return check.getBoolean("isNeedChecked", false);
        });
        ViewGroup home = (ViewGroup) activity.findViewById(R.id.home_layout);
        // The last child of home_layout is taken as the library opened the second time. Its list
        // is empty because the only online style is now installed.
        ListView again = (ListView) home.getChildAt(home.getChildCount() - 1).findViewById(R.id.listview);
        assertEquals(0, again.getAdapter().getCount());
    }

    @Test
    public void acceptWithDirectShareSavesTheTaggedPhotoAndOpensTheShareScreen() throws Exception {
        ProEditTagActivity activity = open(homeRoute(photo(true)));
        typeTag(activity, 60, 50, "Sunset");
        TTagView tag = tags(activity).get(0);
        View area = activity.findViewById(R.id.ly_imgae_area);
        // The bubble's right end (the text is centred) and a spot far from the tag, in the area.
        View label = tag.getContainer();
        // Aims at the bubble's right end, one twentieth of the label's width inside its right
        // edge. Area coordinates are the tag's position plus the label's position inside the tag.
        float bubbleX = tag.getLeft() + label.getRight() - label.getWidth() / 20f;
        float bubbleY = tag.getTop() + label.getTop() + label.getHeight() / 2f;

        // With directShare set, accept saves the tagged photo; sharedPhoto reads back the image
        // passed on for sharing.
        activity.findViewById(R.id.proedit_action_accept).performClick();
        Bitmap shared = sharedPhoto(activity);
        // The saved image keeps the 3:2 shape of the 300x200 photo.
        assertEquals(shared.getWidth() * 2, shared.getHeight() * 3);
        // scale maps area pixels to saved-image pixels; for example, a 300-wide image saved from a
        // 600-wide area gives 0.5.
        float scale = (float) shared.getWidth() / area.getWidth();
        int bubble = shared.getPixel((int) (bubbleX * scale), (int) (bubbleY * scale));
        // The bubble pixel must be dark, with red and green both under 60.
        assertTrue(Color.red(bubble) < 60 && Color.green(bubble) < 60);
        // Three pixels in from the bottom-right corner, well away from the tag at 60,50, so only
        // the photo's green should be there.
        int far = shared.getPixel(shared.getWidth() - 3, shared.getHeight() - 3);
        assertTrue(Math.abs(Color.green(far) - 160) < 12 && Color.red(far) < 12);
    }

    @Test
    public void acceptFromTheHubCommitsTheTaggedPhotoToTheSession() throws Exception {
        File photo = photo(true);
        // The session is loaded with the photo first. The intent carries only selectedImageUri,
        // without the home route's share extras.
        EditSessionManager.getInstance().loadImage(RuntimeEnvironment.getApplication(), Uri.fromFile(photo));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProEditTagActivity.class);
        intent.putExtra(ProEditTagActivity.selectedImageUri, Uri.fromFile(photo).toString());
        final ProEditTagActivity activity = open(intent);
        typeTag(activity, 60, 50, "Sunset");
        TTagView tag = tags(activity).get(0);
        View label = tag.getContainer();
        float bubbleX = tag.getLeft() + label.getRight() - label.getWidth() / 20f;
        float bubbleY = tag.getTop() + label.getTop() + label.getHeight() / 2f;
        View area = activity.findViewById(R.id.ly_imgae_area);

        activity.findViewById(R.id.proedit_action_accept).performClick();
        // Accept finishes the screen once the commit is done; the result is RESULT_OK and the
        // session's current bitmap shows the tag's dark bubble.
        waitFor("the commit", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap committed = EditSessionManager.getInstance().getCurrentBitmap();
        assertNotNull(committed);
        float scale = (float) committed.getWidth() / area.getWidth();
        int bubble = committed.getPixel((int) (bubbleX * scale), (int) (bubbleY * scale));
        assertTrue(Color.red(bubble) < 60 && Color.green(bubble) < 60);
    }

    @Test
    public void anEmptyTypedWordAddsNoTag() throws Exception {
        ProEditTagActivity activity = open(homeRoute(photo(true)));
        // An empty word adds neither a tag nor a history entry.
        typeTag(activity, 60, 50, "");
        assertTrue(tags(activity).isEmpty());
        assertTrue(TTagManager.instance().getBasicHistoryArray().isEmpty());
    }
}
