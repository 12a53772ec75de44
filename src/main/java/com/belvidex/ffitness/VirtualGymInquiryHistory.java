/*
 * Fetches the member's inquiries and lists their names, formatting answered ones with the
 * inquiries_1 string. Each row's JSON is kept in inquiries at the same index. A tap builds the
 * page intent with inquiryPage from that row's id and respondido. When the static updateOnResume
 * is true on resume, the flag is cleared and the list fetched again.
 */
package com.belvidex.ffitness;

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

import com.belvidex.ffitness.library.ConstantsNew;
import com.belvidex.ffitness.library.JsonAnswer;
import com.belvidex.ffitness.library.RestClient;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;


/**
 * The gym's inquiries for the member: one to answer opens its survey page, an answered one its
 * answers. The list reloads when a page reports it was answered (updateOnResume).
 */
public class VirtualGymInquiryHistory extends AppCompatActivity {

	/**
	 * Static, so it is shared by all instances; onResume clears it before reloading.
	 */
	public static boolean updateOnResume = false;
	private ListView listView;
	private List<JSONObject> inquiries = new ArrayList<JSONObject>();

	/** The survey page of an inquiry: its form to answer it, or its answers once answered. */
	public static Intent inquiryPage(Context context, String idQuestionarios, int respondido) {
		String numSocio = context.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("numSocio", "");
		Intent page = new Intent(context, VirtualGymAnswerInquiryActivity.class);
		// respondido 1 picks the answers URL and any other value the form URL; the id and member
		// number follow as query parameters, e.g. ?idQuestionarios=7&numSocio=123.
		page.putExtra("url", (respondido == 1 ? ConstantsNew.URL_CHECK_INQUIRY_RESPONSES : ConstantsNew.URL_INQUIRY)
				+ "?idQuestionarios=" + idQuestionarios + "&numSocio=" + numSocio);
		page.putExtra("respondido", respondido);
		return page;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_inquiries);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		listView = (ListView) findViewById(R.id.listViewInquiries);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject inquiry = inquiries.get(position);
				// optString and optInt give "" and 0 for missing keys, so a row without respondido
				// opens the form.
				startActivity(inquiryPage(VirtualGymInquiryHistory.this, inquiry.optString("idQuestionarios"), inquiry.optInt("respondido")));
			}
		});
		loadInquiries();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (updateOnResume) {
			// Cleared before loading, so a later onResume does not load again unless the flag is
			// set anew.
			updateOnResume = false;
			loadInquiries();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}

	private void loadInquiries() {
		SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("numSocio", prefs.getString("numSocio", ""));
		RestClient.currentToken = prefs.getString("accessToken", "accessToken");
		RestClient.get(ConstantsNew.GET_ALL_INQUIRY, params, new JsonAnswer(VirtualGymInquiryHistory.this) {
			@Override
			protected void onJson(JSONObject json) throws Exception {
				JSONArray rows = json.getJSONArray("getAllInquiryOfClientApp");
				// Cleared before refilling, so indexes keep matching the new rows on each reload.
				inquiries.clear();
				List<String> texts = new ArrayList<String>();
				for (int i = 0; i < rows.length(); i++) {
					inquiries.add(rows.getJSONObject(i));
					// getInt and getString throw JSONException on a missing key, which leaves
					// onJson before the adapter is set.
					texts.add(rows.getJSONObject(i).getInt("respondido") == 1
							? String.format(getString(R.string.inquiries_1), rows.getJSONObject(i).getString("nome")) : rows.getJSONObject(i).getString("nome"));
				}
				listView.setAdapter(new ArrayAdapter<String>(VirtualGymInquiryHistory.this, android.R.layout.simple_list_item_1, texts));
			}
		});
	}
}
