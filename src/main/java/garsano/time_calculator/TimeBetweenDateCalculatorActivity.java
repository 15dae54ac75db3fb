/*
 * Computes the time elapsed between two moments typed on screen and shows it as years, months,
 * days, hours, minutes and seconds. Each moment is hour, minute and second fields, optionally
 * preceded by day, month and year fields. onCreate binds the views and wires several pieces:
 * checkboxes that switch the two date rows together, text watchers that move focus forward as
 * fields fill, a clear button and a calculate button. onResume reloads the time and date format
 * preferences, which the calculate handler later reads to build the two strings and the matching
 * Joda pattern, and refills both date rows with today's date.
 */
package garsano.time_calculator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DurationFieldType;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TimeBetweenDateCalculatorActivity extends AppCompatActivity {
	/**
	 * Hour, minute and second of the top moment, in that order: the calculate handler joins these
	 * three with colons and parses them against an HH:mm:ss or hh:mm:ss pattern. The three
	 * txtBirth fields below do the same for the bottom moment.
	 */
	private EditText txtTodayDay;
	private EditText txtTodayMonth;
	private EditText txtTodayYear;
	private EditText txtBirthDay;
	private EditText txtBirthMonth;
	private EditText txtBirthYear;
	/**
	 * Day, month and year fields of the top moment in on-screen order, joined with dsep and parsed
	 * by dFormat; the txtBirth…0 fields hold the bottom moment's date.
	 */
	private EditText txtTodayDay0;
	private EditText txtTodayMonth0;
	private EditText txtTodayYear0;
	private EditText txtBirthDay0;
	private EditText txtBirthMonth0;
	private EditText txtBirthYear0;
	private ImageButton btshowMenu;
	private SharedPreferences sharedPreferences;
	/**
	 * Time format preference: "1" selects 24-hour parsing and hides the AM/PM spinners; any other
	 * value parses 12-hour times with the spinner's text appended.
	 */
	private String tFormat = "0";
	/**
	 * Joda date pattern put in front of the time pattern when a date row is enabled; onResume also
	 * derives dsep from it.
	 */
	private String dFormat = "dd-MM-yyyy";
	/**
	 * Whether each date row takes part in the calculation; the two checkbox listeners keep these
	 * two flags in step.
	 */
	private boolean isTopDateEnabled = true;
	private boolean isBottomDateEnabled = true;
	/**
	 * Separator placed between the joined date fields; it has to match the separator inside
	 * dFormat or parsing fails.
	 */
	private String dsep = "-";
	/**
	 * Supply the AM/PM marker in 12-hour mode, spFrom for the top moment and spTo for the bottom
	 * one.
	 */
	private Spinner spFrom;
	private Spinner spTo;

	private static boolean isnon_personalized;

	private AdView mAdView;

	/**
	 * Static, so it outlives a recreated activity within the same process and MobileAds is
	 * initialized once.
	 */
	static boolean isAdmobInitialized;
	private ConsentInformation consentInformation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_between_date_calculator);
		Toolbar myToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(myToolbar);
		try {
			// getSupportActionBar can return null; the exception is only printed so the rest of
			// the screen still gets built.
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}catch (NullPointerException ex){
			ex.printStackTrace();
		}
		// Must run before any Joda parsing, which happens in the calculate handler.
		JodaTimeAndroid.init(this);
		Button calculateButton = findViewById(R.id.calculate_button);
		Button clearButton = findViewById(R.id.clear_button);
		btshowMenu = findViewById(R.id.button);
		btshowMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startPreference();
			}
		});
		mAdView = findViewById(R.id.adView);
		spFrom = findViewById(R.id.from_am);
		spTo = findViewById(R.id.to_am);
		txtTodayDay = findViewById(R.id.today_day);
		txtTodayMonth = findViewById(R.id.today_month);
		txtTodayYear = findViewById(R.id.today_year);
		txtBirthDay = findViewById(R.id.birth_day);
		txtBirthMonth = findViewById(R.id.birth_month);
		txtBirthYear = findViewById(R.id.birth_year);

		txtTodayDay0 = findViewById(R.id.today_day0);
		txtTodayMonth0 = findViewById(R.id.today_month0);
		txtTodayYear0 = findViewById(R.id.today_year0);
		txtBirthDay0 = findViewById(R.id.birth_day0);
		txtBirthMonth0 = findViewById(R.id.birth_month0);
		txtBirthYear0 = findViewById(R.id.birth_year0);
		final CheckBox chBottom = findViewById(R.id.chkdate_bottom);
		final CheckBox chTop = findViewById(R.id.chkdate_top);
		// Checking or unchecking either box sets the other to the same state, so after any toggle
		// both date rows are enabled or disabled together. CompoundButton fires its listener only
		// when the state really changes, so the mirrored setChecked stops after one round instead
		// of looping.
		chBottom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked==false){
					txtBirthDay0.setEnabled(false);
					txtBirthMonth0.setEnabled(false);
					txtBirthYear0.setEnabled(false);
					isBottomDateEnabled=false;
					chTop.setChecked(false);
				}else{
					txtBirthDay0.setEnabled(true);
					txtBirthMonth0.setEnabled(true);
					txtBirthYear0.setEnabled(true);
					isBottomDateEnabled=true;
					chTop.setChecked(true);
				}
			}
		});

		chTop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked==false){
					txtTodayDay0.setEnabled(false);
					txtTodayMonth0.setEnabled(false);
					txtTodayYear0.setEnabled(false);
					isTopDateEnabled=false;
					chBottom.setChecked(false);
				}else{
					txtTodayDay0.setEnabled(true);
					txtTodayMonth0.setEnabled(true);
					txtTodayYear0.setEnabled(true);
					isTopDateEnabled=true;
					chBottom.setChecked(true);
				}
			}
		});

		// Focus chain: top date day, month, year, then top hour, minute, second, then bottom date,
		// then bottom time. Each watcher moves on once its field holds the expected number of
		// characters; a four-digit year here jumps to the top hour field.
		txtTodayYear0.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().length() == 4) {
					txtTodayDay.requestFocus();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		txtTodayMonth0.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Advances only when the typed length equals the hint length, and only for hints
				// of two or four characters; any other hint length never moves focus.
				if (txtTodayMonth0.getHint().toString().length() == 2 && s.toString().length() == 2) {
					txtTodayYear0.requestFocus();
				} else if (txtTodayMonth0.getHint().toString().length() == 4 && s.toString().length() == 4) {
					txtTodayYear0.requestFocus();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		txtTodayDay0.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (txtTodayDay0.getHint().toString().length() == 2 && s.toString().length() == 2) {
					txtTodayMonth0.requestFocus();
				} else if (txtTodayDay0.getHint().toString().length() == 4 && s.toString().length() == 4) {
					txtTodayMonth0.requestFocus();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		txtBirthMonth0.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (txtBirthMonth0.getHint().toString().length() == 2 && s.toString().length() == 2) {
					txtBirthYear0.requestFocus();
				} else if (txtBirthMonth0.getHint().toString().length() == 4 && s.toString().length() == 4) {
					txtBirthYear0.requestFocus();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		txtBirthDay0.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (txtBirthDay0.getHint().toString().length() == 2 && s.toString().length() == 2) {
					txtBirthMonth0.requestFocus();
				} else if (txtBirthDay0.getHint().toString().length() == 4 && s.toString().length() == 4) {
					txtBirthMonth0.requestFocus();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		txtBirthYear0.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A four-digit bottom year jumps to the bottom hour field.
				if (s.toString().length() == 4) {
					txtBirthDay.requestFocus();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Read in onResume, which the lifecycle runs after onCreate.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		txtTodayYear.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Two digits of top seconds finish the top moment, so focus moves to the bottom
				// date's first field.
				if (s.toString().length() == 2) {
					txtBirthDay0.requestFocus();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		txtTodayMonth.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().length() == 2) {
					txtTodayYear.requestFocus();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		txtTodayDay.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().length() == 2) {
					txtTodayMonth.requestFocus();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		txtBirthMonth.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().length() == 2) {
					txtBirthYear.requestFocus();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Bottom hour leads to minute, then second; the bottom seconds field has no watcher, so
		// focus stops there.
		txtBirthDay.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().length() == 2) {
					txtBirthMonth.requestFocus();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Clears all twelve fields, including the date rows onResume filled. With dates enabled,
		// the next calculation then fails to parse and shows the invalid-time toast.
		clearButton.setOnClickListener(view -> {
			if (txtBirthDay != null && txtTodayDay != null) {
				txtBirthDay.setText("");
				txtBirthMonth.setText("");
				txtBirthYear.setText("");
				txtTodayDay.setText("");
				txtTodayMonth.setText("");
				txtTodayYear.setText("");
				txtBirthDay0.setText("");
				txtBirthMonth0.setText("");
				txtBirthYear0.setText("");
				txtTodayDay0.setText("");
				txtTodayMonth0.setText("");
				txtTodayYear0.setText("");
			}
		});

		calculateButton.setOnClickListener(view -> {
			// Posts the calculation to the main thread's queue, so it runs after the click
			// callback returns.
			new Handler().post(() -> {
				String todayDate;
				String todayMonth;
				String todayYear;
				String birthDate;
				String birthMonth;
				String birthYear;
				String todayDate0;
				String todayMonth0;
				String todayYear0;
				String birthDate0;
				String birthMonth0;
				String birthYear0;

				todayDate = txtTodayDay.getText().toString().trim();
				todayMonth = txtTodayMonth.getText().toString().trim();
				todayYear = txtTodayYear.getText().toString().trim();
				birthDate = txtBirthDay.getText().toString().trim();
				birthMonth = txtBirthMonth.getText().toString().trim();
				birthYear = txtBirthYear.getText().toString().trim();
				todayDate0 = txtTodayDay0.getText().toString().trim();
				todayMonth0 = txtTodayMonth0.getText().toString().trim();
				todayYear0 = txtTodayYear0.getText().toString().trim();
				birthDate0 = txtBirthDay0.getText().toString().trim();
				birthMonth0 = txtBirthMonth0.getText().toString().trim();
				birthYear0 = txtBirthYear0.getText().toString().trim();

				// Blank minute and second fields default to "0"; the two hour fields get no
				// default.
				if (birthYear.equals("")) {
					birthYear = "0";
				}
				if (birthMonth.equals("")) {
					birthMonth = "0";
				}
				if (todayMonth.equals("")) {
					todayMonth = "0";
				}
				if (todayYear.equals("")) {
					todayYear = "0";
				}

				// Both hour fields must be non-empty, otherwise only the invalid-time toast is
				// shown.
				if (!todayDate.equals("") && !birthDate.isEmpty() && !birthMonth.isEmpty()) {
					try {
						// For example, time 09:30:00 with date 05, 03, 2024 and dsep "-" gives
						// "05-03-2024 09:30:00".
						String twt24 = todayDate + ":" + todayMonth + ":" + todayYear;
						if (isTopDateEnabled){twt24 = todayDate0+dsep+todayMonth0+dsep+todayYear0+" "+twt24;}

						String dbt24 = birthDate + ":" + birthMonth + ":" + birthYear;
						if (isBottomDateEnabled){dbt24 = birthDate0+dsep+birthMonth0+dsep+birthYear0+" "+dbt24;}

						String twt12;
						String dbt12;
						String timeForm24 = "HH:mm:ss";
						String timeForm12 = "hh:mm:ss a";
						// In 24-hour mode the strings already built are used unchanged; with the
						// default dFormat the pattern becomes "dd-MM-yyyy HH:mm:ss".
						if (tFormat.equals("1")) {
							twt12 = twt24;
							dbt12 = dbt24;
							if (isTopDateEnabled || isBottomDateEnabled){
								timeForm24 = dFormat+" "+timeForm24;
								timeForm12 = dFormat+" "+timeForm12;
							}
						} else {
							// 12-hour mode appends the spinner text for the pattern's "a" field,
							// e.g. "09:30:00 PM" against "hh:mm:ss a".
							twt12 = todayDate + ":" + todayMonth + ":" + todayYear + " " + spFrom.getSelectedItem().toString();
							dbt12 = birthDate + ":" + birthMonth + ":" + birthYear + " " + spTo.getSelectedItem().toString();
							if (isTopDateEnabled){twt12 = todayDate0+dsep+todayMonth0+dsep+todayYear0+" "+twt12;}
							if (isBottomDateEnabled){dbt12 = birthDate0+dsep+birthMonth0+dsep+birthYear0+" "+dbt12;}
							if (isTopDateEnabled || isBottomDateEnabled){
								timeForm24 = dFormat+" "+timeForm24;
								timeForm12 = dFormat+" "+timeForm12;
							}
						}
						DateTimeFormatter dateTimeFormat;
						if (tFormat.equals("1")) {
							dateTimeFormat = DateTimeFormat.forPattern(timeForm24);
						} else {
							dateTimeFormat = DateTimeFormat.forPattern(timeForm12);
						}

						// The top string goes into birthdate and the bottom one into curDate, so
						// the period runs from top to bottom.
						LocalDateTime birthdate = LocalDateTime.parse(twt12,dateTimeFormat);
						LocalDateTime curDate = LocalDateTime.parse(dbt12,dateTimeFormat);
						// Leaves out weeks, so the result is reported in exactly these six units.
						DurationFieldType[] durationFieldTypes = new DurationFieldType[] {DurationFieldType.years(),DurationFieldType.months(),DurationFieldType.days(),DurationFieldType.hours(),DurationFieldType.minutes(),DurationFieldType.seconds()};

						PeriodType type = PeriodType.forFields(durationFieldTypes);
						// Without dates, both values parse onto the same default date, so an end
						// earlier than the start is read as the next day: 22:00:00 to 06:00:00
						// becomes 8 hours. With dates enabled no shift is made, and an earlier
						// bottom moment gives negative fields.
						if (curDate.compareTo(birthdate) < 0 && !isBottomDateEnabled) {
							curDate = curDate.plusHours(24);
						}
						// The raw period uses the standard type, which includes weeks; normalizing
						// to the six-field type folds each week into seven days. For example, 1
						// month, 2 weeks, 3 days becomes 1 month, 17 days.
						Period p = new Period(birthdate, curDate).normalizedStandard(type);

						int days = p.getDays();
						int months = p.getMonths();
						int years = p.getYears();
						int hours = p.getHours();
						int minutes = p.getMinutes();
						int seconds = p.getSeconds();
						TextView tvyears = findViewById(R.id.age_years);
						TextView tvmonths = findViewById(R.id.age_months);
						TextView tvdays = findViewById(R.id.age_days);
						TextView tvhours = findViewById(R.id.age_hours);
						TextView tvminutes = findViewById(R.id.age_minutes);
						TextView tvseconds = findViewById(R.id.age_seconds);
						tvyears.setText(String.valueOf(years));
						tvmonths.setText(String.valueOf(months));
						tvdays.setText(String.valueOf(days));
						tvhours.setText(String.valueOf(hours));
						tvminutes.setText(String.valueOf(minutes));
						tvseconds.setText(String.valueOf(seconds));
					} catch (Exception e) {
						new CustomToast(TimeBetweenDateCalculatorActivity.this,getString(R.string.invtime)).show();
						Log.e("err=", e.getMessage());
					}
				} else {
					new CustomToast(TimeBetweenDateCalculatorActivity.this,getString(R.string.invtime)).show();
				}
			});

		});
		loadAds();
	}

	private void loadAds() {
		// Ads load only when the layout contains the ad view.
		if (mAdView != null) {
			// Initialization is skipped when an earlier creation has already done it.
			if (!isAdmobInitialized) {
				MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
				isAdmobInitialized = true;
			}
			// Every creation requests a fresh banner, even when initialization is skipped.
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so changes made on the preference screen take effect on return.
		tFormat = sharedPreferences.getString("timeformat", "0");
		dFormat = sharedPreferences.getString("dateformat", "dd-MM-yyyy");
		// "-" wins over "/", and a pattern with neither gets "."; e.g. "dd/MM/yyyy" gives "/".
		if (dFormat.contains("-")){
			dsep = "-";
		}else if(dFormat.contains("/")){
			dsep = "/";
		}else{
			dsep = ".";
		}

		if (tFormat.equals("1")) {
			spFrom.setVisibility(View.GONE);
			spTo.setVisibility(View.GONE);
		} else {
			spFrom.setVisibility(View.VISIBLE);
			spTo.setVisibility(View.VISIBLE);
		}
		// Overwrites both date rows with today's date on each resume, including the return from
		// preferences, so any typed dates are lost. Calendar.MONTH counts from zero, hence the +1:
		// March is 2, shown as 3.
		Calendar c = Calendar.getInstance();
		txtTodayDay0.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
		txtTodayMonth0.setText(String.valueOf(c.get(Calendar.MONTH) + 1));
		txtTodayYear0.setText(String.valueOf(c.get(Calendar.YEAR)));
		txtBirthDay0.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
		txtBirthMonth0.setText(String.valueOf(c.get(Calendar.MONTH) + 1));
		txtBirthYear0.setText(String.valueOf(c.get(Calendar.YEAR)));
	}

	private void startPreference() {
		// Coming back from this screen triggers onResume, which applies the new settings.
		Intent intent = new Intent(this, MyPreferenceActivity.class);
		startActivity(intent);
	}

}
