/*
 * Shows the current save folder from FileSaver and opens FileSystemActivity to choose another.
 * onResume reads the path again, so a folder picked there appears on return. The action bar back
 * button and the hardware back key both just finish this screen. For any language other than
 * Chinese, fixed text sizes replace the layout's sizes.
 */
package com.calmedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calmedex.setting.BackPathActionBarView;

import java.util.Locale;

import unnamed.FileSaver;

public class StorePathActivity extends FullscreenActivity implements BackPathActionBarView.BackTopLayerListener{

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, which is why this comes
        // ahead of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.store_path_main);

        initViews();

    }

    TextView titleLabel;
    TextView pathText;
    FrameLayout storePathButton;
    TextView setPathText;
    TextView hintText;
    BackPathActionBarView actionBarView;

    public void initViews( )
    {
        titleLabel = (TextView) findViewById(R.id.label);
        pathText = (TextView) findViewById(R.id.absolute_path_name);
        storePathButton = (FrameLayout)findViewById(R.id.store_path_btn);
        setPathText = (TextView)findViewById(R.id.set_store_path_tv);
        hintText = (TextView)findViewById(R.id.hint_details);

        actionBarView = (BackPathActionBarView)findViewById(R.id.actionBarView);
        // The save button is hidden, which is why onSaveClicked does nothing.
        actionBarView.saveButtomIsShow(false);
        actionBarView.setBackTopLayerListener(StorePathActivity.this);

        String defaultPath = FileSaver.getSavePath();
        pathText.setText(defaultPath);

        String language = Locale.getDefault().getLanguage();
        // Any language code other than "zh" gets these explicit sizes, in sp, while Chinese keeps
        // the sizes from the layout.
        if(language.compareTo("zh") != 0) {

            titleLabel.setTextSize(18);
            setPathText.setTextSize(22);
            hintText.setTextSize(18);
            pathText.setTextSize(20);
        }

        storePathButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(StorePathActivity.this, FileSystemActivity.class);
                startActivity(intent);
            }
        });

    }
    @Override
    public void onBackClicked() {
        finish();
    }


    @Override
    public void onResume() {
        super.onResume();


        // Reading the path here, not just in initViews, picks up a folder changed in
        // FileSystemActivity.
        pathText.setText(FileSaver.getSavePath());

    }

    @Override
    public void onSaveClicked() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // Back is handled by finishing here, so the key event never reaches the superclass.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
