/*
 * Drives the main screen through its views: each test launches the app via Start, sometimes after
 * writing a setting first, types into the two rows of fields, clicks calculate and reads the six
 * result fields or the latest toast. TOP and BOTTOM list each row's fields in the order the tests
 * fill them: day, month and year, then hour, minute and second.
 */
package garsano.time_calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private static final int[] TOP = {R.id.today_day0, R.id.today_month0, R.id.today_year0, R.id.today_day, R.id.today_month, R.id.today_year};
	private static final int[] BOTTOM = {R.id.birth_day0, R.id.birth_month0, R.id.birth_year0, R.id.birth_day, R.id.birth_month, R.id.birth_year};
	private static final int[] AGE = {R.id.age_years, R.id.age_months, R.id.age_days, R.id.age_hours, R.id.age_minutes, R.id.age_seconds};

	private TimeBetweenDateCalculatorActivity activity;

	private void start(String key, String value) throws Exception {
		if (key != null) {
			// The setting is committed before launch so the activity finds it when created; a null
			// key leaves the defaults, which the tests treat as 12-hour mode.
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
		}
		activity = Start.<TimeBetweenDateCalculatorActivity>launch().get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void type(int[] ids, String... values) {
		for (int i = 0; i < values.length; i++) {
			((TextView) activity.findViewById(ids[i])).setText(values[i]);
		}
	}

	private void calculate() {
		activity.findViewById(R.id.calculate_button).performClick();
		// Idling the main looper runs the work the click posted, so results and toasts exist
		// before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 1-1-2020 10:00:00 AM to 2-1-2020 11:30:15 AM. */
	private void calculateExample() {
		type(TOP, "1", "1", "2020", "10", "00", "00");
		type(BOTTOM, "2", "1", "2020", "11", "30", "15");
		calculate();
	}

	private String age() {
		StringBuilder s = new StringBuilder();
		for (int id : AGE) s.append(text(id)).append(' ');
		return s.toString().trim();
	}

	private String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// Reads the text of the first child of the toast's layout view; null means no toast since
		// the last reset.
		return toast == null ? null : ((TextView) ((LinearLayout) toast.getView()).getChildAt(0)).getText().toString();
	}

	@Test
	public void calculatesIn12HourMode() throws Exception {
		start(null, null);
		calculateExample();
		// Worked example: 10:00:00 on the first day to 11:30:15 on the second gives 0 years, 0
		// months, 1 day, 1 hour, 30 minutes and 15 seconds.
		assertEquals("0 0 1 1 30 15", age());
		assertNull(toast());
	}

	@Test
	public void emptyOrOutOfRangeHourShowsInvalidTime() throws Exception {
		start(null, null);
		type(BOTTOM, "2", "1", "2020", "11", "30", "15");
		calculate();
		assertEquals(activity.getString(R.string.invtime), toast());
		// Reset so the second check cannot pass on the toast left by the first.
		ShadowToast.reset();
		// Hour 13 is out of range in 12-hour mode even with a valid date, and the years field
		// stays empty because nothing is calculated.
		type(TOP, "1", "1", "2020", "13", "00", "00");
		calculate();
		assertEquals(activity.getString(R.string.invtime), toast());
		assertEquals("", text(R.id.age_years));
	}

	@Test
	public void calculatesIn24HourMode() throws Exception {
		start("timeformat", "1");
		assertEquals(View.GONE, activity.findViewById(R.id.from_am).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.to_am).getVisibility());
		type(TOP, "1", "1", "2020", "22", "00", "00");
		type(BOTTOM, "3", "2", "2021", "1", "05", "09");
		calculate();
		// From 1-1-2020 22:00:00, one year reaches 1-1-2021, one month 1-2-2021, one day 2-2-2021,
		// and 3:05:09 more ends at 3-2-2021 01:05:09.
		assertEquals("1 1 1 3 5 9", age());
	}

	@Test
	public void timesOnlyCountIntoTheNextDay() throws Exception {
		start(null, null);
		CheckBox top = activity.findViewById(R.id.chkdate_top);
		// The two date checkboxes move together: unchecking the top one also unchecks the bottom
		// one and disables the date fields in both rows.
		top.performClick();
		assertFalse(((CheckBox) activity.findViewById(R.id.chkdate_bottom)).isChecked());
		for (int i = 0; i < 3; i++) {
			assertFalse(activity.findViewById(TOP[i]).isEnabled());
			assertFalse(activity.findViewById(BOTTOM[i]).isEnabled());
		}
		top.performClick();
		assertTrue(activity.findViewById(BOTTOM[0]).isEnabled());
		assertTrue(((CheckBox) activity.findViewById(R.id.chkdate_bottom)).isChecked());

		activity.findViewById(R.id.chkdate_bottom).performClick();
		assertFalse(top.isChecked());
		type(new int[]{R.id.today_day, R.id.today_month, R.id.today_year}, "11", "00", "00");
		type(new int[]{R.id.birth_day, R.id.birth_month, R.id.birth_year}, "1", "00", "00");
		((Spinner) activity.findViewById(R.id.from_am)).setSelection(1);
		calculate();
		assertEquals("0 0 0 2 0 0", age());
	}

	@Test
	public void readsDatesWithTheChosenSeparator() throws Exception {
		for (String format : new String[]{"dd/MM/yyyy", "dd.MM.yyyy"}) {
			// Each pass launches a fresh activity after overwriting the setting, and the assert
			// message names the format that failed.
			start("dateformat", format);
			calculateExample();
			assertEquals(format, "0 0 1 1 30 15", age());
		}
	}

	@Test
	public void clearEmptiesAllFields() throws Exception {
		start(null, null);
		calculateExample();
		activity.findViewById(R.id.clear_button).performClick();
		for (int i = 0; i < 6; i++) {
			assertEquals("", text(TOP[i]));
			assertEquals("", text(BOTTOM[i]));
		}
	}

	@Test
	public void fullFieldsMoveTheFocusOn() throws Exception {
		start(null, null);
		String[] full = {"01", "01", "2020", "10", "00", "00"};
		for (int[] row : new int[][]{TOP, BOTTOM}) {
			for (int i = 0; i < row.length; i++) {
				type(new int[]{row[i]}, full[i]);
				// A full field passes focus to the next one in its row; the last top field passes
				// it to the first bottom field, and the last bottom field keeps it.
				int next = i + 1 < row.length ? row[i + 1] : row == TOP ? BOTTOM[0] : row[i];
				assertTrue(activity.getResources().getResourceEntryName(next), activity.findViewById(next).isFocused());
			}
		}
	}
}
