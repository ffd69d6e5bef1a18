// Stand-in written for this project (stubs/), not the outside SDK's code: see the class comment.
package com.batch.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Stand-in for the Batch push SDK's PreferencesObjectStore: keeps each object serialized, as Base64
 * text, in SharedPreferences.
 */
public final class PreferencesObjectStore implements ObjectStoreProvider.ObjectStore
{
    private final SharedPreferences preferences;

    public PreferencesObjectStore(Context ctx)
    {
        preferences = ctx.getSharedPreferences("com.batch.android.objects", Context.MODE_PRIVATE);
    }

    /**
     * Returns null for a missing key; throws IOException when the stored value cannot be read back.
     */
    @Override
    public Object get(String key) throws IOException
    {
        String encoded = preferences.getString(key, null);
        if ( encoded == null )
        {
            return null;
        }

        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.DEFAULT)));
            return in.readObject();
        }
        catch (ClassNotFoundException e) {
            throw new IOException("Stored object of unknown class", e);
        }
        catch (IllegalArgumentException e) {
            // Thrown by Base64.decode on text that is not Base64.
            throw new IOException("Stored object is not readable", e);
        }
        finally {
            if ( in != null ) {
                in.close();
            }
        }
    }

    /**
     * Returns whether the object was serialized and written to storage.
     */
    @Override
    public boolean put(String key, Serializable o)
    {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(o);
            out.close();
            return preferences.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
        }
        catch (IOException e) {
            return false;
        }
    }
}
