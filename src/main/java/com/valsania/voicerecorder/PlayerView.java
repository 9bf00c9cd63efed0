/*
 * Builds a single-file audio player inside a LinearLayout. It handles play/pause, a time seek bar
 * kept in step by a 500 ms polling loop, step back and forward buttons, speed and pitch controls
 * (seek bars plus snapping +/- buttons) and an equalizer UI made at runtime with one slider per
 * band. Callers are expected to run setContext, setLayout, setListener, initMediaPlayer and
 * setControl in that order, because later steps read mActivity, mLayout, the listener and
 * mMediaPlayer without checks. The speed and pitch reset buttons' labels also hold the current
 * values, which the +/- handlers parse back. Position, icon and completion events go out through
 * PlayerViewListener.
 */
package com.valsania.voicerecorder;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.audiofx.Equalizer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Locale;

public class PlayerView extends LinearLayout {
    private static final String TAG = "PlayerView";
    /**
     * Used for inflating the layout, reading preferences, building equalizer views, posting the
     * first polling pass and showing toasts; set through setContext before setLayout.
     */
    private Activity mActivity;

    private View mLayout;
    private MediaPlayer mMediaPlayer = null;
    private SeekBar mSeekbarTime = null;
    /**
     * Last progress reported by the time seek bar, whether the user or setSeekbarTimeProgress
     * changed it; the seek happens only when a drag ends.
     */
    private int mSeekbarTimeProgress = 0;

    /**
     * Bound to the looper of the thread that constructs the view; the position polling loop
     * reposts itself on it.
     */
    private Handler mHandler = new Handler();
    /**
     * Tied to the audio session of the current mMediaPlayer, so it is released whenever the player
     * is released or rebuilt.
     */
    private Equalizer mEqualizer = null;

    /**
     * Dereferenced without null checks in completion, play, step and seek handlers, so it must be
     * set before the player is used.
     */
    private PlayerViewListener m_playerViewListener;

    // Override the classical View constructor.
    public PlayerView(Context context) {
        super(context);
    }
    public PlayerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
    public PlayerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Must run before setLayout, which inflates with this activity.
     */
    public void setContext(Activity activity) {
        this.mActivity = activity;
    }

    public void setListener(PlayerViewListener listener) {
        m_playerViewListener = listener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Child View's size
        for (int index = 0; index < getChildCount(); index++) {
            View view = getChildAt(index);
            view.layout(0, 0, r - l, b - t);
        }
    }

    /**
     * Requires setLayout to have run, since mLayout is read for the end-time label and the
     * equalizer container. Any previous player and equalizer are released first, so only one
     * player exists per view.
     */
    public void initMediaPlayer(String filename) {

        try {
            if (mMediaPlayer != null) {
                releaseMediaPlayer();
            }
            mMediaPlayer = new MediaPlayer();
            // Routes output to the music stream.
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(filename);
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Update play button image to be 'play'
                    ImageButton buttonPlay = PlayerView.this.findViewById(R.id.button_Play);
                    // On natural end the UI returns to the stopped state: play icon, progress 0
                    // and start time "0:00".
                    buttonPlay.setImageResource(R.drawable.btn_image_play_off);
                    // Initialize the time seek bar.
                    PlayerView.this.mSeekbarTime.setProgress(0);
                    TextView textViewTimeStart = PlayerView.this.findViewById(R.id.textView_time_start);
                    textViewTimeStart.setText(getTimeString(0));
                    // Lets the owner mirror the completion in its own controls.
                    m_playerViewListener.completeMediaPlayer();
                }
            });
            // prepare is synchronous, so the duration read on the next lines is already known.
            mMediaPlayer.prepare();
            TextView textViewTimeEnd = mLayout.findViewById(R.id.textView_time_end);
            textViewTimeEnd.setText(getTimeString(mMediaPlayer.getDuration()));

            // Must come after the player exists, because the equalizer attaches to this player's
            // audio session id.
            setupEqualizerFxAndUI();

        } catch (IOException e) {
            // On an I/O failure the stack trace is printed and the method returns without filling
            // in the end time or building the equalizer.
            e.printStackTrace();
        }
    }
    public void releaseMediaPlayer() {
        // stop() is called only while playing, then the player is reset and released, and the
        // field is cleared so later null checks see that it is gone; its equalizer goes with it.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mEqualizer != null) {
            mEqualizer.release();
            mEqualizer = null;
        }
    }
    /**
     * Returns 0 in milliseconds when no player exists.
     */
    public int getDuration() {
        int duration = 0;
        if (mMediaPlayer != null) {
            duration = mMediaPlayer.getDuration();
        }
        return duration;
    }

    public void setLayout(float x, float y) {
        // Inflates view_player with this view as root, so the inflated tree becomes a child of
        // this view and mLayout refers to that tree.
        mLayout = View.inflate(mActivity, R.layout.view_player, this);
    }
    public void setControl(String fileName) {
        /* Set title */
        String title = getTitleString(fileName);
        TextView textView = findViewById(R.id.textView_title);
        textView.setText(title);
        // Tapping the title hands control to the hosting activity, which must be a MainActivity or
        // the cast throws.
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)mActivity).controlPlayerView();
            }
        });

        TextView textViewTimeStart = this.findViewById(R.id.textView_time_start);

        final ImageButton buttonPlay = findViewById(R.id.button_Play);
        buttonPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doButtonPlay();
            }
        });
        // The icon is chosen from the live player state, so calling setControl again during
        // playback keeps the pause icon.
        buttonPlay.setImageResource(R.drawable.btn_image_play_off);
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            buttonPlay.setImageResource(R.drawable.btn_image_pause_off);
        }

        mSeekbarTime = mLayout.findViewById(R.id.seekbar_time);
        // Time resolution is 1/200 of the duration: a 100-second file moves 0.5 s per progress
        // step.
        mSeekbarTime.setMax(200);
        mSeekbarTime.setProgress(0);
        mSeekbarTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only records the value; seeking on every change would call seekTo repeatedly
                // while dragging.
                PlayerView.this.mSeekbarTimeProgress = progress;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts the stored progress to milliseconds and seeks, then reports the new
                // position to the listener.
                PlayerView.this.doSeekbarTimeStopTrackingTouch(mSeekbarTimeProgress);
                int position = mMediaPlayer.getCurrentPosition();
                m_playerViewListener.updateListControl(position);
            }
        });

        // Starts a 500 ms polling loop. runOnUiThread runs the first pass, and the same Runnable
        // keeps posting itself to mHandler until the next setControl or until the view is
        // detached, which remove it.
        mHandler.removeCallbacksAndMessages(null);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While paused the loop skips updating but keeps rescheduling, so updates resume
                // as soon as playback starts again.
                if (PlayerView.this.mMediaPlayer != null && PlayerView.this.mMediaPlayer.isPlaying()) {
                    int position = PlayerView.this.mMediaPlayer.getCurrentPosition();
                    setSeekbarTimeProgress(position);
                    textViewTimeStart.setText(getTimeString(position));
                    m_playerViewListener.updateListControl(position);
                }
                // Reposts unconditionally; only removeCallbacksAndMessages on mHandler stops the
                // loop.
                PlayerView.this.mHandler.postDelayed(this, 500);
            }
        });

        // Set the button which has step-shift-time string like step-number.
        String[] keys = new String[]{"SETTINGS_SHIFT_TIME_BACK", "SETTINGS_SHIFT_TIME_FORWARD"};
        // Shift amounts in seconds; the back value is expected to be negative because doButtonStep
        // adds it to the position.
        int[] defaults = new int[]{-5, 5};
        int[] shiftTime = new int[2];
        shiftTime[0] = PreferencesSub.getIntPreference(mActivity, keys[0], defaults[0]);
        shiftTime[1] = PreferencesSub.getIntPreference(mActivity, keys[1], defaults[1]);
        String[] shiftTimeString = new String[2];
        shiftTimeString[0] = String.valueOf(shiftTime[0]);
        // Only the forward label gets an explicit "+"; a negative back value already carries its
        // "-" sign, so the defaults show "-5" and "+5".
        shiftTimeString[1] = "+" + shiftTime[1];
        final int[] resIds = new int[]{R.id.button_step_back, R.id.button_step_fwrd};
        final Button[] buttons = new Button[2];
        for (int index = 0; index < shiftTime.length; index++) {
            buttons[index] = this.findViewById(resIds[index]);
            buttons[index].setText(shiftTimeString[index]);
            buttons[index].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One listener is shared by both buttons and picks the direction by the
                    // clicked view's id.
                    int resId = v.getId();
                    if (resId == resIds[0]) {
                        PlayerView.this.doButtonStep(0);
                    } else if (resId == resIds[1]) {
                        PlayerView.this.doButtonStep(1);
                    }
                    // Reports the position after the step so the listener can sync its list.
                    int position = mMediaPlayer.getCurrentPosition();
                    m_playerViewListener.updateListControl(position);
                }
            });
        }

        /* Set value of seek-bars.
         * Progress 0..100 maps to 50%..100%: v = 0.5 * p + 50, p = 2 * (v - 50)
         * Progress 100..200 maps to 100%..200%: v = p
         * Values are rounded to the second decimal place.
         */
        final SeekBar seekbarSpeed = mLayout.findViewById(R.id.seekbar_Speed);
        final SeekBar seekbarPitch = mLayout.findViewById(R.id.seekbar_Pitch);
        final Button buttonSpeedReset = this.findViewById(R.id.button_SpeedReset);
        buttonSpeedReset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play state is captured before changing params, and pause is called when the
                // player was not playing, so a reset does not leave a paused player running.
                boolean playing = mMediaPlayer.isPlaying();
                PlaybackParams pp = mMediaPlayer.getPlaybackParams();
                pp.setSpeed(1.0f);
                mMediaPlayer.setPlaybackParams(pp);
                if (!playing) {
                    mMediaPlayer.pause();
                }
                seekbarSpeed.setProgress(100);
                // Locale.JAPAN formats with a dot decimal separator, which Double.parseDouble in
                // the +/- handlers reads back.
                buttonSpeedReset.setText(String.format(Locale.JAPAN, "%.2f", 1.0f));
            }
        });
        final Button buttonPitchReset = this.findViewById(R.id.button_PitchReset);
        buttonPitchReset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean playing = mMediaPlayer.isPlaying();
                PlaybackParams pp = mMediaPlayer.getPlaybackParams();
                pp.setPitch(1.0f);
                mMediaPlayer.setPlaybackParams(pp);
                if (!playing) {
                    mMediaPlayer.pause();
                }
                seekbarPitch.setProgress(100);
                // Pitch labels show semitones, 12 * log2(factor); for factor 1.0 that is log10(1)
                // = 0, so "0.00".
                buttonPitchReset.setText(String.format(Locale.JAPAN, "%.2f", (float) (12.0f * (Math.log10(1.0f) / Math.log10(2.0f)))));
            }
        });
        /* Snap speed value. */
        final float[][] speedSteps = {
                {0.50f, 0.55f, 0.60f, 0.65f, 0.70f, 0.75f, 0.80f, 0.85f, 0.90f, 0.95f, 1.00f},
                {1.00f, 1.10f, 1.20f, 1.30f, 1.40f, 1.50f, 1.60f, 1.70f, 1.80f, 1.90f, 2.00f}
        };
        // Speed steps are two tables that share 1.00 at the seam: 0.05 apart below 1.0 and 0.10
        // apart above it. The current value comes from the reset button label, not from the
        // player.
        Button button = this.findViewById(R.id.button_Speed_Minus);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                float currentValue = (float) Double.parseDouble(buttonSpeedReset.getText().toString());
                // Already at or below 0.50 there is nothing lower, so nothing changes.
                if (currentValue <= speedSteps[0][0]) {
                    return;
                }
                boolean isFound = false;
                for (int index = 0; index < speedSteps.length; index++) {
                    if (isFound) {
                        break;
                    }
                    for (int indexInSet = 0; indexInSet < speedSteps[index].length - 1; indexInSet++) {
                        // Snaps down to the step below: 1.00 matches 0.95 < 1.00 <= 1.00 in the
                        // first table and becomes 0.95. A slider value of 1.37 matches none there,
                        // then 1.30 < 1.37 <= 1.40 in the second, so it becomes 1.30.
                        if (currentValue > speedSteps[index][indexInSet]
                                && currentValue <= speedSteps[index][indexInSet + 1]) {
                            currentValue = speedSteps[index][indexInSet];
                            isFound = true;
                            break;
                        }
                    }
                }
                boolean playing = mMediaPlayer.isPlaying();
                PlaybackParams pp = mMediaPlayer.getPlaybackParams();
                pp.setSpeed(currentValue);
                mMediaPlayer.setPlaybackParams(pp);
                if (!playing) {
                    mMediaPlayer.pause();
                }
                // Inverse of the slider mapping: 1.30 gives progress 130, and 0.95 gives 95, which
                // is below 100, so 2 * (95 - 50) = 90.
                float s = currentValue * 100.0f;
                if (s < 100.0) {
                    s = 2.0f * (s - 50.0f);
                }
                seekbarSpeed.setProgress((int) s);
                buttonSpeedReset.setText(String.format(Locale.JAPAN, "%.2f", currentValue));
            }
        });
        button = this.findViewById(R.id.button_Speed_Plus);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                float currentValue = (float) Double.parseDouble(buttonSpeedReset.getText().toString());
                // At or above 2.00 the click is ignored.
                if (currentValue >= speedSteps[1][speedSteps[1].length - 1]) {
                    return;
                }
                boolean isFound = false;
                for (int index = 0; index < speedSteps.length; index++) {
                    if (isFound) {
                        break;
                    }
                    for (int indexInSet = 0; indexInSet < speedSteps[index].length - 1; indexInSet++) {
                        // Snaps up: 0.95 matches 0.95 <= x < 1.00 and becomes 1.00. 1.00 fails
                        // that test because of the strict upper bound, so it falls through to the
                        // second table and becomes 1.10.
                        if (currentValue >= speedSteps[index][indexInSet]
                                && currentValue < speedSteps[index][indexInSet + 1]) {
                            currentValue = speedSteps[index][indexInSet + 1];
                            isFound = true;
                            break;
                        }
                    }
                }
                boolean playing = mMediaPlayer.isPlaying();
                PlaybackParams pp = mMediaPlayer.getPlaybackParams();
                pp.setSpeed(currentValue);
                mMediaPlayer.setPlaybackParams(pp);
                if (!playing) {
                    mMediaPlayer.pause();
                }
                float s = currentValue * 100.0f;
                if (s < 100.0) {
                    s = 2.0f * (s - 50.0f);
                }
                seekbarSpeed.setProgress((int) s);
                buttonSpeedReset.setText(String.format(Locale.JAPAN, "%.2f", currentValue));
            }
        });
        /* Snap pitch value. */
        final float[][] pitchSteps = {
                {-12, -11, -10, -9, -8, -7, -6, -5, -4, -3, -2, -1, 0},
                {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}
        };
        // Pitch steps are whole semitones from -12 to +12, split at 0 the same way as the speed
        // tables. Snapping down from label "0.00": -1 < 0 <= 0 gives -1.
        button = this.findViewById(R.id.button_Pitch_Minus);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                float currentValue = (float) Double.parseDouble(buttonPitchReset.getText().toString());
                if (currentValue <= pitchSteps[0][0]) {
                    return;
                }
                boolean isFound = false;
                for (int index = 0; index < pitchSteps.length; index++) {
                    if (isFound) {
                        break;
                    }
                    for (int indexInSet = 0; indexInSet < pitchSteps[index].length - 1; indexInSet++) {
                        if (currentValue > pitchSteps[index][indexInSet]
                                && currentValue <= pitchSteps[index][indexInSet + 1]) {
                            currentValue = pitchSteps[index][indexInSet];
                            isFound = true;
                            break;
                        }
                    }
                }

                // Converts semitones to a frequency factor: -1 gives 2^(-1/12), about 0.944, and
                // +12 gives 2.0.
                float pitch = (float) Math.pow(2.0, currentValue / 12.0);
                boolean playing = mMediaPlayer.isPlaying();
                PlaybackParams pp = mMediaPlayer.getPlaybackParams();
                pp.setPitch(pitch);
                mMediaPlayer.setPlaybackParams(pp);
                if (!playing) {
                    mMediaPlayer.pause();
                }

                // Same progress mapping as speed: factor 0.944 gives 94.4, which becomes 2 * (94.4
                // - 50) = 88.8 and is truncated to 88.
                float s = pitch * 100.0f;
                if (s < 100.0) {
                    s = 2.0f * (s - 50.0f);
                }
                seekbarPitch.setProgress((int) s);
                // Converts the factor back to semitones for the label, so the next click parses a
                // value close to a whole step.
                buttonPitchReset.setText(String.format(Locale.JAPAN, "%.2f", (float) (12.0f * (Math.log10(pitch) / Math.log10(2.0f)))));
            }
        });
        button = this.findViewById(R.id.button_Pitch_Plus);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                float currentValue = (float) Double.parseDouble(buttonPitchReset.getText().toString());
                if (currentValue >= pitchSteps[1][pitchSteps[1].length - 1]) {
                    return;
                }
                boolean isFound = false;
                for (int index = 0; index < pitchSteps.length; index++) {
                    if (isFound) {
                        break;
                    }
                    for (int indexInSet = 0; indexInSet < pitchSteps[index].length - 1; indexInSet++) {
                        // From "0.00" the first table fails (0 is not < 0), and the second gives 0
                        // <= 0 < 1, so the value becomes +1 semitone, factor about 1.059.
                        if (currentValue >= pitchSteps[index][indexInSet]
                                && currentValue < pitchSteps[index][indexInSet + 1]) {
                            currentValue = pitchSteps[index][indexInSet + 1];
                            isFound = true;
                            break;
                        }
                    }
                }

                float pitch = (float) Math.pow(2.0, currentValue / 12.0);
                boolean playing = mMediaPlayer.isPlaying();
                PlaybackParams pp = mMediaPlayer.getPlaybackParams();
                pp.setPitch(pitch);
                mMediaPlayer.setPlaybackParams(pp);
                if (!playing) {
                    mMediaPlayer.pause();
                }

                float s = pitch * 100.0f;
                if (s < 100.0) {
                    s = 2.0f * (s - 50.0f);
                }
                seekbarPitch.setProgress((int) s);
                buttonPitchReset.setText(String.format(Locale.JAPAN, "%.2f", (float) (12.0f * (Math.log10(pitch) / Math.log10(2.0f)))));
            }
        });

        // Progress 100 is the 1.00x midpoint of the 0..200 range.
        seekbarSpeed.setMax(200);
        seekbarSpeed.setProgress(100);
        seekbarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 50 gives s = 50 * 0.5 + 50 = 75, then v = 0.75. Progress 150 gives v =
                // 1.50. The ends are 0 -> 0.50 and 200 -> 2.00.
                float s = progress >= 100.0f ? progress : progress * 0.5f + 50.0f;
                float v = Math.round(s * 0.01f * 100.0f) / 100.0f;
                // While playing the speed follows the drag live; when paused only the label moves
                // until release.
                if (mMediaPlayer.isPlaying()) {
                    PlaybackParams pp = mMediaPlayer.getPlaybackParams();
                    pp.setSpeed(v);
                    mMediaPlayer.setPlaybackParams(pp);
                }
                buttonSpeedReset.setText(String.format(Locale.JAPAN, "%.2f", v));
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // For a paused player the value is applied once on release, then pause keeps it
                // from resuming.
                if (!mMediaPlayer.isPlaying()) {
                    float s = seekBar.getProgress() >= 100.0f ? seekBar.getProgress() : seekBar.getProgress() * 0.5f + 50.0f;
                    float v = Math.round(s * 0.01f * 100.0f) / 100.0f;
                    PlaybackParams pp = mMediaPlayer.getPlaybackParams();
                    pp.setSpeed(v);
                    mMediaPlayer.setPlaybackParams(pp);
                    mMediaPlayer.pause();
                    buttonSpeedReset.setText(String.format(Locale.JAPAN, "%.2f", v));
                }
            }
        });

        seekbarPitch.setMax(200);
        seekbarPitch.setProgress(100);
        seekbarPitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same mapping as speed, but v is passed as a pitch factor, not as semitones.
                float s = progress >= 100.0f ? progress : progress * 0.5f + 50.0f;
                float v = Math.round(s * 0.01f * 100.0f) / 100.0f;
                if (mMediaPlayer.isPlaying()) {
                    PlaybackParams pp = mMediaPlayer.getPlaybackParams();
                    pp.setPitch(v);
                    mMediaPlayer.setPlaybackParams(pp);
                }
                // The label shows the factor in semitones: progress 50 gives v = 0.75, about
                // -4.98, and progress 200 gives 2.0, which is 12.00.
                buttonPitchReset.setText(String.format(Locale.JAPAN, "%.2f", (float) (12.0f * (Math.log10(v) / Math.log10(2.0f)))));
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!mMediaPlayer.isPlaying()) {
                    float s = seekBar.getProgress() >= 100.0f ? seekBar.getProgress() : seekBar.getProgress() * 0.5f + 50.0f;
                    float v = Math.round(s * 0.01f * 100.0f) / 100.0f;
                    PlaybackParams pp = mMediaPlayer.getPlaybackParams();
                    pp.setPitch(v);
                    mMediaPlayer.setPlaybackParams(pp);
                    mMediaPlayer.pause();
                    buttonPitchReset.setText(String.format(Locale.JAPAN, "%.2f", (float) (12.0f * (Math.log10(v) / Math.log10(2.0f)))));
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the polling loop before detaching, so it no longer touches this view's widgets.
        mHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    public void setSeekbarTimeProgress(int pos) {
        // Scales milliseconds onto the bar: position 30000 of a 120000 ms file with max 200 gives
        // progress 50. Double arithmetic keeps pos * 200 from overflowing int on long files.
        int progress = (int) ((double) pos * mSeekbarTime.getMax() / this.getDuration());
        mSeekbarTime.setProgress(progress);
    }

    // Getter.
    public boolean isPlaying() {
        // False when no player exists.
        boolean playing = false;
        if (mMediaPlayer != null) {
            playing = mMediaPlayer.isPlaying();
        }
        return playing;
    }

    /**
     * Toggles pause and start on the existing player and updates this view's icon. The same icon
     * id goes to the listener so another control can mirror it.
     */
    public void doButtonPlay() {
        ImageButton buttonPlay = findViewById(R.id.button_Play);
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            buttonPlay.setImageResource(R.drawable.btn_image_play_off);
            m_playerViewListener.setButtonPlayResource(R.drawable.btn_image_play_off);
        } else {
            mMediaPlayer.start();
            buttonPlay.setImageResource(R.drawable.btn_image_pause_off);
            m_playerViewListener.setButtonPlayResource(R.drawable.btn_image_pause_off);
        }
    }
    public int doSeekbarTimeStopTrackingTouch(int progress) {
        int position = 0;
        if (mMediaPlayer != null) {
            // Inverse of setSeekbarTimeProgress: progress 50 with max 200 on a 120000 ms file
            // seeks to 60000 * ... = 30000 ms.
            position = (int) ((double) mMediaPlayer.getDuration() * progress / mSeekbarTime.getMax());
            mMediaPlayer.seekTo(position);
            TextView textViewTimeStart = findViewById(R.id.textView_time_start);
            textViewTimeStart.setText(getTimeString(position));
        }
        return position;
    }
    public int getSeekbarTimeProgress() {
        // Returns the value stored by the time seek bar's onProgressChanged.
        return mSeekbarTimeProgress;
    }
    /**
     * Shift amounts are read from preferences on every call, so changed settings apply without
     * calling setControl again. Button 0 steps back and 1 steps forward; any other value returns 0
     * without seeking.
     */
    public int doButtonStep(int button) {
        String[] keys = new String[]{"SETTINGS_SHIFT_TIME_BACK", "SETTINGS_SHIFT_TIME_FORWARD"};
        int[] defaults = new int[]{-5, 5};
        int[] shiftTime = new int[2];
        shiftTime[0] = PreferencesSub.getIntPreference(mActivity, keys[0], defaults[0]);
        shiftTime[1] = PreferencesSub.getIntPreference(mActivity, keys[1], defaults[1]);
        int currentPosition = 0;
        TextView textViewTimeStart = findViewById(R.id.textView_time_start);
        if (button == 0) {
            // "<" button was pushed.
            if (mMediaPlayer != null) {
                // Seconds become milliseconds and the result is clamped at 0: position 3000 with
                // -5 gives -2000, so the seek goes to 0.
                currentPosition = mMediaPlayer.getCurrentPosition() + shiftTime[0] * 1000;
                if (currentPosition < 0) {
                    currentPosition = 0;
                }
                mMediaPlayer.seekTo(currentPosition);
                textViewTimeStart.setText(getTimeString(currentPosition));
                setSeekbarTimeProgress(currentPosition);
            }
        } else if (button == 1) {
            // ">" button was pushed.
            currentPosition = mMediaPlayer.getCurrentPosition();
            int duration = mMediaPlayer.getDuration();
            currentPosition = currentPosition + shiftTime[1] * 1000;
            // Clamped to one millisecond before the end: position 118000 + 5000 in a 120000 ms
            // file gives 119999.
            if (currentPosition > duration - 1) {
                currentPosition = duration - 1;
            }
            mMediaPlayer.seekTo(currentPosition);
            textViewTimeStart.setText(getTimeString(currentPosition));
            setSeekbarTimeProgress(currentPosition);
        }
        // The target position in milliseconds, which also updates the start-time label and the
        // seek bar.
        return currentPosition;
    }
    /**
     * Reads the file's title tag. If it is absent, or if extraction throws, it uses the text after
     * the last '/': "/a/b/rec.m4a" gives "rec.m4a", and a path without '/' is returned whole
     * because lastIndexOf gives -1.
     */
    private String getTitleString(String filePath) {
        StringBuilder retTitle = new StringBuilder();
        String title = null;

        try {
            // Set the title using metadata.
            MediaMetadataRetriever metadata = new MediaMetadataRetriever();
            metadata.setDataSource(filePath);
            title = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            metadata.release();

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (title == null) {
            // Set the title using filename.
            retTitle.append(filePath.substring(filePath.lastIndexOf("/") + 1));
        } else {
            retTitle.append(title);
        }
        return retTitle.toString();
    }
    private String getTimeString(int time) {
        // Formats milliseconds as minutes:seconds with only seconds padded: 65432 ms gives 65 s,
        // which is "1:05". There is no hour field, so one hour shows as "60:00".
        time = time / 1000;
        String sec = Integer.toString(time % 60);
        if (sec.length() < 2) {
            sec = "0" + sec;
        }
        String min = Integer.toString(time / 60);
        return min + ":" + sec;
    }
    /**
     * Rebuilds the equalizer for the current player and creates one header and one slider row per
     * band inside layout_eq.
     */
    private void setupEqualizerFxAndUI() {

        // Initialize the UI
        LinearLayout eqLayout = mLayout.findViewById(R.id.layout_eq);
        // Clears rows from any earlier player so rebuilding does not stack duplicate sliders.
        eqLayout.removeAllViews();

        // Create Equalizer object (Effects Utilities) and attach to my media player
        try {
            if (mEqualizer != null) {
                mEqualizer.release();
                mEqualizer = null;
            }
            // Priority 0, attached to this player's session, so it only affects this playback.
            mEqualizer = new Equalizer(0, mMediaPlayer.getAudioSessionId());
            mEqualizer.setEnabled(true);
            final short bands = mEqualizer.getNumberOfBands();

            final short minEQLevel;
            final short maxEQLevel;
            if (mEqualizer != null) {
                // The Equalizer API reports band levels in millibels; they are shown as dB after
                // dividing by 100.
                minEQLevel = mEqualizer.getBandLevelRange()[0];
                maxEQLevel = mEqualizer.getBandLevelRange()[1];
            } else {
                return;
            }

            for (short band = 0; band < bands; band++) {

                // frequency header for each slider
                LinearLayout headerLayout = new LinearLayout(mActivity);
                headerLayout.setOrientation(LinearLayout.HORIZONTAL);
                headerLayout.setGravity(Gravity.CENTER_HORIZONTAL);

                TextView frequencyHeaderTextView = new TextView(mActivity);
                frequencyHeaderTextView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                frequencyHeaderTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                ViewGroup.MarginLayoutParams headerLayoutParams = (MarginLayoutParams) frequencyHeaderTextView.getLayoutParams();
                headerLayoutParams.setMargins(0, 20, 0, 0);
                frequencyHeaderTextView.setLayoutParams(headerLayoutParams);
                // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz.
                frequencyHeaderTextView.setText((mEqualizer.getCenterFreq(band) / 1000) + " Hz");
                headerLayout.addView(frequencyHeaderTextView);
                eqLayout.addView(headerLayout);

                // equalizer elements
                LinearLayout sliderLayout = new LinearLayout(mActivity);
                sliderLayout.setOrientation(LinearLayout.HORIZONTAL);

                // dB min
                TextView minDbTextView = new TextView(mActivity);
                minDbTextView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // Integer division drops fractions: -1500 mB shows as "-15 dB".
                minDbTextView.setText((minEQLevel / 100) + " dB");

                // dB max
                TextView maxDbTextView = new TextView(mActivity);
                maxDbTextView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                maxDbTextView.setText((maxEQLevel / 100) + " dB");

                LinearLayout.LayoutParams seekbarLayoutParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                seekbarLayoutParams.weight = 1;

                SeekBar seekBar = new SeekBar(mActivity);
                seekBar.setLayoutParams(seekbarLayoutParams);
                // The slider covers min..max shifted to start at 0: a -1500..1500 range gives max
                // 3000.
                seekBar.setMax(maxEQLevel + Math.abs(minEQLevel));
                // Starts at the middle of the range, 1500 in that example, which is level 0. It is
                // set before the listener is attached, so no setBandLevel call happens here.
                seekBar.setProgress((maxEQLevel + Math.abs(minEQLevel)) / 2);
                final short currentBand = band;
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Shifts progress back into the level range: 0 becomes -1500 and 3000
                        // becomes 1500 in the example range.
                        mEqualizer.setBandLevel(currentBand, (short) (progress + minEQLevel));
                        Log.v(TAG, "onProgressChanged " + (short) (progress + minEQLevel));
                    }
                });

                sliderLayout.addView(minDbTextView);
                sliderLayout.addView(seekBar);
                sliderLayout.addView(maxDbTextView);
                eqLayout.addView(sliderLayout);
            }

        } catch (UnsupportedOperationException e) {
            // Devices without equalizer support get a toast, and any rows added before the
            // exception stay in the layout.
            Toast.makeText(mActivity, "Equalizer: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Callbacks to the owner: the play/pause icon to mirror, playback completion, and the current
     * position in milliseconds after polling, seeking or stepping.
     */
    public interface PlayerViewListener {
        void setButtonPlayResource(int resId);
        void completeMediaPlayer();
        void updateListControl(int position);
    }
}
