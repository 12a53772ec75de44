/*
 * Adapts a list of registered values for one parameter into rows. Each row shows the value with
 * its unit, the day and month, and the year, on a background shade that steps through a fixed
 * cycle. The constructor picks a locale from preferences or the device and builds the date formats
 * that getView uses. Each row's edit, delete and share icons pass the item's id or value to the
 * hosting VirtualGymInsertDataActivity as an update, delete or drawer-open call.
 */
package com.belvidex.ffitness.library;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvidex.ffitness.R;
import com.belvidex.ffitness.VirtualGymInsertDataActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CustomListViewHistoricByParameter extends BaseAdapter {

	/**
	 * items is the caller's list, read by getCount and getView; arraylist is a copy of it taken at
	 * construction.
	 */
	List<VirtualGymInsertDataActivity.ListViewItem> items;
	LayoutInflater inflater;
	Context context;
	List<VirtualGymInsertDataActivity.ListViewItem> arraylist;
	/**
	 * These row views are reassigned from the current row on every getView call. The click
	 * listeners capture the final item rather than these fields, so each icon acts on its own
	 * row's data.
	 */
	private TextView textViewDateOfRegist,textViewDateOfRegistYear, textViewValueOfRegist;
	private ImageView imageViewEditRegist, imageViewDeleteRegist, imageViewShareRegist;
	/**
	 * Maps a 1-based row position to the color string chosen the first time that row was drawn, so
	 * drawing the row again reuses that color instead of advancing the cycle.
	 */
	private HashMap <Integer, String> arrayOfColor;
	
	private SimpleDateFormat simpleDateFormatDataBase;
	private SimpleDateFormat simpleDateFormatDisplay;
	private SimpleDateFormat simpleDateFormatDisplayYear;
	
	 
    /**
     * Color-cycle state shared across rows: valueColor is a percentage that moves by sumValueColor
     * between endValueColor and startValueColor, and isUp gives the direction of the next step.
     */
    private boolean isUp=true;
    int startValueColor=90;
    int endValueColor=50;
    int valueColor=startValueColor;
    int sumValueColor=20;
	
	public CustomListViewHistoricByParameter(Activity activity, List<VirtualGymInsertDataActivity.ListViewItem> items) {
		this.items = items;
		inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.context = activity;
		arraylist = new ArrayList<VirtualGymInsertDataActivity.ListViewItem>();
			arraylist.addAll(items);
		arrayOfColor = new HashMap<Integer, String>();
		
		// Before a fixed cutoff date the device language is ignored and pt_PT is used; from that
		// date on, the device locale string picks one of three supported locales.
		Date now = new Date();
		Calendar aux = Calendar.getInstance();
		aux.set(Calendar.YEAR, 2022);
		aux.set(Calendar.MONTH, 0);
		aux.set(Calendar.DAY_OF_MONTH, 17);
		Date toCheck = aux.getTime();
	    String deviveLang = Locale.getDefault().toString();

	    if (now.before(toCheck)) {

	    	deviveLang = "pt_PT";

	    } else {

	        // The checks are substring matches made in the order pt, en, es. A device locale such
	        // as pt_BR maps to pt_PT and en_US maps to en_GB; anything else falls back to pt_PT.
	        if (deviveLang.contains("pt")) {
				
				deviveLang = "pt_PT";
				
			} else if (deviveLang.contains("en")) {

				deviveLang = "en_GB";

			} else if (deviveLang.contains("es")) {
				
				deviveLang = "es_ES";

			} else {

				deviveLang = "pt_PT";

			}

	    }
		
	    //Shared Preferences
	    SharedPreferences prefs = activity.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
	     
		// A language saved under choosenLang takes precedence over the device-derived default.
		String currentLang = prefs.getString("choosenLang", deviveLang);
		
		// The value must have the form language_COUNTRY; its two parts become the Locale used by
		// all three date formats.
		Locale locale = new Locale (currentLang.split("_")[0], currentLang.split("_")[1]);
		
		// Stored dates use the yyyy-MM-dd pattern. They are shown as day plus abbreviated month in
		// one view and the year in another, with month names in the chosen locale.
		simpleDateFormatDataBase = new SimpleDateFormat("yyyy-MM-dd", locale);
		simpleDateFormatDisplay = new SimpleDateFormat("dd MMM", locale);
		simpleDateFormatDisplayYear = new SimpleDateFormat("yyyy", locale);
		
		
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
		 final VirtualGymInsertDataActivity.ListViewItem item = items.get(position);
		 final int positionValue = position+1;
		
		 // A recycled row is reused as it is, so every field below is rewritten and nothing from
		 // the previous item stays on screen.
		 if (vi == null) vi = inflater.inflate(R.layout.item_list_historic_by_parameter, null);
		 
		 textViewDateOfRegist = (TextView)vi.findViewById(R.id.textViewDateOfRegist);
		 textViewDateOfRegistYear = (TextView)vi.findViewById(R.id.textViewDateOfRegistYear);
		 textViewValueOfRegist = (TextView)vi.findViewById(R.id.textViewValueOfRegist);
		 imageViewEditRegist = (ImageView)vi.findViewById(R.id.imageViewEditRegist);
		 imageViewShareRegist = (ImageView)vi.findViewById(R.id.imageViewShareRegist);
		 imageViewDeleteRegist = (ImageView)vi.findViewById(R.id.imageViewDeleteRegist);
		 
		 // Edit and delete are offered only when numFuncionario is 0; otherwise the row offers
		 // only share.
		 if (item.numFuncionario == 0) {
			 
			 imageViewEditRegist.setVisibility(ImageView.VISIBLE);
			 imageViewDeleteRegist.setVisibility(ImageView.VISIBLE);
			 
		 } else {
			 
			 imageViewEditRegist.setVisibility(ImageView.GONE);
			 imageViewDeleteRegist.setVisibility(ImageView.GONE);
			 
		 }
			
		// Value and unit are joined with a single space.
		textViewValueOfRegist.setText(item.valorRegisto + " " + item.unidadeRegisto);

		// Only the first draw of a position computes a shade; later draws, such as after scrolling
		// back, read it from arrayOfColor. Shades therefore follow the order in which positions
		// are first drawn.
		if (!arrayOfColor.containsKey(positionValue)) {

			// The direction flips at either bound before the step is applied. Trace: the first
			// position keeps 90, then the next ones get 70, 50, 70, 90, 70 and so on.
			if (valueColor == startValueColor) {

				isUp = false;

			} else if (valueColor == endValueColor) {

					isUp = true;

			}

			// Position 1 is never stepped, so it takes the current valueColor unchanged.
			if (isUp == true && positionValue != 1) {

					valueColor += sumValueColor;

			} else if (isUp == false && positionValue != 1) {

					valueColor -= sumValueColor;

			}

			// The percentage becomes a value out of 255. For 90 this gives 229.5, which rounds to
			// 230, or e6 in hex; 70 gives b3 and 50 gives 80. Every value in the cycle is at least
			// 128, so the hex text always has two digits.
			float floatColor = (float) (valueColor / 100.0 * 255.0);

			int decimalColor = Math.round(floatColor);

			String hexaColor = Integer.toHexString(decimalColor);

			String colorStr = context.getResources().getString(R.string.gymColor);

			// The two hex digits are placed ahead of the gymColor resource text, and the whole
			// string is upper-cased before Color.parseColor reads it.
			String hexaColorParse = ("#" + hexaColor + colorStr).toUpperCase();
			vi.setBackgroundColor(Color.parseColor(hexaColorParse));
			arrayOfColor.put(positionValue, hexaColorParse);

		} else {

			vi.setBackgroundColor(Color.parseColor(arrayOfColor.get(positionValue)));

		}
		
		// The stored date is parsed once with the database pattern and then formatted twice, for
		// the day-month view and the year view.
		String inputDateStr=item.dataRegisto; 
		Date date = null;
		
		try {
			date = simpleDateFormatDataBase.parse(inputDateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		String dateString = simpleDateFormatDisplay.format(date);
		String yearString = simpleDateFormatDisplayYear.format(date);
		
		textViewDateOfRegist.setText(dateString);
		textViewDateOfRegistYear.setText(yearString);
		 
		 imageViewEditRegist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
				 
		        // Setting Dialog Title
		        alertDialog.setTitle(R.string.historic_by_parameter_1);
		 
		        // Setting Dialog Message
		        alertDialog.setMessage(R.string.historic_by_parameter_2);
		        // Input field prefilled with the current value
		        final EditText input = new EditText(context);
		        // The dialog opens with the current value, and the input type accepts signed
		        // decimal numbers.
		        input.setText(item.valorRegisto);
		        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		                LinearLayout.LayoutParams.MATCH_PARENT,
		                LinearLayout.LayoutParams.MATCH_PARENT);
		        input.setLayoutParams(lp);
		        alertDialog.setView(input);
		 
		        // On pressing update button
		        alertDialog.setPositiveButton(R.string.update,new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog,int which) {
		                    // An empty field only shows a message; any other text is echoed in a
		                    // toast and then sent.
		                    String password=input.getText().toString();
		                    if(password.equals(""))
		                    {
		                        Toast.makeText(context, R.string.historic_by_parameter_3, Toast.LENGTH_LONG).show();
		                    }
		                    else
		                    {
		                    	Toast.makeText(context, input.getText().toString(), Toast.LENGTH_LONG).show();
		                    	// The update is sent only when the context is a
		                    	// VirtualGymInsertDataActivity, with the item's id and the entered
		                    	// text as typed.
		                    	if (context instanceof VirtualGymInsertDataActivity) ((VirtualGymInsertDataActivity) context).updatRegisteredData(item.idRegisto, password);
		                    }
		            }
		        });
		 
		        // on pressing cancel button
		        alertDialog.setNegativeButton(R.string.cancel,
		        new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.cancel();
		            }
		        });
		 
		        // Showing Alert Message
		        alertDialog.show();
			}
		});
		 
		 // Deleting asks for confirmation first; only the positive button calls
		 // deleteRegisteredData with the item's id.
		 imageViewDeleteRegist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
				 
		        // Setting Dialog Title
		        alertDialog.setTitle(R.string.historic_by_parameter_4);
		 
		        // Setting Dialog Message
		        alertDialog.setMessage(R.string.historic_by_parameter_5);

		        
		        alertDialog.setPositiveButton(R.string.historic_by_parameter_6,new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog,int which) {

		                    if (context instanceof VirtualGymInsertDataActivity) ((VirtualGymInsertDataActivity) context).deleteRegisteredData(item.idRegisto);

		            }
		        });
		 
		        // on pressing cancel button
		        alertDialog.setNegativeButton(R.string.cancel,
		        new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.cancel();
		            }
		        });
		 
		        // Showing Alert Message
		        alertDialog.show();
			}
		});
		 
		 imageViewShareRegist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				//Shared Preferences
			    SharedPreferences prefs = context.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
			    SharedPreferences.Editor editor = prefs.edit();
			     
				// commit writes synchronously, so the value is already stored under valor when
				// openSlidingDrawer is called.
				editor.putString("valor", item.valorRegisto).commit();
				
				if (context instanceof VirtualGymInsertDataActivity) ((VirtualGymInsertDataActivity) context).openSlidingDrawer();

			}
		});
		 
		 return vi;
	}
	
}
