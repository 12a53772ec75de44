/*
 * Shows one day at a time of an employee's bookable time slots for the signed-in client, and lets
 * the client open, book or cancel sessions. On creation it fetches the configuration: tasks, gyms,
 * booking limits and the visible-day count. The week view's loader then asks
 * getEmployeeAvailability for each day inside the allowed window. That response is turned into
 * free, conflicting, out-of-limit and blank events for each session duration and cached in events.
 * filterEvents copies into eventsFiltered only the durations inside the sliding window
 * minDurationIndex..maxDurationIndex, adds the client's own reservations and refreshes the view
 * once pendingLoads reaches zero. Any filter, gym or result change goes through clearDataSets
 * followed by notifyDatasetChanged, which makes the loader fetch again.
 */
package com.belvidex.ffitness;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alamkanak.weekview.CustomWeekView;
import com.alamkanak.weekview.DateTimeInterpreter;
import com.alamkanak.weekview.Reservation;
import com.alamkanak.weekview.WeekViewEvent;
import com.alamkanak.weekview.WeekViewLoader;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.ffitness.library.Constants;
import com.belvidex.ffitness.library.ConstantsNew;
import com.belvidex.ffitness.library.LayoutUtilities;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint hint suppressed here is the one that suggests SparseArray in place of HashMaps keyed by
 * Integer, such as disp and blankEvents.
 */
@SuppressLint("UseSparseArrays")
public class VirtualGymCheckPtAvailability extends Fragment {
    /**
     * Reservation lists shared statically and filled by state in getEmployeeAvailability. Accepted
     * holds states 1 and -4. Pending holds state 2 for every client, and
     * pendingReservationsOfClient holds the part of it whose fk_numSocio equals numSocio. Canceled
     * (4) and rejected (3) keep only this client's rows. onCreateView creates them anew and
     * clearDataSets empties them.
     */
    public static List<Reservation> pendingReservations;
    public static List<Reservation> pendingReservationsOfClient;
    public static List<Reservation> rejectedReservations;
    public static List<Reservation> canceledReservations;
    public static List<Reservation> acceptedReservations;
    /**
     * Filled from allGyms in the configuration response; chooseOtherGym lists these descriptions
     * and maps the tapped position back to this list by index.
     */
    public static List<Filter> gyms;
    /**
     * Filled only while empty, from getEmployees in an availability response, so later days of the
     * same data set reuse the first list; it feeds the employee filter row.
     */
    public static List<Filter> employees;
    /**
     * Maps each availability row's idHorarioFuncionarios to a Reservation covering that whole
     * slot, built with duration 0 and idDuration 9999.
     */
    public static HashMap<Integer, Reservation> disp;
    private CustomWeekView mWeekView;
    private View viewCorrectLayout;
    private TextView textViewGymAtual;
    private ImageButton imageViewHideExpand;
    private RecyclerView listViewFilterTasks;
    private RecyclerView listViewFilterEmp;
    private ProgressDialog progressDialog;

    /**
     * Lets setDurationIcons set the arrow visibility once after each reset, unless the arrows
     * themselves ask for it; clearDataSets sets it back to true.
     */
    private boolean firstTime = true;

    private SharedPreferences prefs;

    private ImageView previousButton;
    private ImageView nextButton;

    private ImageView previousButtonDurations;
    private ImageView nextButtonDurations;

    /**
     * Keyed by year followed directly by the day of year with no padding, so day 45 becomes the
     * year's digits then "45". It holds every event built for that day before the duration window
     * is applied.
     */
    private HashMap<String, List<WeekViewEvent>> events;
    /**
     * What the loader hands to the week view: the window-filtered events plus the client's own
     * reservations, rebuilt by filterEvents.
     */
    private HashMap<String, List<WeekViewEvent>> eventsFiltered;
    /**
     * Keyed by a reservation id; the blanks created around that reservation are kept here so
     * checkForConcorrentBlankEvents can refuse a second overlapping blank for the same id.
     */
    private HashMap<Integer, List<WeekViewEvent>> blankEvents;
    /**
     * Keyed per day, like events. It keeps every reservation parsed for that day so that a refetch
     * can first take them out of the shared lists, and filterEvents can add the client's own ones.
     */
    private HashMap<String, List<Reservation>> reservationsPerWeek;

    /**
     * Counts the all-day duration chips already added for a midnight Calendar key. A key matches
     * only when the Calendar equals it in both time and calendar settings.
     */
    private HashMap<Calendar, Integer> allDayEvents;

    /**
     * Sorted ascending by minutes. Both idFiltro and descInt come from the same "duracao" value,
     * so a duration's id is its length in minutes.
     */
    public static List<Filter> durations;
    private List<Filter> allTasks;
    /**
     * Set only when the configuration returned at least one task; until then the loader fetches no
     * day, because the request needs the active task filter.
     */
    private Boolean configurationComplete = false;
    /**
     * True after the first successful availability response. Later requests then send getFilters
     * 0, and days outside the fetch window get header chips from the loader.
     */
    private Boolean durationsComplete = false;

    private String numSocio;
    private String numFuncionario;
    private Integer fk_idGinasio;
    /**
     * Incremented for every event created here, so event ids stay distinct across days and
     * refetches.
     */
    private int lastID = 0;

    /**
     * Replaced by the server's maxVisibleDaysForClient. The loader fetches only days from today
     * through today plus this value minus one, so with 7 that is today and the next six days.
     */
    private int nDaysVisibleToClient = 7;

    /**
     * Set by the loader to the day it last mapped to an index; the previous and next buttons step
     * one day from it, so they rely on the loader having run at least once.
     */
    Calendar currentDay;

    /**
     * Server midnight, then the earliest and latest bookable instants. configWeekView creates them
     * with the device time, and the configuration response overwrites them from limites.
     */
    private Calendar todayAtMN;
    private Calendar minDateToReserve;
    private Calendar maxDateToReserve;

    /**
     * From the server's modoPreReserva. When it is 1, tapping the client's own accepted
     * reservation opens the details screen rather than the confirmation message.
     */
    private int modoPreReserva = 0;

    /**
     * Formats for HH:mm labels, the server's date-time text and the plain date sent as inicio/fim.
     */
    SimpleDateFormat simpleDateFormatHour;
    SimpleDateFormat simpleDateFormatDataBase;
    SimpleDateFormat simpleDateFormatDisplay;

    CustomHorizontalFilterAdapter customAdapterFilterForTasks;
    CustomHorizontalFilterAdapter customAdapterFilterForEmp;

    /**
     * When it is non-null at the end of a refresh pass, filterEvents shows it once in a dialog and
     * then clears it.
     */
    public static String messageDialogNotificacao;

    /**
     * True on the first request and after clearDataSets, so the server is asked to include the
     * durations and employees lists again.
     */
    private boolean getFilters = true;

    /**
     * Maps each single visible day to its own period index and serves that day from the cache, or
     * starts a fetch for it.
     */
    WeekViewLoader mWeekViewLoader = new WeekViewLoader() {
            @Override
            public double toWeekViewPeriodIndex(Calendar instance) {

                // Remembering the day here is what the previous/next day buttons step from.
                currentDay = instance;

                int day = instance.get(Calendar.DAY_OF_YEAR);
                int year = instance.get(Calendar.YEAR);

                // A four-digit year, then "000", then the day of year unpadded: day 45 gives the
                // year's digits followed by 00045, read back as one int.
                String idWeek = year + "000" + day;

                return Integer.parseInt(idWeek);
            }

            @Override
            public List<? extends WeekViewEvent> onLoad(final int periodIndex) {

                List<WeekViewEvent> eventsNew;

                String idWeek = String.valueOf(periodIndex);

                // Reverses the index: the first four digits are the year, and stripping the year
                // text from the index leaves "00045", which parses to day 45.
                int year = Integer.parseInt(idWeek.substring(0,4));
                int day = Integer.parseInt(idWeek.replace(year + "", ""));

                // RestClient.lang must hold language and country joined by an underscore; the
                // default locale is reset here, so the dates built below follow it.
                Locale.setDefault(new Locale(RestClient.lang.split("_")[0], RestClient.lang.split("_")[1]));

                // A day already filtered is returned from the cache without a request.
                Boolean hasData =  eventsFiltered.containsKey(year + "" + day);

                if (hasData){
                    eventsNew = eventsFiltered.get(year + "" + day);

                }else{

                    // While a fetch runs, the view gets an empty list. The fetch ends in
                    // filterEvents and notifyDatasetChanged, which makes the view call onLoad
                    // again and find the cached day.
                    eventsNew = new ArrayList<>();

                    Calendar today = java.util.Calendar.getInstance();

                    Calendar maxDay = (Calendar) today.clone();
                    maxDay.add(Calendar.DATE, nDaysVisibleToClient -1);

                    // dayToLoad keeps the current time of day, so today compares as neither before
                    // today nor after maxDay and is fetched.
                    Calendar dayToLoad = (Calendar) today.clone();
                    dayToLoad.set(Calendar.YEAR, year);
                    dayToLoad.set(Calendar.DAY_OF_YEAR, day);


                    // Only days inside the visible window are requested, and only once the
                    // configuration has supplied a task filter.
                    if (!dayToLoad.before(today) && !dayToLoad.after(maxDay) && configurationComplete){
                        getEmployeeAvailability(year,day);

                    }else {

                        eventsNew= new ArrayList<>();

                        // Outside the window, once durations are known, the day gets only its
                        // duration header chips; caching them under the day key stops later onLoad
                        // calls from rebuilding it.
                        if (durationsComplete){

                            Calendar date = Calendar.getInstance();
                            date.set(Calendar.YEAR, year);
                            date.set(Calendar.DAY_OF_YEAR, day);
                            date.set(Calendar.HOUR, 0);
                            date.set(Calendar.MINUTE, 0);
                            date.set(Calendar.SECOND, 0);

                            List<WeekViewEvent> event = new ArrayList<>();
                            setAllDayEvents(date.getTime(), event);

                            events.put(year + "" + day, event);

                            filterEvents(year + "" + day);
                        }
                    }
                }



                return eventsNew;
            }
        };

    /**
     * Binds the views, creates the progress dialog and date formats, loads the preferences and
     * wires the buttons; onCreateView runs it before configWeekView and before the first request,
     * which both use these fields.
     */
    private void importAssets(View rootView){


        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.check_pt_avail_1));

        // Get a reference for the week view in the layout.
        mWeekView = (CustomWeekView) rootView.findViewById(R.id.weekView);
        viewCorrectLayout = rootView.findViewById(R.id.viewCorrectLayout);

        listViewFilterTasks = (RecyclerView) rootView.findViewById(R.id.listViewFilterTasks);
        listViewFilterEmp = (RecyclerView) rootView.findViewById(R.id.listViewFilterEmp);
        imageViewHideExpand = (ImageButton) rootView.findViewById(R.id.imageViewHideExpand);

        textViewGymAtual = (TextView) rootView.findViewById(R.id.textViewGymAtual);


        previousButton = (ImageView) rootView.findViewById(R.id.previousButton);
        nextButton = (ImageView) rootView.findViewById(R.id.nextButton);

        previousButtonDurations = (ImageView) rootView.findViewById(R.id.previousButtonDurations);
        nextButtonDurations = (ImageView) rootView.findViewById(R.id.nextButtonDurations);

        LayoutUtilities.setLeftDrawable(getContext(), textViewGymAtual, R.drawable.location_square, 50);

        // Two filterEvents passes must finish before the first refresh of the view; clearDataSets
        // sets the same count again.
        pendingLoads = 2;

        // Same preference file that holds the access token read before each request.
        prefs = getContext().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

        simpleDateFormatDisplay = new SimpleDateFormat("yyyy-MM-dd");
        simpleDateFormatDataBase = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormatHour = new SimpleDateFormat("HH:mm");

        // Collapses or expands the employee row and gym label together, and flips the arrow icon
        // to match.
        imageViewHideExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listViewFilterEmp.getVisibility() == View.GONE){

                    listViewFilterEmp.setVisibility(View.VISIBLE);
                    textViewGymAtual.setVisibility(View.VISIBLE);
                    imageViewHideExpand.setImageResource(R.drawable.icon_arrow_up);

                }else{

                    listViewFilterEmp.setVisibility(View.GONE);
                    textViewGymAtual.setVisibility(View.GONE);
                    imageViewHideExpand.setImageResource(R.drawable.icon_arrow_down);
                }
            }
        });

        // With one visible day, going to the day before currentDay makes the loader map and, if
        // needed, fetch that day.
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar aux = Calendar.getInstance();
                aux.setTime(currentDay.getTime());
                aux.add(Calendar.DATE, -1);
                mWeekView.goToDate(aux);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar aux = Calendar.getInstance();
                aux.setTime(currentDay.getTime());
                aux.add(Calendar.DATE, 1);
                mWeekView.goToDate(aux);
            }
        });

        // The button is disabled around the shift, and filterAllDays rebuilds every cached day
        // synchronously in between.
        previousButtonDurations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                goToPrevDurations();
                v.setEnabled(true);
            }
        });

        nextButtonDurations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                goToNextDurations();
                v.setEnabled(true);
            }
        });


    }

    /**
     * Slides the three-wide window by one, so indices 0..2 become 1..3. The cached days are then
     * refiltered without a new request. The arrows' visibility, set in setDurationIcons, is what
     * keeps the window inside the durations list.
     */
    public void goToNextDurations(){
        minDurationIndex++;
        maxDurationIndex++;
        setDurationIcons(true);
        filterAllDays();
    }

    public void goToPrevDurations(){
        minDurationIndex--;
        maxDurationIndex--;
        setDurationIcons(true);
        filterAllDays();

    }

    private void setDurationIcons(){
        setDurationIcons(false);
    }
    /**
     * Runs on the first pass after a reset or on an arrow press. With 5 durations and window 0..2,
     * previous is hidden and next shown; after two next presses (2..4), next is hidden and
     * previous shown. With three or fewer durations both arrows stay hidden.
     */
    private void setDurationIcons(Boolean fromButtons){

        if ((firstTime || fromButtons) && durations.size() != 0){

            if (durations.size() > maxVisibleDurations){
                if (maxDurationIndex == durations.size() - 1)
                    nextButtonDurations.setVisibility(View.GONE);
                if (minDurationIndex > 0)
                    previousButtonDurations.setVisibility(View.VISIBLE);
                if (minDurationIndex == 0)
                    previousButtonDurations.setVisibility(View.GONE);
                if (maxDurationIndex < durations.size() - 1)
                    nextButtonDurations.setVisibility(View.VISIBLE);
            }else{
                nextButtonDurations.setVisibility(View.GONE);
                previousButtonDurations.setVisibility(View.GONE);
            }
            firstTime = false;

        }
    }

    /**
     * Each filterEvents call also counts down pendingLoads and refreshes the view when it is zero.
     */
    public void filterAllDays(){
        for(String s:events.keySet()){
            filterEvents(s);
        }
    }

    /**
     * The maps and lists are created before importAssets, and prefs before numSocio is read.
     * configWeekView must run before the configuration request, because that handler writes into
     * the Calendars it creates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.pt_availability_calendar, container, false);

        events = new HashMap<String, List<WeekViewEvent>>();
        eventsFiltered = new HashMap<String, List<WeekViewEvent>>();
        blankEvents = new HashMap<Integer, List<WeekViewEvent>>();
        reservationsPerWeek = new HashMap<String, List<Reservation>>();

        acceptedReservations = new ArrayList<Reservation>();
        pendingReservations = new ArrayList<Reservation>();
        pendingReservationsOfClient = new ArrayList<Reservation>();
        rejectedReservations = new ArrayList<Reservation>();
        canceledReservations = new ArrayList<Reservation>();

        allDayEvents = new HashMap<Calendar, Integer>();

        durations = new ArrayList<Filter>();
        employees = new ArrayList<Filter>();
        disp = new HashMap<>();


        importAssets(rootView);

        numSocio = prefs.getString("numSocio", "");

        // Set up the week view: loader, click listener and date/time formatting.
        configWeekView();

        getCalendarAvailabilityConfigurationsForClients();

        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Adds the menu holding the change-gym item that onOptionsItemSelected handles.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.check_availability_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        if (item.getItemId() == R.id.changeGym) {
            chooseOtherGym();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Visible window over durations: positions 0 to 2 inclusive at start, three at a time; several
     * handlers set it back to 0..2.
     */
    int minDurationIndex = 0;
    int maxDurationIndex = 2;
    int maxVisibleDurations = 3;

    /**
     * After a successful details screen, an optional duration extra slides the window until that
     * duration shows. Example with durations [30, 45, 60, 90] and duration 90: positions 0 to 2
     * miss, the window moves to 1..3, and position 3 matches. clearDataSets leaves the window as
     * set, and notifyDatasetChanged refetches.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ConstantsNew.PRE_RESERVES_REQUEST_CODE && resultCode == ConstantsNew.PRE_RESERVES_REQUEST_SUCCESS) {

            if (data.hasExtra("duration")){
                minDurationIndex = 0;
                maxDurationIndex = 2;
                for (int i = minDurationIndex; i <= maxDurationIndex; i++){
                    Filter d = durations.get(i);
                    if (data.getExtras().getInt("duration") == d.idFiltro)
                        break;
                    if (i + 1 > maxDurationIndex){
                        minDurationIndex++;
                        maxDurationIndex++;
                    }
                }
            }
            Locale.setDefault(new Locale(RestClient.lang.split("_")[0], RestClient.lang.split("_")[1]));
            clearDataSets();
            mWeekView.notifyDatasetChanged();
        }

    }

    /**
     * One visible day, scrolled to the device's current hour. The spacer view is sized to the
     * header text height, and the three limit Calendars are created here for the configuration
     * response to overwrite.
     */
    public void configWeekView(){

        int nDays = 1;

        mWeekView.setWeekViewLoader(mWeekViewLoader);

        mWeekView.setOnEventClickListener(mEventClickListener);

        // Set the number of visible days in a week.
        mWeekView.setNumberOfVisibleDays(nDays);

        mWeekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));


        mWeekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        mWeekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));

        Date date = new Date();
        Double hour = (double)date.getHours();

        mWeekView.goToHour(hour);

        setupDateTimeInterpreter(false, nDays);

        RelativeLayout.LayoutParams viewCorrectLayoutParams = (RelativeLayout.LayoutParams) viewCorrectLayout.getLayoutParams();
        viewCorrectLayoutParams.height = mWeekView.getHeaderTextHeight();
        viewCorrectLayout.requestLayout();

        todayAtMN = Calendar.getInstance();

        minDateToReserve = Calendar.getInstance();
        maxDateToReserve = Calendar.getInstance();

    }

    /**
     * Routes a tap by reservation state. -2 (the client's merged pending) opens the chooser. Free
     * slots and other non-listed states open details. States 1, -1, -3 and -4 go to
     * showConfirmedMessage, which reacts only to 1 and -4, unless modoPreReserva is 1 and the
     * state is 1.
     */
    CustomWeekView.EventClickListener mEventClickListener = new CustomWeekView.EventClickListener() {


        public void onEventClick(WeekViewEvent event, RectF eventRect) {
            if(event.getReservation().state == -2){
                chooseReservationToOpen(event.getReservation().start, event.getReservation().end, event.getReservation().idDuration);
            }else if(event.getReservation().state != 1 && event.getReservation().state != -1
                    && event.getReservation().state != -3 && event.getReservation().state != -4){
                startDetailsActivity(event.getReservation());
            }else{
                if (modoPreReserva == 1 && event.getReservation().state == 1) {
                    startDetailsActivity(event.getReservation());
                } else {
                    showConfirmedMessage(event.getReservation());
                }
            }
        }

    };

    /**
     * With one day, the header shows the full weekday name, a comma and the localized
     * date_format_4 date; otherwise it shows a short weekday with day/month. shortDate keeps only
     * the weekday's first letter. Hours are zero-padded, so 9 becomes "09:00" and 14 becomes
     * "14:00".
     */
    private void setupDateTimeInterpreter(final boolean shortDate, final int nDays) {
        mWeekView.setDateTimeInterpreter(new DateTimeInterpreter() {
            @Override
            public String interpretDate(Calendar date) {

                Locale.setDefault(new Locale(RestClient.lang.split("_")[0], RestClient.lang.split("_")[1]));

                SimpleDateFormat weekdayNameFormat;
                SimpleDateFormat dateFormat2;
                String weekday;
                if(nDays == 1){
                    weekdayNameFormat = new SimpleDateFormat("EEEE','");
                    weekday = weekdayNameFormat.format(date.getTime());

                    dateFormat2 = new SimpleDateFormat(" " + getString(R.string.date_format_4));
                }else{
                    weekdayNameFormat = new SimpleDateFormat("EEE,");
                    weekday = weekdayNameFormat.format(date.getTime());
                    dateFormat2 = new SimpleDateFormat(" d/M");
                }

                if (shortDate)
                    weekday = String.valueOf(weekday.charAt(0));
                return weekday + dateFormat2.format(date.getTime());

            }

            @Override
            public String interpretTime(int hour) {

                return hour <= 9 ? "0" + hour + ":00" : hour + ":00";
            }
        });
    }

    /**
     * Sends numSocio, plus the gym id once one is known, and reads the token from preferences
     * before the call. The response sets tasks, gyms, the current gym and the booking limits.
     */
    private void getCalendarAvailabilityConfigurationsForClients() {

        progressDialog.show();

        RequestParams params = new RequestParams();

        params.put("numSocio", numSocio);

        if (fk_idGinasio != null) {
            params.put("fk_idGinasio", fk_idGinasio);
        }

        RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");

        RestClient.get("apiTaskSugestions.php?method=getCalendarAvailabilityConfigurationsForClients", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    Integer res = jsonResponse.getInt("successGetCalendarAvailabilityConfigurationsForClients");

                    if (res == 1) {

                        // Each task keeps fk_idTipoTarefa as id and its tiposHorario as extraCond;
                        // both are sent back with every availability request and to the details
                        // screen.
                        allTasks = new ArrayList<>();
                        JSONArray availableTasks = new JSONArray();
                        if (jsonResponse.has("availableTasks"))
                            availableTasks = jsonResponse.getJSONArray("availableTasks");

                        for (int i = 0; i < availableTasks.length(); i++) {
                            JSONObject row = availableTasks.getJSONObject(i);
                            Filter t = new Filter(row.getInt("fk_idTipoTarefa"), row.getInt("fk_idTipoTarefa"), row.getString("descricao"), row.getString("tiposHorario"));
                            allTasks.add(t);

                        }

                        // The server may pick the current gym, and it becomes the id sent with
                        // later requests.
                        if (jsonResponse.has("fk_idGinasio")) {
                            fk_idGinasio = jsonResponse.getInt("fk_idGinasio");
                        }

                        gyms = new ArrayList<>();
                        JSONArray allGyms = new JSONArray();

                        if (jsonResponse.has("allGyms"))
                            allGyms = jsonResponse.getJSONArray("allGyms");

                        for (int i = 0; i < allGyms.length(); i++) {
                            JSONObject row = allGyms.getJSONObject(i);
                            Filter f = new Filter(row.getInt("idGinasio"), row.getInt("idGinasio"), row.getString("descricao"));
                            gyms.add(f);
                            // Shows the name of the gym that the server picked as current. A
                            // matching row is required only for this label to be set; without a
                            // current gym id no row matches.
                            if (fk_idGinasio != null && row.getInt("idGinasio") == fk_idGinasio) {
                                textViewGymAtual.setText(row.getString("descricao"));
                            }
                        }

                        try {

                            // Limits come from the server clock. For example,
                            // limiteMinutosPreReservas 120 makes free slots starting within two
                            // hours of server time grey. maxDateToReserve sits
                            // limiteHorasPreReservas hours ahead, and midnight of the server's day
                            // marks slots that already ended.
                            if (jsonResponse.has("limites")) {

                                JSONObject limites = jsonResponse.getJSONObject("limites");

                                Date serverDate = simpleDateFormatDataBase.parse(limites.getString("dataServidor"));

                                todayAtMN.setTime(serverDate);
                                todayAtMN.set(Calendar.HOUR_OF_DAY, 0);
                                todayAtMN.set(Calendar.MINUTE, 0);
                                todayAtMN.set(Calendar.MILLISECOND, 0);

                                minDateToReserve.setTime(serverDate);
                                minDateToReserve.add(Calendar.MINUTE, limites.getInt("limiteMinutosPreReservas"));
                                maxDateToReserve.setTime(serverDate);
                                maxDateToReserve.add(Calendar.HOUR_OF_DAY, limites.getInt("limiteHorasPreReservas"));

                                nDaysVisibleToClient = limites.getInt("maxVisibleDaysForClient");
                                modoPreReserva = limites.getInt("modoPreReserva");
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // The task row and configurationComplete are set only with tasks, because
                        // the adapter takes the first item as active. notifyDatasetChanged then
                        // lets the loader fetch the visible day; with no tasks the calendar is
                        // left without a fetch.
                        if (availableTasks.length() != 0) {
                            configHorizontalTaskFilters();
                            mWeekView.notifyDatasetChanged();

                            configurationComplete = true;
                        }

                        progressDialog.dismiss();

                    } else {

                        // The server reported failure, so its own title and message are shown in a
                        // dialog that can be cancelled.
                        progressDialog.dismiss();
                        showAlertDialogMessage(jsonResponse.getString("title"), jsonResponse.getString("message"), true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message), true);
                }


            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progressDialog.dismiss();
                showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message), true);
            }
        });
    }

    /**
     * Number of filterEvents passes or failed loads still awaited before the view is refreshed and
     * the progress dialog dismissed; every decrement stops at zero.
     */
    int pendingLoads;

    /**
     * Asks the server for one day of availability and reservations for the active task, gym and
     * employee. The day's cached lists are cleared in place before the request.
     */
    public void getEmployeeAvailability(final int year, final int day) {

        progressDialog.show();

        String id = year + "" + day;

        if(events.containsKey(id))
            events.get(id).clear();

        if(eventsFiltered.containsKey(id))
            eventsFiltered.get(id).clear();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // The day keeps the current time of day, but only the date is formatted, and it is sent as
        // both inicio and fim.
        Calendar c = GregorianCalendar.getInstance();
        c.set(Calendar.DAY_OF_YEAR, day);
        c.set(Calendar.YEAR, year);

        String firstDayOfWeek = simpleDateFormatDisplay.format(c.getTime());

        RequestParams params = new RequestParams();

        params.put("numSocio", numSocio);
        params.put("fk_idGinasio", fk_idGinasio);
        // The task adapter exists only after the configuration found tasks, which the loader's
        // configurationComplete check ensures before it calls here.
        params.put("fk_idTipoTarefa", customAdapterFilterForTasks.activeFilter.idFiltro);
        params.put("tiposHorario", customAdapterFilterForTasks.activeFilter.extraCond);
        params.put("inicio", firstDayOfWeek);
        params.put("fim", firstDayOfWeek);

        if (numFuncionario != null)
            params.put("numFuncionario", numFuncionario);

        // The filter lists are requested on the first call and whenever durations are still
        // unknown; after that the flag stays false until clearDataSets.
        if (!getFilters && durationsComplete)
            params.put("getFilters", 0);
        else
            params.put("getFilters", 1);

        getFilters = false;

        RestClient.currentToken = getContext().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");

        RestClient.get("apiTaskSugestions.php?method=getEmployeeAvailabilityForTaskAndClient", params, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // Uses the same day key as the loader and filterEvents.
                String idWeek = year + "" + day;

                if (!reservationsPerWeek.containsKey(idWeek))
                    reservationsPerWeek.put(idWeek, new ArrayList<Reservation>());

                // A day fetched again first takes its earlier reservations out of the shared lists.
                acceptedReservations.removeAll(reservationsPerWeek.get(idWeek));
                pendingReservations.removeAll(reservationsPerWeek.get(idWeek));
                pendingReservationsOfClient.removeAll(reservationsPerWeek.get(idWeek));
                canceledReservations.removeAll(reservationsPerWeek.get(idWeek));
                rejectedReservations.removeAll(reservationsPerWeek.get(idWeek));
                reservationsPerWeek.get(idWeek).clear();

                String stringResponse = "";

                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {

                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    Integer res = jsonResponse.getInt("successGetEmployeeAvailabilityForTaskAndClient");
                    if (res == 1) {

                        List<WeekViewEvent> event = new ArrayList<>();

                        JSONArray durationsAux = new JSONArray();

                        // Durations are added only while the list is empty and then sorted by
                        // minutes, so position order matches the window indices.
                        if (jsonResponse.has("durations") && durations.isEmpty())
                            durationsAux = jsonResponse.getJSONArray("durations");

                        for (int i = 0; i < durationsAux.length(); i++) {
                            JSONObject row = durationsAux.getJSONObject(i);
                            Filter d = new Filter(row.getInt("duracao"), row.getInt("duracao"), row.getString("descricao"));
                            durations.add(d);
                        }

                        Collections.sort(durations);

                        JSONArray getEmployees = new JSONArray();

                        if (jsonResponse.has("getEmployees") && employees.isEmpty()) {
                            getEmployees = jsonResponse.getJSONArray("getEmployees");
                        }

                        for (int i = 0; i < getEmployees.length(); i++) {
                            JSONObject row = getEmployees.getJSONObject(i);
                            Filter f = new Filter(row.getInt("numFuncionario"), row.getInt("numFuncionario"), row.getString("nickname"));
                            employees.add(f);
                        }


                        durationsComplete = true;

                        // The server's numFuncionario wins unless it is the text "null". Otherwise
                        // the first employee is used, or "0" when there are none. A response
                        // without the field throws and falls into the JSON error branch.
                        if (!jsonResponse.getString("numFuncionario").equals("null"))
                            numFuncionario = jsonResponse.getString("numFuncionario");
                        else if (!employees.isEmpty())
                            numFuncionario = String.valueOf(employees.get(0).idFiltro);
                        else
                            numFuncionario = "0";

                        // Rebuilt on each successful load; the adapter marks numFuncionario's
                        // entry as active.
                        if (!employees.isEmpty())
                            configHorizontalTaskFEmp();

                        JSONArray reservations = new JSONArray();

                        if (jsonResponse.has("reservations"))
                            reservations = jsonResponse.getJSONArray("reservations");

                        // Each reservation ends duracao minutes after dataInicio, so 10:00 with 45
                        // ends at 10:45; dataAtivacao becomes the registration time.
                        for (int i = 0; i < reservations.length(); i++) {

                            JSONObject row = reservations.getJSONObject(i);

                            Date dateAux = dateFormat.parse(row.getString("dataInicio"));
                            Date dateAux2;

                            if(!row.getString("dataOriginal").equals("null")) {
                                dateAux2 = dateFormat.parse(row.getString("dataOriginal"));
                            }else
                                dateAux2 = null;

                            Date dateRegistAux = dateFormat.parse(row.getString("dataAtivacao"));
                            int idDuration = row.getInt("idDuracao");
                            int duration = row.getInt("duracao");
                            int state = row.getInt("state");
                            int idReservation = row.getInt("id");
                            int fk_numSocio = row.getInt("fk_numSocio");
                            int fk_numFuncionario = row.getInt("fk_numFuncionario");
                            String nickname = row.getString("nickname");

                            Calendar start = Calendar.getInstance();
                            start.setTime(dateAux);

                            Calendar regist = Calendar.getInstance();
                            regist.setTime(dateRegistAux);

                            Calendar end = Calendar.getInstance();
                            end.setTime(dateAux);
                            end.add(Calendar.MINUTE, duration);

                            Reservation reservation = new Reservation(idReservation, regist, start, end, idDuration, duration, state, fk_numSocio, fk_numFuncionario);

                            // Only state -4 rows keep their original start, given the same length,
                            // which showConfirmedMessage displays.
                            if (dateAux2 != null && state == -4) {

                                Calendar startOriginal = Calendar.getInstance();
                                startOriginal.setTime(dateAux2);

                                Calendar endOriginal = Calendar.getInstance();
                                endOriginal.setTime(dateAux2);
                                endOriginal.add(Calendar.MINUTE, duration);

                                reservation.startOriginal = startOriginal;
                                reservation.endOriginal = endOriginal;
                            }

                            reservation.nickname = nickname;

                            if (row.has("fk_idTarefas") && !row.getString("fk_idTarefas").equals("null"))
                                reservation.fk_idTarefas = row.getInt("fk_idTarefas");

                            // States 1 and -4 block slots for everyone. State 2 counts as a
                            // conflict and is also kept apart when it is the client's own. States
                            // 4 and 3 are kept only for this client; every row, whatever its
                            // state, goes into the day's list.
                            if (state == 1 || state == -4) {
                                acceptedReservations.add(reservation);
                            } else if (state == 2) {
                                pendingReservations.add(reservation);
                                if (Integer.parseInt(numSocio) == reservation.fk_numSocio)
                                    pendingReservationsOfClient.add(reservation);
                            } else if (state == 4 && Integer.parseInt(numSocio) == reservation.fk_numSocio) {
                                canceledReservations.add(reservation);
                            } else if (state == 3 && Integer.parseInt(numSocio) == reservation.fk_numSocio) {
                                rejectedReservations.add(reservation);
                            }
                            reservationsPerWeek.get(idWeek).add(reservation);
                        }



                        JSONArray getAvailability = new JSONArray();

                        if (jsonResponse.has("getAvailability"))
                            getAvailability = jsonResponse.getJSONArray("getAvailability");

                        // Each availability row is a slot with start and end. For every duration
                        // it is cut into back-to-back steps of that length, and accepted and own
                        // pending reservations decide which steps become bookable events and which
                        // become blanks.
                        for (int i = 0; i < getAvailability.length(); i++) {
                            JSONObject row = getAvailability.getJSONObject(i);

                            String start = row.getString("start");
                            String end = row.getString("end");
                            Integer idHorarioFuncionarios = row.getInt("idHorarioFuncionarios");

                            Calendar startTime = Calendar.getInstance();
                            Date date = dateFormat.parse(start);
                            Date dateBefore = dateFormat.parse(start);

                            startTime.setTime(date);

                            Calendar endTime = Calendar.getInstance();
                            date = dateFormat.parse(end);
                            endTime.setTime(date);


                            boolean cancel = false;

                            // Availability slots that ended before today are skipped.
                            if (startTime.before(todayAtMN) && endTime.before(todayAtMN))
                                cancel = true;

                            if (!cancel) {

                                // The duration's position in durations. It is added as
                                // milliseconds to event starts, so events of different durations
                                // beginning at the same minute differ by a few milliseconds.
                                int index = 0;
                                for (Filter duration : durations) {

                                    date = dateFormat.parse(start);

                                    Calendar startTimeAux = Calendar.getInstance();
                                    startTimeAux.setTime(date);

                                    Calendar endTimeAux = Calendar.getInstance();
                                    endTimeAux.setTime(date);
                                    endTimeAux.add(Calendar.MINUTE, duration.descInt);

                                    boolean first = true;

                                    // Walks a slot from its start. For slot 9:00-11:00 and 45
                                    // minutes, steps 9:00-9:45 and 9:45-10:30 are added, step
                                    // 10:30-11:15 does not fit and ends the loop, and 10:30-11:00
                                    // then becomes a blank.
                                    while (!endTime.before(endTimeAux)) {

                                        boolean cancelAdd = false, addBlank = false;

                                        startTimeAux = Calendar.getInstance();
                                        startTimeAux.setTime(date);

                                        endTimeAux = Calendar.getInstance();
                                        endTimeAux.setTime(date);
                                        endTimeAux.add(Calendar.MINUTE, duration.descInt);

                                        Calendar startToCheck = null, endToCheck = null;

                                        // The first accepted reservation overlapping the step
                                        // stops the search. The next step then starts at its end,
                                        // and dateBefore holds its start for the blank that
                                        // precedes it.
                                        for (Reservation reservation : acceptedReservations) {

                                                    Calendar reservationStart, reservationEnd;

                                                    reservationStart = reservation.start;
                                                    reservationEnd = reservation.end;

                                                    // Overlap means either interval strictly contains a
                                                    // boundary of the other, or both intervals are
                                                    // identical. A step 10:00-10:45 and a reservation
                                                    // 10:30-11:15 overlap, but 10:45-11:30 only touches
                                                    // it and does not.
                                                    cancelAdd = ((reservationStart.before(startTimeAux) && reservationEnd.after(startTimeAux)) || (reservationStart.before(endTimeAux) && reservationEnd.after(endTimeAux))
                                                            || (startTimeAux.before(reservationStart) && endTimeAux.after(reservationStart)) || (startTimeAux.before(reservationEnd) && endTimeAux.after(reservationEnd)) || (reservationStart.equals(startTimeAux) && reservationEnd.equals(endTimeAux)));

                                                    if (cancelAdd) {
                                                        date = reservationEnd.getTime();
                                                        dateBefore = reservationStart.getTime();

                                                        // When the blocking reservation has another
                                                        // duration, its span is kept so that accepted
                                                        // reservations of this duration inside it can get
                                                        // blanks around them.
                                                        if (duration.idFiltro != reservation.idDuration) {
                                                            startToCheck = Calendar.getInstance();
                                                            startToCheck.setTime(reservationStart.getTime());

                                                            endToCheck = Calendar.getInstance();
                                                            endToCheck.setTime(reservationEnd.getTime());
                                                        }

                                                        break;
                                                    }

                                        }

                                        // For accepted reservations of this duration overlapping
                                        // the kept span, a blank goes from the span's start to the
                                        // reservation's start and another from its end to the
                                        // span's end. They are keyed by reservation id, so repeats
                                        // are refused.
                                        if(startToCheck != null) {

                                            for (Reservation reservation : acceptedReservations) {
                                                if (duration.idFiltro == reservation.idDuration) {

                                                    Calendar reservationStart, reservationEnd;

                                                    reservationStart = reservation.start;
                                                    reservationEnd = reservation.end;

                                                    Boolean cancelAdd2 = ((reservationStart.before(startToCheck) && reservationEnd.after(startToCheck)) || (reservationStart.before(endToCheck) && reservationEnd.after(endToCheck))
                                                            || (startToCheck.before(reservationStart) && endToCheck.after(reservationStart)) || (startToCheck.before(reservationEnd) && endToCheck.after(reservationEnd)) || (reservationStart.equals(startToCheck) && reservationEnd.equals(endToCheck)));

                                                    if (cancelAdd2) {

                                                        Calendar startBefore = Calendar.getInstance();
                                                        startBefore.setTime(startToCheck.getTime());

                                                        Calendar endBefore = Calendar.getInstance();
                                                        endBefore.setTime(reservationStart.getTime());

                                                        WeekViewEvent mWeekViewEvent = createBlank(startBefore, endBefore, false, index, reservation.idReservation, duration.descInt);

                                                        if (mWeekViewEvent != null)
                                                            event.add(mWeekViewEvent);

                                                        Calendar startAfter = Calendar.getInstance();
                                                        startAfter.setTime(reservationEnd.getTime());

                                                        Calendar endAfter = Calendar.getInstance();
                                                        endAfter.setTime(endToCheck.getTime());

                                                        mWeekViewEvent = createBlank(startAfter, endAfter, false, index, reservation.idReservation, duration.descInt);

                                                        if (mWeekViewEvent != null)
                                                            event.add(mWeekViewEvent);
                                                    }
                                                }
                                            }
                                        }

                                        // The client's own pending reservation of this duration
                                        // also takes the step. It is drawn later by filterEvents,
                                        // so only a blank up to its start is added here, and
                                        // walking resumes at its end.
                                        for (Reservation reservation : pendingReservationsOfClient) {

                                            if(reservation.idDuration != duration.idFiltro)
                                                continue;

                                            Calendar reservationStart, reservationEnd;

                                            reservationStart = reservation.start;
                                            reservationEnd = reservation.end;

                                            addBlank = ((reservationStart.before(startTimeAux) && reservationEnd.after(startTimeAux)) || (reservationStart.before(endTimeAux) && reservationEnd.after(endTimeAux))
                                                    || (startTimeAux.before(reservationStart) && endTimeAux.after(reservationStart)) || (startTimeAux.before(reservationEnd) && endTimeAux.after(reservationEnd)) || (reservationStart.equals(startTimeAux) && reservationEnd.equals(endTimeAux)));

                                            if(addBlank) {
                                                date = reservationEnd.getTime();
                                                dateBefore = reservationStart.getTime();
                                                break;
                                            }

                                        }

                                        // Counts pending reservations of other clients overlapping
                                        // the step. For example, two such requests give 2, so the
                                        // step is named "2" and coloured as a conflict; with none
                                        // it is named by minutes, such as "45'".
                                        int freq = countConcurrentEvent(startTimeAux, endTimeAux, false, null, null);

                                        if ((endTime.after(endTimeAux) || endTime.equals(endTimeAux)) && !cancelAdd && !addBlank) {

                                            Calendar firstAux = Calendar.getInstance();
                                            firstAux.setTime(startTimeAux.getTime());
                                            firstAux.add(Calendar.MILLISECOND, index);

                                            WeekViewEvent mWeekViewEvent = new WeekViewEvent(lastID++, "", firstAux, endTimeAux);

                                            // A free step becomes a state-0 Reservation, which
                                            // opens the details screen.
                                            Reservation reservation = new Reservation(startTimeAux, endTimeAux, duration.descInt, 0, duration.idFiltro);
                                            reservation.setFrequency(String.valueOf(freq));

                                            if (freq > 0) {
                                                mWeekViewEvent.setColor(ContextCompat.getColor(getContext(), R.color.conflict_event));
                                                mWeekViewEvent.setName(String.valueOf(freq));
                                            } else {
                                                mWeekViewEvent.setColor(ContextCompat.getColor(getContext(), R.color.available_event));
                                                mWeekViewEvent.setName(reservation.duration + "'");
                                            }

                                            // Only steps without conflicts are greyed and made
                                            // state -3 when they start before minDateToReserve or
                                            // end after maxDateToReserve.
                                            if ((startTimeAux.before(minDateToReserve) || endTimeAux.after(maxDateToReserve)) && freq == 0) {
                                                reservation.state = -3;
                                                mWeekViewEvent.setColor(ContextCompat.getColor(getContext(), R.color.past_event));
                                            }

                                            mWeekViewEvent.setReservation(reservation);
                                            event.add(mWeekViewEvent);

                                            // The next step starts where this one ends.
                                            date = endTimeAux.getTime();
                                        }

                                        // A blank runs from the step start up to the reservation
                                        // that took the step; createBlank drops it if it is under
                                        // a minute, unless it is the first step.
                                        if (addBlank) {
                                            endTimeAux.setTime(dateBefore);
                                            WeekViewEvent mWeekViewEvent = createBlank(startTimeAux, endTimeAux, first, index, null, duration.descInt);

                                            if (mWeekViewEvent != null)
                                                event.add(mWeekViewEvent);
                                        }

                                        if (cancelAdd) {
                                            endTimeAux.setTime(dateBefore);
                                            WeekViewEvent mWeekViewEvent = createBlank(startTimeAux, endTimeAux, first, index, null, duration.descInt);

                                            if (mWeekViewEvent != null)
                                                event.add(mWeekViewEvent);
                                        }
                                        first = false;

                                    }

                                    // Whatever follows the last step up to the slot end becomes a
                                    // blank, unless walking landed exactly on the slot end.
                                    startTimeAux.setTime(date);

                                    if(!startTimeAux.equals(endTime)){
                                        WeekViewEvent mWeekViewEvent = createBlank(startTimeAux, endTime, first, index, null, duration.descInt);

                                        if(mWeekViewEvent!=null)
                                            event.add(mWeekViewEvent);

                                    }

                                    index++;
                                }

                                // The whole slot is recorded in disp under its id, with duration 0
                                // and idDuration 9999.
                                Reservation reservation = new Reservation(idHorarioFuncionarios, startTime, endTime, 0, 9999);

                                disp.put(idHorarioFuncionarios, reservation);
                            }
                        }

                        // After all slots, the day gets its duration header chips, the unfiltered
                        // list is cached, and filterEvents builds what the view shows.
                        Calendar date = Calendar.getInstance();
                        date.set(Calendar.YEAR, year);
                        date.set(Calendar.DAY_OF_YEAR, day);
                        date.set(Calendar.HOUR, 0);
                        date.set(Calendar.MINUTE, 0);
                        date.set(Calendar.SECOND, 0);

                        setAllDayEvents(date.getTime(), event);

                        events.put(idWeek, event);

                        filterEvents(idWeek);


                    } else {
                        progressDialog.dismiss();
                        // A failed day counts as a finished pass, so the other day's pass can
                        // still refresh the view.
                        if (pendingLoads != 0)
                            pendingLoads = pendingLoads - 1;
                        if (jsonResponse.has("message"))
                            showAlertDialogMessage(getString(R.string.check_pt_avail_2), jsonResponse.getString("message"), false);
                        else
                            showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message), false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    if (pendingLoads != 0)
                        pendingLoads = pendingLoads - 1;
                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message), false);
                } catch (ParseException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    if (pendingLoads != 0)
                        pendingLoads = pendingLoads - 1;
                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message), false);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progressDialog.dismiss();
                if (pendingLoads != 0)
                    pendingLoads = pendingLoads - 1;
                showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message), false);
            }
        });

    }


    /**
     * Posts status 4 for the reservation. On success everything is cleared and
     * notifyDatasetChanged refetches the visible day. The progress dialog is dismissed after
     * either branch.
     */
    private void cancel(Reservation r){

        progressDialog.setMessage(getString(R.string.wait_progress_dialog_message));
        progressDialog.show();

        JSONObject jsonInput = new JSONObject();
        try {
            //2 -> pendente
            //3 -> rejeitada
            //4 -> cancelada

            jsonInput.put("idSugestion", r.idReservation);
            jsonInput.put("fk_idStatusSugestaoTarefa", 4);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity entity = new StringEntity(jsonInput.toString(), "UTF-8");

        RestClient.postJson(getContext(), Constants.BASE_URL,"apiTaskSugestions.php?method=changeSugestionState", entity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String stringResponse = "";

                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {

                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    // The success flag is read as text and parsed, so the server may send it as a
                    // number or a numeric string.
                    int res = Integer.parseInt(jsonResponse.getString("successChangeSugestionState"));
                    if (res == 1) {

                        if(jsonResponse.has("message") && !jsonResponse.getString("message").equals(""))
                            showAlertDialogMessage(jsonResponse.getString("title"), jsonResponse.getString("message"), true);

                        Locale.setDefault(new Locale(RestClient.lang.split("_")[0], RestClient.lang.split("_")[1]));
                        clearDataSets();
                        mWeekView.notifyDatasetChanged();

                    }else{
                        showAlertDialogMessage(jsonResponse.getString("title"), jsonResponse.getString("message"), false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message), false);
                }


                progressDialog.dismiss();

            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable)
            {
                showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message), false);
                progressDialog.dismiss();
            }

        });
    }

    /**
     * Adds one all-day chip per duration, such as "45 min", spanning midnight to one minute past,
     * with state -1 and the duration id so filterEvents keeps only the chips in the window.
     * Nothing is added with a single duration, and with three durations the count for that
     * midnight key caps at three.
     */
    public void setAllDayEvents(Date date, List<WeekViewEvent> event){

        if (durations.size() > 1) {

            Calendar todayMN = Calendar.getInstance();
            todayMN.setTime(date);
            todayMN.set(Calendar.HOUR, 0);
            todayMN.set(Calendar.MINUTE, 0);

            Calendar todayMN2 = Calendar.getInstance();
            todayMN2.setTime(date);
            todayMN2.set(Calendar.HOUR, 0);
            todayMN2.set(Calendar.MINUTE, 1);

            if(!allDayEvents.containsKey(todayMN))
                allDayEvents.put(todayMN, 0);

            int nOfduration = durations.size();

            for (Filter f: durations){

                if(allDayEvents.get(todayMN) < nOfduration) {

                    WeekViewEvent mWeekViewEventAllDay = new WeekViewEvent(lastID++, f.descInt + " min", todayMN, todayMN2);
                    mWeekViewEventAllDay.setReservation(new Reservation(todayMN, todayMN2, 0, -1, f.idFiltro));
                    mWeekViewEventAllDay.setAllDay(true);

                    event.add(mWeekViewEventAllDay);
                    allDayEvents.put(todayMN, allDayEvents.get(todayMN)+1);
                }
            }
        }

    }


    /**
     * Counts pending reservations overlapping the window. With own false the client's own are
     * skipped; with own true all are counted. When a list is passed it collects overlapping ones
     * that belong to the client (own true) or to anyone (own false) and match the duration id,
     * unless that id is null.
     */
    public int countConcurrentEvent(Calendar startTimeAux, Calendar endTimeAux, Boolean own, List<Reservation> reservations, Integer fk_idSessoesPT){
        int freq = 0;
        for (Reservation reservation : pendingReservations) {
            if (!(Integer.parseInt(numSocio) == reservation.fk_numSocio && !own)) {

                Calendar reservationStart = reservation.start;
                Calendar reservationEnd = reservation.end;

                Boolean concorrent = ((reservationStart.before(startTimeAux) && reservationEnd.after(startTimeAux)) || (reservationStart.before(endTimeAux) && reservationEnd.after(endTimeAux))
                        || (startTimeAux.before(reservationStart) && endTimeAux.after(reservationStart)) || (startTimeAux.before(reservationEnd) && endTimeAux.after(reservationEnd)) || (reservationStart.equals(startTimeAux) && reservationEnd.equals(endTimeAux)));


                if (concorrent) {
                    freq++;

                    if(reservations != null && ((own && reservation.fk_numSocio == Integer.parseInt(numSocio)) || !own) && (reservation.idDuration == fk_idSessoesPT || fk_idSessoesPT == null)) {
                        reservations.add(reservation);
                    }
                }

            }
        }
        return freq;
    }

    /**
     * Looks in the filtered list for the client's merged pending event (state -2) of the same
     * duration that overlaps this reservation. It widens that event to the union, so 10:00-10:45
     * plus 10:30-11:15 gives 10:00-11:15 and 75 minutes, increments nReservations and returns it;
     * otherwise it returns null.
     */
    public WeekViewEvent checkIfExistsOwnConcurrentEvent(Reservation reservation, ArrayList<WeekViewEvent> arrayListToKey){

        Calendar startTimeAux = Calendar.getInstance();
        startTimeAux.setTime(reservation.start.getTime());

        Calendar endTimeAux = Calendar.getInstance();
        endTimeAux.setTime(reservation.end.getTime());

        int index = 0;
        int indexSessao = 0;
        for (Filter duration : durations) {
            if (reservation.idDuration == duration.idFiltro) {
                indexSessao = index;
                break;
            }
            index++;
        }

        WeekViewEvent newEvent = null;

        for (WeekViewEvent event : arrayListToKey) {
            if(event.getReservation().fk_numSocio == Integer.parseInt(numSocio) && event.getReservation().state == -2 && event.getReservation().idDuration == reservation.idDuration){

                    Calendar reservationStart = Calendar.getInstance();
                    reservationStart.setTime(event.getReservation().start.getTime());

                    Calendar reservationEnd = Calendar.getInstance();
                    reservationEnd.setTime(event.getReservation().end.getTime());

                    boolean overLapWithArrayListToKeyItem = ((reservationStart.before(startTimeAux) && reservationEnd.after(startTimeAux)) || (reservationStart.before(endTimeAux) && reservationEnd.after(endTimeAux))
                            || (startTimeAux.before(reservationStart) && endTimeAux.after(reservationStart)) || (startTimeAux.before(reservationEnd) && endTimeAux.after(reservationEnd)) || (reservationStart.equals(startTimeAux) && reservationEnd.equals(endTimeAux)));

                    if(overLapWithArrayListToKeyItem){

                        Calendar startTimeAuxToAdd = Calendar.getInstance();
                        if(startTimeAux.before(reservationStart)){
                            startTimeAuxToAdd.setTime(startTimeAux.getTime());
                        }
                        else
                            startTimeAuxToAdd.setTime(reservationStart.getTime());

                        Calendar startTimeAuxToAddEvent = Calendar.getInstance();
                        if(startTimeAux.before(reservationStart)){
                            startTimeAuxToAddEvent.setTime(startTimeAux.getTime());
                        }
                        else
                            startTimeAuxToAddEvent.setTime(reservationStart.getTime());

                        // The event start carries the duration's position as milliseconds, like
                        // the other events of that duration, while the reservation keeps the
                        // unshifted start.
                        startTimeAuxToAddEvent.add(Calendar.MILLISECOND, indexSessao);

                        Calendar endTimeAuxToAdd = Calendar.getInstance();
                        if(endTimeAux.after(reservationEnd)){
                            endTimeAuxToAdd.setTime(endTimeAux.getTime());
                        }else{
                            endTimeAuxToAdd.setTime(reservationEnd.getTime());
                        }

                        int duration = (int) ((endTimeAuxToAdd.getTime().getTime() - startTimeAuxToAdd.getTime().getTime()) / (60 * 1000));

                        newEvent = event;
                        newEvent.setStartTime(startTimeAuxToAddEvent);
                        newEvent.setEndTime(endTimeAuxToAdd);

                        newEvent.getReservation().start = startTimeAuxToAdd;
                        newEvent.getReservation().end = endTimeAuxToAdd;
                        newEvent.getReservation().duration = duration;
                        newEvent.getReservation().nReservations++;

                        break;

                    }
            }
        }

        return newEvent;
    }


    /**
     * Returns the position in durations of the reservation's duration when it lies inside the
     * window, otherwise null. With [30, 45, 60, 90] and window 1..3, a 30-minute reservation gives
     * null and is hidden. maxDurationIndex is first clamped to the list end, so two durations make
     * it 1.
     */
    public Integer getDurationIDOfReservation(Reservation reservation){

        Integer indexSessao = null;

        if(maxDurationIndex > durations.size() -1)
            maxDurationIndex = durations.size() -1;

        for(int i = minDurationIndex; i <= maxDurationIndex; i++){
            Filter duration = durations.get(i);

            if (reservation.idDuration == duration.idFiltro){
                indexSessao = i;
                break;
            }
        }

        return indexSessao;
    }

    /**
     * Keeps the day's events whose duration is in the window: header chips and timed events in
     * states 0, -1 and -3. It then adds the client's own accepted and pending reservations, sorted
     * by start, and counts down pendingLoads.
     */
    private void filterEvents(String idWeek){

        eventsFiltered.put(idWeek, new ArrayList<WeekViewEvent>());

        for (WeekViewEvent event : events.get(idWeek)){

            if (getDurationIDOfReservation(event.getReservation()) != null) {

                if (event.isAllDay()) {
                    eventsFiltered.get(idWeek).add(event);
                } else {

                    Boolean condition = event.getReservation().state == 0 || event.getReservation().state == -1 || event.getReservation().state == -3;


                    if (condition)

                        eventsFiltered.get(idWeek).add(event);

                }
            }
        }

        // Own reservations are appended to this copy, which also serves as the search list for
        // merging overlapping pending ones.
        ArrayList<WeekViewEvent> arrayListToKey = new ArrayList<>(eventsFiltered.get(idWeek));

        if(!reservationsPerWeek.containsKey(idWeek))
            reservationsPerWeek.put(idWeek, new ArrayList<Reservation>());

        Collections.sort(reservationsPerWeek.get(idWeek), Reservation.orderByStart);

        for(Reservation reservation:reservationsPerWeek.get(idWeek)) {

            WeekViewEvent mWeekViewEvent = null;

            Integer indexSessao = getDurationIDOfReservation(reservation);

            if(indexSessao != null){

                if(reservation.fk_numSocio == Integer.parseInt(numSocio) && (reservation.state == 1 || reservation.state == -4)){
                    Calendar startAux = Calendar.getInstance();
                    startAux.setTime(reservation.start.getTime());
                    startAux.add(Calendar.MILLISECOND, indexSessao);

                    Calendar endAux = Calendar.getInstance();
                    endAux.setTime(reservation.end.getTime());

                    mWeekViewEvent = new WeekViewEvent(lastID++, reservation.duration + "'", startAux, endAux);
                    mWeekViewEvent.setColor(ContextCompat.getColor(getContext(), R.color.available_event));

                }

                // The client's pending reservations are merged into one -2 event per overlapping
                // run. Sorting by start means each new one is compared against the run built so
                // far.
                if(reservation.fk_numSocio == Integer.parseInt(numSocio) && reservation.state == 2) {

                    WeekViewEvent mWeekViewEventAux = checkIfExistsOwnConcurrentEvent(reservation, arrayListToKey);

                    if (mWeekViewEventAux == null) {

                        Calendar startTimeAuxToAdd = Calendar.getInstance();
                        startTimeAuxToAdd.setTime(reservation.start.getTime());
                        startTimeAuxToAdd.add(Calendar.MILLISECOND, indexSessao);

                        mWeekViewEvent = new WeekViewEvent(lastID++, reservation.duration + "'", startTimeAuxToAdd, reservation.end);

                        Reservation aux = new Reservation(reservation.start, reservation.end, reservation.duration, -2, reservation.idDuration);
                        aux.fk_numSocio = reservation.fk_numSocio;

                        mWeekViewEvent.setReservation(aux);

                        mWeekViewEvent.setColor(ContextCompat.getColor(getContext(), R.color.own_pending_event));

                    } else {

                        // The merged event's label becomes the number of all pending requests
                        // overlapping its widened span, the client's own included.
                        String freq = String.valueOf(countConcurrentEvent(mWeekViewEventAux.getReservation().start, mWeekViewEventAux.getReservation().end, true, null, null));

                        mWeekViewEventAux.getReservation().setFrequency(freq);
                        mWeekViewEventAux.setName(freq);

                    }
                }


                if(mWeekViewEvent != null){

                    if(reservation.fk_numSocio == Integer.parseInt(numSocio) && (reservation.state == 1 ||  reservation.state == -4))
                        mWeekViewEvent.setReservation(reservation);

                    String freq = String.valueOf(countConcurrentEvent(mWeekViewEvent.getReservation().start, mWeekViewEvent.getReservation().end, true, null, null));

                    mWeekViewEvent.getReservation().setFrequency(freq);

                    // Accepted events keep their minutes label; the others show the conflict
                    // count.
                    if (!(reservation.state == 1 ||  reservation.state == -4))
                        mWeekViewEvent.setName(freq);

                    arrayListToKey.add(mWeekViewEvent);
                }
            }
        }

        eventsFiltered.put(idWeek, arrayListToKey);

        Log.d("TESTE2", "idWeek -> " + pendingLoads);

        if (pendingLoads != 0)
            pendingLoads = pendingLoads - 1;

        // The last awaited pass updates the duration arrows, refreshes the view, shows any waiting
        // notification message once and dismisses the progress dialog.
        if (pendingLoads == 0) {
            setDurationIcons();
            mWeekView.notifyDatasetChanged();

            if (messageDialogNotificacao != null) {
                showAlertDialogMessage("", messageDialogNotificacao, false);
                messageDialogNotificacao = null;
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

        }

    }

    /**
     * Builds a transparent event in state -1 for a time span that cannot be booked. It returns
     * null when the span is under one minute (unless first is true) or when it overlaps a blank
     * already stored under the same id. The start gets index milliseconds added, twice when first
     * is true.
     */
    public WeekViewEvent createBlank(Calendar start, Calendar end, boolean first, int index, Integer id, Integer auxDuration){

        WeekViewEvent mWeekViewEvent = null;

        if((int) ((end.getTime().getTime() - start.getTime().getTime()) / (60 * 1000)) < 1 && !first)
            return mWeekViewEvent;

        if(first)
            start.add(Calendar.MILLISECOND, index);

        start.add(Calendar.MILLISECOND, index);

        if(id != null){

            if(!checkForConcorrentBlankEvents(start, end, id))
                mWeekViewEvent = new WeekViewEvent(lastID++, "", start, end);
            else
                return null;
        }else{
            if(!checkForConcorrentBlankEvents(start, end, 0))
                mWeekViewEvent = new WeekViewEvent(lastID++, "", start, end);
            else
                return null;
        }

        mWeekViewEvent.setColor(ContextCompat.getColor(getContext(), R.color.transparent_event));
        Reservation reservation = new Reservation(start, end, 0, -1, auxDuration);
        mWeekViewEvent.setReservation(reservation);

        if(id != null){

            if(!blankEvents.containsKey(id))
                blankEvents.put(id, new ArrayList<WeekViewEvent>());

            blankEvents.get(id).add(mWeekViewEvent);
        }
        return mWeekViewEvent;
    }


    public boolean checkForConcorrentBlankEvents(Calendar start, Calendar end, int id){

        boolean concorrent = false;

        // Id 0 skips the check, so blanks created without a reservation id are not compared with
        // anything. Overlap uses the same rule as the slot walk.
        if(id != 0 && blankEvents.containsKey(id)){
            for (WeekViewEvent e: blankEvents.get(id)){
                concorrent = start.before(e.getStartTime()) && end.after(e.getStartTime()) ||
                        start.before(e.getEndTime()) && end.after(e.getEndTime()) ||
                        e.getStartTime().before(start) && e.getEndTime().after(start) ||
                        e.getStartTime().before(end) && e.getEndTime().after(end)
                        || start.equals(e.getStartTime()) && end.equals(e.getEndTime());

                if (concorrent)
                    return concorrent;
            }
        }

        return concorrent;
    }

    /**
     * Task filter row (action 1). The adapter makes the first task active, so allTasks must not be
     * empty when this runs.
     */
    public void configHorizontalTaskFilters() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        customAdapterFilterForTasks = new CustomHorizontalFilterAdapter(linearLayoutManager, allTasks,1);
        listViewFilterTasks.setAdapter(customAdapterFilterForTasks);
        listViewFilterTasks.setLayoutManager(linearLayoutManager);
    }

    /**
     * Employee filter row (action 2). After the adapter makes the first employee active, the entry
     * whose id equals numFuncionario, if any, is marked active instead; numFuncionario must parse
     * as an int here.
     */
    public void configHorizontalTaskFEmp() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        customAdapterFilterForEmp = new CustomHorizontalFilterAdapter(linearLayoutManager, employees,2);
        listViewFilterEmp.setAdapter(customAdapterFilterForEmp);
        listViewFilterEmp.setLayoutManager(linearLayoutManager);

        for (Filter f: employees) {
            if (f.idFiltro == Integer.parseInt(numFuncionario) ) {
                customAdapterFilterForEmp.activeID = f.idFiltro;
                customAdapterFilterForEmp.activeFilter = f;
                customAdapterFilterForEmp.notifyDataSetChanged();
            }
        }
    }

    /**
     * A selectable item: id, a number (minutes for durations), a label and, for tasks only, the
     * tiposHorario text.
     */
    public static class Filter implements Comparable<Filter> {

        int idFiltro;
        Integer descInt;
        String descString;
        String extraCond;


        Filter(int idFiltro, int descInt, String descString) {
            this.idFiltro = idFiltro;
            this.descInt = descInt;
            this.descString = descString;
        }

        Filter(int idFiltro, int descInt, String descString, String extraCond) {
            this.idFiltro = idFiltro;
            this.descInt = descInt;
            this.descString = descString;
            this.extraCond = extraCond;
        }

        @Override
        public int compareTo(@NonNull Filter o) {
            // Orders by descInt ascending; equal values compare as 1, not 0.
            return (this.descInt < o.descInt) ? -1 : 1;
        }
    }

    /**
     * Horizontal chip list shared by the task row and the employee row. action selects which
     * fragment state a tap changes, and activeID/activeFilter hold the current choice.
     */
    class CustomHorizontalFilterAdapter extends RecyclerView.Adapter<ViewHolderFilters>{

        LinearLayoutManager linearLayoutManager;
        List<Filter> filterItems;
        int activeID;
        Filter activeFilter;
        int action;

        public CustomHorizontalFilterAdapter(LinearLayoutManager linearLayoutManager, List<Filter> filterItems, int action) {
            this.linearLayoutManager = linearLayoutManager;
            this.filterItems = filterItems;
            this.action = action;
            // The list's first item starts as the active one, so the list must hold at least one
            // item.
            activeFilter = filterItems.get(0);
            activeID = activeFilter.idFiltro;
        }

        @Override
        public ViewHolderFilters onCreateViewHolder(ViewGroup parent, int viewType) {
            View view =  LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.multimedia_horizontal_filter_item, parent, false);

            ViewHolderFilters customViewHolder = new ViewHolderFilters(view);
            return customViewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolderFilters holder, final int position) {

            final Filter item = filterItems.get(position);
            holder.textViewDesc.setText(item.descString);

            // The active chip is drawn bold on the highlighted background; the others are plain on
            // a transparent background.
            if (item.idFiltro == activeID){
                holder.textViewDesc.setBackgroundResource(R.drawable.active_category_background);
                holder.textViewDesc.setTypeface(null, Typeface.BOLD);
            }else{
                holder.textViewDesc.setBackgroundResource(R.color.transparent_event);
                holder.textViewDesc.setTypeface(null, Typeface.NORMAL);
            }

            // Task chips use 60 px text and employee chips 40 px.
            if (action == 1){
                holder.textViewDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60);
            }else{
                holder.textViewDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
            }

            holder.vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing a different task or employee resets the duration window, clears all
                    // data and lets the loader refetch with the new filter. Tapping the chip that
                    // is already active does nothing.
                    if (activeID != item.idFiltro){

                        activeID = item.idFiltro;
                        activeFilter = item;

                        if (action == 1){

                            minDurationIndex = 0;
                            maxDurationIndex = 2;
                            clearDataSets();
                            mWeekView.notifyDatasetChanged();

                        }else if (action == 2){

                            numFuncionario = String.valueOf(item.idFiltro);
                            minDurationIndex = 0;
                            maxDurationIndex = 2;
                            clearDataSets();
                            mWeekView.notifyDatasetChanged();
                        }

                        notifyDataSetChanged();
                        // A tapped chip at either visible edge is scrolled so it shows fully.
                        if (linearLayoutManager.findFirstVisibleItemPosition() == position){
                            linearLayoutManager.scrollToPosition(position);
                        }else if (linearLayoutManager.findLastVisibleItemPosition() == position){
                            linearLayoutManager.scrollToPositionWithOffset(position, 1);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return filterItems.size();
        }
    }

    class ViewHolderFilters extends RecyclerView.ViewHolder {

        View vi;
        TextView textViewDesc;

        public ViewHolderFilters(View itemView) {
            super(itemView);
            vi = itemView;

            textViewDesc = (TextView) vi.findViewById(R.id.textViewDesc);
        }
    }

    /**
     * State 1 shows the confirmation. State -4 shows the original times, such as 09:00 and 09:45,
     * when they were parsed, or a generic text otherwise. Other states show nothing.
     */
    public void showConfirmedMessage( Reservation reservation){

        if (reservation.state == 1){

            showAlertDialogMessage(getString(R.string.check_pt_avail_3), getString(R.string.check_pt_avail_4), true);

        }else if (reservation.state == -4){

            String message;

            if(reservation.startOriginal != null)
                message = String.format(getString(R.string.check_pt_avail_5), simpleDateFormatHour.format(reservation.startOriginal.getTime()), simpleDateFormatHour.format(reservation.endOriginal.getTime()));
            else
                message = getString(R.string.check_pt_avail_6);

            showAlertDialogMessage(getString(R.string.check_pt_avail_7), message, true);
        }

    }

    private void showAlertDialogMessage(String title, String message, boolean isSuccess) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(title);
        builder.setMessage(message);
        // Success dialogs can be cancelled; failure dialogs need the OK button.
        builder.setCancelable(isSuccess);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Lists a first option for a new booking, then one line per own pending request of this
     * duration overlapping the tapped span, as found by countConcurrentEvent. Row 0 opens details
     * for a new state-0 booking that reuses the first request's duration. Row n asks to cancel
     * request n-1.
     */
    private void chooseReservationToOpen(final Calendar start, final Calendar end, final int fk_idSessoesPT) {

        final List<Reservation> reservationsAux = new ArrayList<>();
        final List<String> descAux = new ArrayList<>();
        descAux.add(getString(R.string.check_pt_avail_8));

        countConcurrentEvent(start, end, true, reservationsAux, fk_idSessoesPT);

        for (Reservation reservation : reservationsAux){
            String desc = String.format(getString(R.string.check_pt_avail_11), simpleDateFormatHour.format(reservation.start.getTime()), simpleDateFormatHour.format(reservation.end.getTime()));
            descAux.add(desc);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(R.string.check_pt_avail_9)
                .setItems(descAux.toArray(new CharSequence[descAux.size()]), new DialogInterface.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    public void onClick(DialogInterface dialog, int which) {
                        if(which != 0) {

                            Reservation aux = reservationsAux.get(which - 1);
                            showAlertRemoveDialog(getString(R.string.check_pt_avail_7), String.format(getString(R.string.check_pt_avail_12), simpleDateFormatHour.format(aux.start.getTime()), simpleDateFormatHour.format(aux.end.getTime())), aux);


                        }else{
                            startDetailsActivity(new Reservation(start, end, reservationsAux.get(0).duration, 0, reservationsAux.get(0).idDuration));
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Not cancellable, so the client must answer. Yes sends the cancellation through cancel; No
     * only closes.
     */
    private void showAlertRemoveDialog(String title, String message, final Reservation reservation) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                cancel(reservation);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Switches the gym by list position, resets the duration window and clears the data, then
     * reloads the configuration, which sends the new fk_idGinasio.
     */
    private void chooseOtherGym() {

        List<String> descAux = new ArrayList<>();
        for (Filter f: gyms) {
            descAux.add(f.descString);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(R.string.check_pt_avail_10)
                .setItems(descAux.toArray(new CharSequence[descAux.size()]), new DialogInterface.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    public void onClick(DialogInterface dialog, int which) {

                        textViewGymAtual.setText(gyms.get(which).descString);
                        fk_idGinasio = gyms.get(which).idFiltro;

                        minDurationIndex = 0;
                        maxDurationIndex = 2;

                        clearDataSets();

                        getCalendarAvailabilityConfigurationsForClients();

                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens the reservation list screen for the tapped start, employee, duration, gym and task.
     * Reservation-specific extras go only for states 1, 2 and 4. The result comes back through
     * onActivityResult under PRE_RESERVES_REQUEST_CODE.
     */
    private void startDetailsActivity(Reservation reservation){

        Intent intent = new Intent(getContext(), VirtualGymPTListOfReservationsActivity.class);

        Date date = reservation.start.getTime();
        String data = simpleDateFormatDataBase.format(date);
        intent.putExtra("dataInicio", data);
        intent.putExtra("fk_numFuncionario", numFuncionario);
        intent.putExtra("idDuration", reservation.idDuration);
        intent.putExtra("duracao", reservation.duration);
        intent.putExtra("fk_idGinasio", fk_idGinasio);
        intent.putExtra("fk_idTipoTarefa", customAdapterFilterForTasks.activeFilter.idFiltro);
        intent.putExtra("tiposHorario", customAdapterFilterForTasks.activeFilter.extraCond);

        if(reservation.state == 1 || reservation.state == 2 || reservation.state == 4){
            intent.putExtra("idReservation", reservation.idReservation);
            intent.putExtra("fk_idStatusSugestaoTarefa", reservation.state);
            intent.putExtra("dataAtivacao", reservation.regist);

            if(reservation.fk_idTarefas != null)
                intent.putExtra("fk_idTarefas", reservation.fk_idTarefas);
        }

        intent.putExtra("freq", reservation.getFrequency());
        startActivityForResult(intent, ConstantsNew.PRE_RESERVES_REQUEST_CODE);

    }

    // Clears all loaded data so the calendar is rebuilt on the next load.
    public void clearDataSets(){

        // The duration window, gym, task filter and limits are kept. pendingLoads returns to 2,
        // and getFilters, firstTime and durationsComplete are reset, so the next load asks for
        // durations and employees again and recomputes the arrows.
        previousButtonDurations.setVisibility(View.GONE);
        nextButtonDurations.setVisibility(View.GONE);

        events.clear();
        eventsFiltered.clear();
        blankEvents.clear();
        reservationsPerWeek.clear();
        acceptedReservations.clear();
        pendingReservations.clear();
        pendingReservationsOfClient.clear();
        rejectedReservations.clear();
        canceledReservations.clear();
        disp.clear();
        durations.clear();
        allDayEvents.clear();
        employees.clear();
        getFilters = true;

        pendingLoads = 2;
        firstTime = true;
        durationsComplete = false;

    }
}
