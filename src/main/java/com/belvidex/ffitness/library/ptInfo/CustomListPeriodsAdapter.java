/*
 * Backs a list of PT periods: getView shows each PtPeriod's date range, reservation counts and
 * active state over the same cycling alpha shading as the payments list, cached by position. Two
 * filter overloads rebuild the shown list from a copy of all periods, one by active state only and
 * one by active state plus a month and year that must fall within the period. items is the
 * caller's list itself, so filtering clears and refills that list as well.
 */
package com.belvidex.ffitness.library.ptInfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvidex.ffitness.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class CustomListPeriodsAdapter extends BaseAdapter {

	private final Context context;
	private List<PtPeriod> items;
	private List<PtPeriod> allItems;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd-MM-yyyy");


	private HashMap<Integer,String> arrayOfColor;
	private boolean isUp = true;
	int startValueColor = 90;
	int endValueColor = 50;
	int valueColor = startValueColor;
	int sumValueColor = 20;

	@SuppressLint("UseSparseArrays")
	public CustomListPeriodsAdapter(Context activity, List<PtPeriod> items) {
		this.context = activity;
		this.items = items;

		// Snapshot of the periods given at construction; every filter starts from it.
		allItems = new ArrayList<PtPeriod>();
		allItems.addAll(items);

		arrayOfColor = new HashMap <Integer, String> (); 

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public PtPeriod getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "SetTextI18n", "SimpleDateFormat" })
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final PtPeriod item = items.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_periods, parent, false);

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		} 

		// Shading keys start at 2 here, so the position != 1 checks never match and even the first
		// row steps valueColor: from 90 it goes straight down to 70.
		position += 2;
		String hexaColor;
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
			hexaColor = Integer.toHexString(decimalColor);
			String colorStr = context.getResources().getString(R.string.gymColor);
			String hexaColorParse = "#"+hexaColor+colorStr;
			hexaColorParse=hexaColorParse.toUpperCase();


			convertView.setBackgroundColor(Color.parseColor(hexaColorParse));


			arrayOfColor.put(position, hexaColorParse);

		}else{
			String value = arrayOfColor.get(position);
			convertView.setBackgroundColor(Color.parseColor(value));
		}


		// Dates arrive as yyyy-MM-dd and are shown day-first; if either fails to parse, both raw
		// strings are shown.
		try {
			String dateInicialFormated = dateFormat2.format(dateFormat.parse(item.dataInicial));
			String dateFinalFormated = dateFormat2.format(dateFormat.parse(item.dataFinal));
			holder.textViewPeriodDates.setText(dateInicialFormated + " / " + dateFinalFormated );
		} catch (ParseException e) {
			holder.textViewPeriodDates.setText(item.dataInicial + " / " + item.dataFinal );
		}

		// Booked over available sessions, for example 3/10.
		holder.textViewVagas.setText(item.totalReservations+"/"+item.totalSessions);

		// active 0 means inactive; any other value is shown as active.
		if (item.active == 0){
			holder.viewStateColor.setBackgroundColor(context.getResources().getColor(R.color.cancelStatus ));
			holder.textViewState.setText(context.getString(R.string.inativated));
		}else{
			holder.viewStateColor.setBackgroundColor(context.getResources().getColor(R.color.confirmStatus ));
			holder.textViewState.setText(context.getString(R.string.active));
		}

		// Only period type 1 keeps the booked/available count and the arrow; other types show the
		// total number of payments instead.
		if (item.fk_idTipoPeriodoReserva != 1){
			holder.textViewVagas.setText(String.valueOf(item.numTotalPagamentos));
			holder.imageViewArrow.setVisibility(View.GONE);
		}else{
			holder.imageViewArrow.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Same rule as the payments filter: both flags true shows every period, including any with
	 * active outside 0 and 1; otherwise periods with active 1 or 0 are added per enabled flag.
	 */
	public void filter(Boolean ative, Boolean inative ) {

		items.clear();

		if (!ative || !inative){
			for (PtPeriod ptPeriod: allItems ) {

				if (ative){
					if (ptPeriod.active == 1){
						items.add(ptPeriod);
					}
				}
				if (inative){
					if (ptPeriod.active ==0){
						items.add(ptPeriod);
					}
				}

			}
		}else{
			items.addAll(allItems);

		}

		notifyDataSetChanged();
	}


	/**
	 * Keeps periods whose active flag matches an enabled filter and whose months cover the given
	 * month (1 to 12) and year; unlike the two-flag overload, both flags true still applies the
	 * month test.
	 */
	public void filter(Boolean fitroAtive, Boolean fitroInative, Integer filterMounth, Integer filterYear ) {
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		items.clear();

		for (PtPeriod ptPeriod: allItems ) {

			if (fitroAtive){
				if (ptPeriod.active == 1){
					Calendar dataInicial = Calendar.getInstance();
					Calendar dataFinal = Calendar.getInstance();
					Calendar data = Calendar.getInstance();
					// Test date is day 1 of the filter month at the current time of day, so it
					// falls after a start moved to day 1 at midnight.
					data.set(filterYear, filterMounth - 1, 1);
					
					try{
						dataInicial.setTime(dateFormat.parse(ptPeriod.dataInicial));
						// Start moves to the first of its month and end to the first of the
						// following month, so whole months count. Example: a period from the 15th
						// of month 3 to the 10th of month 5 spans first of 3 to first of 6; filter
						// months 3, 4 and 5 match, month 6 does not.
						dataInicial.set(Calendar.DAY_OF_MONTH, 1);
						dataFinal.setTime(dateFormat.parse(ptPeriod.dataFinal));
						// Calendar is lenient, so month 12 plus one rolls into January of the next
						// year.
						dataFinal.set(Calendar.MONTH, dataFinal.get(Calendar.MONTH)+1);
						dataFinal.set(Calendar.DAY_OF_MONTH, 1);
						
						if (data.after(dataInicial) && data.before(dataFinal)){
							items.add(ptPeriod);
						}
					}catch(ParseException e){
						// A period whose dates cannot be parsed is kept rather than dropped.
						items.add(ptPeriod);
					}
				}
			}
			if (fitroInative){
				if (ptPeriod.active == 0){
					Calendar dataInicial = Calendar.getInstance();
					Calendar dataFinal = Calendar.getInstance();
					Calendar data = Calendar.getInstance();
					// Inactive periods test day 2 instead of day 1; both fall inside the filter
					// month.
					data.set(filterYear, filterMounth - 1, 2);
					
					try{
						dataInicial.setTime(dateFormat.parse(ptPeriod.dataInicial));
						dataInicial.set(Calendar.DAY_OF_MONTH, 1);
						dataFinal.setTime(dateFormat.parse(ptPeriod.dataFinal));
						dataFinal.set(Calendar.MONTH, dataFinal.get(Calendar.MONTH)+1);
						dataFinal.set(Calendar.DAY_OF_MONTH, 1);
						
						if (data.after(dataInicial) && data.before(dataFinal)){
							items.add(ptPeriod);
						}
					}catch(ParseException e){
						items.add(ptPeriod);
					}
				}
			}

		}
		
		notifyDataSetChanged();
	}

	/**
	 * Caches the row's child views in the row tag so recycled rows skip the lookups.
	 */
	public static class ViewHolder {

		private TextView textViewPeriodDates;

		private TextView textViewState;

		private TextView textViewVagas;

		private LinearLayout linearLayoutInfo;

		private ImageButton imageButtonExpand;

		private View viewStateColor;
		
		private ImageView imageViewArrow;

		ViewHolder(View view) {

			textViewPeriodDates = view.findViewById(R.id.textViewPeriodDates);
			textViewState = view.findViewById(R.id.textViewState);
			textViewVagas = view.findViewById(R.id.textViewVagas);
			viewStateColor = view.findViewById(R.id.viewStateColor);
			imageViewArrow = view.findViewById(R.id.imageViewArrow);

		}

	}


}
