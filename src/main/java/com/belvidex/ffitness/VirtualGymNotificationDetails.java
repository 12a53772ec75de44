/*
 * Shows the messages of one notification, or of a whole subject thread, in a RecyclerView. The
 * rows come from a REST endpoint and expand one at a time; each has a swipe-to-delete button.
 * onCreate reads the caller's extras, binds the views and calls makeRequest, which picks the by-id
 * or by-subject load depending on whether the subject id is the text "null". Each response handler
 * fills notificacoes and passes it to setAdapter. A rejected access token stores a code in
 * requestToReload so that onTokenChange can rerun the same request. Menu actions and a sent reply
 * report back to the calling activity through setResult before finishing.
 */
package com.belvidex.ffitness;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.LayoutRes.SwipeController;
import com.belvidex.LayoutRes.SwipeControllerButtonHandler;
import com.belvidex.ffitness.library.ConstantsNew;
import com.belvidex.ffitness.library.LayoutUtilities;
import com.belvidex.ffitness.library.ListaPlanoTreino;
import com.belvidex.ffitness.library.MenuTitles;
import com.belvidex.ffitness.library.RestClient;
import com.belvidex.ffitness.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.ffitness.library.tokenObserver.Subject;
import com.belvidex.ffitness.library.tokenObserver.TokenObserver;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TokenObserver so the activity can be told when a token renewal ends. requestToReload
 * and itemToReload hold enough state to repeat whichever request was rejected.
 */
public class VirtualGymNotificationDetails extends AppCompatActivity implements TokenObserver {

    static final int DATE_DIALOG_ID = 100;

    /**
     * Rebuilt as a new empty list by each load. The same list object is handed to the adapter, so
     * swipe positions in HiddenMenuButton index straight into it.
     */
    private ArrayList<NotificationDetails> notificacoes;
    /**
     * Hidden unless onCreate finds both a counterpart nickname and a subject id that are not the
     * text "null".
     */
    private LinearLayout responderLinearLayout;

    /**
     * Most of these come from Intent extras. Absent values arrive as the literal text "null",
     * which is what the comparisons in this class test for, rather than Java null.
     */
    private String assunto, clientManager, clientManagerNum, errorTitle, errorMsg, username, fk_idFuncionarioMensagens, fk_idFuncionarioMensagensAssunto,
    nickname, gymName, numFuncionario, socioParaFunc, statusLeitura, numSocio;

    /**
     * Set only from the "filtroArchives" extra. It switches the menu icon between archive and
     * unarchive.
     */
    private Boolean filtroArchives;

    /**
     * Preferences file "com.virtualgym". deleteConversationRequest reads the member number from it
     * to decide which side of a message is deleting.
     */
    SharedPreferences prefs;

    private TextView textViewGestorCliente;

    private TextView textViewAssunto, textviewFinalizarTreino;


    private EditText editTextAssunto, editTextEmail, editTextMensagem;
    private Button bt_loginForgotPassword, bt_sendForgotPassword;

    private ProgressBar progressBar;
    private ProgressDialog progressDialog;

    private RecyclerView listViewNotifications;
    private CustomRecyclerViewAdapter adapter;
    LinearLayoutManager linearLayoutManager;

    private Subject mAccessTokenUtilities;
    /**
     * Which request to repeat after a token renewal: 1 is the by-id load, 2 the by-subject load, 3
     * the delete of itemToReload. Null means nothing is pending.
     */
    private Integer requestToReload = null;
    NotificationDetails itemToReload;


    /**
     * The caller must supply "nickname" and "fk_idFuncionarioMensagensAssunto" as strings, because
     * both are compared with equals. A missing extra gives null and the comparison throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait; tablets may rotate. onResume applies the same lock again.
        if(!ConstantsNew.tablet){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.notification_details);

        Bundle b = getIntent().getExtras();

        assunto = b.getString("assunto");

        fk_idFuncionarioMensagens = b.getString("fk_idFuncionarioMensagens");
        fk_idFuncionarioMensagensAssunto = b.getString("fk_idFuncionarioMensagensAssunto");
        clientManagerNum = b.getString("clientManagerNum");
        numFuncionario = b.getString("numFuncionario");
        nickname = b.getString("nickname");
        socioParaFunc = b.getString("socioParaFunc");
        statusLeitura = b.getString("statusLeitura");
        // getBoolean falls back to false when the extra is absent, so the archive icon is shown by
        // default.
        filtroArchives = b.getBoolean("filtroArchives");


        prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        numSocio = prefs.getString("numSocio","");

        // importarAssets must run first: makeRequest writes textViewAssunto, and the next check
        // uses responderLinearLayout. Both would still be null without it.
        importarAssets();
        // The load is asynchronous, so the list is only filled later, in the HTTP callback. The
        // code below runs before any rows exist.
        makeRequest();


        if (!nickname.equals("null") && !fk_idFuncionarioMensagensAssunto.equals("null")) {
            responderLinearLayout.setVisibility(View.VISIBLE);
        }


        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.details_label);

        // Opens the reply composer. Its result comes back through onActivityResult.
        textviewFinalizarTreino.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResponseActivity(v);
            }
        });

    }

    /**
     * A subject id of "null" means a single message with no subject: it is fetched by
     * fk_idFuncionarioMensagens under a "no subject" label. Otherwise the decoded subject is shown
     * and the whole thread is fetched. This is also called after a successful delete to reload the
     * rows.
     */
    public void makeRequest() {
        if (fk_idFuncionarioMensagensAssunto.equals("null")) {
            textViewAssunto.setText(R.string.no_subject);
            getAllDetailsOfNotification();
        } else {
            // The subject goes through the same decodeFromNonLossyAscii step that onBindViewHolder
            // applies to message bodies.
            textViewAssunto.setText(LayoutUtilities.decodeFromNonLossyAscii(assunto));
            getAllDetailsOfNotificationBySubject();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!ConstantsNew.tablet){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The single archive item toggles: when the screen was opened from the archive filter it shows
     * the unarchive icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notifications_details_menu, menu);
        if (filtroArchives) {
            menu.findItem(R.id.itemArchive).setIcon(R.drawable.unarchive);
        } else {
            menu.findItem(R.id.itemArchive).setIcon(R.drawable.archive);
        }
        return true;
    }

    /**
     * None of these actions sends a request from here. Delete and archive ask for confirmation
     * first. Then each action sets a distinct result code for the calling activity and finishes.
     * Home finishes without setting a new result. Mark-unread sets its result and then also passes
     * the item to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Integer id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.itemDelete) {
            // setCancelable(false) means only Yes or Cancel can close the dialog; back and outside
            // taps do not.
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // Título da AlertDialog
            alertDialogBuilder.setTitle(R.string.eliminate_consersation_confirmation_dialog_title);

            // Icone da AlertDialog
            alertDialogBuilder.setIcon(android.R.drawable.ic_delete);
            // Mensagem da AlertDialog
            alertDialogBuilder
                    .setMessage(R.string.eliminate_consersation_confirmation_dialog_message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // This will be returned to Activity
                            // from where Activity was invoked'

                            Intent returnIntent = new Intent();
                            // The result Intent carries no extras; the result code alone tells the
                            // caller that delete was chosen.
                            setResult(ConstantsNew.SEND_NOTIFICATION_REQUEST_DELETE_NOTIFICATION, returnIntent);
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            // Cria a AlertDialog
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else if (id == R.id.itemArchive) {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // Título da AlertDialog
            alertDialogBuilder.setTitle(R.string.archive_consersation_confirmation_dialog_title);

            // Icone da AlertDialog
            alertDialogBuilder.setIcon(android.R.drawable.ic_delete);
            // Mensagem da AlertDialog
            alertDialogBuilder
                    .setMessage(R.string.archive_consersation_confirmation_dialog_message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // This will be returned to Activity
                            // from where Activity was invoked'
                            Intent returnIntent = new Intent();
                            // Both this branch and mark-unread attach the notifications menu title
                            // under "result_selected_item_Notifications".
                            returnIntent.putExtra("result_selected_item_Notifications", getString(R.string.title_Notifications));
                            setResult(ConstantsNew.SEND_NOTIFICATION_REQUEST_ARCHIVE_NOTIFICATION, returnIntent);
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            // Cria a AlertDialog
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            // Mark-unread acts at once, with no confirmation dialog.
            if (id == R.id.itemMarkUnReaded) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result_selected_item_Notifications", getString(R.string.title_Notifications));
                setResult(ConstantsNew.SEND_NOTIFICATION_REQUEST_MARK_UNREADED_NOTIFICATION, returnIntent);
                finish();
            }
            return super.onOptionsItemSelected(item);
        }

        return true;
    }



    /**
     * Loads the message with id fk_idFuncionarioMensagens. It shows a progress dialog and replaces
     * notificacoes with a fresh list. It also counts the unread entries and stores that count
     * under "numNotificacoes" before showing the rows.
     */
    private void getAllDetailsOfNotification() {
        // Kept in a field because the token-renewal path hands this dialog to generateAccessToken
        // instead of dismissing it.
        progressDialog = ProgressDialog.show(VirtualGymNotificationDetails.this, "", getString(R.string.group_classes_1));

        notificacoes = new ArrayList<NotificationDetails>();
        RequestParams params = new RequestParams();
        params.put("fk_idFuncionarioMensagens", fk_idFuncionarioMensagens);
        // RestClient.currentToken is static and shared, so it is refreshed from preferences just
        // before each call. With no stored token it falls back to the text "accessToken".
        RestClient.currentToken = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");

        RestClient.get("apiUsers.php?method=getAllNotificationDetails", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String stringResponse = "";
                try {
                    // Java guarantees UTF-8 support, so this catch is not reached. If it were,
                    // stringResponse would stay empty and both JSON parses below would fail.
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jObject = new JSONObject(stringResponse);
                    // A body "status" outside 200–299 is treated as a token rejection. For
                    // example, status 401 registers this observer, records request 1 and starts a
                    // renewal. The return skips the normal parsing, and the progress dialog is
                    // handed on rather than dismissed here.
                    if (jObject.has("status") &&
                            (jObject.getInt("status") < 200 || jObject.getInt("status") > 299)) {
                        // invalid token is confirmed
                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        mAccessTokenUtilities.registerObserver(VirtualGymNotificationDetails.this);
                        requestToReload = 1;
                        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymNotificationDetails.this, getApplicationContext(), progressDialog);
                        return;
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is only logged here. It then fails again in the next
                    // block, which dismisses the dialog.
                    e.printStackTrace();
                }

                try {
                    JSONObject json = new JSONObject(stringResponse);
                    // A zero success flag shows an alert; its Ok button closes the screen.
                    if (Integer.parseInt(json.getString("successGetAllNotificationDetails")) == 0) {
                        progressDialog.dismiss();
                        showAlertDialogMessageOk(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                    } else {
                        JSONArray json_arrayData = new JSONObject(stringResponse).getJSONArray("getAllNotificationDetails");
                        NotificationDetails newNotif;
                        SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

                        // Counts entries whose statusLeitura is "0". For example, three messages
                        // with statuses "1", "0", "0" store "2".
                        int not = 0;

                        // Every entry must carry all fifteen keys. A missing one throws
                        // JSONException, which jumps to the catch below: the dialog is dismissed,
                        // the list stays partly filled and no adapter is set.
                        for (int i = 0; i < json_arrayData.length(); i++) {
                            JSONObject json_data = json_arrayData.getJSONObject(i);

                            newNotif = new NotificationDetails(
                                    json_data.getString("id_funcionarios_mensagens"),
                                    json_data.getString("data_registo"),
                                    json_data.getString("mensagem"),
                                    json_data.getString("numFuncionarioRemetente"),
                                    json_data.getString("nicknameRemetente"),
                                    json_data.getString("numFuncionarioDestino"),
                                    json_data.getString("nicknameDestino"),
                                    json_data.getString("numSocioRemetente"),
                                    json_data.getString("nomeSocioRemetente"),
                                    json_data.getString("numSocioDestino"),
                                    json_data.getString("nomeSocioDestino"),
                                    json_data.getString("statusLeitura"),
                                    json_data.getString("fk_idFuncionarioMensagensAssunto"),
                                    json_data.getString("deletedByRemetente"),
                                    json_data.getString("deletedByDestino")
                            );
                            notificacoes.add(newNotif);

                            if (json_data.getString("statusLeitura").equals("0")) {
                                not++;
                            }

                        }

                        // commit writes synchronously, so the new count is saved before the rows
                        // are shown.
                        SharedPreferences.Editor editorPrefs = prefs.edit();
                        editorPrefs.putString("numNotificacoes", Integer.toString(not));
                        editorPrefs.commit();

                        setAdapter(notificacoes);
                        progressDialog.dismiss();

                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            // Covers network errors and HTTP error statuses. The alert's Ok button closes the
            // screen.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                progressDialog.dismiss();
                showAlertDialogMessageOk(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
            }
        });

    }


    /**
     * Loads every message of subject fk_idFuncionarioMensagensAssunto for the stored member
     * number. Unlike the by-id load, it also reads "media" and "mediaType" into each row and does
     * not update "numNotificacoes".
     */
    private void getAllDetailsOfNotificationBySubject() {
        progressDialog = ProgressDialog.show(VirtualGymNotificationDetails.this, "", getString(R.string.group_classes_1));

        notificacoes = new ArrayList<NotificationDetails>();
        RequestParams params = new RequestParams();
        SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

        params.put("fk_idFuncionarioMensagensAssunto", fk_idFuncionarioMensagensAssunto);
        // The member number is read from preferences again here rather than from the numSocio
        // field; both use the same key and the same "" default.
        params.put("fk_numSocio", prefs.getString("numSocio", ""));
        RestClient.currentToken = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");

        RestClient.get("apiUsers.php?method=getAllNotificationDetailsOfClientBySubject", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String stringResponse="";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jObject = new JSONObject(stringResponse);
                    if (jObject.has("status") &&
                            (jObject.getInt("status") < 200 || jObject.getInt("status") > 299)) {
                        // invalid token is confirmed
                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        mAccessTokenUtilities.registerObserver(VirtualGymNotificationDetails.this);
                        // Code 2 makes onTokenChange repeat the by-subject load once a new token
                        // arrives.
                        requestToReload = 2;
                        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymNotificationDetails.this, getApplicationContext(), progressDialog);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject json = new JSONObject(stringResponse);
                    // Here finish() is called right after the alert is shown, so the activity
                    // closes without waiting for Ok.
                    if (Integer.parseInt(json.getString("successGetAllNotificationDetailsBySubject")) == 0) {

                        progressDialog.dismiss();
                        showAlertDialogMessageOk(getString(R.string.no_comunication), getString(R.string.notification_1));
                        finish();

                    } else {

                        JSONArray json_arrayData = new JSONObject(stringResponse).getJSONArray("getAllNotificationDetailsBySubject");
                        NotificationDetails newNotif;
                        for (int i = 0; i < json_arrayData.length(); i++) {
                            JSONObject json_data = json_arrayData.getJSONObject(i);
                            newNotif = new NotificationDetails(
                                    json_data.getString("id_funcionarios_mensagens"),
                                    json_data.getString("data_registo"),
                                    json_data.getString("mensagem"),
                                    json_data.getString("numFuncionarioRemetente"),
                                    json_data.getString("nicknameRemetente"),
                                    json_data.getString("numFuncionarioDestino"),
                                    json_data.getString("nicknameDestino"),
                                    json_data.getString("numSocioRemetente"),
                                    json_data.getString("nomeSocioRemetente"),
                                    json_data.getString("numSocioDestino"),
                                    json_data.getString("nomeSocioDestino"),
                                    json_data.getString("statusLeitura"),
                                    json_data.getString("fk_idFuncionarioMensagensAssunto"),
                                    json_data.getString("deletedByRemetente"),
                                    json_data.getString("deletedByDestino")
                            );
                            // "media" and "mediaType" are required keys in this response. getInt
                            // also requires mediaType to be numeric, otherwise JSONException ends
                            // the loop.
                            String media = json_data.getString("media");
                            Integer mediaType = json_data.getInt("mediaType");

                                // A media value of "null" is stored as an empty string, so a
                                // missing attachment shows up as "".
                                if (!media.equals("null")) {
                                    newNotif.media = media;
                                } else {
                                    newNotif.media = "";
                                }
                                newNotif.mediaType = mediaType;

                                notificacoes.add(newNotif);


                        }

                        setAdapter(notificacoes);
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                progressDialog.dismiss();
                showAlertDialogMessageOk(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
            }
        });

    }


    /**
     * Binds the views the rest of the class touches. It must run after setContentView and before
     * makeRequest.
     */
    public void importarAssets() {

        listViewNotifications = (RecyclerView) findViewById(R.id.listNotifications);
        responderLinearLayout = (LinearLayout) findViewById(R.id.responderLinearLayout);
        textViewAssunto = (TextView) findViewById(R.id.textViewAssunto);
        textviewFinalizarTreino = (TextView) findViewById(R.id.textviewFinalizarTreino);
    }

    /**
     * The Ok button always finishes the activity. The dialog stays cancelable, so back closes it
     * and the screen stays open.
     */
    private void showAlertDialogMessageOk(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alertDialog = builder.create();

        alertDialog.show();

    }

    /**
     * Only a successful send from the reply screen matters here; other request or result codes are
     * ignored. The thread is reloaded through the same branch makeRequest uses, and SUCCESS is set
     * so that the caller also learns something changed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ConstantsNew.SEND_NOTIFICATION_REQUEST_CODE) {
            if (resultCode == ConstantsNew.SEND_NOTIFICATION_REQUEST_SUCCESS) {
                if (fk_idFuncionarioMensagensAssunto.equals("null")) {
                    textViewAssunto.setText(R.string.no_subject);
                    getAllDetailsOfNotification();
                } else {
                    textViewAssunto.setText(LayoutUtilities.decodeFromNonLossyAscii(assunto));
                    getAllDetailsOfNotificationBySubject();
                }

                Intent returnIntent = new Intent();
                returnIntent.putExtra("result_selected_item_Notifications", MenuTitles.title_Notifications);
                setResult(ConstantsNew.SEND_NOTIFICATION_REQUEST_SUCCESS, returnIntent);
            }
        }
    }


    /**
     * The counterpart nickname is passed under the "clientManager" key, along with the subject id
     * and raw subject, so the reply joins the same thread.
     */
    public void sendResponseActivity(View v) {

        Intent secondActivity = new Intent(getApplicationContext(), VirtualGymNotificationSendNew.class);

        secondActivity.putExtra("clientManager", nickname);
        secondActivity.putExtra("clientManagerNum", clientManagerNum);
        secondActivity.putExtra("fk_idFuncionarioMensagensAssunto", fk_idFuncionarioMensagensAssunto);
        secondActivity.putExtra("assunto", assunto);

        startActivityForResult(secondActivity, ConstantsNew.SEND_NOTIFICATION_REQUEST_CODE);

    }


    public static String extractUrls(String input) {

        List<String> result = new ArrayList<String>();
        String regex1 = "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";
        String regex2= "((www.)+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";


        Pattern pattern = Pattern.compile(regex2, Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(input);
        while (m.find()) {
            result.add(input.substring(m.start(0), m.end(0)));
        }
        // Deduplicating matters: a repeated address replaced twice would gain the prefix twice, or
        // be wrapped in nested anchors.
        Set<String> unique = new HashSet<String>(result);
        for (String key : unique) {
            if(!key.contains("https://")){
                input = input.replace(key,  "https://" + key);
            }
        }

        // Loops because one replacement can expose another doubled scheme. It stops once none of
        // the three pairs remain.
        while(input.contains("https://https://") || input.contains("https://http://") || input.contains("http://https://")){
            input = input.replace("https://https://", "https://");
            input = input.replace("https://http://", "http://");
            input = input.replace("http://https://", "http://");
        }



        pattern = Pattern.compile(regex1, Pattern.CASE_INSENSITIVE);
        m = pattern.matcher(input);

        result = new ArrayList<String>();

            while (m.find()) {
                result.add(input.substring(m.start(0), m.end(0)));
            }
            unique = new HashSet<String>(result);

            for (String key : unique) {
                String link = "<b><a href=" + key + ">" + key + "</a></b>";
                input = input.replace(key, link);
            }


        // The newline step runs last, so <br/> is never inside a matched address, and the result
        // can go straight to Html.fromHtml.
        return input.replace("\n", "<br/>");

    }


    /**
     * One message row, with every value kept as the server's text and "null" for absent ones.
     * media and mediaType are set only by the by-subject load and stay null after the by-id load.
     */
    public class NotificationDetails {

        public String id_funcionarios_mensagens,
                data_registo,
                mensagem,
                numFuncionarioRemetente,
                nicknameRemetente,
                numFuncionarioDestino,
                nicknameDestino,
                numSocioRemetente,
                nomeSocioRemetente,
                numSocioDestino,
                nomeSocioDestino,
                statusLeitura,
                fk_idFuncionarioMensagensAssunto,
                deletedByRemetente,
                deletedByDestino;

        public String media;
        public Integer mediaType;


        public NotificationDetails(String id_funcionarios_mensagens,
                                   String data_registo,
                                   String mensagem,
                                   String numFuncionarioRemetente,
                                   String nicknameRemetente,
                                   String numFuncionarioDestino,
                                   String nicknameDestino,
                                   String numSocioRemetente,
                                   String nomeSocioRemetente,
                                   String numSocioDestino,
                                   String nomeSocioDestino,
                                   String statusLeitura,
                                   String fk_idFuncionarioMensagensAssunto,
                                   String deletedByRemetente,
                                   String deletedByDestino) {
            this.id_funcionarios_mensagens = id_funcionarios_mensagens;
            this.data_registo = data_registo;
            this.mensagem = mensagem;
            this.numFuncionarioRemetente = numFuncionarioRemetente;
            this.nicknameRemetente = nicknameRemetente;
            this.numFuncionarioDestino = numFuncionarioDestino;
            this.nicknameDestino = nicknameDestino;
            this.numSocioRemetente = numSocioRemetente;
            this.nomeSocioRemetente = nomeSocioRemetente;
            this.numSocioDestino = numSocioDestino;
            this.nomeSocioDestino = nomeSocioDestino;
            this.statusLeitura = statusLeitura;
            this.fk_idFuncionarioMensagensAssunto = fk_idFuncionarioMensagensAssunto;
            this.deletedByRemetente = deletedByRemetente;
            this.deletedByDestino = deletedByDestino;
        }


    }

    /**
     * Caches the child views of one item_list_notification_details row. vi is the row root, which
     * the adapter compares to tell which row is expanded.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        TextView itemTextViewMensagem, txtTitle, itemTextViewSubTitle, itemTextViewReadStatus;
        ImageView imageExercise;
        View vi;

        public ViewHolder(View itemView) {
            super(itemView);
            vi = itemView;

            layout = (RelativeLayout) vi.findViewById(R.id.itemRelativeLayoutExercises);
            imageExercise = (ImageView) vi.findViewById(R.id.itemImageViewExercise);
            txtTitle = (TextView) vi.findViewById(R.id.itemTextViewTitle);
            itemTextViewSubTitle = (TextView) vi.findViewById(R.id.itemTextViewSubTitle);
            itemTextViewMensagem = (TextView) vi.findViewById(R.id.itemTextViewMensagem);
            itemTextViewReadStatus = (TextView) vi.findViewById(R.id.itemTextViewReadStatus);

        }

    }

    /**
     * Keeps at most one message body expanded. lastview is the expanded row's view and
     * lastposition its position; both are checked because recycled views are reused for other
     * positions. A new adapter starts with no expanded row.
     */
    public class CustomRecyclerViewAdapter extends RecyclerView.Adapter<ViewHolder> {

        ArrayList<NotificationDetails> items;
        public int lastposition;
        public View lastview;
        /**
         * The application context, used to load the expand animation.
         */
        Context context = getApplicationContext();

        public CustomRecyclerViewAdapter(ArrayList<NotificationDetails> items) {
            this.items = items;
            lastposition = -1;
            lastview = null;

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_notification_details, parent, false);

            return new ViewHolder(view);
        }

        /**
         * Reformats data_registo from "yyyy-MM-dd HH:mm:ss" into the day, month name, year and
         * time pattern, with month names from the default locale. If the text cannot be parsed,
         * the subtitle is not set and keeps what the recycled view last showed.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final NotificationDetails item = items.get(position);

            SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy '-' HH:mm");

            try {
                Date fdd = DATE_FORMAT.parse(item.data_registo);
                Calendar aux = Calendar.getInstance();
                aux.setTime(fdd);

                aux.get(Calendar.DAY_OF_MONTH);
                holder.itemTextViewSubTitle.setText(DATE_FORMAT2.format(fdd));

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Decodes the body, turns its addresses into anchors with extractUrls, and converts
            // that HTML to spans. LinkMovementMethod is what lets taps on those links open them.
            holder.itemTextViewMensagem.setText(Html.fromHtml(extractUrls(LayoutUtilities.decodeFromNonLossyAscii(item.mensagem))));
            holder.itemTextViewMensagem.setMovementMethod(LinkMovementMethod.getInstance());
            int color = ContextCompat.getColor(getApplicationContext(), R.color.text_view_link_color);
            holder.itemTextViewMensagem.setLinkTextColor(color);

            // Reset on every bind because the view may be recycled from an own-message row that
            // showed it.
            holder.itemTextViewReadStatus.setVisibility(View.GONE);

            context.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

            // Sets the row title from the sender. If neither staff number is present, the title is
            // "FFitness". If the sender has no staff number but the recipient does, the message is
            // the user's own: the title is "me" and a read label appears, chosen by whether
            // statusLeitura is "1". Otherwise the staff sender's nickname is used.
            if(item.numFuncionarioRemetente.equals("null") && item.numFuncionarioDestino.equals("null")){
                holder.txtTitle.setText("FFitness");
            }else if(item.numFuncionarioRemetente.equals("null") && !item.numFuncionarioDestino.equals("null")) {
                holder.txtTitle.setText(R.string.me_label);
                holder.itemTextViewReadStatus.setVisibility(View.VISIBLE);
                if(item.statusLeitura.equals("1")){
                    holder.itemTextViewReadStatus.setText(R.string.VirtualGymNotificationDetails_1);
                }else{
                    holder.itemTextViewReadStatus.setText(R.string.VirtualGymNotificationDetails_2);
                }
            } else {
                holder.txtTitle.setText(item.nicknameRemetente);
            }

            final View aux = holder.vi;

            // Tapping a row that is not the expanded one toggles its body and collapses the
            // previously expanded row. It then scrolls so the opened row fits. Tapping the
            // expanded row changes nothing visible.
            holder.vi.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    if(lastview != aux) {
                        if (holder.itemTextViewMensagem.getVisibility() == View.GONE) {
                            holder.itemTextViewMensagem.setVisibility(View.VISIBLE);
                            Animation animation = AnimationUtils.loadAnimation(context, R.anim.up_from_bottom);
                            holder.itemTextViewMensagem.startAnimation(animation);
                        } else {
                            holder.itemTextViewMensagem.setVisibility(View.GONE);
                        }


                        if (lastview != null) {
                            lastview.findViewById(R.id.itemTextViewMensagem).setVisibility(View.GONE);
                        }
                        // Getting Absolute Y listview co-ordinates
                        Rect rectf = new Rect();
                        // Both rectangles are in global screen coordinates, so the item's top can
                        // be compared directly with the list's bottom.
                        listViewNotifications.getGlobalVisibleRect(rectf);

                        int listheight = rectf.height();
                        int listbottom = rectf.bottom;
                        int listtop = rectf.top;

                        // Getting Absolute Y item co-ordinates
                        Rect rectf1 = new Rect();
                        holder.vi.getGlobalVisibleRect(rectf1);

                        // measure(0, 0) passes UNSPECIFIED for both sides, giving the row's
                        // natural height with the body now visible, even though the row has not
                        // been laid out again yet.
                        holder.vi.measure(0, 0);
                        int titleheight = holder.vi.getMeasuredHeight();
                        int titlebottom = rectf1.bottom;
                        int titletop = rectf1.top;

                        int movement = rectf1.height();

                        // When the list is taller than the row and the row is not the last one, a
                        // row whose bottom would fall below the list is moved up to sit at the
                        // bottom. For example, a 1000 px list and a 300 px row give offset 700.
                        // The last row, or a row taller than the list, is instead offset by its
                        // currently visible height.
                        if (listheight > titleheight && position != items.size() - 1) {

                            if ((titletop + titleheight) > listbottom) {

                               linearLayoutManager.scrollToPositionWithOffset(position, listheight - titleheight);

                            }
                        } else {


                            linearLayoutManager.scrollToPositionWithOffset(position, movement);

                        }

                    }


                    // Recorded even when nothing changed, so the next bind of this position keeps
                    // its body open.
                    lastposition = position;
                    lastview = aux;

                }
            });

            // On the first bind with nothing expanded, the last row opens and becomes the expanded
            // one. After that a body is visible only when this holder is the remembered view at
            // the remembered position. Every other bind hides it, which clears state left over
            // from recycling.
            if (position == items.size() - 1 && lastview == null) {
                holder.itemTextViewMensagem.setVisibility(View.VISIBLE);
                lastposition = position;
                lastview = holder.vi;

            } else if (lastview == holder.vi && position == lastposition) {
                holder.itemTextViewMensagem.setVisibility(View.VISIBLE);
            } else {

                holder.itemTextViewMensagem.setVisibility(View.GONE);

            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }


    }

    /**
     * Asks for confirmation before deleting one message; only Yes sends the request.
     */
    public void deleteConversation(final NotificationDetails item) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // Título da AlertDialog
        alertDialogBuilder.setTitle(R.string.eliminate_message_confirmation_dialog_title);

        // Icone da AlertDialog
        alertDialogBuilder.setIcon(android.R.drawable.ic_delete);
        // Mensagem da AlertDialog
        alertDialogBuilder
                .setMessage(R.string.eliminate_message_confirmation_dialog_message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteConversationRequest(item);

                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // Cria a AlertDialog
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Decides which side of the message the user is. If the sender member number is set,
     * "Remetente" is used only when it equals the stored numSocio. Otherwise, a recipient number
     * of "null" ends the method with no request, and a match gives "Destino". For example, sender
     * "null" and a recipient equal to numSocio give "Destino". When nothing matches, type stays ""
     * and the request is still sent.
     */
    public void deleteConversationRequest(final NotificationDetails item) {
        String type = "";
        if(!item.numSocioRemetente.equals("null")){
            if(item.numSocioRemetente.equals(prefs.getString("numSocio",""))){
                type = "Remetente";
            }
        }else{
            if(item.numSocioDestino.equals("null")){
                return;
            }
            if(item.numSocioDestino.equals(prefs.getString("numSocio",""))){
                type = "Destino";
            }
        }

        RequestParams params = new RequestParams();
        params.put("id_funcionarios_mensagens", item.id_funcionarios_mensagens);
        params.put("type", type);
        params.put("numSocio", prefs.getString("numSocio", ""));

        // No progress dialog is opened for the delete. The token path below passes along whatever
        // dialog the last load left in the field.
        RestClient.currentToken = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");

        RestClient.get("apiUsers.php?method=deleteNotificationOfClientOrEmployee", params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        String stringResponse="";
                        try {
                            stringResponse = new String(response, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        try {

                            JSONObject jObject = new JSONObject(stringResponse);
                            if (jObject.has("status") &&
                                    (jObject.getInt("status") < 200 || jObject.getInt("status") > 299)) {
                                // invalid token is confirmed
                                mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                                mAccessTokenUtilities.registerObserver(VirtualGymNotificationDetails.this);
                                // Code 3, together with the item saved in itemToReload, lets
                                // onTokenChange resend this same delete.
                                requestToReload = 3;
                                itemToReload = item;
                                ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymNotificationDetails.this, getApplicationContext(), progressDialog);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            JSONObject jObject = new JSONObject(stringResponse);
                            Integer res = jObject.getInt("successDeleteNotificationOfClientOrEmployee");

                            // On success, SUCCESS is set so the caller learns the list changed.
                            // The size check uses the list before the deletion. With one message
                            // left the thread would be empty, so the screen finishes; with more it
                            // reloads through makeRequest.
                            if (res == 1) {
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("result_selected_item_Notifications", MenuTitles.title_Notifications);
                                setResult(ConstantsNew.SEND_NOTIFICATION_REQUEST_SUCCESS, returnIntent);
                                if(notificacoes.size() > 1) {
                                    makeRequest();
                                }else{
                                    finish();
                                }
                            } else {
                                // The server's "message" is shown when it sends one, else the local text.
                                String message = getString(R.string.notification_2);
                                if(jObject.has("message")){
                                    message = jObject.getString("message");
                                }
                                showAlertDialogMessageOk("", message);
                            }
                        } catch (JSONException e) {
                            // A body that cannot be parsed, or that lacks the success key, is
                            // shown as a communication error. Ok then closes the screen.
                            showAlertDialogMessageOk(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                        showAlertDialogMessageOk(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                    }
                }

        );

    }

    /**
     * Kept across loads so setAdapter can detach the previous helper before attaching a new one.
     */
    ItemTouchHelper itemTouchhelper;

    /**
     * Called after every successful load. It builds a fresh adapter, which resets the expanded row
     * to the last one. It also creates a new layout manager, which the adapter's scroll code uses,
     * and adds a swipe-revealed trash button of type 1, which HiddenMenuButton treats as delete.
     * Finally it scrolls to the last row.
     */
    public void setAdapter(ArrayList<NotificationDetails> items) {

        adapter = new CustomRecyclerViewAdapter(items);
        listViewNotifications.setAdapter(adapter);

        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        listViewNotifications.setLayoutManager(linearLayoutManager);

        // The trash icon is scaled to 80×80 pixels; false turns off filtering during the scale.
        Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.trash), 80, 80, false);
        HiddenMenuButton hiddenMenuButton = new HiddenMenuButton(ResourcesCompat.getColor(getResources(), R.color.hidden_button_color, null), bitmap, 1);
        ArrayList<SwipeControllerButtonHandler> lHiddenButtons = new ArrayList<>();
        lHiddenButtons.add(hiddenMenuButton);
        SwipeController controller = new SwipeController(lHiddenButtons, 150f);
        // The previous load's helper is detached, so each swipe is handled once.
        if (itemTouchhelper != null)
            itemTouchhelper.attachToRecyclerView(null);
        itemTouchhelper = new ItemTouchHelper(controller);
        itemTouchhelper.attachToRecyclerView(listViewNotifications);

        // Uses notificacoes, not the items argument. Each caller passes notificacoes itself, so
        // both have the same size.
        linearLayoutManager.scrollToPositionWithOffset(notificacoes.size() - 1, 127);
    }


    /**
     * Maps a tap on a swipe button to an action. Type 1 opens the delete confirmation for the row
     * at that position, taken from notificacoes, which is the list the adapter shows.
     */
    class HiddenMenuButton extends  com.belvidex.LayoutRes.HiddenMenuButton{

        public HiddenMenuButton(Integer color, Bitmap drawable, Integer type) {
            super(color, drawable, type);
        }

        @Override
        public void onButtonClick(int position) {

            if(getType() == 1)
                deleteConversation(notificacoes.get(position));
        }

    }


    /**
     * With result 1 the recorded request is run again, using the new token that its own code reads
     * from preferences. Any other result logs the user out: the training plan singleton is
     * dropped, the saved password and "mTitle" are removed, and the login screen opens.
     */
    @Override
    public void onTokenChange(Integer res){
        if(res == 1){
            if(requestToReload != null) {
                if (requestToReload == 1) {
                    getAllDetailsOfNotification();
                } else if (requestToReload == 2) {
                    getAllDetailsOfNotificationBySubject();
                } else if (requestToReload == 3 && itemToReload != null) {
                    deleteConversationRequest(itemToReload);
                }
            }
            // Cleared so that a later token notification does not repeat the same request.
            // itemToReload is left set but is only read when the code is 3.
            requestToReload = null;
        }else{
            ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();
            planoTreino.removeSingletonInstance();
            SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
            // Two separate editors, each applied asynchronously; both keys are removed without
            // blocking the UI thread.
            prefs.edit().remove("password").apply();
            prefs.edit().remove("mTitle").apply();

            ConstantsNew.firstTimeMenu = true;
            Intent loginScreen = new Intent(getApplicationContext(), VirtualGymMainLoginActivity.class);
            // CLEAR_TOP removes activities above an existing login screen in the task. finish()
            // also closes this screen.
            loginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(loginScreen);
        }

    }


}
