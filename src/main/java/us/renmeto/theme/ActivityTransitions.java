/*
 * Starts an activity and replaces the default window animation with the app's own enter and exit
 * animations.
 */
package us.renmeto.theme;

import android.app.Activity;
import android.content.Intent;

import us.renmeto.R;

public final class ActivityTransitions
{
    public static void startActivityWithTransition(Activity fromActivity, Intent targetActivityIntent)
    {
        fromActivity.startActivity(targetActivityIntent);
        fromActivity.overridePendingTransition(R.anim.enter, R.anim.exit);
    }
}
