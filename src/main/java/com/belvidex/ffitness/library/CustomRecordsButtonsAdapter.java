/*
 * Shows one Button per EvolucaosPlanoTreino. A tap passes that evolution to the OnClickHandler,
 * along with the records map and the two labels given at construction. The three-argument
 * constructor passes null for the labels and the map, so the handler then receives nulls.
 */
package com.belvidex.ffitness.library;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/** One button per evolution; a tap hands the evolution and its records to the handler. */
public class CustomRecordsButtonsAdapter extends BaseAdapter {

	public interface OnClickHandler {
		void preencherLabels(EvolucaosPlanoTreino item, HashMap<String, ArrayList<String>> allEvolutionsRecords, TextView label1, TextView label2);
	}

	private Context context;
	private ArrayList<EvolucaosPlanoTreino> items;
	private OnClickHandler handler;
	private TextView label1;
	private TextView label2;
	private HashMap<String, ArrayList<String>> allEvolutionsRecords;

	public CustomRecordsButtonsAdapter(Context context, ArrayList<EvolucaosPlanoTreino> items, OnClickHandler handler) {
		this(context, items, handler, null, null, null);
	}

	public CustomRecordsButtonsAdapter(Context context, ArrayList<EvolucaosPlanoTreino> items, OnClickHandler handler, TextView label1, TextView label2,
			HashMap<String, ArrayList<String>> allEvolutionsRecords) {
		this.context = context;
		this.items = items;
		this.handler = handler;
		this.label1 = label1;
		this.label2 = label2;
		this.allEvolutionsRecords = allEvolutionsRecords;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public EvolucaosPlanoTreino getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final EvolucaosPlanoTreino item = items.get(position);
		// A recycled row is reused as-is, since every row this adapter makes is a bare Button.
		Button button = convertView == null ? new Button(context) : (Button) convertView;
		button.setText(item.descricaoEvolucao);
		// A focusable button inside a list row keeps the ListView's own item clicks from firing,
		// so focus is turned off.
		button.setFocusable(false);
		// The listener is set again on every bind, so a recycled button reports the evolution it
		// now shows.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.preencherLabels(item, allEvolutionsRecords, label1, label2);
			}
		});
		return button;
	}
}
