/*
 * onCreate takes its three inputs from the saved state or the launching intent, looks up the
 * template, and decodes the photos off the UI thread. Only when decoding ends does the compose
 * view get its bitmaps and template, and the place lookup start. The text bar and the compose view
 * talk through TextEditListener and the modify button, and onAccept turns the finished view into a
 * saved file for the share screen.
 */
package com.brinedor.adClasses;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brinedor.fotoproedit.view.ProeditMagComposeView;
import com.brinedor.fotoproedit.view.ui.ProEidtActionBarView;
import com.calmedex.ResourceOnlineLibrary.compose.TDecorateInfo;
import com.calmedex.ResourceOnlineLibrary.compose.TPhotoComposeInfo;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.NewPhotoShareActivity;
import com.calmedex.activity.R;

import java.io.File;
import java.util.ArrayList;

import unnamed.BatchImageProcessor;
import unnamed.FileSaver;
import unnamed.GeoLocation;
import unnamed.GeocoderItem;
import unnamed.LocationFinder;
import unnamed.ResourceManager;

/**
 * The magazine compose screen: the template SelectedComposeInfoResId filled with the photos of
 * SelectedImageUriStrings (one per photo slot) in ProeditMagComposeView. Tapping an editable
 * text opens the text bar; a place text gets the device's place (LocationFinder); accept saves the
 * poster as a JPEG and opens the share screen.
 * SelectedComposeInfosStrings (the campaign's JSON from the ad editors) is kept for the screen's
 * state only.
 */
public class ADMagComposeActivity extends FullscreenActivity implements ProEidtActionBarView.ActionBarAcceptListener {
    private ProeditMagComposeView composeView;
    private View textBar;
    private EditText textEditor;
    private ArrayList<String> imageUris;
    private int composeResId;
    private String composeInfosString;
    private LocationFinder locationFinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mag_compose);
        // Saved state wins over the extras, so a recreated screen gets back exactly what
        // onSaveInstanceState stored. With neither bundle, imageUris stays null and the check
        // below finishes the screen.
        Bundle source = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (source != null) {
            imageUris = source.getStringArrayList("SelectedImageUriStrings");
            composeResId = source.getInt("SelectedComposeInfoResId");
            composeInfosString = source.getString("SelectedComposeInfosStrings");
        }
        ((ProEidtActionBarView) findViewById(R.id.proEidtActionBarView)).setOnAcceptListener(this);
        composeView = (ProeditMagComposeView) findViewById(R.id.magComposeView);
        textBar = findViewById(R.id.keyboard_bottom_contianer);
        textEditor = (EditText) findViewById(R.id.textEditor);
        ((Button) findViewById(R.id.textModifyButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the typed text through setMagComposeDecorateText, then closes the bar
                // and the keyboard.
                composeView.setMagComposeDecorateText(textEditor.getText().toString());
                hideTextBar();
            }
        });
        composeView.setTextEditLisener(new ProeditMagComposeView.TextEditListener() {
            @Override
            public void onMaskClicked() {
                // A tap on a photo area closes the text bar without applying what was typed.
                hideTextBar();
            }

            @Override
            public void onDecorateTextClicked(String text) {
                // The bar opens with the tapped text already in the editor, so the user edits it
                // rather than retyping it.
                textEditor.setText(text);
                textBar.setVisibility(View.VISIBLE);
                textEditor.requestFocus();
            }
        });

        // A missing template, a null photo list or an empty one ends the screen before any
        // decoding starts.
        final TPhotoComposeInfo info = ResourceManager.getInstance().getMagComposeManager().getComposeInfoByResId(composeResId);
        if (info == null || imageUris == null || imageUris.isEmpty()) {
            finish();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (String uri : imageUris) {
            uris.add(Uri.parse(uri));
        }
        BatchImageProcessor processor = new BatchImageProcessor();
        processor.setImageUris(uris);
        // Each photo is decoded with a maximum size of 1024, and the processor reports all of them
        // together in DidProcessed.
        processor.setMaxSize(1024);
        processor.setListener(new BatchImageProcessor.CropImagesListener() {
            @Override
            public void StartProcessing(int requestType) {
            }

            @Override
            public void DidProcessed(ArrayList<Bitmap> images, int requestType) {
                // If decoding gave nothing back, there is nothing to compose, so the screen
                // closes.
                if (images == null || images.isEmpty()) {
                    finish();
                    return;
                }
                composeView.setBitmaps(images);
                composeView.reloadViewByComposeInfo(info);
                // The place lookup starts only after the view has the template, so the address it
                // finds goes to a view that already shows the decorations.
                locateForDecorations(info);
            }
        });
        processor.execute(uris);
    }

    /** A template with a place text gets the device's place, found by LocationFinder. */
    private void locateForDecorations(TPhotoComposeInfo info) {
        // Only the first place decoration starts a lookup. The return ends the loop, so at most
        // one LocationFinder exists per screen.
        for (TDecorateInfo decorateInfo : info.decorateInfoArray) {
            if (decorateInfo.isLocation()) {
                locationFinder = new LocationFinder(new LocationFinder.LocationCallback() {
                    // The raw coordinates are not used; only the looked-up address reaches the
                    // compose view.
                    @Override
                    public void onLocationFound(GeoLocation loc) {
                    }

                    @Override
                    public void onAddressFound(GeocoderItem address) {
                        composeView.updateDecorateLocation(address);
                    }
                });
                locationFinder.locate();
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // locationFinder is null when the template has no place text or the screen finished early,
        // so stop is called only on a lookup that was started.
        if (locationFinder != null) {
            locationFinder.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These are the same keys as the intent extras, which lets onCreate read either bundle in
        // the same way.
        outState.putStringArrayList("SelectedImageUriStrings", imageUris);
        outState.putInt("SelectedComposeInfoResId", composeResId);
        outState.putString("SelectedComposeInfosStrings", composeInfosString);
    }

    private void hideTextBar() {
        textBar.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the editor's window token, because the editor is the view
        // that had input focus.
        imm.hideSoftInputFromWindow(textEditor.getWindowToken(), 0);
    }

    @Override
    public void onAccept() {
        Bitmap result = composeView.getResultBitmap();
        // A null bitmap and a failed save lead to the same toast. The screen stays open, so the
        // user can try again.
        File file = result == null ? null : FileSaver.saveBitmap(result);
        if (file == null) {
            Toast.makeText(this, R.string.make_result_bitmap_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        FileSaver.addToGallery(file.getAbsolutePath(), this);
        Intent intent = new Intent(this, NewPhotoShareActivity.class);
        intent.putExtra("PhotoShareActivity_ToShareImageUri", Uri.fromFile(file).toString());
        startActivity(intent);
        // Finishing here means Back from the share screen does not return to the edited poster.
        finish();
    }

    @Override
    public void onCancel() {
        // Cancel leaves without saving anything.
        finish();
    }
}
