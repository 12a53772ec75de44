/*
 * Backs a list of PT session payments: getView fills each row from a PtPayment, showing its state
 * as a coloured dot, its duration, the trainer photo, its dates and where the payment came from.
 * Row backgrounds get a cycling alpha shade from fields shared by all calls, cached per position
 * so a redrawn row keeps its shade. For rows not yet reserved, a button opens showDateTimePicker,
 * whose chosen moment goes to the period details activity's insertReservationOfPt. filter rebuilds
 * the shown list from the full copy kept at construction and then notifies the list.
 */
package com.belvidex.ffitness.library.ptInfo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belvidex.ffitness.R;
import com.belvidex.ffitness.VirtualGymPTInfoActivity;
import com.belvidex.ffitness.VirtualGymPeriodDetailsActivity;
import com.belvidex.ffitness.library.CircleTransform;
import com.belvidex.ffitness.library.LayoutUtilities;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

@SuppressLint({ "SimpleDateFormat", "HardCodedStringLiteral" })
public class CustomListPaymentsAdapter extends BaseAdapter {

	// Last moment picked in the dialog, shared by every row; it starts null, is set to now on the
	// first button click and afterwards keeps the previous choice, so the next dialog opens there.
	Date date;

	private final Context context;
	private List<PtPayment> items;
	// Full, unfiltered list; filter always rebuilds items from it.
	private List<PtPayment> allItems;
	VirtualGymPeriodDetailsActivity virtualGymPeriodDetailsActivity;
	// Format of the date strings in PtPayment; dateFormat2 is the day-first form put on screen.
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd-MM-yyyy HH:mm");

	// Colour string already chosen for each 1-based row position, so scrolling back reuses it
	// instead of advancing the shading again.
	private HashMap<Integer,String> arrayOfColor;
	private boolean isUp = true;
	// valueColor walks between 90 and 50 in steps of 20 (90, 70, 50, 70, 90 and so on); each value
	// is a percentage of 255 used as the leading hex byte of the row colour.
	int startValueColor = 90;
	int endValueColor = 50;
	int valueColor = startValueColor;
	int sumValueColor = 20;
	// Unboxed in getView, so it must be non-null; when true the transaction line shows the
	// reservation option, otherwise the transfer between periods.
	Boolean sessoesSoltas;
	
	Boolean expired;
	// Earliest day the date picker allows.
	Date dataInitialDate;

	public CustomListPaymentsAdapter(Context activity, List<PtPayment> items, Boolean sessoesSoltas, VirtualGymPeriodDetailsActivity virtualGymPeriodDetailsActivity, Boolean expired, Date dataInitialDate) {
		this.context = activity;
		// A copy, so that filtering leaves the cached lists whole.
		this.items = new ArrayList<PtPayment>(items);
		this.sessoesSoltas = sessoesSoltas;
		this.virtualGymPeriodDetailsActivity = virtualGymPeriodDetailsActivity;
		this.expired = expired;
		this.dataInitialDate = dataInitialDate;

		allItems = new ArrayList<PtPayment>();
		allItems.addAll(items);

		arrayOfColor = new HashMap <Integer, String> (); 
		
		
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public PtPayment getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the current filtered order.
		return position;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final PtPayment item = items.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_payments, parent, false);

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		} 

		// Switch to 1-based positions; row 1 keeps the current value without stepping.
		position ++;
		String hexaColor;
		// First time this position is drawn: pick the direction, step valueColor, then build the
		// colour. Trace: row 1 with valueColor 90 sets isUp false but skips the step, giving
		// 90/100*255 = 229.5, rounded to 230, hex e6; later new rows step down to 70, then 50,
		// where isUp flips and the next ones step back up. Because the state is shared, the shade
		// sequence follows the order in which rows are first drawn.
		if (!arrayOfColor.containsKey(position)){

			if (valueColor == startValueColor){
				isUp = false;
			}else if (valueColor == endValueColor){
				isUp = true;
			}

			if(isUp && position != 1) {
				valueColor = valueColor + sumValueColor;
			}else if (!isUp && position != 1){
				valueColor = valueColor - sumValueColor;
			}

			float floatColor = (float)(valueColor /100.0 * 255.0);
			int decimalColor = Math.round(floatColor);
			// For 50, 127.5 rounds to 128, hex 80; every value from 50 to 90 gives exactly two hex
			// digits.
			hexaColor = Integer.toHexString(decimalColor);
			String colorStr = context.getResources().getString(R.string.gymColor);
			// The two hex digits go in front of the gym colour resource; Color.parseColor reads
			// the first byte of an eight-digit #AARRGGBB string as alpha.
			String hexaColorParse = "#"+hexaColor+colorStr;
			hexaColorParse=hexaColorParse.toUpperCase();


			convertView.setBackgroundColor(Color.parseColor(hexaColorParse));


			arrayOfColor.put(position, hexaColorParse);

		}else{
			String value = arrayOfColor.get(position);
			convertView.setBackgroundColor(Color.parseColor(value));
		}


		//colores
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			// Dot colour by state: reserved, inactivated, or any other state; setBackground exists
			// from API 16, older releases use setBackgroundDrawable below.
			if (item.estado.equals(context.getString(R.string.reserved))){
				holder.viewStateColor.setBackground(holder.drawCircle(context.getResources().getColor(R.color.confirmStatus )));
			}else if (item.estado.equals(context.getString(R.string.inativated))){
				holder.viewStateColor.setBackground(holder.drawCircle(context.getResources().getColor(R.color.cancelStatus )));
			}else{
				holder.viewStateColor.setBackground(holder.drawCircle(context.getResources().getColor(R.color.pastStatus )));
			}
		}else{
			if (item.estado.equals(context.getString(R.string.reserved))){
				holder.viewStateColor.setBackgroundDrawable(holder.drawCircle(context.getResources().getColor(R.color.confirmStatus )));
			}else if (item.estado.equals(context.getString(R.string.inativated))){
				holder.viewStateColor.setBackgroundDrawable(holder.drawCircle(context.getResources().getColor(R.color.cancelStatus )));
			}else{
				holder.viewStateColor.setBackgroundDrawable(holder.drawCircle(context.getResources().getColor(R.color.pastStatus )));
			}
		}

		// Title starts with the state; the relevant date is appended on a second line below.
		final StringBuilder title = new StringBuilder();

		title.append(item.estado);
		title.append(" ");
		if (item.duracao != null){
			holder.textViewDuration.setVisibility(View.VISIBLE);
			// Duration is shown followed by an apostrophe; without one the view is hidden but
			// still takes its space.
			holder.textViewDuration.setText(item.duracao+"'");
		}else{
			holder.textViewDuration.setText("");
			holder.textViewDuration.setVisibility(View.INVISIBLE);
		}

		// Only positive ids load a photo: the image address is built from the id, scaled to 50x50
		// and cropped round, with the default user picture while loading.
		if (item.idProfSessao > 0){
			holder.imageViewProf.setVisibility(View.VISIBLE);
			String s = String.valueOf(item.idProfSessao);

            Picasso.get()
                    .load("https://cdn.media-host.example/images/club/users/employees/"+s+".jpg")
                    .resize(50, 50)
                    .placeholder(R.drawable.userphoto)
                    .transform(new CircleTransform())
                    .into(holder.imageViewProf);
		}else{
			holder.imageViewProf.setVisibility(View.INVISIBLE);
		}

		// Date fields are strings and the text "null" means absent; an inactivation date takes
		// precedence over the session date, and the session branch runs only when the inactivation
		// field holds that text.
		if (item.dataInativacao != null){
			if (!item.dataInativacao.equals("null") ){
				holder.textViewDate.setVisibility(View.VISIBLE);
				holder.linearLayoutMidInfo.setVisibility(View.GONE);
				title.append(context.getString(R.string.list_payments_a));
				title.append("\n");
				try{
					// Parses yyyy-MM-dd HH:mm and reprints it as dd-MM-yyyy HH:mm; if parsing
					// fails the raw string is shown as it is.
					String inativationDateFormated = dateFormat2.format(dateFormat.parse(item.dataInativacao));
					holder.textViewDate.setText(context.getString(R.string.inativation_date_label) + " "+ inativationDateFormated );
					title.append(inativationDateFormated);
				}catch(ParseException e){
					holder.textViewDate.setText(context.getString(R.string.inativation_date_label) + " "+ item.dataInativacao );
					title.append(item.dataInativacao);
				}
			}else{
				assert item.dataSessao != null;
				if ( !item.dataSessao.equals("null") ){
					holder.linearLayoutMidInfo.setVisibility(View.VISIBLE);
					title.append(context.getString(R.string.list_payments_a));
					title.append("\n");
					holder.textViewProfessor.setText(context.getString(R.string.label_professor) + " " + item.profSessao );
						try{
						String dataSessaoFormated = dateFormat2.format(dateFormat.parse(item.dataSessao));
						holder.textViewDate.setText(context.getString(R.string.session_date_label) + " "+ dataSessaoFormated );
						title.append(dataSessaoFormated);
					}catch(ParseException e){
						holder.textViewDate.setText(context.getString(R.string.session_date_label) + " "+ item.dataSessao );
						title.append(item.dataSessao);
					}
				}else{
					holder.linearLayoutMidInfo.setVisibility(View.GONE);
					holder.textViewDate.setText("");
					holder.textViewProfessor.setText("");		
				}
			}
		}

		// A zero professor id replaces any professor text set above with the default label.
		if (item.idProfSessao == 0){
			holder.textViewProfessor.setText(R.string.pt_info_1);
		}
		// The date row ends up hidden in every case, so the formatted date reaches the user only
		// through the title.
		holder.textViewDate.setVisibility(View.GONE);//forcaar não visivel
		holder.textViewState.setText(title.toString());

		// Reserved rows show their origin: kiosk when no employee assigned the session (number 0),
		// manual otherwise.
		if (item.estado.equals(context.getString(R.string.reserved)) ) {
			if (item.numFuncionarioAtribuidorSessao == 0 ){
				holder.textViewOrigin.setText(R.string.origin_quiosque_label);
			}else{
				holder.textViewOrigin.setText(R.string.origin_manual_label);
			}
			holder.textViewTransation.setVisibility(View.VISIBLE);
			holder.itemPreReserveButton.setVisibility(View.GONE);
			// Row views are recycled, so a listener attached when this view showed another row
			// must be cleared.
			holder.itemPreReserveButton.setOnClickListener(null);//forçado!
		}else{
			holder.textViewOrigin.setText("");
			// The confirm button appears only when the static flag equals 1 and the period has not
			// expired; otherwise the transaction text shows instead.
			if(VirtualGymPTInfoActivity.canConfirmPTReservation != 1 || expired){
				holder.textViewTransation.setVisibility(View.VISIBLE);
				holder.itemPreReserveButton.setVisibility(View.GONE);
				holder.itemPreReserveButton.setOnClickListener(null);
			}else{
				holder.textViewTransation.setVisibility(View.GONE);
				holder.itemPreReserveButton.setVisibility(View.VISIBLE);

				LayoutUtilities.setLeftDrawable(context, holder.itemPreReserveButton , R.drawable.exercise_completed_black, LayoutUtilities.dp2px(context, 15));

				holder.itemPreReserveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// showDateTimePicker presets its pickers from date, so it must be set
						// before the dialog opens.
						if (date == null)
							date = new Date();

						showDateTimePicker(item);
				
					}
				});
			}


		}

		if (sessoesSoltas){
			if (item.descricaoOpcaoReserva != null){
				holder.textViewTransation.setText(item.descricaoOpcaoReserva);
			}else{
				holder.textViewTransation.setText(R.string.no_payment_label);
			}

		}else{
			// previousPeriod takes precedence over sentTo; with neither, the payment stayed in its
			// original period.
			if (item.previousPeriod != null){
				holder.textViewTransation.setText(context.getString(R.string.payment_received_from_label) + " "+ item.previousPeriod );
			}else if (item.sentTo != null){
				holder.textViewTransation.setText(context.getString(R.string.payment_sent_to_label) + " "+ item.sentTo);
			}else{
				holder.textViewTransation.setText(R.string.payment_in_original_period);
			}
		}



		return convertView;
	}
	
	// Opens a dialog whose date and time pickers are preset from date, and on confirmation
	// reserves the session for item; date and dataInitialDate must both be non-null.
	public void showDateTimePicker(PtPayment item) {
		final View dialogView = View.inflate(context,
				R.layout.date_time_picker, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(context)
				.create();

		final Button buttonDate = (Button) dialogView.findViewById(R.id.buttonDate);
		final Button buttonHour= (Button) dialogView.findViewById(R.id.buttonHour);
		final DatePicker date_picker = (DatePicker) dialogView
				.findViewById(R.id.date_picker);
		final TimePicker time_picker = (TimePicker) dialogView
				.findViewById(R.id.time_picker);
		// Only one picker is visible at a time; these two buttons switch between them.
		buttonDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				date_picker.setVisibility(View.VISIBLE);
				time_picker.setVisibility(View.GONE);

			}
		});


		buttonHour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				date_picker.setVisibility(View.GONE);
				time_picker.setVisibility(View.VISIBLE);

			}
		});

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		date_picker.init(
				cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), null);
		time_picker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		time_picker.setCurrentMinute(cal.get(Calendar.MINUTE));
		
		// Selectable days run from dataInitialDate up to today; the time picker has no such bound.
		date_picker.setMaxDate(new Date().getTime());
		date_picker.setMinDate(dataInitialDate.getTime());

		dialogView.findViewById(R.id.date_time_set).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Calendar calendar;
						// Starts at midnight of the chosen day, then hour and minute are set, so
						// seconds stay zero.
						calendar = new GregorianCalendar(date_picker.getYear(), date_picker.getMonth(), date_picker.getDayOfMonth());
						// getHour and getMinute exist from API 23; older releases use the
						// deprecated getCurrentHour and getCurrentMinute.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
							calendar.set(Calendar.HOUR_OF_DAY,
									time_picker.getCurrentHour());
							calendar.set(Calendar.MINUTE,
									time_picker.getCurrentMinute());
						} else {
							calendar.set(Calendar.HOUR_OF_DAY,
									time_picker.getHour());
							calendar.set(Calendar.MINUTE, time_picker.getMinute());
						}
						date = calendar.getTime();
						// The time picker has no maximum: a later hour today becomes now.
						if (date.after(new Date()))
							date = new Date();

						// The chosen moment also stays in the shared date field, so the next
						// dialog opens at it.
						virtualGymPeriodDetailsActivity.insertReservationOfPt(item.duracao, item.idPagamentoSessoes, date);

						alertDialog.dismiss();
					}
				});
		alertDialog.setView(dialogView);
		alertDialog.show();
	}
	
	// Rebuilds items from allItems by state: with all three flags true every payment is shown,
	// including states none of the flags cover; otherwise each payment whose state matches an
	// enabled flag is added, and all false gives an empty list. Example: only the reserved flag
	// true keeps just reserved payments. The flags are unboxed, so none may be null.
	public void filter(Boolean fitroReservado, Boolean fitroNReservado, Boolean fitroInativo ) {

		items.clear();

		if (!fitroReservado || !fitroNReservado || !fitroInativo){
			for (PtPayment ptPayment: allItems ) {

				if (fitroReservado){
					if (ptPayment.estado.equals(context.getString(R.string.reserved))){
						items.add(ptPayment);
					}
				}
				if (fitroNReservado){
					if (ptPayment.estado.equals(context.getString(R.string.not_reserved))){
						items.add(ptPayment);
					}
				}
				if (fitroInativo){
					if (ptPayment.estado.equals(context.getString(R.string.inativated))){
						items.add(ptPayment);
					}
				}

			}
		}else{
			items.addAll(allItems);
		}

		notifyDataSetChanged();
	}

	// Holds the row's child views, found once per inflated row and stored in its tag so recycled
	// rows skip the lookups.
	public static class ViewHolder {

		private TextView textViewState;

		private TextView textViewDuration;

		private TextView textViewDate;

		private TextView textViewOrigin;

		private TextView textViewTransation;

		private TextView itemPreReserveButton;

		private TextView textViewProfessor;
		
		private View viewStateColor;
		
		private ImageView imageViewProf;

		private LinearLayout linearLayoutMidInfo;
		
		private LinearLayout linearLayoutProfessor;



		ViewHolder(View view) {

			textViewState = view.findViewById(R.id.textViewState);		
			textViewDuration = view.findViewById(R.id.textViewDuration);
			textViewDate = view.findViewById(R.id.textViewDate);
			textViewOrigin = view.findViewById(R.id.textViewOrigin);
			textViewTransation = view.findViewById(R.id.textViewTransation);
			itemPreReserveButton = view.findViewById(R.id.itemPreReserveButton);
			textViewProfessor = view.findViewById(R.id.textViewProfessor);
			viewStateColor = view.findViewById(R.id.viewStateColor);
			imageViewProf = view.findViewById(R.id.imageViewProf);

			linearLayoutMidInfo = view.findViewById(R.id.linearLayoutMidInfo);
			linearLayoutProfessor = view.findViewById(R.id.linearLayoutProfessor);

		}


		/**
		 * Builds an oval with a 25-pixel intrinsic size filled with the given colour, used as the
		 * state dot's background.
		 */
		private static ShapeDrawable drawCircle(int color){
			int radius = 25;
			int width = radius;
			int height = radius;
			ShapeDrawable oval = new ShapeDrawable(new OvalShape());

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				oval.setIntrinsicHeight(height);
				oval.setIntrinsicWidth(width);
				oval.getPaint().setColor(color);
		}else{
				oval.setIntrinsicHeight(height);
				oval.setIntrinsicWidth(width);
				oval.getPaint().setColor(color);
			}
			return oval;
		}

	}


}
