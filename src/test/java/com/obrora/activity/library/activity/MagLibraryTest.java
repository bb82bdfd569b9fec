/*
 * Runs the magazine library and compose screens against a local server that serves a per-test copy
 * of the materials. It covers tab building with and without the server, downloading and deleting
 * templates, composing posters, location lookup and the older list screen. setUp rebuilds the
 * ResourceManager singleton, copies the materials, drops the cached library JSON and starts the
 * server, and tearDown stops it. Helpers read tab titles and tab contents, compose a two-photo
 * poster, and decode the saved JPEG for pixel checks. Lisbon comes from a shadow geocoder.
 */
package com.obrora.activity.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.adClasses.ADMagComposeActivity;
import com.brinedor.fotoproedit.view.ProeditMagComposeView;
import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.ResourceOnlineLibrary.FileManager;
import com.calmedex.ResourceOnlineLibrary.compose.TPhotoComposeInfo;
import com.calmedex.ResourceOnlineLibrary.compose.TPhotoMagComposeManager;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;
import com.calmedex.model.res.EResType;
import com.calmedex.model.res.TResInfo;
import com.calmedex.stub.TestMaterials;
import com.obrora.activity.library.fragment.NewMagLibraryFragment;
import com.obrora.activity.library.fragment.NewMagListFragment;
import com.obrora.activity.view.TDecorateInfosLayerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import unnamed.BitmapFileSaver;
import unnamed.MaterialUrls;
import unnamed.ResourceManager;

/** The magazine library's jobs, started as the home screen's "insta_mag" item starts them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagLibraryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private TestMaterials server;
    private File data;

    /**
     * Order matters. The singleton is dropped and the cached "json_newMagLibrary" entry removed so
     * the library fetches again. The server then serves a writable copy in the temporary folder,
     * so downloads and deletes never touch the source resources.
     */
    @Before
    public void setUp() throws Exception {
        TestMaterials.resetSingletons(ResourceManager.class);
        data = TestMaterials.copy(tmp);
        if (CalmedexApplication.jsonCache != null) {
            CalmedexApplication.jsonCache.remove("json_newMagLibrary");
        }
        server = TestMaterials.serve(data);
    }

    @After
    public void tearDown() {
        // stop also clears the server URL system property, so the next test starts without it.
        server.stop();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // Gives the condition 10 seconds. It is checked before any idle, so a condition that is
        // already true returns at once. Each miss idles the main looper and sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static TPhotoMagComposeManager manager() {
        return ResourceManager.getInstance().getMagComposeManager();
    }

    /** As the home screen's OnObroRaClicked opens it. */
    private static NewMagLibraryActivity openLibrary() {
        return Robolectric.buildActivity(NewMagLibraryActivity.class,
                new Intent(CalmedexApplication.appContext, NewMagLibraryActivity.class)).setup().get();
    }

    private static List<String> tabTitles(Activity activity) {
        // The indicator's first child holds one TextView per tab, in page order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    private static NewMagLibraryActivity openWithServerTabs() throws Exception {
        final NewMagLibraryActivity activity = openLibrary();
        await(() -> tabTitles(activity).contains("New"));
        return activity;
    }

    /** The templates a type tab lists, row by row. */
    private static List<TResInfo> typeTabInfos(NewMagLibraryActivity activity, int page) {
        NewMagLibraryFragment fragment = (NewMagLibraryFragment) activity.pagerAdapter.getFragment(page);
        ListView list = (ListView) fragment.getView();
        List<TResInfo> infos = new ArrayList<TResInfo>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each list row is a CellItem whose items are flattened, so the result lists every
            // template in row order.
            infos.addAll(((unnamed.CellItem) list.getAdapter().getItem(i)).items);
        }
        return infos;
    }

    private static TResInfo byId(List<TResInfo> infos, int resId) {
        for (TResInfo info : infos) {
            if (info.resId == resId) {
                return info;
            }
        }
        return null;
    }

    private static void showPage(NewMagLibraryActivity activity, String title) throws Exception {
        // indexOf gives -1 for an unknown title. The pager switches without smooth scrolling, then
        // the wait lasts until that page's fragment exists and has a view.
        int page = tabTitles(activity).indexOf(title);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page, false);
        await(() -> activity.pagerAdapter.getFragment(page) != null
                && ((android.support.v4.app.Fragment) activity.pagerAdapter.getFragment(page)).getView() != null);
    }

    @Test
    public void browseShowsLocalTypeTabsThenServerTabs() throws Exception {
        // with no server: one tab per type of the bundled templates
        String serverUrl = System.getProperty(MaterialUrls.SERVER_PROPERTY);
        System.setProperty(MaterialUrls.SERVER_PROPERTY, "http://127.0.0.1:1");
        NewMagLibraryActivity offline = openLibrary();
        // The sleep gives the failing request to port 1 time to finish before the idle delivers
        // its result.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("Magazine", "Poster"), tabTitles(offline));

        System.setProperty(MaterialUrls.SERVER_PROPERTY, serverUrl);
        NewMagLibraryActivity activity = openWithServerTabs();
        // the pinned server tab first, then the types, the manga entry's type among them
        assertEquals(java.util.Arrays.asList("New", "Magazine", "Comic", "Poster"), tabTitles(activity));
        // the server tab: both retained-first entries lead, the partner ad tile follows them
        GridView grid = (GridView) ((android.support.v4.app.Fragment) activity.pagerAdapter.getFragment(0)).getView();
        int[] ids = new int[grid.getAdapter().getCount()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((TResInfo) grid.getAdapter().getItem(i)).resId;
        }
        assertEquals("[702, 704, 120, 701]", java.util.Arrays.toString(ids));
        // the Magazine tab holds the bundled template and the server's magazine, not yet installed
        showPage(activity, "Magazine");
        List<TResInfo> magazines = typeTabInfos(activity, 1);
        assertEquals(EResType.ASSET, byId(magazines, 11).getResType());
        assertEquals(EResType.ONLINE, byId(magazines, 701).getResType());
    }

    @Test
    public void serverTemplateDownloadsAndJoinsItsTypeTab() throws Exception {
        NewMagLibraryActivity activity = openWithServerTabs();
        showPage(activity, "Magazine");
        GridView grid = (GridView) ((android.support.v4.app.Fragment) activity.pagerAdapter.getFragment(0)).getView();
        // Position 3 follows from the server tab order 702, 704, 120, 701.
        int position = 3; // 701
        assertEquals(701, ((TResInfo) grid.getAdapter().getItem(position)).resId);
        grid.performItemClick(grid.getChildAt(position), position, position);
        // The click starts a download. The wait lasts until the manager reports 701 installed,
        // with two masks and a conf.json in its folder.
        await(() -> manager().isExistedByResId(701));

        TPhotoComposeInfo installed = manager().getComposeInfoByResId(701);
        assertEquals(EResType.NETWORK, installed.getResType());
        assertEquals(2, installed.photoMaskInfoArray.size());
        assertTrue(new File(installed.folderName, "conf.json").isFile());
        // the type tab now lists the installed copy
        await(() -> byId(typeTabInfos(activity, 1), 701).getResType() == EResType.NETWORK);
        // and the list of downloaded templates is saved
        await(() -> archivedFolders()
                .contains(installed.folderName));
        // composed, its last rows show the second photo (slot 0,460 600x440)
        Bitmap poster = savedPoster(compose(701).get());
        assertTrue(near(Color.GREEN, poster.getPixel(poster.getWidth() / 2, poster.getHeight() - 1)));
    }

    private static String archivedFolders() {
        // The archived list is read as text with escaped "\/" turned into "/", so plain folder
        // paths can be found in it.
        return String.valueOf(FileManager.getInstance().unarchiveFilterManger(EOnlineResType.MAG_MASK_INFO)).replace("\\/", "/");
    }

    private static Uri photo(String name, int color) throws Exception {
        // Saves a 300x200 bitmap of one colour and returns a file URI for the path BitmapFileSaver
        // reports.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(CalmedexApplication.appContext.getCacheDir(), name);
        return Uri.fromFile(new File(BitmapFileSaver.save(file.getAbsolutePath(), bitmap)));
    }

    private static boolean near(int expected, int actual) {
        // Every channel must be within 40, which tolerates JPEG error and blending.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    /** True when the text colour shows in the left part of the template's text band. */
    private static boolean textAtLeft(Bitmap poster) {
        // Scales the template's 600-wide coordinates to the poster and scans x 25 to 150 on every
        // second row from 835 to 885. A 1200-wide poster gives s = 2, so columns 50 to 300 and
        // rows 1670 to 1770.
        float s = poster.getWidth() / 600f;
        for (int y = Math.round(835 * s); y < Math.round(885 * s); y += 2) {
            for (int x = Math.round(25 * s); x < Math.round(150 * s); x++) {
                if (near(Color.parseColor("#1F3A7A"), poster.getPixel(x, y))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The platform geocoder, fed by the test: the device is in Lisbon. */
    @Implements(android.location.Geocoder.class)
    public static class LisbonGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Reporting the geocoder as present, and answering any coordinates with a single
            // Lisbon, Portugal address, makes the place lookup deterministic.
            return true;
        }

        @Implementation
        protected List<android.location.Address> getFromLocation(double latitude, double longitude, int maxResults) {
            android.location.Address place = new android.location.Address(java.util.Locale.US);
            place.setLocality("Lisbon");
            place.setCountryName("Portugal");
            return java.util.Collections.singletonList(place);
        }
    }

    /** As the photo picker opens a two-photo template: a red photo, then a green one. */
    private static ActivityController<ADMagComposeActivity> compose(int resId) throws Exception {
        Intent intent = new Intent(CalmedexApplication.appContext, ADMagComposeActivity.class);
        // The order matters: the first URI, red, goes to the first slot and green to the second.
        ArrayList<String> uris = new ArrayList<String>();
        uris.add(photo("red.jpg", Color.RED).toString());
        uris.add(photo("green.jpg", Color.GREEN).toString());
        intent.putStringArrayListExtra("SelectedImageUriStrings", uris);
        intent.putExtra("SelectedComposeInfoResId", resId);
        ActivityController<ADMagComposeActivity> controller = Robolectric.buildActivity(ADMagComposeActivity.class, intent).setup();
        ProeditMagComposeView composeView = (ProeditMagComposeView) controller.get().findViewById(R.id.magComposeView);
        // Waits until the decorate layer exists and is laid out with a width, so touches and
        // results use real geometry.
        await(() -> find(composeView, TDecorateInfosLayerView.class) != null
                && find(composeView, TDecorateInfosLayerView.class).getWidth() > 0);
        return controller;
    }

    /** Accepts the poster and decodes the JPEG handed to the share screen. */
    private static Bitmap savedPoster(ADMagComposeActivity activity) {
        activity.findViewById(R.id.proedit_action_accept).performClick();
        // The started activity is read at once, with no wait, so accepting must start the share
        // screen on the click itself.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewPhotoShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(Uri.parse(share.getStringExtra("PhotoShareActivity_ToShareImageUri")).getPath());
        return BitmapFactory.decodeFile(saved.getAbsolutePath());
    }

    /** Location allowed and GPS on, with no fix yet. */
    private static android.location.LocationManager gpsOn() {
        // Grants both location permissions and enables GPS, but sets no fix. Callers decide
        // whether a fix exists.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager)
                CalmedexApplication.appContext.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        return lm;
    }

    @Test
    @Config(shadows = LisbonGeocoder.class)
    public void twoPhotoTemplateComposesEditedTextAndShares() throws Exception {
        // the device is in Lisbon
        android.location.LocationManager lm = gpsOn();
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(38.72);
        fix.setLongitude(-9.14);
        fix.setTime(System.currentTimeMillis());
        // A last known fix at Lisbon's coordinates, timestamped now. The compose screen's city
        // lookup resolves it through the geocoder shadow.
        shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
        // the bundled two-photo template (id 11)
        final ADMagComposeActivity activity = compose(11).get();
        final ProeditMagComposeView composeView = (ProeditMagComposeView) activity.findViewById(R.id.magComposeView);
        final TDecorateInfosLayerView[] layer = {find(composeView, TDecorateInfosLayerView.class)};
        // Checked before editing: the short, centred title leaves the band's left part empty.
        assertFalse("centred title leaves the band's left part empty", textAtLeft(composeView.getResultBitmap()));
        await(() -> "Lisbon".equals(find(composeView, TDecorateInfosLayerView.class).getPlaceCity()));

        // tap the title (frame 20,830 560x60) and type a longer one
        float x = 300 * TPhotoComposeInfo.scale;
        float y = 860 * TPhotoComposeInfo.scale;
        long t = SystemClock.uptimeMillis();
        layer[0].dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down followed by an up 50 ms later at the same point forms the tap that opens the text
        // editor with the current title.
        layer[0].dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        EditText editor = (EditText) activity.findViewById(R.id.textEditor);
        assertEquals("Weekend", editor.getText().toString());
        editor.setText("A long weekend by the sea");
        activity.findViewById(R.id.textModifyButton).performClick();

        Bitmap poster = savedPoster(activity);
        float s = poster.getWidth() / 600f;
        // slot 1 (20,20 560x390) holds the first photo, slot 2 (20,430 560x390) the second
        assertTrue(near(Color.RED, poster.getPixel(Math.round(300 * s), Math.round(215 * s))));
        assertTrue(near(Color.GREEN, poster.getPixel(Math.round(300 * s), Math.round(625 * s))));
        assertTrue("edited title drawn", textAtLeft(poster));
        // the template's white background down to the last row
        assertTrue(near(Color.WHITE, poster.getPixel(Math.round(10 * s), poster.getHeight() - 1)));
    }

    /** The place template left before the device has a fix stops asking for one. */
    @Test
    public void placeTemplateLeftWithoutAFixStopsLocating() throws Exception {
        android.location.LocationManager lm = gpsOn();
        ActivityController<ADMagComposeActivity> controller = compose(11);
        // Composing the place template starts GPS requests. Destroying the screen before a fix
        // arrives must remove them all.
        assertFalse(shadowOf(lm).getLocationRequests(android.location.LocationManager.GPS_PROVIDER).isEmpty());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(lm).getLocationRequests(android.location.LocationManager.GPS_PROVIDER).isEmpty());
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, checking the root before its children. It returns the first match or null.
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Installs the server's pack 701 as a finished download would. */
    private static TPhotoComposeInfo installPack(File data) throws Exception {
        // Copies the server's pack 701 into files/mag/mag_701, then registers and archives it,
        // waiting until the archive lists the folder. Files.copy without options throws if a file
        // already exists.
        File folder = new File(CalmedexApplication.appContext.getFilesDir(), "mag/mag_701");
        folder.mkdirs();
        for (File f : new File(data, "packs/mag_style_701").listFiles()) {
            Files.copy(f.toPath(), new File(folder, f.getName()).toPath());
        }
        TPhotoComposeInfo info = TPhotoMagComposeManager.loadFolder(folder);
        manager().MagInfoDownloadFinished(info);
        manager().asynArchive();
        await(() -> archivedFolders().contains(info.folderName));
        return info;
    }

    @Test
    public void editModeDeletesADownloadedTemplate() throws Exception {
        TPhotoComposeInfo installed = installPack(data);
        NewMagLibraryActivity activity = openWithServerTabs();
        showPage(activity, "Magazine");
        activity.findViewById(R.id.btn_edit).performClick();
        ListView list = (ListView) ((NewMagLibraryFragment) activity.pagerAdapter.getFragment(1)).getView();
        View row = list.getChildAt(0);
        List<TResInfo> rowInfos = ((unnamed.CellItem) list.getAdapter().getItem(0)).items;
        // The row's cell index picks which of the three delete buttons belongs to template 701.
        // Template 701 must be in the first row.
        int cell = rowInfos.indexOf(byId(rowInfos, 701));
        int[] buttons = {R.id.cell_view1_btn, R.id.cell_view2_btn, R.id.cell_view3_btn};
        await(() -> list.getChildAt(0).findViewById(buttons[cell]).getVisibility() == View.VISIBLE);
        // The row is fetched again after the wait, since the list may have rebuilt its child
        // views.
        row = list.getChildAt(0);
        row.findViewById(buttons[cell]).performClick();

        // Deleting must remove the folder, the manager entry, the type-tab entry and the archived
        // record.
        assertFalse(new File(installed.folderName).exists());
        assertNull(manager().getComposeInfoByResId(701));
        assertNull(byId(typeTabInfos(activity, 1), 701));
        assertFalse(archivedFolders()
                .contains(installed.folderName));
    }

    @Test
    public void olderListPagesTheServersMagazineTabs() throws Exception {
        final NewMagListActivity activity = Robolectric.buildActivity(NewMagListActivity.class,
                new Intent(CalmedexApplication.appContext, NewMagListActivity.class)).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The adapter is set only once the list has arrived, so its presence marks the load.
        await(() -> pager.getAdapter() != null);
        // the magazine tab only (the manga tab is the library's), with its three templates
        assertEquals(1, pager.getAdapter().getCount());
        await(() -> activity.getSupportFragmentManager().getFragments().size() == 1
                && activity.getSupportFragmentManager().getFragments().get(0).getView() != null);
        GridView grid = (GridView) activity.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void olderListLeftBeforeTheListArrivesIsLeftAlone() throws Exception {
        // Goes only to resume, not visible, then destroys the screen before the list's answer
        // arrives.
        ActivityController<NewMagListActivity> controller = Robolectric.buildActivity(NewMagListActivity.class,
                new Intent(CalmedexApplication.appContext, NewMagListActivity.class)).create().start().resume();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
        controller.pause().stop().destroy();
        // the list's answer arrives after the screen is gone
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(pager.getAdapter());
    }
}
