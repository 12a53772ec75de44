/*
 * Shows four fixed training-plan categories, each with an exercise count taken from the intent
 * extras, and returns the tapped row's position to the calling activity. Rows whose count is zero
 * are disabled through the adapter's isEnabled. If the caller passes a noAction key, tapping a row
 * or pressing back just closes the screen. Otherwise back is refused with a toast, so an enabled
 * row must be chosen. MyCustomAdapter renders ListViewItem rows, sizing each background image from
 * the screen height and density.
 */
package com.belvidex.ffitness;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvidex.ffitness.library.ConstantsNew;

import java.util.ArrayList;
import java.util.List;

public class VirtualGymPlanosListViewActivity extends Activity  {

	private ListView listViewPlans;
	private MyCustomAdapter mAdapter;
	/**
	 * Becomes true when the noAction key is present, whatever its value.
	 */
	private boolean noAction = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	    // REQUEST_PORTRAIT TO PHONES
	    if (!ConstantsNew.tablet){
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }

		setContentView(R.layout.list_plans_listview);
		importarAssets ();

		Bundle extras = getIntent().getExtras();
		// A missing count defaults to 0, which disables that row.
		int numberExeTreinoFuncional = extras.getInt("numberExeTreinoFuncional", 0);
		int numberExeCardioFitness = extras.getInt("numberExeCardioFitness", 0);
		int numberExeMusculacao = extras.getInt("numberExeMusculacao", 0);
		int numberExeAlongamento = extras.getInt("numberExeAlongamentos", 0);

		if (extras.containsKey("noAction"))
			noAction = true;

		// The order of the list matters, because position 0 to 3 selects the background image in
		// getView and is the value returned to the caller.
		List<ListViewItem> list = new ArrayList<ListViewItem>();
	    list.add(new ListViewItem(getString(R.string.planos_list_view_1), getString(R.string.planos_list_view_2), String.valueOf(numberExeTreinoFuncional)));
	    list.add(new ListViewItem(getString(R.string.planos_list_view_3), getString(R.string.planos_list_view_4), String.valueOf(numberExeCardioFitness)));
	    list.add(new ListViewItem(getString(R.string.planos_list_view_5), getString(R.string.planos_list_view_6), String.valueOf(numberExeMusculacao)));
	    list.add(new ListViewItem(getString(R.string.planos_list_view_7), getString(R.string.planos_list_view_8), String.valueOf(numberExeAlongamento)));

		mAdapter = new MyCustomAdapter(list);

		listViewPlans.setAdapter(mAdapter);
		listViewPlans.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (!noAction) {

					Intent returnIntent = new Intent();
					// The caller receives the position, from 0 to 3, under resultFromPlans.
					returnIntent.putExtra("resultFromPlans", position);
					setResult(Activity.RESULT_OK, returnIntent);
					finish();

				}else{
					finish();
				}

			}

		});
	}

	@Override protected void onResume()
	{
		super.onResume();

		if (!ConstantsNew.tablet){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	}

	public void importarAssets ()
	{
		listViewPlans = (ListView) findViewById(R.id.listExercisesListView);
		listViewPlans.setDividerHeight(0);
	}

	@Override
	public void onBackPressed() {
		if (!noAction) {
			Toast.makeText(this, R.string.planos_list_view_9, Toast.LENGTH_SHORT).show();
		} else {
			finish();
		}
	}


	private class MyCustomAdapter extends BaseAdapter {
	  List<ListViewItem> itemList;
	  LayoutInflater inflater;

	    public MyCustomAdapter(List<ListViewItem> list) {
	        itemList = list;

	        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    }

	    @Override
	    public boolean isEnabled(int position) {
	        ListViewItem item = itemList.get(position);
	        int quantityString = Integer.parseInt(item.numberExercises);
	        return quantityString != 0;
	    }

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}


		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public String getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			 DisplayMetrics metrics = new DisplayMetrics();
			 getWindowManager().getDefaultDisplay().getMetrics(metrics);
			 int density = metrics.densityDpi;

			 ListViewItem item = itemList.get(position);

			 View vi = convertView;


			  if (convertView==null)
			  vi = inflater.inflate(R.layout.item_list_training_plan, parent, false);

			  ImageView layout = (ImageView) vi.findViewById(R.id.itemImageViewBackPlans);


			  DisplayMetrics displaymetrics = new DisplayMetrics();
			  getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

			  int imageLayoutheight = 0;

			  if (density == 240)  {
				  imageLayoutheight = (displaymetrics.heightPixels / 4) - 35;
			  } else if (density == 160) {
				  imageLayoutheight = (displaymetrics.heightPixels / 4) - 25;
			  } else if (density == 120) {
				  imageLayoutheight = (displaymetrics.heightPixels / 4) - 11;
			  } else {
				  imageLayoutheight = (displaymetrics.heightPixels / 4) - 45;
			  }

			  RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imageLayoutheight);

			  if (density == 240)  {
				  relativeParams.setMargins(0, 10, 0, 10);
			  } else if (density == 160) {
				  relativeParams.setMargins(0, 3, 0, 3);
			  } else if (density == 120) {
				  relativeParams.setMargins(0, 5, 0, 5);
			  } else {
				  relativeParams.setMargins(0, 7, 0, 7);
			  }

			  layout.setLayoutParams(relativeParams);
			 
			  TextView txtTitle = (TextView) vi.findViewById(R.id.itemTextViewPlan);
			  TextView txtSubTitle = (TextView) vi.findViewById(R.id.itemTextViewSpecification);
			  TextView txtSequence = (TextView) vi.findViewById(R.id.itemTextViewNumberExercises);

		  		// Position 3, and any position beyond it, falls to the default image.
		  		switch (position) {
					case 0:
						layout.setImageResource(R.drawable.list_plans_functional_training);
						break;
					case 1:
						layout.setImageResource(R.drawable.list_plans_cardio);
						break;
					case 2:
						layout.setImageResource(R.drawable.list_plans_body_building);
						break;
		  			default:
		  				layout.setImageResource(R.drawable.list_plans_stretching);
		  				break;
		  		}


			  txtTitle.setText(item.plan);
			  txtSubTitle.setText(item.specification);
			  txtSequence.setText(item.numberExercises);
			 
			  return vi;
			}

	}


	  /**
	   * Holds display strings only; numberExercises must parse as an integer for isEnabled.
	   */
	  public class ListViewItem {
	    public String plan;
	    public String specification;
	    public String numberExercises;

	    public ListViewItem(String p, String s, String e) {
	    	this.plan = p;
	    	this.specification = s;
	    	this.numberExercises = e;
	    }
	  }
	  


}
