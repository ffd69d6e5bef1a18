/*
 * Resolves named SDK settings as strings through three layers. The first is an in-memory map
 * filled only by setParameter. The second is the shared StringStore, under keys prefixed with
 * "batch_parameter_". The third is a fixed table of built-in defaults. getParameter checks these
 * in that order and returns the first non-null hit, or null. setParameter writes to both the
 * memory map and the store. getInstance lazily creates one instance per process.
 */
package com.batch.android.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Batch parameters that we can tweak
 *
 */
public final class BatchParameters
{
    /**
     * Defaults values
     */
    private static Map<String, String> defaults;
    /**
     * Filled once at class load and never written again in this class, so getParameter reads it
     * without a lock.
     */
    static
    {
        defaults = new HashMap<String, String>();
        defaults.put("ws.start.readcryptor.type", "4");
        defaults.put("ws.start.postcryptor.type", "4");
        defaults.put("ws.code.readcryptor.type", "4");
        defaults.put("ws.code.postcryptor.type", "4");
        defaults.put("ws.unlock_auto.readcryptor.type", "4");
        defaults.put("ws.unlock_auto.postcryptor.type", "4");
        defaults.put("ws.callback.readcryptor.type", "4");
        defaults.put("ws.callback.postcryptor.type", "4");
        defaults.put("ws.codecallback.readcryptor.type", "4");
        defaults.put("ws.codecallback.postcryptor.type", "4");
        defaults.put("ws.restore.readcryptor.type", "4");
        defaults.put("ws.restore.postcryptor.type", "4");
        defaults.put("ws.tracker.readcryptor.type", "4");
        defaults.put("ws.tracker.postcryptor.type", "4");
        defaults.put("ws.tracker.retry", "0");
        defaults.put("ws.push.readcryptor.type", "4");
        defaults.put("ws.push.postcryptor.type", "4");
        defaults.put("ws.attrsend.readcryptor.type", "4");
        defaults.put("ws.attrsend.postcryptor.type", "4");
        defaults.put("ws.attrcheck.readcryptor.type", "4");
        defaults.put("ws.attrcheck.postcryptor.type", "4");

        defaults.put("tracker.state", "2");
        defaults.put("tracker.delay.initial", "10000");
        defaults.put("tracker.delay.max", "120000");
        defaults.put("tracker.batch.quantity", "20");
        defaults.put("tracker.db.limit", "10000");

        defaults.put("ws.defaultconnectTimeout", "10000");
        defaults.put("ws.defaultreadTimeout", "10000");
        defaults.put("ws.defaultRetry", "2");

        defaults.put("app.executor.minpool", "0");
        defaults.put("app.executor.maxpool", "5");
        defaults.put("app.executor.threadttl", "1000");

        defaults.put("app.key.devpattern", "^DEV.+$");

        defaults.put("app.scheme.codepattern", "^batch[A-Za-z0-9]{4,}://unlock/code/([^/\\?]+)");

        defaults.put("app.ids.pattern", "lvl,pl,pid,dla,dre,dtz,osv,dty,brd,da,de,ntn,ntc,ssn,son,sop,sco,apv,apc,bid,di,i,aid,idv,cifa,mac1,mac5,acs,cus,lda,fda,did,sdk,brv,plv,s,nkd");
    }
    
    /**
     * Application Context
     */
    protected Context context;

    /**
     * Short-Term cache
     */
    private Map<String, String> memoryCache;
    
    /**
     * Singleton
     */
    private static BatchParameters instance = null;


    /**
     * Private constructor
     */
    private BatchParameters(Context context) {
        if ( context == null )
        {
            throw new NullPointerException( "Null applicationContext" );
        }
        // Only the application context is kept, so the singleton holds no reference to the calling
        // Activity or Service.
        this.context    = context.getApplicationContext();
        this.memoryCache = new HashMap<String, String>();
    }


    /**
     * Get a value
     */
    public final String getParameter(String key) {
        
        if ( key == null )
        {
            throw new NullPointerException( "Null key" );
        }

        // In-Memory Datas?
        synchronized (memoryCache) {
            String cached = memoryCache.get(key);
            if ( cached != null ) {
                return cached;
            }
        }

        String result = null;

        // First we try the persistent store
        result = StringStoreProvider.getStore(context).get("batch_parameter_".concat(key));

        // Try default value
        if ( result == null ) {
            result = defaults.get(key);
            if ( result == null ) {
                result = null;
            }
        }
        
        return result;
    }
    
    
    /**
     * Set a value
     */
    public final void setParameter(String key, String value) {
        
        if ( value == null )
        {
            throw new NullPointerException( "Null value" );
        }

        // Memory data first
        synchronized (memoryCache) {
            // Memory is updated first, so this process sees the new value even though the boolean
            // returned by the store's put is not checked.
            memoryCache.put(key, value);
        }

        StringStoreProvider.getStore(context).put("batch_parameter_" + key, value);
    }

    /**
     * Get Instance
     */
    public synchronized static BatchParameters getInstance(Context context) {
        if ( instance == null )
        {
            instance = new BatchParameters(context);
        }
        // The context is used only on the first call; later calls return the existing instance and
        // ignore their argument.
        return instance;
    }
}
