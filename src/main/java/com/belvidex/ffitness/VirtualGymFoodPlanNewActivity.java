/*
 * Shows a member's latest nutrition evaluation and the meal plan attached to it, loaded through
 * two chained REST requests. onCreateView binds the views, reads the member number from shared
 * preferences and starts loadLastNutritionEvaluation. When that request succeeds, it fills the
 * evaluation header, stores the plan id and calls loadLastFoodPlan. That call parses a nested JSON
 * tree of plan types, meals, options and their foods, recipes and supplements into the inner
 * holder classes kept in arrayPlanoRefeicaoCompleta, then initSpinner lists the plan type names
 * and the spinner listener rebuilds the expandable list for the chosen type. If a response carries
 * a status outside 200–299, this fragment registers as a token observer and asks for a new token,
 * and onTokenChange either restarts the chain from the evaluation request or logs out.
 */
package com.belvidex.ffitness;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.ffitness.library.CustomExpandableListViewFoodPlanNew;
import com.belvidex.ffitness.library.RestClient;
import com.belvidex.ffitness.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.ffitness.library.tokenObserver.Subject;
import com.belvidex.ffitness.library.tokenObserver.TokenObserver;
import com.belvidex.ffitness.navigationdrawer.MainActivity;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualGymFoodPlanNewActivity extends Fragment implements TokenObserver {
    /**
     * Member number read from shared preferences in onCreateView and sent as the only parameter of
     * the evaluation request.
     */
    private String numSocio;
    /**
     * Every parsed plan type with its meals, filled by loadLastFoodPlan and read both by
     * initSpinner for the spinner labels and by the spinner listener to build the list; it is
     * created once per onCreateView and only appended to afterwards.
     */
    private ArrayList<PlanoCompleto> arrayPlanoRefeicaoCompleta;
    private ExpandableListView expListView;
    /**
     * Starts as the text "null" because org.json's getString returns that same text for a JSON
     * null, so the label and the observations dialog can use one test to show a placeholder, both
     * before loading and when the server sends no observations.
     */
    private String observacoes = "null";
    private TextView observacoesTV;
    private TextView evaluator, evaluationDate, evaluationDescription, textViewDescricao;
    /**
     * Shared by both requests; each load assigns a new dialog here and the callbacks dismiss
     * whichever one is current.
     */
    private ProgressDialog progressDialog;
    /**
     * Assigned only when a response reports a failing status, to the AccessTokenUtilities instance
     * this fragment registers with as an observer.
     */
    private Subject mAccessTokenUtilities;
    /**
     * Set to 1 whenever a token refresh is requested by either load.
     */
    private Integer requestToReload = null;
    private TextView cargoPlanoAlimentar;
    private LinearLayout linearLayoutFoodPlan, content, linearLayoutEmpty;
    private Spinner spinnerWeekDayOptions;
    /**
     * Replaced on each spinner selection; the child click listener reads groups and children from
     * it, so it always reflects the plan type currently shown.
     */
    private CustomExpandableListViewFoodPlanNew listAdapter;
    private ListView listViewShopping;
    private ImageView imageViewIcon;
    /**
     * Id of the evaluation's plan, reset to "0" before the evaluation rows are read and
     * overwritten by each row, then sent by loadLastFoodPlan as "idPlanoAlimentar".
     */
    private String idPlanoAlimentarSuplementacao;

    /**
     * Children of the expandable list, keyed by the header text "meal/start/end" and holding that
     * meal's options; recreated on each spinner selection.
     */
    HashMap<String, ArrayList<ListViewItemMeal>> listDataChild;
    /**
     * Group headers in the order the meals arrive from the server.
     */
    ArrayList<String> listDataHeader;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.food_plan_data, container, false);
        // Must run first, because every later call and listener here reads the view fields it
        // assigns.
        importarAssets(rootView);

        arrayPlanoRefeicaoCompleta = new ArrayList<PlanoCompleto>();

        // The same preferences file also holds the access token that each request reads before it
        // is sent.
        SharedPreferences settings = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        numSocio = settings.getString("numSocio", "");


        // Only starts the asynchronous chain; the list stays empty until loadLastFoodPlan finishes
        // and initSpinner gives the spinner an adapter.
        loadLastNutritionEvaluation();
        // The listener set here does nothing until initSpinner supplies items, and it is what
        // actually fills the expandable list.
        configSpinnerWeekDaysFoodPlan();
        Button buttonObservations = (Button) rootView.findViewById(R.id.buttonObservations);

        buttonObservations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextDialogObservacoes();
            }
        });

        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                String nomeRefeicao = (String) listAdapter.getGroup(groupPosition);
                ListViewItemMeal opcoesRefeicao = (ListViewItemMeal) listAdapter.getChild(groupPosition, childPosition);

                // Free text decides the detail screen. Because org.json turns a JSON null into the
                // text "null", a null textoLivre has length 4 and also takes the first branch.
                String textoLivre = opcoesRefeicao.opcoes.textoLivre;

                if (textoLivre.length() > 0) {
                    // The free-text screen gets only plain strings: observations, the text itself,
                    // the meal header and the option name.
                    Intent foodPlanDetails = new Intent(getActivity(), VirtualGymFoodPlanDetailsActivity.class);
                    foodPlanDetails.putExtra("observacoes", opcoesRefeicao.opcoes.observacoes);
                    foodPlanDetails.putExtra("textoLivre", textoLivre);
                    foodPlanDetails.putExtra("nomeRefeicao", nomeRefeicao);
                    foodPlanDetails.putExtra("nomeOpcao", opcoesRefeicao.opcoes.nomeOpcao);
                    // CLEAR_TOP brings an existing copy of the details activity to the front
                    // rather than stacking another one.
                    foodPlanDetails.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(foodPlanDetails);
                } else {
                    Intent intent = new Intent(getActivity(), VirtualGymFoodPlanDetailsNewActivity.class);

                    Gson gS = new Gson();
                    // The whole option, with its foods, recipes and supplements, is passed as one
                    // JSON string extra and must be read back with the same holder field names.
                    String target = gS.toJson(opcoesRefeicao);
                    intent.putExtra("observacoes", opcoesRefeicao.opcoes.observacoes);
                    intent.putExtra("listaRefeicao", target);
                    intent.putExtra("nomeRefeicao", nomeRefeicao);
                    getActivity().startActivity(intent);
                }

                // Returning false reports the click as not consumed.
                return false;
            }
        });

        return rootView;
    }

    /**
     * Binds every view field used later, and starts with the food plan layout shown and the
     * shopping list hidden.
     */
    public void importarAssets(View view) {
        cargoPlanoAlimentar = (TextView) view.findViewById(R.id.cargoPlanoAlimentar);
        expListView = (ExpandableListView) view.findViewById(R.id.listViewFoodPlan);
        evaluationDate = (TextView) view.findViewById(R.id.textViewEvaluationDate);
        evaluationDescription = (TextView) view.findViewById(R.id.textViewEvaluationDescription);
        linearLayoutFoodPlan = (LinearLayout) view.findViewById(R.id.linearLayoutFoodPlan);
        spinnerWeekDayOptions = (Spinner) view.findViewById(R.id.spinnerWeekDayOptions);
        listViewShopping = (ListView) view.findViewById(R.id.shoppingListView);


        // The food plan layout is forced visible here, whatever the layout file sets.
        linearLayoutFoodPlan.setVisibility(View.VISIBLE);
        listViewShopping.setVisibility(View.GONE);

        evaluator = (TextView) view.findViewById(R.id.textViewEvaluator);
        observacoesTV = (TextView) view.findViewById(R.id.observacoesTextView);
        content = (LinearLayout) view.findViewById(R.id.content);
        linearLayoutEmpty = (LinearLayout) view.findViewById(R.id.linearLayoutEmpty);
        imageViewIcon = (ImageView) view.findViewById(R.id.imageViewIcon);
        textViewDescricao = (TextView) view.findViewById(R.id.textViewDescricao);
    }

    /**
     * Requests the member's last evaluation. Success fills the header views and chains to
     * loadLastFoodPlan; a failing status hands off to token renewal; a transport failure offers a
     * retry.
     */
    public void loadLastNutritionEvaluation() {
        // The dialog stays up until the empty result, the chained call, a JSON error or the
        // failure handler dismisses it.
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.load_nutrition_evaluation_progress_dialog));

        RequestParams params = new RequestParams();
        params.put("numSocio", numSocio);
        Log.i("TAGGGGG", numSocio);
        // The token is read fresh on every request, so a token saved by a refresh is picked up on
        // the reload; the default is used when none is stored.
        RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.get("apiNutrition.php?method=getLastFoodPlanEvaluation", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String stringResponse = "";
                try {
                    // If decoding failed, stringResponse would stay empty and both JSON parses
                    // below would throw.
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    // Example: a body with status 401 fails the 200–299 range and goes to token
                    // renewal, while status 200 or a body without "status" continues to normal
                    // parsing. The early return skips that parsing.
                    if (jsonResponse.has("status") == true && (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299)) {

                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        mAccessTokenUtilities.registerObserver(VirtualGymFoodPlanNewActivity.this);

                        requestToReload = 1;
                        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(),
                                getContext(), progressDialog);

                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject json = new JSONObject(stringResponse);

                    // The flag is read as a string and then parsed, so both "1" and a numeric 1
                    // are accepted.
                    if (Integer.parseInt(json.getString("successGetLastFoodPlanEvaluation")) == 0) {

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        // A flag of 0 means there is no evaluation: the content area is hidden and
                        // the empty-state icon and message are shown.
                        content.setVisibility(View.GONE);
                        linearLayoutEmpty.setVisibility(View.VISIBLE);
                        imageViewIcon.setImageResource(R.drawable.no_regist);
                        textViewDescricao.setText(getString(R.string.last_nutrition_plan_error_dialog_message));

                    } else if (Integer.parseInt(json.getString("successGetLastFoodPlanEvaluation")) == 1) {

                        content.setVisibility(View.VISIBLE);
                        linearLayoutEmpty.setVisibility(View.GONE);
                        // The value is discarded, but getString still throws if the key is
                        // missing, which sends the whole response to the catch below.
                        json.getString("typeOfFoodPlan");
                        JSONObject json2 = new JSONObject(stringResponse);

                        JSONArray json_arrayData = json2.getJSONArray("getLastFoodPlanEvaluation");
                        // Reset so that an empty evaluation array still sends a plan id.
                        idPlanoAlimentarSuplementacao = "0";
                        for (int i = 0; i < json_arrayData.length(); i++) {
                            JSONObject json_data = json_arrayData.getJSONObject(i);

                            // The server's "yyyy-MM-dd HH:mm:ss" timestamp is reshown as
                            // day-month-year; the time part is dropped.
                            SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            SimpleDateFormat simpledateformat2 = new SimpleDateFormat("dd-MM-yyyy");
                            Date stringDate = null;
                            try {
                                stringDate = simpledateformat.parse(json_data.getString("dateRegisto"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // A date that does not parse is shown as the server sent it.
                            String data = stringDate == null ? json_data.getString("dateRegisto") : simpledateformat2.format(stringDate);

                            // Each row overwrites this id and the header views, so the last row in
                            // the array decides what is shown and which plan is loaded.
                            idPlanoAlimentarSuplementacao = json_data.getString("id");

                            evaluationDate.setText(data);
                            evaluationDescription.setText(json_data.getString("descricao"));
                            evaluator.setText(json_data.getString("nickname"));
                            // Read only so that a missing key fails the parse; the value itself is
                            // not used.
                            json_data.getString("cargo");
                            observacoes = json_data.getString("observacoes");

                            // A JSON null observation shows a fixed placeholder and keeps "null"
                            // stored for the dialog test.
                            if (observacoes.equals("null")) {
                                observacoesTV.setText("Sem observações");
                            } else {
                                observacoesTV.setText(observacoes);
                            }
                        }
                        progressDialog.dismiss();
                        // The plan request must wait for this point, because it needs the id taken
                        // from the evaluation rows.
                        loadLastFoodPlan();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // The dialog cannot be dismissed by tapping outside it; Yes repeats the evaluation
                // request and No simply closes it.
                progressDialog.dismiss();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        getActivity());
                alertDialogBuilder.setTitle(getString(R.string.warning));
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                // set dialog message
                alertDialogBuilder
                        .setMessage(getString(R.string.server_comunication_error_message))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                loadLastNutritionEvaluation();

                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        });
    }

    /**
     * Requests the monthly plan for idPlanoAlimentarSuplementacao, builds the plan-type tree and
     * calls initSpinner; it shares the same token handling and failure dialog as the evaluation
     * request.
     */
    public void loadLastFoodPlan() {
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.load_nutrition_evaluation_progress_dialog));

        RequestParams params = new RequestParams();
        // The value is "0" if the evaluation returned no rows.
        params.put("idPlanoAlimentar", idPlanoAlimentarSuplementacao);
        RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.get("apiNutritionMonthlyPlan.php?method=getMonthlyPlanMobile", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The dialog is dismissed before any checks, so neither the token path nor the
                // parse below depends on it.
                progressDialog.dismiss();
                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    if (jsonResponse.has("status") == true && (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299)) {

                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        mAccessTokenUtilities.registerObserver(VirtualGymFoodPlanNewActivity.this);

                        requestToReload = 1;
                        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(),
                                getContext(), progressDialog);

                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject json = new JSONObject(stringResponse);

                    // Only a flag of 1 is handled; any other value leaves the spinner without an
                    // adapter and the list empty.
                    if (Integer.parseInt(json.getString("successGetMonthlyPlanMobile")) == 1) {

                        // The response is parsed a second time just to read the "getPlanMeal"
                        // array.
                        JSONArray json_arrayData = new JSONObject(stringResponse).getJSONArray("getPlanMeal");

                        // plan types -> meals -> options -> foods, recipes and supplements
                        for (int i = 0; i < json_arrayData.length(); i++) {
                            JSONObject json_data = json_arrayData.getJSONObject(i);
                            final String nomeTipoOpcao = json_data.getString("descricao");
                            final String idTipoOpcao = json_data.getString("idTipoOpcao");

                            JSONArray json_arrayDataRefeicao = json_data.getJSONArray("refeicao");
                            ArrayList<Refeicoes> arrayRefeicao = new ArrayList<Refeicoes>();
                            for (int j = 0; j < json_arrayDataRefeicao.length(); j++) {
                                JSONObject json_dataRefeicao = json_arrayDataRefeicao.getJSONObject(j);
                                final String nomeRefeicao = json_dataRefeicao.getString("nomeRefeicao");
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH:mm");
                                String inicio = "Inicio";
                                String fim = "Fim";
                                // Times are read as "HH:mm:ss" and shown as "HH:mm", so "07:30:00"
                                // becomes "07:30", and a JSON null keeps the "Inicio" or "Fim"
                                // placeholder. A time in any other format throws ParseException,
                                // which ends the whole parse before initSpinner runs.
                                if (json_dataRefeicao.getString("horaInicio") != null && !json_dataRefeicao.getString("horaInicio").equals("null")) {
                                    inicio = simpleDateFormat2.format(simpleDateFormat.parse(json_dataRefeicao.getString("horaInicio")));
                                }

                                if (json_dataRefeicao.getString("horaFim") != null && !json_dataRefeicao.getString("horaFim").equals("null")) {
                                    fim = simpleDateFormat2.format(simpleDateFormat.parse(json_dataRefeicao.getString("horaFim")));
                                }

                                // Kept as text and not used for sorting, so meals keep their
                                // server order.
                                final String ordem = json_dataRefeicao.getString("ordem");

                                JSONArray json_arrayDataOpcao = json_dataRefeicao.getJSONArray("opcoes");
                                ArrayList<Opcoes> arrayOpcoes = new ArrayList<Opcoes>();
                                for (int k = 0; k < json_arrayDataOpcao.length(); k++) {
                                    JSONObject json_dataOpcao = json_arrayDataOpcao.getJSONObject(k);
                                    // This local shadows the fragment's observacoes field and
                                    // belongs to the option only.
                                    String observacoes = json_dataOpcao.getString("observacoes");
                                    String textoLivre = json_dataOpcao.getString("textoLivre");

                                    final String nomeOpcao = json_dataOpcao.getString("nomeOpcao");
                                    final String idOpcao = json_dataOpcao.getString("idOpcoesRefeicoes");

                                    ArrayList<Alimentos> arrayAlimentos = new ArrayList<Alimentos>();
                                    ArrayList<Receitas> arrayReceitas = new ArrayList<Receitas>();
                                    ArrayList<Suplementos> arraySuplementos = new ArrayList<Suplementos>();
                                    JSONArray json_arrayDataAlimento = json_dataOpcao.getJSONArray("alimentos");
                                    for (int l = 0; l < json_arrayDataAlimento.length(); l++) {
                                        JSONObject json_dataAlimento = json_arrayDataAlimento.getJSONObject(l);
                                        String nomeAlimento = json_dataAlimento.getString("nome");
                                        String unidadesAbreviatura = json_dataAlimento.getString("unidadesAbreviatura");
                                        String quantidade = json_dataAlimento.getString("quantidade");
                                        String calorias = json_dataAlimento.getString("calorias");
                                        final String fk_idAliemnto = json_dataAlimento.getString("fk_idAlimentos");
                                        final String fk_idTiposAlimento = json_dataAlimento.getString("fk_idTiposAlimento");

                                        // Only foods of type "1" are stored as Alimentos; every
                                        // other type becomes a Suplementos with an empty category,
                                        // next to the entries from the "suplementos" array.
                                        if (fk_idTiposAlimento.equals("1")) {
                                            Alimentos al = new Alimentos(nomeAlimento, unidadesAbreviatura, quantidade, calorias, fk_idAliemnto, idOpcao);
                                            arrayAlimentos.add(al);
                                        } else {
                                            Suplementos sup = new Suplementos(fk_idAliemnto, nomeAlimento, "");
                                            arraySuplementos.add(sup);
                                        }
                                    }

                                    // Foods that have alternatives carry no food id (null is
                                    // passed), but they keep their relation id and the raw
                                    // "alternativas" text for the detail screen.
                                    JSONArray json_arrayDataAlimentosComAlteranativa = json_dataOpcao.getJSONArray("alimentosComAlteranativa");
                                    for (int l = 0; l < json_arrayDataAlimentosComAlteranativa.length(); l++) {
                                        JSONObject json_dataAlimento = json_arrayDataAlimentosComAlteranativa.getJSONObject(l);
                                        final String nomeAlimento = json_dataAlimento.getString("nome");
                                        final String unidadesAbreviatura = json_dataAlimento.getString("unidadesAbreviatura");
                                        final String quantidade = json_dataAlimento.getString("quantidade");
                                        final String calorias = json_dataAlimento.getString("calorias");
                                        final String idRelacaoReceitasPlanosAlimentos = json_dataAlimento.getString("idRelacaoReceitasPlanosAlimentos");
                                        final String alternativas = json_dataAlimento.getString("alternativas");
                                        Alimentos al = new Alimentos(nomeAlimento, unidadesAbreviatura, quantidade, calorias, null, idOpcao, idRelacaoReceitasPlanosAlimentos, alternativas);
                                        arrayAlimentos.add(al);
                                    }

                                    JSONArray json_arrayDataReceitas = json_dataOpcao.getJSONArray("receitas");
                                    for (int l = 0; l < json_arrayDataReceitas.length(); l++) {
                                        JSONObject json_dataReceitas = json_arrayDataReceitas.getJSONObject(l);
                                        String nomeReceita = json_dataReceitas.getString("nome");
                                        final String fk_idReceitas = json_dataReceitas.getString("fk_idReceitas");
                                        // A recipe's calories come from the server's total in
                                        // "sumCalorias", not from a sum computed here.
                                        String calorias = json_dataReceitas.getString("sumCalorias");

                                        Receitas re = new Receitas(nomeReceita, fk_idReceitas, calorias, idOpcao);
                                        arrayReceitas.add(re);
                                    }

                                    JSONArray json_arrayDataSuplementos = json_dataOpcao.getJSONArray("suplementos");
                                    for (int l = 0; l < json_arrayDataSuplementos.length(); l++) {
                                        JSONObject json_dataSuplementos = json_arrayDataSuplementos.getJSONObject(l);
                                        final String fk_product_id = json_dataSuplementos.getString("fk_product_id");
                                        final String title = json_dataSuplementos.getString("title");
                                        final String category = json_dataSuplementos.getString("category");
                                        Suplementos sup = new Suplementos(fk_product_id, title, category);
                                        arraySuplementos.add(sup);
                                    }

                                    // Observations and free text are set after construction; the
                                    // click listener later reads textoLivre from this option to
                                    // choose the detail screen.
                                    Opcoes op = new Opcoes(nomeOpcao, arrayAlimentos, arraySuplementos, arrayReceitas);
                                    op.setObservacoes(observacoes);
                                    op.setTextoLivre(textoLivre);

                                    arrayOpcoes.add(op);
                                }

                                Refeicoes ref = new Refeicoes(nomeRefeicao, ordem, arrayOpcoes);
                                // Start and end times are the formatted values or the placeholders
                                // chosen above.
                                ref.setInicio(inicio);
                                ref.setFim(fim);

                                arrayRefeicao.add(ref);

                            }

                            PlanoCompleto pc = new PlanoCompleto(nomeTipoOpcao, idTipoOpcao, arrayRefeicao);
                            // Plans are appended; nothing in this method clears the list
                            // beforehand.
                            arrayPlanoRefeicaoCompleta.add(pc);
                        }
                        // Runs only after every plan type has parsed, so the spinner never shows a
                        // partial plan.
                        initSpinner();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                progressDialog.dismiss();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        getActivity());
                alertDialogBuilder.setTitle(getString(R.string.warning));
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                // set dialog message
                alertDialogBuilder
                        .setMessage(getString(R.string.server_comunication_error_message))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                loadLastNutritionEvaluation();

                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        });
    }

    /**
     * Lists plan names in parse order and selects the first; an empty plan list leaves the spinner
     * with no items, so the selection listener does not build anything.
     */
    public void initSpinner() {
        ArrayList<String> values = new ArrayList<String>();

        for (PlanoCompleto pc : arrayPlanoRefeicaoCompleta) {
            values.add(pc.nomePlano);
        }

        String[] mString = values.toArray(new String[values.size()]);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, mString);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerWeekDayOptions.setAdapter(adapter);
        spinnerWeekDayOptions.setSelection(0);
    }

    /**
     * Registers the listener that turns the selected plan name into list groups and children, then
     * sizes the spinner text for the screen density.
     */
    public void configSpinnerWeekDaysFoodPlan() {
        spinnerWeekDayOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The plan is found by its displayed name, not by position, so when two plans
                // share a name, the meals of both are added.
                TextView textView = (TextView) spinnerWeekDayOptions.getSelectedView();

                listDataChild = new HashMap<String, ArrayList<ListViewItemMeal>>();
                listDataHeader = new ArrayList<String>();

                String result = textView.getText().toString();//get the selected string

                for (PlanoCompleto pc : arrayPlanoRefeicaoCompleta) {
                    if (pc.nomePlano.equals(result)) {
                        for (Refeicoes ref : pc.arrayRefeicoes) {
                            // Example: a meal "Lunch" from 12:30 to 13:30 gets the header
                            // "Lunch/12:30/13:30"; the same text is the map key, so two meals with
                            // the same name and times share one key.
                            final String nomeRefeicao = ref.nomeRefeicao + "/" + ref.inicio + "/" + ref.fim;
                            listDataHeader.add(nomeRefeicao);
                            ArrayList<ListViewItemMeal> arrayOfList = new ArrayList<VirtualGymFoodPlanNewActivity.ListViewItemMeal>();
                            for (Opcoes op : ref.arrayOpcoes) {
                                ListViewItemMeal list = new ListViewItemMeal(op);
                                arrayOfList.add(list);
                                // The put repeats for each option with the same list object, so
                                // the map ends up holding the full list; a meal with zero options
                                // gets a header but no map entry.
                                listDataChild.put(nomeRefeicao, arrayOfList);
                            }
                        }
                    }
                }

                listAdapter = new CustomExpandableListViewFoodPlanNew(getActivity(), listDataHeader, listDataChild);
                expListView.setAdapter(listAdapter);
                // Every meal group is opened as soon as the list is shown.
                for (int j = 0; j < listAdapter.getGroupCount(); j++) {
                    expListView.expandGroup(j);
                }

                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // 240, 160 and 120 are the standard hdpi, mdpi and ldpi density values; these set
                // the selected label to 16, 14 and 10 sp, and any other density uses 16 sp.
                int density = metrics.densityDpi;
                if (density == 240) {
                    ((TextView) parent.getChildAt(0)).setTextSize(16);
                } else if (density == 160) {
                    ((TextView) parent.getChildAt(0)).setTextSize(14);
                } else if (density == 120) {
                    ((TextView) parent.getChildAt(0)).setTextSize(10);
                } else {
                    ((TextView) parent.getChildAt(0)).setTextSize(16);
                }
                ((TextView) parent.getChildAt(0)).setGravity(Gravity.CENTER_HORIZONTAL);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Shows the stored evaluation observations in a scrollable dialog, or a "no observations"
     * message while the field still holds "null".
     */
    public void showTextDialogObservacoes() {
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.text_dialog);
        dialog.setTitle(getString(R.string.observations));
        ImageView image = (ImageView) dialog.findViewById(R.id.image);
        image.setImageResource(R.drawable.icon_notas);
        TextView text = (TextView) dialog.findViewById(R.id.text);
        if (observacoes.equals("null")) {
            text.setText(getString(R.string.no_observations));
        } else {
            text.setText(observacoes);
        }

        text.setTextColor(Color.parseColor("#ffffff"));
        // The scrolling method lets long observations scroll inside the dialog text view.
        text.setMovementMethod(new ScrollingMovementMethod());
        dialog.show();
    }

    /**
     * Shows a plain alert with the given title and message; its Ok button has an empty handler, so
     * tapping it only closes the dialog.
     */
    public void showAlertDialogMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Called back by the token utility after renewal: a result of 1 restarts the full chain from
     * the evaluation request, and any other value logs out through the host, which must be a
     * MainActivity.
     */
    @Override
    public void onTokenChange(Integer res) {
        if (res == 1) {
            loadLastNutritionEvaluation();
        } else {
            ((MainActivity) getActivity()).logout();
        }
    }

    /**
     * One plan type from "getPlanMeal"; nomePlano is both the spinner label and the key the
     * selection listener matches on.
     */
    public class PlanoCompleto {
        public String nomePlano;
        public String idTipoOpcao;
        public ArrayList<Refeicoes> arrayRefeicoes;

        public PlanoCompleto(String nomePlano, String idTipoOpcao, ArrayList<Refeicoes> arrayRefeicoes) {
            this.nomePlano = nomePlano;
            this.idTipoOpcao = idTipoOpcao;
            this.arrayRefeicoes = arrayRefeicoes;
        }
    }

    /**
     * One meal with its options in server order; inicio and fim hold "HH:mm" times or the
     * placeholders and are joined into the list header.
     */
    public class Refeicoes {
        public String nomeRefeicao;
        public String ordem;
        public String inicio;
        public String fim;
        public ArrayList<Opcoes> arrayOpcoes;

        public Refeicoes(String nomeRefeicao, String ordem, ArrayList<Opcoes> arrayOpcoes) {
            this.nomeRefeicao = nomeRefeicao;
            this.ordem = ordem;
            this.arrayOpcoes = arrayOpcoes;
        }

        public void setInicio(String inicio) {
            this.inicio = inicio;
        }

        public void setFim(String fim) {
            this.fim = fim;
        }
    }

    /**
     * One option of a meal; textoLivre decides which detail screen opens, and the whole object is
     * serialized with Gson for the other screen.
     */
    public class Opcoes {
        public String nomeOpcao;
        public String observacoes;
        public String textoLivre;
        public ArrayList<Alimentos> arrayOpcaoAlimentos;
        public ArrayList<Suplementos> arrayOpcaoSuplementos;
        public ArrayList<Receitas> arrayOpcaoReceitas;

        public Opcoes(String nomeOpcao, ArrayList<Alimentos> arrayOpcaoAlimentos, ArrayList<Suplementos> arrayOpcaoSuplementos, ArrayList<Receitas> arrayOpcaoReceitas) {
            this.nomeOpcao = nomeOpcao;
            this.arrayOpcaoAlimentos = arrayOpcaoAlimentos;
            this.arrayOpcaoSuplementos = arrayOpcaoSuplementos;
            this.arrayOpcaoReceitas = arrayOpcaoReceitas;
        }

        public void setObservacoes(String string) {
            this.observacoes = string;
        }

        public void setTextoLivre(String string) {
            this.textoLivre = string;
        }
    }

    /**
     * One food line in an option; idUnidades actually receives the unit abbreviation from the
     * server.
     */
    public class Alimentos {
        public String nomeAlimento, idUnidades, quantidade, calorias, fk_idAlimento, idOpcao, idRelacaoReceitasPlanosAlimentos, alternativas;

        /**
         * Used for plain foods of type "1", which have a food id but no alternatives.
         */
        public Alimentos(String nomeAlimento, String idUnidades, String quantidade, String calorias, String fk_idAlimento, String idOpcao) {
            this.nomeAlimento = nomeAlimento;
            this.idUnidades = idUnidades;
            this.quantidade = quantidade;
            this.calorias = calorias;
            this.fk_idAlimento = fk_idAlimento;
            this.idOpcao = idOpcao;
        }

        /**
         * Used for foods with alternatives, which are built with a null food id.
         */
        public Alimentos(String nomeAlimento, String idUnidades, String quantidade, String calorias, String fk_idAlimento, String idOpcao, String idRelacaoReceitasPlanosAlimentos, String alternativas) {
            this.nomeAlimento = nomeAlimento;
            this.idUnidades = idUnidades;
            this.quantidade = quantidade;
            this.calorias = calorias;
            this.fk_idAlimento = fk_idAlimento;
            this.idOpcao = idOpcao;
            this.idRelacaoReceitasPlanosAlimentos = idRelacaoReceitasPlanosAlimentos;
            this.alternativas = alternativas;
        }
    }

    /**
     * One recipe in an option, with the server's calorie total and the option id it belongs to.
     */
    public class Receitas {
        public String nomeReceita;
        public String fk_idReceitas;
        public String calorias, idOpcao;

        public Receitas(String nomeReceita, String fk_idReceitas, String calorias, String idOpcao) {
            this.nomeReceita = nomeReceita;
            this.fk_idReceitas = fk_idReceitas;
            this.calorias = calorias;
            this.idOpcao = idOpcao;
        }
    }

    /**
     * Wraps one option as an expandable list child; the click listener unwraps it or serializes it
     * whole.
     */
    public class ListViewItemMeal {
        public Opcoes opcoes;

        public ListViewItemMeal(Opcoes opcoes) {
            this.opcoes = opcoes;
        }
    }

    /**
     * One supplement, built either from the "suplementos" array with a category or from a food
     * whose type is not "1", in which case the category is empty.
     */
    public class Suplementos {
        public String fk_product_id;
        public String title;
        public String category;

        public Suplementos(String fk_product_id, String title, String category) {
            this.fk_product_id = fk_product_id;
            this.title = title;
            this.category = category;
        }
    }
}
