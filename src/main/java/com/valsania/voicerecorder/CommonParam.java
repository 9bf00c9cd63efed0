/*
 * Holds shared constants: activity identifiers, the recordings folder under the public Downloads
 * directory, and the option lists that preference indices select from for sampling rate, bit depth
 * and AAC bit rate.
 */
package com.valsania.voicerecorder;

import android.os.Environment;

public class CommonParam
{
    public static final int ACTIVITY_MAIN = 1;
    public static final int ACTIVITY_RECORD = 2;
    public static final int ACTIVITY_SETTINGS = 3;
    public static final int ACTIVITY_INFO = 4;
    public static final int ACTIVITY_PRODUCT_LIST = 5;

    //保存用ディレクトリ
    public static final String MY_FOLDER_NAME = "Recorder_LS";
    /**
     * Computed once, when the class loads.
     */
    public static final String APP_DIR_NAME = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS) + "/" + MY_FOLDER_NAME;

    public static final int[] SAMPLING_RATE_LIST = {
            8000, 16000, 22050, 32000, 44100, 48000};

    /**
     * A single entry, so only index 0 is valid.
     */
    public static final int[] BIT_DEPTH_LIST = {
            16};

    public static final int[] BIT_RATE_LIST = {
            64000, 128000, 192000, 256000, 320000};
}
