/*
 * Builds the app's settings screen. The activity sets its layout, loads a banner ad unless the pro
 * flag is set, and puts a preference list into its container. The nested fragment loads the
 * preference XML, looks up six entries by key and sends their clicks through one listener. That
 * listener shares the app, opens more apps, starts a feedback email, broadcasts a list refresh or
 * swaps in a theme settings page on the back stack. onBackPressed pops that page and restores the
 * settings title once the list shows again.
 */
package us.renmeto.app2sd;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentManager;
import com.github.machinarius.preferencefragment.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import us.renmeto.activities.SettingsActivity;
import us.renmeto.app2sd.cache.AppPreferences;
import us.renmeto.materialapp2sd.R;
import us.renmeto.theme.ThemePrefs;

public class SettingActivity extends SettingsActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        {
            super.onCreate(savedInstanceState);
            // The layout must be set first, because the ad view lookup and the fragment container
            // below both depend on it.
            setContentView(R.layout.settings_activity);
            setupActionBar();
            applyThemeColor(ThemePrefs.getThemeColor());

            // getSupportActionBar is dereferenced without a check, so an action bar must exist by
            // this point.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Ads are requested only for non-pro installs; in pro mode the ad view gets no request
            // at all.
            if (!AppPreferences.isProVersion()) {
                AdView adView = (AdView) findViewById(R.id.ad);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
            // This replaces whatever the container holds, so each creation starts from a fresh
            // settings list.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment()).commit();

        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        final int entryCount = fm.getBackStackEntryCount();
        // With no back-stack entry the theme page is not showing, so Back is handled the default
        // way.
        if (entryCount == 0) {
            super.onBackPressed();
        } else {
            fm.popBackStack();
            // Popping the last entry returns to the settings list, so the title that the theme
            // SettingsFragment replaced has to be restored here.
            if (entryCount == 1) {
                setTitle(R.string.menu_setting);
            }
        }
    }

    public static final class SettingsFragment extends PreferenceFragment implements
            Preference.OnPreferenceClickListener {

        /**
         * Kept so onPreferenceClick can tell which entry was clicked by comparing references.
         */
        private CheckBoxPreference ignorePreference, notifyPreference;
        private Preference morePreference, freePreference, themePreference,
                recommendPreference;
        /**
         * Host activity cached in onCreate; the click branches use it for package info and to
         * start activities.
         */
        private AppCompatActivity act;

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            act = (AppCompatActivity) getActivity();
            act.setTitle(R.string.menu_setting);

            final PreferenceScreen prefScreen = getPreferenceScreen();
            // Each key must exist in the preferences XML, because every lookup result is used at
            // once; ignore and notify must also be checkbox entries for the casts to succeed.
            ignorePreference = (CheckBoxPreference) prefScreen.findPreference("ignore");
            recommendPreference = prefScreen.findPreference("rec");
            recommendPreference.setOnPreferenceClickListener(this);
            morePreference = prefScreen.findPreference("more");
            morePreference.setOnPreferenceClickListener(this);
            freePreference = prefScreen.findPreference("free");
            freePreference.setOnPreferenceClickListener(this);
            notifyPreference = (CheckBoxPreference) prefScreen.findPreference("notify");
            notifyPreference.setOnPreferenceClickListener(this);
            ignorePreference.setOnPreferenceClickListener(this);
            themePreference = prefScreen.findPreference("theme");
            themePreference.setOnPreferenceClickListener(this);

        }

        @Override
        public final boolean onPreferenceClick(Preference preference) {
            if (preference == themePreference) {
                // The page is added to the back stack so Back pops it, after which the activity
                // puts the settings title back.
                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, new us.renmeto.fragments.SettingsFragment())
                        .addToBackStack(null).commit();

            } else if (preference == recommendPreference) {
                final String packageName = act.getPackageName();

                // The message joins the app's label with its package name in two store links, one
                // web and one using the market scheme.
                final String bodyText = String
                        .format("Recommend you download this app named "
                                + act.getApplicationInfo()
                                .loadLabel(act.getPackageManager()).toString()
                                + " from link:https://play.google.com/store/apps/details?id="

                                + packageName
                                + " or Google play link:market://details?id=" + packageName);
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
                // The chooser title comes from the us.renmeto.R resource class, not the imported
                // R.
                act.startActivity(Intent.createChooser(shareIntent,
                        act.getString(us.renmeto.R.string.chooser_title)));

            } else if (preference == morePreference) {
                // openMoreApps is reached as a static member through SettingActivity and receives
                // the host activity.
                SettingActivity.openMoreApps(act);
            } else if (preference == freePreference) {
                final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[]{"feedback@app2sd.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        "Feedback for "
                                + act.getApplicationInfo()
                                .loadLabel(act.getPackageManager()).toString());

                emailIntent.setType("text/html");
                emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                act.startActivity(Intent.createChooser(emailIntent, "Send mail"));
            } else if (preference == ignorePreference) {
                // REFRESH is the action the app list's receiver listens for, so toggling ignore
                // makes that list reload from the app cache.
                final Intent refreshIntent = new Intent(
                        "REFRESH");
                getActivity().sendBroadcast(refreshIntent);

            }
            // False reports the click as not handled here, so the framework's own click handling
            // still runs.
            return false;
        }
    }
}
