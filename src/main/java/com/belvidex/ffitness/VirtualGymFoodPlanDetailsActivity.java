/*
 * Shows one food-plan option from its intent extras: the option name as title, the meal name up to
 * its first "/" as subtitle, and the free text with the observations.
 */
package com.belvidex.ffitness;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

/** A food-plan option given as free text: the meal, the option, its text and observations. */
public class VirtualGymFoodPlanDetailsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_plan_info);
		Bundle extras = getIntent().getExtras();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((TextView) findViewById(R.id.textViewTitle)).setText(extras.getString("nomeOpcao"));
		((TextView) findViewById(R.id.textViewSubtitle)).setText(extras.getString("nomeRefeicao").split("/")[0]);
		// Missing observations, or observations given as the text "null", add nothing; otherwise
		// they follow the free text after a blank line.
		String observacoes = extras.getString("observacoes");
		((TextView) findViewById(R.id.textViewText)).setText(extras.getString("textoLivre")
				+ (observacoes == null || observacoes.equals("null") ? "" : "\n\n" + observacoes));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}
}
