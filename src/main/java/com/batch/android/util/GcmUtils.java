package com.batch.android.util;

import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

public final class GcmUtils
{
    /**
     * Never read or written by the methods here.
     */
    private static boolean gcmAvailable = false;
    
    /**
     * Returns true if this intent is a GCM Push Message
     * Needs to have the GCM library in the classpath
     * 
     * @return true if this intent is a GCM Push Message
     */
    public static boolean isPushIntent(Context context, Intent intent) {
        boolean isMessageType = false;
        try {
            Context applicationContext = context.getApplicationContext();
            
            // Resolved by reflection so the class loads without the GCM library; when it is
            // missing the catch below returns false.
            Class<?> googleCloudMessagingClass = Class.forName("com.google.android.gms.gcm.GoogleCloudMessaging");
            Method getInstance = googleCloudMessagingClass.getMethod("getInstance", Context.class);
            //Get instance
            Object gcm = getInstance.invoke(null, applicationContext);
            //Get type
            Object type = googleCloudMessagingClass.getMethod("getMessageType", Intent.class).invoke(gcm, intent);
            //Check if this type is "message"
            isMessageType = ((String) googleCloudMessagingClass.getField("MESSAGE_TYPE_MESSAGE").get(null)).equals(type);
        }
        catch (Exception e) {
            // Logs through the debug-only path, so the error is not printed.
            Logger.errorDebugOnly("Error while checking if intent is a push message", e);
            isMessageType = false;
        }
        
        return isMessageType;
    }
}
