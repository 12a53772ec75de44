/*
 * Builds one input row per evolution parameter of the plan type's group, taken from the
 * ListaPlanoTreino singleton, and tags each field with its EvolucaosPlanoTreino. Saving posts
 * every non-empty field as a record. A row's history button makes that parameter shownParameter
 * and fetches its past records. Update and delete come in through public methods and share
 * reloadingHandler, which reports the result and refreshes the shown history. The rest timer is
 * CountdownTimerService, started with static settings; its TIME_INFO broadcasts reach
 * textViewTimer only between onResume and onPause.
 */
package com.belvidex.ffitness;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvidex.ffitness.library.Constants;
import com.belvidex.ffitness.library.ConstantsNew;
import com.belvidex.ffitness.library.CountdownTimerService;
import com.belvidex.ffitness.library.CustomListViewHistoricByParameter;
import com.belvidex.ffitness.library.EvolucaosPlanoTreino;
import com.belvidex.ffitness.library.ExercicioComCarga;
import com.belvidex.ffitness.library.ListaPlanoTreino;
import com.belvidex.ffitness.library.JsonAnswer;
import com.belvidex.ffitness.library.RestClient;
import com.belvidex.ffitness.library.SubPlanoTreino;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * Records values for one exercise of the plan, one per evolution of its group; shows a parameter's
 * past records, opens the exercise's charts and runs the rest timer.
 */
public class VirtualGymInsertDataActivity extends AppCompatActivity {

	/** One past record of a parameter. */
	public static class ListViewItem {
		/**
		 * Gson fills these fields by name from each history row, so the names must match the row's
		 * JSON keys.
		 */
		public int idRegisto;
		public String valorRegisto;
		public String unidadeRegisto;
		public String dataRegisto;
		public int numFuncionario;
	}

	/**
	 * The launching intent's extras, read throughout for the exercise, member and plan ids.
	 */
	private Bundle extras;
	private SharedPreferences prefs;
	private List<EditText> fields = new ArrayList<EditText>();
	/**
	 * Null until a history button is tapped; after a save, update or delete the history is
	 * reloaded only when this is set.
	 */
	private EvolucaosPlanoTreino shownParameter;
	private ListView listViewHistory;
	private TextView textViewTimer;

	private final BroadcastReceiver timerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// VALUE carries the text to display as it is.
			textViewTimer.setText(intent.getStringExtra("VALUE"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insert_data);
		extras = getIntent().getExtras();
		prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
		getSupportActionBar().setTitle(extras.getString("nomeExercicio"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		listViewHistory = (ListView) findViewById(R.id.listViewHistory);
		textViewTimer = (TextView) findViewById(R.id.textViewTimer);

		String tipoPlanoTreino = extras.getString("tipoPlanoTreino");
		// "TREINO FUNCIONAL" maps to group 1, "MUSCULAÇÃO" to 3 and anything else to 2; the same
		// number picks the exercise list below, and a missing tipoPlanoTreino throws here.
		int group = tipoPlanoTreino.equals("TREINO FUNCIONAL") ? 1 : tipoPlanoTreino.equals("MUSCULAÇÃO") ? 3 : 2;
		LinearLayout parameters = (LinearLayout) findViewById(R.id.linearLayoutParameters);
		for (final EvolucaosPlanoTreino evolucao : ListaPlanoTreino.getSingletonInstance().getEvolucoesPlanoTreino().get(group)) {
			View row = View.inflate(this, R.layout.insert_data_row, null);
			((TextView) row.findViewById(R.id.textViewParameter)).setText(evolucao.descricaoEvolucao + " (" + evolucao.abreviatura + ")");
			EditText field = (EditText) row.findViewById(R.id.editTextValue);
			// The tag carries the parameter, so saveRecords reads its id straight from the field.
			field.setTag(evolucao);
			fields.add(field);
			row.findViewById(R.id.buttonHistory).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Set before loading, so loadHistory and every later reload use this
					// parameter.
					shownParameter = evolucao;
					loadHistory();
				}
			});
			parameters.addView(row);
		}

		findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveRecords();
			}
		});
		findViewById(R.id.buttonCharts).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent charts = new Intent(VirtualGymInsertDataActivity.this, VirtualGymChartsEvolutionActivity.class);
				charts.putExtra("nomeExercicio", extras.getString("nomeExercicio"));
				charts.putExtra("idExe", extras.getString("idExercicio"));
				charts.putExtra("numSocio", extras.getString("numSocio"));
				charts.putExtra("tipoPlanoTreino", extras.getString("tipoPlanoTreino"));
				startActivity(charts);
			}
		});

		// The rest timer runs for the exercise's interval (functional training and strength).
		final SubPlanoTreino exercicio = ListaPlanoTreino.getSingletonInstance().receberExerciciosPelaSequencia(
				group == 1 ? "TreinoFuncional" : group == 3 ? "Musculacao" : "CardioFitness", extras.getChar("plano"), extras.getString("sequence"));
		// Only an ExercicioComCarga has an interval; any other result, null included, gives null
		// and hides the button.
		String intervalo = exercicio instanceof ExercicioComCarga ? ((ExercicioComCarga) exercicio).getIntervalo() : null;
		Button buttonTimer = (Button) findViewById(R.id.buttonTimer);
		if (intervalo == null) {
			buttonTimer.setVisibility(View.GONE);
		}
		// Copied into a final local so the listener can capture it.
		final String restSeconds = intervalo;
		buttonTimer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The settings go to the service through its statics, set before startService;
				// parseInt throws if the interval is not a plain integer such as "60".
				CountdownTimerService.seconds = Integer.parseInt(restSeconds);
				CountdownTimerService.label = getString(R.string.insert_data_3);
				CountdownTimerService.nomeExercicio = extras.getString("nomeExercicio");
				startService(new Intent(VirtualGymInsertDataActivity.this, CountdownTimerService.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while resumed, so broadcasts sent while paused are not received.
		LocalBroadcastManager.getInstance(this).registerReceiver(timerReceiver, new IntentFilter(CountdownTimerService.TIME_INFO));
	}

	@Override
	protected void onPause() {
		// Unregistered before super.onPause, pairing with the registration in onResume.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(timerReceiver);
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}

	private void post(String url, JSONObject jsonParams, AsyncHttpResponseHandler handler) {
		// The token is a static on RestClient and is set before each request.
		RestClient.currentToken = prefs.getString("accessToken", "accessToken");
		// The body is the JSON text as a UTF-8 entity, posted to url under Constants.BASE_URL.
		RestClient.postJson(this, Constants.BASE_URL, url, new StringEntity(jsonParams.toString(), "UTF-8"), handler);
	}

	/** Shows the server's answer to a change, then the shown parameter's history again. */
	private AsyncHttpResponseHandler reloadingHandler(final String flag, final int done) {
		return new JsonAnswer(this) {
			@Override
			protected void onJson(JSONObject json) {
				// A flag of 1 shows the done message; anything else, including a missing key
				// (optInt gives 0), shows insert_data_2.
				new AlertDialog.Builder(VirtualGymInsertDataActivity.this).setMessage(json.optInt(flag) == 1 ? done : R.string.insert_data_2)
						.setPositiveButton("Ok", null).show();
				if (shownParameter != null) {
					loadHistory();
				}
			}
		};
	}

	/**
	 * Sends the member, plan and exercise ids with one record per filled field.
	 */
	private void saveRecords() {
		try {
			JSONArray registos = new JSONArray();
			for (EditText field : fields) {
				// Empty fields are skipped; with all of them empty, an empty registos array is
				// still posted.
				if (field.getText().length() > 0) {
					// A record looks like {"idRelacaoEvolucaoGruposTreino": 5, "valor": "40"}.
					registos.put(new JSONObject().put("idRelacaoEvolucaoGruposTreino", ((EvolucaosPlanoTreino) field.getTag()).idRelacaoEvolucaoGruposTreino)
							.put("valor", field.getText().toString()));
				}
			}
			JSONObject jsonParams = new JSONObject().put("numSocio", extras.getString("numSocio"))
					.put("id_planoTreino", extras.getInt("id_planoTreino")).put("idExercicio", extras.getString("idExercicio"))
					.put("registos", registos);
			post(ConstantsNew.URL_ADD_EVOLUTIONS, jsonParams, reloadingHandler("successAddEvolutions", R.string.insert_data_1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs shownParameter to be set: its description titles the list and its id selects the
	 * records.
	 */
	private void loadHistory() {
		((TextView) findViewById(R.id.textViewHistoryTitle)).setText(shownParameter.descricaoEvolucao);
		RequestParams params = new RequestParams();
		params.put("numSocio", extras.getString("numSocio"));
		params.put("idExercicio", extras.getString("idExercicio"));
		params.put("idRelacaoEvolucaoGruposTreino", shownParameter.idRelacaoEvolucaoGruposTreino);
		RestClient.currentToken = prefs.getString("accessToken", "accessToken");
		RestClient.get(ConstantsNew.URL_GET_HISTORIC_OF_EVOLUTIONS_BY_PARAMETER, params, new JsonAnswer(this) {
			@Override
			protected void onJson(JSONObject json) throws Exception {
				List<ListViewItem> items = new ArrayList<ListViewItem>();
				JSONArray rows = json.getJSONArray("getHistoricOfEvolutionsByParameter");
				for (int i = 0; i < rows.length(); i++) {
					// Each row is turned back into JSON text and mapped onto a ListViewItem by
					// Gson.
					items.add(new Gson().fromJson(rows.getJSONObject(i).toString(), ListViewItem.class));
				}
				listViewHistory.setAdapter(new CustomListViewHistoricByParameter(VirtualGymInsertDataActivity.this, items));
			}
		});
	}

	/**
	 * Public, so other classes holding this activity can change a record; posts the record id with
	 * its new value and reloads through reloadingHandler.
	 */
	public void updatRegisteredData(int idRegisto, String valor) {
		try {
			post(ConstantsNew.URL_UPDATE_EVOLUTIONS, new JSONObject().put("idRegisto", idRegisto).put("valor", valor), reloadingHandler("successUpdateEvolutions", R.string.insert_data_1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts only the record id; success shows insert_data_4 and the shown history is reloaded.
	 */
	public void deleteRegisteredData(int idRegisto) {
		try {
			post(ConstantsNew.URL_DELETE_EVOLUTIONS, new JSONObject().put("idRegisto", idRegisto), reloadingHandler("successDeleteEvolutions", R.string.insert_data_4));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Shares the record kept in the pref "valor". */
	public void openSlidingDrawer() {
		// The text is the exercise name and the pref valor, e.g. "Squat: 40"; a missing pref gives
		// an empty value.
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, extras.getString("nomeExercicio") + ": " + prefs.getString("valor", ""));
		startActivity(Intent.createChooser(share, getString(R.string.insert_data_5)));
	}
}
