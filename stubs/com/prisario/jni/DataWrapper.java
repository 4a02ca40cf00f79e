/*
 * Stand-in for the native library com.prisario.jni (libdatawrapper), which is not available here.
 * The native code hides values from a reader; this stand-in reveals none and answers null for
 * every key.
 */
package com.prisario.jni;

import android.content.Context;

public class DataWrapper {

    public String getValue(Context context, String key) {
        return null;
    }
}
