/*
 * Entry screen that picks the app language, records any notification data from the launching
 * intent and, when a push token exists, logs in on its own with the credentials stored in the
 * "com.virtualgym" preferences. loginUser posts those credentials, and its response handler writes
 * the member profile, menu titles, modules and counters into preferences and into static fields of
 * RestClient, ConstantsNew, MenuTitles and LayoutUtilities. It then starts MainActivity, passing
 * on the saved notification extras, unless the installed version is below the server's minimum.
 * The static helpers at the end show trainer push dialogs and ask the server to stop training-day
 * notifications, for callers other than this screen as well.
 */
package com.belvidex.ffitness;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.belvidex.ffitness.library.Constants;
import com.belvidex.ffitness.library.ConstantsNew;
import com.belvidex.ffitness.library.LayoutUtilities;
import com.belvidex.ffitness.library.MenuTitles;
import com.belvidex.ffitness.library.PreferencesHelper;
import com.belvidex.ffitness.library.RestClient;
import com.belvidex.ffitness.library.UpdateUtilities;
import com.belvidex.ffitness.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.ffitness.navigationdrawer.MainActivity;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualGymMainLoginActivity extends AppCompatActivity {

	/**
	 * Alternative push token, used as deviceID in loginUser only when the Firebase token is null;
	 * the request then also sends token type 2.
	 */
	public static String regidHMS;
	private Button buttonLogin;
	private Button buttonRegist;
	private ProgressBar progressBarLogin;
	/**
	 * Preference key of the stored push registration id; loginUser removes it when the server's
	 * gcm_reg_id differs or when a different member logs in.
	 */
	private final String PROPERTY_REG_ID = "registration_id";
	private ProgressDialog progressDialog;
	/**
	 * Filter and receiver for connectivity changes; the receiver is registered in onResume and
	 * unregistered in onPause.
	 */
	protected final IntentFilter mIntentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
	protected final ConnectionDetector mConnectionDetector = new ConnectionDetector();
	//valores recebidos pela conexão
	private String numSocio;
	private String nome;
	private String email;
	private String codigo;
	private String sexo;
	private String notificacaoDiaTreino;
	private String idade;
	private String dataDeNascimento;
	private String codigoPostalZip1;
	private String codigoPostalZip2;
	private String morada;
	private String cidade;
	private String numeroTelemovel;
	private String dataNascimentoCompleta;
	private String id_planoTreino;
	private String numEsquema;
	private String numeroDeNotificacoes;
	private String numeroDeQuetionarios;
	String Message;
	String messageToRead;
	public String messageToReadType0;
	private String messageToReadTitle;
	private String countUnReaded;
	private String gcmServico;
	private String errorTitle;
	private String errorMsg;
	String messageToReadAppointments;
	String SENDER_ID = "673712207320";
	String regid;
	String idConteudosMedia;
	String idResgatePremiosSocio;
	String fk_idTipoLevantamento;
	String fk_idFuncionariosAtividadesGrupo;
	String data_atividade;
	String fk_idQuestionarios;
	String messageDialogNotificacao;
	private String gestorCliente;
	private String dataFinalizacaoPlano;
	private String nomePlano;
	private String planoTreino;
	private String tipoPlanoTreino;
	private String esquema;
	private String typeOfNutritionPlan;
	SharedPreferences prefs;
	/**
	 * Set in onCreate when the base activity of the current task is the drawer MainActivity;
	 * startApp then adds a "baseActivity" extra.
	 */
	private boolean mainActivityExists;
	/**
	 * Installed versionCode and the server's minimum version; both start at 0, so when the
	 * response has no versaoMinima, 0 < 0 is false and the app starts normally.
	 */
	private int version = 0;
	private int minVersion = 0;
	/**
	 * Ids of the gym modules whose active flag is "1", stored in preferences as a JSON array under
	 * "arrayModulos".
	 */
	private ArrayList<String> arrayModulos;

	/**
	 * Caps the system font scale at 1 so large accessibility fonts do not enlarge the layouts. For
	 * example, fontScale 1.3 becomes 1 and scaledDensity becomes 1 × density, which matches the
	 * unscaled text size. Scales of 1 or less are left as they are.
	 */
	public void adjustFontScale( Configuration configuration ) {
		if( configuration.fontScale > 1 ){
			configuration.fontScale = 1;
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			WindowManager wm = ( WindowManager ) this.getSystemService( Context.WINDOW_SERVICE );
			wm.getDefaultDisplay().getMetrics( metrics );
			metrics.scaledDensity = configuration.fontScale * metrics.density;
			this.getBaseContext().getResources().updateConfiguration( configuration, metrics );
		}
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
		// All preference reads and writes in this class use this one private file, so keys written
		// by loginUser are the ones automaticLogin reads on the next launch.
		prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
		// Restores the saved gym identity only when all three keys exist, so a partial set never
		// overrides the defaults held in Constants.
		if (prefs.contains("clubCode") && prefs.contains("GYM_NAME") && prefs.contains("GYM_NAME_LONG")){
			Constants.updateGymName(getApplicationContext(), prefs.getString("clubCode", ""), prefs.getString("GYM_NAME", ""), prefs.getString("GYM_NAME_LONG", ""));
		}
		Bundle b = getIntent().getExtras();
		// A "lang" extra is saved as choosenLang and from then on overrides the device language on
		// every later launch.
		if (b != null  && b.containsKey("lang")) {
			prefs.edit().putString("choosenLang",  b.getString("lang")).apply();
		}
		// antes de 17/01/2022 usa sempre pt_PT
		Date now = new Date();
		Calendar aux = Calendar.getInstance();
		aux.set(Calendar.YEAR, 2022);
		aux.set(Calendar.MONTH, Calendar.JANUARY);
		aux.set(Calendar.DAY_OF_MONTH, 17);
		Date toCheck = aux.getTime();
		String deviveLang = Locale.getDefault().toString();
		// Before a fixed cutoff date the language is always Portuguese. After it, the device
		// locale is mapped by substring: anything containing "en" gives en_GB, "es" gives es_ES,
		// and "pt" or any other language gives pt_PT.
		if (now.before(toCheck )){
			deviveLang = "pt_PT";
		} else if (deviveLang.contains("pt")){
			deviveLang =  "pt_PT";
		} else if (deviveLang.contains("en")){
			deviveLang =  "en_GB";
		} else if (deviveLang.contains("es")){
			deviveLang = "es_ES";
		} else {
			deviveLang = "pt_PT";
		}
		// A saved choice wins over the device-derived default; the result is also kept in
		// RestClient.lang.
		String currentLang = prefs.getString("choosenLang", deviveLang);
		RestClient.lang = currentLang;
		// "pt_PT" splits into two parts and gives Locale("pt", "PT"); a value with no underscore,
		// such as "pt", gives Locale("pt").
		String[] langSplit = currentLang.split("_");
		if (langSplit.length == 2) {
			RestClient.myLocale = new Locale(langSplit[0], langSplit[1]);
		} else {
			RestClient.myLocale = new Locale(langSplit[0]);
		}
		Resources res = getResources();
		// The locale is applied before setContentView so the inflated layout and getMenuTitles
		// below read strings in the chosen language.
		Locale.setDefault(RestClient.myLocale);
		Configuration config = new Configuration();
		config.setLocale(RestClient.myLocale);
		res.updateConfiguration(config, res.getDisplayMetrics());
        setContentView(R.layout.main_login);
		adjustFontScale( getResources().getConfiguration() );
		Configuration configuration = getResources().getConfiguration();
		// Screens smaller than the large size class are locked to portrait and marked as
		// non-tablet; onResume reapplies the lock from this flag.
		if (( configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
			this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
			ConstantsNew.tablet = false;
		}
		// Fills the menu and weekday labels now, after the locale change, so they are in the
		// chosen language.
		getMenuTitles(getApplicationContext());
		// When the "don't keep activities" developer option is on, a warning is shown, because
		// activities in the back stack are destroyed as soon as the user leaves them.
		Integer setting = Settings.System.getInt(getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
		if (setting == 1) {
			showAlertDialogMessage(getString(R.string.warning), String.format(getString(R.string.login_labels_15)));
		}

		 arrayModulos = new ArrayList<String>();
		buttonLogin = (Button) findViewById(R.id.buttonLogin);
		buttonRegist = (Button) findViewById(R.id.buttonRegist);
		buttonRegist.setVisibility(View.VISIBLE);
		buttonLogin.setVisibility(View.VISIBLE);
		progressBarLogin = (ProgressBar) findViewById(R.id.progressBarLogin);
		if (checkIfExistMainActivityOnStack()){
			mainActivityExists = true;
		}

		// Only the first matching key in this chain is kept, so a bundle with both messageToRead
		// and idConteudosMedia keeps just messageToRead. startApp later forwards the kept values
		// to MainActivity.
		if (b != null) {
			if (b.containsKey( "logoutMessage" )){

				String message = b.getString("logoutMessage");
				if (message != null && !message.equals("")) {
					showAlertDialogMessage("", b.getString("logoutMessage"));
				}
			}
			if (b.containsKey( "messageToRead" )){
				messageToRead = b.getString("messageToRead");
			}else if (b.containsKey( "idResgatePremiosSocio" ) ){
				idResgatePremiosSocio = b.getString("idResgatePremiosSocio");
				if (b.containsKey( "fk_idTipoLevantamento" ) ){
					fk_idTipoLevantamento = b.getString("fk_idTipoLevantamento");
				}
			}else if (b.containsKey( "idConteudosMedia" )){
				idConteudosMedia = b.getString("idConteudosMedia");
			}else if (b.containsKey( "fk_idFuncionariosAtividadesGrupo" ) && b.containsKey( "data_atividade" ) && b.containsKey( "Message" )){

				fk_idFuncionariosAtividadesGrupo = b.getString("fk_idFuncionariosAtividadesGrupo");
				data_atividade = b.getString("data_atividade");
				Message = b.getString("Message");
			}else if (b.containsKey("fk_idQuestionarios")){
				fk_idQuestionarios = b.getString("fk_idQuestionarios");
			}else if (b.containsKey("messageDialogNotificacao")){
				messageDialogNotificacao = b.getString("messageDialogNotificacao");
		}else if (b.containsKey("messageToReadAppointments")){
				messageToReadAppointments = b.getString("messageToReadAppointments");
				// Stores the task date under a key that ends in the appointment id, so each
				// appointment notification keeps its own date.
				prefs.edit().putString("messageToReadAppointments_"+messageToReadAppointments, b.getString("data_tarefa")).apply();
			}else if (b.containsKey( "messageToReadType0" )){//mensagem da categoria de notificações
				// A trainer push is shown here straight away rather than forwarded, so the field
				// stays null.
				messageToReadType0 = null;
				showMessageType0(this, b);
			}else{//mensagem da categoria de NOME DO PROFESSOR E MENSAGEm
				// Fallback for a push carrying Title, Professor and Mensagem; the dialog appears
				// only when all three are present, and other bundles show nothing.
				messageToReadTitle = null;
				String value = b.getString("Title");
				String valueProf = b.getString("Professor");
				String valueMensagem = b.getString("Mensagem");
				if ( !(value==null || valueProf==null || valueMensagem==null )){

					new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Notificação do "+ valueProf)
					.setMessage(value + "\n" + valueMensagem)
					.setPositiveButton("OK", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}
			}
		}
		// Firebase must be initialised before the token is read; a null token skips automatic
		// login and leaves the user on the login and register buttons.
		FirebaseApp.initializeApp(this);
		regid = FirebaseInstanceId.getInstance().getToken();

		Log.d("regid", "regid -> " + regid);
		if (regid !=null) {
			automaticLogin();
		}

        // Manual path: the login button opens the credential screen instead of using the stored
        // password.
        buttonLogin.setOnClickListener(new View.OnClickListener() {
 
            @Override
            public void onClick(View v) {
                // Switching to Login Screen
                Intent loginScreen = new Intent(getApplicationContext(), VirtualGymLoginActivity.class);
                startActivity(loginScreen);
            }
        });
        
        buttonRegist.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent registScreen = new Intent(getApplicationContext(), VirtualGymRegistActivity.class);
                startActivity(registScreen);
            }
        });  
        // Requests garbage collection after setup; the JVM is free to ignore it.
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
	protected void onResume() {
		super.onResume();
		// Reapplies the portrait lock on every return, because a configuration change can reset
		// the requested orientation.
		if( !ConstantsNew.tablet ){
			this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		}
	    SharedPreferences prefs = getSharedPreferences("com.virtualgym",
				Context.MODE_PRIVATE);
		// Any exception from registering is ignored; onPause unregisters the same receiver in the
		// same way.
		try{
		registerReceiver(mConnectionDetector, mIntentFilter);
		}catch (Exception e){
			
		}
	}
	
    
    
    
    /**
     * Logs in with no input only when a member name is stored, the automatic-login flag is set and
     * a password is stored. Otherwise it returns and the user picks login or register.
     */
    public void automaticLogin(){
    	PreferencesHelper preferencesHelper = new PreferencesHelper(this);
    	
    	// An empty stored name means no earlier successful login, so there is no profile to
    	// restore.
    	if (prefs.getString("nome", "").length()==0 || "FFitness".equals(""))
    		return;
    	
    	if (preferencesHelper.getBoolAutomaticLogin()==true && prefs.getString("password", "").length() > 0) {
   
			// Disables and hides the buttons while the request runs; both response handlers of
			// loginUser show and enable them again. Clearing the error fields stops startApp from
			// showing an old error.
			buttonLogin.setEnabled(false);
			errorMsg = null;
			errorTitle = null;
			try {
				progressBarLogin.setVisibility(View.VISIBLE);
				buttonRegist.setVisibility(View.INVISIBLE);
				buttonLogin.setVisibility(View.INVISIBLE);
			}
			catch (Exception e){}
			try {
				
				loginUser();
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    }
    
    
    /**
     * Static so other screens can refresh the labels after a language change. Weekday names go
     * into ConstantsNew, and menu titles go into MenuTitles fields from string resources, except
     * two titles that are fixed Portuguese text.
     */
    public static void getMenuTitles(Context context) {
    	
		String[] myResArray = context.getResources().getStringArray(R.array.days_list);
		ConstantsNew.WEEK_DAYS = new ArrayList<String>();
		ConstantsNew.WEEK_DAYS_ID = new HashMap<String, Integer>();
		// The first entry of days_list maps to -1, the second to 0, and so on, so each name maps
		// to its array position minus one.
		int i = -1;
		for (String s : myResArray) {
			ConstantsNew.WEEK_DAYS.add(s);
			ConstantsNew.WEEK_DAYS_ID.put(s, i);
			i++;
		}
    	MenuTitles.title_gamification = context.getString(R.string.title_gamification);
    	MenuTitles.title_Plano_Treino = context.getString(R.string.title_Plano_Treino);
    	MenuTitles.title_marcacoes = context.getString(R.string.title_marcacoes);
    	MenuTitles.title_Metas = context.getString(R.string.title_Metas);
    	MenuTitles.title_Notifications = context.getString(R.string.title_Notifications);
    	MenuTitles.title_Avaliacao_Fisica = context.getString(R.string.title_Avaliacao_Fisica);
    	MenuTitles.title_Mapa_de_Aulas = context.getString(R.string.title_Mapa_de_Aulas);
    	MenuTitles.title_Mapa_de_Aulas_fav = context.getString(R.string.title_Mapa_de_Aulas_fav);
    	MenuTitles.title_Lista_Suplementacao = context.getString(R.string.title_Lista_Suplementacao);
    	MenuTitles.title_Plano_Alimentar = context.getString(R.string.title_Plano_Alimentar);
    	MenuTitles.title_Lista_Compras = context.getString(R.string.title_Lista_Compras);
    	MenuTitles.title_info_pt = context.getString(R.string.title_info_pt);
    	MenuTitles.title_disp_pt = context.getString(R.string.title_disp_pt);
		MenuTitles.title_inquiries = context.getString(R.string.title_inquiries);
		MenuTitles.title_Definições = context.getString(R.string.title_Definições);
		MenuTitles.title_Sair= context.getString(R.string.title_Sair);
    	MenuTitles.title_Content = "Conteúdos";
    	MenuTitles.title_Content_Fav = context.getString(R.string.fav_content);
		MenuTitles.title_ShareApp= "Partilhar Aplicação";
    }
    
    @Override
	protected void onPause() {
		super.onPause();

		try {
			// Any exception is ignored, such as when the receiver was never registered because
			// registration failed in onResume.
			unregisterReceiver(mConnectionDetector);
		} catch (Exception e) {

		}
	}
    /**
     * Posts the stored username and password to loginUserClient. The asynchronous handler either
     * shows an error or saves the profile and calls startApp (or shows the update message).
     */
    public void loginUser() throws JSONException{
		// Resets the token helper's request counter before a fresh login.
		AccessTokenUtilities.maxRequest = 0;
		SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

		JSONObject jsonParams = new JSONObject();
		jsonParams.put("username", prefs.getString("username", ""));
		jsonParams.put("password", prefs.getString("password", ""));
		// Fixed client identifiers: the OS type code 6, the package name and newVersion 2 are sent
		// with every login.
		jsonParams.put("typeOS", 6);
		String androidPackageName = getPackageName();
		jsonParams.put("appNameID", androidPackageName);
		// Device id priority: Firebase token first, then the alternative token with type 2. With
		// neither, null is put, and org.json removes the key for a null value, so no deviceID is
		// sent.
		if (regid != null){
			jsonParams.put("deviceID", regid);
		}else {
			if (regidHMS != null) {
				jsonParams.put("deviceID",regidHMS);
				jsonParams.put("fk_idTiposTokenNotificacao", 2);
			}
			else{
				//adiciona regid null
				jsonParams.put("deviceID", regid);
			}
		}
		jsonParams.put("newVersion", 2);
		StringEntity entity = new StringEntity(jsonParams.toString(),"UTF-8");
		// Clears the current access token so this request is not sent with the previous session's
		// token; the new token is saved from the response.
		RestClient.currentToken = "";
		RestClient.postJson(this, Constants.BASE_URL, "apiUsers.php?method=loginUserClient", entity, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String stringResponse = "";
				try {
					stringResponse = new String(response, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The buttons come back on every response, success or failure, before the body is
				// examined.
				progressBarLogin.setVisibility(View.GONE);
				buttonRegist.setVisibility(View.VISIBLE);
				buttonLogin.setVisibility(View.VISIBLE);
				buttonLogin.setEnabled(true);
				String lastTrainingPlan = "";
				String lastTrainingPlanDate = "";
				SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
				SharedPreferences.Editor editorPrefs = prefs.edit();
				try {
					final JSONObject json = new JSONObject(stringResponse);
					// A success flag of 0 means rejected. With both message and newPackageName the
					// app has moved to another package, otherwise the credentials failed.
					if (Integer.parseInt(json.getString("successLoginUserClient")) == 0) {
						if (json.has("message") && json.has("newPackageName")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymMainLoginActivity.this);
							builder.setTitle(R.string.atention);
							builder.setMessage(json.getString("message"));
							builder.setPositiveButton(R.string.open_label,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											String url = null;
											try {
												url = "market://details?id="
														+ json.getString("newPackageName");
												Intent storeintent = new Intent(
														Intent.ACTION_VIEW,
														Uri.parse(url));
												storeintent
														.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
																| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
												getApplicationContext()
														.startActivity(
																storeintent);
											} catch (Exception e) {
												try {
													url = "https://play.google.com/store/apps/details?id="
															+ json.getString("newPackageName");
												} catch (JSONException e1) {
													e1.printStackTrace();
												}
												Intent storeintent = new Intent(
														Intent.ACTION_VIEW,
														Uri.parse(url));
												storeintent
														.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
																| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
												getApplicationContext()
														.startActivity(
																storeintent);
											}

											dialog.dismiss();
										}
									});
							builder.setCancelable(false);
							builder.show();
							// No login happens for a moved app; the non-cancellable dialog is the
							// only way forward.
							return;
						} else {
							// Removes the rejected password so the next launch does not retry
							// automatic login with it.
							editorPrefs.remove("password").commit();
							if (json.has("message")) {
								showAlertDialogMessage(
										getString(R.string.login_labels_13),
										json.getString("message"));
							} else {
								showAlertDialogMessage(
										getString(R.string.login_labels_13),
										getString(R.string.login_labels_14));
							}
							return;
						}
					} else {
						
						
						if (json.has("emojiIndisponivel")){
							LayoutUtilities.emojiIndisponivel = json.getInt("emojiIndisponivel");
							
						}
						
						if (json.has("languageProduction")){
							LayoutUtilities.languageProduction = json.getInt("languageProduction");
						}
						
						if (json.has("versaoMinima")) {
							
							try{
							// A non-numeric minimum version is ignored and leaves minVersion as it
							// was; versionCode is read only after a successful parse.
							minVersion = Integer.parseInt(json.getString("versaoMinima"));
							
							try {
								PackageInfo pInfo = getApplicationContext()
										.getPackageManager().getPackageInfo(
												getPackageName(), 0);
								version = pInfo.versionCode;
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
							}catch (NumberFormatException n){}
						}
						
						JSONArray getMobileMenuTitles = new JSONArray();
						if (json.has("getMobileMenuTitles")){
							getMobileMenuTitles = json.getJSONArray("getMobileMenuTitles");
						}
						// The visible menu list is rebuilt on each login. Each row must have
						// tagAndroid, descricao, webViewLink, iconName, active and showNPSInquiry,
						// or the JSONException path shows the login error.
						MenuTitles.menuToShow.clear();
						for (int i=0; i<getMobileMenuTitles.length(); i++) {

							JSONObject row = getMobileMenuTitles.getJSONObject(i);
							
							MenuTitles.updateTitle(row.getString("tagAndroid"), row.getString("descricao"), row.getString("webViewLink"), row.getString("iconName"));
								if (row.getInt("active") == 1) {
									MenuTitles.menuToShow.add(row.getString("descricao"));
								}
								if (row.getInt("showNPSInquiry") == 1) {
									MenuTitles.menuThatShowNps.add(row.getString("descricao"));
								}
						
						}

						// Keeps the NPS survey ids only while the server sends them, and removes
						// stale ids otherwise; openNPSOnLogin defaults to 0.
						if (json.has("questionariosNPS")) {
							JSONObject questionariosNPS =  json.getJSONObject("questionariosNPS");
							prefs.edit().putInt("idQuestionariosNPS", questionariosNPS.getInt("idQuestionarios")).apply();
							prefs.edit().putInt("idTipoQuestionarioNPS", questionariosNPS.getInt("idTipoQuestionario")).apply();
						} else {
							prefs.edit().remove("idQuestionariosNPS").apply();
							prefs.edit().remove("idTipoQuestionarioNPS").apply();
						}

						if (json.has("openNPSOnLogin")) {
							prefs.edit().putInt("openNPSOnLogin", json.getInt("openNPSOnLogin")).apply();
						} else {
							prefs.edit().putInt("openNPSOnLogin", 0).apply();
						}

						
						
						// Queued on editorPrefs; it reaches disk with the later commit calls on
						// that editor.
						editorPrefs.putString("accessToken", json.getString("token"));
						Log.d("RESTCLIENT", "accessToken received");
					
						
						
						 // Supplementation settings are required: a missing getSupplementationType
						 // object throws and ends in the error dialog. Commission mode "3" selects
						 // the new supplementation flow, and any other value turns it off.
						 String searchPattern = new JSONObject(stringResponse).getJSONObject("getSupplementationType").getString("fk_idModoComissionamentoSuplementacao");
						if(searchPattern.equals("3")){
							ConstantsNew.newSupplementation = true;
						}else{
							ConstantsNew.newSupplementation = false;
						}
						ConstantsNew.identificadorProzizNovo = new JSONObject(stringResponse).getJSONObject("getSupplementationType").getString("identificadorProzisNovo");

						ConstantsNew.serchPattern = new JSONObject(stringResponse).getJSONObject("getSupplementationType").getString("searchPattern");
						// For example, modules [{"idModulos":"2","active":"1"},
						// {"idModulos":"5","active":"0"}] add only "2", which Gson saves as ["2"].
						JSONArray json_EmployeeData_modulos = new JSONObject(stringResponse).getJSONArray("getModulesOfGym");
						for (int i=0; i<json_EmployeeData_modulos.length(); i++) {

							JSONObject employeeDataModulo = json_EmployeeData_modulos.getJSONObject(i);

							if(employeeDataModulo.getString("active").equals("1")){
								arrayModulos.add(employeeDataModulo.getString("idModulos"));
							}
						}
						Gson gson = new Gson();
						String jsonText = gson.toJson(arrayModulos);
						prefs.edit().putString("arrayModulos", jsonText).apply();
						JSONArray json_UserData = new JSONObject(stringResponse).getJSONArray("loginUserClient");

						// Each row overwrites the same fields, so with several rows the last one
						// wins. Every key read without has() is required; a missing one throws.
						for (int i=0; i<json_UserData.length(); i++) {

							JSONObject userData = json_UserData.getJSONObject(i);

							if(userData.has("nomePlano"))
								nomePlano = userData.getString("nomePlano");
							if(userData.has("dataFinalizacaoPlano"))
								dataFinalizacaoPlano = userData.getString("dataFinalizacaoPlano");
							if(userData.has("tipoPlanoTreino"))
								tipoPlanoTreino = userData.getString("tipoPlanoTreino");
							if(userData.has("esquema"))
								esquema = userData.getString("esquema");
							notificacaoDiaTreino = userData.getString("notificacaoDiaTreino");
							numSocio = userData.getString("numSocio");
							nome = userData.getString("nome");
							email = userData.getString("email");
							codigo = userData.getString("codigo");
							codigoPostalZip1 = userData.getString("codigoPostalZip1");
							codigoPostalZip2 = userData.getString("codigoPostalZip2");
							morada = userData.getString("morada");
							cidade = userData.getString("cidade");
							numeroTelemovel = userData.getString("numeroTelemovel");
							dataNascimentoCompleta = userData.getString("dataDeNascimentoCompleta");
							sexo = userData.getString("sexo");
							idade = userData.getString("idade");
							dataDeNascimento = userData.getString("dataDeNascimento");
							// Keys are the server's aggregate column names, used exactly as they
							// are written.
							id_planoTreino = userData.getString("MAX(id_planoTreino)");
							numEsquema = userData.getString("MAX(numEsquema)");
							numeroDeNotificacoes = userData.getString("numberUnreadNotifications");
							numeroDeQuetionarios = userData.getString("numUnreadedInquiries");
							countUnReaded = userData.getString("countUnReaded");
							gcmServico = userData.getString("gcm_reg_id");
							lastTrainingPlan = userData.getString("nomePlano");
							lastTrainingPlanDate = userData.getString("dataFinalizacaoPlano");
							gestorCliente = userData.getString("gestorCliente");
							editorPrefs.putString("numGestorCliente", userData.getString("numGestorCliente"));
							typeOfNutritionPlan = userData.getString("typeOfNutritionPlan");
							editorPrefs.putString("shareLink", userData.getString("linkPartilha"));
							editorPrefs.putString("shareLinkMsg", userData.getString("linkPartilhaMensagem"));
							editorPrefs.putInt("fk_idStatusClientes", userData.getInt("fk_idStatusClientes"));
							
							// The server sends no plan as the text "null", which clears both plan
							// id and scheme number, so the stored plan keys are removed further
							// down.
							if(id_planoTreino.equalsIgnoreCase("null")){
								id_planoTreino = null;
								numEsquema = null;
							}
							// The stored registration id is dropped when it no longer matches the
							// server's, so it gets registered again.
							if (!prefs.getString(PROPERTY_REG_ID, "").equals(userData.getString("gcm_reg_id"))){
								editorPrefs.remove(PROPERTY_REG_ID).apply();
							}
							// The gym for reservations is set only once; a later user choice is
							// not overwritten by the next login.
							if (!prefs.contains("lastOpenReservesGym")){
								prefs.edit().putInt("lastOpenReservesGym", userData.getInt("fk_idGinasio")).apply();
							}
							prefs.edit().putInt("isPT", userData.getInt("isPT")).apply();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					errorTitle = getString(R.string.login_labels_13);
					errorMsg = getString(R.string.login_labels_14);
					showAlertDialogMessage(errorTitle, errorMsg);
					return;
				}

				Log.i("", prefs.getString("numSocio", ""));
				Log.i("", numSocio);
				// prefs still holds the previous member here, because the new numSocio is only
				// queued. When the member changes, the old registration id and last-plan keys are
				// removed.
				if (!prefs.getString("numSocio", "").equalsIgnoreCase(numSocio)){
					prefs.edit().remove(PROPERTY_REG_ID).commit();
					prefs.edit().remove("LastTrainingPlan").commit();
					prefs.edit().remove("LastTrainingPlanDate").commit();
				}

				editorPrefs.putString("numSocio", numSocio);
				editorPrefs.putString("email", email);
				editorPrefs.putString("nome", nome);
				editorPrefs.putString("codigo", codigo);
				editorPrefs.putString("sexo", sexo);
				editorPrefs.putString("notificacaoDiaTreino", notificacaoDiaTreino);
				editorPrefs.putString("idade", idade);
				editorPrefs.putString("dataDeNascimento", dataDeNascimento);
				editorPrefs.putString("codigoPostalZip1", codigoPostalZip1);
				editorPrefs.putString("codigoPostalZip2", codigoPostalZip2);
				editorPrefs.putString("morada", morada);
				editorPrefs.putString("cidade", cidade);
				editorPrefs.putString("numeroTelemovel", numeroTelemovel);
				editorPrefs.putString("dataNascimentoCompleta", dataNascimentoCompleta);
				editorPrefs.putString("typeOfNutritionPlan",typeOfNutritionPlan);
				
				
				// Plan keys are stored only when both ids are present; otherwise every plan and
				// last-plan key, menu copies included, is removed.
				if(numEsquema!=null&&id_planoTreino!=null){
					
					editorPrefs.putString("id_planoTreino", id_planoTreino);
					editorPrefs.putString("numEsquema", numEsquema);
				}else {
					editorPrefs.remove("numEsquema").commit();
					editorPrefs.remove("id_planoTreino").commit();
					editorPrefs.remove("LastTrainingPlanDate").commit();
					editorPrefs.remove("LastTrainingPlan").commit();
					editorPrefs.remove("LastTrainingPlanDateMenu").commit();
					editorPrefs.remove("LastTrainingPlanMenu").commit();
					
				}
				editorPrefs.putString("gestorClienteMenu", gestorCliente);
				// Counters above 99 are stored as the label "99+". For example, 150 gives "99+"
				// and 42 gives "42".
				if (Integer.parseInt(numeroDeNotificacoes) > 99){
					editorPrefs.putString("numNotificacoes", "99+");
				}else {
					editorPrefs.putString("numNotificacoes", numeroDeNotificacoes);
				}
				if (Integer.parseInt(numeroDeQuetionarios) > 99){
					editorPrefs.putString("numInquiries", "99+");
				}else {
					editorPrefs.putString("numInquiries", numeroDeQuetionarios);
				}
				if (Integer.parseInt(countUnReaded) > 99){
					editorPrefs.putString("numUnreadedPlans", "99+");
				}else {
					editorPrefs.putString("numUnreadedPlans", countUnReaded);
				}

				// The last plan is stored only when its name is non-empty and not the text "null".
				// Its date is turned from day/month/year with slashes into the same fields joined
				// by hyphens, and a parse failure only logs and skips these keys.
				if(lastTrainingPlan.length()>0 && lastTrainingPlan!=null &&!lastTrainingPlan.equals("null")){
					try{

					
						SimpleDateFormat curFormater = new SimpleDateFormat("dd/MM/yyyy");
						Date dateObj = curFormater.parse(lastTrainingPlanDate);
						SimpleDateFormat postFormater = new SimpleDateFormat("dd-MM-yyyy");
						lastTrainingPlanDate = postFormater.format(dateObj);
						editorPrefs.putString("LastTrainingPlanDate", lastTrainingPlanDate);
						editorPrefs.putString("LastTrainingPlan", lastTrainingPlan);

						editorPrefs.putString("LastTrainingPlanDateMenu", lastTrainingPlanDate);
						editorPrefs.putString("LastTrainingPlanMenu", lastTrainingPlan);

					}
					catch(Exception e)
					{
						Log.i("Exception : ",e.getMessage());
					}
				}
	
				
				// Writes everything queued on the editor before MainActivity reads it.
				editorPrefs.commit();
				// An installed versionCode below the server minimum shows the update message
				// instead of entering the app.
				if (version < minVersion) {
					new UpdateUtilities(VirtualGymMainLoginActivity.this).showUpdateMessage();
				} else {
					startApp();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				// Network or HTTP failure: restores the buttons and shows the no-connection
				// dialog; stored credentials are kept for the next try.
				progressBarLogin.setVisibility(View.GONE);
				buttonRegist.setVisibility(View.VISIBLE);
				buttonLogin.setVisibility(View.VISIBLE);
				buttonLogin.setEnabled(true);
				showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
			}
		});
    }
    /**
     * Opens MainActivity and passes on whichever notification target onCreate recorded, plus the
     * plan fields from the login response, then closes this screen.
     */
    public void startApp(){
    	Intent mainScreen = new Intent(getApplicationContext(), MainActivity.class);
		mainScreen.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (messageToRead != null){
			mainScreen.putExtra("messageToRead", messageToRead);
		}
		if (messageToReadAppointments != null){
			mainScreen.putExtra("messageToReadAppointments", messageToReadAppointments);
		}
		if (idResgatePremiosSocio != null){

			mainScreen.putExtra("idResgatePremiosSocio", idResgatePremiosSocio);
			if (fk_idTipoLevantamento != null){
				mainScreen.putExtra("fk_idTipoLevantamento", fk_idTipoLevantamento);
			}
		}
		if (idConteudosMedia != null){
			mainScreen.putExtra("idConteudosMedia", idConteudosMedia);
		}
		// The group-activity target is passed on only when all three of its values are present,
		// the same condition onCreate used to store them.
		if (fk_idFuncionariosAtividadesGrupo != null && data_atividade != null && Message != null){

			mainScreen.putExtra("fk_idFuncionariosAtividadesGrupo", fk_idFuncionariosAtividadesGrupo);
			mainScreen.putExtra("data_atividade", data_atividade);
			mainScreen.putExtra("Message", Message);
		}
		if (fk_idQuestionarios != null){
			mainScreen.putExtra("fk_idQuestionarios", fk_idQuestionarios);
		}
		if (messageDialogNotificacao != null){
			mainScreen.putExtra("messageDialogNotificacao", messageDialogNotificacao);


		}

		if (mainActivityExists){
			mainScreen.putExtra("baseActivity", "mainActivityExist");
		}
		mainScreen.putExtra("nomePlano", nomePlano);
		mainScreen.putExtra("dataFinalizacaoPlano", dataFinalizacaoPlano);
		mainScreen.putExtra("tipoPlanoTreino", tipoPlanoTreino);
		mainScreen.putExtra("esquema", esquema);

    	// setFlags replaces the flags added above, so the new task is started with CLEAR_TASK and
    	// MainActivity becomes the only activity in it.
    	mainScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
   	 	startActivity(mainScreen);
		finish();
		// Shows an error only if one was set after automaticLogin cleared the fields.
		if (errorMsg != null) {
			showAlertDialogMessage(errorTitle, errorMsg);
		}
    }
    /**
     * Ok only closes the dialog. Any exception from show is swallowed, so callers on response
     * paths never fail because of the dialog.
     */
    private void showAlertDialogMessage(String title, String message){
		
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);	
		builder.setTitle(title);
		builder.setMessage(message);		
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		AlertDialog alertDialog = builder.create();
		try{
		 alertDialog.show();
		}catch(Exception e){
			
		}
	}
    
	/**
	 * A trainer's push (type 0) as its notification hands it on: "2" asks whether to block these
	 * pushes, "1" shows the trainer's message with Ok and Block. MainActivity shows it the same way.
	 */
	public static void showMessageType0(final Activity activity, Bundle b) {
		NotificationManager nMgr;
		Context ns = activity.getBaseContext();
		nMgr = (NotificationManager) ns.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears every notification of the app before showing the message the user opened.
		nMgr.cancelAll();
		// Only the values "2" and "1" show something; any other value shows no dialog. Removing
		// the extra stops a later read of the same intent from showing the dialog again.
		if (b.get("messageToReadType0").equals("2")){
			activity.getIntent().removeExtra("messageToReadType0");
			createDialogBlockNotifications(activity, activity.getString(R.string.login_labels_3) , activity.getString(R.string.login_labels_4));
		}
		else if (b.get("messageToReadType0").equals("1")){
			activity.getIntent().removeExtra("messageToReadType0");
			String value = b.getString("messageNot");
			String valueProf = b.getString("profNot");
			new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(String.format(activity.getString(R.string.login_labels_5), valueProf))
					.setMessage(value)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// nao fazer nada
							Log.i("TAG", "Não fazer nada");
						}

					})
					.setNegativeButton(R.string.block,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									createDialogBlockNotifications(activity, activity.getString(R.string.login_labels_3),activity.getString(R.string.login_labels_4));

								}
							}).show();
		}
	}

    /**
     * Static confirm dialog: Yes sends the request that turns off training-day notifications, No
     * only closes it.
     */
    public static void createDialogBlockNotifications(final Activity activity, String title, String msg){ 
		new AlertDialog.Builder( activity)
		        .setIcon(android.R.drawable.ic_dialog_alert)
		        .setTitle(title)
		        .setMessage(msg)
		        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
                        try {
                            NotificacaoDiaTreino(activity);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

		        })
		        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            }
		        })
		    .show();
		   
		}
    /**
     * Posts the member number from preferences with notificacaoDiaTreino 0. If no number is
     * stored, null is put, which removes the key. A progress dialog covers the request until
     * either handler dismisses it.
     */
    private static void NotificacaoDiaTreino(final Activity activity) throws JSONException {

		final ProgressDialog progressDialog = ProgressDialog.show(activity, "", activity.getString( R.string.login_labels_9 ));		
		
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("numSocio", activity.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("numSocio", null));
		jsonParams.put("notificacaoDiaTreino", 0);


		StringEntity entity = new StringEntity(jsonParams.toString(),"UTF-8");
		
		Log.d("asd", Constants.BASE_URL+"apiPushNotifications.php?method=addClientGCM");
		// Clears the current token before the call, as loginUser does.
		RestClient.currentToken = "";
		RestClient.postJson(activity, Constants.BASE_URL, "apiUsers.php?method=notificationsOfTrainingDay", entity, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String stringResponse = "";
				try {
					stringResponse = new String(response, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				try {
					
					String jsonData = new JSONObject(stringResponse).getString("successNotificationsOfTrainingDay");
									
					// Result 1 stores "0" locally so the saved setting matches the server; 0 shows
					// a failure toast; other values show nothing.
					if (Integer.parseInt(jsonData) == 1) {
						
						SharedPreferences prefs = activity.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
						prefs.edit().putString("notificacaoDiaTreino", String.valueOf(0)).commit();
						Toast.makeText(activity, R.string.login_labels_10, Toast.LENGTH_LONG).show();
		
					
					} else if(Integer.parseInt(jsonData) == 0){
						Toast.makeText(activity, R.string.login_labels_11, Toast.LENGTH_LONG).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// A network failure leaves the local setting unchanged and only shows a toast.
				Toast.makeText(activity, R.string.login_labels_12, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Looks at the most recent task only (at most one entry) and returns true when its base
	 * activity's short name contains navigationdrawer.MainActivity. Any Throwable, including a
	 * missing task field, is logged and gives false.
	 */
	public Boolean checkIfExistMainActivityOnStack(){

		try{
			ActivityManager am = (ActivityManager)getApplicationContext().getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> alltasks = am.getRunningTasks(1);
			for (ActivityManager.RunningTaskInfo aTask : alltasks) {
				Log.i("login activity =", "===============================");
				Log.i("login activity =", "aTask.baseActivity: " + aTask.baseActivity.flattenToShortString());
				Log.i("login activity =", "aTask.baseActivity: " + aTask.baseActivity.getClassName());
				Log.i("login activity =", "aTask.topActivity: " + aTask.topActivity.flattenToShortString());
				Log.i("login activity =", "aTask.topActivity: " + aTask.topActivity.getClassName());
				Log.i("login activity =", "===============================");

				if (aTask.baseActivity.flattenToShortString().contains("navigationdrawer.MainActivity")) {

					return true;

				}
			}
		}catch(Throwable t){
			Log.i("MAINACTIVITY", "Throwable caught: " + t.getMessage(), t);
		}
		return false;
	}
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Requests garbage collection as the screen is destroyed; the JVM may ignore it.
        System.gc();
        Runtime.getRuntime().gc();
    }
        
        /**
         * Reacts to connectivity broadcasts while the screen is resumed: losing the network shows
         * an error dialog and disables the login button, and any broadcast without the
         * no-connectivity flag enables it again.
         */
        protected class ConnectionDetector extends BroadcastReceiver {

			

			@Override
			public void onReceive(Context context, Intent intent) {
				boolean noConnectivity = intent.getBooleanExtra(
						ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				if (noConnectivity) {
					android.util.Log.i("Test", "No connection");
					
					showAlertDialogMessage("Erro", "Lamentamos mas o seu smartphone não possui ligação à internet.");
					buttonLogin.setEnabled(false);
				} else {
					buttonLogin.setEnabled(true);
				}

			}
		}
		
		
	
    
    
    
}
