// Stand-in written for this project (stubs/), not the outside SDK's code: see the class comment.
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
