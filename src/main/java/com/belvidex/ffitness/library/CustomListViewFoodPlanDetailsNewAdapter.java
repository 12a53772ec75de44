/*
 * Shows one row per ListViewItemRef of an option: a food, a recipe, a supplement or free text.
 * getView picks the first of aliment, receit and suplement that is set, and uses the free text
 * when none of them is.
 */
package com.belvidex.ffitness.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvidex.ffitness.R;
import com.belvidex.ffitness.VirtualGymFoodPlanDetailsNewActivity;

import java.util.List;

/** An option's foods (quantity, calories), recipes, supplements and free text, one per row. */
public class CustomListViewFoodPlanDetailsNewAdapter extends BaseAdapter {

	private Context context;
	private List<VirtualGymFoodPlanDetailsNewActivity.ListViewItemRef> items;
	private String observacoes;

	public CustomListViewFoodPlanDetailsNewAdapter(Context context, List<VirtualGymFoodPlanDetailsNewActivity.ListViewItemRef> items) {
		this.context = context;
		this.items = items;
	}

	public void setObservacoes(String observacoes) {
		this.observacoes = observacoes;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public VirtualGymFoodPlanDetailsNewActivity.ListViewItemRef getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_food_plan_details, parent, false);
		}
		VirtualGymFoodPlanDetailsNewActivity.ListViewItemRef item = items.get(position);
		String name;
		String detail;
		// The checks run in order, so an item with both a food and a recipe shows as the food.
		if (item.aliment != null) {
			name = item.aliment.nomeAlimento;
			// food_plan_2 is given the quantity, the unit id and the calories, in that order.
			detail = String.format(context.getString(R.string.food_plan_2), item.aliment.quantidade, item.aliment.idUnidades, item.aliment.calorias);
		} else if (item.receit != null) {
			name = item.receit.nomeReceita;
			// Recipes show only their calories, with " kcal" appended.
			detail = item.receit.calorias + " kcal";
		} else if (item.suplement != null) {
			name = item.suplement.title;
			detail = item.suplement.category;
		} else {
			// Free-text rows take their title from food_plan_1 and show the text as the detail.
			name = context.getString(R.string.food_plan_1);
			detail = item.textoLivre;
		}
		((TextView) convertView.findViewById(R.id.textViewName)).setText(name);
		((TextView) convertView.findViewById(R.id.textViewDetail)).setText(detail);
		return convertView;
	}
}
