/*
 * Builds one label and one editable field per line of the values extra, splitting each line at its
 * first ": ". The starting texts and notes are recorded in received. Saving joins the field texts
 * with newlines and returns them with the name and notes as the EXERCISE_SUCCESS result.
 * exitDialogFlag is set when anything differs from what was received.
 */
package com.belvidex.ffitness;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvidex.ffitness.library.ConstantsNew;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the values ("Label: value" lines) and notes of one exercise type; answers 10001 with the
 * values, one per line, as many as it received.
 */
public class VirtualGymEditExerciseValuesActivity extends AppCompatActivity {

	private List<EditText> fields = new ArrayList<EditText>();
	/**
	 * Starting texts of the fields in order, followed by the notes; compared against on save.
	 */
	private List<String> received = new ArrayList<String>();
	private EditText obs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_exercise_values);
		Bundle extras = getIntent().getExtras();
		getSupportActionBar().setTitle(extras.getString("nome"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		LinearLayout values = (LinearLayout) findViewById(R.id.linearLayoutValues);
		for (String line : extras.getString("values").split("\n")) {
			int colon = line.indexOf(": ");
			TextView label = new TextView(this);
			// A line without ": " gets an empty label.
			label.setText(colon < 0 ? "" : line.substring(0, colon));
			EditText field = new EditText(this);
			// With no colon, colon + 1 is 0 and the whole line becomes the value; otherwise the
			// colon and space are skipped, so "Reps: 12" gives "12".
			field.setText(line.substring(colon + (colon < 0 ? 1 : 2)));
			values.addView(label);
			values.addView(field);
			fields.add(field);
			received.add(field.getText().toString());
		}
		obs = (EditText) findViewById(R.id.editTextObs);
		obs.setText(extras.getString("obs"));
		received.add(obs.getText().toString());
		findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> lines = new ArrayList<String>();
				for (EditText field : fields) {
					// An empty field is "0", as an untouched one, so that every slot reads back.
					lines.add(field.getText().length() == 0 ? "0" : field.getText().toString());
				}
				List<String> now = new ArrayList<String>(lines);
				now.add(obs.getText().toString());
				Intent result = new Intent();
				result.putExtra("nome", getIntent().getStringExtra("nome"));
				result.putExtra("values", TextUtils.join("\n", lines));
				result.putExtra("obs", obs.getText().toString());
				// Compares the saved values (empty ones as "0") and the notes with what was
				// received, so a field received empty and saved empty also counts as a change.
				result.putExtra("exitDialogFlag", !now.equals(received));
				setResult(ConstantsNew.EXERCISE_SUCCESS, result);
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, Up included, closes without setting a result.
		finish();
		return true;
	}
}
