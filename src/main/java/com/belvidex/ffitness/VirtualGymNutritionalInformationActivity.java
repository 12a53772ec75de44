/*
 * Shows the nutritional rows for one food or recipe of a meal option. onCreate takes the title and
 * subtitle from the intent's extras and copies each of the four id extras that is present into the
 * request. It then sets the shared RestClient token and fetches the macronutrient rows. The
 * JsonAnswer callback joins every returned row's description, value and unit into one text, one
 * line per row.
 */
package com.belvidex.ffitness;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.belvidex.ffitness.library.ConstantsNew;
import com.belvidex.ffitness.library.JsonAnswer;
import com.belvidex.ffitness.library.RestClient;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A food's or recipe's nutritional information: the server's energy and macronutrients for the
 * food (fk_idAlimentos, or idRelacaoReceitasPlanosAlimentos for a food of a recipe) or the recipe
 * (fk_idReceitas) in its quantity in the option.
 */
public class VirtualGymNutritionalInformationActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_plan_info);
		Bundle extras = getIntent().getExtras();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The recipe's name is used whenever its key is in the extras, even if the food's name is
		// also there; otherwise the food's name is used.
		String name = extras.containsKey("nomeReceita") ? extras.getString("nomeReceita") : extras.getString("nomeAlimento");
		((TextView) findViewById(R.id.textViewTitle)).setText(name);
		((TextView) findViewById(R.id.textViewSubtitle)).setText(String.format(getString(R.string.nutritional_information_2),
				extras.getString("nomeRefeicao").split("/")[0], extras.getString("nomeOpcao")));
		RequestParams params = new RequestParams();
		// Only the ids the caller put in the extras are sent, and absent or null ones are skipped;
		// String.valueOf sends int or long extras as text.
		for (String key : new String[]{"fk_idAlimentos", "idRelacaoReceitasPlanosAlimentos", "fk_idReceitas", "idOpcoesRefeicoes"}) {
			if (extras.get(key) != null) {
				params.put(key, String.valueOf(extras.get(key)));
			}
		}
		// RestClient.currentToken is static and shared by every call, so it is set from the stored
		// token right before this request.
		RestClient.currentToken = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
		RestClient.get(ConstantsNew.URL_GET_MEAL_PLAN_MACRO_NUTRIENTES_NEW, params, new JsonAnswer(this) {
			@Override
			protected void onJson(JSONObject json) throws Exception {
				JSONArray rows = json.getJSONArray("getFoodMealInformationsElementNew");
				StringBuilder text = new StringBuilder();
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					// A newline goes before every row but the first, so three rows give two line
					// breaks and no blank line at the end.
					text.append(i == 0 ? "" : "\n").append(String.format(getString(R.string.nutritional_information_1),
							row.getString("descricao"), row.getString("valor"), row.getString("unidade")));
				}
				((TextView) findViewById(R.id.textViewText)).setText(text);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The screen has no options menu of its own, so the only item arriving here is the Up
		// arrow.
		finish();
		return true;
	}
}
