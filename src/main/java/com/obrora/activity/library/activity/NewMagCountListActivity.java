/*
 * Sets up a screen holding a single fragment. It reads the photo count (default 1) and the type
 * (default -1, meaning any) from the intent. It takes the material list from the JSON cache, or
 * fetches it and caches the response. Then it collects the matching templates and hands them to a
 * NewMagListFragment. Templates are gathered from both the magazine and manga tab arrays, keeping
 * only the first one seen for each resId.
 */
package com.obrora.activity.library.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.calmedex.ResourceOnlineLibrary.compose.TPhotoComposeInfo;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.R;
import com.calmedex.application.CalmedexApplication;
import com.obrora.activity.library.fragment.NewMagListFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import unnamed.HttpRequester;
import unnamed.JsonResponseHandler;
import unnamed.MagItemParser;
import unnamed.MaterialUrls;

/**
 * The server's templates for one photo count (initalObroRaCount) and, when given, one type
 * (initalObroRaType), from the material list (cached as json_newMagLibrary). A download is
 * announced with ACTION_MATERIAL_ADDED, which the frames screen (INITALINSTAMAGFROMBORDER_STRING)
 * picks up when it resumes.
 */
public class NewMagCountListActivity extends FullscreenActivity {
    private final ArrayList<TPhotoComposeInfo> infos = new ArrayList<TPhotoComposeInfo>();
    private int imageCount;
    private int typeId;
    private FrameLayout container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        // The fragment transaction in show needs a container that has an id.
        container.setId(View.generateViewId());
        setContentView(container);
        imageCount = getIntent().getIntExtra("initalObroRaCount", 1);
        typeId = getIntent().getIntExtra("initalObroRaType", -1);
        JSONObject cached = CalmedexApplication.jsonCache.getJson("json_newMagLibrary");
        if (cached != null) {
            show(cached);
            return;
        }
        // Runs only on a cache miss; show is then called from the callback.
        new HttpRequester().getJson(this, MaterialUrls.getMaterialListUrl(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A non-200 status or a null body is dropped without a message. isFinishing keeps
                // a closing screen from caching or adding a fragment.
                if (statusCode == 200 && response != null && !isFinishing()) {
                    CalmedexApplication.jsonCache.putJson("json_newMagLibrary", response, 300);
                    show(response);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorResponse) {
                if (!isFinishing()) {
                    Toast.makeText(NewMagCountListActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void show(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        for (String key : new String[]{"magazineData", "mangaData"}) {
            // A missing data object or a missing key yields no tabs rather than an error.
            JSONArray tabs = data == null ? null : data.optJSONArray(key);
            for (int i = 0; tabs != null && i < tabs.length(); i++) {
                for (TPhotoComposeInfo info : MagItemParser.parseTab(tabs.optJSONObject(i)).infos) {
                    // Example: with imageCount 2 and typeId -1, every 2-photo template of any type
                    // is kept once. With typeId 1, only 2-photo templates whose typeId is 1 are
                    // kept.
                    if (info.imageCount == imageCount && (typeId < 0 || info.typeId == typeId) && !contains(info.resId)) {
                        infos.add(info);
                    }
                }
            }
        }
        NewMagListFragment fragment = NewMagListFragment.newInstance(new NewMagListFragment.InfosProvider() {
            @Override
            public ArrayList<TPhotoComposeInfo> getInfos(int position) {
                return infos;
            }
        });
        // An empty bundle still counts as arguments, so the fragment asks the provider for index 0
        // instead of staying empty.
        fragment.setArguments(new Bundle());
        // Allowing state loss lets this commit run from the network callback even after the
        // activity's state was saved.
        getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commitAllowingStateLoss();
    }

    /**
     * A linear scan, so collecting n templates takes up to n squared comparisons.
     */
    private boolean contains(int resId) {
        for (TPhotoComposeInfo info : infos) {
            if (info.resId == resId) {
                return true;
            }
        }
        return false;
    }
}
