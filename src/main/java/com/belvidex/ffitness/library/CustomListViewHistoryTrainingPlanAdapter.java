/*
 * Adapts exercise history into rows, one per value list of an insertion-ordered map. Each row
 * shows the exercise name, a group-specific image and a grid of evolution buttons. getView groups
 * the exercise's records by type, keeps only the evolutions of its training group that have
 * records, sizes the grid for three per row and hands both to a CustomRecordsButtonsAdapter. This
 * adapter is passed in as that adapter's OnClickHandler, and its preencherLabels writes an
 * evolution's records into the row's two labels.
 */
package com.belvidex.ffitness.library;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvidex.ffitness.R;
import com.belvidex.ffitness.VirtualGymHistoryTrainingPlan;
import com.belvidex.ffitness.lazyImages.ImageLoaderExecHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class CustomListViewHistoryTrainingPlanAdapter extends BaseAdapter implements CustomRecordsButtonsAdapter.OnClickHandler{

	private int lastPosition = -1;
	/**
	 * Each value is one exercise's detail list; the row at position n shows the n-th value in the
	 * map's insertion order.
	 */
	LinkedHashMap<String, ArrayList<VirtualGymHistoryTrainingPlan.TrainingPlanDetails>> items;
	LayoutInflater inflater;
	Context context;
	private ImageLoaderExecHistory imageLoader;
	
	public CustomListViewHistoryTrainingPlanAdapter(Activity activity, LinkedHashMap<String, ArrayList<VirtualGymHistoryTrainingPlan.TrainingPlanDetails>> items) {
		this.items = items;
		inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.context = activity;
		imageLoader = new ImageLoaderExecHistory(activity.getApplicationContext());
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
		// The row's list is found by converting the map's values to an array on every call. The
		// list must not be empty, since the group, the image and the name all come from its first
		// element.
		final ArrayList<VirtualGymHistoryTrainingPlan.TrainingPlanDetails> item = (ArrayList<VirtualGymHistoryTrainingPlan.TrainingPlanDetails>)items.values().toArray()[position];
		ArrayList<EvolucaosPlanoTreino> allEvolutions = new ArrayList<EvolucaosPlanoTreino>();
		ArrayList<EvolucaosPlanoTreino> allEvolutionsFiltered = new ArrayList<EvolucaosPlanoTreino>();
		HashMap<String, ArrayList<String>> allEvolutionsRecords = new HashMap<String, ArrayList<String>>();

		if (vi == null) 
			vi = inflater.inflate(R.layout.item_list_history_training_plan_new, null);
	
		RelativeLayout layout = (RelativeLayout)vi.findViewById(R.id.itemRelativeLayoutExercises);
		ImageView itemImageViewExec = (ImageView)vi.findViewById(R.id.itemImageViewExec);
		final TextView label1 = (TextView)vi.findViewById(R.id.Label1);
		final TextView label2 = (TextView)vi.findViewById(R.id.Label2);
		// A recycled row starts empty: no records and no image from the previous exercise.
		label1.setText("");
		label2.setText("");
		itemImageViewExec.setImageDrawable(null);
		
		//Grupo de Treino: 'M'-Musculação, 'C'-Cardio, 'TF'-TreinoFuncional
		if (item.get(0).groupName.equals("TF")) {
			
			// DisplayImage receives the group's URL built from the exercise's idMaq, along with a
			// placeholder drawable for that group.
			imageLoader.DisplayImage("https://cdn.gymapp.example/images/club/exercises/treinoFuncional/" + item.get(0).idMaq + ".png", itemImageViewExec, R.drawable.no_funcional);
			allEvolutions = ListaPlanoTreino.getSingletonInstance().getEvolucoesPlanoTreino().get(1);
			
		} else if (item.get(0).groupName.equals("C")) {
			
			imageLoader.DisplayImage("https://cdn.gymapp.example/images/club/exercises/cardioFitness/" + item.get(0).idMaq + ".png", itemImageViewExec, R.drawable.no_cardio);
			allEvolutions = ListaPlanoTreino.getSingletonInstance().getEvolucoesPlanoTreino().get(2);
			
		} else if (item.get(0).groupName.equals("M")) {
			
			imageLoader.DisplayImage("https://cdn.gymapp.example/images/club/exercises/musculacao/" + item.get(0).idMaq + ".png", itemImageViewExec, R.drawable.no_musculacao);
			allEvolutions = ListaPlanoTreino.getSingletonInstance().getEvolucoesPlanoTreino().get(3);
			
		} 
		
		//PREENCHE O HASHMAP COM TODOS OS REGISTROS
		for (VirtualGymHistoryTrainingPlan.TrainingPlanDetails tpd: item){

			// Records keep their list order under each type key, so R1, R2 and so on follow the
			// order of the details.
			if (allEvolutionsRecords.containsKey(tpd.type)) {

				allEvolutionsRecords.get(tpd.type).add(tpd.registo);

			} else {

				allEvolutionsRecords.put(tpd.type, new ArrayList<String>());
				allEvolutionsRecords.get(tpd.type).add(tpd.registo);
			}
		}

		// Keep only the evolutions of this group that have records
		for (EvolucaosPlanoTreino evolucaosPlanoTreino: allEvolutions){
			// Matching compares the evolution's id as text with the type strings used as keys.
			if (allEvolutionsRecords.containsKey(evolucaosPlanoTreino.idRelacaoEvolucaoGruposTreino.toString())){
				allEvolutionsFiltered.add(evolucaosPlanoTreino);
			}
		}
		GridView gv = (GridView)vi.findViewById(R.id.gridViewRecords);

		// Grid height is the evolution count divided by three and rounded up, times 60dp. For
		// example, 4 evolutions give 1.33, which truncates to 1 and is raised to 2, for 120dp; no
		// evolutions give a height of 0.
		double nColsAux = allEvolutionsFiltered.size()/3.0;
		int nCols = (int)nColsAux;

		if (nColsAux > nCols){
			nCols++;
		}

		LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams)gv.getLayoutParams());
		params.height = dp2px(60) * nCols;
		gv.setLayoutParams(params);

		// A new CustomRecordsButtonsAdapter is built on every getView, given this row's labels,
		// its records map and this adapter as OnClickHandler.
		CustomRecordsButtonsAdapter customRecordsButtonsAdapter = new CustomRecordsButtonsAdapter(context,allEvolutionsFiltered, this, label1, label2, allEvolutionsRecords);

		gv.setAdapter(customRecordsButtonsAdapter);

		TextView itemTextViewName = (TextView)vi.findViewById(R.id.itemTextViewName);
		itemTextViewName.setText(item.get(0).nome);

		Animation animation = AnimationUtils.loadAnimation(context, R.anim.up_from_bottom);
        vi.startAnimation(animation);
        lastPosition = position;
		
		return vi;
	}
	
	/**
	 * Splits the records across two labels by index: even indexes go to label1 and odd indexes to
	 * label2, each numbered from R1. With records a, b, c and unit kg, label1 gets "R1: a kg" and
	 * "R3: c kg" on two lines, and label2 gets "R2: b kg". The final newline of each label is
	 * removed afterward.
	 */
	public void preencherLabels(ArrayList<String> array, TextView label1, TextView label2, String unidade){
		label1.setText("");
		label2.setText("");
		for (int i=0; i< array.size(); i++){
			if (i % 2 != 0){
				label2.setText(label2.getText() + "R" + (i+1) + ": " + array.get(i) + " " + unidade + "\n");
			}else{
				label1.setText(label1.getText() + "R" + (i+1) + ": " + array.get(i) + " " + unidade + "\n");
			}
		}
		//REMOVE OS FEEDS DE LINHA
		if (label1.getText().toString().length() > 0){
			label1.setText(label1.getText().toString().substring(0,label1.getText().toString().length()-1));
		}
		if (label2.getText().toString().length() > 0){
			label2.setText(label2.getText().toString().substring(0,label2.getText().toString().length()-1));
		}
	}

	/**
	 * Fills the labels with the records stored under this evolution's id, using its abbreviation
	 * as the unit. An evolution with a null id leaves the labels unchanged.
	 */
	@Override
	public void preencherLabels(EvolucaosPlanoTreino item,
			HashMap<String, ArrayList<String>> allEvolutionsRecords,
			TextView label1, TextView label2) {
		if (item.idRelacaoEvolucaoGruposTreino != null)
			preencherLabels(allEvolutionsRecords.get(item.idRelacaoEvolucaoGruposTreino.toString()),label1,label2, item.abreviatura);
	}
	/**
	 * Converts dp to pixels with the display density, adding 0.5 before truncating so the result
	 * rounds. For example, 60dp at density 1.5 gives 90.5, which becomes 90 pixels.
	 */
	protected int dp2px(int dp){
		// Get the screen's density scale
		final float scale = context.getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (dp * scale + 0.5f);
	}
	

}
