/*
 * Shows a three-row list for choosing Portuguese, English or Spanish, reusing the notification
 * settings layout and its row layout. setAdapter reads the saved choice from preferences, falling
 * back to RestClient.lang, marks the matching row checked and hands the rows to
 * NotificationItemAdapter. Tapping a row calls setLocale. setLocale writes the chosen code into
 * the static RestClient.lang, relaunches the app's launch activity in a fresh task with the code
 * as the "lang" extra, then ends the process.
 */
package com.belvidex.ffitness;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belvidex.ffitness.library.ConstantsNew;
import com.belvidex.ffitness.library.RestClient;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageSettingsActivity extends AppCompatActivity {

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_settings);

		// Phones are locked to portrait; tablets may rotate.
		if(!ConstantsNew.tablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		getSupportActionBar().setTitle(getString(R.string.change_lang));
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		listView = (ListView)findViewById(R.id.listViewNotificatioSettings);

		setAdapter();

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, including the up arrow, simply closes this screen.
		finish();
		return true;
	}

	private void setAdapter() {

		SharedPreferences prefs = getSharedPreferences("com.virtualgym",	Context.MODE_PRIVATE);
		// If no language is stored, the current RestClient.lang is used as the value to match.
		String currentLang = prefs.getString("choosenLang", RestClient.lang);
		boolean pt = false;
		boolean en = false;
		boolean es = false;
		// Substring checks run in this order. "pt_PT" checks row 1 and "es_ES" checks row 3. A
		// value containing none of the three leaves every row unchecked.
		if (currentLang.contains("pt")) {
			pt = true;
		} else if (currentLang.contains("en")) {
			en = true;
		} else if (currentLang.contains("es")) {
			es = true;
		}

		// The ids "1", "2" and "3" are what the click handler and setLocale switch on, so they
		// must stay in step with those branches.
		ArrayList<Notification> rows = new ArrayList<Notification>();
		rows.add(new Notification("1", pt, getString(R.string.pt_label)));
		rows.add(new Notification("2", en, getString(R.string.en_label)));
		rows.add(new Notification("3", es, getString(R.string.es_label)));

		listView.setAdapter(new NotificationItemAdapter(getApplicationContext(), android.R.layout.simple_list_item_1, rows));

	}

	/**
	 * One list row: an id string, whether its checkbox shows as checked, and its title.
	 */
	public class Notification{
		public String idNotification;
		public Boolean active;
		public String title;
		public Notification(String idNotification, Boolean active, String t) {
			this.idNotification = idNotification;
			this.active = active;
			this.title = t;
		}
	}

	public class NotificationItemAdapter extends ArrayAdapter<Notification> {
		private ArrayList<Notification> rows;

		public NotificationItemAdapter(Context context, int textViewResourceId,ArrayList<Notification> r) {
			super(context, textViewResourceId, r);
			rows = r;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			final Notification row = rows.get(position);
			// getSystemService here is the enclosing activity's, since this adapter is an inner
			// class.
			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (row.title != null){
				if (v == null) {
					v = vi.inflate(R.layout.item_list_notification_settings, null);
				}
				if (row != null) {
					TextView titlePrefs = (TextView)v.findViewById(R.id.titleNotification);
					TextView descriptionPrefs = (TextView)v.findViewById(R.id.descriptionNotification);
					CheckBox checkBoxNotification = (CheckBox)v.findViewById(R.id.checkBoxNotification);

					if(titlePrefs != null){
						titlePrefs.setText(row.title);
					}
					descriptionPrefs.setVisibility(View.GONE);

					checkBoxNotification.setChecked(row.active);
				}
			}
			// The listener is set on every bind, so a recycled view gets a listener for its
			// current row and not the old one.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Maps row id to a language code: "1" gives pt_PT, "2" gives en_GB and "3"
					// gives es_ES.
					if(row.idNotification.equals("1")){
						Locale myLocale = new Locale("pt", "PT");
						setLocale("pt_PT", myLocale, Integer.parseInt(row.idNotification));

					}
					else if(row.idNotification.equals("2")){
						Locale myLocale = new Locale("en", "GB");
						setLocale("en_GB", myLocale, Integer.parseInt(row.idNotification));
					}
					else if(row.idNotification.equals("3")){
						Locale myLocale = new Locale("es", "ES");
						setLocale("es_ES", myLocale, Integer.parseInt(row.idNotification));
					}
				}
			});
			return v;
		}
	}

	public void setLocale(String lang, Locale myLocale, int id) {
		// Only ids 1 to 3 change RestClient.lang; any other id leaves it as it was, but the
		// restart below still happens.
		if (id == 1 ){
			RestClient.lang = "pt_PT";
		} else if (id == 2) {
			RestClient.lang = "en_GB";
		} else if (id == 3) {
			RestClient.lang = "es_ES";
		}

		//restart app
		PackageManager packageManager = getApplicationContext().getPackageManager();
		// Gets the app's own launch activity. makeRestartActivityTask then builds an intent that
		// starts it as the root of a new, cleared task.
		Intent intent = packageManager.getLaunchIntentForPackage(getApplicationContext().getPackageName());
		ComponentName componentName = intent.getComponent();
		Intent mainIntent = Intent.makeRestartActivityTask(componentName);
		mainIntent.putExtra("lang", lang);
		getApplicationContext().startActivity(mainIntent);
		// Ends the process right after starting the relaunch. Static fields such as
		// RestClient.lang start fresh in the new process, so the "lang" extra is what carries the
		// chosen code.
		Runtime.getRuntime().exit(0);
	}
}
