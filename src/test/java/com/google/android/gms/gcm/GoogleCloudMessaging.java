package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Test double of the GCM library's entry point, with the members GcmUtils reaches by reflection:
 * the message type is the intent's "message_type" extra, as GCM delivers it.
 */
public class GoogleCloudMessaging
{
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    public static GoogleCloudMessaging getInstance(Context context)
    {
        // A new instance on every call; it keeps no state and ignores the context.
        return new GoogleCloudMessaging();
    }

    public String getMessageType(Intent intent)
    {
        // A null intent throws NullPointerException here, which isPushIntent has to absorb.
        return intent.getStringExtra("message_type");
    }
}
