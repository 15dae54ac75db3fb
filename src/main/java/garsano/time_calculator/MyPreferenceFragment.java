/*
 * Builds the settings screen from an XML preference resource and wires up its entries. Rating
 * opens the rate dialog, sharing sends a plain-text store link through a chooser, and the apps
 * entry opens a store search. The time format list shows its chosen option as its summary. The
 * format is read from the default shared preferences with "0" as the fallback, and the summary
 * text comes from the timeformats string array by index.
 */
package garsano.time_calculator;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

public class MyPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.fragment_preference, rootKey);
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(requireActivity());

        final Preference rate = findPreference("rate");
        // Each click listener returns false, so the click is not marked as handled and the
        // preference's default click handling can still run.
        rate.setOnPreferenceClickListener(preference -> {
            new RateApp(getActivity()).showRateDialog();
            return false;
        });

        final Preference shareapp = findPreference("shareapp");
        shareapp.setOnPreferenceClickListener(preference -> {
            shareMe();
            return false;
        });

        final Preference myapps = findPreference("myapps");
        myapps.setOnPreferenceClickListener(preference -> {
            moreApps();
            return false;
        });

        // A stored "0" selects the first timeformats entry and a stored "1" the second. With
        // nothing stored, the default "0" selects the first.
        String value = sharedPref.getString("timeformat", "0");
        final Preference timeformat = findPreference("timeformat");
        final String times[] = getResources().getStringArray(R.array.timeformats);
        if (value.equals("0")) timeformat.setSummary(times[0]);
        else if (value.equals("1")) timeformat.setSummary(times[1]);
        // Returning true lets the list keep the chosen value, so its dialog marks it; values other
        // than "0" and "1" leave the summary unchanged.
        timeformat.setOnPreferenceChangeListener((preference, newValue) -> {
            sharedPref.edit().putString("timeformat", newValue.toString()).apply();
            if (newValue.toString().equals("0")) {
                timeformat.setSummary(times[0]);
            } else if (newValue.toString().equals("1")) {
                timeformat.setSummary(times[1]);
            }
            return true;
        });
    }

    /**
     * Tries the store app's search scheme first. If no activity handles it, the same search opens
     * as a web URL instead.
     */
    private void moreApps() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub:SampleStudio")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/developer?id=SampleStudio")));
        }
    }


    private void shareMe() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Time Between");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=garsano.time_calculator");
        // The chooser lets the user pick among the apps that accept plain text, under the title
        // "Share via".
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

}
