/*
 * Gives static access to the default shared preferences; init must run before isOptionDisabled,
 * while isProVersion returns false until then.
 */
package us.renmeto.app2sd.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import us.renmeto.theme.EmptyHolder;

public final class AppPreferences extends EmptyHolder {
	
	static SharedPreferences prefs;
	
	public static void init(Context c){
		prefs = PreferenceManager.getDefaultSharedPreferences(c);
	}
	
	public static boolean isProVersion(){
		Boolean flag = false;
		if(prefs == null)
			return false;    		
		return prefs.getBoolean("proversion", flag);
	}
	
	/**
	 * A key that is missing or stored as 0 reads as disabled.
	 */
	public static boolean isOptionDisabled(String s){
		return (prefs.getInt(s,0) == 0);
	}
	
	
}
