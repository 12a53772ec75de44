/*
 * Lists the member's message threads and keeps the filter state that narrows them. The first
 * answer also carries the filter definitions, which readFilters stores once; later loads turn the
 * active filters into request parameters. A tapped thread is remembered in openThread, and its
 * fields go to the details screen, whose result code picks a follow-up request for that thread;
 * each follow-up ends with a fresh load. A thread named by messageToRead opens as soon as a load
 * finds it.
 */
package com.belvidex.ffitness;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belvidex.ffitness.library.Constants;
import com.belvidex.ffitness.library.ConstantsNew;
import com.belvidex.ffitness.library.DinamicFilterDialog;
import com.belvidex.ffitness.library.Filtro;
import com.belvidex.ffitness.library.JsonAnswer;
import com.belvidex.ffitness.library.LayoutUtilities;
import com.belvidex.ffitness.library.RestClient;
import com.belvidex.ffitness.library.TipoFiltros;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;


/**
 * The member's message threads with the gym's staff, narrowed by the server's filters; a thread
 * opens VirtualGymNotificationDetails, whose answers (delete, archive, mark unread, reload) act here.
 */
public class VirtualGymNotificationsFragment extends Fragment implements DinamicFilterDialog.ConfirmInterface {

	/** The newest message of the thread a push names, opened once the list is in. */
	public static String messageToRead;
	private ListView listView;
	/**
	 * Runs parallel to the list rows: position i of the ListView is thread i here.
	 */
	private List<JSONObject> threads = new ArrayList<JSONObject>();
	private ArrayList<TipoFiltros> allFilters;
	/**
	 * These two maps hold, per filter table, the options to offer and the checked state of each
	 * option id. readFilters fills both, and they are handed to DinamicFilterDialog.
	 */
	private HashMap<String, List<Filtro>> dynamicFilterKeys = new HashMap<String, List<Filtro>>();
	private HashMap<String, HashMap<Integer, Boolean>> dynamicFilter = new HashMap<String, HashMap<Integer, Boolean>>();
	private JSONObject openThread;
	private SharedPreferences prefs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.list_notifications, container, false);
		prefs = getContext().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
		listView = (ListView) rootView.findViewById(R.id.listViewNotifications);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(threads.get(position));
			}
		});
		rootView.findViewById(R.id.buttonFilter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until the first answer has brought the filters, the button does nothing.
				if (allFilters != null && !allFilters.isEmpty()) {
					new DinamicFilterDialog(VirtualGymNotificationsFragment.this, getActivity(), dynamicFilterKeys, dynamicFilter, allFilters).showFilterDialog();
				}
			}
		});
		loadThreads();
		return rootView;
	}

	private void open(JSONObject thread) {
		openThread = thread;
		Intent details = new Intent(getActivity(), VirtualGymNotificationDetails.class);
		// A missing key goes over as an empty string, since optString returns one for an absent
		// key.
		for (String key : new String[]{"assunto", "fk_idFuncionarioMensagens", "fk_idFuncionarioMensagensAssunto", "clientManagerNum",
				"numFuncionario", "nickname", "socioParaFunc", "statusLeitura"}) {
			details.putExtra(key, openThread.optString(key));
		}
		details.putExtra("filtroArchives", archivedShown());
		startActivityForResult(details, ConstantsNew.SEND_NOTIFICATION_REQUEST_CODE);
	}

	/**
	 * Called back through DinamicFilterDialog.ConfirmInterface, this reloads with whatever filter
	 * state the maps now hold.
	 */
	@Override
	public void confirm() {
		loadThreads();
	}

	/** Whether the archived filter shows the archived threads. */
	private boolean archivedShown() {
		// This is reached from open() and onActivityResult, and both come only after a load has
		// filled allFilters. The filter kind with id 14 counts only when it is active and its
		// result is "1".
		for (TipoFiltros filter : allFilters) {
			if (filter.idTiposFiltro == 14 && filter.active && filter.filterResult.equals("1")) {
				return true;
			}
		}
		return false;
	}

	private void loadThreads() {
		RequestParams params = new RequestParams();
		params.put("numSocio", prefs.getString("numSocio", ""));
		// Before the first answer allFilters is null, so no filter parameters are sent; inactive
		// filters are always skipped.
		for (TipoFiltros filter : allFilters == null ? new ArrayList<TipoFiltros>() : allFilters) {
			if (filter.active && dynamicFilter.containsKey(filter.tableName)) {
				StringBuilder ids = new StringBuilder();
				for (Map.Entry<Integer, Boolean> option : dynamicFilter.get(filter.tableName).entrySet()) {
					if (option.getValue()) {
						// Checked ids are joined with commas in map order; for example {3=true,
						// 5=false, 7=true} gives "3,7", and with none checked an empty string is
						// sent.
						ids.append(ids.length() == 0 ? "" : ",").append(option.getKey());
					}
				}
				params.put(filter.tableName, ids.toString());
			} else if (filter.active) {
				// A filter without option lists sends its single stored result.
				params.put(filter.tableName, filter.filterResult);
			}
		}
		get(ConstantsNew.URL_GET_ALL_NOTIFICATIONS_PAGED, params, new JsonAnswer(getActivity()) {
			@Override
			protected void onJson(JSONObject json) throws Exception {
				// Filter definitions are read from the first answer only, so later answers leave
				// the user's choices alone.
				if (allFilters == null) {
					readFilters(json);
				}
				threads.clear();
				List<String> rows = new ArrayList<String>();
				JSONArray items = json.getJSONArray("getAllClientNotificationsWithFilters");
				for (int i = 0; i < items.length(); i++) {
					JSONObject thread = items.getJSONObject(i);
					threads.add(thread);
					// A statusLeitura of "0", the value mark-unread sends, picks notifications_2,
					// and any other value picks notifications_1; the subject is decoded before
					// formatting.
					rows.add(String.format(getString(thread.getString("statusLeitura").equals("0") ? R.string.notifications_2 : R.string.notifications_1),
							thread.getString("nickname"), LayoutUtilities.decodeFromNonLossyAscii(thread.getString("assunto"))));
				}
				listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, rows));
				for (JSONObject thread : threads) {
					// The pending thread is cleared before it is opened, so a later reload doesn't
					// open it again.
					if (thread.getString("fk_idFuncionarioMensagens").equals(messageToRead)) {
						messageToRead = null;
						open(thread);
					}
				}
			}
		});
	}

	/** The server's filter kinds and the options of its multiple-choice ones. */
	private void readFilters(JSONObject json) throws Exception {
		allFilters = new ArrayList<TipoFiltros>();
		JSONArray types = json.getJSONArray("filterTypes");
		for (int i = 0; i < types.length(); i++) {
			allFilters.add(new Gson().fromJson(types.getJSONObject(i).toString(), TipoFiltros.class));
		}
		JSONObject keys = json.getJSONObject("filterKeys");
		for (Iterator<String> tables = keys.keys(); tables.hasNext(); ) {
			String table = tables.next();
			List<Filtro> options = new ArrayList<Filtro>();
			// Each option's checked state starts as the server's active flag for it.
			dynamicFilter.put(table, new HashMap<Integer, Boolean>());
			for (int i = 0; i < keys.getJSONArray(table).length(); i++) {
				Filtro option = new Gson().fromJson(keys.getJSONArray(table).getJSONObject(i).toString(), Filtro.class);
				options.add(option);
				dynamicFilter.get(table).put(option.id, option.active);
			}
			dynamicFilterKeys.put(table, options);
		}
	}

	/** Acts on what the thread screen answers: delete it, archive it, mark it unread, or reload. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without a remembered thread there is nothing to act on.
		if (requestCode != ConstantsNew.SEND_NOTIFICATION_REQUEST_CODE || openThread == null) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("numSocio", prefs.getString("numSocio", ""));
		params.put("fk_idFuncionarioMensagensAssunto", openThread.optString("fk_idFuncionarioMensagensAssunto"));
		JsonAnswer reload = new JsonAnswer(getActivity()) {
			@Override
			protected void onJson(JSONObject json) {
				loadThreads();
			}
		};
		if (resultCode == ConstantsNew.SEND_NOTIFICATION_REQUEST_DELETE_NOTIFICATION) {
			get(Constants.URL_NOTIFICATION_DELETE_ALL_NOTIFICATION_CONVERSATION, params, reload);
		} else if (resultCode == ConstantsNew.SEND_NOTIFICATION_REQUEST_ARCHIVE_NOTIFICATION) {
			// Archiving toggles: while the archived view is shown it sends archived=0, and
			// otherwise 1.
			params.put("archived", archivedShown() ? 0 : 1);
			get(ConstantsNew.ARCHIVE_MESSAGE, params, reload);
		} else if (resultCode == ConstantsNew.SEND_NOTIFICATION_REQUEST_MARK_UNREADED_NOTIFICATION) {
			params.put("statusLeitura", 0);
			get(ConstantsNew.CHANGE_READED_STATUS, params, reload);
		} else if (resultCode == ConstantsNew.SEND_NOTIFICATION_REQUEST_SUCCESS) {
			// A sent reply needs no request, only a reload, and other result codes do nothing.
			loadThreads();
		}
	}

	private void get(String url, RequestParams params, JsonAnswer answer) {
		// Each request first sets the stored access token on RestClient.
		RestClient.currentToken = prefs.getString("accessToken", "accessToken");
		RestClient.get(url, params, answer);
	}
}
