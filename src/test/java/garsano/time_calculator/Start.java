/*
 * Resolves the launch activity from the manifest the way the launcher does, so the other tests
 * start from the same entry point. It also checks the first screen: a drawing of the window is
 * saved as a PNG, then the title, the prefilled dates, the from_am and to_am views and the ad
 * set-up are asserted.
 */
package garsano.time_calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as Android does, writes its screen to target/screen.png and checks the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** Creates, resumes and shows the activity that the manifest's launcher filter names. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class name comes from the launch intent's component, so the unchecked cast holds
		// only if the caller's type argument matches it.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup() runs create, start, post-create, resume and visible in order.
		return Robolectric.buildActivity(type, intent).setup();
	}

	@Test
	public void startsOnTheMainScreen() throws Exception {
		TimeBetweenDateCalculatorActivity activity = Start.<TimeBetweenDateCalculatorActivity>launch().get();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1, and values carry no leading zero: March 5
		// gives "5" and "3".
		String[] today = {String.valueOf(c.get(Calendar.DAY_OF_MONTH)), String.valueOf(c.get(Calendar.MONTH) + 1),
				String.valueOf(c.get(Calendar.YEAR))};
		int[] dates = {R.id.today_day0, R.id.today_month0, R.id.today_year0, R.id.birth_day0, R.id.birth_month0, R.id.birth_year0};
		for (int i = 0; i < dates.length; i++) {
			// i % 3 maps both rows onto the same day, month and year strings, so both rows are
			// expected to start at today.
			assertEquals(today[i % 3], ((TextView) activity.findViewById(dates[i])).getText().toString());
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.from_am).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.to_am).getVisibility());
		assertTrue(TimeBetweenDateCalculatorActivity.isAdmobInitialized);
		// A log under the AdView tag shows that a banner load was requested while the screen was
		// built.
		assertFalse(ShadowLog.getLogsForTag("AdView").isEmpty());
	}
}
