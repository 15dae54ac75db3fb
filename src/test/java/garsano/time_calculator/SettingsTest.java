/*
 * Checks the settings screen as a user reaches it. Before each test the main screen is launched
 * and its menu button is clicked. The intent this starts is checked to target MyPreferenceActivity
 * and is then used to build that activity. The fragment placed in its content area is kept for
 * finding preferences by key. Helpers click preferences, pick list entries through their dialog or
 * press buttons in the rate dialog. Each test then takes the started intents off the settings
 * activity's queue one at a time.
 */
package garsano.time_calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static final String STORE = "https://play.google.com/store/apps/details?id=garsano.time_calculator";

	private ActivityController<TimeBetweenDateCalculatorActivity> main;
	private MyPreferenceActivity settings;
	private MyPreferenceFragment fragment;

	/** Starts the app and opens the settings screen with its menu button. */
	@Before
	public void openSettings() throws Exception {
		main = Start.launch();
		main.get().findViewById(R.id.button).performClick();
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(MyPreferenceActivity.class.getName(), intent.getComponent().getClassName());
		settings = Robolectric.buildActivity(MyPreferenceActivity.class, intent).setup().get();
		fragment = (MyPreferenceFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	private void click(String key) {
		fragment.findPreference(key).performClick();
		// Idling lets the dialogs and started activities from the click settle before they are
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a list setting's dialog and picks one entry, as a person does. */
	private void choose(String key, int entry) {
		click(key);
		// This is the tag androidx.preference gives the dialog fragment it shows for a list
		// preference.
		DialogFragment list = (DialogFragment) fragment.getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
		ListView view = ((AlertDialog) list.getDialog()).getListView();
		// getChildAt needs the list rows to be laid out already; entry serves as both the position
		// and the id.
		view.performItemClick(view.getChildAt(entry), entry, entry);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent started() {
		return shadowOf(settings).getNextStartedActivity();
	}

	private void rateButton(int id) {
		click("rate");
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id).performClick();
		// Each button is expected to close the dialog as well as act.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void timeFormatIsShownSavedAndApplied() {
		assertEquals("12 hour", fragment.findPreference("timeformat").getSummary());
		choose("timeformat", 1);
		// Entry 1 saves the string "1", the same value MainScreenTest writes to start in 24-hour
		// mode.
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(settings).getString("timeformat", null));
		assertEquals("24 hour", fragment.findPreference("timeformat").getSummary());
		settings.finish();
		// The main screen is expected to apply the new format on resume, without being created
		// again.
		main.pause().resume();
		assertEquals(View.GONE, main.get().findViewById(R.id.from_am).getVisibility());
		assertEquals(View.GONE, main.get().findViewById(R.id.to_am).getVisibility());
	}

	@Test
	public void dateFormatIsSaved() {
		choose("dateformat", 2);
		assertEquals("dd.MM.yyyy", PreferenceManager.getDefaultSharedPreferences(settings).getString("dateformat", null));
	}

	@Test
	public void rateDialogButtons() {
		rateButton(R.id.btnothank);
		// No thanks starts nothing, so the queue is still empty when ok is pressed next.
		assertNull(started());

		rateButton(R.id.btok);
		Intent store = started();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse(STORE), store.getData());

		rateButton(R.id.btdislike);
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent travels inside the chooser as its EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(settings.getString(R.string.sugtext), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void rateWithNothingToOpenIt() {
		// With activity checks on, Robolectric throws when no activity resolves an intent, so each
		// button takes its failure path.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		rateButton(R.id.btok);
		// The ok button reports the failure with a toast; dislike starts nothing and only logs
		// under the tag checked below.
		assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
		rateButton(R.id.btdislike);
		assertNull(started());
		assertFalse(ShadowLog.getLogsForTag("UploadActivity=").isEmpty());
	}

	@Test
	public void shareSendsTheStoreLink() {
		click("shareapp");
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Time Between", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(STORE, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void moreAppsOpensTheMarketOrTheWebPage() {
		click("myapps");
		// Activity checks are off by default, so the market search intent is started as it is.
		assertEquals(Uri.parse("market://search?q=pub:SampleStudio"), started().getData());

		Uri web = Uri.parse("http://play.google.com/store/apps/developer?id=SampleStudio");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Only the web address gets a resolving activity, so once checks are on the market intent
		// fails and the screen is expected to open the web page instead.
		shadowOf(settings.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click("myapps");
		assertEquals(web, started().getData());
	}
}
