/*
 * Lets the user pick recording and playback settings and stores each pick as an int preference
 * through PreferencesSub. Each of the two radio groups writes 0 or 1 as soon as its checked button
 * changes. Six buttons share parallel arrays indexed by a request code from 0 to 5. A click opens
 * a list dialog, and the choice comes back through ResultFragment to onActivityResult, which
 * stores it and relabels the button through updateButton. Codes 0 to 3 store the picked list
 * index, while 4 and 5 store signed seconds.
 */
package com.valsania.voicerecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Sets the preferences that the recorders, the player and the main title read. Each button
 * opens SelectItemDialogFragment with its list; the request code is the button's index below.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Preference keys in request-code order; SETTING_DEFAULTS, BUTTON_IDS and LABEL_IDS must keep
     * this same order, since one index selects an entry from each.
     */
    private static final String[] SETTING_KEYS = {
            "SETTING_SELECT_SAMPLING_RATE_WAV_INDEX",
            "SETTING_SELECT_BIT_DEPTH_WAV_INDEX",
            "SETTING_SELECT_SAMPLING_RATE_M4A_INDEX",
            "SETTING_SELECT_BIT_RATE_M4A_INDEX",
            "SETTINGS_SHIFT_TIME_BACK",
            "SETTINGS_SHIFT_TIME_FORWARD"};
    /**
     * Defaults for codes 0 to 3 are list indices; those for 4 and 5 are seconds, -5 and 5, and
     * each is found in SHIFT_SECONDS by its absolute value at index 3.
     */
    private static final int[] SETTING_DEFAULTS = {4, 0, 4, 2, -5, 5};
    private static final int[] BUTTON_IDS = {
            R.id.button_SamplingRate_wav,
            R.id.button_BitDepth,
            R.id.button_SamplingRate_m4a,
            R.id.button_BitRate,
            R.id.button_StepBack,
            R.id.button_StepNext};
    private static final int[] LABEL_IDS = {
            R.string.Setting_01_02,
            R.string.Setting_01_03,
            R.string.Setting_01_02,
            R.string.Setting_01_04,
            R.string.Setting_02_00,
            R.string.Setting_02_01};
    // Seconds that the player's step buttons can move; the back step is stored negative.
    private static final int[] SHIFT_SECONDS = {1, 2, 3, 5, 10, 15, 30};
    private static final String TAG_RESULT = "SelectItemResult";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings_view_title);

        setRadioGroup(R.id.radioGroup_00, new int[]{R.id.radioButton_00_00, R.id.radioButton_00_01}, "SETTING_FILE_FORMAT_INDEX", 1);
        setRadioGroup(R.id.radioGroup_01, new int[]{R.id.radioButton_01_00, R.id.radioButton_01_01}, "SETTING_SELECT_CHANNELS_INDEX", 0);

        // The picker hands its result to this fragment, which passes it on to onActivityResult.
        if (getSupportFragmentManager().findFragmentByTag(TAG_RESULT) == null) {
            // commitNow adds the fragment at once, so a click can find it by tag; after a
            // recreation the restored fragment is found and no second one is added.
            getSupportFragmentManager().beginTransaction().add(new ResultFragment(), TAG_RESULT).commitNow();
        }

        for (int i = 0; i < BUTTON_IDS.length; i++) {
            // A final copy of the loop index, captured by the listener as that button's request
            // code.
            final int iRequestCode = i;
            findViewById(BUTTON_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getString(LABEL_IDS[iRequestCode]));
                    bundle.putStringArrayList("text_list", getItems(iRequestCode));
                    Fragment target = getSupportFragmentManager().findFragmentByTag(TAG_RESULT);
                    SelectItemDialogFragment.newInstance(target, iRequestCode, bundle)
                            .show(getSupportFragmentManager(), "SelectItem");
                }
            });
            // Shows the stored value on the button before any click.
            updateButton(i);
        }
    }

    private void setRadioGroup(int iGroupId, final int[] iButtonIds, final String strKey, int iDefault) {
        RadioGroup radioGroup = findViewById(iGroupId);
        // The stored 0 or 1 picks which of the two buttons to check; a value outside that range
        // would fail the array lookup.
        radioGroup.check(iButtonIds[PreferencesSub.getIntPreference(this, strKey, iDefault)]);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the first button's is stored as 1.
                PreferencesSub.setIntPreference(SettingsActivity.this, strKey, checkedId == iButtonIds[0] ? 0 : 1);
            }
        });
    }

    private ArrayList<String> getItems(int iRequestCode) {
        // One value list per request code, in the same order as SETTING_KEYS; both step directions
        // offer the same seconds.
        int[][] values = {CommonParam.SAMPLING_RATE_LIST, CommonParam.BIT_DEPTH_LIST,
                CommonParam.SAMPLING_RATE_LIST, CommonParam.BIT_RATE_LIST, SHIFT_SECONDS, SHIFT_SECONDS};
        String[] units = {" Hz", " bit", " Hz", " kbps", " " + getString(R.string.UNIT_SECOND), " " + getString(R.string.UNIT_SECOND)};

        ArrayList<String> items = new ArrayList<>();
        for (int value : values[iRequestCode]) {
            // The bit rates are stored in bits per second and shown in kbps.
            items.add((iRequestCode == 3 ? value / 1000 : value) + units[iRequestCode]);
        }
        return items;
    }

    /**
     * Shows the stored value: the list entry at the stored index, or for the step seconds the
     * entry that holds the stored number of seconds.
     */
    private void updateButton(int iRequestCode) {
        int iValue = PreferencesSub.getIntPreference(this, SETTING_KEYS[iRequestCode], SETTING_DEFAULTS[iRequestCode]);
        // Codes 0 to 3 store the list index itself, so it is used unchanged.
        int iIndex = iValue;
        // Example: the back step stored as -5 has absolute value 5, which matches
        // SHIFT_SECONDS[3], so the button shows the fourth entry.
        if (iRequestCode >= 4) {
            for (int i = 0; i < SHIFT_SECONDS.length; i++) {
                if (SHIFT_SECONDS[i] == Math.abs(iValue)) {
                    iIndex = i;
                }
            }
        }
        Button button = findViewById(BUTTON_IDS[iRequestCode]);
        button.setText(getString(LABEL_IDS[iRequestCode]) + " : " + getItems(iRequestCode).get(iIndex));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancel changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        int iPosition = data.getIntExtra("Key_DialogFragment_List_Item", 0);
        int iValue = iPosition;
        // Step codes store seconds rather than the position: position 3 stores -5 for the back
        // step and 5 for the forward step.
        if (requestCode == 4) {
            iValue = -SHIFT_SECONDS[iPosition];
        } else if (requestCode == 5) {
            iValue = SHIFT_SECONDS[iPosition];
        }
        PreferencesSub.setIntPreference(this, SETTING_KEYS[requestCode], iValue);
        updateButton(requestCode);
    }

    /**
     * Public and static so the fragment manager can recreate it; it hands each result from the
     * dialog to the host activity, which must be a SettingsActivity or the cast fails.
     */
    public static class ResultFragment extends Fragment {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            ((SettingsActivity) requireActivity()).onActivityResult(requestCode, resultCode, data);
        }
    }
}
