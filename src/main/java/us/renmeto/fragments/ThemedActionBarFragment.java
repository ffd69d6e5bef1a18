/*
 * Applies the stored theme colour and base theme to the host activity's action bar and status bar
 * tint, and keeps them current. Shared preference changes restart the activity for the solid
 * action bar or base theme settings, and toggle the tint for the status bar setting. A
 * "theme_color_changed" broadcast reloads the colour, passes it to the dialog library's theme
 * singleton, reapplies it and sends a "REFRESH" broadcast. Setup runs in onActivityCreated,
 * guarded by actionBar being null, and onDestroy removes the listener and receiver.
 */
package us.renmeto.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.afollestad.materialdialogs.util.DialogUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import us.renmeto.R;
import us.renmeto.theme.ThemePrefs;
import us.renmeto.utils.DeviceUtils;

public final class ThemedActionBarFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
    public static final int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Static, so every instance and caller sees the last colour applied; setup and refreshTheme
     * both overwrite it.
     */
    public static int themeColor = 0;
    /**
     * 1 means light to isLightTheme; it changes only when the base_theme preference changes, not
     * at setup.
     */
    public static int baseTheme = 1;
    private ActionBar actionBar;
    private AppCompatActivity activity;
    /**
     * Created on first use, either in applyTheme or when the status bar preference changes.
     */
    private SystemBarTintManager tintManager;
    private String packageName;
    private ThemeChangeReceiver themeChangeReceiver = new ThemeChangeReceiver();

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getActivity() != null)
        {
            activity = (AppCompatActivity) getActivity();
            // Listens only when an activity is already present; onActivityCreated registers it
            // in any case.
            ThemePrefs.getPreferences().registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Setup runs once per fragment, also when onCreate has already taken the activity;
        // registering the preference listener a second time does not add it twice.
        if (actionBar == null)
        {
            activity = (AppCompatActivity) getActivity();
            ThemePrefs.getPreferences().registerOnSharedPreferenceChangeListener(this);
            packageName = activity.getPackageName();
            actionBar = activity.getSupportActionBar();
            // getSupportActionBar must return a bar here, so the host needs a theme with an action
            // bar.
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Starts from the stored color, as refreshTheme does; the static is 0 until then.
            applyTheme(themeColor = ThemePrefs.getSafeThemeColor(activity));
            // Register the receivers/intent filters
            final IntentFilter colorFilter = new IntentFilter("theme_color_changed");
            activity.registerReceiver(themeChangeReceiver, colorFilter);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public final void onDestroy()
    {
        ThemePrefs.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
        // The receiver is registered with the action bar setup, which a screen closed before it
        // started never reached.
        if (actionBar != null)
        {
            activity.unregisterReceiver(themeChangeReceiver);
        }

        super.onDestroy();
    }

    @Override
    public final void onSharedPreferenceChanged(final SharedPreferences prefs, final String key)
    {
        // Keys are compared ignoring case; theme_color changes are left to the broadcast receiver.
        if (!key.equalsIgnoreCase("theme_color"))
        {
            if (key.equalsIgnoreCase("tinted_status_bar"))
            {
                // Only the enabled state changes here; the tint colour stays as applyTheme last
                // set it.
                if (DeviceUtils.supportsStatusBarTint())
                {
                    if (tintManager == null)
                    {
                        tintManager = new SystemBarTintManager(activity);
                    }
                    if (ThemePrefs.isTintedStatusBar())
                    {
                        tintManager.setStatusBarTintEnabled(true);
                    }
                    else
                    {
                        tintManager.setStatusBarTintEnabled(false);
                    }
                }
            }
            else if (key.equalsIgnoreCase("solid_action_bar"))
            {
                // The change takes effect by rebuilding the activity: recreate where supported,
                // otherwise finish it and restart it from the same intent.
                if (DeviceUtils.supportsRecreate())
                {
                    activity.recreate();
                }
                else
                {
                    final Intent primaryIntent = activity.getIntent();
                    activity.finish();
                    startActivity(primaryIntent);
                }
            }
            else if (key.equalsIgnoreCase("base_theme"))
            {
                // Stores the new base theme before the restart, so isLightTheme reflects it.
                baseTheme = ThemePrefs.getBaseTheme();
                if (DeviceUtils.supportsRecreate())
                {
                    activity.recreate();
                }
                else
                {
                    final Intent primaryIntent = activity.getIntent();
                    activity.finish();
                    startActivity(primaryIntent);
                }
            }
        }
    }

    public final void refreshTheme()
    {
        // Reads the colour from preferences, so the stored value is what gets applied.
        themeColor = ThemePrefs.getSafeThemeColor(activity);
        // Gives the dialog library's buttons and widgets the same colour as the bars.
        ThemeSingleton.get().positiveColor = DialogUtils.getActionTextStateList(activity, themeColor);
        ThemeSingleton.get().neutralColor = DialogUtils.getActionTextStateList(activity, themeColor);
        ThemeSingleton.get().negativeColor = DialogUtils.getActionTextStateList(activity, themeColor);
        ThemeSingleton.get().widgetColor = themeColor;

        applyTheme(themeColor);

        // Notifies other components with a REFRESH broadcast after the local theme is applied.
        final Intent intent = new Intent("REFRESH");
        intent.putExtra("pkgname", "");
        activity.sendBroadcast(intent);
    }

    private static boolean isLightTheme()
    {
        // Only 1 counts as light; any other value is treated as dark, including the 0 that
        // getBaseTheme returns when parsing fails.
        return baseTheme == 1;
    }

    private void applyTheme(final int themeColor)
    {
        // The status bar is tinted only where DeviceUtils reports support; the action bar below is
        // themed in every case.
        if (DeviceUtils.supportsStatusBarTint())
        {
            if (tintManager == null)
            {
                tintManager = new SystemBarTintManager(activity);
            }
            if (ThemePrefs.isTintedStatusBar())
            {
                tintManager.setStatusBarTintEnabled(true);
            }
            else
            {
                tintManager.setStatusBarTintEnabled(false);
            }
            // Without a solid action bar the status bar takes a fixed light or dark colour; with
            // one it matches the theme colour.
            if (!ThemePrefs.isSolidActionBar())
            {
                if (isLightTheme())
                {
                    tintManager.setStatusBarTintResource(R.color.status_bar_light);
                }
                else
                {
                    tintManager.setStatusBarTintResource(R.color.status_bar_dark);
                }
            }
            else
            {
                tintManager.setStatusBarTintColor(themeColor);
            }
        }

        final ActionBar actionBar = activity.getSupportActionBar();
        if (ThemePrefs.isSolidActionBar())
        {
            actionBar.setBackgroundDrawable(new ColorDrawable(themeColor));
        }
        else
        {
            if (isLightTheme())
            {
                actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_light));
            }
            else
            {
                actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_dark));
            }
        }
    }

    private final class ThemeChangeReceiver extends BroadcastReceiver
    {
        private ThemeChangeReceiver()
        {
        }

        @Override
        public final void onReceive(final Context context, final Intent intent)
        {
            if ("theme_color_changed".equals(intent.getAction()))
            {
                themeColor = intent.getIntExtra("color", 0xff00ff00);
                // refreshTheme reloads the colour from preferences and reapplies it everywhere.
                refreshTheme();
            }
        }
    }
}
