/*
 * Drives MainActivity's recordings list with simulated touches to check the swipe actions and the
 * rename menu. Each test starts from a cleared folder holding older.m4a and newer.wav. Newer has
 * the later modification time and is expected at row 0. swipeLeft drags a row to uncover the
 * buttons drawn beside it, tapButton hits one of them by its place from the right edge, and the
 * tests then answer the dialogs through their buttons. The main looper runs on a virtual clock, so
 * idle advances time for animations and queued clicks.
 */
package com.valsania.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/**
 * A fixed screen size and density, so the row widths and the pixel positions computed from
 * MySwipeHelper.BUTTON_WIDTH are the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class FileActionsTest {
    private MainActivity activity;
    private RecyclerView list;
    private File older;
    private File newer;

    @Before
    public void listTwoRecordings() throws Exception {
        MainActivityTest.clearRecordings();
        older = MainActivityTest.recording("older.m4a", 1_600_000_000_000L, "1000");
        newer = MainActivityTest.recording("newer.wav", 1_700_000_000_000L, "2000");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.recyclerview);
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due within it.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void touch(long downTime, int action, float x, float y) {
        // Every event of one gesture carries the same downTime; sending it through the decor view
        // lets the window route it to the list as a real touch.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags a row to the left across its width, then lets it settle while the list draws. */
    private void swipeLeft(int row) {
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        int[] at = new int[2];
        item.getLocationInWindow(at);
        float y = at[1] + item.getHeight() / 2f;
        // The finger starts 10 px inside the row's right edge, level with its middle.
        float x = at[0] + item.getWidth() - 10;
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves of a twelfth of the width each carry the finger about 83% of the row's width
        // to the left, drawing after each as a screen would.
        for (int i = 0; i < 10; i++) {
            idle(10);
            x -= item.getWidth() / 12f;
            touch(down, MotionEvent.ACTION_MOVE, x, y);
            draw();
        }
        touch(down, MotionEvent.ACTION_UP, x, y);
        // Forty frames of 16 ms, about 640 ms, let the released row settle.
        for (int i = 0; i < 40; i++) {
            idle(16);
            draw();
        }
    }

    private void draw() {
        // Draws into a throwaway bitmap; only the drawing pass matters, not the pixels.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Taps the underlay button that stands at the given place from the right, 0 the rightmost. */
    private void tapButton(int row, int fromRight) {
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // The button's centre: fromRight 0 lies half a button width inside the list's right edge,
        // and fromRight 2 lies two and a half widths in.
        float x = at[0] + list.getWidth() - MySwipeHelper.BUTTON_WIDTH * (fromRight + 0.5f);
        // The row's top is relative to the list, so it is added to the list's window position.
        float y = at[1] + item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        touch(down, MotionEvent.ACTION_UP, x, y);
        idle(500);
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle(100);
    }

    private String title(int row) {
        return MainActivityTest.text(list, row, R.id.textView_Title);
    }

    @Test
    public void deletesASwipedRecordingOnceConfirmed() {
        swipeLeft(1);
        tapButton(1, 0);
        // Row 1 is older.m4a, and its rightmost button asks for confirmation before deleting.
        AlertDialog dialog = latestDialog();
        assertEquals("older.m4a\nDelete this recording?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertFalse(older.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("newer.wav", title(0));
    }

    @Test
    public void sharesASwipedRecording() {
        swipeLeft(0);
        // The third button from the right of row 0 shares newer.wav through a chooser wrapping an
        // ACTION_SEND.
        tapButton(0, 2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertEquals(Uri.fromFile(newer), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private void rename(String newName, int which) {
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_Util).performClick();
        idle(100);
        // Position 1 of the row's menu opens the rename dialog, whose field holds the name without
        // its extension.
        latestDialog().getListView().performItemClick(null, 1, 1);
        idle(100);
        AlertDialog dialog = latestDialog();
        EditText name = (EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        assertEquals("newer", name.getText().toString());
        name.setText(newName);
        press(dialog, which);
    }

    @Test
    public void renamesTheSelectedRecordingFromItsMenu() throws Exception {
        for (String name : new String[]{"newer.wav", "other.wav", "renamed.wav"}) {
            // The selected row's player opens files by path, so each name it may load gets a 2000
            // ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CommonParam.APP_DIR_NAME + "/" + name),
                    new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(100);

        rename("kept", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(newer.exists());
        assertEquals("newer.wav", title(0));

        // The name of another recording is refused, and neither file changes.
        File other = MainActivityTest.recording("other.wav", 1_650_000_000_000L, "3000");
        rename("other", DialogInterface.BUTTON_POSITIVE);
        assertTrue(newer.exists());
        assertEquals(0, other.length());
        assertEquals("newer.wav", title(0));

        rename("renamed", DialogInterface.BUTTON_POSITIVE);
        assertFalse(newer.exists());
        assertTrue(new File(CommonParam.APP_DIR_NAME, "renamed.wav").exists());
        assertEquals("renamed.wav", title(0));
    }
}
