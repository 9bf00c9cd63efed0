package com.valsania.voicerecorder;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes a PCM WAV file: a 44-byte RIFF/WAVE header, then the samples as 16-bit little-endian.
 * The reader thread of AudioRecordService appends while the service may close, so each method
 * holds the lock, and appending to a closed file does nothing.
 */
public class WaveFile
{
    private static final int HEADER_SIZE = 44;

    private RandomAccessFile mFile = null;
    private int m_iDataSize = 0;

    public synchronized boolean createFile(String path, int samplingRate, short bitDepth, int channels)
    {
        // Bytes per sample frame. For example, 1 channel at 16 bit gives 2, and the byte rate at
        // 44100 Hz is 88200.
        short sBlockAlign = (short) (channels * bitDepth / 8);
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size starts at 36 and the data size at 0. close writes the real sizes once the
        // sample count is known.
        header.put("RIFF".getBytes()).putInt(HEADER_SIZE - 8).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels);
        header.putInt(samplingRate).putInt(samplingRate * sBlockAlign).putShort(sBlockAlign).putShort(bitDepth);
        header.put("data".getBytes()).putInt(0);
        try
        {
            mFile = new RandomAccessFile(path, "rw");
            // Truncates a file left from before, so no old bytes follow the new samples.
            mFile.setLength(0);
            mFile.write(header.array());
            m_iDataSize = 0;
            return true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            mFile = null;
            return false;
        }
    }

    public synchronized void addSamples(short[] data)
    {
        if (mFile == null)
            return;

        // Each 16-bit sample takes two bytes.
        ByteBuffer buffer = ByteBuffer.allocate(data.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        buffer.asShortBuffer().put(data);
        try
        {
            mFile.write(buffer.array());
            m_iDataSize += data.length * 2;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes the RIFF and data sizes into the header and closes the file.
     */
    public synchronized void close()
    {
        if (mFile == null)
            return;

        try
        {
            ByteBuffer size = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
            // The RIFF size is at offset 4 and the data size at offset 40. For example, 1000
            // samples give data 2000 and RIFF 2036.
            mFile.seek(4);
            mFile.write(size.putInt(0, HEADER_SIZE - 8 + m_iDataSize).array());
            mFile.seek(40);
            mFile.write(size.putInt(0, m_iDataSize).array());
            mFile.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Cleared even if the writes failed, so later appends and closes do nothing.
        mFile = null;
    }
}
