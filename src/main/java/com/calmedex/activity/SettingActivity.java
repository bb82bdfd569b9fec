/*
 * Builds three switch rows from stored boolean preferences and hands them to
 * SettingHasSwitchAdapter. A separate row opens StorePathActivity, and the back button finishes
 * the screen.
 */
package com.calmedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.calmedex.setting.BackPathActionBarView;

import java.util.ArrayList;

import unnamed.PreferenceHelper;
import unnamed.SettingInfo;

/** Settings: the camera switches (SettingHasSwitchAdapter) and the save path screen. */
public class SettingActivity extends FullscreenActivity implements BackPathActionBarView.BackTopLayerListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        BackPathActionBarView actionBar = (BackPathActionBarView) findViewById(R.id.setting_action_bar);
        actionBar.setTitle(getString(R.string.setting_title));
        // The Save button is hidden because nothing here needs saving.
        actionBar.saveButtomIsShow(false);
        actionBar.setBackTopLayerListener(this);

        // Each row gets its label, the stored value (defaults: realtime on, realbeauty off, sound
        // on) and the preference key it stands for.
        ArrayList<SettingInfo> infos = new ArrayList<SettingInfo>();
        infos.add(new SettingInfo(getString(R.string.setting_realtime),
                PreferenceHelper.getBoolean(PreferenceHelper.KEY_REALTIME, this, true), PreferenceHelper.KEY_REALTIME));
        infos.add(new SettingInfo(getString(R.string.setting_realbeauty),
                PreferenceHelper.getBoolean(PreferenceHelper.KEY_REALBEAUTY, this, false), PreferenceHelper.KEY_REALBEAUTY));
        infos.add(new SettingInfo(getString(R.string.setting_sound),
                PreferenceHelper.getBoolean(PreferenceHelper.KEY_SOUND, this, true), PreferenceHelper.KEY_SOUND));
        ((ListView) findViewById(R.id.setting_list)).setAdapter(new SettingHasSwitchAdapter(this, infos));

        findViewById(R.id.setting_store_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, StorePathActivity.class));
            }
        });
    }

    @Override
    public void onBackClicked() {
        finish();
    }

    /**
     * Empty because the Save button is hidden.
     */
    @Override
    public void onSaveClicked() {
    }
}
