/*
 * Adapts history entries into rows that show a title, a formatted finish date and an icon, on the
 * same cycling background shade as the per-parameter history list. Entries of type PT open a
 * training plan and all other entries open a group class, both through the
 * VirtualGymListHistoryActivity fragment held in MainActivity's container. filter rebuilds the
 * shown list from a copy taken at construction, keeps the entries whose finish date falls in a
 * given month, and restarts the color cycle.
 */
package com.belvidex.ffitness.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvidex.ffitness.R;
import com.belvidex.ffitness.VirtualGymListHistoryActivity;
import com.belvidex.ffitness.navigationdrawer.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CustomListViewHistoryItemAdapter extends BaseAdapter {

	private int lastPosition = -1;
	/**
	 * items is the caller's list and holds the rows shown; filter clears and refills it, so the
	 * caller's list changes too. arraylist is the full copy that filter selects from.
	 */
	List<VirtualGymListHistoryActivity.HistoryItem> items;
	LayoutInflater inflater;
	Context context;
	List<VirtualGymListHistoryActivity.HistoryItem> arraylist;
	/**
	 * Position-to-shade cache and cycle state; filter resets all of them.
	 */
	private HashMap <Integer, String> arrayOfColor;
	
	int endValueColor=50;
    private boolean isUp=true;
	int startValueColor=90;
    int valueColor=startValueColor;
    int sumValueColor=20;
	
	
	@SuppressLint("UseSparseArrays")
	public CustomListViewHistoryItemAdapter (Activity activity, List<VirtualGymListHistoryActivity.HistoryItem> items) {
		this.items = items;
		inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.context = activity;
		arraylist = new ArrayList<VirtualGymListHistoryActivity.HistoryItem>();
			arraylist.addAll(items);
        arrayOfColor = new HashMap<Integer, String>();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View vi, ViewGroup arg2) {
		final VirtualGymListHistoryActivity.HistoryItem item = items.get(position);
		final int positionValue = position+1;

		if (vi == null) 
			vi = inflater.inflate(R.layout.item_list_history, null);
	
		RelativeLayout layout = (RelativeLayout)vi.findViewById(R.id.itemRelativeLayoutExercises);
		final ImageView imageExercise = (ImageView)vi.findViewById(R.id.itemImageViewExercise);
		final TextView txtTitle = (TextView)vi.findViewById(R.id.itemTextViewTitle);
		final TextView itemTextViewData = (TextView)vi.findViewById(R.id.itemTextViewData);

		// Neither format is given a locale, so both use the default one. The display pattern
		// spells out the weekday, then a dash and the day, then the month name and the year,
		// joined by the literal word de.
		SimpleDateFormat  DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat  DATE_FORMAT2 = new SimpleDateFormat("EEEE '-' dd 'de' MMMM 'de' yyyy");
		
		Date fdd;
		
		try {
			
			// When the date fails to parse, the date text is shown as it came.
			fdd = DATE_FORMAT.parse(item.data_finalizacao2);
			
			itemTextViewData.setText(DATE_FORMAT2.format(fdd));
			
		} catch (ParseException e) {
			
			e.printStackTrace();
			itemTextViewData.setText(item.data_finalizacao2);
		}

		// This uses the same cycle as the per-parameter list. The first draw of a position steps
		// the shade through 90, 70, 50, 70, 90 percent, which becomes the leading two hex digits
		// (70 becomes b3). Later draws reuse the cached string.
		if (!arrayOfColor.containsKey(positionValue)) {

			if (valueColor == startValueColor) {

				isUp = false;

			} else if (valueColor == endValueColor) {

					isUp = true;

			}

			if (isUp == true && positionValue != 1) {

					valueColor += sumValueColor;

			} else if (isUp == false && positionValue != 1) {

					valueColor -= sumValueColor;

			}

			float floatColor = (float) (valueColor / 100.0 * 255.0);

			int decimalColor = Math.round(floatColor);

			String hexaColor = Integer.toHexString(decimalColor);

			String colorStr = context.getResources().getString(R.string.gymColor);

			String hexaColorParse = ("#" + hexaColor + colorStr).toUpperCase();
			vi.setBackgroundColor(Color.parseColor(hexaColorParse));
			arrayOfColor.put(positionValue, hexaColorParse);

		} else {

			vi.setBackgroundColor(Color.parseColor(arrayOfColor.get(positionValue)));

		}

		// A PT title reads as plan description, then the scheme label with numEsquema, then the
		// exercise label with nome, separated by bars. The scheme part is left out when numEsquema
		// is "0".
		if(item.type.equals("PT")) {
			
			imageExercise.setImageResource(R.drawable.icon_bodybuilding);
			final StringBuilder title = new StringBuilder();
			title.append(item.descricaoPlano);
			title.append(" | ");
			
			if (!item.numEsquema.equals("0")) {
				
				title.append(context.getString(R.string.title_scheme_label_1)).append(item.numEsquema);
				title.append(" | ");
				title.append(context.getString(R.string.training_plan_list_exercicses_label)).append(item.nome);
				
			} else {
				
				title.append(context.getString(R.string.training_plan_list_exercicses_label)).append(item.nome);
				
			}
			
			
			txtTitle.setText(title.toString());
			// The click passes the item along with the title and date text as displayed, so the
			// date is either the formatted text or the raw fallback. The casts require context to
			// be MainActivity and the container fragment to be VirtualGymListHistoryActivity;
			// otherwise a ClassCastException is thrown.
			vi.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					((VirtualGymListHistoryActivity)((MainActivity)context).getSupportFragmentManager().findFragmentById(R.id.container)).loadPlanoTreino(item, txtTitle.getText().toString(), itemTextViewData.getText().toString());
					
				}
			});
		} else {
			
			imageExercise.setImageResource(R.drawable.icon_group_classes);
			txtTitle.setText(item.nome);
			vi.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					((VirtualGymListHistoryActivity)((MainActivity)context).getSupportFragmentManager().findFragmentById(R.id.container)).loadAulaGrupo(item, itemTextViewData.getText().toString());
					
				}
			});
			
		}
		
		// The slide-up animation runs on every getView call, recycled rows included.
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.up_from_bottom);
        vi.startAnimation(animation);
        lastPosition = position;
		
		return vi;
	}
	
	/**
	 * Filters by month: the entry date and the argument are both formatted as MM-yyyy and compared
	 * as text, so any day in the same month and year matches. Entries whose date fails to parse
	 * are left out.
	 */
	public void filter(Date charText) {
        items.clear();
        // Resetting the cycle and the cache gives the filtered rows shades from the start, as a
        // new adapter would.
        isUp = true;
        startValueColor = 90;
        endValueColor = 50;
        valueColor = startValueColor;
        sumValueColor = 20;
        arrayOfColor = new HashMap<Integer, String>();
        
        SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("MM-yyyy");
		
		Date fdd = null;
		String dateAux;
		
        String dateString = DATE_FORMAT2.format(charText);
        
		for (VirtualGymListHistoryActivity.HistoryItem i : arraylist) {
	        
			try {
				fdd = DATE_FORMAT.parse(i.data_finalizacao2);
				dateAux = DATE_FORMAT2.format(fdd);
				if (dateAux.equals(dateString)) {
					items.add(i);
				}
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			 
	    }

        // Redraws the list from the refilled items.
        notifyDataSetChanged();
    }
	

}
