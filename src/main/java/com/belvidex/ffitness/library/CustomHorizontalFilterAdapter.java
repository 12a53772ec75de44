/*
 * Shows the filter kinds as a horizontal row of tabs in a RecyclerView. The first item starts
 * active. A tap makes its item active, redraws every tab so the highlight moves, and then tells
 * the FilterInterface which filter was chosen.
 */
package com.belvidex.ffitness.library;

import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvidex.ffitness.R;

import java.util.ArrayList;

/** The filter kinds as a row of tabs; a tap on one makes it active and tells the listener. */
public class CustomHorizontalFilterAdapter extends RecyclerView.Adapter<CustomHorizontalFilterAdapter.ViewHolder> {

	public interface FilterInterface {
		void onFilterClick(TipoFiltros tipoFiltros);
	}

	private ArrayList<TipoFiltros> filterItems;
	private FilterInterface filterInterface;
	private TipoFiltros activeFilter;

	public CustomHorizontalFilterAdapter(LinearLayoutManager linearLayoutManager, ArrayList<TipoFiltros> filterItems, FilterInterface filterInterface) {
		this.filterItems = filterItems;
		this.filterInterface = filterInterface;
		// An empty list leaves no active filter, so no tab is highlighted.
		activeFilter = filterItems.isEmpty() ? null : filterItems.get(0);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.multimedia_horizontal_filter_item, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final TipoFiltros item = filterItems.get(position);
		holder.textViewDesc.setText(item.descricao);
		// Active is tested by object identity, so a new list of equal but different objects
		// highlights nothing until a tap.
		holder.textViewDesc.setBackgroundResource(item == activeFilter ? R.drawable.active_category_background : R.color.transparent_event);
		holder.textViewDesc.setTypeface(null, item == activeFilter ? Typeface.BOLD : Typeface.NORMAL);
		// The listener is set again on every bind, because a recycled holder now shows a different
		// item.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activeFilter = item;
				// The row is redrawn before the listener runs, so the highlight has moved by the
				// time the caller reacts.
				notifyDataSetChanged();
				filterInterface.onFilterClick(item);
			}
		});
	}

	@Override
	public int getItemCount() {
		return filterItems.size();
	}

	/**
	 * Keeps the row's text view so a rebind needs no new lookup.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView textViewDesc;

		ViewHolder(View view) {
			super(view);
			textViewDesc = (TextView) view.findViewById(R.id.textViewDesc);
		}
	}
}
