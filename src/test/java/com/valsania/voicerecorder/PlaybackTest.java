/*
 * Tests playback of one selected recording from two places that must agree: the controls in its
 * list row and the PlayerView in the bottom sheet. selectARecording prepares a 60 s file for the
 * shadow player and extractor, builds MainActivity and clicks row 0 so the player loads it.
 * DevicePlayer replaces every MediaPlayer here, so playback parameters and seek positions read
 * back as they were set. Private fields of PlayerView and of the main looper's queue are read by
 * reflection, so renaming them breaks these tests.
 */
package com.valsania.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.audiofx.Equalizer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackTest.DevicePlayer.class)
public class PlaybackTest {

    /**
     * Stands in for the device's player, which keeps the playback parameters it is given and
     * reports a seek's position at once.
     */
    @Implements(MediaPlayer.class)
    public static class DevicePlayer extends ShadowMediaPlayer {
        /**
         * Starts at normal speed and pitch, so the first read matches an untouched player.
         */
        private PlaybackParams params = new PlaybackParams().setSpeed(1f).setPitch(1f);

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }

        @Implementation
        protected void seekTo(int msec) {
            super.seekTo(msec);
            setCurrentPosition(msec);
        }
    }

    private ActivityController<MainActivity> main;
    private RecyclerView list;
    private PlayerView player;

    /** A 60 s mono 44.1 kHz recording of 2048 bytes, selected in the list. */
    @Before
    public void selectARecording() throws Exception {
        MainActivityTest.clearRecordings();
        File file = MainActivityTest.recording("take.m4a", 1_700_000_000_000L, "60000");
        // 2048 bytes of zeros give the row's size label of 2 KB.
        Files.write(file.toPath(), new byte[2048]);
        DataSource source = DataSource.toDataSource(file.getAbsolutePath());
        // Registers a 60000 ms duration for MediaPlayer and an AAC track of 44100 Hz mono for
        // MediaExtractor, which the row shows as 44100 Hz, 1 ch.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[0]);

        main = Robolectric.buildActivity(MainActivity.class).setup();
        list = main.get().findViewById(R.id.recyclerview);
        player = main.get().findViewById(R.id.playerView);
        // Clicking the row selects it and loads it into the player; idle lets the queued work
        // finish.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(100);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View row() {
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int image(View parent, int id) {
        // The resource id a button's drawable came from, used to tell the play icon from the pause
        // icon.
        return shadowOf(((ImageButton) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private MediaPlayer mediaPlayer() {
        return ReflectionHelpers.getField(player, "mMediaPlayer");
    }

    private void click(int id) {
        player.findViewById(id).performClick();
    }

    private void drag(View parent, int id, int progress) {
        SeekBar seekBar = parent.findViewById(id);
        // setProgress from code does not call onStopTrackingTouch, so the listener is called
        // directly as if a finger let go.
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    private void assertRowAt(int progress, String elapsed, String left) {
        assertEquals(progress, ((SeekBar) row().findViewById(R.id.seekBar_time_cell)).getProgress());
        assertEquals(elapsed, text(row(), R.id.textView_time_start_cell));
        assertEquals(left, text(row(), R.id.textView_time_end_cell));
    }

    @Test
    public void playsStepsSeeksAndReturnsToTheStartFromTheSelectedRow() {
        assertEquals("44100 Hz, 1 ch", text(row(), R.id.textView_FileFormat));
        assertEquals("2 KB", text(row(), R.id.textView_FileSize));
        assertEquals("-5", text(row(), R.id.button_step_back_cell));
        assertEquals("5", text(row(), R.id.button_step_fwrd_cell));
        assertEquals("take.m4a", text(player, R.id.textView_title));

        row().findViewById(R.id.button_Play_cell).performClick();
        assertTrue(mediaPlayer().isPlaying());
        assertEquals(R.drawable.btn_image_pause_off, image(row(), R.id.button_Play_cell));
        // Playback advances on the virtual clock: 1500 ms of idling puts the position at 1500.
        idle(1500);
        assertEquals(1500, mediaPlayer().getCurrentPosition());

        row().findViewById(R.id.button_step_fwrd_cell).performClick();
        // Stepping 5 s forward from 1500 ms gives 6500 ms; on the row's bar 30 s is 100, so 6500
        // ms gives 21 after truncation, and the times are cut to whole seconds: 0:06 elapsed, 53.5
        // s left shown as -0:53.
        assertRowAt(21, "0:06", "-0:53");
        assertEquals(6500, mediaPlayer().getCurrentPosition());
        // Back 5 s from 6500 ms is 1500 ms, progress 5; a second step back would go below zero and
        // stops at 0.
        row().findViewById(R.id.button_step_back_cell).performClick();
        assertRowAt(5, "0:01", "-0:58");
        row().findViewById(R.id.button_step_back_cell).performClick();
        assertRowAt(0, "0:00", "-1:00");
        assertEquals(0, mediaPlayer().getCurrentPosition());

        // Dragging the bar to 100 seeks to 30000 ms, half of the 60 s track.
        drag(row(), R.id.seekBar_time_cell, 100);
        assertRowAt(100, "0:30", "-0:30");
        assertEquals(30000, mediaPlayer().getCurrentPosition());

        // Idling 31 s from 30 s runs past the end; the track stops and both views go back to the
        // start with the play icon.
        idle(31_000);
        assertFalse(mediaPlayer().isPlaying());
        assertRowAt(0, "0:00", "-1:00");
        assertEquals(R.drawable.btn_image_play_off, image(row(), R.id.button_Play_cell));
        assertEquals(R.drawable.btn_image_play_off, image(player, R.id.button_Play));
    }

    @Test
    public void theSheetAndTheRowStayInStep() {
        LinearLayout sheet = main.get().findViewById(R.id.layout_Player);
        BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(sheet);
        // The row's PlayView button opens the sheet; a second of idling lets its animation finish.
        row().findViewById(R.id.button_PlayView).performClick();
        idle(1000);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, behavior.getState());
        Equalizer equalizer = ReflectionHelpers.getField(player, "mEqualizer");
        // The equalizer panel holds two views per band of the player's Equalizer.
        assertEquals(2 * equalizer.getNumberOfBands(), ((LinearLayout) player.findViewById(R.id.layout_eq)).getChildCount());

        click(R.id.button_Play);
        assertEquals(R.drawable.btn_image_pause_off, image(row(), R.id.button_Play_cell));
        click(R.id.button_step_fwrd);
        // In the sheet the forward step label carries a plus sign; in the row it is a plain 5.
        assertEquals("+5", text(player, R.id.button_step_fwrd));
        assertRowAt(16, "0:05", "-0:55");
        // Dragging the sheet's bar to 50 moves the row's bar to 50 too, at 15000 ms.
        drag(player, R.id.seekbar_time, 50);
        assertRowAt(50, "0:15", "-0:45");
        assertEquals(15000, mediaPlayer().getCurrentPosition());
        row().findViewById(R.id.button_Play_cell).performClick();
        assertEquals(R.drawable.btn_image_play_off, image(player, R.id.button_Play));

        // Tapping the title collapses the sheet; with the sheet expanded again, back collapses it
        // instead of finishing the activity.
        player.findViewById(R.id.textView_title).performClick();
        idle(1000);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, behavior.getState());
        row().findViewById(R.id.button_PlayView).performClick();
        idle(1000);
        main.get().onBackPressed();
        idle(1000);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, behavior.getState());
        assertFalse(main.get().isFinishing());
    }

    /** The player's polling passes waiting on the main looper. */
    private int pollingLoops() {
        Handler handler = ReflectionHelpers.getField(player, "mHandler");
        int loops = 0;
        // Walks the queue's private message list through each message's next field.
        for (Message message = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
                message != null; message = ReflectionHelpers.getField(message, "next")) {
            // Only messages aimed at the player's own handler count as polling passes.
            if (message.getTarget() == handler) {
                loops++;
            }
        }
        return loops;
    }

    @Test
    public void thePlayerPollsOnceAndStopsWithTheScreen() {
        // Rebinding the row twice must not start a second polling loop.
        list.getAdapter().notifyDataSetChanged();
        idle(100);
        list.getAdapter().notifyDataSetChanged();
        idle(100);
        assertEquals(1, pollingLoops());

        // Tearing the activity down removes the pending poll.
        main.pause().stop().destroy();
        assertEquals(0, pollingLoops());
    }

    /**
     * Checks that the label, the bar and the speed the player was actually given all agree.
     */
    private void assertSpeed(String shown, int progress) {
        assertEquals(shown, text(player, R.id.button_SpeedReset));
        assertEquals(progress, ((SeekBar) player.findViewById(R.id.seekbar_Speed)).getProgress());
        assertEquals(Float.parseFloat(shown), mediaPlayer().getPlaybackParams().getSpeed(), 0.001f);
    }

    private void assertPitch(String shown, int progress) {
        assertEquals(shown, text(player, R.id.button_PitchReset));
        assertEquals(progress, ((SeekBar) player.findViewById(R.id.seekbar_Pitch)).getProgress());
        // The shown pitch is in semitones; the player gets the frequency ratio 2^(s/12), so 12.00
        // is 2 and -12.00 is 0.5.
        assertEquals(Math.pow(2, Float.parseFloat(shown) / 12), mediaPlayer().getPlaybackParams().getPitch(), 0.001);
    }

    @Test
    public void speedAndPitchSnapToTheirStepsWithinTheirEnds() {
        // One minus step from 1.00 lands on 0.95 at progress 90; the next ten would pass 0.50 and
        // stop there at progress 0.
        click(R.id.button_Speed_Minus);
        assertSpeed("0.95", 90);
        for (int i = 0; i < 10; i++) {
            click(R.id.button_Speed_Minus);
        }
        assertSpeed("0.50", 0);
        // Progress 45 gives 0.725, shown as 0.73; the minus and plus steps then snap to the
        // neighbouring multiples of 0.05, 0.70 and 0.75.
        drag(player, R.id.seekbar_Speed, 45);
        assertSpeed("0.73", 45);
        click(R.id.button_Speed_Minus);
        assertSpeed("0.70", 40);
        click(R.id.button_Speed_Plus);
        assertSpeed("0.75", 50);
        // After reset, plus steps go by 0.10 above 1.00, and ten more from 1.10 stop at 2.00,
        // progress 200.
        click(R.id.button_SpeedReset);
        click(R.id.button_Speed_Plus);
        assertSpeed("1.10", 110);
        for (int i = 0; i < 10; i++) {
            click(R.id.button_Speed_Plus);
        }
        assertSpeed("2.00", 200);
        // Changing the speed does not start playback.
        assertFalse(mediaPlayer().isPlaying());

        click(R.id.button_Pitch_Minus);
        assertPitch("-1.00", 88);
        drag(player, R.id.seekbar_Pitch, 0);
        assertPitch("-12.00", 0);
        click(R.id.button_Pitch_Minus);
        assertPitch("-12.00", 0);
        drag(player, R.id.seekbar_Pitch, 120);
        assertPitch("3.16", 120);
        // From 3.16 the plus button snaps up to the next whole semitone, 4.00 at progress 125.
        click(R.id.button_Pitch_Plus);
        assertPitch("4.00", 125);
        drag(player, R.id.seekbar_Pitch, 200);
        click(R.id.button_Pitch_Plus);
        // At the top end plus keeps 12.00, and reset returns to 0.00 at the middle, 100.
        assertPitch("12.00", 200);
        click(R.id.button_PitchReset);
        assertPitch("0.00", 100);
    }
}
