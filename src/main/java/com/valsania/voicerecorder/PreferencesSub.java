/*
 * Static helpers that read and write int, long, boolean and String values in one private
 * SharedPreferences file named by PREF_NAME, which each call opens anew. Each getter returns the
 * caller's default when the key is missing. Each setter stores through apply, which updates the
 * in-memory values at once and writes them to disk in the background, so a get that follows sees
 * the new value.
 */
package com.valsania.voicerecorder;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesSub
{
    /**
     * Every method shares this file, so a key names one value across all four types.
     */
    private static final String PREF_NAME = "voicerecorder";

    /*
    int
     */

    public static int getIntPreference(Context context, String st_key,  int iInitValue)
    {
        // getInt throws ClassCastException if the key holds a value of another type, such as one
        // saved by setLongPreference; the other getters behave the same way.
        SharedPreferences oPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        return oPreferences.getInt(st_key,  iInitValue);
    }

    /**
     * Overwrites any value already stored under the key, whatever its type.
     */
    public static void setIntPreference(Context context, String st_key,  int iValue)
    {
        SharedPreferences oPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = oPreferences.edit();

        editor.putInt (st_key, iValue);
        editor.apply();
    }


    /*
    long
     */

    public static long getLongPreference(Context context, String st_key, long lInitValue)
    {
        SharedPreferences oPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        return oPreferences.getLong(st_key,  lInitValue);
    }

    public static void setLongPreference(Context context, String st_key,  long lValue)
    {
        SharedPreferences oPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = oPreferences.edit();

        editor.putLong (st_key, lValue);
        editor.apply();
    }

    /*
    boolean
     */

    public static Boolean getBooleanPreference(Context context, String st_key,  Boolean bInitValue)
    {
        SharedPreferences oPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        return oPreferences.getBoolean(st_key,  bInitValue);
    }

    public static void setBooleanPreference(Context context, String st_key,  Boolean bValue)
    {
        SharedPreferences oPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = oPreferences.edit();

        editor.putBoolean (st_key, bValue);
        editor.apply();
    }

    /*
    String
     */

    public static String getStringPreference(Context context, String st_key, String st_InitValue)
    {
        SharedPreferences oPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        // Returns the stored string, or the given default, which may be null, when the key is
        // absent.
        return oPreferences.getString(st_key,  st_InitValue);
    }

    public static void setStringPreference(Context context, String st_key,  String st_Value)
    {
        SharedPreferences oPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = oPreferences.edit();

        editor.putString (st_key, st_Value);
        editor.apply();
    }
}
