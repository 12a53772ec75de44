package com.belvidex.ffitness;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvidex.ffitness.library.ConstantsNew;
import com.belvidex.ffitness.library.JsonAnswer;
import com.belvidex.ffitness.library.RestClient;
import com.belvidex.ffitness.library.ptInfo.CustomListPeriodsAdapter;
import com.belvidex.ffitness.library.ptInfo.ListLooseReservations;
import com.belvidex.ffitness.library.ptInfo.ListPayments;
import com.belvidex.ffitness.library.ptInfo.PtPayment;
import com.belvidex.ffitness.library.ptInfo.PtPeriod;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;


/**
 * The member's PT periods (and periods of other reservation types) and his loose sessions, with
 * their payments; each opens VirtualGymPeriodDetailsActivity.
 */
public class VirtualGymPTInfoActivity extends AppCompatActivity {

	public static int canConfirmPTReservation = 0;
	public static VirtualGymPTInfoActivity virtualGymPTInfoActivity;
	private ListView listViewPeriods;
	private List<PtPeriod> periods = new ArrayList<PtPeriod>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pt_info);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		virtualGymPTInfoActivity = this;
		listViewPeriods = (ListView) findViewById(R.id.listViewPeriods);
		listViewPeriods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PtPeriod period = (PtPeriod) parent.getItemAtPosition(position);
				Intent intent = new Intent(VirtualGymPTInfoActivity.this, VirtualGymPeriodDetailsActivity.class);
				if (period.fk_idTipoPeriodoReserva != 1) {
					intent.putExtra("fk_idTipoPeriodoReserva", period.fk_idTipoPeriodoReserva);
				} else {
					intent.putExtra("idClientesPeriodosSessoes", period.idClientesPeriodosSessoes);
					intent.putExtra("dataInicial", period.dataInicial);
					intent.putExtra("dataFinal", period.dataFinal);
				}
				startActivity(intent);
			}
		});
		findViewById(R.id.textViewLooseSessions).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(VirtualGymPTInfoActivity.this, VirtualGymPeriodDetailsActivity.class));
			}
		});
		getClientPaymentsData(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}

	/** Loads the periods, payments and loose sessions into ListPayments and ListLooseReservations. */
	public void getClientPaymentsData(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("numSocio", prefs.getString("numSocio", ""));
		RestClient.currentToken = prefs.getString("accessToken", "accessToken");
		RestClient.get(ConstantsNew.GET_CLIENT_PAYMENTS_DATA, params, new JsonAnswer(VirtualGymPTInfoActivity.this) {
			@Override
			protected void onJson(JSONObject json) throws Exception {
				canConfirmPTReservation = json.getInt("canConfirmPTReservation");
				ListPayments.removeSingletonInstance();
				ListLooseReservations.removeSingletonInstance();
				periods.clear();
				JSONArray rows = json.getJSONArray("periods");
				for (int i = 0; i < rows.length(); i++) {
					PtPeriod period = new Gson().fromJson(rows.getJSONObject(i).toString(), PtPeriod.class);
					periods.add(period);
					JSONArray payments = rows.getJSONObject(i).getJSONArray("payments");
					for (int j = 0; j < payments.length(); j++) {
						if (period.fk_idTipoPeriodoReserva == 1) {
							ListPayments.getSingletonInstance().addPayment(period.idClientesPeriodosSessoes, payment(payments.getJSONObject(j)));
						} else {
							ListLooseReservations.getSingletonInstance().addOtherReservation(period.fk_idTipoPeriodoReserva, payment(payments.getJSONObject(j)));
						}
					}
				}
				JSONArray loose = json.getJSONArray("looseSessions");
				for (int i = 0; i < loose.length(); i++) {
					ListLooseReservations.getSingletonInstance().addLooseReservation(payment(loose.getJSONObject(i)));
				}
				listViewPeriods.setAdapter(new CustomListPeriodsAdapter(VirtualGymPTInfoActivity.this, periods));
			}
		});
	}

	/** A payment as the server sends it; its state code (0, 1, 2) becomes the app's state text. */
	private PtPayment payment(JSONObject row) {
		PtPayment payment = new Gson().fromJson(row.toString(), PtPayment.class);
		int[] states = {R.string.not_reserved, R.string.reserved, R.string.inativated};
		payment.estado = getString(states[Integer.parseInt(payment.estado)]);
		return payment;
	}
}
