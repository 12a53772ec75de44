/*
 * Lets the user tick exercises to add to a training plan and hands the picks back to the calling
 * screen as JSON. On creation it looks up the views, reads numFuncionario and the plan name, and
 * fetches the client's exercises and muscle groups from the REST API. The response fills one list
 * per exercise type and one adapter per type, and the list view shows the adapter of the chosen
 * type, filtered by muscle group or week day and by search words. Ticking a row sets that
 * exercise's add flag, while the edit button opens another screen for the values and notes shared
 * by all picks of a type, which return through onActivityResult. Saving walks every list and
 * builds one record per ticked exercise, and a failed status in the response starts a token
 * refresh whose outcome, through onTokenChange, either reloads the data or sends the user to
 * login.
 */
package com.belvidex.ffitness;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.ffitness.library.ConstantsNew;
import com.belvidex.ffitness.library.ListaPlanoTreino;
import com.belvidex.ffitness.library.RestClient;
import com.belvidex.ffitness.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.ffitness.library.tokenObserver.Subject;
import com.belvidex.ffitness.library.tokenObserver.TokenObserver;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Is registered as a TokenObserver only when a response carries a failed status, so that
 * onTokenChange can either repeat the fetch or log the user out.
 */
public class VirtualGymAddExerciseActivity extends AppCompatActivity implements TokenObserver {
    // GUI Components
    private LinearLayout linearLayoutSearch;
    /**
     * buttonSelectMuscle and buttonSelectDay are shown or hidden by type: cardio hides both, the
     * class type shows only the day button, and every other type shows only the muscle button.
     */
    private Button buttonSelectType, buttonSelectMuscle, buttonSelectDay, buttonEditar, buttonGuardar;
    private ListView listViewContent;

    // JSON
    private HashMap<String, List<Exercise>> exercises;
    /**
     * One adapter per exercise type still offered after setUpAdapters, keyed by the same localized
     * label as the exercises map. It stays null until the first successful fetch, which is why the
     * search listeners check it before filtering.
     */
    private HashMap<String, CustomListViewAddExerciseAdapter> adapters;
    /**
     * Starts with all five type labels, then setUpAdapters trims it either to the class type alone
     * or to the four others. Its order decides which type is shown first.
     */
    private ArrayList<String> exercisesTypes;
    /**
     * Dialog labels for the muscle filter. The first entry is the add_exercise_1 label mapped to
     * id 0, which the adapter filter reads as every muscle group.
     */
    private ArrayList<String> muscularTypes;
    /**
     * Maps each muscle-group description to its idGruposMusculares, so a label picked in the
     * dialog becomes the numeric id passed to the adapter filter.
     */
    private HashMap<String,Integer> muscularId;

    // Utils
    private Subject mAccessTokenUtilities;
    /**
     * Created in importarAssets, which onCreate runs before getAllExercises, because
     * getAllExercises shows this dialog before it sends the request.
     */
    private ProgressDialog progressDialog;
    /**
     * Set to 1 just before a token refresh is started from a failed response; onTokenChange
     * repeats getAllExercises only while it holds 1, and then clears it.
     */
    private Integer requestToReload = null;
    /**
     * Current search text. It is read by every filter call, so switching type or muscle keeps the
     * words the user typed.
     */
    private String searchTerm = "";
    /**
     * Muscle-group id for the filter, where 0 is the "all" entry that muscularId maps to 0.
     */
    private Integer filterId = 0;
    /**
     * Label of the chosen muscle group, shown on buttonSelectMuscle. onCreate sets it to the same
     * "all" label that heads muscularTypes.
     */
    private String filter =  "";
    /**
     * exitDialogFlag asks for the leave-without-saving dialog and is set by a checkbox change or
     * by an editor result that reports changes. exitDialogFlag2 is set only by a checkbox change
     * and is sent back in the save result.
     */
    public boolean exitDialogFlag = false, exitDialogFlag2 = false;
    /**
     * Values shared by all picked exercises of one type, kept as strings in the order the edit
     * button labels them: five for functional training, four for cardio, four for weight training
     * and two for stretching. They are replaced by the split text from the editor and joined again
     * with newlines on save.
     */
    private String[] treinoFunionalData = {"0", "0", "0", "0", "0"}, cardioData = {"0", "0", "0", "0"}, musculacaoData = {"0", "0", "0", "0"}, alongamentosData = {"0", "0"};
    /**
     * Notes per type; obsAulas belongs to the class type and is edited in showTextDialogNotes
     * instead of the editor screen.
     */
    private String obsFuncional = "", obsCardio = "", obsMusc = "", obsAlong = "", obsAulas = "";

    // Shared Preferences
    SharedPreferences prefs;
    /**
     * Parsed from a string preference that defaults to "0", so a missing value gives 0; a stored
     * value that is not a number makes parseInt throw here.
     */
    private Integer numFuncionario;

    // Intents
    private String plano;

    // GC Menu
    private String currentType;
    /**
     * currentDay is the week-day label shown on buttonSelectDay, and currentDayId is its id from
     * ConstantsNew.WEEK_DAYS_ID, used as the filter value for the class type.
     */
    private String currentDay;
    /**
     * currentType, declared just above, is the label of the type on screen. setUpAdapters fills it
     * with the first offered type only while it is null, so a reload keeps the user's choice.
     */
    private Integer currentDayId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: importarAssets must create the views and progressDialog before
        // getAllExercises uses them, and plano must be read before the response reaches
        // setUpAdapters.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_exercise);

        // Load to app the assets
        filter = this.getString(R.string.add_exercise_1);
        // Besides finding the views, this attaches the edit, save, search and cancel listeners.
        importarAssets();

        // Check if device has a tablet and set the orientation according to it
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // The size bits of screenLayout are compared against LARGE, so large and extra-large
            // screens are fixed in landscape and every smaller screen in portrait.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Fetch Data from Shared Preferences
        prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        // prefs is kept in the field because getAllExercises later reads numSocio from it.
        numFuncionario = Integer.parseInt(prefs.getString("numFuncionario", "0"));

        // Get Data from other Activities
        this.plano = getIntent().getExtras().getString("plano");

        // Fetch the Exercises
        getAllExercises();

        // Set the Title for the Header and allows the user to return if clicks
        getSupportActionBar().setTitle(R.string.add_exercise_2);
        // Up navigation is handled in onOptionsItemSelected, which may show the exit dialog
        // instead of closing the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_exercise_menu, menu);

        // Returning true makes the menu with the search action visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        Integer id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // With unsaved changes the user chooses between saving, discarding and staying; with
            // none the screen simply closes and sets no result.
            if (exitDialogFlag) {
                exitDialog();
            } else {
                finish();
            }

            return true;
        } else if (id == R.id.action_search) {
            // The search action only toggles the search panel; filtering happens in the
            // inputSearch listeners.
            if (linearLayoutSearch.getVisibility() == View.VISIBLE) {
                linearLayoutSearch.setVisibility(View.GONE);
            } else {
                linearLayoutSearch.setVisibility(View.VISIBLE);
            }


        }
        // The search branch falls through to the superclass, which returns its own result for this
        // item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Uses the same rule as Up navigation, so both ways out ask before unsaved changes are
        // lost.
        if (exitDialogFlag) {
            exitDialog();
        } else {
            finish();
        }
    }

    /**
     * Takes the result of VirtualGymEditExerciseValuesActivity, started with EDIT_VALUES. Only
     * EXERCISE_SUCCESS is applied. Its "values" text is split on newlines into the array of
     * the type named by "nome", and "obs" replaces that type's notes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and result codes are ignored, which leaves the stored values
        // untouched when the editor is cancelled.
        if (requestCode == ConstantsNew.EDIT_VALUES){
            if(resultCode == ConstantsNew.EXERCISE_SUCCESS){
                Bundle b = data.getExtras(); //Get the title

                // nome is the type label that the edit button sent as "nome", so it picks which
                // array and notes the returned text replaces.
                String nome = b.getString("nome");
                String values = b.getString("values");
                String obs = b.getString("obs");


                // The OR keeps the flag set once any change has been made; a later result without
                // changes cannot clear it.
                exitDialogFlag = exitDialogFlag || b.getBoolean("exitDialogFlag");

                if(nome.equals(getString(R.string.tf_label))){
                    // The array takes the size of the returned text: for example
                    // "10\n3\n12\n60\n0" gives five entries, and save joins them back into the
                    // same text.
                    treinoFunionalData = values.split("\n");
                    obsFuncional = obs;
                }else if(nome.equals(getString(R.string.cardio_label))){
                    cardioData = values.split("\n");
                    obsCardio = obs;
                }else if(nome.equals(getString(R.string.musc_label))){
                    musculacaoData = values.split("\n");
                    obsMusc = obs;
                }else if(nome.equals(getString(R.string.along_label))){
                    alongamentosData = values.split("\n");
                    obsAlong = obs;
                }else if(nome.equals(getString(R.string.gc_label))){
                    // The class type has no value array, so only its notes are stored.
                    obsAulas = obs;
                }
            }
        }
    }

    /**
     * Rebuilds all lists from scratch on each call, so the reload after a token refresh starts
     * empty instead of adding duplicates.
     */
    private void getAllExercises() {
        // The five empty lists must exist before the response arrives, because the loops below
        // append to them by label.
        exercises = new HashMap<>();
        exercisesTypes = new ArrayList<>();
        muscularTypes = new ArrayList<>();
        muscularId = new HashMap<>();
        exercises.put(getString(R.string.tf_label), new ArrayList<Exercise>());
        exercises.put(getString(R.string.cardio_label), new ArrayList<Exercise>());
        exercises.put(getString(R.string.musc_label), new ArrayList<Exercise>());
        exercises.put(getString(R.string.along_label), new ArrayList<Exercise>());
        exercises.put(getString(R.string.gc_label), new ArrayList<Exercise>());

        // This insertion order makes functional training the default type when it is not removed
        // later.
        exercisesTypes.add(getString(R.string.tf_label));
        exercisesTypes.add(getString(R.string.cardio_label));
        exercisesTypes.add(getString(R.string.musc_label));
        exercisesTypes.add(getString(R.string.along_label));
        exercisesTypes.add(getString(R.string.gc_label));

        // Show progress dialog
        progressDialog.setMessage(getString(R.string.add_exercise_3));
        progressDialog.show();

        // Make query
        RequestParams params = new RequestParams();
        // The client is identified by numFuncionario and numSocio; numSocio defaults to "0" when
        // it is not stored.
        params.put("numFuncionario", this.numFuncionario);
        params.put("numSocio", prefs.getString("numSocio", "0"));

        // Set access token to use
        SharedPreferences prefs = this.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        // RestClient.currentToken is a static field, so the token set here is the one this request
        // uses; it falls back to the literal "accessToken" when none is stored.
        RestClient.currentToken = prefs.getString("accessToken", "accessToken");

        // Make Restful webservice call
        RestClient.get("api.php?method=getExercisesByClientMobile", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Hide Progress Dialog
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // If decoding fails the string stays empty, and the JSON parse below then fails
                // and shows the communication alert.
                String stringResponse = "";

                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                JSONObject jsonResponse;
                try {
                    jsonResponse = new JSONObject(stringResponse);
                    // A body whose status lies outside 200 to 299 is read as a token problem: the
                    // screen registers for the result, marks the fetch for repeating and asks for
                    // a new token. The return skips all list building, and onTokenChange then
                    // decides whether to reload.
                    if (jsonResponse.has("status") && (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299)) {
                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        mAccessTokenUtilities.registerObserver(VirtualGymAddExerciseActivity.this);
                        VirtualGymAddExerciseActivity.this.requestToReload = 1;
                        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymAddExerciseActivity.this, getApplicationContext(), progressDialog);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // The body is parsed again because the earlier parse sits in its own try
                    // block; a response without a status field reaches this step unchanged.
                    jsonResponse = new JSONObject(stringResponse);

                    // When RESTful service return success value as 1
                    if (Integer.valueOf(jsonResponse.getInt("successGetExercisesMobile")) == 1) {
                        // Each array defaults to an empty one when its key is absent, so a
                        // response without, for example, any cardio rows still builds a screen
                        // with an empty cardio list.
                        JSONArray getMuscleGroups = new JSONArray();
                        if(jsonResponse.has("getMuscleGroups"))  // Identifica o tipo de grupo muscular (musculação, cardio, etc)
                            getMuscleGroups = jsonResponse.getJSONArray("getMuscleGroups");

                        JSONArray getExercisesCardio = new JSONArray();
                        if(jsonResponse.has("getExercisesCardio"))    // Identifica as máquinas de cardio do plano
                            getExercisesCardio = jsonResponse.getJSONArray("getExercisesCardio");

                        JSONArray getExercisesMusculacao = new JSONArray();
                        if(jsonResponse.has("getExercisesMusculacao")) // Identifica as máquinas de musculação do plano
                            getExercisesMusculacao = jsonResponse.getJSONArray("getExercisesMusculacao");

                        JSONArray getExercisesTreinoFuncional = new JSONArray();
                        if(jsonResponse.has("getExercisesTreinoFuncional")) // Identifica os exercícios do treino funcional do plano
                            getExercisesTreinoFuncional = jsonResponse.getJSONArray("getExercisesTreinoFuncional");

                        JSONArray getExercisesAlongamentos = new JSONArray();
                        if(jsonResponse.has("getExercisesAlongamentos"))   // Identifica as máquinas de alongamento do plano
                            getExercisesAlongamentos = jsonResponse.getJSONArray("getExercisesAlongamentos");

                        // Tipos de musculos
                        muscularTypes.add(getString(R.string.add_exercise_1));
                        // The "all" label goes in first with id 0, which is the id the adapter
                        // filter treats as no muscle restriction.
                        muscularId.put(getString(R.string.add_exercise_1), 0);
                        for (int i = 0; i < getMuscleGroups.length(); i++) {
                            JSONObject row = getMuscleGroups.getJSONObject(i);
                            muscularTypes.add(row.getString("descricao"));

                            muscularId.put(row.getString("descricao"), row.getInt("idGruposMusculares"));
                        }

                        // AERÓBICO
                        for (int i = 0; i < getExercisesCardio.length(); i++) {
                            JSONObject row = getExercisesCardio.getJSONObject(i);

                            Exercise e = new Exercise(
                                    getString(R.string.cardio_label),
                                    row.getString("idMaq"),
                                    row.getString("nome"),
                                    row.getString("especificacao")
                            );

                            exercises.get(getString(R.string.cardio_label)).add(e);
                        }

                        // ALONGAMENTOS
                        for (int i = 0; i < getExercisesAlongamentos.length(); i++) {
                            JSONObject row = getExercisesAlongamentos.getJSONObject(i);

                            // Obter o nome do musculo trabalhado através do idGruposMusculares (fk_idGruposMusculares)
                            String musculoAgonista = "";
                            // Looks up the muscle name by comparing fk_idGruposMusculares with
                            // each known id; the last match wins, and no match leaves an empty
                            // name.
                            for (String type : muscularTypes) {
                                if (muscularId.get(type).intValue() == row.getInt("fk_idGruposMusculares")) {
                                    musculoAgonista = type;
                                }
                            }

                            Exercise e = new Exercise(
                                    getString(R.string.along_label),
                                    row.getString("idMaq"),
                                    row.getString("nome"),
                                    row.getString("especificacao"),
                                    row.getString("fk_idGruposMusculares"),
                                    musculoAgonista);
                            exercises.get(getString(R.string.along_label)).add(e);
                        }

                        // MUSCULAÇÃO
                        for (int i = 0; i < getExercisesMusculacao.length(); i++) {
                            JSONObject row = getExercisesMusculacao.getJSONObject(i);
                            String musculoAgonista = "";
                            // Reads the id once per row instead of on each pass of the inner loop,
                            // with the same result as the other types.
                            Integer idType = row.getInt("fk_idGruposMusculares");

                            // Obter o nome do musculo trabalhado através do idGruposMusculares (fk_idGruposMusculares)
                            for (String type : muscularTypes) {
                                if (muscularId.get(type).intValue() == idType) {
                                    musculoAgonista = type;
                                }
                            }

                            Exercise e = new Exercise(
                                    getString(R.string.musc_label),
                                    row.getString("idMaq"),
                                    row.getString("nome"),
                                    row.getString("especificacao"),
                                    row.getString("fk_idGruposMusculares"),
                                    musculoAgonista);
                            // Only weight-training rows get a numeroMaq from the response; other
                            // types keep the empty number set by their constructor.
                            e.setNumMaq(row.getString("numeroMaq"));
                            exercises.get(getString(R.string.musc_label)).add(e);
                        }

                        // TREINO FUNCIONAL
                        for (int i = 0; i < getExercisesTreinoFuncional.length(); i++) {
                            JSONObject row = getExercisesTreinoFuncional.getJSONObject(i);

                            // Obter o nome do musculo trabalhado através do idGruposMusculares (fk_idGruposMusculares)
                            String musculoAgonista = "";
                            for (String type : muscularTypes) {
                                if (muscularId.get(type).intValue() == row.getInt("fk_idGruposMusculares")) {
                                    musculoAgonista = type;
                                }
                            }
                            Exercise e = new Exercise(
                                    getString(R.string.tf_label),
                                    row.getString("idMaq"),
                                    row.getString("nome"),
                                    row.getString("especificacao"),
                                    row.getString("fk_idGruposMusculares"),
                                    musculoAgonista);

                            exercises.get(getString(R.string.tf_label)).add(e);
                        }

                        // Adapters are built only after every list is filled, because each adapter
                        // copies its list when it is created.
                        setUpAdapters();
                    } else {
                        // A parsed body whose success flag is not 1 gets the same alert as a
                        // network failure.
                        showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {

                // Hide Progress Dialog
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // Network or HTTP errors land here; the lists stay empty and no adapters are set,
                // so the list view stays blank.
                showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
            }
        });
    }

    /**
     * Called once per successful fetch. It trims the offered types to match the plan, creates one
     * adapter per remaining type and wires the type, muscle and day pickers.
     */
    private void setUpAdapters() {
        adapters = new HashMap<>();

        // SE ENTRAR POR AULAS REMOVE AS OPCOES
        if(plano.equals(getString(R.string.gc_label))){
            exercisesTypes.remove(getString(R.string.tf_label));
            exercisesTypes.remove(getString(R.string.cardio_label));
            exercisesTypes.remove(getString(R.string.musc_label));
            exercisesTypes.remove(getString(R.string.along_label));
            buttonSelectMuscle.setVisibility(Button.GONE);
            buttonSelectDay.setVisibility(Button.VISIBLE);
        }else{
            exercisesTypes.remove(getString(R.string.gc_label));
        }


        // Each adapter holds the same Exercise objects as the exercises map, so ticking a row
        // changes the add flag that save later reads.
        for (String s : exercisesTypes) {
            List<Exercise> items = exercises.get(s);
            CustomListViewAddExerciseAdapter adapter = new CustomListViewAddExerciseAdapter(getApplicationContext(), items, this);
            adapters.put(s, adapter);
        }

        // Only the first fetch picks the default type; a reload keeps whatever type was on screen.
        if(currentType == null){
            currentType = exercisesTypes.get(0);
        }

        buttonSelectType.setText(currentType);
        CustomListViewAddExerciseAdapter adapter = adapters.get(currentType);
        listViewContent.setAdapter(adapter);

        buttonSelectType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymAddExerciseActivity.this);
                builder.setTitle(R.string.add_exercise_4)
                        .setItems(exercisesTypes.toArray(new CharSequence[exercisesTypes.size()]), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                currentType = exercisesTypes.get(which);

                                if(currentType.equals(getString(R.string.cardio_label))){
                                    buttonSelectMuscle.setVisibility(Button.GONE);
                                    buttonSelectDay.setVisibility(Button.GONE);
                                }else if(currentType.equals(getString(R.string.gc_label))) {
                                    buttonSelectMuscle.setVisibility(Button.GONE);
                                    buttonSelectDay.setVisibility(Button.VISIBLE);
                                } else{
                                    buttonSelectMuscle.setVisibility(Button.VISIBLE);
                                    buttonSelectDay.setVisibility(Button.GONE);
                                }

                                buttonSelectType.setText(currentType);
                                CustomListViewAddExerciseAdapter adapter = adapters.get(currentType);
                                listViewContent.setAdapter(adapter);
                                // The new adapter is refiltered here, which keeps it in step with
                                // the search text typed while another type was shown.
                                adapter.filter(filterId, searchTerm);
                            }
                        });
                builder.create().show();
            }
        });

        // Define acçao para o tipo de músculo a trabalhar
        buttonSelectMuscle.setText(filter);
        buttonSelectMuscle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymAddExerciseActivity.this);
                builder.setTitle(R.string.add_exercise_5)
                        .setItems(muscularTypes.toArray(new CharSequence[muscularTypes.size()]), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                filter = muscularTypes.get(which);
                                filterId = muscularId.get(filter);
                                buttonSelectMuscle.setText(muscularTypes.get(which));
                                CustomListViewAddExerciseAdapter adapter = adapters.get(currentType);
                                adapter.filter(filterId, searchTerm);
                            }
                        });
                builder.create().show();
            }
        });

        // Define acçao para o dia da semana
        buttonSelectDay.setText(currentDay);
        // For class plans the list is filtered by the stored day id as soon as the adapters exist.
        if(plano.equals(getString(R.string.gc_label))) {
            currentDayId = ConstantsNew.WEEK_DAYS_ID.get(currentDay);
            adapter = adapters.get(currentType);
            adapter.filter(currentDayId, searchTerm);
        }

        // Picking a day stores both the label and its id and refilters the current adapter with
        // that id and the search text.
        buttonSelectDay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymAddExerciseActivity.this);
                builder.setTitle(R.string.add_exercise_6)
                        .setItems(ConstantsNew.WEEK_DAYS.toArray(new CharSequence[ConstantsNew.WEEK_DAYS.size()]), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                currentDay = ConstantsNew.WEEK_DAYS.get(which);
                                currentDayId = ConstantsNew.WEEK_DAYS_ID.get(currentDay);
                                buttonSelectDay.setText(currentDay);
                                CustomListViewAddExerciseAdapter adapter = adapters.get(currentType);
                                adapter.filter(currentDayId, searchTerm);
                            }
                        });
                builder.create().show();
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void importarAssets() {
        // The existing comment below covers the views; this dialog is built first because
        // getAllExercises shows it.
        progressDialog = new ProgressDialog(this);
        // Looks up the views and attaches the edit, save and search listeners. Edit and search do
        // nothing until the first successful fetch has made adapters and currentType.
        linearLayoutSearch = (LinearLayout) findViewById(R.id.linearLayoutSearch);
        buttonSelectType = (Button) findViewById(R.id.buttonSelectType);
        buttonSelectMuscle = (Button) findViewById(R.id.buttonSelectMuscle);
        buttonSelectDay = (Button) findViewById(R.id.buttonSelectDay);
        buttonEditar = (Button) findViewById(R.id.buttonEditar);
        buttonGuardar = (Button) findViewById(R.id.buttonGuardar);
        listViewContent = (ListView) findViewById(R.id.listViewContent);

        // For the class type the button edits only the class notes; for any other type it opens
        // the value editor.
        buttonEditar.setText(R.string.add_exercise_7);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to edit until the exercises have loaded.
                if (currentType == null)
                    return;
                if(currentType.equals(getString(R.string.gc_label))) {
                    showTextDialogNotes();
                }else {
                    // The labelled lines follow the array order, one line per entry, so the editor
                    // returns the same number of lines for onActivityResult to split back into the
                    // array.
                    StringBuilder values = new StringBuilder("");
                    String obs = "";

                    if (currentType.equals(getString(R.string.tf_label))) {
                        // Five lines for functional training: load, sets, repetitions, interval
                        // and duration, matching the five default entries.
                        values.append("Carga(kg): " + treinoFunionalData[0]);
                        values.append("\nSéries: " + treinoFunionalData[1]);
                        values.append("\nRepetições: " + treinoFunionalData[2]);
                        values.append("\nIntervalo: " + treinoFunionalData[3]);
                        values.append("\nTempo/Duração: " + treinoFunionalData[4]);
                        obs = obsFuncional;
                    } else if (currentType.equals(getString(R.string.cardio_label))) {
                        // Four lines for cardio, matching its four default entries.
                        values.append("Tempo: " + cardioData[0]);
                        values.append("\nVelocidade: " + cardioData[1]);
                        values.append("\nInclin/Nivel: " + cardioData[2]);
                        values.append("\nFCT: " + cardioData[3]);
                        obs = obsCardio;
                    } else if (currentType.equals(getString(R.string.along_label))) {
                        // Two lines for stretching, matching its two default entries.
                        values.append("Tempo: " + alongamentosData[0]);
                        values.append("\nSéries: " + alongamentosData[1]);
                        obs = obsAlong;
                    } else if (currentType.equals(getString(R.string.musc_label))) {
                        values.append("Carga(kg): " + musculacaoData[0]);
                        values.append("\nSéries: " + musculacaoData[1]);
                        values.append("\nRepetições: " + musculacaoData[2]);
                        values.append("\nIntervalo: " + musculacaoData[3]);
                        obs = obsMusc;
                    }

                    // The editor gets the type label as "nome", the labelled values and the notes,
                    // and sends results back with EDIT_VALUES for onActivityResult.
                    Intent editExerciseValuesActivity = new Intent(getApplicationContext(), VirtualGymEditExerciseValuesActivity.class);
                    editExerciseValuesActivity.putExtra("nome", currentType);
                    editExerciseValuesActivity.putExtra("values", values.toString());
                    editExerciseValuesActivity.putExtra("obs", obs);
                    editExerciseValuesActivity.putExtra("plano", plano);
                    editExerciseValuesActivity.putExtra("sequencia", "");

                    startActivityForResult(editExerciseValuesActivity, ConstantsNew.EDIT_VALUES);
                }
            }
        });

        buttonGuardar.setText(R.string.add_label);
        // Saving here sets the result and closes the screen without the exit dialog.
        buttonGuardar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                save();
            }
        });

        final EditText inputSearch = (EditText) findViewById(R.id.inputSearch);
        // Enter hides the keyboard and the search panel and filters with the typed words;
        // returning true consumes the key so the field does not get a new line.
        inputSearch.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                // If the key event comes from the "enter" button
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard();
                    searchTerm = inputSearch.getText().toString();
                    linearLayoutSearch.setVisibility(View.GONE);
                    // The lists exist only once the exercises have loaded.
                    if (adapters != null)
                        adapters.get(currentType).filter(filterId, searchTerm);
                    ret = true;
                }
                return ret;
            }
        });

        // Atualiza o filtro sempre que o texto muda
        inputSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                searchTerm = s.toString();
                if (adapters != null)
                    adapters.get(currentType).filter(filterId, searchTerm);
            }
        });

        // Clearing the field fires afterTextChanged with an empty text, which shows the whole list
        // again under the current muscle filter.
        Button cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputSearch.setText("");
                hideKeyboard();
            }
        });
    }

    /**
     * Edits obsAulas in a plain text dialog. Only Save stores the text; Cancel drops the edits.
     */
    public void showTextDialogNotes() {
        final EditText taskEditText = new EditText(this);

        // Notes that are empty or hold the literal text "null" start the field empty.
        if (obsAulas.length() != 0 && !obsAulas.equals("null")) {
            taskEditText.setText(obsAulas);
        } else {
            taskEditText.setText("");
        }

        android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(R.string.add_exercise_8)
                .setView(taskEditText)
                .setPositiveButton(R.string.save_no_caps, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        obsAulas = taskEditText.getText().toString();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();

    }

    // #ALertShow onde à uma comnicao pouco eficaz
    private void showAlertDialogMessage(String title, String message) {
        // Shows a title and message with one Ok button that only closes the dialog; the screen
        // itself stays open.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        // Set the Icon for the Dialog
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    // Auxiliary function to close the keyboard
    private void hideKeyboard() {
        // Hides the keyboard only when an input method is taking text. Any exception, for example
        // when no view has focus, is printed and ignored.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            if (inputManager.isAcceptingText())
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers three ways out when there are unsaved changes: Yes saves and closes, No closes
     * without setting a result, and Cancel keeps the screen open.
     */
    public void exitDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.logout_dialog_title);
        builder.setMessage(R.string.add_exercise_9);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // save already calls finish; the second finish here has no further effect.
                save();
                finish();
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });

        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // Set the Icon for the Dialog
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Builds the result sent back to the caller: an object with "plano" and "arrayResposta", one
     * entry for each exercise whose add flag is set, returned as a string extra with
     * EXERCISE_SUCCESS.
     */
    private void save() {
        JSONObject resposta = new JSONObject();
        JSONArray arrayResposta = new JSONArray();

        // All five lists are walked, including types removed from the picker, and their order
        // follows HashMap iteration, which is not fixed.
        Set<String> auxs = exercises.keySet();
        for(String id : auxs){
            List<Exercise> exes = exercises.get(id);
            for (Exercise exe : exes) {
                if (exe.add) {
                    JSONObject obj = new JSONObject();
                    try {
                        // A class entry carries its schedule fields and obsAulas, with fixed
                        // placeholder values for numFuncionario, image, short description, code
                        // and especificacao.
                        if(id.equals(getString(R.string.gc_label))){
                            obj.put("type", getString(R.string.gc_label));
                            obj.put("nome", exe.nome);
                            obj.put("dia_semana", exe.diaSemana);
                            obj.put("hora", exe.hora);
                            obj.put("duracao",exe.duracao);
                            obj.put("gasto_calorico", exe.gasto_calorico);
                            obj.put("localAtividade", exe.localAtividade);
                            obj.put("nickname", exe.prof);
                            obj.put("numFuncionario", "0");
                            obj.put("nome_imagem", "");
                            obj.put("descricao_breve", "");
                            obj.put("code", "");
                            obj.put("lotacaoTotal", exe.lotacaoTotal);
                            obj.put("especificacao", "");
                            obj.put("id", exe.id);
                            obj.put("observacoes", obsAulas);
                        }else{
                            obj.put("nome", exe.nome);

                            // Every picked exercise of one type gets the same values and notes;
                            // for example the default functional-training array is sent as
                            // "0\n0\n0\n0\n0".
                            if(id.equals(getString(R.string.tf_label))) {
                                obj.put("type", getString(R.string.tf_label));
                                obj.put("values", TextUtils.join("\n", treinoFunionalData));
                                obj.put("obs", obsFuncional);
                            }else if(id.equals(getString(R.string.cardio_label))) {
                                obj.put("type", getString(R.string.cardio_label));
                                obj.put("values", TextUtils.join("\n", cardioData));
                                obj.put("obs", obsCardio);
                            }else if(id.equals(getString(R.string.along_label))) {
                                obj.put("type", getString(R.string.along_label));
                                obj.put("values", TextUtils.join("\n", alongamentosData));
                                obj.put("obs", obsAlong);
                            }else if(id.equals(getString(R.string.musc_label))) {
                                // Only weight-training entries carry musculoAgonista.
                                obj.put("musculoAgonista", exe.musculoAgonista);
                                obj.put("type", getString(R.string.musc_label));
                                obj.put("values", TextUtils.join("\n", musculacaoData));
                                obj.put("obs", obsMusc);
                            }

                            obj.put("especificacao", exe.esp);
                            obj.put("id", exe.id);
                            // id_along carries the muscle-group id for every non-class type;
                            // cardio exercises leave it null.
                            obj.put("id_along", exe.idGrupoMuscular);
                            obj.put("numeroMaq", exe.numMaq);
                        }

                        // An entry is added only if every put before it succeeded; a JSONException
                        // skips that one exercise and the loop goes on.
                        arrayResposta.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        try {
            resposta.put("plano", this.plano);
            resposta.put("arrayResposta", arrayResposta);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Intent resultIntent = new Intent();
        // The caller gets the JSON as text together with exitDialogFlag2, which shows whether any
        // checkbox was changed.
        resultIntent.putExtra("resposta", resposta.toString());
        resultIntent.putExtra("exitDialogFlag", exitDialogFlag2);
        setResult(ConstantsNew.EXERCISE_SUCCESS, resultIntent);
        finish();
    }

    @Override
    public void onTokenChange(Integer res) {
        // A result of 1 means a new token was issued: the fetch is repeated only when a failed
        // response asked for it, and the marker is cleared so later notifications do not reload
        // again.
        if (res == 1) {
            if (this.requestToReload != null && this.requestToReload == 1) {
                getAllExercises();
            }
            requestToReload = null;
        } else {
            // Any other result ends the session: the cached plan singleton and the stored password
            // and mTitle are removed, the menu is reset for first use, and the login screen opens
            // with CLEAR_TOP after this screen finishes.
            ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();
            planoTreino.removeSingletonInstance();
            SharedPreferences prefs = this.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
            prefs.edit().remove("password").apply();
            prefs.edit().remove("mTitle").apply();
            ConstantsNew.firstTimeMenu = true;
            Intent loginScreen = new Intent(getApplicationContext(), VirtualGymMainLoginActivity.class);
            loginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(loginScreen);
        }
    }

    /**
     * One pickable item of any type. Its add flag records the user's tick and is what save reads;
     * which fields are set depends on the constructor used.
     */
    public class Exercise {
        // Nome do exercício
        public String nome;

        // Avaliar se deve ser mostrado ou não
        public Boolean filter = true;

        // Especificação
        public String esp;
        // Id
        public String id;

        // Dia da semana aulas
        public Integer diaSemana;

        /**
         * hora, prof, gasto_calorico, localAtividade and lotacaoTotal are set only by the
         * class-type constructor and go straight into the class entry in save.
         */
        public String hora, prof, type, gasto_calorico, localAtividade, lotacaoTotal;

        public Integer duracao;

        public String idGrupoMuscular;

        public String musculoAgonista;

        public String numMaq;

        /**
         * Starts false in every constructor, so nothing is picked until a checkbox is ticked.
         */
        public Boolean add;

        /**
         * Used for cardio: no muscle group is set, so idGrupoMuscular stays null and the adapter
         * filter handles cardio by name only.
         */
        public Exercise(String type, String id, String nome, String esp) {
            this.type = type;
            this.id = id;
            this.nome = nome;
            this.esp = esp;
            this.musculoAgonista = "";
            this.add = false;
            this.numMaq = "";
        }

        /**
         * Used for class-type items, filtered by diaSemana; this constructor sets no esp, numMaq
         * or muscle fields.
         */
        public Exercise(String type, String id, String nome, String hora, String prof,
                        Integer diaSemana, Integer duracao, String gasto_calorico,
                        String localAtividade, String lotacaoTotal) {
            this.type = type;
            this.id = id;
            this.nome = nome;
            this.hora = hora;
            this.prof = prof;
            this.diaSemana = diaSemana;
            this.duracao = duracao;
            this.add = false;
            this.gasto_calorico = gasto_calorico;
            this.localAtividade = localAtividade;
            this.lotacaoTotal=lotacaoTotal;


        }

        /**
         * Used for stretching, weight training and functional training; idGrupoMuscular must hold
         * a number, because the adapter filter parses it for these types.
         */
        public Exercise(String type, String id, String nome, String esp, String idGrupoMuscular, String musculoAgonista) {
            this.type = type;
            this.id = id;
            this.nome = nome;
            this.esp = esp;
            this.idGrupoMuscular = idGrupoMuscular;
            this.musculoAgonista = musculoAgonista;
            this.add = false;
            this.numMaq = "";
        }

        public void setNumMaq(String numMaq){
            this.numMaq = numMaq;
        }

        public void setAdd(Boolean add) {
            this.add = add;
        }
    }

    /**
     * Shows one exercise list. allItems keeps every exercise in response order, and items holds
     * the rows currently passing the filter, which is what the list view displays.
     */
    public class CustomListViewAddExerciseAdapter extends BaseAdapter {
        private List<Exercise> items;
        Context context;
        LayoutInflater inflater;
        VirtualGymAddExerciseActivity activity;
        private ArrayList<Exercise> allItems;

        /**
         * items starts with the exercises whose filter field is true, which defaults to true;
         * allItems copies the whole list so each filter call can rebuild items from it.
         */
        public CustomListViewAddExerciseAdapter(Context ctx,  List<Exercise> items, VirtualGymAddExerciseActivity activity) {
            this.context = ctx;
            this.items = new ArrayList<>();
            for (Exercise item : items) {
                if(item.filter){
                    this.items.add(item);
                }
            }
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.activity = activity;
            this.allItems = new ArrayList<>();
            allItems.addAll(items);
        }

        public int getCount() {
            return items.size();
        }

        public Exercise getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Exercise item = getItem(position);
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_exercise_row, parent, false);

            final ViewHolder vh = new ViewHolder(view);

            view.setTag(vh);

            // Para o GC a imagem é removida
            if(item.type.equals(getString(R.string.gc_label))){
                vh.itemImageViewExercise.setVisibility(View.GONE);
                vh.textViewNome.setText(item.hora + ": " + item.nome +"\nProfessor: "+item.prof);
            }else {
                vh.textViewNome.setText(item.nome);

                // Obter a imagem
                String idExercise = item.id;
                // The image address is built from a folder for the type and the exercise id with
                // .png; an unknown type keeps an empty address and the generic fallback picture.
                String url = "";
                int noExerciseId = R.drawable.no_exercise;
                if (item.type.equals(getString(R.string.cardio_label))) {
                    url = "https://cdn.gym-media.example/images/club/exercises/cardioFitness/" + idExercise + ".png";
                    noExerciseId = R.drawable.no_cardio;
                } else if (item.type.equals(getString(R.string.musc_label))) {
                    url = "https://cdn.gym-media.example/images/club/exercises/musculacao/" + idExercise + ".png";
                    noExerciseId = R.drawable.no_musculacao;
                } else if (item.type.equals(getString(R.string.along_label))) {
                    url = "https://cdn.gym-media.example/images/club/exercises/alongamentos/" + idExercise + ".png";
                    noExerciseId = R.drawable.no_alongamento;
                } else if (item.type.equals(getString(R.string.tf_label))) {
                    url = "https://cdn.gym-media.example/images/club/exercises/treinoFuncional/" + idExercise + ".png";
                    noExerciseId = R.drawable.no_funcional;
                }

                // The type's fallback drawable is shown while loading and on error, so a missing
                // image still shows a picture for the type.
                Picasso.get()
                        .load(url)
                        .error(noExerciseId)
                        .placeholder(noExerciseId)
                        .into(vh.itemImageViewExercise);

                final String finalUrl = url;
                vh.itemImageViewExercise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        zoomPic(finalUrl);
                    }
                });
            }

            // The checkbox is set before its listener is attached, so restoring the saved tick
            // does not mark the screen as changed.
            vh.checkboxAdd.setChecked(item.add);
            vh.checkboxAdd.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonV, boolean isChecked) {
                    // Any tick change sets both flags: exitDialogFlag for the leave prompt and
                    // exitDialogFlag2 for the saved result.
                    activity.exitDialogFlag2 = true;
                    item.setAdd(isChecked);
                    activity.exitDialogFlag = true;
                }
            });

            // A click on the row flips the checkbox, which runs the listener above just as a
            // direct tick would.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (vh.checkboxAdd.isChecked() == false) {
                        vh.checkboxAdd.setChecked(true);
                    } else {
                        vh.checkboxAdd.setChecked(false);
                    }
                }
            });
            return view;
        }

        /**
         * Shows the image at full size in a dialog without a title, reusing the address from the
         * row, with a progress animation while loading and the generic picture on error.
         */
        public void zoomPic(String url) {
            final Dialog dialog = new Dialog(this.activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.zoom_pic_dialog);

            ImageView imageViewZoom = (ImageView) dialog.findViewById(R.id.imageViewZoom);
            TextView textViewZoom = (TextView) dialog.findViewById(R.id.textViewZoom);

            // Show image view and hides the text view when a link is provide
            imageViewZoom.setVisibility(View.VISIBLE);
            textViewZoom.setVisibility(View.GONE);

            Picasso.get()
                    .load(url)
                    .error(R.drawable.no_exercise)
                    .placeholder(R.drawable.progress_animation)
                    .into(imageViewZoom);

            dialog.show();
        }

        /**
         * Rebuilds items from allItems and redraws the list. The first argument is read as a
         * week-day id for class items, where -1 means any day, and as a muscle-group id for the
         * other non-cardio types, where 0 means any group.
         */
        public void filter(Integer muscularId, String searchTerm) {
            items.clear();
            for (Exercise item : allItems) {
                // quando for do GC só filtrar pelo dia da semana
                if(item.type.equals(getString(R.string.gc_label))){
                    if (item.diaSemana == muscularId || muscularId==-1) {
                        items.add(item);
                    }
                // quando for do Cardio só filtra pelo nome
                } else if(item.type.equals(getString(R.string.cardio_label))){
                    Boolean flag = false;
                    String nome = item.nome.toUpperCase();
                    // Each space-separated word becomes a lookahead, so "leg press" gives
                    // ^(?=.*LEG)(?=.*PRESS).*$ with the words quoted, and matches names holding
                    // both words in any order; upper-casing both sides makes the match ignore
                    // case.
                    String[] terms = searchTerm.toUpperCase().split(" ");
                    StringBuilder regex = new StringBuilder("^");
                    for (String str : terms) {
                        regex.append("(?=.*" + Pattern.quote(str) + ")");
                    }
                    regex.append(".*$");

                    if (nome.matches(regex.toString())) {
                        flag = true;
                    }
                    // An empty search keeps every cardio item, so cardio is narrowed only by its
                    // name.
                    if (flag || searchTerm.equals("")) {
                        items.add(item);
                    }
                // Resto do menu
                }else {
                    // The muscle check runs first, and only items that pass it are tested against
                    // the search words in the same way as cardio.
                    if (Integer.parseInt(item.idGrupoMuscular) == muscularId || muscularId == 0) {
                        Boolean flag = false;
                        String nome = item.nome.toUpperCase();
                        String[] terms = searchTerm.toUpperCase().split(" ");
                        StringBuilder regex = new StringBuilder("^");
                        for (String str : terms) {
                            regex.append("(?=.*" + Pattern.quote(str) + ")");
                        }
                        regex.append(".*$");

                        if (nome.matches(regex.toString())) {
                            flag = true;
                        }
                        if (flag || searchTerm.equals("")) {
                            items.add(item);
                        }
                    }
                }
            }
            // Without this call the list view would keep showing the old rows.
            notifyDataSetChanged();
        }

        /**
         * Holds the three views of a row so they are looked up once per inflated row; it is also
         * stored as the row's tag.
         */
        public class ViewHolder {
            private ImageView itemImageViewExercise;
            private TextView textViewNome;
            private CheckBox checkboxAdd;

            public ViewHolder(View v) {
                itemImageViewExercise = (ImageView) v.findViewById(R.id.itemImageViewExercise);
                textViewNome = (TextView) v.findViewById(R.id.textViewNome);
                checkboxAdd = (CheckBox) v.findViewById(R.id.checkboxAdd);
            }
        }
    }
}
