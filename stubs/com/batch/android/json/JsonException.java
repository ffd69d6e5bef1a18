package com.batch.android.json;

import org.json.JSONException;

/**
 * Stand-in for the Batch push SDK's JsonException: carries the org.json error it stands for.
 */
public class JsonException extends Exception
{
    JsonException(JSONException cause)
    {
        super(cause.getMessage(), cause);
    }
}
