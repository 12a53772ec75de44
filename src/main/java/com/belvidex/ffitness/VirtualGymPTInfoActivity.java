/*
 * Loads the member's periods, their payments and his loose sessions from GET_CLIENT_PAYMENTS_DATA.
 * Payments of reservation type 1 are filed in ListPayments by idClientesPeriodosSessoes, and other
 * types in ListLooseReservations by type. The list's adapter gets a copy of the periods, which
 * applyFilter narrows by the active and inactive checkboxes and by the month and year chosen in
 * filter(). getClientPaymentsData may be given a VirtualGymPeriodDetailsActivity as its context,
 * which it re-initialises once the reload is done. Tapping a period, or the loose-sessions label,
 * opens the details screen.
 */
package com.belvidex.ffitness;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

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

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;


/**
 * The member's PT periods (and periods of other reservation types) and his loose sessions, with
 * their payments; each opens VirtualGymPeriodDetailsActivity.
 */
public class VirtualGymPTInfoActivity extends AppCompatActivity {

	/**
	 * Taken from the server's answer on each load; it stays 0 until the first answer arrives.
	 */
	public static int canConfirmPTReservation = 0;
	/**
	 * The most recently created instance, set in onCreate and never cleared here.
	 */
	public static VirtualGymPTInfoActivity virtualGymPTInfoActivity;
	private ListView listViewPeriods;
	/**
	 * Every period of the last load, unfiltered; filter() reads it to build the year choices.
	 */
	private List<PtPeriod> periods = new ArrayList<PtPeriod>();
	/**
	 * Whether active periods are shown; like fitroInativo it starts true, so nothing is hidden
	 * before the member filters.
	 */
	private Boolean fitroAtivo = true;
	private Boolean fitroInativo = true;
	/** 0 for every month, else the month (1-12) whose periods are kept, of filterYear. */
	private int filterMonth = 0;
	/**
	 * Defaults to the current year and matters only while filterMonth is not 0.
	 */
	private int filterYear = Calendar.getInstance().get(Calendar.YEAR);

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
				// A type-1 period is identified by its session-period id and dates, and any other
				// type only by its type. This matches how getClientPaymentsData files payments: by
				// id in ListPayments and by type in ListLooseReservations.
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
				// Opened with no extras at all, unlike the period rows.
				startActivity(new Intent(VirtualGymPTInfoActivity.this, VirtualGymPeriodDetailsActivity.class));
			}
		});
		getClientPaymentsData(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pt_info_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The filter item opens the dialog; any other item, such as the Up arrow, closes the
		// screen.
		if (item.getItemId() == R.id.itemFilter) {
			filter();
		} else {
			finish();
		}
		return true;
	}

	/** Keeps the active and/or inactive periods, of every month or of the month chosen. */
	private void filter() {
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_checkbox_list, null);
		final CheckBox checkboxActive = (CheckBox) view.findViewById(R.id.checkboxEventos);
		checkboxActive.setText(R.string.active);
		checkboxActive.setChecked(fitroAtivo);
		final CheckBox checkboxInactive = (CheckBox) view.findViewById(R.id.checkboxPlanos);
		checkboxInactive.setText(R.string.inativated);
		checkboxInactive.setChecked(fitroInativo);
		view.findViewById(R.id.checkboxAulas).setVisibility(View.GONE);
		view.findViewById(R.id.checkboxPT).setVisibility(View.GONE);
		// Position 0 is the every-month entry and positions 1 to 12 are the month names, so a
		// spinner position equals filterMonth.
		List<String> months = new ArrayList<String>();
		months.add(getString(R.string.pt_info_3));
		// DateFormatSymbols.getMonths returns thirteen entries, so subList keeps only the twelve
		// real months.
		months.addAll(Arrays.asList(new DateFormatSymbols().getMonths()).subList(0, 12));
		final Spinner month = new Spinner(this);
		month.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, months));
		month.setSelection(filterMonth);
		// The TreeSet sorts and deduplicates the years. A period from 2022-11-01 to 2024-02-28
		// adds 2022, 2023 and 2024, read from the first four characters of each date.
		TreeSet<Integer> spanned = new TreeSet<Integer>();
		// The current year is always added, so the default filterYear is found by indexOf below.
		spanned.add(Calendar.getInstance().get(Calendar.YEAR));
		for (PtPeriod period : periods) {
			for (int year = Integer.parseInt(period.dataInicial.substring(0, 4)); year <= Integer.parseInt(period.dataFinal.substring(0, 4)); year++) {
				spanned.add(year);
			}
		}
		List<Integer> years = new ArrayList<Integer>(spanned);
		final Spinner year = new Spinner(this);
		year.setAdapter(new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, years));
		year.setSelection(years.indexOf(filterYear));
		view.addView(month);
		view.addView(year);
		new AlertDialog.Builder(this).setTitle(R.string.pt_payments_1).setView(view)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						fitroAtivo = checkboxActive.isChecked();
						fitroInativo = checkboxInactive.isChecked();
						// The position is the month number, with 0 meaning every month.
						filterMonth = month.getSelectedItemPosition();
						filterYear = (Integer) year.getSelectedItem();
						applyFilter();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/** Narrows the periods' list to the member's chosen filter, after the dialog and after each reload. */
	private void applyFilter() {
		// This needs the adapter that getClientPaymentsData sets once its answer arrives.
		CustomListPeriodsAdapter adapter = (CustomListPeriodsAdapter) listViewPeriods.getAdapter();
		// With month 0 the year is ignored and only the active and inactive choices apply.
		if (filterMonth == 0) {
			adapter.filter(fitroAtivo, fitroInativo);
		} else {
			adapter.filter(fitroAtivo, fitroInativo, filterMonth, filterYear);
		}
	}

	/** Loads the periods, payments and loose sessions into ListPayments and ListLooseReservations. */
	public void getClientPaymentsData(final Context context) {
		// numSocio is sent empty when none is stored.
		SharedPreferences prefs = context.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("numSocio", prefs.getString("numSocio", ""));
		RestClient.currentToken = prefs.getString("accessToken", "accessToken");
		RestClient.get(ConstantsNew.GET_CLIENT_PAYMENTS_DATA, params, new JsonAnswer(VirtualGymPTInfoActivity.this) {
			@Override
			protected void onJson(JSONObject json) throws Exception {
				canConfirmPTReservation = json.getInt("canConfirmPTReservation");
				// Both singletons are dropped before being refilled from this answer.
				ListPayments.removeSingletonInstance();
				ListLooseReservations.removeSingletonInstance();
				periods.clear();
				JSONArray rows = json.getJSONArray("periods");
				for (int i = 0; i < rows.length(); i++) {
					// Each row is read twice: Gson maps the period's own fields, and its nested
					// payments array is read by hand below.
					PtPeriod period = new Gson().fromJson(rows.getJSONObject(i).toString(), PtPeriod.class);
					periods.add(period);
					JSONArray payments = rows.getJSONObject(i).getJSONArray("payments");
					for (int j = 0; j < payments.length(); j++) {
						// Type 1 payments go under the period's id and all other types under the
						// type, so periods of the same type share one list there.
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
				// The adapter's filter narrows its own list; periods keeps all of them.
				listViewPeriods.setAdapter(new CustomListPeriodsAdapter(VirtualGymPTInfoActivity.this, new ArrayList<PtPeriod>(periods)));
				// The filter saved from the dialog is applied again, so a reload keeps the
				// member's choices.
				applyFilter();
				// The open details screen that asked for this reload shows the new list.
				if (context instanceof VirtualGymPeriodDetailsActivity) {
					((VirtualGymPeriodDetailsActivity) context).init();
				}
			}
		});
	}

	/** A payment as the server sends it; its state code (0, 1, 2) becomes the app's state text. */
	private PtPayment payment(JSONObject row) {
		PtPayment payment = new Gson().fromJson(row.toString(), PtPayment.class);
		// The state code indexes this array: "0" not reserved, "1" reserved, "2" inactivated. Any
		// other code, or one that is not a number, throws inside onJson, and JsonAnswer then
		// reports it as failed communication.
		int[] states = {R.string.not_reserved, R.string.reserved, R.string.inativated};
		payment.estado = getString(states[Integer.parseInt(payment.estado)]);
		return payment;
	}
}
