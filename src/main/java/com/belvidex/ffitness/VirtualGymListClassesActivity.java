/*
 * Sends one request for the group classes of the member's last-opened gym and shows one text row
 * per class. onActivityCreated reads the member number and gym id from preferences. load() picks
 * the endpoint and the answer's array key, and list() sends the request and builds the adapter
 * when the answer arrives.
 */
package com.belvidex.ffitness;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import com.belvidex.ffitness.library.Constants;
import com.belvidex.ffitness.library.JsonAnswer;
import com.belvidex.ffitness.library.RestClient;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The gym's group classes, as the server lists them for the member's gym. */
public class VirtualGymListClassesActivity extends ListFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SharedPreferences prefs = getContext().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("numSocio", prefs.getString("numSocio", ""));
		// The gym is the id last stored under lastOpenReservesGym, and 2 is sent when none is
		// stored.
		params.put("fk_idGinasio", prefs.getInt("lastOpenReservesGym", 2));
		load(params);
	}

	protected void load(RequestParams params) {
		list(Constants.URL_GET_ALL_GROUP_CLASSES, "getAllGroupClassesMap", params);
	}

	/** Lists the rows of the answer's array: description and times. */
	protected void list(String url, final String array, RequestParams params) {
		RestClient.currentToken = getContext().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
		RestClient.get(url, params, new JsonAnswer(getActivity()) {
			@Override
			protected void onJson(JSONObject json) throws Exception {
				List<String> rows = new ArrayList<String>();
				JSONArray items = json.getJSONArray(array);
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					// A row reads, for example, "Yoga  18:00 - 19:00": the description, two
					// spaces, then the start and end times joined by " - ".
					rows.add(item.getString("descricao") + "  " + item.getString("horaInicio") + " - " + item.getString("horaFim"));
				}
				// The answer arrives later on a callback, and the fragment may have been detached
				// by then; getContext() and getString() need it attached.
				if (isAdded()) {
					setListAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, rows));
					setEmptyText(getString(R.string.no_content));
				}
			}
		});
	}
}
