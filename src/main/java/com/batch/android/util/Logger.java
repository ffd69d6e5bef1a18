/*
 * Sends SDK log calls to android.util.Log. Each public method picks a tag and a debug flag and
 * passes them to a private writer for its level. The writer returns early when the flag is set, so
 * every DebugOnly call is dropped. Only error, warn and debug reach the log, always under the tag
 * "Batch". No method here reads the handler field.
 */
package com.batch.android.util;

import android.util.Log;

import com.batch.android.BatchLogger;

/**
 * Logger Class for internal use.
 */
public final class Logger
{
    public static BatchLogger handler = null;
    
    /**
     * Get the tag according to debug or release.
     */
    private static String getTag(boolean isDebug) {
        return isDebug ? "Batch-debug" : "Batch";
    }
    
    
    private static void logError(String tag, boolean debugString, String message, Throwable t) {
        if (debugString) {
            return;
        }
        
        Log.e(tag, message, t);
        
    }
    
    public static void errorDebugOnly(String message, Throwable t) {
        logError(getTag(true), true, message, t);
    }
    
    public static void errorDebugOnly(String message) {
        logError(getTag(true), true, message, null);
    }
    
    public static void error(String message) {
        logError(getTag(false), false, message, null);
    }
    

    private static void logWarning(String tag, boolean debugString, String message, Throwable t) {
        if (debugString) {
            return;
        }
        Log.w(tag, message, t);
    }
    
    public static void warnDebugOnly(String message, Throwable t) {
        logWarning(getTag(true), true, message, t);
    }
    
    public static void warn(String message) {
        logWarning(getTag(false), false, message, null);
    }
    
    public static void warnDebugOnly(String message) {
        logWarning(getTag(true), true, message, null);
    }
    

    private static void logDebug(String tag, boolean debugString, String message) {
        if (debugString) {
            return;
        }
        // A null throwable logs the message alone.
        Log.d(tag, message, null);
    }
    
    public static void debug(String message) {
        logDebug(getTag(false), false, message);
    }
    
    public static void debugOnly(String message) {
        logDebug(getTag(true), true, message);
    }
}
