/*
 * Adapts a plan's meals and their options to an ExpandableListView. Each group is a meal string,
 * "name/start/end", and its children are looked up in the options map under that same string.
 * getGroupView splits the string to show the name and a "start - end" time. getChildView shows
 * each option's nomeOpcao.
 */
package com.belvidex.ffitness.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.belvidex.ffitness.R;
import com.belvidex.ffitness.VirtualGymFoodPlanNewActivity;

import java.util.HashMap;
import java.util.List;

/** A plan's meals ("name/start/end") as groups and their options as children; a meal with no options shows alone. */
public class CustomExpandableListViewFoodPlanNew extends BaseExpandableListAdapter {

	private Context context;
	private List<String> meals;
	/**
	 * Keyed by the full meal string, the same text held in meals, so two identical meal strings
	 * would share one option list.
	 */
	private HashMap<String, ? extends List<VirtualGymFoodPlanNewActivity.ListViewItemMeal>> options;

	public CustomExpandableListViewFoodPlanNew(Context context, List<String> meals, HashMap<String, ? extends List<VirtualGymFoodPlanNewActivity.ListViewItemMeal>> options) {
		this.context = context;
		this.meals = meals;
		this.options = options;
	}

	@Override
	public int getGroupCount() {
		return meals.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A meal with no entry in the map has no children and shows as a bare group.
		List<VirtualGymFoodPlanNewActivity.ListViewItemMeal> children = options.get(meals.get(groupPosition));
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return meals.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// This assumes the meal has an entry, which holds for any child position the list asks
		// for, since getChildrenCount gives 0 otherwise.
		return options.get(meals.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are not stable across data changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_food_plan_meal, parent, false);
		}
		// The string needs at least three '/'-separated parts, or the lookups below throw.
		String[] meal = meals.get(groupPosition).split("/");
		((TextView) convertView.findViewById(R.id.textViewMeal)).setText(meal[0]);
		// "Inicio" and "Fim" are stripped from the time parts. "Lunch/Inicio12:00/Fim13:00" shows
		// "12:00 - 13:00", while "Lunch/Inicio/Fim" shows no time at all.
		String start = meal[1].replace("Inicio", "");
		String end = meal[2].replace("Fim", "");
		((TextView) convertView.findViewById(R.id.textViewMealTime)).setText(start.isEmpty() && end.isEmpty() ? "" : start + " - " + end);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_food_plan_option, parent, false);
		}
		VirtualGymFoodPlanNewActivity.ListViewItemMeal option = (VirtualGymFoodPlanNewActivity.ListViewItemMeal) getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.textViewOption)).setText(option.opcoes.nomeOpcao);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Options must be selectable for the list's child-click listener to fire.
		return true;
	}
}
