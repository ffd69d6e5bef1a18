package us.renmeto.theme;

import android.app.Activity;
import android.content.Intent;

import us.renmeto.AppResources;

public final class ActivityTransitions
{
    /**
     * The transition override must follow startActivity so that it applies to this launch.
     */
    public static void startActivityWithTransition(Activity fromActivity, Intent targetActivityIntent)
    {
        fromActivity.startActivity(targetActivityIntent);
        fromActivity.overridePendingTransition(AppResources.anim.enter, AppResources.anim.exit);
    }
}
