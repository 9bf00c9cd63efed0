/*
 * Drives AudioRecordService with start intents and passes its level broadcasts to a Handler. The
 * first startRecord sends the start command with a path in the recordings folder, and later calls
 * send resume. pauseRecord sends pause, and stopRecord sends stop, stops the service and resets so
 * the next startRecord opens a new file. setContext must come before any other call, and
 * setUpdateReceiver before registerUpdateReceiver, which supplies the Handler that gets each peak
 * value as a Message.
 */
package com.valsania.voicerecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;

public class MyAudioRecord
{
    private Context mContext;
    private UpdateReceiver mUpdateReceiver;
    /**
     * True until the first start and set back by stopRecord; it decides between the start and
     * resume commands.
     */
    private boolean m_isFirstRecord;

    public MyAudioRecord()
    {
        m_isFirstRecord = true;
    }

    public void setContext(Context context)
    {
        mContext = context;
    }

    public void startRecord(String fileName)
    {
        if(m_isFirstRecord)
        {
            File recordDir = new File(CommonParam.APP_DIR_NAME);

            if (!recordDir.exists())
            {
                // mkdir creates only the last folder, so the Downloads directory must already
                // exist.
                recordDir.mkdir();  //フォルダ作成
            }
            File recordFile = new File(recordDir, fileName); //名前をつけて保存
            String recFilePath = recordFile.getAbsolutePath();

            Intent intent = new Intent(mContext, AudioRecordService.class);
            intent.putExtra("REC_FILE_PATH", recFilePath);
            intent.putExtra("REC_COMMAND", 1);
            // Creates the service if needed and delivers command 1 with the file path to
            // onStartCommand.
            mContext.startService(intent);

            m_isFirstRecord = false;
        }
        else	//録音再開
        {
            Intent intent = new Intent(mContext, AudioRecordService.class);
            // Command 3 only sets the service's writing flag again.
            intent.putExtra("REC_COMMAND", 3);
            mContext.startService(intent);
        }
    }

    public void pauseRecord()
    {
        Intent intent = new Intent(mContext, AudioRecordService.class);
        intent.putExtra("REC_COMMAND", 2);	//録音一時停止
        mContext.startService(intent);
    }

    public void stopRecord()
    {
        Intent intent = new Intent(mContext, AudioRecordService.class);
        intent.putExtra("REC_COMMAND", 4);    //録音停止
        // The stop command goes out before stopService; if the service still holds a recorder when
        // it is destroyed, onDestroy stops it as well.
        mContext.startService(intent);
        mContext.stopService(intent);
        // The next startRecord sends a fresh start command.
        m_isFirstRecord = true;
    }

    //ブロードキャスト受信設定
    public void setUpdateReceiver()
    {
        // Each call makes a new receiver, and unregisterUpdateReceiver removes only the latest
        // one.
        mUpdateReceiver = new UpdateReceiver();		//ブロードキャスト受信設定
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UPDATE_ACTION");

        // Android 13 and later need an explicit export flag when registering a receiver at
        // runtime; only this app's service sends the levels, so other apps are kept out.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            mContext.registerReceiver(
                    mUpdateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            mContext.registerReceiver(mUpdateReceiver, intentFilter);	//ブロードキャスト登録
        }
    }

    //ブロードキャスト受信を解除
    public void unregisterUpdateReceiver()
    {
        // Needs a receiver registered by setUpdateReceiver; unregistering one that is not
        // registered throws IllegalArgumentException.
        mContext.unregisterReceiver(mUpdateReceiver);
    }

    //ブロードキャスト受信を登録
    public void registerUpdateReceiver(Handler handler)
    {
        // Needs setUpdateReceiver first, because mUpdateReceiver is null until then.
        mUpdateReceiver.registerHandler(handler);
    }

    protected class UpdateReceiver extends BroadcastReceiver	//レベル更新受信クラス
    {
        /**
         * Null until registerHandler runs; broadcasts that arrive before then are dropped.
         */
        public Handler mHandler;

        @Override
        public void onReceive(Context context, Intent intent)
        {

            Bundle extras = intent.getExtras();

            // Reads the services' "MaxAmplitude" key and passes the value on under
            // "iMaxAmplitude".
            int iMaxAmplitude = extras.getInt("MaxAmplitude");		//ブロードキャスト経由で録音データの最大値を受信

            if(mHandler != null)
            {
                Message message = new Message();
                Bundle data = new Bundle();
                data.putInt("iMaxAmplitude", iMaxAmplitude);
                message.setData(data);
                // The message is handled on the Handler's own thread.
                mHandler.sendMessage(message);
            }
        }

        public void registerHandler(Handler handler)
        {
            mHandler = handler;
        }
    }


}
