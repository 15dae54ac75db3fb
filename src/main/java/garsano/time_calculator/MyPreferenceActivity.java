/*
 * Hosts the settings screen: on creation it puts a new MyPreferenceFragment into the window's
 * content area with a fragment transaction.
 */
package garsano.time_calculator;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MyPreferenceActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, new MyPreferenceFragment()).commit();
	}
}
