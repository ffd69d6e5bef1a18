/*
 * Hands out one process-wide ObjectStore, built on the first getStore call as a
 * PreferencesObjectStore from that call's context; later calls return the same store and ignore
 * their context.
 */
package com.batch.android.util;

import android.content.Context;

import java.io.IOException;
import java.io.Serializable;

public final class ObjectStoreProvider
{
    /**
     * Interface to implement to be a store
     */
    public interface ObjectStore 
    {
        public Object get(String key) throws IOException;
        public boolean put(String key, Serializable o);
    }
    
    // Singleton stuff
    private static ObjectStore store = null;
    
    public static synchronized ObjectStore getStore( Context ctx )
    {
        if ( store == null )
        {
            store = new PreferencesObjectStore(ctx);
        }
        return store;
    }
}
