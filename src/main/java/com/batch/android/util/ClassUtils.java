package com.batch.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;

public final class ClassUtils
{
    /**
     * Check if a class exists in the classpath
     * @param name
     *     Class name
     * @return
     *     True if the class exists. False in other cases.
     */
    public static boolean classExists( String name )
    {
        boolean result = false;
        try {
            // Any Throwable counts as absent, including linkage or initializer errors from a class
            // that exists but cannot load.
            Class.forName( name );
            result = true;
        }
        catch ( Throwable t ) {
            result = false;
        }
        return result;
    }

    /**
     * Check if a public method exists. Just check on the name.
     * 
     * @param object
     * @param methodName
     * @return
     *     True if the method exists. False in other cases.
     */
    public static boolean hasMethod( Object object, String methodName ) 
    {
        boolean result = false;
        // getMethods only lists public methods, inherited ones included; parameter types are
        // ignored, so any overload matches.
        Method[] methods = object.getClass().getMethods();
        for ( Method method : methods )
        {
            if ( method.getName().equals(methodName) )
            {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Get the default icon size (24dp)
     *
     * @param context
     * @return int
     *      Size pixel
     */
    public static int getIconSizePx(Context context){
        // Fails fast with an explicit message rather than on getResources.
        if ( context == null )
        {
            throw new NullPointerException("Null context");
        }

        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        // 24dp scaled by density and rounded, e.g. density 1.5 gives 36 pixels and 2.625 gives 63.
        return Math.round(24 * displayMetrics.density);
    }
}
