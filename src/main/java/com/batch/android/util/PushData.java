package com.batch.android.util;

import com.batch.android.json.JsonArray;
import com.batch.android.json.JsonException;
import com.batch.android.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper around push JSON data
 */
public final class PushData
{
    /**
     * Payload
     */
    private String payload;

    /**
     * Push parameters in JSON
     *
     */
    private JsonObject json;

    /**
     * Init
     *
     * @param jsonData
     */
    public PushData(String jsonData)
    {
        // Empty input is rejected with a NullPointerException too, not only null.
        if (jsonData == null || jsonData.isEmpty()) {
            throw new NullPointerException("Cannot init PushData without the associated JSON data");
        }

        try {
            payload = jsonData;

            // Parse the json message
            json = new JsonObject(jsonData);
        }
        catch (JsonException e) {
            // A malformed payload surfaces as IllegalArgumentException, with the parse error kept
            // as cause.
            throw new IllegalArgumentException("Error while parsing JSON data", e);
        }
    }

    /**
     * Is the push silent ?
     */
    public final boolean isSilent()
    {
        boolean silentValue = false;
        try {
            if ( json.has("s") ) {
                // A non-boolean "s" throws, and is then read as not silent.
                if ( json.getBoolean("s") ) {
                    silentValue = true;
                }
            }
        }
        catch(JsonException e) {
            silentValue = false;
        }

        return silentValue;
    }

    /**
     * Return if Push have a landing
     */
    public final boolean hasLandingLink()
    {
        // Only checks presence; an empty or blank "l" still counts as a landing, unlike hasNoLink.
        return json.has("l") && !json.isNull("l");
    }


    /**
     * Return if Push have no landing
     * Inverted test on push link
     */
    public final boolean hasNoLink()
    {
        final String link = this.getLink();
        // Null, empty and whitespace-only links all count as no link.
        return link == null || link.trim().isEmpty();
    }


    /**
     * Get the push landing
     */
    public final String getLink()
    {
        return getString("l");
    }


    /**
     * Return the Push ID
     */
    public final String getId()
    {
        return getString("i");
    }

    /**
     * Return the Push delivery ID
     */
    public final String getDeliveryId()
    {
        return getString("di");
    }

    /**
     * Return if BigIcon has URL
     */
    public final boolean hasBigIconUrl()
    {
        JsonObject bigIconJson = readJsonObject("bi");
        if ( bigIconJson == null )
            return false;

        String urlString = readString(bigIconJson, "u");
        // Blank URLs count as absent, although getBigIconUrl still returns them.
        return urlString!=null && !urlString.trim().isEmpty();
    }


    /**
     *  Return the BigIcon URL
     */
    public final String getBigIconUrl() {
        JsonObject bigIconJson = readJsonObject("bi");
        return ( bigIconJson == null ) ? null : readString(bigIconJson, "u");
    }
    

    /**
     *  Return the BigIcon Dimensions
     */
    public final List<Double> getBigIconDimensions() {
        JsonObject bigIconJson = readJsonObject("bi");
        
        // Returns null, not an empty list, when "d" is absent or null; an empty array gives an
        // empty list.
        if (bigIconJson != null && bigIconJson.has("d") && !bigIconJson.isNull("d")) {
            try {
                List<Double> dim = new ArrayList<Double>();
                JsonArray dJson = bigIconJson.getJsonArray("d");
                for (int i=0; i<dJson.length(); ++i) {
                    // Any non-numeric element makes the whole result null rather than a partial
                    // list.
                    dim.add(dJson.getDouble(i));
                }
                return dim;
            }
            catch (Exception e) {
                return null;
            }
        }
        else {
            return null;
        }
    }

    
    /**
     * Return if BigPicture Icon has URL
     */
    public final boolean hasBigPictureUrl() {
        JsonObject bigPictureJson = readJsonObject("bp");
        if ( bigPictureJson == null ) {
            return false;
        }
        // Same rule as for the big icon: blank URLs count as absent.
        String urlString = readString(bigPictureJson, "u");
        return urlString!=null && !urlString.trim().isEmpty();
    }

    /**
     *  Return the BigPicture Icon URL
     */
    public final String getBigPictureUrl() {
        JsonObject bigPictureJson = readJsonObject("bp");
        return ( bigPictureJson == null ) ? null : readString(bigPictureJson, "u");
    }


    /**
     *  Return the BigPicture Icon Dimensions
     */
    public final List<Double> getBigPictureDimensions() {
        JsonObject bigPictureJson = readJsonObject("bp");

        // Same rules as the big icon dimensions, applied to "bp".
        if (bigPictureJson != null && bigPictureJson.has("d") && !bigPictureJson.isNull("d")) {
            try {
                List<Double> dim = new ArrayList<Double>();
                JsonArray dJson = bigPictureJson.getJsonArray("d");
                for (int i=0; i<dJson.length(); ++i) {
                    dim.add(dJson.getDouble(i));
                }
                return dim;
            }
            catch (Exception e) {
                return null;
            }
        }
        else {
            return null;
        }
    }
    
    /**
     * Return the value for the given key, or null
     *
     * @param key The option key
     * @return The value reflecting this Option
     */
    private String getString(String key)
    {
        return readString(this.json, key);
    }

    private static String readString(JsonObject src, String key) {
        String v = null;
        try {
            // A missing key counts as null here, so no exception for absent fields.
            if ( !src.isNull(key) ) {
                // Any type mismatch reported by getString becomes null through the catch below.
                v = src.getString(key);
            }
        }
        catch (JsonException e ) {
            v = null;
        }
        return v;
    }

    /**
     * Return a JSON object associated to the given key, or null
     * Note: Will NOT return a JsonArray
     *
     * @param key The option key
     * @return The JsonObject associated with this key, or null
     */
    private JsonObject readJsonObject(String key)
    {
        JsonObject content = null;
        try {
            // A value that is not a JSON object, such as an array or string, gives null via the
            // catch.
            if ( !json.isNull(key) ) {
                content = json.getJsonObject(key);
            }
        }
        catch (JsonException e) {
            content = null;
        }

        return content;
    }
}
