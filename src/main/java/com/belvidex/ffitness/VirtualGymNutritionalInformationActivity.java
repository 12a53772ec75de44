package com.belvidex.ffitness;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

/** A food's or recipe's information, as the food plan hands it: its name, meal and option. */
public class VirtualGymNutritionalInformationActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_plan_info);
		Bundle extras = getIntent().getExtras();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		String name = extras.containsKey("nomeReceita") ? extras.getString("nomeReceita") : extras.getString("nomeAlimento");
		((TextView) findViewById(R.id.textViewTitle)).setText(name);
		((TextView) findViewById(R.id.textViewSubtitle)).setText(extras.getString("nomeRefeicao").split("/")[0] + " · " + extras.getString("nomeOpcao"));
		String observacoes = extras.getString("observacoes");
		((TextView) findViewById(R.id.textViewText)).setText(observacoes == null ? "" : observacoes);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}
}
