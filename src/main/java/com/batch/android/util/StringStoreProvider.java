package com.batch.android.util;

import android.content.Context;

public final class StringStoreProvider
{
    /**
     * Interface to implement to be a store
     */
    public interface StringStore 
    {
        /**
         * Callers treat a null result as a missing key.
         */
        public String get(String key);
        public boolean put(String key, String value);
    }
    
    // Singleton stuff
    private static StringStore store = null;
    
    /**
     * Synchronized so concurrent first calls create a single store; the context passed on later
     * calls is ignored.
     */
    public static synchronized StringStore getStore( Context ctx )
    {
        if ( store == null )
        {
            // At the moment only our preferences implementation
            store = new PreferencesStringStore(ctx);
        }
        return store;
    }
}
