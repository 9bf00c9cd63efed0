/*
 * Records microphone PCM into a WAV file, driven by numeric commands in start intents: 1 starts, 2
 * pauses, 3 resumes and 4 stops. Start reads the sampling rate, bit depth and channel count from
 * preferences and opens the file through WaveFile. It then sizes a short buffer from the minimum
 * AudioRecord buffer and starts a reader thread. That thread loops while m_isRecording is set: it
 * reads into the shared buffer, broadcasts the largest sample value and appends samples only while
 * m_isWriting is set. Stop clears m_isRecording, releases the recorder and closes the file.
 */
package com.valsania.voicerecorder;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.Arrays;

public class AudioRecordService extends Service
{
    /**
     * Null until the permission is granted and start succeeds, and null again after stopRecording,
     * which is how onDestroy and repeated stops know there is nothing to stop.
     */
    private AudioRecord m_audioRecord = null;
    /**
     * Filled by each read on the reader thread and scanned by sendBroadCast on that same thread.
     */
    private short[] m_sInputData;
    //読み込むデータのサイズ
    private int m_iSampleSize = 0;

    /**
     * Volatile because onStartCommand changes these on the main thread while the reader thread
     * polls them.
     */
    private volatile boolean m_isRecording = false;
    /**
     * Only gates file writes, so while paused the thread keeps reading and the level meter keeps
     * moving.
     */
    private volatile boolean m_isWriting = false;

    /**
     * One instance for the service's life: each start opens a file in it with createFile, and stop
     * closes it.
     */
    private WaveFile mWaveFile;

    //コンストラクタ
    public AudioRecordService()
    {
        mWaveFile = new WaveFile();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startID)
    {
        // A sticky restart can deliver a null intent, and then no command runs.
        if (intent != null)
        {
            // A missing or unknown command (-1 by default) matches no branch and is ignored.
            int iCommand = intent.getIntExtra("REC_COMMAND", -1);
            if (iCommand == 1)
            {
                startRecording(intent);
            }
            else if(iCommand == 2){
                pauseRecording();
            }
            else if(iCommand == 3){
                resumeRecording();
            }
            else if (iCommand == 4)
            {
                stopRecording();
            }
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is controlled only through start intents.
        return null;
    }

    @Override
    public void onDestroy() {

        // Stops and closes the file when the service is destroyed while a recorder is still held.
        if(m_audioRecord != null)
            stopRecording();

        super.onDestroy();
    }

    private void startRecording(Intent intent)
    {
        int iSamplingIndex;
        int iSamplingRate;

        try
        {
            //設定の取得
            //サンプリング周波数設定の取得
            iSamplingIndex = PreferencesSub.getIntPreference(
                    this, "SETTING_SELECT_SAMPLING_RATE_WAV_INDEX", 4);

            // The preference index picks from SAMPLING_RATE_LIST; the default 4 selects 44100 Hz.
            iSamplingRate = CommonParam.SAMPLING_RATE_LIST[iSamplingIndex];

            String fName = intent.getStringExtra("REC_FILE_PATH");
            // When the file cannot be created, the method toasts and returns before any recorder
            // exists.
            if(!createWaveFile(iSamplingRate, fName)){
                Toast.makeText(this, getString(R.string.toast_permission), Toast.LENGTH_LONG).show();
                return;
            }

            //AudioRecord設定
            initAudioRecord(iSamplingRate);
            // Must follow initAudioRecord, which sets the m_iSampleSize used for the recorder's
            // buffer.
            startAudioRecord(iSamplingRate);
            // Without the permission no recorder exists, so no reader thread starts.
            if (m_audioRecord == null) {
                mWaveFile.close();
                return;
            }
            // The thread captures this local copy, so clearing the field in stopRecording does not
            // affect its reference.
            final AudioRecord audioRecord = m_audioRecord;
            // Both flags are set before the thread starts, so its first pass reads and writes.
            m_isRecording = true;
            m_isWriting = true; 	//録音処理開始

            //メイン処理
            Runnable runnable = new Runnable() {
                public void run() {
                    // Ends once stopRecording clears m_isRecording.
                    while (m_isRecording) {

                        //音声データを読み出す
                        int iRead = audioRecord.read(m_sInputData, 0, m_iSampleSize);

                        //BroadCast
                        sendBroadCast();

                        //一時停止のあとに書き込みできるように変数で制御，録音処理は動いている
                        // Only the samples that were read are written; an error code writes none.
                        if(m_isWriting && iRead > 0)
                        {
                            //ファイル出力
                            mWaveFile.addSamples(Arrays.copyOf(m_sInputData, iRead));
                        }
                    }
                }
            };
            // The reader thread keeps its own reference to the recorder, which stopRecording
            // releases and clears; a read after release returns an error code instead of throwing.
            new Thread(runnable).start();

        } catch (Exception ex) {
            // After an exception the catch block closes the file and drops any recorder.
            ex.printStackTrace();
            // A failed setup leaves no open file and no recorder for a later stop.
            mWaveFile.close();
            if (m_audioRecord != null) {
                m_audioRecord.release();
                m_audioRecord = null;
            }
        }
    }

    public void resumeRecording()
    {
        // Only re-enables writing; the reader thread never stopped.
        m_isWriting = true; 	//録音処理開始（再開）
    }

    public void pauseRecording()	//一時停止
    {
        m_isWriting = false; 	//録音処理中断（一時停止）
    }

    private void stopRecording()
    {
        // Cleared first so the reader loop ends even when there is no recorder to release.
        m_isRecording = false;

        //既にレコードが停止している場合なにもしない
        if (m_audioRecord == null)
            return;

        //レコード停止

        m_audioRecord.stop();
        m_audioRecord.release();
        m_audioRecord = null;

        // Closed after the recorder is released.
        mWaveFile.close();
    }

    //wavファイルの作成
    private boolean createWaveFile(int samplingRate, String filePath)
    {
        int iBitDepth;
        int iBitDepthIndex;
        int iChannelsIndex;
        int iChannels;

        iBitDepthIndex = PreferencesSub.getIntPreference(
                this, "SETTING_SELECT_BIT_DEPTH_WAV_INDEX", 0);
        // BIT_DEPTH_LIST has one entry, so index 0 gives 16 bits.
        iBitDepth = CommonParam.BIT_DEPTH_LIST[iBitDepthIndex];

        //チャンネル数設定の取得
        iChannelsIndex = PreferencesSub.getIntPreference(
                this, "SETTING_SELECT_CHANNELS_INDEX", 0);

        //チャンネル数の設定
        iChannels = iChannelsIndex + 1;	//チャンネル選択のインデックスは0から開始する

        //wavファイルの作成
        return mWaveFile.createFile(filePath, samplingRate, (short)iBitDepth, iChannels);
    }

    private int getChannelsType()
    {
        int iChannelsIndex;

        iChannelsIndex = PreferencesSub.getIntPreference(
                this, "SETTING_SELECT_CHANNELS_INDEX", 0);

        // Index 0 gives mono and any higher index gives stereo, which matches createWaveFile's
        // count of index + 1 for indices 0 and 1.
        return ((iChannelsIndex > 0) ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO);
    }

    //AudioRecord初期化
    private void initAudioRecord(int iSamplingRate)
    {
        int iBitDepthIndex;
        int iBufferSize;
        // Maps the bit-depth index to an encoding: 0 is 16-bit PCM, 1 and 2 are float.
        int[] arrBufferEncode = {AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_FLOAT, AudioFormat.ENCODING_PCM_FLOAT};

        //バッファーサイズの取得
        iBitDepthIndex = PreferencesSub.getIntPreference(this,
                "SETTING_SELECT_BIT_DEPTH_WAV_INDEX", 0);

        // getMinBufferSize returns a size in bytes.
        iBufferSize = AudioRecord.getMinBufferSize(
                iSamplingRate, getChannelsType(), arrBufferEncode[iBitDepthIndex]);

        // Halves the byte count to get a count of 16-bit shorts; for example, 3584 bytes gives
        // 1792 shorts.
        m_iSampleSize = iBufferSize / 2;
        m_sInputData = new short[m_iSampleSize];
    }

    //AudioRecord開始
    private void startAudioRecord(int iSamplingRate)
    {
        //録音権限がない場合は何もしない
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED) {
            // Without the permission m_audioRecord stays null, and startRecording starts no
            // reader thread.
            return;
        }
        int iBitDepthIndex;
        int[] arrBufferEncode = {AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_FLOAT, AudioFormat.ENCODING_PCM_FLOAT};

        //ビット深度設定の取得
        iBitDepthIndex = PreferencesSub.getIntPreference(this,
                "SETTING_SELECT_BIT_DEPTH_WAV_INDEX", 0);

        // m_iSampleSize*2 turns the short count back into bytes, about the minimum size found
        // earlier.
        m_audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                iSamplingRate, getChannelsType(), arrBufferEncode[iBitDepthIndex], m_iSampleSize*2);

        m_audioRecord.startRecording();
    }

    protected void sendBroadCast()
    {
        // Starts at 0, so a buffer holding only negative samples reports 0.
        int iMaxAmplitude = 0;
        int iVal;
        int i;

        // When recording has ended, the broadcast carries 0.
        if(m_isRecording)
        {
            for(i=0;i < m_iSampleSize;i++)
            {
                iVal = m_sInputData[i];
                iMaxAmplitude = (iMaxAmplitude < iVal) ? iVal : iMaxAmplitude;
            }
        }

        Intent intent = new Intent();
        intent.putExtra("MaxAmplitude", iMaxAmplitude);
        // The receivers that MyAudioRecord and MyMediaRecorder register listen for UPDATE_ACTION.
        intent.setAction("UPDATE_ACTION");
        getBaseContext().sendBroadcast(intent);
    }
}
