/*
 * Plain JUnit tests for WaveFile with no Robolectric. A file is written into a temporary folder,
 * then its bytes are read back as little-endian fields at fixed header offsets. The tests also
 * check that calls after close or after a failed create throw nothing.
 */
package com.valsania.voicerecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

public class WaveFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesHeaderSamplesAndSizes() throws Exception {
        File file = new File(folder.getRoot(), "take.wav");
        WaveFile wave = new WaveFile();
        assertTrue(wave.createFile(file.getPath(), 48000, (short) 16, 2));
        wave.addSamples(new short[]{1, -2});
        wave.addSamples(new short[]{0x1234});
        wave.close();
        // A sample added after close must not reach the file, as the size checked below shows.
        wave.addSamples(new short[]{7});

        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // A 44-byte header plus 3 samples of 2 bytes each.
        assertEquals(44 + 6, b.limit());
        assertEquals("RIFF", new String(b.array(), 0, 4));
        // The RIFF size counts everything after its first 8 bytes.
        assertEquals(36 + 6, b.getInt(4));
        assertEquals("WAVEfmt ", new String(b.array(), 8, 8));
        assertEquals(16, b.getInt(16));
        assertEquals(1, b.getShort(20));
        assertEquals(2, b.getShort(22));
        assertEquals(48000, b.getInt(24));
        // Byte rate is 48000 × 2 channels × 2 bytes = 192000.
        assertEquals(48000 * 4, b.getInt(28));
        assertEquals(4, b.getShort(32));
        assertEquals(16, b.getShort(34));
        assertEquals("data", new String(b.array(), 36, 4));
        assertEquals(6, b.getInt(40));
        // -2 is 0xFFFE, stored low byte first as FE FF; 0x1234 becomes 34 12.
        assertArrayEquals(new byte[]{1, 0, (byte) 0xFE, (byte) 0xFF, 0x34, 0x12},
                java.util.Arrays.copyOfRange(b.array(), 44, 50));
    }

    @Test
    public void refusesAFileItCannotCreate() {
        WaveFile wave = new WaveFile();
        // The parent folder does not exist, so create must return false.
        assertFalse(wave.createFile(new File(folder.getRoot(), "missing/take.wav").getPath(), 44100, (short) 16, 1));
        wave.addSamples(new short[]{1});
        wave.close();
    }
}
