/*
 * Fetches the member's training plan, fills the shared ListaPlanoTreino from it and lists each
 * plan letter followed by that letter's exercises. The static loadPlan also serves other screens
 * that only need the plan filled; it stores the plan id and calls showPlan only when its caller is
 * this activity. Row clicks use the rows list, built in step with the shown texts, to tell a
 * letter header from an exercise. When the add-exercise screen answers with success, the chosen
 * exercises are posted, and a successful answer triggers a fresh load.
 */
package com.belvidex.ffitness;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belvidex.ffitness.library.Constants;
import com.belvidex.ffitness.library.ConstantsNew;
import com.belvidex.ffitness.library.EvolucaosPlanoTreino;
import com.belvidex.ffitness.library.ListaPlanoTreino;
import com.belvidex.ffitness.library.MenuTitles;
import com.belvidex.ffitness.library.JsonAnswer;
import com.belvidex.ffitness.library.RestClient;
import com.belvidex.ffitness.library.SubPlanoTreino;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * The member's training plan: loads it into ListaPlanoTreino and lists its exercises by plan
 * letter. An exercise opens VirtualGymMainActivity; a letter's row adds exercises to it.
 */
public class VirtualGymListExercisesActivity extends AppCompatActivity {

	/** The exercise video page, with #tag#, #nome#, #numSocio#, #typeOS# and #token# to fill in. */
	public static String defaultVideoLink = "";
	private ListView listView;
	/** Each row of the list: a plan letter (Character) or one of its exercises. */
	private List<Object> rows = new ArrayList<Object>();
	/**
	 * This is set only from a loaded plan, and it is sent both with an opened exercise and with
	 * the exercises added to the plan.
	 */
	private int idPlanoTreino;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_exercises);
		getSupportActionBar().setTitle(MenuTitles.title_Plano_Treino);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
		listView = (ListView) findViewById(R.id.listViewExercises);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object row = rows.get(position);
				// Letter headers are stored as Character and exercises as SubPlanoTreino, so the
				// type of the row at the clicked position decides which screen opens.
				if (row instanceof Character) {
					Intent addExercise = new Intent(VirtualGymListExercisesActivity.this, VirtualGymAddExerciseActivity.class);
					addExercise.putExtra("plano", String.valueOf(row));
					startActivityForResult(addExercise, ConstantsNew.ADD_EXERCISE);
				} else {
					SubPlanoTreino exercicio = (SubPlanoTreino) row;
					Intent exercise = new Intent(VirtualGymListExercisesActivity.this, VirtualGymMainActivity.class);
					exercise.putExtra("numSocio", prefs.getString("numSocio", ""));
					exercise.putExtra("id_planoTreino", idPlanoTreino);
					exercise.putExtra("resultPlan", exercicio.getPlano());
					// This is the simple name of the concrete class Gson built the exercise as,
					// which is the row's type from the server.
					exercise.putExtra("resultTypePlan", exercicio.getClass().getSimpleName());
					exercise.putExtra("resultFromExercises", String.valueOf(exercicio.getSequencia()));
					startActivity(exercise);
				}
			}
		});
		loadPlan();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}

	private void loadPlan() {
		// Without a stored plan id, no request is sent and the list stays empty.
		if (!prefs.contains("id_planoTreino")) {
			new AlertDialog.Builder(this).setMessage(R.string.list_exercises_2).setPositiveButton("Ok", null).show();
			return;
		}
		loadPlan(this);
	}

	/**
	 * Loads the member's plan (its exercises and evolutions) into ListaPlanoTreino; the plan screen
	 * then lists it.
	 */
	public static void loadPlan(final Activity activity) {
		final SharedPreferences prefs = activity.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("numSocio", prefs.getString("numSocio", ""));
		params.put("id_planoTreino", prefs.getString("id_planoTreino", ""));
		RestClient.currentToken = prefs.getString("accessToken", "accessToken");
		RestClient.get(ConstantsNew.GET_TRAIN_PLAN, params, new JsonAnswer(activity) {
			@Override
			protected void onJson(JSONObject json) throws Exception {
				defaultVideoLink = json.getString("defaultVideoLink");
				prefs.edit().putString(MenuTitles.title_Plano_Treino + "_IdPlanoTreino", String.valueOf(json.getInt("id_planoTreino"))).apply();
				// The held plan is removed before it is fetched again, and this load's exercises
				// and evolutions go into the instance that the second call returns.
				ListaPlanoTreino.removeSingletonInstance();
				ListaPlanoTreino plan = ListaPlanoTreino.getSingletonInstance();
				// A TreeSet keeps each letter once and in order, so exercises on plans B, A, B
				// give the letters A, B.
				TreeSet<Character> letters = new TreeSet<Character>();
				JSONArray exercicios = json.getJSONArray("exercicios");
				for (int i = 0; i < exercicios.length(); i++) {
					JSONObject row = exercicios.getJSONObject(i);
					// Each row's type names a class in the library package, and Gson fills that
					// concrete class from the row; a class that doesn't extend SubPlanoTreino
					// makes the cast throw.
					Class<?> type = Class.forName("com.belvidex.ffitness.library." + row.getString("type"));
					SubPlanoTreino exercicio = (SubPlanoTreino) new Gson().fromJson(row.toString(), type);
					plan.adicionarExercicio(exercicio);
					letters.add(exercicio.getPlano());
				}
				JSONArray evolucoes = json.getJSONArray("evolucoes");
				for (int i = 0; i < evolucoes.length(); i++) {
					// Each evolution joins the collection held under its grupo value.
					plan.getEvolucoesPlanoTreino().get(evolucoes.getJSONObject(i).getInt("grupo"))
							.add(new Gson().fromJson(evolucoes.getJSONObject(i).toString(), EvolucaosPlanoTreino.class));
				}
				// From any other activity, such as the one holding the history fragment, the plan
				// is only loaded and not shown.
				if (activity instanceof VirtualGymListExercisesActivity) {
					((VirtualGymListExercisesActivity) activity).idPlanoTreino = json.getInt("id_planoTreino");
					((VirtualGymListExercisesActivity) activity).showPlan(plan, letters);
				}
			}
		});
	}

	/** Lists each letter, then its exercises in sequence order. */
	private void showPlan(ListaPlanoTreino plan, TreeSet<Character> letters) {
		// rows and texts grow in step, so one list position indexes both the displayed text and
		// the object a click acts on.
		rows.clear();
		List<String> texts = new ArrayList<String>();
		for (char letter : letters) {
			rows.add(letter);
			texts.add(String.format(getString(R.string.list_exercises_1), letter));
			// The walk starts with the exercise after sequence 0 and keeps asking for the one
			// after the current sequence. It stops when the call returns the same object it
			// started with, so it relies on the calls cycling back to the first.
			SubPlanoTreino first = plan.receberProximoExercicio(0, letter);
			SubPlanoTreino exercicio = first;
			do {
				rows.add(exercicio);
				texts.add(exercicio.getSequencia() + ". " + exercicio.getNome());
				exercicio = plan.receberProximoExercicio(exercicio.getSequencia(), letter);
			} while (exercicio != first);
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, texts));
	}

	/** Saves the exercises chosen in VirtualGymAddExerciseActivity into the plan, then reloads it. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code, or the add screen closing without success, changes nothing.
		if (requestCode != ConstantsNew.ADD_EXERCISE || resultCode != ConstantsNew.EXERCISE_SUCCESS) {
			return;
		}
		try {
			// The add screen's answer is a JSON object, and the member number and plan id are
			// added to it before it is posted.
			JSONObject jsonParams = new JSONObject(data.getStringExtra("resposta"));
			jsonParams.put("numSocio", prefs.getString("numSocio", ""));
			jsonParams.put("id_planoTreino", idPlanoTreino);
			RestClient.currentToken = prefs.getString("accessToken", "accessToken");
			RestClient.postJson(this, Constants.BASE_URL, ConstantsNew.UPDATE_TRAIN_PLAN_WITH_EXERCICES,
					new StringEntity(jsonParams.toString(), "UTF-8"), new JsonAnswer(this) {
				@Override
				protected void onJson(JSONObject json) {
					if (json.optInt("successUpdateTrainingPlan") == 1) {
						// Reloading goes through the instance loadPlan, which checks the stored
						// plan id again before fetching.
						loadPlan();
					} else {
						new AlertDialog.Builder(VirtualGymListExercisesActivity.this).setMessage(R.string.insert_data_2).setPositiveButton("Ok", null).show();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
