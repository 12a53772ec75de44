/*
 * Shows each Filtro as a checkbox in a list. Checking or unchecking one writes the new state both
 * to the Filtro's active flag and to the shared selected map under its id. The caller keeps that
 * map, and getListFiltro returns the same objects with their updated flags.
 */
package com.belvidex.ffitness.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.HashMap;
import java.util.List;

/** The options of a multiple-choice filter, each a checkbox that sets it on or off. */
public class CustomListViewFiltersAdapter extends BaseAdapter {

	private Activity activity;
	private List<Filtro> listFiltro;
	private HashMap<Integer, Boolean> selected;

	public CustomListViewFiltersAdapter(Activity activity, List<Filtro> listFiltro, HashMap<Integer, Boolean> selected) {
		this.activity = activity;
		this.listFiltro = listFiltro;
		this.selected = selected;
	}

	public List<Filtro> getListFiltro() {
		return listFiltro;
	}

	@Override
	public int getCount() {
		return listFiltro.size();
	}

	@Override
	public Filtro getItem(int position) {
		return listFiltro.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Filtro filtro = listFiltro.get(position);
		// A recycled row is reused as-is, since every row this adapter makes is a bare CheckBox.
		CheckBox checkBox = convertView == null ? new CheckBox(activity) : (CheckBox) convertView;
		// The old listener is removed first; otherwise setChecked below would fire it and write
		// this row's state into the filter the view showed before.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setText(filtro.descricao);
		checkBox.setChecked(filtro.active);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				filtro.active = isChecked;
				// put overwrites any earlier entry for the id, so the map holds only the latest
				// state.
				selected.put(filtro.id, isChecked);
			}
		});
		return checkBox;
	}
}
