/*
 * Robolectric tests that drive SettingsActivity through its buttons and list dialogs and check
 * three results: the button labels, the values stored in preferences, and the title MainActivity
 * shows after settings close. The helpers share one sequence: click a button, run the main looper
 * so the dialog appears, act on the dialog's list, then run the looper again so its listener has
 * run before anything is asserted.
 */
package com.valsania.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The application context reads the preferences the activity writes; Robolectric gives each
     * test fresh preferences, so unset keys fall back to their defaults.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the picker of a button and returns its dialog. */
    private static AlertDialog openPicker(SettingsActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // The looper must run before the dialog is read, because the click may post its work to
        // the main looper instead of showing the dialog at once.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(AlertDialog dialog, int position) {
        ListView list = (ListView) shadowOf(dialog).getView();
        // Passes the position as both the position and the row id, with no row view.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(SettingsActivity activity, int buttonId) {
        return ((Button) activity.findViewById(buttonId)).getText().toString();
    }

    @Test
    public void settingsChosenThroughThePickerShowInTheMainTitle() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        // The settings activity is built from the intent MainActivity actually started, so a menu
        // item that opened nothing would fail here.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        assertEquals("Settings", settings.getTitle().toString());

        settings.findViewById(R.id.radioButton_00_00).performClick();
        // The final title expects "wav, 2 ch" from these two clicks.
        settings.findViewById(R.id.radioButton_01_01).performClick();
        AlertDialog dialog = openPicker(settings, R.id.button_SamplingRate_wav);
        assertEquals(6, ((ListView) shadowOf(dialog).getView()).getCount());
        // Position 5 is the last of the six rates and must give 48000.
        pick(dialog, 5);
        assertEquals("Sampling rate : 48000 Hz", text(settings, R.id.button_SamplingRate_wav));
        settings.finish();

        // Main is taken through a full stop and resume, so its title must be refreshed somewhere
        // in that cycle, not only in onCreate.
        main.pause().stop().restart().start().resume();
        assertEquals("wav, 2 ch, 48000 Hz", main.get().getTitle().toString());
    }

    @Test
    public void valueRules() {
        // Built with no intent, so every button shows its default value.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // The back step is stored negative, and shown as the seconds it moves.
        assertEquals("Step back : 5 sec", text(settings, R.id.button_StepBack));
        // Position 4 stores -10 and is shown as 10 sec.
        pick(openPicker(settings, R.id.button_StepBack), 4);
        assertEquals(-10, PreferencesSub.getIntPreference(app, "SETTINGS_SHIFT_TIME_BACK", 0));
        assertEquals("Step back : 10 sec", text(settings, R.id.button_StepBack));
        // Position 6 stores a forward step of 30.
        pick(openPicker(settings, R.id.button_StepNext), 6);
        assertEquals(30, PreferencesSub.getIntPreference(app, "SETTINGS_SHIFT_TIME_FORWARD", 0));

        // Bit rates are shown in kbps; the stored value is the index.
        assertEquals("Bit rate : 192 kbps", text(settings, R.id.button_BitRate));
        AlertDialog dialog = openPicker(settings, R.id.button_BitRate);
        assertEquals("64 kbps", ((ListView) shadowOf(dialog).getView()).getItemAtPosition(0));
        pick(dialog, 4);
        assertEquals(4, PreferencesSub.getIntPreference(app, "SETTING_SELECT_BIT_RATE_M4A_INDEX", 0));
        assertEquals("Bit rate : 320 kbps", text(settings, R.id.button_BitRate));

        // Cancel keeps the value.
        openPicker(settings, R.id.button_SamplingRate_m4a).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel writes nothing at all, not even the default, so the key stays absent.
        assertFalse(app.getSharedPreferences("voicerecorder", 0).contains("SETTING_SELECT_SAMPLING_RATE_M4A_INDEX"));
        assertEquals("Sampling rate : 44100 Hz", text(settings, R.id.button_SamplingRate_m4a));
    }
}
