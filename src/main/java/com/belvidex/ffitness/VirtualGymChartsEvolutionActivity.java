/*
 * Shows evolution charts for one exercise in a WebView, as server-rendered pages. The chart types
 * come from the ListaPlanoTreino singleton, chosen by the plan type extra, and become options menu
 * entries. Creating the menu loads the first type. getChartsData builds the chart URL into
 * urlFinal and asks AccessTokenUtilities for a token, but the page is only loaded in
 * onTokenChange. A result of 1 loads the page with a bearer token header. Any other result clears
 * session data and returns to the login screen. The three buttons change the interval query value
 * and reload the current chart.
 */
package com.belvidex.ffitness;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Spinner;

import com.belvidex.ffitness.library.Constants;
import com.belvidex.ffitness.library.ConstantsNew;
import com.belvidex.ffitness.library.EvolucaosPlanoTreino;
import com.belvidex.ffitness.library.ListaPlanoTreino;
import com.belvidex.ffitness.library.MenuTitles;
import com.belvidex.ffitness.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.ffitness.library.tokenObserver.Subject;
import com.belvidex.ffitness.library.tokenObserver.TokenObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VirtualGymChartsEvolutionActivity extends AppCompatActivity implements TokenObserver {

    private WebView webView;
    /**
     * Sent as the interval query parameter; the buttons set it to 7, 30 or 60.
     */
    private int interval;
    private String nomeExercicio;
    private String idExercicio;
    private Button bt_lastWeek, bt_lastMonth, bt_last2Month;
    private Spinner spinnerChartOptions;

    private ProgressDialog progressDialog;
    private Subject mAccessTokenUtilities;

    private ArrayList<String> allEvolutionsDesc;
    private ArrayList<EvolucaosPlanoTreino> allEvolutionsTypes;

    private String numSocio, tipoPlanoTreino, urlFinal;
    /**
     * Index into allEvolutionsTypes, which equals the id of the selected menu item, because menu
     * items are added with their list position as id.
     */
    private int currentIndex = 0;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chart_evolutions);

        ListaPlanoTreino planoTreino  = ListaPlanoTreino.getSingletonInstance();
        // finish() only schedules closing, so the rest of onCreate still runs when the plan list
        // is empty.
        if(planoTreino.receberTamanho() == 0){
            finish();
        }

        // Expects the extras nomeExercicio, idExe, numSocio and tipoPlanoTreino. tipoPlanoTreino
        // is later compared with equals, so it must be present.
        Bundle b = getIntent().getExtras();

        nomeExercicio = b.getString("nomeExercicio");
        idExercicio = b.getString("idExe");
        numSocio = b.getString("numSocio");
        tipoPlanoTreino = b.getString("tipoPlanoTreino");

        webView = (WebView) findViewById(R.id.chartview);
        bt_lastWeek = (Button) findViewById(R.id.bt_lastWeek);
        bt_lastMonth = (Button) findViewById(R.id.bt_lastMonth);
        bt_last2Month = (Button) findViewById(R.id.bt_last2Month);
        spinnerChartOptions = (Spinner) findViewById(R.id.spinnerChartOptions);
        // Starts at 7, matching the interval that showLastWeek sets.
        interval = 7;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chart_top_menu, menu);
        allEvolutionsTypes = new ArrayList<EvolucaosPlanoTreino>();
        // Plan type picks the evolution list: "TREINO FUNCIONAL" uses entry 1, "MUSCULAÇÃO" uses
        // entry 3, and any other type uses entry 2.
        if(tipoPlanoTreino.equals("TREINO FUNCIONAL"))
            allEvolutionsTypes = ListaPlanoTreino.getSingletonInstance().getEvolucoesPlanoTreino().get(1);
        else if (tipoPlanoTreino.equals("MUSCULAÇÃO"))
            allEvolutionsTypes = ListaPlanoTreino.getSingletonInstance().getEvolucoesPlanoTreino().get(3);
        else
            allEvolutionsTypes = ListaPlanoTreino.getSingletonInstance().getEvolucoesPlanoTreino().get(2);
        currentIndex = 0;
        // The first chart is only loaded and the interval buttons shown when at least one
        // evolution type exists.
        if(allEvolutionsTypes.size() >= 1) {
            EvolucaosPlanoTreino init = allEvolutionsTypes.get(currentIndex);
            getSupportActionBar().setTitle(init.descricaoEvolucao);
            bt_lastWeek.setVisibility(View.VISIBLE);
            bt_lastMonth.setVisibility(View.VISIBLE);
            bt_last2Month.setVisibility(View.VISIBLE);
            getChartsData(init.chartIndex, "new", init.idRelacaoEvolucaoGruposTreino, init.descricaoEvolucao, init.abreviatura);
        }
        int i = 0;
        for(EvolucaosPlanoTreino evolucaosPlanoTreino : allEvolutionsTypes){
            // Using position i as the item id lets onOptionsItemSelected use the id directly as a
            // list index.
            menu.add(0, i, 0, evolucaosPlanoTreino.descricaoEvolucao);
            i++;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            finish();
        } else {
            currentIndex = id;
            // Any id past the last index loads the general chart instead. For example, with 3
            // types, ids 0 to 2 pick a type and id 3 or higher shows the general chart with the
            // interval buttons hidden.
            if(allEvolutionsTypes.size() - 1 < id) {
                bt_lastWeek.setVisibility(View.GONE);
                bt_lastMonth.setVisibility(View.GONE);
                bt_last2Month.setVisibility(View.GONE);
                getChartsData(Constants.URL_GERAL_CHARTS, "geral", 0, "", "");
            }
            else{
                EvolucaosPlanoTreino evolucaosPlanoTreino = allEvolutionsTypes.get(currentIndex);
                bt_lastWeek.setVisibility(View.VISIBLE);
                bt_lastMonth.setVisibility(View.VISIBLE);
                bt_last2Month.setVisibility(View.VISIBLE);
                getChartsData(evolucaosPlanoTreino.chartIndex, "new", evolucaosPlanoTreino.idRelacaoEvolucaoGruposTreino, evolucaosPlanoTreino.descricaoEvolucao, evolucaosPlanoTreino.abreviatura);

        }

    }
        return true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void getChartsData(String urlChart, String attribute, int id, String desc, String unidade){
        String urlAddress;
        // General chart URLs are used as given; all others are relative paths appended to
        // Constants.BASE_URL.
        if(!attribute.equals("geral"))
            urlAddress = Constants.BASE_URL+urlChart;
        else
            urlAddress = urlChart;

        // Only the chart size differs by screen class: 1005x425 on large screens and 540x235
        // otherwise, with width and height always sent as 0.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            urlAddress += "?width=" + 0 + "&height=" + 0 + "&widthC=1005&heightC=425";
        } else {
            urlAddress += "?width=" + 0 + "&height=" + 0 + "&widthC=540&heightC=235";
        }

        // Description and unit are passed through Uri.encode so spaces and accents stay valid in
        // the query. The general chart instead sends the plan id stored in shared preferences,
        // which is "" if the key is absent.
        if(!attribute.equals("geral"))
            urlAddress += "&numSocio=" + numSocio + "&idExe=" + idExercicio + "&interval=" + interval + "&attribute="+ attribute +"&id="+id+"&desc="+Uri.encode(desc)+"&unidade="+Uri.encode(unidade);
        else
            urlAddress += "&numSocio=" + numSocio + "&id_planoTreino=" + this.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString(MenuTitles.title_Plano_Treino+"_IdPlanoTreino", "");

        // Kept in a field because the actual load happens later in onTokenChange, once a token is
        // available.
        urlFinal = urlAddress;

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);

        // maxRequest is static on AccessTokenUtilities, so it is reset to 0 on every chart request
        // before a new token is generated.
        AccessTokenUtilities.maxRequest = 0;
        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
        // Registering this activity as the observer is what routes the token result back to
        // onTokenChange.
        mAccessTokenUtilities.registerObserver(this);
        ((AccessTokenUtilities)mAccessTokenUtilities).generateAccessToken(this, getApplicationContext(), progressDialog);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url){

                // The dialog is only dismissed when it is non-null.
                if(progressDialog != null)
                    progressDialog.dismiss();

            }
        });
    }

    public void openChartsOptionsListView(View v){
        // Clicking the spinner programmatically opens its option list from a separate view.
        this.spinnerChartOptions.performClick();
    }

    public void showLastWeek(View v){
        // The chosen button is highlighted in rgb(221,179,4) and the others reset to black, then
        // the current chart reloads with the new interval.
        bt_lastWeek.setBackgroundColor(Color.rgb(221, 179, 4));
        bt_lastMonth.setBackgroundColor(Color.rgb(0, 0, 0));
        bt_last2Month.setBackgroundColor(Color.rgb(0, 0, 0));
        interval = 7;
                getChartsData(allEvolutionsTypes.get(currentIndex).chartIndex, "new", allEvolutionsTypes.get(currentIndex).idRelacaoEvolucaoGruposTreino, allEvolutionsTypes.get(currentIndex).descricaoEvolucao, allEvolutionsTypes.get(currentIndex).abreviatura);
    }

    public void showLastMonth(View v){
        bt_lastWeek.setBackgroundColor(Color.rgb(0, 0, 0));
        bt_lastMonth.setBackgroundColor(Color.rgb(221, 179, 4));
        bt_last2Month.setBackgroundColor(Color.rgb(0, 0, 0));
        interval = 30;
        getChartsData(allEvolutionsTypes.get(currentIndex).chartIndex, "new", allEvolutionsTypes.get(currentIndex).idRelacaoEvolucaoGruposTreino, allEvolutionsTypes.get(currentIndex).descricaoEvolucao, allEvolutionsTypes.get(currentIndex).abreviatura);
    }

    public void showLast2Month(View v){
        bt_lastWeek.setBackgroundColor(Color.rgb(0, 0, 0));
        bt_lastMonth.setBackgroundColor(Color.rgb(0, 0, 0));
        bt_last2Month.setBackgroundColor(Color.rgb(221, 179, 4));
        interval = 60;
        getChartsData(allEvolutionsTypes.get(currentIndex).chartIndex, "new", allEvolutionsTypes.get(currentIndex).idRelacaoEvolucaoGruposTreino, allEvolutionsTypes.get(currentIndex).descricaoEvolucao, allEvolutionsTypes.get(currentIndex).abreviatura);
    }

    @Override
    public void onTokenChange(Integer res) {
        // On result 1, the stored access token is sent as a bearer header. If no token is stored,
        // the literal default "accessToken" is sent.
        if(res==1){
            final SharedPreferences prefs = this.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
            final Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("Authorization", "Bearer " + prefs.getString("accessToken", "accessToken"));
            // The load is posted to the WebView, so it runs on the UI thread whichever thread
            // delivers the token result.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(urlFinal, headers);
                }
            });
        }else{
            // On any other result, the session is cleared: the plan singleton, the saved password
            // and mTitle are removed, and the first-time menu flag is set. The login screen is
            // then started with CLEAR_TOP.
            ListaPlanoTreino planoTreino  = ListaPlanoTreino.getSingletonInstance();
            planoTreino.removeSingletonInstance();
            final SharedPreferences prefs = this.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
            prefs.edit().remove("password").apply();
            prefs.edit().remove("mTitle").apply();
            ConstantsNew.firstTimeMenu = true;
            Intent loginScreen = new Intent(getApplicationContext(), VirtualGymMainLoginActivity.class);
            loginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(loginScreen);
        }
    }

}
