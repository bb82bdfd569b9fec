/*
 * Shows a four-digit PIN pad that either verifies a stored PIN or has the user set one by entering
 * it twice, then finishes with a result carrying a "backClicked" flag. Every digit press goes to
 * one listener that branches on passwordSet: verify mode checks four digits against
 * SharedPreferences, and setup mode fills firstInput, then secondInput, and saves when they match.
 * The PIN is stored under the caller's key in the "loginvalue" preferences as the string
 * CipherUtils.encrypt returns, and checking re-encrypts the entered digits and compares strings. A
 * verified PIN in change mode turns passwordSet off, so the same listener carries on into setup.
 */
package com.brinedor.secret;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.fotoproedit.view.ui.scroll.ItemView;
import com.brinedor.secretalbum.SecretAlbumActivity;
import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.R;

import unnamed.CipherUtils;
import unnamed.DensityUtil;
import unnamed.DensityUtil;

public class SecretMainActivity extends FullscreenActivity {
    /**
     * Intent extra name for the action to take after unlock; onCreate reads it into nextAction.
     */
    public static String intentActivityKey = "intent_actiivty";
    /**
     * Intent extra name whose value is the preferences key the PIN is stored under.
     */
    public static String passwordKey = "password_key";

    private String tag = "SecretMainActivity";

    private Button[] digitButtons = new Button[10];
    /**
     * Four indicator buttons; selecting index n-1 shows that n digits have been entered.
     */
    private Button[] dotButtons = new Button[4];
    private Button cancelButton;
    private LinearLayout boardContainer;
    private TextView messageView;

    // where to go next on successful unlock
    private int nextAction;
    /**
     * Holds the PIN being verified, or in setup mode the first entry; it is kept across a failed
     * confirmation so the user only retypes the second entry.
     */
    private StringBuilder firstInput = new StringBuilder();
    /**
     * The confirmation entry in setup mode, compared with firstInput once it has four digits.
     */
    private StringBuilder secondInput = new StringBuilder();
    private String prefKey = "";
    /**
     * Selects the branch in digitClickListener: true verifies against the stored value, false runs
     * the two-entry setup.
     */
    private boolean passwordSet;
    // true─输入密码，false─输入新的密码
    private boolean passwordCodeMode = true;
    /**
     * Counts wrong PINs; with the check errorCount <= 3, wrong tries one to four reset the pad and
     * the fifth finishes with backClicked true.
     */
    private int errorCount = 0;

    /**
     * Starts the pad in verify-or-set mode; nextActivity 0 opens the album after success, and any
     * other value just finishes.
     */
    public static void launch(Activity activity, String prefKey, int nextActivity) {
        Intent intent = new Intent(activity, SecretMainActivity.class);
        intent.putExtra(passwordKey, prefKey);
        intent.putExtra(intentActivityKey, nextActivity);
        activity.startActivity(intent);
        activity.overridePendingTransition(io.monsterx.R.dimen.abc_dialog_list_padding_top_no_title, io.monsterx.R.dimen.abc_seekbar_track_background_height_material);
    }

    /**
     * Starts the pad in change mode: the old PIN must match, then a new one is set, and the -1
     * action means success only returns a result.
     */
    public static void launchForPassword(Activity activity, String prefKey) {
        Intent intent = new Intent(activity, SecretMainActivity.class);
        intent.putExtra(passwordKey, prefKey);
        intent.putExtra(intentActivityKey, -1);
        intent.putExtra("passwordCodeMode", false);
        activity.startActivity(intent);
        activity.overridePendingTransition(io.monsterx.R.dimen.abc_dialog_list_padding_top_no_title, io.monsterx.R.dimen.abc_seekbar_track_background_height_material);
    }


    /**
     * Binds the pad, reads the three extras and picks the prompt by whether a value is already
     * stored under prefKey. A missing action extra defaults to 0 and a missing mode extra to true,
     * so a bare launch verifies and then opens the album.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(tag, tag + " onCreate");
        setContentView(R.layout.fragment_notepad_secret);

        ImageView imgBgImageView = (ImageView) findViewById(R.id.img_bg);

        cancelButton = (Button) findViewById(R.id.secret_cancel);
        // Cancel returns RESULT_OK with backClicked true, the same result as the back key, so
        // callers tell cancel from success only by the flag.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("backClicked", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        digitButtons[0] = (Button) findViewById(R.id.zero);
        digitButtons[1] = (Button) findViewById(R.id.one);
        digitButtons[2] = (Button) findViewById(R.id.two);
        digitButtons[3] = (Button) findViewById(R.id.three);
        digitButtons[4] = (Button) findViewById(R.id.four);
        digitButtons[5] = (Button) findViewById(R.id.five);
        digitButtons[6] = (Button) findViewById(R.id.six);
        digitButtons[7] = (Button) findViewById(R.id.seven);
        digitButtons[8] = (Button) findViewById(R.id.eight);
        digitButtons[9] = (Button) findViewById(R.id.nine);

        dotButtons[0] = (Button) findViewById(R.id.secret_1);
        dotButtons[1] = (Button) findViewById(R.id.secret_2);
        dotButtons[2] = (Button) findViewById(R.id.secret_3);
        dotButtons[3] = (Button) findViewById(R.id.secret_4);

        messageView = (TextView) findViewById(R.id.secret_txt);
        boardContainer = (LinearLayout) findViewById(R.id.board_container);

        // Only the digits get the shared listener; the dot buttons serve as indicators.
        for (int i = 0; i < digitButtons.length; i++) {
            digitButtons[i].setOnClickListener(digitClickListener);
        }

        nextAction = getIntent().getIntExtra(intentActivityKey, 0);
        prefKey = getIntent().getStringExtra(passwordKey);
        passwordCodeMode = getIntent().getBooleanExtra("passwordCodeMode", true);
        passwordSet = isPasswordSet(prefKey);
        if (passwordSet) {
            messageView.setText(R.string.secret_input);
        } else {
            messageView.setText(R.string.secret_set);
        }
        // Fits the prompt size to the screen width; any failure is swallowed and the layout's size
        // stays. The same block follows each later prompt change.
        try {
            float textSize = ItemView.getTextSize(getResources(), messageView.getText().toString(), messageView.getPaint(),
                    DensityUtil.getScreenWidth(this), 21.0f, 0.5f);
            messageView.setTextSize(textSize);
        } catch (Throwable e) {
        }

        adjustBoardHeight();

    }

    /**
     * Sets the keypad height to 80% of the screen width, capped so the rest of the screen keeps
     * DensityUtil.dpToPx(this, 160) pixels. On 1080x1920 with that call giving 480, 864 is below
     * 1440 and is used; in landscape at 1920x1080, 1536 exceeds 600, so 600 is used.
     */
    private void adjustBoardHeight() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) boardContainer.getLayoutParams();

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int height = (int) (screenWidth * 8 / 10f);
        if (height < screenHeight - DensityUtil.dpToPx(this, 160.0f)) {
            params.height = height;
        } else {
            params.height = screenHeight - DensityUtil.dpToPx(this, 160.0f);
        }

        // requestLayout makes the changed params take effect.
        boardContainer.requestLayout();
    }

    /**
     * Handles every digit press; the button's own label is the digit appended, so the labels must
     * be the digits 0-9.
     */
    private View.OnClickListener digitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String numberInput = ((Button) view).getText().toString();
            if (passwordSet) {
                firstInput.append(numberInput);
                int idx = firstInput.length() - 1;
                // Clamps the dot index to 3; firstInput is cleared on reaching four, so this only
                // guards the array bound.
                idx = idx >= dotButtons.length ? dotButtons.length - 1 : idx;
                dotButtons[idx].setSelected(true);
                // Four digits complete an attempt, which is then checked.
                if (firstInput.length() == 4) {
                    if (checkPassword(firstInput.toString(), prefKey)) {
                        // Verify mode finishes with nextAction; change mode instead switches to
                        // setup for a new PIN.
                        if (passwordCodeMode) {
                            finishWithAction(nextAction);
                        } else {
                            // Clearing passwordSet sends the next presses into the setup branch,
                            // and passwordCodeMode is set back to true afterwards.
                            passwordSet = false;
                            messageView.setText(R.string.secret_input_new);
                            try {
                                float textSize = ItemView.getTextSize(getResources(), messageView.getText().toString(), messageView.getPaint(),
                                        DensityUtil.getScreenWidth(SecretMainActivity.this), 21.0f, 0.5f);
                                messageView.setTextSize(textSize);
                            } catch (Throwable e) {
                            }
                            firstInput.setLength(0);
                            resetInput();
                            passwordCodeMode = true;
                        }
                    } else {
                        if (errorCount <= 3) {
                            errorCount++;
                            firstInput.setLength(0);
                            messageView.setText(R.string.secret_eroor);
                            try {
                                float textSize = ItemView.getTextSize(getResources(), messageView.getText().toString(), messageView.getPaint(),
                                        DensityUtil.getScreenWidth(SecretMainActivity.this), 21.0f, 0.5f);
                                messageView.setTextSize(textSize);
                            } catch (Throwable e) {
                            }
                            // The dot reset is delayed so the fourth dot is seen before clearing;
                            // resetInput posts its own 100 ms delay, so the dots clear about 200
                            // ms after the press.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    resetInput();
                                }
                            }, 100);

                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("backClicked", true);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                }
            } else {
                // Setup mode: the first four digits fill firstInput, and later presses fill
                // secondInput.
                if (firstInput.length() < 4) {
                    firstInput.append(numberInput);
                    dotButtons[firstInput.length() - 1].setSelected(true);
                    if (firstInput.length() == 4) {
                        // Clears the dots about 200 ms later for the confirmation entry;
                        // secondInput is still empty at this point.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resetInput();
                            }
                        }, 100);
                        messageView.setText(R.string.secret_set_again);
                        try {
                            float textSize = ItemView.getTextSize(getResources(), messageView.getText().toString(), messageView.getPaint(),
                                    DensityUtil.getScreenWidth(SecretMainActivity.this), 21.0f, 0.5f);
                            messageView.setTextSize(textSize);
                        } catch (Throwable e) {
                        }
                    }
                } else {
                    String password1 = firstInput.toString();
                    String password2 = secondInput.toString();
                    secondInput.append(numberInput);
                    if (secondInput.length() <= 4) {
                        dotButtons[secondInput.length() - 1].setSelected(true);

                        if (secondInput.length() == 4) {
                            // A match saves and finishes; a mismatch clears only secondInput, so
                            // the user retypes the confirmation against the same first entry.
                            if (secondInput.toString().equals(firstInput.toString())) {
                                // 设置成功
                                savePassword(secondInput.toString(), prefKey);
                                finishWithAction(nextAction);
                            } else {
                                messageView.setText(R.string.secret_set_no_match);
                                try {
                                    float textSize = ItemView.getTextSize(getResources(), messageView.getText().toString(), messageView.getPaint(),
                                            DensityUtil.getScreenWidth(SecretMainActivity.this), 21.0f, 0.5f);
                                    messageView.setTextSize(textSize);
                                } catch (Throwable e) {
                                }
                                resetInput();
                            }
                        }
                    } else {
                        messageView.setText(R.string.secret_set_no_match);
                        try {
                            float textSize = ItemView.getTextSize(getResources(), messageView.getText().toString(), messageView.getPaint(),
                                    DensityUtil.getScreenWidth(SecretMainActivity.this), 21.0f, 0.5f);
                            messageView.setTextSize(textSize);
                        } catch (Throwable e) {
                        }
                        resetInput();
                    }
                }
            }
        }
    };

    /**
     * Clears secondInput at once but deselects the dots after 100 ms; clearing firstInput is left
     * to the callers.
     */
    private void resetInput() {
        secondInput.setLength(0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < dotButtons.length; i++) {
                    dotButtons[i].setSelected(false);
                }
            }
        }, 100);
    }

    /**
     * Action 0 starts the album before finishing; every path here returns backClicked false to the
     * caller.
     */
    private void finishWithAction(int nextAction) {
        switch (nextAction) {
            case 0:
                startActivity(new Intent(this, SecretAlbumActivity.class));
                break;

            default:
                break;
        }
        Intent intent = new Intent();
        intent.putExtra("backClicked", false);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Any non-null string under keyName counts as a set PIN, whatever its content.
     */
    private boolean isPasswordSet(String keyName) {
        boolean set = false;
        SharedPreferences sdk = getSharedPreferences(
                "loginvalue", Context.MODE_PRIVATE);
        String value = sdk.getString(keyName, null);
        if (value != null) {
            return true;
        }
        return set;

    }

    /**
     * Encrypts the entered digits with the same key and the same removal of spaces and "/n" text
     * as savePassword, then compares the strings, so a match requires CipherUtils.encrypt to give
     * the same output for the same input each time.
     */
    private boolean checkPassword(String currentCode, String keyName) {
        boolean match = false;
        SharedPreferences sdk = getSharedPreferences(
                "loginvalue", Context.MODE_PRIVATE);
        String value = sdk.getString(keyName, null);
        value = value.replace(" ", "").replace("/n", "");
        String psw = "ENCRYPTION_KEY_PLACEHOLDER";
        String pswvalue = "";
        if (psw != null) {
            pswvalue = CipherUtils.encrypt(psw, currentCode);
            if (pswvalue != null) {
                if (pswvalue.replace(" ", "").replace("/n", "").equals(value)) {
                    return true;
                }
            }
        }
        return match;
    }

    /**
     * Stores the encrypted PIN with spaces and "/n" sequences removed; apply updates memory at
     * once and writes to disk in the background, and an empty result is not stored.
     */
    private void savePassword(String currentCode, String keyName) {
        SharedPreferences sdk = getSharedPreferences(
                "loginvalue", Context.MODE_PRIVATE);
        String psw = "ENCRYPTION_KEY_PLACEHOLDER";
        String pswvalue = "";
        if (psw != null) {
            pswvalue = CipherUtils.encrypt(psw, currentCode);
            pswvalue = pswvalue.replace(" ", "").replace("/n", "");
            if (pswvalue != null && !pswvalue.equals("")) {
                sdk.edit().putString(keyName, pswvalue).apply();
            }
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Back behaves like cancel: RESULT_OK with backClicked true.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("backClicked", true);
        setResult(RESULT_OK, intent);
        finish();
    }
}
