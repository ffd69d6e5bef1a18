// Stand-in written for this project (stubs/), not the outside SDK's code: see the class comment.
package com.batch.android.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Batch push SDK's JsonObject: hands the work to org.json's JSONObject.
 */
public class JsonObject
{
    private final JSONObject json;

    public JsonObject(String json) throws JsonException
    {
        try {
            this.json = new JSONObject(json);
        }
        catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    private JsonObject(JSONObject json)
    {
        this.json = json;
    }

    public boolean has(String name)
    {
        return json.has(name);
    }

    /**
     * True for a missing key as well as for an explicit null.
     */
    public boolean isNull(String name)
    {
        return json.isNull(name);
    }

    public boolean getBoolean(String name) throws JsonException
    {
        try {
            return json.getBoolean(name);
        }
        catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public String getString(String name) throws JsonException
    {
        try {
            return json.getString(name);
        }
        catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public JsonObject getJsonObject(String name) throws JsonException
    {
        try {
            return new JsonObject(json.getJSONObject(name));
        }
        catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public JsonArray getJsonArray(String name) throws JsonException
    {
        try {
            return new JsonArray(json.getJSONArray(name));
        }
        catch (JSONException e) {
            throw new JsonException(e);
        }
    }
}
