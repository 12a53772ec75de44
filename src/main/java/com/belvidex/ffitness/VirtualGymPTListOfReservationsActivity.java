/*
 * Lets a member create, change, cancel or reactivate a session request with one staff member for a
 * chosen start time and duration, and lists the existing reservations that overlap that interval.
 * onCreate reads the start, staff number, duration and other ids from the intent extras.
 * configDataSet then merges the static reservation lists held by VirtualGymCheckPtAvailability,
 * and configLayout picks the look for a new or an existing request. filterReserves keeps the
 * reservations that overlap the chosen interval and feeds them to CustomAdapter. The duration
 * dialog and the time picker rewrite duracao or dataInicio, then call updateTime and
 * filterReserves again. The action buttons post JSON through RestClient, with toggleButton
 * blocking input until each callback ends in showAlertDialogMessage.
 */
package com.belvidex.ffitness;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alamkanak.weekview.Reservation;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.belvidex.ffitness.library.Constants;
import com.belvidex.ffitness.library.ConstantsNew;
import com.belvidex.ffitness.library.RestClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VirtualGymPTListOfReservationsActivity extends AppCompatActivity {
    /**
     * dataInicio holds the chosen start as "yyyy-MM-dd HH:mm:ss". It is parsed with
     * simpleDateFormatDataBase and split on the space (and then on "-" and ":") for requests and
     * the time picker, so any other format breaks those steps.
     */
    String dataInicio, tiposHorario;
    /**
     * duracao is in minutes and sets the end of the chosen interval; idDuration matches a
     * Filter.idFiltro in VirtualGymCheckPtAvailability.durations; fk_numSocio comes from
     * preferences, the rest from intent extras.
     */
    int fk_numFuncionario, fk_numSocio, duracao, idDuration, freq, fk_idTipoTarefa, fk_idGinasio;
    SimpleDateFormat simpleDateFormatDisplay, simpleDateFormatDisplayHour, simpleDateFormatDisplayDay, simpleDateFormatDisplayDay2, simpleDateFormatDataBase, simpleDateFormatDisplayRegist;
    SharedPreferences prefs;
    /**
     * These boxed fields stay null unless the matching extras are present; a null idReservation is
     * what marks the screen as a new request throughout the activity.
     */
    Integer fk_idStatusSugestaoTarefa = null;
    Integer dataAtivacao = null;
    Integer idReservation = null;
    Integer fk_idTarefas = null;
    /**
     * reservations is the merged list built once in configDataSet; reservationsFiltered is the
     * adapter's backing list and is cleared and refilled in place, so the adapter keeps pointing
     * at the same object.
     */
    List<Reservation> reservations, reservationsFiltered;
    List<String> durationsDesc;
    CustomAdapter customAdapter;
    /**
     * Recomputed on every filterReserves call; false when any overlapping reservation has state 1.
     */
    boolean canReserve = true;
    /**
     * Non-cancelable; shown and dismissed only through toggleButton.
     */
    private ProgressDialog progressDialog;

    // Ecrã - Campos
    TextView textViewDataSugestoes, textViewDuration, textViewTime, textViewDateOfRegist, textViewClientesEmEspera;
    RelativeLayout relativeLayoutDuration, relativeLayoutTime;
    LinearLayout linearLayoutHeader;
    ListView listViewPTReservations;
    Button buttonReserve, buttonUpdate, buttonCancel;

    /**
     * Must run right after setContentView, because every findViewById here needs the inflated
     * layout, and before the extras are read, because onCreate then uses prefs and the date
     * formats built here.
     */
    @SuppressLint("SimpleDateFormat")
    private void importAssets() {
        // Ecrã - Campos
        textViewDataSugestoes = (TextView) findViewById(R.id.textViewDataSugestoes);
        textViewDuration = (TextView) findViewById(R.id.textViewDuration);
        textViewTime = (TextView) findViewById(R.id.textViewTime);
        textViewDateOfRegist = (TextView) findViewById(R.id.textViewDateOfRegist);
        textViewClientesEmEspera = (TextView) findViewById(R.id.textViewClientesEmEspera);
        relativeLayoutDuration = (RelativeLayout) findViewById(R.id.relativeLayoutDuration);
        relativeLayoutTime = (RelativeLayout) findViewById(R.id.relativeLayoutTime);
        linearLayoutHeader = (LinearLayout) findViewById(R.id.linearLayoutHeader);
        listViewPTReservations = (ListView) findViewById(R.id.listViewPTReservations);
        buttonReserve = (Button) findViewById(R.id.buttonReserve);
        buttonUpdate = (Button) findViewById(R.id.buttonUpdate);
        buttonCancel = (Button) findViewById(R.id.buttonCancel);

        // The same preferences file is read again in reserve for the access token; numSocio is
        // read from it in onCreate.
        prefs = getSharedPreferences("com.virtualgym", MODE_PRIVATE);
        simpleDateFormatDisplay = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        simpleDateFormatDisplayHour = new SimpleDateFormat("HH:mm");
        simpleDateFormatDisplayDay = new SimpleDateFormat("EEEE dd-MM-yyyy");
        // The pattern puts a comma right after the weekday name, which updateTime relies on when
        // it splits the text to bold the weekday.
        simpleDateFormatDisplayDay2 = new SimpleDateFormat("EEEE, dd 'de' MMMM 'de' yyyy");
        // The only format used to parse and write dataInicio; showDateTimePicker also sets its
        // time zone before writing.
        simpleDateFormatDataBase = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormatDisplayRegist = new SimpleDateFormat("dd-MM-yyyy 'às' HH:mm");
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.pt_pre_reserves_1));
    }

    /**
     * The order of steps matters: updateTime and filterReserves parse dataInicio, and
     * configDataSet matches idDuration, so the extras must be read before configDataSet and
     * configLayout run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obrigar o ecã a ser sempre vertical no telemóvel e não no tablet
        if (!ConstantsNew.tablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.list_pt_reservations);

        importAssets();

        // fk_numFuncionario and freq arrive as strings and are parsed, so a missing or non-numeric
        // value throws NumberFormatException here; the other ints use Bundle.getInt, which yields
        // 0 for a missing key.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            dataInicio = extras.getString("dataInicio");
            fk_numFuncionario = Integer.parseInt(extras.getString("fk_numFuncionario"));
            duracao = extras.getInt("duracao");
            idDuration = extras.getInt("idDuration");
            fk_idTipoTarefa = extras.getInt("fk_idTipoTarefa");
            fk_idGinasio = extras.getInt("fk_idGinasio");
            tiposHorario = extras.getString("tiposHorario");
            freq = Integer.parseInt(extras.getString("freq"));

            // The idReservation key switches the screen to edit mode; the status and dataAtivacao
            // are read alongside it with getInt, so they become 0 if absent.
            if(extras.containsKey("idReservation")) {
                idReservation = extras.getInt("idReservation");
                fk_idStatusSugestaoTarefa = extras.getInt("fk_idStatusSugestaoTarefa");
                dataAtivacao = extras.getInt("dataAtivacao");
            }

            if(extras.containsKey("fk_idTarefas")) {
                fk_idTarefas = extras.getInt("fk_idTarefas");
            }
        }
        // The member number is stored as a string; "0" is used when it has not been saved.
        fk_numSocio = Integer.parseInt(prefs.getString("numSocio", "0"));

        configDataSet();
        configLayout();
        configButtons();

        // Habilitar o botão da ActionBar
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Every menu item, including the up arrow enabled in onCreate, just closes the activity; no
     * result is set on this path.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        this.finish();
        return true;
    }

    /**
     * Each of the four shared static lists is sorted in place by Reservation.orderByRegist and
     * then appended. The merged list therefore runs accepted, pending, rejected, canceled, each in
     * registration order, and the table keeps that order after filtering.
     */
    @SuppressLint("SetTextI18n")
    private void configDataSet() {
        // Adicionar todas as tarefas a uma lista só (Necessário para verificar a disponibilidade)
        reservations = new ArrayList<>();
        Collections.sort(VirtualGymCheckPtAvailability.acceptedReservations, Reservation.orderByRegist);
        reservations.addAll(VirtualGymCheckPtAvailability.acceptedReservations);
        Collections.sort(VirtualGymCheckPtAvailability.pendingReservations, Reservation.orderByRegist);
        reservations.addAll(VirtualGymCheckPtAvailability.pendingReservations);
        Collections.sort(VirtualGymCheckPtAvailability.rejectedReservations, Reservation.orderByRegist);
        reservations.addAll(VirtualGymCheckPtAvailability.rejectedReservations);
        Collections.sort(VirtualGymCheckPtAvailability.canceledReservations, Reservation.orderByRegist);
        reservations.addAll(VirtualGymCheckPtAvailability.canceledReservations);

        // Lista de descrição das durações (Para apresentar no menu de selecção da duração)
        durationsDesc = new ArrayList<>();
        // durationsDesc is built in the same order as durations, so the index the duration dialog
        // returns maps straight back to durations.get(which). If no entry matches idDuration, the
        // duration field keeps its layout text.
        for(VirtualGymCheckPtAvailability.Filter duration: VirtualGymCheckPtAvailability.durations) {
            durationsDesc.add(duration.descString);

            // Encontrar o tempo da duração recebida para o campo da duração
            if(duration.idFiltro == idDuration) {
                textViewDuration.setText(duration.descInt + " Min");
            }
        }
    }

    /**
     * A ParseException from updateTime is ignored so the rest of the layout is still set up.
     */
    private void configLayout( ) {
        // Atualizar os campos do horário
        try {
            updateTime();
        } catch (ParseException e) {}

        // Edit mode: the "last update" line is built from dataInicio, and the update and cancel
        // buttons replace the reserve button.
        if(idReservation != null) {
            try {
                Date dateRegist = simpleDateFormatDataBase.parse(dataInicio);
                textViewDateOfRegist.setText(getString(R.string.pt_pre_reserves_2) + simpleDateFormatDisplayRegist.format(dateRegist));
            } catch (ParseException e) {e.printStackTrace();}

            textViewDateOfRegist.setVisibility(View.VISIBLE);
            buttonUpdate.setVisibility(View.VISIBLE);
            buttonCancel.setVisibility(View.VISIBLE);
            buttonReserve.setVisibility(View.GONE);

            // Status 4 is compared after unboxing. For a canceled request, the cancel button is
            // relabelled because updateState turns status 4 back into 2.
            if(fk_idStatusSugestaoTarefa == 4) { // Canceladas
                // Alterar a cor do topo dos campos para vermelho
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                {
                    relativeLayoutDuration.setBackground(getDrawable(R.drawable.red_top_stroke));
                    relativeLayoutTime.setBackground(getDrawable(R.drawable.red_top_stroke));
                }

                // Esconder o campo "Última atualização" e o botão para atualizar a sugestão
                textViewDateOfRegist.setVisibility(View.INVISIBLE);
                buttonUpdate.setVisibility(View.GONE);

                // Alterar o texto do botão para reativar a sugestão
                buttonCancel.setText(R.string.pt_pre_reserves_3);
            } else { // Restantes estados
                // Alterar a cor do topo dos campos para azul
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                {
                    relativeLayoutDuration.setBackground(getDrawable(R.drawable.blue_top_stroke));
                    relativeLayoutTime.setBackground(getDrawable(R.drawable.blue_top_stroke));
                }
            }
        } else { // Novo
            // Alterar a cor do topo dos campos para verde
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            {
                relativeLayoutDuration.setBackground(getDrawable(R.drawable.green_top_stroke));
                relativeLayoutTime.setBackground(getDrawable(R.drawable.green_top_stroke));
            }

            textViewDateOfRegist.setVisibility(View.INVISIBLE);
            buttonUpdate.setVisibility(View.GONE);
            buttonCancel.setVisibility(View.GONE);
            buttonReserve.setVisibility(View.VISIBLE);

            // Fazer o padding da listView para depois não ficar por baixo do botão a reservar
            buttonReserve.measure(0,0); // Dar um update aos tamanhos dos elementos
            int paddingBottom = buttonReserve.getMeasuredHeight();
            listViewPTReservations.setPadding(0, 0, 0, paddingBottom);
        }

        // Atualizar as sugestões em espera e a tabela com as marcações
        filterReserves();
    }

    /**
     * Called from configLayout, from the duration dialog and from the time picker. On the first
     * call it creates and attaches the adapter; later calls reuse it.
     */
    @SuppressLint("SetTextI18n")
    private void filterReserves() {
        // Inicializar a lista das marcações filtradas
        boolean init = false;
        if(reservationsFiltered == null) {
            reservationsFiltered = new ArrayList<>();
            init = true;
        } else {
            reservationsFiltered.clear();
        }

        // Criar objetos de data a partir da data selecionada e a sua posterior soma com a duração da sugestão
        Date dateAux = null;
        // The chosen interval runs from dataInicio to dataInicio plus duracao minutes, for example
        // a start of 09:45 with duracao 30 gives 09:45 to 10:15.
        try {
            dateAux = simpleDateFormatDataBase.parse(dataInicio);
        } catch (ParseException e) {}
        Calendar startTimeAux = Calendar.getInstance();
        startTimeAux.setTime(dateAux);
        Calendar endTimeAux = Calendar.getInstance();
        endTimeAux.setTime(dateAux);
        endTimeAux.add(Calendar.MINUTE, duracao);

        // Reset before the loop so that a block found for a previous time or duration does not
        // persist.
        canReserve = true;
        for(Reservation reservation: reservations) {
            Calendar reservationStart = reservation.start;
            Calendar reservationEnd = reservation.end;
            // A reservation counts as overlapping when its start or its end falls strictly inside
            // the chosen interval, when its start equals the chosen start, when its end equals
            // the chosen end, or when it encloses the chosen interval. For example, a choice of
            // 10:00 with duracao 60 gives 10:00 to 11:00. A reservation from 10:30 to 11:30 is kept because its start lies inside. One
            // from 11:00 to 12:00 is not kept, because touching the end edge matches none of the
            // tests.
            boolean add = (reservationStart.getTime().after(startTimeAux.getTime()) && reservationStart.getTime().before(endTimeAux.getTime())) ||
                    (reservationEnd.getTime().after(startTimeAux.getTime()) && reservationEnd.getTime().before(endTimeAux.getTime())) ||
                    reservationStart.getTime().equals(startTimeAux.getTime()) || reservationEnd.getTime().equals(endTimeAux.getTime()) ||
                    (reservationStart.getTime().before(startTimeAux.getTime()) && reservationEnd.getTime().after(endTimeAux.getTime()));

            // Every overlapping reservation is listed whatever its state, but only an accepted one
            // (state 1) blocks a new request.
            if(add) {
                reservationsFiltered.add(reservation);

                // Não é possível realizar uma nova marcação pois existe uma marcação aceite no mesmo tempo
                if (reservation.state == 1) {
                    canReserve = false;
                }
            }
        }

        // Atualizar o número de espera necessário para esperar na sugestão (relativo a apenas uma "freq")
        int size = 0;
        // Counts the overlapping requests still waiting (state 2). For example, filtered states 1,
        // 2, 2, 3 give 2; the count is hidden anyway when a state-1 overlap blocks the slot.
        for(Reservation r: reservationsFiltered) {
            if(r.state == 2) {
                size++;
            }
        }
        // The string resource is expected to take one integer placeholder.
        textViewClientesEmEspera.setText(String.format(getString(R.string.pt_pre_reserves_4), size));

        // Atualizar a listView
        if(init) {
            // Later calls only notify the adapter, which works because reservationsFiltered stays
            // the same list object.
            customAdapter = new CustomAdapter();
            listViewPTReservations.setAdapter(customAdapter);
        } else {
            customAdapter.notifyDataSetChanged();
        }

        // Para este intervalo de tempo, a sugestão que se está a tentar realizar não é possível
        // pois existe uma marcação dada do mesmo PT
        if(canReserve) {
            // In edit mode the reserve button never shows, and the update button stays hidden for
            // a canceled request (status 4), matching configLayout.
            if(idReservation != null) {
                // Alterar para o botão "Atualizar" desde que a reserva não seja nova
                buttonReserve.setVisibility(View.GONE);
                buttonUpdate.setVisibility(fk_idStatusSugestaoTarefa == 4 ? View.GONE : View.VISIBLE);
            } else {
                // Alterar para o botão "Reservar" desde que a reserva seja nova
                buttonReserve.setVisibility(View.VISIBLE);
                buttonUpdate.setVisibility(View.GONE);
            }
            linearLayoutHeader.setVisibility(View.VISIBLE);
            textViewClientesEmEspera.setVisibility(View.VISIBLE);
            listViewPTReservations.setVisibility(View.VISIBLE);
        } else {
            // Esconder qualquer botão que estivesse visível, a listView da tabela, a linha de cabeçalho
            // e o aviso à espera.
            if(buttonReserve.getVisibility() != View.GONE) {
                buttonReserve.setVisibility(View.INVISIBLE);
            }
            if(buttonUpdate.getVisibility() != View.GONE) {
                buttonUpdate.setVisibility(View.INVISIBLE);
            }
            // The warning dialog below is created with finish false, so the screen stays open for
            // another time or duration, though its OK button still sets the success result.
            linearLayoutHeader.setVisibility(View.INVISIBLE);
            textViewClientesEmEspera.setVisibility(View.INVISIBLE);
            listViewPTReservations.setVisibility(View.INVISIBLE);

            // Mostrar uma mensagem que avise que para o periódo selecionado não é possível realizar
            // uma sugestão
            showAlertDialogMessage(getString(R.string.atention), getString(R.string.pt_pre_reserves_5), false);
        }
    }

    private void configButtons() {
        relativeLayoutDuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Criar uma AlertDialog para escolher a duração da marcação.
                AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymPTListOfReservationsActivity.this);
                // The chosen index selects from durations in the same order as durationsDesc. The
                // duration text, duracao and idDuration are all updated, then the time field and
                // the overlap list are recomputed for the same start.
                builder.setTitle(R.string.pt_pre_reserves_6)
                        .setItems(durationsDesc.toArray(new CharSequence[durationsDesc.size()]), new DialogInterface.OnClickListener() {
                            @SuppressLint("SetTextI18n")
                            public void onClick(DialogInterface dialog, int which) {
                                textViewDuration.setText(VirtualGymCheckPtAvailability.durations.get(which).descInt + getString(R.string.pt_pre_reserves_7));
                                duracao = VirtualGymCheckPtAvailability.durations.get(which).descInt;
                                idDuration = VirtualGymCheckPtAvailability.durations.get(which).idFiltro;

                                // Verificar de novo os horários disponíveis para a mesma hora de início
                                // mas com a nova duração selecionada
                                try {
                                    updateTime();
                                } catch (ParseException e) {}
                                filterReserves();
                            }
                        });
                builder.create().show();
            }
        });

        // The time picker only changes the hour and minute of dataInicio and then refilters.
        relativeLayoutTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimePicker();
            }
        });

        // Each action button disables all three buttons and shows the progress dialog before its
        // request; each request callback re-enables them.
        buttonReserve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleButton(false);
                reserve();
            }
        });

        // The same button cancels a pending request or reactivates a canceled one, depending on
        // the current status (see updateState).
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleButton(false);
                updateState();
            }
        });

        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleButton(false);
                update();
            }
        });
    }

    /**
     * dataInicio is split on its single space: the date part goes to data_tarefa and the time
     * part, such as 14:30:00, to hora_tarefa.
     */
    public void reserve() {
        // Generate the input
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("data_tarefa", dataInicio.split(" ")[0]);
            jsonInput.put("hora_tarefa", dataInicio.split(" ")[1]);
            jsonInput.put("duracao", duracao);
            jsonInput.put("fk_idRelacaoTipoTarefaDuracao", idDuration);
            jsonInput.put("fk_numFuncionario", fk_numFuncionario);
            jsonInput.put("fk_numSocio", fk_numSocio);
            jsonInput.put("fk_idTipoTarefa", fk_idTipoTarefa);
            jsonInput.put("fk_idGinasio", fk_idGinasio);
            jsonInput.put("tiposHorario", tiposHorario);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Convert the JSONObject to the Entity
        StringEntity entity = new StringEntity(jsonInput.toString(), "UTF-8");

        // Call the server
        RestClient.currentToken = getSharedPreferences("com.virtualgym", MODE_PRIVATE).getString("accessToken", "accessToken");
        // The access token is copied from preferences into RestClient before this call, defaulting
        // to "accessToken" when none is stored; update and updateState send whatever token
        // RestClient already holds.
        RestClient.postJson(getApplicationContext(), Constants.BASE_URL, "apiTaskSugestions.php?method=addClientTaskSugestion", entity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Success Getting the Data
                String stringResponse = "";
                try {stringResponse = new String(response, "UTF-8");} catch (UnsupportedEncodingException e) { e.printStackTrace(); }
                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    // The success flag arrives as a string and is parsed. A missing key,
                    // non-numeric value or unreadable body falls into the catch and shows the
                    // no-communication message.
                    int res = Integer.parseInt(jsonResponse.getString("successAddClientTaskSugestion"));

                    if (res == 1) {
                        // On success the chosen minutes are passed on so the result intent carries
                        // a "duration" extra, and the activity finishes after OK.
                        showAlertDialogMessage(jsonResponse.getString("title"), jsonResponse.getString("message"), true, duracao);
                    } else {
                        showAlertDialogMessage(jsonResponse.getString("title"), jsonResponse.getString("message"), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message), false);
                }
                // Runs after either dialog on every success path, re-enabling the buttons and
                // dismissing the progress dialog.
                toggleButton(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message), false);
                toggleButton(true);
            }
        });
    }

    private void updateState() {
        // Only acts in edit mode. Status 2 (requested) is sent as 4 (canceled) and 4 as 2; any
        // other status sends only idSugestion.
        if(idReservation != null && fk_idStatusSugestaoTarefa != null) {
            // Generate the input
            JSONObject jsonInput = new JSONObject();
            try {
                jsonInput.put("idSugestion", idReservation);
                if(fk_idStatusSugestaoTarefa == 2) { // Pedido -> Cancelado
                    jsonInput.put("fk_idStatusSugestaoTarefa", 4);
                } else if (fk_idStatusSugestaoTarefa == 4) { // Cancelado -> Reativar para pedido
                    jsonInput.put("fk_idStatusSugestaoTarefa", 2);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Convert the JSONObject to the Entity
            StringEntity entity = new StringEntity(jsonInput.toString(), "UTF-8");

            // Call the server
            RestClient.postJson(getApplicationContext(), Constants.BASE_URL, "apiTaskSugestions.php?method=changeSugestionState", entity, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // Success Getting the Data
                    String stringResponse = "";
                    try {stringResponse = new String(response, "UTF-8");} catch (UnsupportedEncodingException e) { e.printStackTrace(); }
                    try {
                        JSONObject jsonResponse = new JSONObject(stringResponse);
                        int res = Integer.parseInt(jsonResponse.getString("successChangeSugestionState"));

                        if (res == 1) {
                            // Success closes the activity after OK but, unlike reserve, adds no
                            // duration extra.
                            showAlertDialogMessage(jsonResponse.getString("title"), jsonResponse.getString("message"), true);
                        } else {
                            showAlertDialogMessage(jsonResponse.getString("title"), jsonResponse.getString("message"), false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message), false);
                    }
                    toggleButton(true);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message), false);
                    toggleButton(true);
                }
            });
        }
    }

    /**
     * Sends the same fields as reserve plus fk_idTarefas and idReservation. org.json's put with a
     * null value removes the key, so a null fk_idTarefas is simply left out of the body.
     */
    private void update() {
        // Generate the input
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("data_tarefa", dataInicio.split(" ")[0]);
            jsonInput.put("hora_tarefa", dataInicio.split(" ")[1]);
            jsonInput.put("duracao", duracao);
            jsonInput.put("fk_idRelacaoTipoTarefaDuracao", idDuration);
            jsonInput.put("fk_numFuncionario", fk_numFuncionario);
            jsonInput.put("fk_numSocio", fk_numSocio);
            jsonInput.put("fk_idTipoTarefa", fk_idTipoTarefa);
            jsonInput.put("fk_idGinasio", fk_idGinasio);
            jsonInput.put("tiposHorario", tiposHorario);

            jsonInput.put("fk_idTarefas", fk_idTarefas);
            jsonInput.put("idReservation", idReservation);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Convert the JSONObject to the Entity
        StringEntity entity = new StringEntity(jsonInput.toString(), "UTF-8");

        // Call the server
        RestClient.postJson(getApplicationContext(), Constants.BASE_URL, "apiTaskSugestions.php?method=updateClientTaskSugestion", entity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Success Getting the Data
                String stringResponse = "";
                try {stringResponse = new String(response, "UTF-8");} catch (UnsupportedEncodingException e) { e.printStackTrace(); }
                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    int res = Integer.parseInt(jsonResponse.getString("successUpdateClientTaskSugestion"));

                    // A flag of 1 closes the screen after OK; any other value leaves it open for
                    // another attempt.
                    if (res == 1) {
                        showAlertDialogMessage(jsonResponse.getString("title"), jsonResponse.getString("message"), true);
                    } else {
                        showAlertDialogMessage(jsonResponse.getString("title"), jsonResponse.getString("message"), false);
                    }
                } catch (Exception e) {
                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message), false);
                }
                toggleButton(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message), false);
                toggleButton(true);
            }
        });
    }

    /**
     * Year, month and day come from the date part of dataInicio and stay fixed; only the hour and
     * minute can be changed here.
     */
    public void showDateTimePicker() {
        final View dialogView = View.inflate(this, R.layout.time_picker, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        final int year = Integer.parseInt(dataInicio.split(" ")[0].split("-")[0]);
        final int month = Integer.parseInt(dataInicio.split(" ")[0].split("-")[1]);
        final int day = Integer.parseInt(dataInicio.split(" ")[0].split("-")[2]);

        TimePicker time_picker = (TimePicker) dialogView.findViewById(R.id.time_picker);
        // setHour and setMinute exist from API 23; on older devices the picker opens at its own
        // default time rather than at dataInicio.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            time_picker.setHour(Integer.parseInt(dataInicio.split(" ")[1].split(":")[0]));
            time_picker.setMinute(Integer.parseInt(dataInicio.split(" ")[1].split(":")[1]));
        }
        time_picker.setIs24HourView(true);

        dialogView.findViewById(R.id.date_time_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);

                // The string month is 1-based while GregorianCalendar months are 0-based, so a
                // month part of 03 becomes 2 (March).
                Calendar calendar = new GregorianCalendar(year, month - 1, day, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                // Gives the formatter the calendar's time zone so the written fields equal the
                // picked hour and minute. The new dataInicio is then used by the overlap check and
                // by any later reserve or update.
                simpleDateFormatDataBase.setTimeZone(calendar.getTimeZone());
                dataInicio = simpleDateFormatDataBase.format(calendar.getTime());

                try {
                    updateTime();
                } catch (ParseException e) {}

                filterReserves();
                alertDialog.dismiss();
            }
        });

        alertDialog.setView(dialogView);
        alertDialog.show();
    }

    /**
     * Overload without a duration extra in the result.
     */
    private void showAlertDialogMessage(String title, String message, final Boolean finish) {
        showAlertDialogMessage(title, message, finish, null);
    }

    /**
     * Creates a non-cancelable dialog whose OK button always sets
     * ConstantsNew.PRE_RESERVES_REQUEST_SUCCESS as the result, even when finish is false. It
     * reuses the launching intent, so the original extras go back with it.
     */
    private void showAlertDialogMessage(String title, String message, final Boolean finish, final Integer duration) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent returnIntent = getIntent();
                if(duration != null) { returnIntent.putExtra("duration", duration); }
                setResult(ConstantsNew.PRE_RESERVES_REQUEST_SUCCESS, returnIntent);
                // Unboxes finish, so callers must pass a non-null value; only true closes the
                // activity.
                if(finish) { finish(); }
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Throws ParseException when dataInicio does not match the database pattern; every caller
     * ignores it and continues.
     */
    private void updateTime( ) throws ParseException {
        // Converter a string passada (data do servidor) em objeto Date
        Date dateInicioAux = simpleDateFormatDataBase.parse(dataInicio);

        // Atualizar o campo do dia
        if(textViewDataSugestoes.getText().toString().equals("-")) {
            // The date field is filled only while it still shows the "-" placeholder, so it is set
            // once; the picker never changes the day. The text is split at the comma after the
            // weekday.
            String[] aux = simpleDateFormatDisplayDay2.format(dateInicioAux).split(",");
            SpannableStringBuilder spannableStr = new SpannableStringBuilder("");
            spannableStr.append(aux[0]);
            // The bold span covers only the weekday appended so far; EXCLUSIVE_EXCLUSIVE keeps the
            // comma and the rest of the date appended later out of it.
            spannableStr.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStr.append(",");
            spannableStr.append(aux[1]);
            textViewDataSugestoes.setText(spannableStr);
        }

        // Atualizar o campo da hora
        Calendar endTimeAux = Calendar.getInstance();
        endTimeAux.setTime(dateInicioAux);
        endTimeAux.add(Calendar.MINUTE, duracao);
        textViewTime.setText(simpleDateFormatDisplayHour.format(dateInicioAux) + " - " + simpleDateFormatDisplayHour.format(endTimeAux.getTime()));
    }

    /**
     * false disables all three action buttons and shows the modal progress dialog; true re-enables
     * them and dismisses it. Every request path pairs the two calls.
     */
    public void toggleButton(boolean enable) {
        buttonUpdate.setEnabled(enable);
        buttonCancel.setEnabled(enable);
        buttonReserve.setEnabled(enable);
        if(enable) {
            progressDialog.dismiss();
        } else {
            progressDialog.show();
        }
    }

    // Classe auxiliar para o custom adapter
    class ViewHolder {
        /**
         * Caches a row's views in the row's tag so recycled rows skip findViewById.
         */
        TextView textViewNumber;
        TextView textViewDate;
        TextView textViewDuration;
        ImageView imageView;

        ViewHolder(View view){
            textViewNumber = (TextView)view.findViewById(R.id.textViewNumber);
            textViewDate = (TextView) view.findViewById(R.id.textViewDate);
            textViewDuration = (TextView)view.findViewById(R.id.textViewDuration);
            imageView = (ImageView)view.findViewById(R.id.imageView);
        }
    }

    // Classe que define o custom adapter
    class CustomAdapter extends BaseAdapter {
        /**
         * Reads the outer reservationsFiltered and fk_numSocio directly, so it reflects whatever
         * filterReserves last put in the list.
         */
        LayoutInflater layoutinflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            // Must be the same list object filterReserves refills, otherwise notifyDataSetChanged
            // would show stale rows.
            return reservationsFiltered.size();
        }   //Retorna o tamanho total

        @Override
        public Object getItem(int i) {
            // Rows are built by position from reservationsFiltered in getView, not through getItem
            // or getItemId.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A new row is inflated and given a holder only when the list has no recycled view to
            // offer.
            if(view == null) {
                view = layoutinflater.inflate(R.layout.list_pt_reservations_item, viewGroup, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Preencher os dados
            Reservation item = reservationsFiltered.get(position);
            // The current member's own reservations are coloured by state, with states other than
            // 1, 3 and 4 (such as pending) drawn blue; every other member's reservation is yellow
            // whatever its state.
            if(item.fk_numSocio == fk_numSocio) {
                if(item.state == 1) {
                    viewHolder.imageView.setImageResource(R.drawable.circle_blue); // Aceites
                } else if(item.state == 3) {
                    viewHolder.imageView.setImageResource(R.drawable.circle_red); // Rejeitados
                } else if(item.state == 4) {
                    viewHolder.imageView.setImageResource(R.drawable.circle_grey); // Canceladas
                } else {
                    viewHolder.imageView.setImageResource(R.drawable.circle_blue); // Pedidas
                }
            } else {
                viewHolder.imageView.setImageResource(R.drawable.circle_yellow);
            }

            // Alterar a cor de fundo do item da lista, consoante a linha é par ou ímpar
            if((position % 2) != 0)
            {
                // Context.getColor(int) exists from API 23, so older devices keep the row layout's
                // background and get no alternating colours.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                {view.setBackgroundColor(getColor(R.color.odd_row_background));}
            } else {
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                {view.setBackgroundColor(getColor(R.color.transparent_event));}
            }

            simpleDateFormatDisplay.format(item.regist.getTime());
            // The number shown is the 1-based position within the filtered list, not an id.
            viewHolder.textViewNumber.setText(String.valueOf(position + 1));
            String s1 = simpleDateFormatDisplayHour.format(item.start.getTime());
            String s2 = simpleDateFormatDisplayHour.format(item.end.getTime());
            viewHolder.textViewDate.setText(s1 + " - " + s2);
            // item.duration is shown as minutes.
            viewHolder.textViewDuration.setText(String.valueOf(item.duration) + " min.");

            return view;
        }
    }
}
