/*
 * Holds the recordings-folder helpers that the other test classes share. It also checks that
 * MainActivity lists recordings newest first with their durations and dates, under a title built
 * from the settings.
 */
package com.valsania.voicerecorder;

import static org.junit.Assert.assertEquals;

import android.media.MediaMetadataRetriever;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Empties the recordings folder, which every test of the sandbox shares. */
    static void clearRecordings() {
        File[] files = new File(CommonParam.APP_DIR_NAME).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Makes an empty file with the given modification time and registers its duration with the
     * shadow metadata retriever under its absolute path, since the file has no audio to read.
     */
    static File recording(String name, long lastModified, String durationMs) throws Exception {
        File dir = new File(CommonParam.APP_DIR_NAME);
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        file.setLastModified(lastModified);
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        return file;
    }

    /**
     * The row must be laid out, or findViewHolderForAdapterPosition returns null.
     */
    static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() {
        clearRecordings();
    }

    @Test
    public void listsRecordingsNewestFirstUnderTheSettingsTitle() throws Exception {
        recording("old.m4a", 1_600_000_000_000L, "125430");
        recording("new.wav", 1_700_000_000_000L, "5000");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);

        // With no stored settings the title reads m4a, one channel, 44100 Hz.
        assertEquals("m4a, 1 ch, 44100 Hz", activity.getTitle().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("new.wav", text(list, 0, R.id.textView_Title));
        assertEquals("old.m4a", text(list, 1, R.id.textView_Title));
        // 125430 ms is 2 min 5.43 s, shown as 02:05.43.
        assertEquals("02:05.43", text(list, 1, R.id.textView_Duration));
        assertEquals("00:05.00", text(list, 0, R.id.textView_Duration));
        // The date is compared with the same pattern, formatted from the file's modification time.
        assertEquals(new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss", java.util.Locale.JAPAN)
                .format(1_600_000_000_000L), text(list, 1, R.id.textView_DateTime));
    }
}
