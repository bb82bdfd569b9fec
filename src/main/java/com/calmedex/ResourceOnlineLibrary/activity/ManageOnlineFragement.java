/*
 * Builds a sectioned list of downloaded materials from ResourceManager. reload asks each type's
 * manager for netMaterials and keeps the non-empty results in two parallel lists, types and
 * materials; this fragment then serves them as the SectionListAdapter delegate. A child row is a
 * name plus a delete button. The button removes the item through the same manager and calls
 * reload, so the list is rebuilt from the managers rather than edited in place. Tapping a row
 * itself does nothing.
 */
package com.calmedex.ResourceOnlineLibrary.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calmedex.ResourceOnlineLibrary.EOnlineResType;
import com.calmedex.ResourceOnlineLibrary.Model.SectionListAdapter;
import com.calmedex.activity.R;
import com.calmedex.model.res.TResInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtil;
import unnamed.OnlineResTypes;
import unnamed.ResourceManager;

/**
 * Lists the downloaded materials by type (borders, light filters, PIP scenes, free and free-rect
 * collage styles), each with a delete button. Deleting goes through the type's manager, which
 * removes the files and the entry and broadcasts ACTION_MATERIAL_REMOVE.
 */
public class ManageOnlineFragement extends Fragment implements SectionListAdapter.Delegate {
    /**
     * The order here is the order of the sections on screen; a type not listed is never shown.
     */
    private static final EOnlineResType[] TYPES = {EOnlineResType.BORDER, EOnlineResType.LIGHT_FILTER,
            EOnlineResType.PIP_SCENE, EOnlineResType.FREE_COLLAGE_STYLE, EOnlineResType.FREE_RECT_COLLAGE_STYLE};

    private final ArrayList<EOnlineResType> types = new ArrayList<EOnlineResType>();
    /**
     * Parallel to types: materials.get(i) holds the items of types.get(i), and the section numbers
     * from the adapter index both lists.
     */
    private final ArrayList<List<?>> materials = new ArrayList<List<?>>();
    private SectionListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.material_types_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.typelist);
        adapter = new SectionListAdapter();
        adapter.delegate = this;
        // reload runs before setAdapter so the first layout already sees the data; adapter is set
        // by this point, so reload also notifies it.
        reload();
        listView.setAdapter(adapter);
        return view;
    }

    /** Reads again what each manager holds; types with nothing downloaded are left out. */
    public void reload() {
        types.clear();
        materials.clear();
        for (EOnlineResType type : TYPES) {
            List<?> list = netMaterials(type);
            // A null or empty list drops the type, so later sections shift: if BORDER has nothing,
            // LIGHT_FILTER becomes section 0.
            if (list != null && list.size() > 0) {
                types.add(type);
                materials.add(list);
            }
        }
        // reload may be called before onCreateView, when there is no adapter to notify yet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private static List<?> netMaterials(EOnlineResType type) {
        ResourceManager manager = ResourceManager.getInstance();
        switch (type) {
            case BORDER:
                return manager.getBorderManager().netMaterials();
            case LIGHT_FILTER:
                return manager.getLightingFilterManager().netMaterials();
            case PIP_SCENE:
                return manager.getPipResourceManager().netMaterials();
            case FREE_COLLAGE_STYLE:
                return manager.getFreeComposeStyleManager().netMaterials();
            case FREE_RECT_COLLAGE_STYLE:
                return manager.getRectStyleManager().netMaterials();
            // Only the five TYPES have managers here; any other kind reads as nothing downloaded.
            default:
                return null;
        }
    }

    private void delete(EOnlineResType type, TResInfo info) {
        ResourceManager manager = ResourceManager.getInstance();
        switch (type) {
            case BORDER:
                manager.getBorderManager().deleteInfo(info);
                break;
            case LIGHT_FILTER:
                manager.getLightingFilterManager().deleteInfo(info);
                break;
            case PIP_SCENE:
                manager.getPipResourceManager().deleteInfo(info);
                break;
            case FREE_COLLAGE_STYLE:
                manager.getFreeComposeStyleManager().deleteInfo(info);
                break;
            case FREE_RECT_COLLAGE_STYLE:
                manager.getRectStyleManager().deleteInfo(info);
                break;
            default:
                break;
        }
        // Rebuilding after the delete keeps types and materials in step with the managers;
        // deleting a type's last item removes its whole section.
        reload();
    }

    @Override
    public int getGroupCount() {
        return types.size();
    }

    @Override
    public int getChildCount(int section) {
        return materials.get(section).size();
    }

    @Override
    public View getGroupView(int section, View view, ViewGroup parent) {
        // Reuses a recycled header when it is a TextView; headers have their own view type, so
        // only header views are passed in here.
        TextView title = view instanceof TextView ? (TextView) view : new TextView(getActivity());
        int pad = DensityUtil.dip2px(getActivity(), 8);
        title.setPadding(pad, pad, pad, pad);
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(Color.DKGRAY);
        title.setText(OnlineResTypes.typeToString(types.get(section)));
        return title;
    }

    @Override
    public View getChildView(SectionListAdapter.IndexPath pos, View view, ViewGroup parent) {
        final EOnlineResType type = types.get(pos.section);
        // Each manager's list must hold TResInfo objects for this cast; pos.row is the index
        // within that type's list.
        final TResInfo info = (TResInfo) materials.get(pos.section).get(pos.row);
        // A fresh row is built on each call, so each delete button's listener captures the type
        // and item of exactly this position.
        LinearLayout row = new LinearLayout(getActivity());
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = DensityUtil.dip2px(getActivity(), 8);
        row.setPadding(pad, pad, pad, pad);
        TextView name = new TextView(getActivity());
        name.setTextColor(Color.BLACK);
        name.setText(info.getName());
        row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button deleteButton = new Button(getActivity());
        deleteButton.setText(R.string.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(type, info);
            }
        });
        row.addView(deleteButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /**
     * Empty: a row acts only through its delete button.
     */
    @Override
    public void onChildClick(SectionListAdapter.IndexPath pos, View view) {
    }
}
