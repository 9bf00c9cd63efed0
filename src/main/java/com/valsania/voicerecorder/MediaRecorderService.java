/*
 * Records microphone audio to an AAC-encoded MPEG-4 file with MediaRecorder, driven by the same
 * numeric commands as the WAV service: 1 starts, 2 pauses, 3 resumes and 4 stops. Start reads the
 * channel count, sampling rate and bit rate from preferences, then configures, prepares and starts
 * the recorder. While recording, a runnable on a main-looper Handler broadcasts getMaxAmplitude
 * every 100 ms; pause removes it and resume posts a new one. mRecorder is null whenever nothing is
 * recording, and every command but start checks for that.
 */
package com.valsania.voicerecorder;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

public class MediaRecorderService extends Service
{
    /**
     * Null when idle; the other commands and onDestroy test it.
     */
    private MediaRecorder mRecorder = null;
    /**
     * Made in onCreate on the main looper, so level updates run on the main thread.
     */
    private Handler mHandler;
    /**
     * Holds the latest level runnable, so stopLevelMeter can remove it.
     */
    private Runnable mRunnable;

    public MediaRecorderService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A sticky restart can deliver a null intent, and then no command runs.
        if (intent != null)
        {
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
    public void onDestroy() {

        // Stops the recorder when the service ends while it is still held.
        if(mRecorder != null)
            stopRecording();

        super.onDestroy();
    }

    private void startRecording(Intent intent)
    {
        int iSamplingRate;
        int iSamplingRateIndex;
        int iBitRate;
        int iBitRateIndex;
        int iChannels;
        int iChannelsIndex;

        //設定の取得
        //チャンネル数設定の取得
        iChannelsIndex = PreferencesSub.getIntPreference(
                this, "SETTING_SELECT_CHANNELS_INDEX", 0);

        // Index 0 gives 1 channel and index 1 gives 2.
        iChannels = iChannelsIndex + 1;	//チャンネル選択のインデックスは0から開始する

        //サンプリング周波数設定の取得
        iSamplingRateIndex = PreferencesSub.getIntPreference(
                this, "SETTING_SELECT_SAMPLING_RATE_M4A_INDEX", 4);

        // The default index 4 selects 44100 Hz.
        iSamplingRate = CommonParam.SAMPLING_RATE_LIST[iSamplingRateIndex];

        //ビットレート設定の取得
        iBitRateIndex = PreferencesSub.getIntPreference(
                this, "SETTING_SELECT_BIT_RATE_M4A_INDEX", 2);

        // The default index 2 selects 192000 bits per second.
        iBitRate = CommonParam.BIT_RATE_LIST[iBitRateIndex];

        String fName = intent.getStringExtra("REC_FILE_PATH");

        try
        {
            mRecorder = new MediaRecorder();
            // MediaRecorder needs this order: source, then output format, then encoder and output
            // file, all before prepare.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(fName);		//作成するファイル名を指定

            mRecorder.setAudioChannels(iChannels);

            mRecorder.setAudioSamplingRate(iSamplingRate);
            mRecorder.setAudioEncodingBitRate(iBitRate);

            // prepare must come before start.
            mRecorder.prepare();
            mRecorder.start();

            //マイクから取り込んだ音声データの最大値を求める
            startLevelMeter();		//レベルメーター更新を開始
        }
        catch (Exception e) {
            // A recorder that failed to set up is let go, so no later command uses it.
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
        }
    }

    public void resumeRecording()
    {
        try {
            if(mRecorder != null)
            {
                // Resume restarts the level updates that pauseRecording removed.
                mRecorder.resume();
                startLevelMeter();	//レベルメーター更新を開始
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void pauseRecording()	//一時停止
    {
        try {
            if(mRecorder != null)
            {
                // The meter stops before the pause so no more level broadcasts go out.
                stopLevelMeter();	//レベルメーター更新を中断
                mRecorder.pause();	//録音を一時停止
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void stopRecording()
    {
        //既にレコードが停止している場合なにもしない
        if(mRecorder == null)
            return;

        //レコード停止
        stopLevelMeter();
        // stop() throws when no data came in since start; the recorder is released all the same.
        try {
            mRecorder.stop();
        }
        catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Released whether or not stop threw, and nulled so later commands do nothing.
        mRecorder.release();
        mRecorder = null;
    }

    private void updateLevelMeter()
    {
        int iMaxAmplitude = 0;
        // getMaxAmplitude reports the peak since its previous call, so each 100 ms update gives
        // that interval's peak; when there is no recorder the value is 0.
        if (mRecorder != null)
            iMaxAmplitude = mRecorder.getMaxAmplitude();

        Intent intent = new Intent();
        intent.putExtra("MaxAmplitude", iMaxAmplitude);
        intent.setAction("UPDATE_ACTION");
        // The receiver that MyMediaRecorder registers listens for UPDATE_ACTION.
        getBaseContext().sendBroadcast(intent);
    }

    protected void startLevelMeter() {
        // Each call replaces mRunnable, so stopLevelMeter removes only the latest chain.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                updateLevelMeter();
                // Reposts itself every 100 ms until stopLevelMeter runs.
                mHandler.postDelayed(mRunnable, 100);
            }
        };
        // The first update runs on the next pass of the main loop, without the 100 ms delay.
        mHandler.post(mRunnable);
    }

    protected void stopLevelMeter()
    {
        // Removes pending posts of the current runnable only.
        mHandler.removeCallbacks(mRunnable);        // レベルメーター更新ハンドルを削除
    }

}
