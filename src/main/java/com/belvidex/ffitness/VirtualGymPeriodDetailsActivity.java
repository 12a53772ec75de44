/*
 * Shows a list of personal-training payments or reservations in one of two modes chosen from the
 * intent extras. In period mode, which needs idClientesPeriodosSessoes and the two date strings,
 * the header shows the period and the list comes from the ListPayments singleton. In loose mode,
 * used when there are no extras or there is a fk_idTipoPeriodoReserva key, the list comes from
 * ListLooseReservations. onCreate sets the mode, importarAssets binds the views, and init fills
 * the header and the list before setUpAdapter hands the list to CustomListPaymentsAdapter.
 * insertReservationOfPt posts a new reservation and, on success, asks VirtualGymPTInfoActivity to
 * reload payment data.
 */
package com.belvidex.ffitness;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.belvidex.ffitness.library.Constants;
import com.belvidex.ffitness.library.ConstantsNew;
import com.belvidex.ffitness.library.RestClient;
import com.belvidex.ffitness.library.ptInfo.CustomListPaymentsAdapter;
import com.belvidex.ffitness.library.ptInfo.ListLooseReservations;
import com.belvidex.ffitness.library.ptInfo.ListPayments;
import com.belvidex.ffitness.library.ptInfo.PtPayment;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VirtualGymPeriodDetailsActivity extends AppCompatActivity {

	private TextView textViewPeriod;
	private ListView listViewPayments;
	private CustomListPaymentsAdapter adapter;
	private ArrayList<PtPayment> payments;
	/**
	 * The three filter flags start true, so every category shows at first; they persist between
	 * openings of the filter dialog and are passed to adapter.filter.
	 */
	Boolean fitroReservado = true;
	Boolean fitroNReservado = true;
	Boolean fitroInativo = true;



	/**
	 * The mode flag; it must be final before init runs, because it picks the header, the data
	 * source, the options menu and the adapter's behaviour.
	 */
	Boolean sessoesSoltas=true;
	/**
	 * Parses the yyyy-MM-dd strings from the extras; dateFormat2 renders them as dd-MM-yyyy for
	 * the header, and dateFormat3 formats the optional session time sent to the server.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd-MM-yyyy");
	private SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Stays null in loose mode or if parsing fails, and is passed to the adapter in that state.
	 */
	Date dataInitialDate;
	Date dataFinalDate;


	/**
	 * Defaults to true and changes only in period mode when the final date parses.
	 */
	boolean expired=true;


	Integer idClientesPeriodosSessoes = 0;
	String dataInicial = "";
	String dataFinal = "";
	
	/**
	 * A null value selects the loose-reservations list and a non-null value selects
	 * getOtherReservations.
	 */
	Integer fk_idTipoPeriodoReserva = null;


	@SuppressLint("SetTextI18n")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// loose reservations (fk_idTipoPeriodoReserva == null)

		if (!ConstantsNew.tablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}


		setContentView(R.layout.pt_payments_info);

		Bundle extras = getIntent().getExtras();
		if (extras!=null)
		{
			if (extras.containsKey("fk_idTipoPeriodoReserva")) {
				// getInt returns a primitive that is boxed here, so once the key exists the value
				// is never null.
				fk_idTipoPeriodoReserva= extras.getInt("fk_idTipoPeriodoReserva");
				sessoesSoltas = true;

			}else{
				idClientesPeriodosSessoes = extras.getInt("idClientesPeriodosSessoes");
				dataInicial = extras.getString("dataInicial");
				dataFinal = extras.getString("dataFinal");
				sessoesSoltas = false;
			}

		}else{
			sessoesSoltas=true;
		}

		// Must run before init, which writes to textViewPeriod and listViewPayments.
		importarAssets ();
		init ();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}


	public void init ()
	{

		if (sessoesSoltas)
		{
			if (fk_idTipoPeriodoReserva == null) {
				textViewPeriod.setText(getString(R.string.sessoes_soltas_label));
				ListLooseReservations listLooseReservations = ListLooseReservations.getSingletonInstance();
				payments = listLooseReservations.getLooseReservations();
			}else{
				textViewPeriod.setText(getString(R.string.sessoes_reservadas_label));
				ListLooseReservations listLooseReservations = ListLooseReservations.getSingletonInstance();
				payments = listLooseReservations.getOtherReservations(fk_idTipoPeriodoReserva);
			}

		}else {


			try {
				dataInitialDate = dateFormat.parse(dataInicial);
				String dateInicialFormated = dateFormat2.format(dataInitialDate);
				dataFinalDate = dateFormat.parse(dataFinal);

				Date currentDate = new Date();


				// The final date parses to the very start of that day, so the period counts as
				// expired from the start of the day after it onward.
				Calendar dayAfterEnd = Calendar.getInstance();
				dayAfterEnd.setTime(dataFinalDate);
				dayAfterEnd.add(Calendar.DATE, 1);
				if (!currentDate.before(dayAfterEnd.getTime())) {
					expired = true;
				} else {
					expired = false;
				}
				String dateFinalFormated = dateFormat2.format(dataFinalDate);
				textViewPeriod.setText(dateInicialFormated + " / " + dateFinalFormated);
			} catch (ParseException e) {
				textViewPeriod.setText(dataInicial + " / " + dataFinal);
			}


			ListPayments listPayments = ListPayments.getSingletonInstance();
			payments = listPayments.getPayments(idClientesPeriodosSessoes);


		}

		setUpAdapter();
	}


	@Override protected void onResume() {
		super.onResume();
		if (!ConstantsNew.tablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The filter menu exists only in period mode, so itemFilter can only be chosen there.
		if (!sessoesSoltas)
		getMenuInflater().inflate(R.menu.pt_info_menu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		boolean result = true;

		if (id == R.id.itemFilter) {
			filter();
		}else if (id == android.R.id.home) {
			finish();
		}else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	public void setUpAdapter ()
	{
		// The adapter receives the mode, the expiry state and the start date as they stand after
		// init, and the activity is passed as two separate arguments.
		adapter = new CustomListPaymentsAdapter(this, payments, sessoesSoltas,this,expired, dataInitialDate);
		listViewPayments.setAdapter(adapter);
	}

	public void importarAssets ()
	{
		textViewPeriod = (TextView) findViewById(R.id.textViewPeriod);
		listViewPayments = (ListView) findViewById(R.id.listViewPayments);
	}

	private void filter()
	{
		//AlertDialog
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(VirtualGymPeriodDetailsActivity.this);
		// Reuses a generic four-checkbox layout: three boxes get payment-filter labels and the
		// fourth is hidden.
		View mView = LayoutInflater.from(VirtualGymPeriodDetailsActivity.this).inflate(R.layout.dialog_checkbox_list,null);

		mBuilder.setTitle(R.string.pt_payments_1);
		//checkbox
		final CheckBox checkboxReserved = (CheckBox)mView.findViewById(R.id.checkboxEventos);
		checkboxReserved.setText(R.string.reserved_payment_filter_label);
		checkboxReserved.setChecked(fitroReservado);

		final CheckBox checkboxNotReserved = (CheckBox)mView.findViewById(R.id.checkboxPlanos);
		checkboxNotReserved.setText(R.string.not_reserved_payment_filter_label);
		checkboxNotReserved.setChecked(fitroNReservado);

		final CheckBox checkboxInative = (CheckBox)mView.findViewById(R.id.checkboxAulas);
		checkboxInative.setText(R.string.inative_payment_filter_label);
		checkboxInative.setChecked(fitroInativo);

		final CheckBox checkboxPT = (CheckBox)mView.findViewById(R.id.checkboxPT);
		checkboxPT.setVisibility(View.GONE);

		mBuilder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// The flags change only on confirm; cancel leaves them as they were, so the dialog
				// reopens with the last confirmed choice.
				fitroReservado = checkboxReserved.isChecked();
				fitroNReservado = checkboxNotReserved.isChecked();
				fitroInativo = checkboxInative.isChecked();

				adapter.filter(fitroReservado,fitroNReservado , fitroInativo);
			}
		});
		mBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
			}
		});
		mBuilder.setView(mView);


		AlertDialog dialog = mBuilder.create();
		dialog.show();

	}



	/**
	 * Builds a JSON body from the stored member and staff numbers, the duration, the payment id
	 * and, if date is non-null, the session time, then posts it. A progress dialog stays open
	 * until a response arrives.
	 */
	public void insertReservationOfPt (Integer duracao, Integer idPagamentoSessoes, Date date) {

		//########### SharedPrefs ###########
		final SharedPreferences preferences = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

		final ProgressDialog progressDialog = ProgressDialog.show(VirtualGymPeriodDetailsActivity.this, "", getString(R.string.wait_progress_dialog_message));

		JSONObject jsonParams = new JSONObject();
		StringEntity entity=null;

		try {

			// A missing preference is sent as an empty string.
			jsonParams.put("fk_numSocio", preferences.getString("numSocio", ""));
			jsonParams.put("fk_numFuncionario", preferences.getString("numGestorCliente", ""));
			jsonParams.put("duracao", duracao);
			jsonParams.put("idPagamento", idPagamentoSessoes);
			if (date != null) {
				jsonParams.put("dataSessao", dateFormat3.format(date));
			}
			entity = new StringEntity(jsonParams.toString(),"UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		}

		//Accesstoken
		RestClient.currentToken = getSharedPreferences("com.virtualgym", MODE_PRIVATE).getString("accessToken", "accessToken");
		RestClient.postJson(getBaseContext(), Constants.BASE_URL, "apiPTServices.php?method=addReservationOfPt", entity, new AsyncHttpResponseHandler() {



			@Override
			public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] response) {
				String string = "";
				try {
					string = new String(response, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				@SuppressWarnings("unused")
				SharedPreferences preferences = getSharedPreferences("com.virtualgym", MODE_PRIVATE);

				try {
					JSONObject json = new JSONObject(string);

					// Picks the dialog text: title with message, message alone, or a generic
					// no-communication text when the reply has neither key.
					if (new JSONObject(string).has("title") && new JSONObject(string).has("message")) {
						showAlertDialogMessage(new JSONObject(string).getString("title"),new JSONObject(string).getString("message"));
					} else if (new JSONObject(string).has("message")) {
						showAlertDialogMessage("",new JSONObject(string).getString("message"));
					}else {
						showAlertDialogMessage(getString(R.string.no_comunication),getString(R.string.no_comunication_message));
					}
					// A reply without successAddReservationOfPt counts as a failure, whose dialog
					// is the one shown above.
					if (json.optInt("successAddReservationOfPt") == 1) {

						try {
							// Reloads through a static reference; any exception is swallowed so
							// the reply handling goes on to dismiss the progress dialog.
							VirtualGymPTInfoActivity.virtualGymPTInfoActivity.getClientPaymentsData(VirtualGymPeriodDetailsActivity.this);
						} catch (Exception e) {

						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
					progressDialog.dismiss();
					showAlertDialogMessage(getString(R.string.no_comunication),getString(R.string.no_comunication_message));
				}
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] bytes, Throwable throwable) {
				showAlertDialogMessage(getString(R.string.no_comunication),getString(R.string.no_comunication_message));
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * Uses the framework AlertDialog rather than the support one; the Ok button only closes it.
	 */
	private void showAlertDialogMessage (String title, String message)
	{
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {}
		});
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		android.app.AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}




}
