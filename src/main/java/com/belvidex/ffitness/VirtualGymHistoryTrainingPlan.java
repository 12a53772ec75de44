/*
 * Shows one past training-plan session: it reads a history group id, title and date label from the
 * launching intent, fetches the session's details from the server through RestClient, and fills a
 * list and a grid of generic records. Server rows are grouped by idMaq in an insertion-ordered map
 * that feeds the list adapter. The generic records are parsed into EvolucaosPlanoTreino items that
 * feed a grid whose clicks come back to preencherLabels. When the response body carries a status
 * outside 200 to 299, the activity registers as a token observer and asks for a new token, so
 * onTokenChange either repeats the fetch or sends the user to login. Outcomes reach the caller as
 * result codes.
 */
package com.belvidex.ffitness;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.ffitness.library.ConstantsNew;
import com.belvidex.ffitness.library.CustomListViewHistoryTrainingPlanAdapter;
import com.belvidex.ffitness.library.CustomRecordsButtonsAdapter;
import com.belvidex.ffitness.library.EvolucaosPlanoTreino;
import com.belvidex.ffitness.library.ListaPlanoTreino;
import com.belvidex.ffitness.library.RestClient;
import com.belvidex.ffitness.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.ffitness.library.tokenObserver.Subject;
import com.belvidex.ffitness.library.tokenObserver.TokenObserver;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity showing the details of a past training plan session and its generic records.
 *
 */
public class VirtualGymHistoryTrainingPlan extends AppCompatActivity implements TokenObserver, CustomRecordsButtonsAdapter.OnClickHandler{

    /**
     * Read from the launching intent's extras and sent to the server as the only request
     * parameter.
     */
    private String fk_idClientesHistoricoTreinosAtividadesGrupo;
    private String title;
    /**
     * Shown only after its first " - ", so it must contain that separator: "Legs - evening" shows
     * "evening".
     */
    private String data;
    private TextView Title;
    private TextView textViewData;
    private TextView textViewGenericSelectedResponse;
    private GridView gridViewGenericRecords;
    private ListView listHistory;
    /**
     * Keyed by idMaq; LinkedHashMap keeps keys in the order they first appear in the response.
     * Rebuilt on every fetch, so a retry starts empty.
     */
    private LinkedHashMap<String, ArrayList <TrainingPlanDetails>> TrainingPlanExec;
    /**
     * Set only when the response status asks for a new token; holds the AccessTokenUtilities
     * singleton this activity registers with.
     */
    private Subject mAccessTokenUtilities;
    /**
     * 1 means a fetch was cut short by token renewal and must be repeated in onTokenChange; null
     * otherwise.
     */
    private Integer requestToReload = null;
    /**
     * Replaced on each fetch and dismissed on the list-filled, no-history, parse-error and
     * network-failure paths; on the token path it is handed to generateAccessToken instead.
     */
    private ProgressDialog progressDialog;
    private CustomListViewHistoryTrainingPlanAdapter adapter;
    /**
     * Parsed from getGenericHistoric and passed to the grid adapter, which hands items back
     * through preencherLabels.
     */
    private ArrayList<EvolucaosPlanoTreino> genericHistoricEvolutions;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait while tablets rotate freely; onResume applies the same
        // rule again.
        if (!ConstantsNew.tablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.list_history_training_plan);
        // The launching intent must supply these three extras, because the bundle and its strings
        // are used directly.
        Bundle b = getIntent().getExtras();
        fk_idClientesHistoricoTreinosAtividadesGrupo = b.getString("fk_idClientesHistoricoTreinosAtividadesGrupo"); //retrieving intent data
        title = b.getString("title");
        data = b.getString("data");
        // Views must be bound before the setText calls below, which use the fields this sets.
        importarAssets();

        Title.setText(title);
        // With "A - B - C" this shows "B"; a value without " - " has no index 1.
        textViewData.setText(this.data.split(" - ")[1]);
        //get all details of training plan
        getAllDetailsofTrainingPlan();

        // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which closes the
        // activity.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled (true);
        getSupportActionBar().setTitle(R.string.details_label);
    }

    @Override
    protected void onResume(){
        super.onResume();
        if (!ConstantsNew.tablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notifications_details_menu, menu);
        // The shared notifications menu is reused, and its archive, mark-unread and delete items
        // are hidden here.
        menu.findItem(R.id.itemArchive).setVisible(false);
        menu.findItem(R.id.itemMarkUnReaded).setVisible(false);
        menu.findItem(R.id.itemDelete).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        Integer id = item.getItemId();

        // Up closes the activity without setting a result.
        if (id == android.R.id.home) {
            finish();
            result = true;
        } else if (id == R.id.itemDelete) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.eliminate_history_pt_confirmation_dialog_title);
            alertDialogBuilder.setIcon(android.R.drawable.ic_delete); // set dialog icon
            alertDialogBuilder.setMessage(R.string.eliminate_history_pt_confirmation_dialog_message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent returnIntent = new Intent();
                            setResult(ConstantsNew.OPEN_PT_DELETE, returnIntent);
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel(); //if this button is clicked, just close
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create(); // create alert dialog
            alertDialog.show(); // show it

            result = true;
        }else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Resets the grouped map, puts the stored token on RestClient, issues the GET and handles each
     * reply in the callbacks below. It is called again by the retry button and after a successful
     * token renewal.
     */
    private void getAllDetailsofTrainingPlan(){
        // Show Progress Dialog
        progressDialog = ProgressDialog.show(this, "", getString(R.string.load_details_progress_dialog_message));
        // A fresh map each call keeps rows from an earlier attempt from being appended twice.
        this.TrainingPlanExec = new LinkedHashMap<String ,ArrayList <TrainingPlanDetails>>();
        final String rotina = "getHistoricTrainingPlanDetailsOfClientNew";
        RequestParams params = new RequestParams();
        params.put("fk_idClientesHistoricoTreinosAtividadesGrupo", this.fk_idClientesHistoricoTreinosAtividadesGrupo);

        // The token is read from preferences at call time, so a reload picks up whatever token is
        // stored then.
        String token=this.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken","accessToken");
        RestClient.currentToken=token;

        RestClient.get("api.php?method="+rotina, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String stringResponse="";
                try {

                    // If decoding fails, stringResponse stays empty and both parses below throw,
                    // ending in the dismiss in the last catch.
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);

                    // A body status outside 200 to 299 triggers token renewal even inside an HTTP
                    // success. For example, 401 fails the check because 401 > 299.
                    if (jsonResponse.has("status") && (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299)) {
                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        mAccessTokenUtilities.registerObserver(VirtualGymHistoryTrainingPlan.this);
                        // Set before generateAccessToken so onTokenChange knows to repeat this
                        // fetch.
                        requestToReload = 1;
                        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymHistoryTrainingPlan.this, VirtualGymHistoryTrainingPlan.this.getApplicationContext(), progressDialog);
                        // Parsing is skipped. The progress dialog is not dismissed here because it
                        // was handed to generateAccessToken.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject json = new JSONObject(stringResponse);
                    // The flag arrives as a string and is parsed to an int. A value of 0 shows a
                    // dialog whose Ok closes the activity.
                    if (Integer.parseInt(json.getString("successGetHistoricTrainingPlanDetailsOfClient")) == 0) { //if no history
                        progressDialog.dismiss();
                        showAlertDialogMessageOk(getString(R.string.no_history_dialog_title), getString(R.string.no_history_dialog_message));
                    } else {
                        JSONArray json_arrayData = new JSONArray();
                        // A missing array key leaves an empty array, so the loop makes no rows.
                        if (new JSONObject(stringResponse).has("getHistoricTrainingPlanDetailsOfClient")) {
                            json_arrayData = new JSONObject(stringResponse).getJSONArray("getHistoricTrainingPlanDetailsOfClient");
                        }
                        for (int i = 0; i < json_arrayData.length(); i++) {
                            JSONObject json_data = json_arrayData.getJSONObject(i);
                            // The seventh argument, fk_idRelacaoEvolucaoGruposTreino, lands in the
                            // type field, and idEvo fills both idEvo and abreviatura.
                            TrainingPlanDetails newNotif = new TrainingPlanDetails(
                                    json_data.getString("numEsquema"), json_data.getString("nome"),
                                    json_data.getString("data"), json_data.getString("registo"),json_data.getString("idMaq"),
                                    json_data.getString("sequencia"), json_data.getString("fk_idRelacaoEvolucaoGruposTreino"), json_data.getString("groupName"),
                                    json_data.getString("idEvo"), json_data.getString("idEvo")
                            );

                            // Rows with the same idMaq are appended in response order. For
                            // example, idMaq values 7, 3, 7 give keys 7 then 3, with two rows
                            // under 7.
                            if (VirtualGymHistoryTrainingPlan.this.TrainingPlanExec.containsKey(json_data.getString("idMaq"))){
                                VirtualGymHistoryTrainingPlan.this.TrainingPlanExec.get(json_data.getString("idMaq")).add(newNotif);
                            } else {
                                ArrayList<TrainingPlanDetails> aux = new ArrayList<TrainingPlanDetails>();
                                aux.add(newNotif);
                                // A copy of the one-element list is stored, and later rows for
                                // this key are appended to that stored copy through get().
                                VirtualGymHistoryTrainingPlan.this.TrainingPlanExec.put(json_data.getString("idMaq"), (ArrayList<TrainingPlanDetails>)aux.clone() );
                            }
                        }

                        // The adapter is built once, after every row is grouped, and receives the
                        // whole map.
                        adapter = new CustomListViewHistoryTrainingPlanAdapter(VirtualGymHistoryTrainingPlan.this, VirtualGymHistoryTrainingPlan.this.TrainingPlanExec);
                        listHistory.setAdapter(adapter);
                        // The dialog closes as soon as the list is set, before the generic records
                        // are parsed.
                        progressDialog.dismiss();

                        // Generic records
                        VirtualGymHistoryTrainingPlan.this.genericHistoricEvolutions = new ArrayList<EvolucaosPlanoTreino>();
                        JSONArray getGenericHistoric = new JSONArray();
                        // The generic records array is optional. Without it the grid gets an empty
                        // list.
                        if (new JSONObject(stringResponse).has("getGenericHistoric")) {
                            getGenericHistoric = new JSONObject(stringResponse).getJSONArray("getGenericHistoric");
                        }
                        for (int i = 0; i < getGenericHistoric.length(); i++) {
                            JSONObject row = getGenericHistoric.getJSONObject(i);
                            EvolucaosPlanoTreino evolucaosPlanoTreino = new EvolucaosPlanoTreino(row.getInt("fk_idEvolucoesTreino"), row.getString("descricao"), row.getString("abreviatura"), row.getString("tipoResposta"), row.getString("regex")
                            );
                            // iconName and registo are set after construction; registo becomes
                            // resposta, which preencherLabels displays.
                            evolucaosPlanoTreino.iconName = row.getString("iconName");
                            evolucaosPlanoTreino.resposta = row.getString("registo");
                            VirtualGymHistoryTrainingPlan.this.genericHistoricEvolutions.add(evolucaosPlanoTreino);
                        }

                        // size the generic records grid
                        int maxCol = 3;
                        // Fewer than three records use one column per record, so 2 records give 2
                        // columns. Otherwise the column count stays as the layout sets it and only
                        // the height changes.
                        if (VirtualGymHistoryTrainingPlan.this.genericHistoricEvolutions.size() < maxCol) {
                            VirtualGymHistoryTrainingPlan.this.gridViewGenericRecords.setNumColumns(VirtualGymHistoryTrainingPlan.this.genericHistoricEvolutions.size());
                        } else {

                            // Rows are rounded up: 7 records give ceil(7 / 3) = 3 lines, which is
                            // 180dp of height.
                            int lines = (int) Math.ceil((double) VirtualGymHistoryTrainingPlan.this.genericHistoricEvolutions.size() / maxCol);
                            // The cast relies on the grid sitting inside a LinearLayout.
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) VirtualGymHistoryTrainingPlan.this.gridViewGenericRecords.getLayoutParams();
                            params.height = dp2px(60) * lines;
                            VirtualGymHistoryTrainingPlan.this.gridViewGenericRecords.setLayoutParams(params);
                        }

                        // Passing this activity as the click handler routes button taps to
                        // preencherLabels.
                        CustomRecordsButtonsAdapter customRecordsButtonsAdapter = new CustomRecordsButtonsAdapter(getApplicationContext(), VirtualGymHistoryTrainingPlan.this.genericHistoricEvolutions, VirtualGymHistoryTrainingPlan.this);
                        gridViewGenericRecords.setAdapter(customRecordsButtonsAdapter);
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                progressDialog.dismiss();

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VirtualGymHistoryTrainingPlan.this);
                alertDialogBuilder.setTitle(getString(R.string.warning));
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert); // set dialog icon
                alertDialogBuilder.setMessage(getString(R.string.server_comunication_error_message))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                getAllDetailsofTrainingPlan();
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish(); //if this button is clicked, just close
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create(); // create alert dialog
                alertDialog.show(); // show it
            }

        });

    }

    /**
     * Converts dp to pixels rounded to the nearest whole pixel. At density 2.625, 60dp becomes 60
     * * 2.625 + 0.5 = 158.
     */
    protected int dp2px(int dp){
        float scale = this.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Assets initiation
     */
    public void importarAssets(){
        // Must run after setContentView, since findViewById searches the inflated layout.
        listHistory =  (ListView) findViewById(R.id.listHistory);
        Title = (TextView) findViewById(R.id.textViewTitle);
        textViewData = (TextView) findViewById(R.id.textViewData);
        textViewGenericSelectedResponse = (TextView) findViewById(R.id.textViewGenericSelectedResponse);
        gridViewGenericRecords = (GridView) findViewById(R.id.gridViewGenericRecords);

    }

    /**
     * Aux function to open an AlertDialog with a custom title and message, and finishes the activity on user choice;
     * @param title title of Dialog
     * @param message message of Dialog
     */
    private void showAlertDialogMessageOk(String title, String message){
        // The dialog's only button is Ok, and pressing it closes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with RESULT_OK passes OPEN_PT_RELOAD back to this activity's caller and
        // closes it.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Intent returnIntent = new Intent();
            setResult(ConstantsNew.OPEN_PT_RELOAD, returnIntent);
            finish();
        }
    }

    @Override
    public void onTokenChange(Integer res){
        // res 1 means the token was renewed. The fetch is repeated only if a renewal interrupted
        // one.
        if (res == 1) {
            if (requestToReload != null && requestToReload == 1) {
                getAllDetailsofTrainingPlan();
            }
            // Cleared on success so a later token change does not repeat the fetch again.
            requestToReload = null;
        } else {
            //Remove all exercises
            ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();
            // On renewal failure, the cached plan singleton and the stored password and mTitle are
            // cleared before the login screen opens.
            planoTreino.removeSingletonInstance();
            // remove the settings
            SharedPreferences prefs = this.getSharedPreferences(
                    "com.virtualgym", Context.MODE_PRIVATE);
            prefs.edit().remove("password").apply();
            prefs.edit().remove("mTitle").apply();
            ConstantsNew.firstTimeMenu = true;
            Intent loginScreen = new Intent(getApplicationContext(), VirtualGymMainLoginActivity.class);
            loginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // finish() does not stop this method, so the login screen is still started after it.
            finish();
            startActivity(loginScreen);
        }
    }

    @Override
    public void preencherLabels(EvolucaosPlanoTreino item, HashMap<String, ArrayList<String>> allEvolutionsRecords, TextView label1, TextView label2) {
        // Shows the tapped record's stored answer and abbreviation. For example, resposta "12"
        // with abreviatura "kg" gives "R: 12 kg".
        this.textViewGenericSelectedResponse.setText("R: " + item.resposta + " " + item.abreviatura);
    }


    /**
     * Holds one server row; this is a non-static inner class, so each instance keeps a reference
     * to the activity.
     */
    public class TrainingPlanDetails{

        public String numEsquema;
        public String nome;
        public String data;
        public String registo;
        public String idMaq;
        public String sequencia;
        /**
         * Holds the row's fk_idRelacaoEvolucaoGruposTreino value, as passed by the parsing loop.
         */
        public String type;
        public String groupName;
        public String idEvo;
        /**
         * Filled with the row's idEvo value by the parsing loop.
         */
        public String abreviatura;

        public TrainingPlanDetails(String numEsquema, String nome, String data, String registo, String idMaq, String sequencia, String type, String groupName, String idEvo, String abreviatura){

            this.numEsquema = numEsquema;
            this.nome = nome;
            this.data = data;
            this.registo = registo;
            this.idMaq = idMaq;
            this.sequencia = sequencia;
            this.type = type;
            this.groupName = groupName;
            this.idEvo = idEvo;
            this.abreviatura = abreviatura;
        }
    }
}
