// Stand-in written for this project (stubs/), not the outside SDK's code: see the class comment.
package com.batch.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Batch push SDK's PreferencesStringStore: keeps strings in SharedPreferences.
 */
public final class PreferencesStringStore implements StringStoreProvider.StringStore
{
    private final SharedPreferences preferences;

    public PreferencesStringStore(Context ctx)
    {
        preferences = ctx.getSharedPreferences("com.batch.android.strings", Context.MODE_PRIVATE);
    }

    @Override
    public String get(String key)
    {
        return preferences.getString(key, null);
    }

    /**
     * Returns whether the value was written to storage.
     */
    @Override
    public boolean put(String key, String value)
    {
        return preferences.edit().putString(key, value).commit();
    }
}
