// Stand-in written for this project (stubs/), not the outside SDK's code: see the class comment.
package com.batch.android.json;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stand-in for the Batch push SDK's JsonArray: hands the work to org.json's JSONArray.
 */
public class JsonArray
{
    private final JSONArray array;

    JsonArray(JSONArray array)
    {
        this.array = array;
    }

    public int length()
    {
        return array.length();
    }

    public double getDouble(int index) throws JsonException
    {
        try {
            return array.getDouble(index);
        }
        catch (JSONException e) {
            throw new JsonException(e);
        }
    }
}
