/*
 * Builds and shows a filter dialog with a horizontal strip of filter types above one editing panel
 * for the selected type. The constructor keeps the types to show, inflates the layout and calls
 * configTabLayout, which opens the first type; tapping a tab routes through setFilter, which hides
 * every panel and hands the type to one of four handlers by id: date range, two-way choice, age
 * comparison or multi-select list. Each handler writes edits at once into the caller's TipoFiltros
 * objects (active, filterResult) and into the shared dynamicFilterKeys and dynamicFilter maps, so
 * the caller reads results from those same objects. showFilterDialog displays it, and Confirm
 * calls the ConfirmInterface callback.
 */
package com.belvidex.ffitness.library;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Point;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belvidex.ffitness.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Owns the dialog's views and rebinds the same panels for whichever filter type is selected, so
 * listeners set for one type are replaced when another is opened.
 */
public class DinamicFilterDialog {

    /**
     * Called only from the dialog's Confirm button; the caller then reads the state this class
     * changed in place.
     */
    ConfirmInterface confirmInterface;
    /**
     * Date pattern for the default month range written by onDateCheckedChanged; showDateTimePicker
     * uses its own formatter with the same pattern, so both write matching strings.
     */
    final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    Activity activity;
    /**
     * Table name to the options listed for a multi-select type; the constructor also uses its list
     * size to decide whether a type 16 entry is shown.
     */
    HashMap<String, List<Filtro>> dynamicFilterKeys;
    /**
     * Table name to option id to selected flag; Select all and Deselect all write every entry of a
     * table here, together with each Filtro's active field.
     */
    HashMap<String, HashMap<Integer, Boolean>> dynamicFilter;
    /**
     * Copy of the caller's list after the type 16 check, so removals here never change the
     * caller's list; it also backs the tab strip.
     */
    ArrayList<TipoFiltros> allFilters;
    /**
     * Screen size in pixels from the default display; height becomes the main layout's minimum
     * height.
     */
    int width, height;

    /**
     * Kept as a field because the buttons and view are attached later, in showFilterDialog.
     */
    AlertDialog.Builder mBuilder;
    View mView;
    LinearLayout linearLayoutMain;
    RecyclerView listViewFilterTypes;
    ListView listViewFilters;
    CheckBox checkBoxSelectAll;
    LinearLayout linearLayoutInicio;
    TextView textViewInicio;
    ImageButton imageButtonInicio;
    LinearLayout linearLayoutFim;
    TextView textViewFim;
    ImageButton imageButtonFim;
    CheckBox checkBoxPositive;
    CheckBox checkBoxNegative;
    LinearLayout linearLayoutAge;
    Spinner spinnerAge;
    EditText editTextAge;
    LinearLayout linearLayoutSelectAll;
    Button buttonSelectAll;
    Button buttonDeselectAll;

    /**
     * Adapter of the tab strip; its click callback goes through CustomFilterInterface to
     * setFilter.
     */
    CustomHorizontalFilterAdapter customAdapterFilter;
    /** The age field's one watcher, for the filter whose panel is shown. */
    TextWatcher ageWatcher;

    /**
     * Views are looked up before configTabLayout runs, since that call already binds the first
     * filter's panel to them.
     */
    public DinamicFilterDialog(ConfirmInterface confirmInterface, Activity activity, HashMap<String, List<Filtro>> dynamicFilterKeys, HashMap<String, HashMap<Integer, Boolean>> dynamicFilter, ArrayList<TipoFiltros> allFilters) {
        this.confirmInterface = confirmInterface;
        this.activity = activity;
        this.dynamicFilterKeys = dynamicFilterKeys;
        this.dynamicFilter = dynamicFilter;
        this.allFilters = new ArrayList<>();
        // A type with id 16 is shown only when its table has more than one option, e.g. a table
        // with a single Filtro drops the tab; a missing table also drops it, because containsKey
        // fails first and get is never reached.
        for (TipoFiltros tp : allFilters) {
            if (tp.idTiposFiltro == 16) {
                if (dynamicFilterKeys.containsKey(tp.tableName) && dynamicFilterKeys.get(tp.tableName).size() > 1) {
                    this.allFilters.add(tp);
                }
            } else {
                this.allFilters.add(tp);
            }
        }

        // Screen size is read once here; the dialog does not recompute it later.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        mBuilder = new AlertDialog.Builder(activity);
        mView = LayoutInflater.from(activity).inflate(R.layout.filter_list_tasks_2, null);
        linearLayoutMain = (LinearLayout) mView.findViewById(R.id.linearLayoutMain);
        listViewFilterTypes = (RecyclerView) mView.findViewById(R.id.listViewFilterTypes);
        listViewFilters = (ListView) mView.findViewById(R.id.listViewFilters);
        checkBoxSelectAll = (CheckBox) mView.findViewById(R.id.checkBoxSelectAll);
        linearLayoutInicio = (LinearLayout) mView.findViewById(R.id.linearLayoutInicio);
        textViewInicio = (TextView) mView.findViewById(R.id.textViewInicio);
        imageButtonInicio = (ImageButton) mView.findViewById(R.id.imageButtonInicio);
        linearLayoutFim = (LinearLayout) mView.findViewById(R.id.linearLayoutFim);
        textViewFim = (TextView) mView.findViewById(R.id.textViewFim);
        imageButtonFim = (ImageButton) mView.findViewById(R.id.imageButtonFim);
        checkBoxPositive = (CheckBox) mView.findViewById(R.id.checkBoxPositive);
        checkBoxNegative = (CheckBox) mView.findViewById(R.id.checkBoxNegative);
        linearLayoutAge = (LinearLayout) mView.findViewById(R.id.linearLayoutAge);
        spinnerAge = (Spinner) mView.findViewById(R.id.spinnerAge);
        editTextAge = (EditText) mView.findViewById(R.id.editTextAge);
        linearLayoutSelectAll = (LinearLayout) mView.findViewById(R.id.linearLayoutSelectAll);
        buttonSelectAll = (Button) mView.findViewById(R.id.buttonSelectAll);
        LayoutUtilities.setLeftDrawable(activity, buttonSelectAll, R.drawable.down_arrow, LayoutUtilities.dp2px(activity, 12));
        buttonDeselectAll = (Button) mView.findViewById(R.id.buttonDeselectAll);
        LayoutUtilities.setLeftDrawable(activity, buttonDeselectAll, R.drawable.down_arrow, LayoutUtilities.dp2px(activity, 12));

        // Stretches the content to full screen height so panels of different sizes do not resize
        // the dialog when tabs change.
        linearLayoutMain.setMinimumHeight(height);

        // Must stay last: it calls setFilter on allFilters, which needs every view field above to
        // be assigned.
        configTabLayout();
    }

    /**
     * Chooses the panel kind from the type's id and forwards to setFilter(TipoFiltros, int), which
     * draws the panel.
     */
    private void setFilter(TipoFiltros tipoFiltros) {
        // Every panel is hidden first so nothing from the previously selected type stays visible;
        // the handler then shows only its own views.
        checkBoxSelectAll.setVisibility(View.GONE);
        linearLayoutInicio.setVisibility(View.GONE);
        linearLayoutFim.setVisibility(View.GONE);
        listViewFilters.setVisibility(View.GONE);
        checkBoxPositive.setVisibility(View.GONE);
        checkBoxNegative.setVisibility(View.GONE);
        linearLayoutAge.setVisibility(View.GONE);
        linearLayoutSelectAll.setVisibility(View.GONE);

        // The toggle is shown for every kind and starts with the on label; the handler corrects
        // the label from the type's active flag.
        checkBoxSelectAll.setVisibility(View.VISIBLE);
        checkBoxSelectAll.setText(R.string.filtar_label);

        // Ids in this list get the date range panel (kind 1), ids 13 and 14 the two checkboxes
        // (kind 2), id 15 the age panel (kind 3).
        ArrayList<Integer> dateIdTiposFiltro = new ArrayList<>();
        for (int i : new int[]{9, 10, 11, 12, 1000001}) {
            dateIdTiposFiltro.add(i);
        }

        ArrayList<Integer> doubleChoiceIdTiposFiltro = new ArrayList<>();
        for (int i : new int[]{13, 14}) {
            doubleChoiceIdTiposFiltro.add(i);
        }

        ArrayList<Integer> ageChoiceIdTiposFiltro = new ArrayList<>();
        for (int i : new int[]{15}) {
            ageChoiceIdTiposFiltro.add(i);
        }

        // Any id not in the three lists falls to kind 0, the multi-select list of the type's
        // table.
        int type = 0;
        if (dateIdTiposFiltro.contains(tipoFiltros.idTiposFiltro)) {
            type = 1;
        } else if (doubleChoiceIdTiposFiltro.contains(tipoFiltros.idTiposFiltro)) {
            type = 2;
        } else if (ageChoiceIdTiposFiltro.contains(tipoFiltros.idTiposFiltro)) {
            type = 3;
        }

        setFilter(tipoFiltros, type);
    }

    /**
     * Draws the panel for the current active state, then wires the toggle so later changes update
     * active and redraw the same panel.
     */
    private void setFilter(final TipoFiltros tipoFiltros, final int type) {
        // The listener is cleared before setChecked so restoring the saved state does not fire the
        // previous type's listener, which would write this type's flag into the wrong object.
        checkBoxSelectAll.setOnCheckedChangeListener(null);
        checkBoxSelectAll.setChecked(tipoFiltros.active);

        // Called directly because no listener is attached yet; this draws the panel for the stored
        // state.
        if (type == 0) {
            onMultipleChoiceCheckedChanged(tipoFiltros, tipoFiltros.active);
        } else if (type == 1) {
            onDateCheckedChanged(tipoFiltros, tipoFiltros.active);
        } else if (type == 2) {
            ondoubleChoiceCheckedChanged(tipoFiltros, tipoFiltros.active);
        } else if (type == 3) {
            onAgeChoiceCheckedChanged(tipoFiltros, tipoFiltros.active);
        }

        // From here the toggle is the single writer of tipoFiltros.active for this type.
        checkBoxSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tipoFiltros.active = isChecked;
                if (type == 0) {
                    onMultipleChoiceCheckedChanged(tipoFiltros, isChecked);
                } else if (type == 1) {
                    onDateCheckedChanged(tipoFiltros, isChecked);
                } else if (type == 2) {
                    ondoubleChoiceCheckedChanged(tipoFiltros, isChecked);
                } else if (type == 3) {
                    onAgeChoiceCheckedChanged(tipoFiltros, tipoFiltros.active);
                }
            }
        });
    }

    /**
     * When on, shows the option list of the type's table with Select all and Deselect all; when
     * off, hides them.
     */
    public void onMultipleChoiceCheckedChanged(final TipoFiltros tipoFiltros, boolean isChecked) {
        if (isChecked) {
            checkBoxSelectAll.setText(R.string.filtar_label);
            listViewFilters.setVisibility(View.VISIBLE);
            linearLayoutSelectAll.setVisibility(View.VISIBLE);

            // The adapter is given the list and the flag map of this type's table, so checks made
            // in the list edit the shared structures.
            final CustomListViewFiltersAdapter adapter = new CustomListViewFiltersAdapter(activity, dynamicFilterKeys.get(tipoFiltros.tableName), dynamicFilter.get(tipoFiltros.tableName));
            listViewFilters.setAdapter(adapter);

            List<Filtro> filtroList = adapter.getListFiltro();
            int total = filtroList.size();
            int active = 0;
            for (Filtro f : filtroList) {
                if (f.active) {
                    active++;
                }
            }
            // Integer division picks the offered button: with 5 options total/2 is 2, so 2 or more
            // selected shows Deselect all, and fewer shows Select all; an empty list gives 0 >= 0
            // and shows Deselect all.
            if (active >= total / 2) {
                buttonSelectAll.setVisibility(View.GONE);
                buttonDeselectAll.setVisibility(View.VISIBLE);
            } else {
                buttonSelectAll.setVisibility(View.VISIBLE);
                buttonDeselectAll.setVisibility(View.GONE);
            }
            // Listeners are set again on every call so they capture this type's table and this
            // adapter.
            buttonSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonSelectAll.setVisibility(View.GONE);
                    buttonDeselectAll.setVisibility(View.VISIBLE);
                    // Sets the Filtro flag and the map entry together so both structures agree;
                    // the map get needs the table key to be present.
                    for (Filtro f : dynamicFilterKeys.get(tipoFiltros.tableName)) {
                        f.active = true;
                        dynamicFilter.get(tipoFiltros.tableName).put(f.id, true);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            buttonDeselectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonSelectAll.setVisibility(View.VISIBLE);
                    buttonDeselectAll.setVisibility(View.GONE);
                    for (Filtro f : dynamicFilterKeys.get(tipoFiltros.tableName)) {
                        f.active = false;
                        dynamicFilter.get(tipoFiltros.tableName).put(f.id, false);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            // Turning the toggle off only hides the list; selections in the maps are left as they
            // were.
            checkBoxSelectAll.setText(R.string.n_filtar_label);
            listViewFilters.setVisibility(View.GONE);
            linearLayoutSelectAll.setVisibility(View.GONE);
        }
    }

    /**
     * When on, shows a comparison spinner and an age field and keeps filterResult as
     * "operation=N?age"; when off, hides them.
     */
    public void onAgeChoiceCheckedChanged(final TipoFiltros tipoFiltros, boolean isChecked) {
        if (isChecked) {
            checkBoxSelectAll.setText(R.string.filtar_label);
            linearLayoutAge.setVisibility(View.VISIBLE);

            // Spinner position plus one is the stored operation code, so position 0, 1 and 2 map
            // to codes 1, 2 and 3.
            final ArrayList<String> spinnerArray = new ArrayList<String>();
            for(String s : new String[]{"Igual (=)", "Maior ou Igual (>=)", "Menor ou Igual (<=)"}){
                spinnerArray.add(s);
            }
            ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, spinnerArray);
            myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerAge.setAdapter(myAdapter);
            // The spinner listener is cleared before its selection is restored, so the restore
            // does not rewrite filterResult before the field holds the right age.
            spinnerAge.setOnItemSelectedListener(null);

            // Removes the watcher left by the last call (possibly for another type) so the setText
            // calls below neither write into the previous object nor stack a second watcher.
            editTextAge.removeTextChangedListener(ageWatcher);

            // With no saved value the field gets 18 and the value is stored at once from the first
            // spinner position, e.g. "operation=1?18".
            if(tipoFiltros.filterResult.equals("")){
                editTextAge.setText("18");
                onAgeChoiceCheckedChanged(tipoFiltros);
            }else{
                // For "operation=2?30", splitting on "?" gives "operation=2" and "30", and
                // splitting the first part on "=" gives "2"; a string not in this shape throws
                // here.
                String[] filterResultSplit = tipoFiltros.filterResult.split("\\?");
                //0 operação
                //1 idade
                String[] filterResultSplit2 = filterResultSplit[0].split("=");

                int operation = Integer.parseInt(filterResultSplit2[1]);
                int age = Integer.parseInt(filterResultSplit[1]);
                // Code 2 selects spinner position 1, the inverse of the encoding in
                // onAgeChoiceCheckedChanged(TipoFiltros).
                spinnerAge.setSelection(operation - 1);
                editTextAge.setText(String.valueOf(age));
            }

            // Any new spinner choice re-encodes filterResult from the current spinner and field.
            spinnerAge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    onAgeChoiceCheckedChanged(tipoFiltros);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
            // Every edit of the age text re-encodes filterResult, so it always mirrors the field.
            ageWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    onAgeChoiceCheckedChanged(tipoFiltros);
                }
            };
            editTextAge.addTextChangedListener(ageWatcher);

        } else {
            // Turning off only hides the panel; filterResult keeps its last value.
            checkBoxSelectAll.setText(R.string.n_filtar_label);
            linearLayoutAge.setVisibility(View.GONE);
        }
    }
    /**
     * Writes "operation=" plus spinner position plus one, then "?" and the typed age, e.g.
     * position 1 and "40" give "operation=2?40".
     */
    public void onAgeChoiceCheckedChanged(final TipoFiltros tipoFiltros) {
        try{
            int operation = spinnerAge.getSelectedItemPosition() + 1;
            int age = Integer.parseInt(editTextAge.getText().toString());
            tipoFiltros.filterResult = "operation=" + operation + "?" + age;
        }catch (Exception e){
            tipoFiltros.filterResult = "";
        }

    }

    /**
     * When on, shows two checkboxes whose state is stored as "1" (first only), "0" (second only)
     * or an empty string (both); when off, hides them.
     */
    public void ondoubleChoiceCheckedChanged(final TipoFiltros tipoFiltros, boolean isChecked) {
        if (isChecked) {
            checkBoxSelectAll.setText(R.string.filtar_label);
            checkBoxPositive.setVisibility(View.VISIBLE);
            checkBoxNegative.setVisibility(View.VISIBLE);
            // Labels depend on the id; ids other than 13 and 14 get generic yes and no labels.
            if (tipoFiltros.idTiposFiltro == 13) {
                checkBoxPositive.setText("Com PT");
                checkBoxNegative.setText("Sem PT");
            } else if (tipoFiltros.idTiposFiltro == 14) {
                checkBoxPositive.setText("Arquivadas");
                checkBoxNegative.setText("Não Arquivadas");
            } else {
                checkBoxPositive.setText("Sim");
                checkBoxNegative.setText("Não");
            }


            // Both listeners are cleared before the saved state is restored, so restoring does not
            // rewrite filterResult or trigger the re-check below.
            checkBoxPositive.setOnCheckedChangeListener(null);
            checkBoxNegative.setOnCheckedChangeListener(null);
            // Any value other than "1" or "0", including empty, shows both boxes checked.
            if (tipoFiltros.filterResult.equals("1")) {
                checkBoxPositive.setChecked(true);
                checkBoxNegative.setChecked(false);
            } else if (tipoFiltros.filterResult.equals("0")) {
                checkBoxPositive.setChecked(false);
                checkBoxNegative.setChecked(true);
            } else {
                checkBoxPositive.setChecked(true);
                checkBoxNegative.setChecked(true);
            }

            // One listener serves both boxes and always recomputes from both states, not only from
            // the box that changed.
            CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (checkBoxPositive.isChecked() && checkBoxNegative.isChecked()) {
                        tipoFiltros.filterResult = "";
                    } else if (checkBoxPositive.isChecked()) {
                        tipoFiltros.filterResult = "1";
                    } else if (checkBoxNegative.isChecked()) {
                        tipoFiltros.filterResult = "0";
                    } else {
                        // Unchecking the last checked box re-checks the other, so one box always
                        // stays checked; e.g. with only the second box checked, unchecking it
                        // checks the first, the listener fires again and stores "1".
                        if (buttonView.getId() == checkBoxPositive.getId()) {
                            checkBoxNegative.setChecked(true);
                        } else if (buttonView.getId() == checkBoxNegative.getId()) {
                            checkBoxPositive.setChecked(true);
                        }
                    }
                }
            };

            checkBoxPositive.setOnCheckedChangeListener(listener);
            checkBoxNegative.setOnCheckedChangeListener(listener);

        } else {
            checkBoxSelectAll.setText(R.string.n_filtar_label);
            checkBoxPositive.setVisibility(View.GONE);
            checkBoxNegative.setVisibility(View.GONE);
        }
    }

    /**
     * When on, shows start and end dates and keeps filterResult as "dateFilter=1?start##end"; when
     * off, hides them.
     */
    public void onDateCheckedChanged(final TipoFiltros tipoFiltros, boolean isChecked) {
        if (isChecked) {
            checkBoxSelectAll.setText(R.string.filtar_label);
            linearLayoutInicio.setVisibility(View.VISIBLE);
            linearLayoutFim.setVisibility(View.VISIBLE);

            String[] filterResultExploded;
            // With no saved value, the range defaults to the current month and is stored at once,
            // so turning the toggle on already sets a range.
            if (tipoFiltros.filterResult.equals("")) {
                // End date: add a month, go to day 1, step back a day, giving the last day of the
                // current month, e.g. day 31 in a 31-day month; adding the month before setting
                // day 1 avoids day overflow.
                Calendar ini = Calendar.getInstance();
                ini.set(Calendar.DAY_OF_MONTH, 1);
                Calendar fim = Calendar.getInstance();
                fim.add(Calendar.MONTH, 1);
                fim.set(Calendar.DATE, 1);
                fim.add(Calendar.DATE, -1);

                String iniString = simpleDateFormat.format(ini.getTime());
                String fimString = simpleDateFormat.format(fim.getTime());
                tipoFiltros.filterResult = "dateFilter=1?" + iniString + "##" + fimString;
                textViewInicio.setText(iniString);
                textViewFim.setText(fimString);
            } else {
                // Accepts both the prefixed form and a bare "start##end"; the first part is the
                // start and the second the end, and a string without "##" makes index 1 throw.
                if (tipoFiltros.filterResult.contains("?")) {
                    filterResultExploded = tipoFiltros.filterResult.split("\\?")[1].split("##");
                } else {
                    filterResultExploded = tipoFiltros.filterResult.split("##");
                }
                textViewInicio.setText(filterResultExploded[0]);
                textViewFim.setText(filterResultExploded[1]);
            }

            // Each button opens the picker for one bound: 1 is the start, 2 the end.
            imageButtonInicio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDateTimePicker(tipoFiltros, 1);
                }
            });

            imageButtonFim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDateTimePicker(tipoFiltros, 2);
                }
            });

        } else {
            checkBoxSelectAll.setText(R.string.n_filtar_label);
            linearLayoutInicio.setVisibility(View.GONE);
            linearLayoutFim.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a date-only picker; on set, writes the chosen day to the start (dateField 1) or end
     * (dateField 2) text and rebuilds filterResult.
     */
    public void showDateTimePicker(final TipoFiltros tipoFiltros, final int dateField) {
        final View dialogView = View.inflate(activity, R.layout.date_time_picker, null);
        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(activity).create();

        final LinearLayout linearLayoutChooseMode = (LinearLayout) dialogView.findViewById(R.id.linearLayoutChooseMode);
        Button buttonDate = (Button) dialogView.findViewById(R.id.buttonDate);
        Button buttonHour = (Button) dialogView.findViewById(R.id.buttonHour);

        final DatePicker date_picker = (DatePicker) dialogView.findViewById(R.id.date_picker);
        final TimePicker time_picker = (TimePicker) dialogView.findViewById(R.id.time_picker);


        // Only the date picker is shown; the time picker and mode buttons stay hidden, so no time
        // is ever read.
        date_picker.setVisibility(View.VISIBLE);
        linearLayoutChooseMode.setVisibility(View.GONE);
        buttonDate.setVisibility(View.GONE);
        buttonHour.setVisibility(View.GONE);
        time_picker.setVisibility(View.GONE);
        time_picker.setIs24HourView(true);

        dialogView.findViewById(R.id.date_time_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DatePicker months start at 0 like Calendar's, so they pass through unchanged.
                Calendar calendar = new GregorianCalendar(date_picker.getYear(),
                        date_picker.getMonth(),
                        date_picker.getDayOfMonth());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String date = sdf.format(calendar.getTime());
                if (dateField == 1) {
                    textViewInicio.setText(date);
                } else if (dateField == 2) {
                    textViewFim.setText(date);
                }
                // The range is rebuilt from both text views, so the bound not picked keeps
                // whatever is currently shown; other dateField values change no text and no
                // filterResult.
                if (dateField == 1 || dateField == 2) {
                    tipoFiltros.filterResult = "dateFilter=1?" + textViewInicio.getText().toString() + "##" + textViewFim.getText().toString();
                }
                alertDialog.dismiss();
            }
        });

        alertDialog.setView(dialogView);
        alertDialog.show();

    }

    /**
     * Sets up the horizontal tab strip over allFilters and opens the first type.
     */
    public void configTabLayout() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);


        customAdapterFilter = new CustomHorizontalFilterAdapter(linearLayoutManager, allFilters, new CustomFilterInterface());
        listViewFilterTypes.setAdapter(customAdapterFilter);
        listViewFilterTypes.setLayoutManager(linearLayoutManager);
        // allFilters needs at least one entry after the constructor's id 16 check, or get(0)
        // throws.
        setFilter(allFilters.get(0));

    }


    /**
     * Receives tab clicks from the horizontal adapter and redraws the panel for the clicked type.
     */
    class CustomFilterInterface implements CustomHorizontalFilterAdapter.FilterInterface {
        @Override
        public void onFilterClick(TipoFiltros tipoFiltros) {
            setFilter(tipoFiltros);
        }
    }

    /**
     * Attaches the buttons and the inflated view to the builder and shows the dialog; it reuses
     * the view built in the constructor.
     */
    public void showFilterDialog() {
        mBuilder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmInterface.confirm();
            }

        });
        // Cancel only closes: edits were already written into the shared filter objects and maps,
        // so they are not undone.
        mBuilder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        mBuilder.setView(mView);
        AlertDialog dialog = mBuilder.create();
        dialog.show();
    }

    /**
     * Callback the caller supplies to act on the edited filter state when Confirm is pressed.
     */
    public interface ConfirmInterface {
        void confirm();
    }

}
