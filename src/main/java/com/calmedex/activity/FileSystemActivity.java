/*
 * Lets the user browse to a folder and store it as the save path. The folders list is kept
 * index-aligned with the adapter's row labels, so a tapped position maps straight to a File.
 * Browsing starts at the nearest existing directory on the stored path and falls back to external
 * storage.
 */
package com.calmedex.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calmedex.setting.BackPathActionBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.FileSaver;

/**
 * Folder chooser for the save path: lists the folders of the current one ("..", then by name);
 * a tap opens one, Save makes the current folder the save path and closes.
 */
public class FileSystemActivity extends FullscreenActivity implements BackPathActionBarView.BackTopLayerListener {
    private File current;
    /**
     * Row i of the adapter shows folders.get(i). When the folder has a parent, index 0 is that
     * parent, the ".." row.
     */
    private final ArrayList<File> folders = new ArrayList<File>();
    private ArrayAdapter<String> adapter;
    private TextView pathText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_system);
        BackPathActionBarView actionBar = (BackPathActionBarView) findViewById(R.id.file_system_action_bar);
        actionBar.setTitle(getString(R.string.file_system_choose));
        actionBar.saveButtomIsShow(true);
        actionBar.setBackTopLayerListener(this);
        pathText = (TextView) findViewById(R.id.file_system_path);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.file_system_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(folders.get(position));
            }
        });
        File start = new File(FileSaver.getSavePath());
        // Climbs to the nearest existing directory: a stored /a/b/c whose c is missing starts at
        // /a/b.
        while (start != null && !start.isDirectory()) {
            start = start.getParentFile();
        }
        // If no ancestor is a directory, starts at external storage instead.
        open(start != null ? start : Environment.getExternalStorageDirectory());
    }

    private void open(File dir) {
        current = dir;
        pathText.setText(dir.getAbsolutePath());
        folders.clear();
        adapter.clear();
        File parent = dir.getParentFile();
        // A filesystem root has no parent, so it gets no ".." row.
        if (parent != null) {
            folders.add(parent);
            adapter.add(getString(R.string.file_system_up));
        }
        File[] children = dir.listFiles();
        // listFiles gives null for an unreadable folder; only the ".." row then remains.
        if (children != null) {
            // File compares by pathname, so the folders appear sorted by name.
            Arrays.sort(children);
            for (File child : children) {
                // Plain files and hidden folders are left out.
                if (child.isDirectory() && !child.isHidden()) {
                    folders.add(child);
                    adapter.add(child.getName());
                }
            }
        }
    }

    @Override
    public void onBackClicked() {
        finish();
    }

    @Override
    public void onSaveClicked() {
        // Stores whichever folder is open, even if it is unchanged.
        FileSaver.setSavePath(current.getAbsolutePath());
        finish();
    }
}
