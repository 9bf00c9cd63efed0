/*
 * Tests the recording screen with both recorders: AudioRecordService writing WAV from a scripted
 * microphone, and MediaRecorderService writing M4A. The tests build the services directly, and
 * deliver passes them the start and stop intents that the screen sends, since the test host only
 * records those intents. Microphone lets the service's reader thread take exactly one chunk per
 * give, so the test knows which samples reached the file. Clock time is virtual:
 * ShadowSystemClock.advanceBy moves it, and tick runs the looper tasks then due. Further tests
 * cover a failing MediaRecorder, teardown mid-take, a refused permission, the back button and USB
 * microphones.
 */
package com.valsania.voicerecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The microphone: each read waits until the test gives a chunk, numbered on from the last. */
    static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * asked counts read requests from the reader thread and given counts chunks the test
         * allows; each read releases the first and then blocks on the second.
         */
        final Semaphore asked = new Semaphore(0);
        final Semaphore given = new Semaphore(0);
        /**
         * Written by the reader thread and read by the test, hence synchronized.
         */
        final List<short[]> chunks = Collections.synchronizedList(new ArrayList<>());
        /**
         * volatile so the test thread sees the reader thread it later joins.
         */
        volatile Thread reader;
        /**
         * Samples count up from 1 across chunks, so each one in the file can be traced back; being
         * a short, the count wraps after 32767.
         */
        short next = 1;

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
            reader = Thread.currentThread();
            asked.release();
            given.acquireUninterruptibly();
            // Fills the whole requested size whatever isBlocking says, and returns that count.
            short[] chunk = new short[size];
            for (int i = 0; i < size; i++) {
                chunk[i] = next++;
            }
            System.arraycopy(chunk, 0, data, offset, size);
            chunks.add(chunk);
            return size;
        }

        void awaitRead() throws InterruptedException {
            // Fails the test if no read request comes within 5 s.
            assertTrue("the reader asks for samples", asked.tryAcquire(5, TimeUnit.SECONDS));
        }

        /** Gives one chunk and waits until the reader asks again, so the chunk has been handled. */
        short[] give() throws InterruptedException {
            given.release();
            awaitRead();
            // The reader is blocked again in its next read, so the last chunk added is the one
            // just given.
            return chunks.get(chunks.size() - 1);
        }
    }

    /**
     * A fresh microphone per test, since JUnit creates a new instance for each test method.
     */
    private final Microphone mic = new Microphone();
    /** What the reader thread throws. */
    private final List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        MainActivityTest.clearRecordings();
        ShadowAudioRecord.setSource(mic);
        // Catches failures on the reader thread, which would not otherwise fail the test.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
    }

    /** Does the host's part: hands each intent the app started or stopped to the service. */
    private void deliver(Service service) {
        Intent intent;
        // Each intent passed to startService becomes an onStartCommand call, in the order sent.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, 0);
        }
        // Each stopService call becomes one onDestroy.
        while (shadowOf(app).getNextStoppedService() != null) {
            service.onDestroy();
        }
    }

    /** Runs the main looper's next tasks; idling it would never end while the timer reposts. */
    private static void tick() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs at most 20 tasks that are due by the current uptime; tasks scheduled later stay
        // queued.
        for (int i = 0; i < 20 && looper.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis(); i++) {
            looper.runOneTask();
        }
    }

    /** Reads the timer label, mm:ss.cc, in milliseconds. */
    private static long timer(String label) {
        assertTrue(label, label.matches("\\d\\d:\\d\\d\\.\\d\\d"));
        // Example: 01:01.50 is 60000 + 1000 + 500 = 61500 ms.
        return Long.parseLong(label.substring(0, 2)) * 60_000 + Long.parseLong(label.substring(3, 5)) * 1000
                + Long.parseLong(label.substring(6)) * 10;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The level meter's receiver takes broadcasts from this app alone. */
    private void assertLevelReceiverNotExported() {
        List<Integer> exported = new ArrayList<>();
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction("UPDATE_ACTION")) {
                // Keeps only the two export bits of the registration flags.
                exported.add(receiver.flags & (Context.RECEIVER_EXPORTED | Context.RECEIVER_NOT_EXPORTED));
            }
        }
        // Exactly one receiver for the level action, registered as not exported.
        assertEquals(List.of(Context.RECEIVER_NOT_EXPORTED), exported);
    }

    @Test
    public void recordsAWavTakeWithAPauseAndListsItFirst() throws Exception {
        // Format index 0 selects WAV, recorded here by AudioRecordService; the permission lets it
        // open the microphone.
        PreferencesSub.setIntPreference(app, "SETTING_FILE_FORMAT_INDEX", 0);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioRecordService service = Robolectric.buildService(AudioRecordService.class).create().get();

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.button_Record).performClick();
        // The record button opens RecordActivity for a result; that same intent starts the
        // activity under test.
        Intent open = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class, open).setup().get();
        assertEquals("File format : wav\nChannels : 1 ch (Mono)\nSampling rate : 44100 Hz\nBit depth : 16 bit",
                text(activity, R.id.textView_FileInfo));
        assertLevelReceiverNotExported();

        activity.findViewById(R.id.button_Rec).performClick();
        deliver(service);
        // Waits until the reader thread asks for its first chunk, so recording has really begun.
        mic.awaitRead();
        // 61.5 s pass before the first chunk, so the timer should then read from 61.5 s up to
        // under 62 s.
        ShadowSystemClock.advanceBy(Duration.ofMillis(61_500));
        short[] first = mic.give();
        tick();
        long firstPart = timer(text(activity, R.id.textView_TimeStamp));
        assertTrue(firstPart >= 61_500 && firstPart < 62_000);
        // Samples rise within a chunk, so the last one is its peak, and the left meter shows it as
        // a fraction of 32767.
        short peak = first[first.length - 1];
        assertEquals(peak / 32767.0f, (float) ReflectionHelpers.getField(
                activity.findViewById(R.id.levelMeterView_L), "m_fLevel"), 1e-6);

        // Pause; the chunk read while paused must be dropped, as the expected samples below leave
        // it out.
        activity.findViewById(R.id.button_Rec).performClick();
        deliver(service);
        mic.give();
        // Resume: after one more second the timer has grown by 1 to 1.5 s from the first part
        // rather than starting over.
        activity.findViewById(R.id.button_Rec).performClick();
        deliver(service);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        tick();
        long total = timer(text(activity, R.id.textView_TimeStamp));
        assertTrue(total - firstPart >= 1000 && total - firstPart < 1500);
        short[] third = mic.give();
        // Pause again, then close the screen.
        activity.findViewById(R.id.button_Rec).performClick();
        deliver(service);
        activity.findViewById(R.id.button_Close).performClick();
        deliver(service);
        // Frees the reader from its pending read so its thread can end before the join.
        mic.given.release();
        mic.reader.join(5000);
        assertEquals(List.of(), uncaught);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(2, result.getIntExtra("Record_Count", 0));

        File[] files = new File(CommonParam.APP_DIR_NAME).listFiles();
        assertEquals(1, files.length);
        // One file, named by eight digits, an underscore and nine digits.
        assertTrue(files[0].getName().matches("\\d{8}_\\d{9}\\.wav"));
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(files[0].toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Offsets of the standard 44-byte WAV header: channel count at 22, sample rate at 24, bits
        // per sample at 34, data size at 40.
        assertEquals(1, wav.getShort(22));
        assertEquals(44100, wav.getInt(24));
        assertEquals(16, wav.getShort(34));
        short[] samples = new short[(wav.limit() - 44) / 2];
        wav.position(44);
        wav.asShortBuffer().get(samples);
        // The file holds the first and third chunks back to back; the second, read while paused,
        // is absent.
        short[] expected = new short[first.length + third.length];
        System.arraycopy(first, 0, expected, 0, first.length);
        System.arraycopy(third, 0, expected, first.length, third.length);
        assertArrayEquals(expected, samples);
        // The data size field matches two bytes per sample.
        assertEquals(samples.length * 2, wav.getInt(40));

        // Hands the result to MainActivity and cycles it through stop and restart; after the
        // refresh the new file is the first row.
        shadowOf(main.get()).receiveResult(open, Activity.RESULT_OK, result);
        main.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = main.get().findViewById(R.id.recyclerview);
        assertEquals(files[0].getName(), MainActivityTest.text(list, 0, R.id.textView_Title));
    }

    @Test
    public void recordsAnM4aTakeThroughMediaRecorder() throws Exception {
        MediaRecorderService service = Robolectric.buildService(MediaRecorderService.class).create().get();
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // With no stored settings the screen offers m4a, mono, 44100 Hz and 192 kbps.
        assertEquals("File format : m4a\nChannels : 1 ch (Mono)\nSampling rate : 44100 Hz\nBit rate : 192 kbps",
                text(activity, R.id.textView_FileInfo));
        assertLevelReceiverNotExported();

        activity.findViewById(R.id.button_Rec).performClick();
        deliver(service);
        MediaRecorder recorder = ReflectionHelpers.getField(service, "mRecorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, shadow.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AAC, shadow.getAudioEncoder());
        assertEquals(1, shadow.getAudioChannels());
        assertEquals(44100, shadow.getAudioSamplingRate());
        assertEquals(192000, shadow.getAudioEncodingBitRate());
        // The output goes into the app folder under the same digit-based name as the WAV file.
        assertTrue(shadow.getOutputPath().matches(CommonParam.APP_DIR_NAME + "/\\d{8}_\\d{9}\\.m4a"));

        // Pause, resume, pause, then close: the recorder ends released, and the result again
        // counts 2.
        activity.findViewById(R.id.button_Rec).performClick();
        deliver(service);
        activity.findViewById(R.id.button_Rec).performClick();
        deliver(service);
        activity.findViewById(R.id.button_Rec).performClick();
        deliver(service);
        activity.findViewById(R.id.button_Close).performClick();
        deliver(service);

        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("Record_Count", 0));
    }

    /**
     * Stands in for the device's recorder: prepare opens the output file, and stop fails when no
     * data has come in since start.
     */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        private long started;

        @Implementation
        protected void prepare() {
            try {
                // Opening and closing the output path creates the file, or fails when the path
                // cannot be written; sneakyThrow rethrows the checked IOException from a method
                // that does not declare it.
                new FileOutputStream(getOutputPath()).close();
            } catch (IOException e) {
                throw Util.sneakyThrow(e);
            }
            super.prepare();
        }

        @Implementation
        protected void start() {
            started = SystemClock.uptimeMillis();
            super.start();
        }

        @Implementation
        protected void stop() {
            // On the virtual clock, a stop in the same millisecond as the start means no time
            // passed, which this shadow treats as no data.
            if (SystemClock.uptimeMillis() == started) {
                throw new RuntimeException("stop failed.");
            }
            super.stop();
        }
    }

    /**
     * DeviceRecorder replaces MediaRecorder's shadow in this test alone.
     */
    @Test
    @Config(shadows = DeviceRecorder.class)
    public void anM4aTakeThatFailsLetsTheRecorderGo() throws Exception {
        // Paused and closed at once after its start: stop fails, and the recorder is released.
        MediaRecorderService service = Robolectric.buildService(MediaRecorderService.class).create().get();
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        activity.findViewById(R.id.button_Rec).performClick();
        deliver(service);
        MediaRecorder recorder = ReflectionHelpers.getField(service, "mRecorder");
        // With no deliver between these clicks, the pause and the close reach the service together
        // and the clock is unchanged since start, so stop throws.
        activity.findViewById(R.id.button_Rec).performClick();
        activity.findViewById(R.id.button_Close).performClick();
        deliver(service);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());

        // A file stands where the folder should be, so prepare fails: no recorder is kept.
        File dir = new File(CommonParam.APP_DIR_NAME);
        MainActivityTest.clearRecordings();
        // With the folder gone, createNewFile puts a plain file at its path.
        dir.delete();
        try {
            assertTrue(dir.createNewFile());
            service = Robolectric.buildService(MediaRecorderService.class).create().get();
            activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
            activity.findViewById(R.id.button_Rec).performClick();
            deliver(service);
            assertNull(ReflectionHelpers.getField(service, "mRecorder"));
        } finally {
            // Puts the folder back for the tests that follow, even if an assertion failed.
            dir.delete();
            dir.mkdirs();
        }
    }

    @Test
    public void closingTheScreenMidTakeStopsTheRecorder() {
        MediaRecorderService service = Robolectric.buildService(MediaRecorderService.class).create().get();
        ActivityController<RecordActivity> controller = Robolectric.buildActivity(RecordActivity.class).setup();
        RecordActivity activity = controller.get();
        activity.findViewById(R.id.button_Rec).performClick();
        deliver(service);
        MediaRecorder recorder = ReflectionHelpers.getField(service, "mRecorder");

        // Tearing down the screen mid-take; deliver then passes on what it sent to the service.
        controller.pause().stop().destroy();
        deliver(service);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        Handler timer = ReflectionHelpers.getField(activity, "mTimerHandler");
        // The screen's timer runnable is no longer queued on its handler.
        assertFalse(timer.hasCallbacks(ReflectionHelpers.getField(activity, "mUpdateTimer")));
    }

    @Test
    public void harmlessMistakesEndHarmlessly() throws Exception {
        // RECORD_AUDIO refused: the take makes no recorder and no reader thread.
        PreferencesSub.setIntPreference(app, "SETTING_FILE_FORMAT_INDEX", 0);
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        AudioRecordService service = Robolectric.buildService(AudioRecordService.class).create().get();
        ActivityController<RecordActivity> controller = Robolectric.buildActivity(RecordActivity.class).setup();
        RecordActivity activity = controller.get();

        activity.findViewById(R.id.button_Rec).performClick();
        deliver(service);
        // No read request within 300 ms shows that no reader thread started.
        assertFalse(mic.asked.tryAcquire(300, TimeUnit.MILLISECONDS));
        assertEquals(List.of(), uncaught);

        // Back is ignored while recording and after a take; it closes a screen with no take.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.button_Rec).performClick();
        deliver(service);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.button_Close).performClick();
        deliver(service);
        assertTrue(activity.isFinishing());

        // A fresh screen where Rec was never pressed.
        RecordActivity unused = Robolectric.buildActivity(RecordActivity.class).setup().get();
        unused.onBackPressed();
        assertTrue(unused.isFinishing());
    }

    /**
     * Builds an input device of the given type carrying the given name, as the device label shows
     * it.
     */
    private static AudioDeviceInfo microphone(int type, String name) {
        AudioDeviceInfo device = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        // The builder gives an output port with no name: make it the named input it stands for.
        Object port = ReflectionHelpers.getField(device, "mPort");
        ReflectionHelpers.setField(port, "mName", name);
        ReflectionHelpers.setField(port, "mType", AudioDeviceInfo.convertDeviceTypeToInternalInputDevice(type));
        return device;
    }

    private static void setInputs(Activity activity, List<AudioDeviceInfo> inputs) {
        // The inputs the shadow AudioManager reports to the activity.
        shadowOf((AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE)).setInputDevices(inputs);
    }

    private void plug(Activity activity, String action, List<AudioDeviceInfo> inputs) {
        // The device list changes before the broadcast, so the screen reads the new list when it
        // reacts.
        setInputs(activity, inputs);
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 1, 2, 0, 0, 0, "Maker", "USB mic",
                "1.0", new UsbConfiguration[0], "1", false, true, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        // The attach or detach broadcast carries the USB device; idling the looper delivers it.
        app.sendBroadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readsTheDeviceAgainWhenAUsbMicrophoneIsPluggedInOrOut() {
        AudioDeviceInfo builtIn = microphone(AudioDeviceInfo.TYPE_BUILTIN_MIC, "Built-in mic");
        AudioDeviceInfo usb = microphone(AudioDeviceInfo.TYPE_USB_DEVICE, "USB mic");
        ActivityController<RecordActivity> controller = Robolectric.buildActivity(RecordActivity.class);
        // Inputs are set before setup, so the label is filled from them when the screen is
        // created.
        setInputs(controller.get(), List.of(builtIn));
        RecordActivity activity = controller.setup().get();
        assertEquals("Built-in mic", text(activity, R.id.textView_DeviceInfo));

        plug(activity, UsbManager.ACTION_USB_DEVICE_ATTACHED, List.of(builtIn, usb));
        assertEquals(app.getString(R.string.ACTION_EXTERNAL_DEVICE_ATTACHED), ShadowToast.getTextOfLatestToast());
        // With both inputs present the label names the USB microphone.
        assertEquals("USB mic", text(activity, R.id.textView_DeviceInfo));

        plug(activity, UsbManager.ACTION_USB_DEVICE_DETACHED, List.of(builtIn));
        assertEquals(app.getString(R.string.ACTION_EXTERNAL_DEVICE_DETACHED), ShadowToast.getTextOfLatestToast());
        assertEquals("Built-in mic", text(activity, R.id.textView_DeviceInfo));
    }
}
