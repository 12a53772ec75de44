/*
 * Loads the member's history from the server into HistoryItem objects and gives a copy of them to
 * CustomListViewHistoryItemAdapter. The month button builds its choices from the loaded items and
 * asks the adapter to filter by the chosen month's date. loadPlanoTreino and loadAulaGrupo are
 * public entry points for a tapped row. The first opens the session screen and reloads the list if
 * that screen answers OPEN_PT_RELOAD; the second fetches a class's details and shows them in a
 * dialog.
 */
package com.belvidex.ffitness;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belvidex.ffitness.library.Constants;
import com.belvidex.ffitness.library.ConstantsNew;
import com.belvidex.ffitness.library.CustomListViewHistoryItemAdapter;
import com.belvidex.ffitness.library.JsonAnswer;
import com.belvidex.ffitness.library.RestClient;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


/**
 * The member's training history: his training sessions and group classes, newest first, with a
 * month filter. A training session opens VirtualGymHistoryTrainingPlan; a class shows its details.
 */
public class VirtualGymListHistoryActivity extends Fragment {

	/** One past training session (type "PT") or group class. */
	public static class HistoryItem {
		/**
		 * Gson fills these fields from the JSON keys of the same names; data_finalizacao2 must
		 * read as yyyy-MM-dd HH:mm:ss for the month filter to use it.
		 */
		public String id;
		public String type;
		public String data_finalizacao2;
		public String descricaoPlano;
		public String numEsquema;
		public String nome;
	}

	private ListView listView;
	private CustomListViewHistoryItemAdapter adapter;
	/**
	 * Holds every item of the last load, unfiltered, and chooseMonth reads its months from here.
	 */
	private List<HistoryItem> items = new ArrayList<HistoryItem>();
	private SharedPreferences prefs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.list_history, container, false);
		prefs = getContext().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
		listView = (ListView) rootView.findViewById(R.id.listViewHistory);
		rootView.findViewById(R.id.buttonMonth).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseMonth();
			}
		});
		// A session's details show its exercises' evolutions from the member's plan.
		if (prefs.contains("id_planoTreino")) {
			VirtualGymListExercisesActivity.loadPlan(getActivity());
		}
		loadHistory();
		return rootView;
	}

	private void loadHistory() {
		RequestParams params = new RequestParams();
		params.put("numSocio", prefs.getString("numSocio", ""));
		RestClient.currentToken = prefs.getString("accessToken", "accessToken");
		RestClient.get(ConstantsNew.URL_GET_ALL_HISTORY_NEW, params, new JsonAnswer(getActivity()) {
			@Override
			protected void onJson(JSONObject json) throws Exception {
				JSONArray rows = json.getJSONArray("getAllHistoricOfClientAppByDate");
				// A new list replaces the old one, so a reload drops the items of the previous
				// answer.
				items = new ArrayList<HistoryItem>();
				for (int i = 0; i < rows.length(); i++) {
					items.add(new Gson().fromJson(rows.getJSONObject(i).toString(), HistoryItem.class));
				}
				// The adapter gets its own copy, so whatever its filter does to that list, items
				// still holds every loaded row.
				adapter = new CustomListViewHistoryItemAdapter(getActivity(), new ArrayList<HistoryItem>(items));
				listView.setAdapter(adapter);
			}
		});
	}

	/** Offers the months the history has sessions in; the chosen one filters the list. */
	private void chooseMonth() {
		// A LinkedHashMap keyed by month label keeps the months in the order the items first show
		// them, once each; a month's date is that of its last item.
		final Map<String, Date> months = new LinkedHashMap<String, Date>();
		for (HistoryItem item : items) {
			try {
				Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.data_finalizacao2);
				months.put(new SimpleDateFormat("MMMM yyyy").format(date), date);
			} catch (Exception e) {
				// An item whose date doesn't parse is left out of the choices.
				e.printStackTrace();
			}
		}
		// The dialog lists these names in the same order, so the tapped index finds the label and
		// then its date.
		final String[] names = months.keySet().toArray(new String[0]);
		new AlertDialog.Builder(getActivity()).setTitle(R.string.history_1).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				adapter.filter(months.get(names[which]));
			}
		}).show();
	}

	public void loadPlanoTreino(HistoryItem item, String title, String dateText) {
		Intent details = new Intent(getActivity(), VirtualGymHistoryTrainingPlan.class);
		details.putExtra("fk_idClientesHistoricoTreinosAtividadesGrupo", item.id);
		details.putExtra("title", title);
		details.putExtra("data", dateText);
		// The session screen's answer comes back to onActivityResult under OPEN_PT_HISTORY.
		startActivityForResult(details, ConstantsNew.OPEN_PT_HISTORY);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OPEN_PT_RELOAD from the session screen fetches the history again; any other answer
		// leaves the list as it is.
		if (requestCode == ConstantsNew.OPEN_PT_HISTORY && resultCode == ConstantsNew.OPEN_PT_RELOAD) {
			loadHistory();
		}
	}

	/** Shows the details of a past group class. */
	public void loadAulaGrupo(final HistoryItem item, final String dateText) {
		RequestParams params = new RequestParams();
		// The class is looked up by the history row's own id.
		params.put("id", item.id);
		RestClient.currentToken = prefs.getString("accessToken", "accessToken");
		RestClient.get(Constants.URL_GET_HISTORY_AULA_GRUPO, params, new JsonAnswer(getActivity()) {
			@Override
			protected void onJson(JSONObject json) throws Exception {
				JSONObject aula = json.getJSONObject("getHistoricClassGroupDetailsOfClient");
				// The dialog text is the row's date line, then history_2 filled with the class's
				// hour, duration, teacher and place, in that order.
				String message = dateText + "\n" + String.format(getString(R.string.history_2), aula.getString("hora"), aula.getString("duracao"),
						aula.getString("professor"), aula.getString("localAtividade"));
				new AlertDialog.Builder(getActivity()).setTitle(item.nome).setMessage(message).setPositiveButton("Ok", null).show();
			}
		});
	}
}
