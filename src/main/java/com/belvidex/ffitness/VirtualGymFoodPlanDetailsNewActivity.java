/*
 * Shows the details of one meal option that an earlier screen passes in as a JSON string in the
 * launching intent. onCreate decodes that JSON with Gson and fills the header from a
 * slash-separated meal name. It then flattens the option's foods, recipes, supplements and free
 * text into one list of ListViewItemRef rows for the adapter. Taps on a row open a detail screen
 * chosen by which field of that row is set. The fields assigned in onCreate are read later by the
 * click listeners, so they must be filled before any listener runs.
 */
package com.belvidex.ffitness;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvidex.ffitness.library.ConstantsNew;
import com.belvidex.ffitness.library.CustomListViewFoodPlanDetailsNewAdapter;

import java.util.ArrayList;

public class VirtualGymFoodPlanDetailsNewActivity extends AppCompatActivity {

    private ListView listViewFoodPlanDetailsNew;
    private TextView textViewNomeRefeicao;
    private TextView textViewHoraRefeicao;
    private TextView textViewNomeOpcao;
    /**
     * Expected in the form "name/start/end" (three slash-separated parts), because the header code
     * indexes the split result at 0, 1 and 2.
     */
    private String nomeRefeicao = "";

    /**
     * Rows in display order: foods, then recipes, then supplements, then one free-text row; the
     * click listener maps a list position straight to an index here.
     */
    private ArrayList<ListViewItemRef> items;
    private CustomListViewFoodPlanDetailsNewAdapter adapter;

    /**
     * Stays null unless the intent carries extras; everything after the extras block reads its
     * opcoes field.
     */
    private VirtualGymFoodPlanNewActivity.ListViewItemMeal refeicao = null;

    private String observacoes, textoLivre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Non-tablet devices are locked to portrait here and again in onResume.
        if (!ConstantsNew.tablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.food_plan_details_new);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = this.getIntent().getExtras();

        items = new ArrayList<ListViewItemRef>();

        if (bundle != null) {
            nomeRefeicao = bundle.getString("nomeRefeicao");

            // The "listaRefeicao" extra is a JSON form of ListViewItemMeal; Gson rebuilds it, and
            // its opcoes field is dereferenced right away.
            String target = getIntent().getStringExtra("listaRefeicao");
            Gson gson = new Gson();
            refeicao = gson.fromJson(target, VirtualGymFoodPlanNewActivity.ListViewItemMeal.class);

            observacoes = refeicao.opcoes.observacoes;
            textoLivre = refeicao.opcoes.textoLivre;

            // The warning appears only when the option has no foods, recipes or supplements, no
            // observations and no free text.
            if (refeicao.opcoes.arrayOpcaoAlimentos.size() <= 0 && refeicao.opcoes.arrayOpcaoReceitas.size() <= 0 && refeicao.opcoes.arrayOpcaoSuplementos.size() <= 0 && (refeicao.opcoes.observacoes == null || refeicao.opcoes.observacoes.length() == 0)
                    && (textoLivre == null || textoLivre.length() == 0))
                showAlertDialogMessage(getString(R.string.empty_meal_options_dialog_title), getString(R.string.empty_meal_options_dialog_message));

        }

        textViewNomeRefeicao = (TextView) findViewById(R.id.textViewNomeRefeicao);
        textViewHoraRefeicao = (TextView) findViewById(R.id.textViewHoraRefeicao);
        textViewNomeOpcao = (TextView) findViewById(R.id.textViewNomeOpcao);

        listViewFoodPlanDetailsNew = (ListView) findViewById(R.id.listViewFoodPlanDetailsNew);

        // The first part is the meal name. If both time parts are the markers "Inicio" and "Fim",
        // the time view is hidden. If only one is a marker, the marker is blanked and the other
        // time is shown alone, so "Lunch/Inicio/13:00" shows "  13:00". Otherwise both are joined,
        // so "Lunch/12:00/13:00" shows "  12:00 - 13:00".
        textViewNomeRefeicao.setText(nomeRefeicao.split("/")[0]);
        if (nomeRefeicao.split("/")[1].equals("Inicio") && nomeRefeicao.split("/")[2].equals("Fim"))
            textViewHoraRefeicao.setVisibility(View.GONE);
        else if (nomeRefeicao.split("/")[1].equals("Inicio") || nomeRefeicao.split("/")[2].equals("Fim"))
            textViewHoraRefeicao.setText("  " + nomeRefeicao.split("/")[1].replace("Inicio", "") + nomeRefeicao.split("/")[2].replace("Fim", ""));
        else
            textViewHoraRefeicao.setText("  " + nomeRefeicao.split("/")[1] + " - " + nomeRefeicao.split("/")[2]);

        // image
        Drawable img = ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_watch2);
        // The watch icon is scaled to 90% of the text line height so it sits inline with the time;
        // a line height of 40 px gives round(36.0) = 36 px.
        int pixels = (int) Math.round((textViewHoraRefeicao.getLineHeight() * 0.9));
        img.setBounds(0, 0, pixels, pixels);
        textViewHoraRefeicao.setCompoundDrawables(img, null, null, null);

        textViewNomeOpcao.setText(refeicao.opcoes.nomeOpcao);

        // Each food, recipe and supplement becomes its own row, and the three groups are appended
        // in that fixed order.
        if (refeicao.opcoes.arrayOpcaoAlimentos.size() > 0) {
            for (VirtualGymFoodPlanNewActivity.Alimentos al : refeicao.opcoes.arrayOpcaoAlimentos) {
                ListViewItemRef rf = new ListViewItemRef(al);
                items.add(rf);
            }
        }

        if (refeicao.opcoes.arrayOpcaoReceitas.size() > 0) {
            for (VirtualGymFoodPlanNewActivity.Receitas rec : refeicao.opcoes.arrayOpcaoReceitas) {
                ListViewItemRef rf = new ListViewItemRef(rec);
                items.add(rf);
            }
        }

        if (refeicao.opcoes.arrayOpcaoSuplementos.size() > 0) {
            for (VirtualGymFoodPlanNewActivity.Suplementos sup : refeicao.opcoes.arrayOpcaoSuplementos) {
                ListViewItemRef rf = new ListViewItemRef(sup);
                items.add(rf);
            }
        }

        // The free text is added as a single final row only when it is non-empty.
        if (textoLivre != null && textoLivre.length() > 0){
            ListViewItemRef rf = new ListViewItemRef(textoLivre);
            items.add(rf);
        }

        adapter = new CustomListViewFoodPlanDetailsNewAdapter(this, items);
        // The adapter's observations value is set from the free text of the option.
        adapter.setObservacoes(textoLivre);

        listViewFoodPlanDetailsNew.setAdapter(adapter);

        listViewFoodPlanDetailsNew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as an index into items, which is the same list the
                // adapter was built from.
                ListViewItemRef value = items.get(position);
                // The branches are tested in this order: food, recipe, free text. A row built from
                // a supplement sets none of these three fields, so tapping it starts nothing.
                if (value.aliment != null) {
                    Intent foodPlanDetails = new Intent(getBaseContext(), VirtualGymNutritionalInformationActivity.class);
                    // When the food has no fk_idAlimento, the relation id is sent under a
                    // different key instead, so the target screen receives only one of the two
                    // ids.
                    if (value.aliment.fk_idAlimento == null) {
                        foodPlanDetails.putExtra("idRelacaoReceitasPlanosAlimentos", value.aliment.idRelacaoReceitasPlanosAlimentos);
                    } else {
                        foodPlanDetails.putExtra("fk_idAlimentos", value.aliment.fk_idAlimento);
                    }
                    foodPlanDetails.putExtra("nomeAlimento", value.aliment.nomeAlimento);
                    foodPlanDetails.putExtra("idOpcoesRefeicoes", value.aliment.idOpcao);
                    foodPlanDetails.putExtra("nomeRefeicao", nomeRefeicao);
                    foodPlanDetails.putExtra("nomeOpcao", refeicao.opcoes.nomeOpcao);
                    foodPlanDetails.putExtra("observacoes", value.observacoes);
                    // With CLEAR_TOP, if the target activity already runs in this task, the
                    // activities above it are closed instead of stacking a new copy.
                    foodPlanDetails.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(foodPlanDetails);
                } else if (value.receit != null) {
                    Intent foodPlanDetails = new Intent(getBaseContext(), VirtualGymNutritionalInformationActivity.class);
                    foodPlanDetails.putExtra("fk_idReceitas", value.receit.fk_idReceitas);
                    foodPlanDetails.putExtra("nomeReceita", value.receit.nomeReceita);
                    foodPlanDetails.putExtra("idOpcoesRefeicoes", value.receit.idOpcao);
                    foodPlanDetails.putExtra("nomeRefeicao", nomeRefeicao);
                    foodPlanDetails.putExtra("nomeOpcao", refeicao.opcoes.nomeOpcao);
                    foodPlanDetails.putExtra("observacoes", value.observacoes);
                    foodPlanDetails.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(foodPlanDetails);
                }else if (value.textoLivre != null) {
                    // Free-text rows open a different screen from foods and recipes, and they pass
                    // the text itself rather than an id.
                    Intent foodPlanDetails = new Intent(getBaseContext(), VirtualGymFoodPlanDetailsActivity.class);
                    foodPlanDetails.putExtra("observacoes", value.observacoes);
                    foodPlanDetails.putExtra("textoLivre", value.textoLivre);
                    foodPlanDetails.putExtra("nomeRefeicao", nomeRefeicao);
                    foodPlanDetails.putExtra("nomeOpcao", refeicao.opcoes.nomeOpcao);
                    foodPlanDetails.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(foodPlanDetails);
                }
            }
        });

        final LinearLayout linearLayoutObs = (LinearLayout) findViewById(R.id.linearLayoutObs);
        Button buttonObservations = (Button) findViewById(R.id.buttonObservations);

        // The observations panel and its button are shown only when observations are non-null and
        // non-empty; otherwise the panel is removed from the layout.
        if (observacoes != null && !observacoes.equals("")) {
            linearLayoutObs.setVisibility(View.VISIBLE);

            final String finalObservacoes = observacoes;
            buttonObservations.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog = new Dialog(VirtualGymFoodPlanDetailsNewActivity.this);
                    dialog.setContentView(R.layout.text_dialog);
                    dialog.setTitle(getString(R.string.observations));
                    ImageView image = (ImageView) dialog.findViewById(R.id.image);
                    image.setImageResource(R.drawable.icon_notas);
                    TextView text = (TextView) dialog.findViewById(R.id.text);
                    // The literal text "null" (for example, from serialized data) is treated as no
                    // observations and replaced by a localized message.
                    if (finalObservacoes.equals("null"))
                        text.setText(getString(R.string.no_observations));
                    else
                        text.setText(finalObservacoes);
                    text.setTextColor(Color.parseColor("#ffffff"));
                    // The movement method lets long observation text scroll inside the dialog's
                    // text view.
                    text.setMovementMethod(new ScrollingMovementMethod());
                    dialog.show();
                }
            });
        } else linearLayoutObs.setVisibility(View.GONE);

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!ConstantsNew.tablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The title is reapplied every time the screen comes back to the foreground.
        getSupportActionBar().setTitle(R.string.title_activity_virtual_gym_food_plan_details_new);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow enabled in onCreate simply closes this screen, returning to whatever
            // screen is beneath it.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * One list row. Each constructor sets exactly one of the four content fields and leaves the
     * rest null, and the click listener relies on that to tell the kind of row. observacoes is
     * separate and changes only through setObservacoes.
     */
    public class ListViewItemRef {
        public VirtualGymFoodPlanNewActivity.Suplementos suplement;
        public VirtualGymFoodPlanNewActivity.Alimentos aliment;
        public VirtualGymFoodPlanNewActivity.Receitas receit;
        public String textoLivre;
        public String observacoes;

        public ListViewItemRef(VirtualGymFoodPlanNewActivity.Alimentos aliment) {
            this.aliment = aliment;
        }

        public ListViewItemRef(VirtualGymFoodPlanNewActivity.Suplementos suplement) {
            this.suplement = suplement;
        }

        public ListViewItemRef(VirtualGymFoodPlanNewActivity.Receitas receit) {
            this.receit = receit;
        }

        public ListViewItemRef(String textoLivre) {
            this.textoLivre = textoLivre;
        }

        public void setObservacoes(String observacoes) {
            this.observacoes = observacoes;
        }
    }

    /**
     * Shows a modal alert with a warning icon and a single Ok button. The button's listener is
     * empty, so tapping it only dismisses the dialog.
     */
    public void showAlertDialogMessage(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);

        builder.setMessage(message);

        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                    }
                });

        builder.setIcon(android.R.drawable.ic_dialog_alert);

        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }
}
