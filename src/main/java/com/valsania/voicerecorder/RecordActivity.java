/*
 * Records audio into a new timestamped file in one of two formats picked from stored preferences:
 * index 0 drives MyAudioRecord, and any other index drives MyMediaRecorder. The record button
 * toggles between starting a take and pausing it. A timer Handler adds up elapsed time across
 * takes, and a second Handler turns amplitude messages into level-meter updates. A USB broadcast
 * receiver refreshes the input-device label whenever a device is attached or detached. Done
 * returns the take count to the caller, and on creation the screen requests audio permission and,
 * below Android 13, storage permission.
 */
package com.valsania.voicerecorder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Start, pause and stop calls and receiver unregistration all branch on m_iSelectFileFormatIndex,
 * because only one of the two recorders is ever created.
 */
public class RecordActivity extends AppCompatActivity {

    /**
     * Created and registered in getDeviceInfoRealTime during onCreate; unregistered in onDestroy.
     */
    private BroadcastReceiver m_usbReceiver;    // 外部デバイス

    /**
     * Exactly one of these two is non-null, chosen by m_iSelectFileFormatIndex in onCreate, so
     * every call must go through the same index check.
     */
    private MyAudioRecord myAudioRecord;
    private MyMediaRecorder myMediaRecorder;

    /**
     * Indexes the two-entry label arrays built in onCreate; 0 selects MyAudioRecord, any other
     * value MyMediaRecorder.
     */
    private int m_iSelectFileFormatIndex;

    /**
     * True from a start click until the next pause click; while true, back presses are swallowed
     * and Done does nothing.
     */
    private boolean m_isRecording = false;
    /**
     * Counts completed takes, one per pause click; sent back as "Record_Count" and checked by the
     * back handler and onDestroy.
     */
    private int m_iRecordCnt = 0;
    private TextView mTextView_TimeStamp;

    private LevelMeterView mLevelMeterView;
    /**
     * Request codes matched in onRequestPermissionsResult to tell the audio request from the
     * storage request.
     */
    private static final int MY_PERMISSION_REQUEST_RECORD_AUDIO = 1000;
    private static final int MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 1001;

    // 録音時の音量
    private final Handler mUpdateHandler = new Handler() {
        // Called with messages from the recorder that was given this handler; e.g. an
        // "iMaxAmplitude" of 16384 gives 16384 / 32767 ≈ 0.5 on the meter, and a message without
        // that key reads as 0.
        public void handleMessage(Message msg) {

            int iMaxAmplitude = msg.getData().getInt("iMaxAmplitude");
            float fLevel = (float)iMaxAmplitude / Short.MAX_VALUE;

            mLevelMeterView.setLevel(fLevel);
        }
    };

    // Timer
    private Handler mTimerHandler = new Handler();
    /**
     * Uptime at the latest start click; set back to 0 on pause.
     */
    private long m_lStartTime = 0L;
    /**
     * Length of the running take as of the last timer tick; added into m_lTimeBeforePause on
     * pause.
     */
    private long m_lTimeInMilliseconds = 0L;
    /**
     * Sum of all earlier takes, so the display keeps counting up across pauses instead of
     * restarting at zero.
     */
    private long m_lTimeBeforePause = 0L;
    /**
     * Redraws the elapsed-time label as mm:ss.cc. Time recorded before a pause is kept in
     * m_lTimeBeforePause, and the running segment is measured from m_lStartTime.
     */
    private Runnable mUpdateTimer = new Runnable() {
        @SuppressLint("SetTextI18n")
        public void run() {
            // uptimeMillis does not advance while the device is in deep sleep, so such time is not
            // counted.
            m_lTimeInMilliseconds = SystemClock.uptimeMillis() - m_lStartTime;

            long lUpdateTime = m_lTimeBeforePause + m_lTimeInMilliseconds;
            // Worked example: 125678 ms gives iSecs 125 and iMs 678, then 67 hundredths; 125 s
            // becomes 2 min 5 s, so the label reads "02:05.67".
            int iSecs = (int) (lUpdateTime / 1000);
            int iMs = (int) (lUpdateTime - iSecs * 1000);
            iMs = iMs / 10;

            int iMins = iSecs / 60;
            iSecs = iSecs % 60;
            if(mTextView_TimeStamp != null){
                mTextView_TimeStamp.setText(String.format("%02d", iMins) + ":"
                        + String.format("%02d", iSecs) + "."
                        + String.format("%02d", iMs));
            }
            // A zero delay re-queues the runnable on every pass of the main looper until
            // removeCallbacks runs in the pause branch or in onDestroy.
            mTimerHandler.postDelayed(this, 0);
        }
 
    };

    /***********************************************************************************************
     * 初回起動処理
     **********************************************************************************************/
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        // The default of 1 selects the MyMediaRecorder path when no format has been saved yet.
        int iSelectFileFormatIndex = PreferencesSub.getIntPreference(RecordActivity.this, "SETTING_FILE_FORMAT_INDEX", 1);                 // 録音ファイル形式
        int iSelectChannelsIndex = PreferencesSub.getIntPreference(RecordActivity.this, "SETTING_SELECT_CHANNELS_INDEX", 0);           // チャンネル数
        // One sampling-rate index is kept per format, and the file format index picks which one is
        // shown.
        int[] iSelectSamplingRateIndex = new int[2];
        iSelectSamplingRateIndex[0] = PreferencesSub.getIntPreference(RecordActivity.this, "SETTING_SELECT_SAMPLING_RATE_WAV_INDEX", 4);   // サンプリングレート(wav)
        iSelectSamplingRateIndex[1] = PreferencesSub.getIntPreference(RecordActivity.this, "SETTING_SELECT_SAMPLING_RATE_M4A_INDEX", 4);   // サンプリングレート(m4a)
        // The bit-depth index applies only to format 0 and the bit-rate index only to the other
        // format; each indexes a CommonParam list.
        int iSelectBitDepthIndex = PreferencesSub.getIntPreference(RecordActivity.this, "SETTING_SELECT_BIT_DEPTH_WAV_INDEX", 0);              // Wavビット深度
        int iSelectBitRateIndex = PreferencesSub.getIntPreference(RecordActivity.this, "SETTING_SELECT_BIT_RATE_M4A_INDEX", 2);              // M4Abitレート

        m_iSelectFileFormatIndex = iSelectFileFormatIndex;

        // 設定値表示用文字列
        // 録音ファイル形式
        String[] fileFormat = new String[2];
        // These two labels also serve as the file extensions appended in startRecord.
        fileFormat[0] = getString(R.string.Settings_01_00_00);
        fileFormat[1] = getString(R.string.Settings_01_00_01);

        // 録音チャンネル数
        String[] channels = new String[2];
        channels[0] = getString(R.string.Settings_01_01_00);
        channels[1] = getString(R.string.Settings_01_01_01);

        // 録音サンプリングレート
        String samplingRate = String.valueOf(CommonParam.SAMPLING_RATE_LIST[iSelectSamplingRateIndex[iSelectFileFormatIndex]]) + " Hz";

        // 録音ビット深度
        String[] bitDepth = new String[3];
        bitDepth[0] = getString(R.string.Setting_01_03);
        bitDepth[1] = String.valueOf(CommonParam.BIT_DEPTH_LIST[iSelectBitDepthIndex]);
        bitDepth[2] = "bit";

        String[] bitRate = new String[3];
        bitRate[0] = getString(R.string.Setting_01_04);
        // Integer division, e.g. 128000 becomes 128; any remainder below 1000 is dropped.
        bitRate[1] = String.valueOf(CommonParam.BIT_RATE_LIST[iSelectBitRateIndex] / 1000); // kbps変換
        bitRate[2] = "kbps";

        String strbit = "";
        // Only the quality setting of the active format is listed: bit depth for 0, bit rate
        // otherwise.
        if(iSelectFileFormatIndex == 0){
            strbit = bitDepth[0] + " : " + bitDepth[1] + " " + bitDepth[2];
        }else {
            strbit = bitRate[0] + " : " + bitRate[1] + " " + bitRate[2];
        }

        // タイトル
        setTitle(R.string.Btn_Record);

        // The callback is always enabled, so the default back action never runs. When not
        // recording it finishes only if no take was made; after a take, back is swallowed and the
        // screen can be left only through Done, which returns the count.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed(){
                if(m_isRecording){
                    return;
                }

                if(m_iRecordCnt == 0){
                    // No setResult here, so the caller gets the default RESULT_CANCELED.
                    finish();
                }

            }
        });

        // The level handler is handed to the chosen recorder and detached again through
        // unregisterUpdateReceiver in onDestroy.
        if(m_iSelectFileFormatIndex == 0){
            myAudioRecord = new MyAudioRecord();
            myAudioRecord.setContext(RecordActivity.this);
            myAudioRecord.setUpdateReceiver();
            myAudioRecord.registerUpdateReceiver(mUpdateHandler);
        }else{
            myMediaRecorder = new MyMediaRecorder();
            myMediaRecorder.setContext(RecordActivity.this);
            myMediaRecorder.setUpdateReceiver();
            myMediaRecorder.registerUpdateReceiver(mUpdateHandler);
        }

        // Channels are shown as index plus one, e.g. index 1 reads "2 ch" followed by its label.
        String strInfo = getString(R.string.Setting_01_00) + " : " + fileFormat[iSelectFileFormatIndex] + "\n" +
                getString(R.string.Setting_01_01) + " : " + (iSelectChannelsIndex + 1) + " ch (" + channels[iSelectChannelsIndex] + ")" + "\n" +
                getString(R.string.Setting_01_02) + " : " + samplingRate + "\n" +
                strbit;
        TextView textView_file_info = findViewById(R.id.textView_FileInfo);
        textView_file_info.setText(strInfo);

        mTextView_TimeStamp = findViewById(R.id.textView_TimeStamp);
        // Matches the mm:ss.cc form the timer writes.
        mTextView_TimeStamp.setText("00:00.00");

        mLevelMeterView = findViewById(R.id.levelMeterView_L);

        // 「done」ボタン
        Button button_Close       = findViewById(R.id.button_Close);
        button_Close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Done is also disabled while recording; this guard covers any click that still
                // arrives.
                if(m_isRecording)return;
                // Reached only after a pause, or before any take, so stopRecord finalises the
                // paused take before the count is returned.
                stopRecord();
                Intent intent = new Intent();
                intent.putExtra("Record_Count", m_iRecordCnt);

                // RESULT_OK is sent even when the count is 0.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // The same blue is restored in the pause branch when Done is re-enabled.
        button_Close.setTextColor(Color.rgb(15,175,255));

        // 画像ボタン
        final int[] iResButtonRecStart = new int[] {R.drawable.btn_record_start_off, R.drawable.btn_record_start_on};
        // Each pair holds the released image at 0 and the pressed image at 1; the touch listener
        // picks the pair from m_isRecording.
        final int[] iResButtonRecStop = new int[] {R.drawable.btn_record_stop_off, R.drawable.btn_record_stop_on};

        final ImageButton button_Rec      = findViewById(R.id.button_Rec);
        button_Rec.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if(!m_isRecording) {
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        ImageButton imageButton = (ImageButton) v;
                        imageButton.setImageResource(iResButtonRecStart[1]);    // 録音開始ON

                    } else if (e.getAction() == MotionEvent.ACTION_UP){
                        ImageButton imageButton = (ImageButton) v;
                        imageButton.setImageResource(iResButtonRecStart[0]);    // 録音開始OFF
                    }
                }else{
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        ImageButton imageButton = (ImageButton) v;
                        imageButton.setImageResource(iResButtonRecStop[1]);     // 録音停止ON
                    } else if (e.getAction() == MotionEvent.ACTION_UP){
                        ImageButton imageButton = (ImageButton) v;
                        imageButton.setImageResource(iResButtonRecStop[0]);     // 録音停止OFF
                    }
                }
                // Returning false leaves the touch unconsumed, so the click listener still fires
                // after ACTION_UP and sets the image for the new state.
                return false;
            }
        });
        button_Rec.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each start begins a new timestamped file. The timer restarts from now, but
                // earlier paused time carries over through m_lTimeBeforePause.
                if(!m_isRecording){
                    // The file is started before the timer, so the displayed time begins after
                    // recorder setup.
                    startRecord();
                    m_lStartTime = SystemClock.uptimeMillis();
                    mTimerHandler.postDelayed(mUpdateTimer, 0);
                    m_isRecording = true;

                    button_Close.setTextColor(Color.DKGRAY);
                    button_Close.setBackgroundResource(R.drawable.button_design_finish_gray);

                    // Disabling Done while recording keeps a running take from being closed
                    // through the result path.
                    button_Close.setEnabled(false);

                    ImageButton imageButton = (ImageButton) v;
                    imageButton.setImageResource(iResButtonRecStop[0]);     // 録音停止OFF

                }else{
                    pauseRecord();

                    // Adds the running segment as last measured by the timer, e.g. 1500 ms earlier
                    // plus 2300 ms gives 3800, so the next start shows from 00:03.80.
                    m_lTimeBeforePause += m_lTimeInMilliseconds;
                    mTimerHandler.removeCallbacks(mUpdateTimer);
                    m_lStartTime = 0L;
                    m_lTimeInMilliseconds = 0L;

                    m_isRecording = false;
                    // Each pause counts as one finished take.
                    m_iRecordCnt ++;

                    button_Close.setTextColor(Color.rgb(15,175,255));
                    button_Close.setBackgroundResource(R.drawable.button_design_finish_blue);
                    button_Close.setEnabled(true);

                    ImageButton imageButton = (ImageButton) v;
                    imageButton.setImageResource(iResButtonRecStart[0]);    // 録音開始OFF

                }
                // Runs on both branches, so the label reads Done from the first click onward.
                button_Close.setText(getString(R.string.Btn_Done));
            }

        });

        // マイク関連
        getAudioDeviceInfo();
        // The USB receiver is registered here and stays registered until onDestroy.
        getDeviceInfoRealTime();
        // Permissions are requested after the UI is built; the storage request follows only after
        // audio is granted.
        checkMultiPermissions();

        // ads
        AdView adView = findViewById(R.id.adView);
        // 広告ロード
        adView.loadAd(new AdRequest.Builder().build());

    }   // onCreate 終わり

    /***********************************************************************************************
     * 外部マイク
     **********************************************************************************************/
    private void getDeviceInfoRealTime(){
        // 外部デバイス
        m_usbReceiver =new BroadcastReceiver()
        {
            // Attach and detach take the same steps: show a toast, then rebuild the device label.
            // Broadcasts with no action or no device extra are ignored.
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                if (action != null) {
                    if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                        final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        if (device != null) {
                            // The device list is re-read 300 ms after the broadcast, and the sleep
                            // runs on the UI thread; an interrupt is rethrown unchecked.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(300);  // ディレイ
                                    } catch (InterruptedException e) {
                                        throw new RuntimeException(e);
                                    }
                                    Toast.makeText(getApplicationContext(), getString(R.string.ACTION_EXTERNAL_DEVICE_ATTACHED), Toast.LENGTH_SHORT).show();
                                    getAudioDeviceInfo();
                                }
                            });
                        }

                    } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                        final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        if (device != null) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(300);  // ディレイ
                                    } catch (InterruptedException e) {
                                        throw new RuntimeException(e);
                                    }
                                    Toast.makeText(getApplicationContext(), getString(R.string.ACTION_EXTERNAL_DEVICE_DETACHED), Toast.LENGTH_SHORT).show();
                                    getAudioDeviceInfo();
                                }
                            });

                        }
                    }
                }
            }
        };

        IntentFilter filter_usb = new IntentFilter();
        filter_usb.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter_usb.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // Both USB actions share one filter and one receiver.
        registerReceiver(m_usbReceiver, filter_usb);
    }

    /***********************************************************************************************
     * Audio Device
     **********************************************************************************************/
    private void getAudioDeviceInfo(){

        // Rebuilt from scratch on each call, so a detached device drops out of the label.
        List<AudioDeviceItem> deviceList = new ArrayList<>();
        boolean isExternalConnect = false;
        AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        // Only input devices are listed.
        AudioDeviceInfo[] audioDeviceInfo = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);

        String strAddress;
        for (final AudioDeviceInfo deviceInfo : audioDeviceInfo) {
            // Devices with an empty product name are skipped and never shown.
            if(deviceInfo.getProductName().length() > 0) {
                int iType = deviceInfo.getType();
                switch (iType) {
                    // Only these four input types are kept; all other types are ignored.
                    case AudioDeviceInfo.TYPE_WIRED_HEADSET:         // 3
                    case AudioDeviceInfo.TYPE_USB_HEADSET:           // 22
                    case AudioDeviceInfo.TYPE_USB_DEVICE:            // 11
                    case AudioDeviceInfo.TYPE_BUILTIN_MIC:           // 15
                    {
                        strAddress = "";
                        // getAddress exists only from API 28, so older systems store an empty
                        // address.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            strAddress = deviceInfo.getAddress();
                        }
                        deviceList.add(new AudioDeviceItem(deviceInfo.getProductName().toString(), deviceInfo.getType(), strAddress));
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        String strDevice = "";
        for(int i=0; i<deviceList.size(); i++){
            // The first external device in list order wins over the built-in mic, e.g. [built-in
            // mic, USB headset] shows the headset name.
            if((deviceList.get(i).iType == AudioDeviceInfo.TYPE_USB_DEVICE) ||
                    (deviceList.get(i).iType == AudioDeviceInfo.TYPE_USB_HEADSET)||
                    (deviceList.get(i).iType == AudioDeviceInfo.TYPE_WIRED_HEADSET)){
                strDevice = deviceList.get(i).strProductName;
                isExternalConnect = true;
                break;
            }
        }

        // 外部デバイスが無い場合は内蔵マイク
        if(!isExternalConnect){
            for (int i = 0; i < deviceList.size(); i++) {
                if (deviceList.get(i).iType == AudioDeviceInfo.TYPE_BUILTIN_MIC) {
                    strDevice = deviceList.get(i).strProductName;
                    break;
                }
            }
        }

        TextView textView_DeviceInfo = findViewById(R.id.textView_DeviceInfo);
        textView_DeviceInfo.setText(strDevice);
    }

    /***********************************************************************************************
     * パーミッション取得
     **********************************************************************************************/
    // パーミッション確認
    private void checkMultiPermissions() {

        // audio
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult, which chains the storage request.
            requestPermissions(
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    MY_PERMISSION_REQUEST_RECORD_AUDIO);

        } else {
            // Storage permission is requested only below API 33 (TIRAMISU).
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                // write external
                checkPermissionWriteExternalStorage();
            }
        }

    }

    private void checkPermissionWriteExternalStorage() {

        // write external
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
        }

    }

    // パーミッション設定
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The current permission state is re-read instead of using grantResults, so an empty
        // result array is handled too.
        if (requestCode == MY_PERMISSION_REQUEST_RECORD_AUDIO) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
                    checkPermissionWriteExternalStorage();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Failed record audio permission.", Toast.LENGTH_SHORT).show();
            }
        }

        // Only a refusal is reported; a grant needs no further step.
        if (requestCode == MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Failed write external strage permission.", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /***********************************************************************************************
     * 録音関連
     **********************************************************************************************/
    private void startRecord(){

        Date date = new Date();
        // A fixed locale keeps the digits the same on every device, and the millisecond field
        // separates starts in different milliseconds, e.g. a start at 14:03:07.250 gives a name
        // ending in _140307250 followed by the format extension.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.JAPAN);
        String strRecNewFile;

        if(m_iSelectFileFormatIndex == 0){
            strRecNewFile = simpleDate.format(date) + "." + getString(R.string.Settings_01_00_00);
            myAudioRecord.startRecord(strRecNewFile);
        } else {
            strRecNewFile = simpleDate.format(date) + "." + getString(R.string.Settings_01_00_01);
            myMediaRecorder.startRecord(strRecNewFile);
        }
    }

    /**
     * Like startRecord and stopRecord, this forwards to whichever recorder was created for the
     * format.
     */
    private void pauseRecord(){
        if(m_iSelectFileFormatIndex == 0){
            myAudioRecord.pauseRecord();
        } else {
            myMediaRecorder.pauseRecord();
        }
    }

    private void stopRecord(){
        if(m_iSelectFileFormatIndex == 0){
            myAudioRecord.stopRecord();
        } else {
            myMediaRecorder.stopRecord();
        }
    }

    /***********************************************************************************************
     * ライフサイクル
     **********************************************************************************************/
    @Override
    protected void onRestart() {
        // These lifecycle overrides only call super; all setup happens in onCreate and all
        // teardown in onDestroy.
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A take still running or paused when the screen goes, e.g. on rotation, is stopped so the
        // microphone is freed; the timer and the receivers go with the screen.
        if(m_isRecording || m_iRecordCnt > 0){
            stopRecord();
        }
        mTimerHandler.removeCallbacks(mUpdateTimer);
        // Matches the registerReceiver call in getDeviceInfoRealTime.
        unregisterReceiver(m_usbReceiver);
        // The same index check as in onCreate, so only the recorder that exists is called.
        if(m_iSelectFileFormatIndex == 0){
            myAudioRecord.unregisterUpdateReceiver();
        } else {
            myMediaRecorder.unregisterUpdateReceiver();
        }
        super.onDestroy();
    }

    /***********************************************************************************************
     * 内部クラス
     **********************************************************************************************/
    private class AudioDeviceItem {
        /**
         * Holds one input's name, type constant and address as collected in getAudioDeviceInfo;
         * only the name and type are used to choose the label.
         */
        public String strProductName;    // デバイス名
        public int iType;                // デバイスタイプ
        public String strAddress;

        public AudioDeviceItem(String strProductName, int iType, String strAddress) {
            this.strProductName = strProductName;
            this.iType = iType;
            this.strAddress = strAddress;
        }
    }

}
