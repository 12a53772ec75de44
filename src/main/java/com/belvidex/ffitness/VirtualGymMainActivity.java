package com.belvidex.ffitness;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvidex.ffitness.library.Alongamentos;
import com.belvidex.ffitness.library.CardioFitness;
import com.belvidex.ffitness.library.Constants;
import com.belvidex.ffitness.library.ConstantsNew;
import com.belvidex.ffitness.library.LayoutUtilities;
import com.belvidex.ffitness.library.ListaPlanoTreino;
import com.belvidex.ffitness.library.Musculacao;
import com.belvidex.ffitness.library.SubPlanoTreino;
import com.belvidex.ffitness.library.TreinoFuncional;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class that holds and shows the details of an exercise and allows to go back
 * to the list plans screen and to go to the insert data screen.
 */
@SuppressWarnings("deprecation")
public class VirtualGymMainActivity extends AppCompatActivity {

    SubPlanoTreino exercicio; // Auxiliary variable

    ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();

    // Holds the socio's number
    private String numSocio;

    // Holds the plano treino id
    private Integer idPlanoTreino;

    private LinearLayout linearLayoutBackMain;
    private LinearLayout linearLayoutBackNameExe;
    private LinearLayout linearLayoutBackDataExe;

    private LinearLayout linearLayoutBirthday;

    private ImageView imageViewBackExe;

    // More buttons
    private Button bt_info_icon;
    private Button bt_registarDados;
    private Button bt_observationsExe;

    private ImageButton bt_imagemExercicio;
    private ImageButton previousButton;
    private ImageButton nextButton;

    // Text views
    private TextView textViewPlano;
    private TextView nomeExercicio;
    private TextView numExercicio;
    private TextView totalExercicios;
    private TextView primeiroCampo;
    private TextView segundoCampo;
    private TextView terceiroCampo;
    private TextView quartoCampo;
    private TextView dadosPrimeiroCampo;
    private TextView dadosSegundoCampo;
    private TextView dadosTerceiroCampo;
    private TextView dadosQuartoCampo;
    private TextView tipoPlanoTreino;

    private Handler mHandler = new Handler();
    private Handler mHandler2 = new Handler();

    @SuppressLint("NewApi")
    @Override
    /**
     * Called when the activity is first created.
     *
     * @params savedInstanceState If the activity is being re-initialized after
     * previously being shut down, then this Bundle contains the data it most
     * recently supplied. Otherwise, one can contain null.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait. The same lock is applied again in onResume.
        if (!ConstantsNew.tablet) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.main);

        // The singleton is fetched again here and shared with the other screens, so any exercise
        // shown must already be loaded in it.
        planoTreino = ListaPlanoTreino.getSingletonInstance();
        if (planoTreino.receberTamanho() == 0) {
            finish();
        }
        // importarAssets must run before any view field is used; until then every view reference
        // is null.
        importarAssets();// Import the assets to the screen

        bt_info_icon.setVisibility(View.GONE); // Hide the info button

        // Receiving the data given by the previous screen
        Bundle extras = getIntent().getExtras();
        numSocio = extras.getString("numSocio");
        // getInt returns 0 when the extra is missing, so idPlanoTreino is never null after this
        // line.
        idPlanoTreino = extras.getInt("id_planoTreino");

        char plano = extras.getChar("resultPlan");
        textViewPlano.setText(
                String.format("%s%s", getString(R.string.training_plan_list_exercicses_label), plano));

        // The total counts the exercises of the current plan letter across all types.
        totalExercicios.setText("T: " + planoTreino.receberExerciciosPorPlano(plano));

        // Search the plan data according to the given back-up
        String typePlan = extras.getString("resultTypePlan");
        String sequenceExercise = extras.getString("resultFromExercises");

        // If the plan plane is functional training
        if (typePlan.equals("TreinoFuncional")) {

            // The layout is configured before the exercise is loaded, matching the order used when
            // moving between exercises.
            configWidget(0); // Exercise layout which belongs to the
            // functional training plan

            exercicio = planoTreino.receberExerciciosPelaSequencia("TreinoFuncional", plano, sequenceExercise);

            TreinoFuncional exercicio = (TreinoFuncional) planoTreino.receberExerciciosPelaSequencia("TreinoFuncional", plano,
                    sequenceExercise);
            this.mostrarDadosExercicioTreinoFuncional(exercicio, plano);
        }
        // If the plan plane is cardio fitness
        else if (typePlan.equals("CardioFitness")) {
            configWidget(1); // Exercise layout which belongs to the cardio
            // fitness plan

            exercicio = planoTreino.receberExerciciosPelaSequencia("CardioFitness", plano, sequenceExercise);

            CardioFitness exercicio = (CardioFitness) planoTreino.receberExerciciosPelaSequencia("CardioFitness", plano,
                    sequenceExercise);
            this.mostrarDadosExercicioCardio(exercicio, plano);
        }
        // If the plan plane is body building
        else if (typePlan.equals("Musculacao")) {
            configWidget(2); // Exercise layout which belongs to the body
            // building plan

            exercicio = planoTreino.receberExerciciosPelaSequencia("Musculacao", plano, sequenceExercise);

            Musculacao exercicio = (Musculacao) planoTreino.receberExerciciosPelaSequencia("Musculacao", plano,
                    sequenceExercise);
            this.mostrarDadosExercicioMusculacao(exercicio, plano);
        }
        // If the plan plane is stretching
        else if (typePlan.equals("Alongamentos")) {
            configWidget(3); // Exercise layout which belongs to the
            // stretching plan

            exercicio = planoTreino.receberExerciciosPelaSequencia("Alongamentos", plano, sequenceExercise);

            Alongamentos exercicio = (Alongamentos) planoTreino.receberExerciciosPelaSequencia("Alongamentos", plano,
                    sequenceExercise);
            this.mostrarDadosExercicioAlongamentos(exercicio, plano);
        }

        checkBirthdayDateOfUser();

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!ConstantsNew.tablet) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @SuppressLint("SimpleDateFormat")
    /**
     * Show birthday layout on HOME button according the birthday of user
     */
    public void checkBirthdayDateOfUser() {
        try {

            // Only day and month are formatted, because the year must not take part in the
            // birthday match.
            SimpleDateFormat df = new SimpleDateFormat("dd-MM");
            String formattedDate = df.format(new Date());
            String[] arrayDate = new String[2];

            // When no birth date is stored the default is "-". Splitting "-" yields an empty
            // array, so the index access below throws and the catch clears the background.
            String dateOfBirthday = this.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE)
                    .getString("dataDeNascimento", "-");
            String[] arrayBirthdayDate = new String[2];

            // Split both dates only if they have the expected format
            if (formattedDate.contains("-") && dateOfBirthday.contains("-")) {
                arrayDate = formattedDate.split("-");
                arrayBirthdayDate = dateOfBirthday.split("-");
            } else {
                linearLayoutBirthday.setBackgroundResource(0);
            }

            // The background is cleared on every call before the comparison, so a birthday banner
            // from an earlier call cannot remain once the date no longer matches.
            linearLayoutBirthday.setBackgroundResource(0);

            // Compare month and day between the current date and the client
            // birthday date
            if (Integer.parseInt(arrayDate[1]) == Integer.parseInt(arrayBirthdayDate[1])
                    && Integer.parseInt(arrayDate[0]) == Integer.parseInt(arrayBirthdayDate[0])) {
                linearLayoutBirthday.setBackgroundResource(R.drawable.background_parabens);
            }
        } catch (Exception e) {
            linearLayoutBirthday.setBackgroundResource(0); // Hide the
            // congratulation
            // message
        }
    }

    /**
     * Shows a dialog with a title, message, positive button and icon of alert
     * type.
     *
     * @param title   Dialog's title
     * @param message Dialog's message
     */
    private void showAlertDialogMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);

        builder.setMessage(message);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Button to close the dialog
            }
        });

        builder.setIcon(android.R.drawable.ic_dialog_alert);

        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    /**
     * Get a reference to all of the assets that are displayed in the screen (the
     * text views, buttons and the image).
     */
    public void importarAssets() {
        // Layout
        linearLayoutBackMain = (LinearLayout) findViewById(R.id.linearLayoutBackMain);
        linearLayoutBirthday = (LinearLayout) findViewById(R.id.linearLayoutBirthday);
        imageViewBackExe = (ImageView) findViewById(R.id.imageViewBackExe);
        linearLayoutBackNameExe = (LinearLayout) findViewById(R.id.linearLayoutNameExe);
        linearLayoutBackDataExe = (LinearLayout) findViewById(R.id.linearLayoutDataExe);

        // Buttons
        bt_registarDados = (Button) findViewById(R.id.bt_registo);
        bt_registarDados.setVisibility(View.GONE);

        // TextViews
        textViewPlano = (TextView) findViewById(R.id.textViewPlano);
        nomeExercicio = (TextView) findViewById(R.id.nomeExercicioTextView);
        numExercicio = (TextView) findViewById(R.id.numExerciseTextView);
        totalExercicios = (TextView) findViewById(R.id.totalExercisesTextView);
        bt_imagemExercicio = (ImageButton) findViewById(R.id.imageExercise);

        primeiroCampo = (TextView) findViewById(R.id.label_seriesTextView);
        segundoCampo = (TextView) findViewById(R.id.label_repeticoesTextView);
        terceiroCampo = (TextView) findViewById(R.id.label_cargaTextView);
        quartoCampo = (TextView) findViewById(R.id.label_intervaloTextView);
        dadosPrimeiroCampo = (TextView) findViewById(R.id.seriesTextView);
        dadosSegundoCampo = (TextView) findViewById(R.id.repeticoesTextView);
        dadosTerceiroCampo = (TextView) findViewById(R.id.cargaTextView);
        dadosQuartoCampo = (TextView) findViewById(R.id.intervaloTextView);
        tipoPlanoTreino = (TextView) findViewById(R.id.planoTreinoTextView);

        bt_info_icon = (Button) findViewById(R.id.bt_info_icon);
        bt_observationsExe = (Button) findViewById(R.id.bt_observations);

        nextButton = (ImageButton) findViewById(R.id.nextButton);
        previousButton = (ImageButton) findViewById(R.id.previousButton);
    }

    /**
     * Shows to the user a dialog with exercise details.
     */
    public void changeToExerciseDataScreen(View v) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        String tag = "";
        String musculo = null;

        // Dispatch is by simple class name, so renaming one of the exercise classes silently
        // disables its branch.
        if (exercicio.getClass().getSimpleName().equals("TreinoFuncional")) {
            tag = "func";
            musculo = ((TreinoFuncional) exercicio).getMusculoAgonista();
        } else if (exercicio.getClass().getSimpleName().equals("CardioFitness")) {
            tag = "cardio";
        } else if (exercicio.getClass().getSimpleName().equals("Musculacao")) {
            tag = "musc";
            musculo = ((Musculacao) exercicio).getMusculoAgonista();
        } else if (exercicio.getClass().getSimpleName().equals("Alongamentos")) {
            tag = "along";
            musculo = ((Alongamentos) exercicio).getMusculoAgonista();
        }

        // The template placeholders are filled in order: tag, exercise id, member number, OS type
        // and token. The tag is empty when the exercise class matches none of the four names.
        String webViewDirectLink = VirtualGymListExercisesActivity.defaultVideoLink.replace("#tag#", tag);

        webViewDirectLink = webViewDirectLink.replace("#nome#", exercicio.getIdExercicio());
        webViewDirectLink = webViewDirectLink.replace("#numSocio#", prefs.getString("numSocio", "")).replace("#typeOS#",
                "6");
        webViewDirectLink = webViewDirectLink.replace("#token#", prefs.getString("accessToken", ""));

        // The thumbnail path follows the pattern tag_id.jpg. Example: tag "musc" and id "42" give
        // Media/ContentThumb/musc_42.jpg.
        String videoAux = Constants.BASE_URL + "Media/ContentThumb/" + tag + "_" + exercicio.getIdExercicio() + ".jpg";
        Log.d("TESTE2", "RESTCLIENT -> " + videoAux);

        String[] videoOptions = null;
        // The video field is a string, so the literal text "null" marks no video. Only the value
        // "1" yields video options; any other value leaves videoOptions null.
        if (!exercicio.getVideo().equals("null")) {
            if (exercicio.getVideo().equals("1")) {
                videoOptions = new String[]{videoAux, webViewDirectLink};
            }
        }
        // The muscle stays null for cardio, which has no agonist muscle.
        final String finalMusculo = musculo;

        LayoutUtilities.showExerciseInfoDialog(this, "tabImage", exercicio.getImageExercise(), videoOptions,
                exercicio.getEspecificacao(), finalMusculo);
    }

    /**
     * Capture the character that represents the corresponding plan plan
     *
     * @return Plane letter
     */
    public char getPlano() {
        // The plan letter is not kept in a field; it is recovered from the title text. The label
        // string is removed and the first remaining character is taken. If the title holds only
        // the label, charAt(0) throws StringIndexOutOfBoundsException.
        char plano = (textViewPlano.getText().toString().replace(getString(R.string.training_plan_list_exercicses_label), ""))
                .charAt(0);
        return plano;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home-as-up arrow, closes this screen.
        this.finish();
        return true;
    }

    /**
     * Displays the exercises information on the plan given by the "ListViewActivity".
     *
     * @params requestCode 1
     * @params resultCode
     * @params data Back-up
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // It only get in to this if in the "ListViewActivity" a button has
        // been pressed and if we get back a result
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {

                int result = data.getIntExtra("resultFromPlans", -1);
                // The plan letter comes from the current title, not from the returned intent.
                char plano = getPlano();

                // A result of -1 means no plan type was returned. In that case the exercise is
                // found by type and sequence from the returned extras. Otherwise the first
                // exercise of the chosen type is shown.
                if (result != -1) {

                    // The layout is switched before the data is filled, so the type's colours and
                    // button visibility are in place when the fields change.
                    configWidget(result);

                    switch (result) {
                        // If the plan plane is functional training
                        case 0:
                            TreinoFuncional exercicio = (TreinoFuncional) planoTreino.receberPrimeiroExercicio("TreinoFuncional",
                                    plano);
                            this.exercicio = exercicio;
                            this.mostrarDadosExercicioTreinoFuncional(exercicio, plano);
                            break;

                        // If the plan plane is cardio fitness
                        case 1:
                            CardioFitness exercicioC = (CardioFitness) planoTreino.receberPrimeiroExercicio("CardioFitness",
                                    plano);
                            this.exercicio = exercicioC;
                            this.mostrarDadosExercicioCardio(exercicioC, plano);
                            break;

                        // If the plan plane is body building
                        case 2:
                            Musculacao exercicioM = (Musculacao) planoTreino.receberPrimeiroExercicio("Musculacao",
                                    plano);
                            this.exercicio = exercicioM;
                            this.mostrarDadosExercicioMusculacao(exercicioM, plano);
                            break;

                        // If the plan plane is stretching
                        case 3:
                            Alongamentos exercicioA = (Alongamentos) planoTreino.receberPrimeiroExercicio("Alongamentos",
                                    plano);
                            this.exercicio = exercicioA;
                            this.mostrarDadosExercicioAlongamentos(exercicioA, plano);
                            break;

                        default:
                            break;
                    }
                } else {
                    // The returned plan letter is read but not used
                    data.getCharExtra("resultPlan", 'A');

                    // Get the plan corresponding to the back-up given by the
                    // " ListView" screen
                    String typePlan = data.getStringExtra("resultTypePlan");
                    String sequenceExercise = data.getStringExtra("resultFromExercises");

                    // Search the plan data according to the given back-up
                    // If the plan plane is functional training
                    if (typePlan.equals("TreinoFuncional")) {

                        configWidget(0); // Exercise layout which belongs to the
                        // functional training plan

                        TreinoFuncional exercicio = (TreinoFuncional) planoTreino.receberExerciciosPelaSequencia(
                                "TreinoFuncional", plano, sequenceExercise);
                        this.exercicio = exercicio;
                        this.mostrarDadosExercicioTreinoFuncional(exercicio, plano);
                    }
                    // If the plan plane is cardio fitness
                    else if (typePlan.equals("CardioFitness")) {
                        configWidget(1); // Exercise layout which belongs to the
                        // cardio fitness plan

                        CardioFitness exercicio = (CardioFitness) planoTreino.receberExerciciosPelaSequencia("CardioFitness",
                                plano, sequenceExercise);
                        this.exercicio = exercicio;
                        this.mostrarDadosExercicioCardio(exercicio, plano);
                    }
                    // If the plan plane is body building
                    else if (typePlan.equals("Musculacao")) {
                        configWidget(2); // Exercise layout which belongs to the
                        // body building plan

                        Musculacao exercicio = (Musculacao) planoTreino.receberExerciciosPelaSequencia("Musculacao", plano,
                                sequenceExercise);
                        this.exercicio = exercicio;
                        this.mostrarDadosExercicioMusculacao(exercicio, plano);
                    }
                    // If the plan plane is stretching
                    else if (typePlan.equals("Alongamentos")) {
                        configWidget(3); // Exercise layout which belongs to the
                        // stretching plan

                        Alongamentos exercicio = (Alongamentos) planoTreino.receberExerciciosPelaSequencia("Alongamentos", plano,
                                sequenceExercise);
                        this.exercicio = exercicio;
                        this.mostrarDadosExercicioAlongamentos(exercicio, plano);
                    }
                }
            }
        }
    }

    /**
     * Modify the layout according to the type given.
     *
     * @param result Plane types which are gonna help the method to change the
     *               layout
     */
    @SuppressWarnings("deprecation")
    public void configWidget(int result) {

        switch (result) {

            case 0:
                // Changing the layout to the functional training type
                tipoPlanoTreino.setText("TREINO FUNCIONAL");
                bt_registarDados.setVisibility(View.VISIBLE);
                linearLayoutBackMain.setBackgroundResource(R.drawable.background_main_aq);
                imageViewBackExe.setImageResource(R.drawable.background_image_exe_aq);
                nextButton.setImageResource(R.drawable.bt_next_aq);
                previousButton.setImageResource(R.drawable.bt_previous_aq);
                // The plan title uses alpha 0x99 (153/255, about 60%) while the name and data
                // panels use 0x4C (76/255, about 30%). Each type keeps its colour and only the
                // opacity differs between the two levels.
                textViewPlano.setBackgroundColor(Color.argb(0x99, 0x23, 0x64, 0x00));
                linearLayoutBackNameExe.setBackgroundColor(Color.argb(0x4C, 0x23, 0x64, 0x00));
                linearLayoutBackDataExe.setBackgroundColor(Color.argb(0x4C, 0x23, 0x64, 0x00));

                break;

            case 1:

                // Changing the layout to the cardio fitness type
                tipoPlanoTreino.setText("CARDIO FITNESS");
                bt_registarDados.setVisibility(View.VISIBLE);
                linearLayoutBackMain.setBackgroundResource(R.drawable.background_main_card);
                imageViewBackExe.setImageResource(R.drawable.background_image_exe_card);
                nextButton.setImageResource(R.drawable.bt_next_card);
                previousButton.setImageResource(R.drawable.bt_previous_card);
                textViewPlano.setBackgroundColor(Color.argb(0x99, 0xF3, 0x00, 0x00));
                linearLayoutBackNameExe.setBackgroundColor(Color.argb(0x4C, 0xF3, 0x00, 0x00));
                linearLayoutBackDataExe.setBackgroundColor(Color.argb(0x4C, 0xF3, 0x00, 0x00));

                break;

            case 2:

                // Changing the layout to the body building type
                tipoPlanoTreino.setText("MUSCULAÇÃO");
                bt_registarDados.setVisibility(View.VISIBLE);
                linearLayoutBackMain.setBackgroundResource(R.drawable.background_main_musc);
                imageViewBackExe.setImageResource(R.drawable.background_image_exe_musc);
                nextButton.setImageResource(R.drawable.bt_next_musc);
                previousButton.setImageResource(R.drawable.bt_previous_musc);
                textViewPlano.setBackgroundColor(Color.argb(0x99, 0x00, 0x95, 0xF3));
                linearLayoutBackNameExe.setBackgroundColor(Color.argb(0x4C, 0x00, 0x95, 0xF3));
                linearLayoutBackDataExe.setBackgroundColor(Color.argb(0x4C, 0x00, 0x95, 0xF3));

                break;

            case 3:

                // Changing the layout to the stretching type
                tipoPlanoTreino.setText("ALONGAMENTOS");
                // Stretching is the only type whose layout hides the register-data button; the
                // other three show it.
                bt_registarDados.setVisibility(View.GONE);
                linearLayoutBackMain.setBackgroundResource(R.drawable.background_main_al);
                imageViewBackExe.setImageResource(R.drawable.background_image_exe_al);
                nextButton.setImageResource(R.drawable.bt_next_al);
                previousButton.setImageResource(R.drawable.bt_previous_al);
                textViewPlano.setBackgroundColor(Color.argb(0x99, 0xE9, 0x99, 0x00));
                linearLayoutBackNameExe.setBackgroundColor(Color.argb(0x4C, 0xE9, 0x99, 0x00));
                linearLayoutBackDataExe.setBackgroundColor(Color.argb(0x4C, 0xE9, 0x99, 0x00));

                break;

            default:
                break;

        }// At the end of each case the title of the plan is underlined

        // OR-ing the flag keeps any paint flags already set. It runs for every result, including
        // unknown ones, so the title is always underlined.
        tipoPlanoTreino.setPaintFlags(tipoPlanoTreino.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Changes to the plan list view screen
     */
    public void alterarIconPlanoTreino(View v) {
        // The plan list opens only when the plan list holds exercises; it gets the count of
        // exercises of each type for the current letter.
        if (planoTreino.receberTamanho() != 0) {
            Intent listPlanDataScreen = new Intent(getApplicationContext(), VirtualGymPlanosListViewActivity.class);

            char plano = getPlano();

            int numberExeTreinoFuncional = planoTreino.receberExerciciosPorTipo("TreinoFuncional", plano);
            int numberExeCardioFitness = planoTreino.receberExerciciosPorTipo("CardioFitness", plano);
            int numberExeMusculacao = planoTreino.receberExerciciosPorTipo("Musculacao", plano);
            int numberExeAlongamento = planoTreino.receberExerciciosPorTipo("Alongamentos", plano);

            listPlanDataScreen.putExtra("numberExeTreinoFuncional", numberExeTreinoFuncional);
            listPlanDataScreen.putExtra("numberExeCardioFitness", numberExeCardioFitness);
            listPlanDataScreen.putExtra("numberExeMusculacao", numberExeMusculacao);
            listPlanDataScreen.putExtra("numberExeAlongamentos", numberExeAlongamento);

            // Its result arrives in onActivityResult with request code 1.
            startActivityForResult(listPlanDataScreen, 1);
        }
    }

    /**
     * Gets to the user the next training plan exercise in the list.
     */
    public void proximoExercicio(View v) {
        // An empty exercise name means nothing is shown, so there is no sequence to step from and
        // the tap is ignored.
        if (nomeExercicio.getText().toString().length() != 0) {

            // The sequence number is read back from the on-screen label by dropping its first four
            // characters. The prefix set from R.string.old_main_5 must therefore stay exactly four
            // characters long, or parseInt throws NumberFormatException. The same rule applies
            // wherever substring(4) is used below.
            int sequencia = Integer.parseInt(numExercicio.getText().toString().substring(4));
            char plano = getPlano();

            // The exercise returned by the plan list replaces the field, so the info dialog then
            // shows the newly displayed exercise.
            exercicio = planoTreino.receberProximoExercicio(sequencia, plano);
            if (exercicio.getClass().getSimpleName().equals("TreinoFuncional")) {
                configWidget(0);
                TreinoFuncional exe = (TreinoFuncional) exercicio;
                this.mostrarDadosExercicioTreinoFuncional(exe, plano);
            } else if (exercicio.getClass().getSimpleName().equals("CardioFitness")) {
                configWidget(1);
                CardioFitness exe = (CardioFitness) exercicio;
                this.mostrarDadosExercicioCardio(exe, plano);
            } else if (exercicio.getClass().getSimpleName().equals("Musculacao")) {// Setting
                // up
                // the
                // layout
                configWidget(2);
                Musculacao exe = (Musculacao) exercicio;
                this.mostrarDadosExercicioMusculacao(exe, plano);
            } else if (exercicio.getClass().getSimpleName().equals("Alongamentos")) {// Setting
                // up
                // the
                // layout
                configWidget(3);
                Alongamentos exe = (Alongamentos) exercicio;
                this.mostrarDadosExercicioAlongamentos(exe, plano);
            }

        }
    }

    /**
     * Gets the data from the exercise and makes it visible to the user when it
     * belongs to a functional training plan.
     *
     * @param exercicio     Functional training exercise
     * @param plano         Plan letter
     */
    public void mostrarDadosExercicioTreinoFuncional(TreinoFuncional exercicio, char plano) {
        if (exercicio == null) {
            nomeExercicio.setText("");
            numExercicio.setText("");
            primeiroCampo.setText("");
            dadosPrimeiroCampo.setText("");
            segundoCampo.setText("");
            dadosSegundoCampo.setText("");
            terceiroCampo.setText("");
            dadosTerceiroCampo.setText("");
            quartoCampo.setText("");
            dadosQuartoCampo.setText("");
            bt_info_icon.setVisibility(View.GONE);
            bt_observationsExe.setVisibility(View.GONE);
        } else {
            // Show the name of the exercise
            nomeExercicio.setText(exercicio.getNome());
            // Show the exercises number
            numExercicio.setText(getString(R.string.old_main_5) + exercicio.getSequencia());
            // Show the field number 1 and the data corresponding to the field
            // number 1
            primeiroCampo.setText(R.string.old_main_1);
            dadosPrimeiroCampo.setText(exercicio.getSeries());
            // The scale is reset to 1 first because these views are reused between exercises. A
            // value shrunk for a long previous exercise would otherwise stay squeezed.
            dadosPrimeiroCampo.setTextScaleX((float) 1);
            // Text longer than 8 characters is drawn at half width so it fits the cell. Example:
            // "12-10-8-6-4" has 11 characters and gets scale 0.5.
            if (dadosPrimeiroCampo.getText().length() > 8) {
                dadosPrimeiroCampo.setTextScaleX((float) 0.5);
            }
            // Show the field number 2 and the data corresponding to the field
            // number 2
            segundoCampo.setText(R.string.old_main_2);
            dadosSegundoCampo.setText(exercicio.getCarga());
            dadosSegundoCampo.setTextScaleX((float) 1);
            if (dadosSegundoCampo.getText().length() > 8) {
                dadosSegundoCampo.setTextScaleX((float) 0.5);
            }
            // Show the field number 3 and the data corresponding to the field
            // number 3
            terceiroCampo.setText(R.string.old_main_3);
            dadosTerceiroCampo.setText(exercicio.getRepeticoes());
            dadosTerceiroCampo.setTextScaleX((float) 1);
            if (dadosTerceiroCampo.getText().length() > 8) {
                dadosTerceiroCampo.setTextScaleX((float) 0.5);
            }
            // Show the field number 4 and the data corresponding to the field
            // number 4
            quartoCampo.setText(R.string.old_main_4);
            dadosQuartoCampo.setText(exercicio.getIntervalo() + "''");
            dadosQuartoCampo.setTextScaleX((float) 1);
            // The threshold is 10 here, not 8, because two quote characters are appended to the
            // interval value.
            if (dadosQuartoCampo.getText().length() > 10) {
                dadosQuartoCampo.setTextScaleX((float) 0.5);
            }
            // Show the exercise image
            if (exercicio.getImageExercise() != null) {
                bt_imagemExercicio.setImageBitmap(exercicio.getImageExercise());
            } else {
                bt_imagemExercicio.setImageResource(R.drawable.no_funcional);
            }

            bt_info_icon.setVisibility(View.GONE);

            bt_observationsExe.setVisibility(View.GONE);
        }
    }

    /**
     * Gets the data from the exercise and makes it visible to the user when it
     * belongs to a cardio fitness plan.
     *
     * @param exercicio     Cardio fitness exercise
     * @param plano         Plan letter
     */
    public void mostrarDadosExercicioCardio(CardioFitness exercicio, char plano) {
        if (exercicio == null) {
            nomeExercicio.setText("");
            numExercicio.setText("");
            primeiroCampo.setText("");
            dadosPrimeiroCampo.setText("");
            segundoCampo.setText("");
            dadosSegundoCampo.setText("");
            terceiroCampo.setText("");
            dadosTerceiroCampo.setText("");
            quartoCampo.setText("");
            dadosQuartoCampo.setText("");
            bt_info_icon.setVisibility(View.GONE);

            bt_observationsExe.setVisibility(View.GONE);
        } else {
            // Show the name of the exercise
            nomeExercicio.setText(exercicio.getNome());
            // Show the exercises number
            numExercicio.setText(getString(R.string.old_main_5) + exercicio.getSequencia());
            // Show the exercises number and the time corresponding to time
            primeiroCampo.setText(R.string.old_main_6);
            // Cardio time is shown with a single quote mark, while stretching time uses two.
            dadosPrimeiroCampo.setText(exercicio.getTempo() + "'");
            dadosPrimeiroCampo.setTextScaleX((float) 1);
            // Show the field number 2 and the data corresponding to the field
            // number 2
            segundoCampo.setText(R.string.old_main_7);
            dadosSegundoCampo.setText(exercicio.getVelocidade());
            dadosSegundoCampo.setTextScaleX((float) 1);
            // Show the field number 3 and the data corresponding to the field
            // number 3
            terceiroCampo.setText(R.string.old_main_8);
            dadosTerceiroCampo.setText(exercicio.getInclinacaoNivel());
            dadosTerceiroCampo.setTextScaleX((float) 1);
            // Show the field number 4 and the data corresponding to the field
            // number 4
            quartoCampo.setText(R.string.old_main_9);
            dadosQuartoCampo.setText(exercicio.getFCT());
            dadosQuartoCampo.setTextScaleX((float) 1);
            // Show the exercise image
            if (exercicio.getImageExercise() != null) {
                bt_imagemExercicio.setImageBitmap(exercicio.getImageExercise());
            } else {
                bt_imagemExercicio.setImageResource(R.drawable.no_cardio);
            }

            bt_info_icon.setVisibility(View.GONE);
            bt_observationsExe.setVisibility(View.GONE);
        }
    }

    /**
     * Gets the data from the exercise and makes it visible to the user when it
     * belongs to a bodybuilding plan.
     *
     * @param exercicio     Bodybuilding exercise
     * @param plano         Plan letter
     */
    public void mostrarDadosExercicioMusculacao(Musculacao exercicio, char plano) {
        if (exercicio == null) {
            nomeExercicio.setText("");
            numExercicio.setText("");
            primeiroCampo.setText("");
            dadosPrimeiroCampo.setText("");
            segundoCampo.setText("");
            dadosSegundoCampo.setText("");
            terceiroCampo.setText("");
            dadosTerceiroCampo.setText("");
            quartoCampo.setText("");
            dadosQuartoCampo.setText("");
            bt_info_icon.setVisibility(View.GONE);
            bt_observationsExe.setVisibility(View.GONE);
        } else {
            // Show the name of the exercise
            nomeExercicio.setText(exercicio.getNome());
            // Show the exercises number
            numExercicio.setText(getString(R.string.old_main_5) + exercicio.getSequencia());
            // Show the field number 1 and the data corresponding to the field
            // number 1
            primeiroCampo.setText(R.string.old_main_1);
            dadosPrimeiroCampo.setText(exercicio.getSeries());
            // Reset before measuring, so a short value after a long one is drawn at full width
            // again.
            dadosPrimeiroCampo.setTextScaleX((float) 1);
            if (dadosPrimeiroCampo.getText().length() > 8) {
                dadosPrimeiroCampo.setTextScaleX((float) 0.5);
            }
            // Show the field number 2 and the data corresponding to the field
            // number 2
            segundoCampo.setText(R.string.old_main_2);
            dadosSegundoCampo.setText(exercicio.getCarga());
            dadosSegundoCampo.setTextScaleX((float) 1);
            if (dadosSegundoCampo.getText().length() > 8) {
                dadosSegundoCampo.setTextScaleX((float) 0.5);
            }
            // Show the field number 3 and the data corresponding to the field
            // number 3
            terceiroCampo.setText(R.string.old_main_3);
            dadosTerceiroCampo.setText(exercicio.getRepeticoes());
            dadosTerceiroCampo.setTextScaleX((float) 1);
            if (dadosTerceiroCampo.getText().length() > 8) {
                dadosTerceiroCampo.setTextScaleX((float) 0.5);
            }
            // Show the field number 4 and the data corresponding to the field
            // number 4
            quartoCampo.setText(R.string.old_main_4);
            dadosQuartoCampo.setText(exercicio.getIntervalo() + "''");
            dadosQuartoCampo.setTextScaleX((float) 1);
            // As in the functional layout, the interval field allows 10 characters because of the
            // appended quote marks.
            if (dadosQuartoCampo.getText().length() > 10) {
                dadosQuartoCampo.setTextScaleX((float) 0.5);
            }
            // Show the exercise image
            if (exercicio.getImageExercise() != null) {
                bt_imagemExercicio.setImageBitmap(exercicio.getImageExercise());
            } else {
                bt_imagemExercicio.setImageResource(R.drawable.no_musculacao);
            }

            // Stretching exercise information
            bt_info_icon.setVisibility(View.VISIBLE);
            bt_observationsExe.setVisibility(View.GONE);
        }
    }

    /**
     * Gets the data from the exercise and makes it visible to the user when it
     * belongs to a stretching plan.
     *
     * @param exercicio     Stretching exercise
     * @param plano         Plan letter
     */
    public void mostrarDadosExercicioAlongamentos(Alongamentos exercicio, char plano) {
        if (exercicio == null) {
            nomeExercicio.setText("");
            numExercicio.setText("");
            primeiroCampo.setText("");
            dadosPrimeiroCampo.setText("");
            segundoCampo.setText("");
            dadosSegundoCampo.setText("");
            terceiroCampo.setText("");
            dadosTerceiroCampo.setText("");
            quartoCampo.setText("");
            dadosQuartoCampo.setText("");
            bt_info_icon.setVisibility(View.GONE);
            bt_observationsExe.setVisibility(View.GONE);
        } else {
            // Show the name of the exercise
            nomeExercicio.setText(exercicio.getNome());
            // Show the exercises number
            numExercicio.setText(getString(R.string.old_main_5) + exercicio.getSequencia());
            // Show the field number 1 and the data corresponding to the field
            // number 1
            primeiroCampo.setText(R.string.old_main_1);
            dadosPrimeiroCampo.setText(exercicio.getSeries());
            dadosPrimeiroCampo.setTextScaleX((float) 1);
            // Show the exercises number and the time corresponding to time
            segundoCampo.setText(R.string.old_main_6);
            dadosSegundoCampo.setText(exercicio.getTempo() + "''");
            dadosSegundoCampo.setTextScaleX((float) 1);
            // Show the exercise image
            if (exercicio.getImageExercise() != null) {
                bt_imagemExercicio.setImageBitmap(exercicio.getImageExercise());
            } else {
                bt_imagemExercicio.setImageResource(R.drawable.no_alongamento);
            }
            // Hide the field number 3
            terceiroCampo.setText("");
            dadosTerceiroCampo.setText("");
            // Hide the field number 4
            quartoCampo.setText("");
            dadosQuartoCampo.setText("");

            bt_info_icon.setVisibility(View.GONE);
            bt_observationsExe.setVisibility(View.GONE);
        }
    }

    public void anteriorExercicio(View v) {
        // An empty exercise name means nothing is shown, so the tap is ignored.
        if (nomeExercicio.getText().toString().length() != 0) {

            // Same four-character prefix rule as in proximoExercicio. The number parsed here is
            // the current exercise, and the previous one is looked up from it.
            int sequencia = Integer.parseInt(numExercicio.getText().toString().substring(4));

            char plano = getPlano();
            exercicio = planoTreino.receberAnteriorExercicio(sequencia, plano);
            if (exercicio.getClass().getSimpleName().equals("TreinoFuncional")) {
                configWidget(0);
                TreinoFuncional exe = (TreinoFuncional) exercicio;
                this.mostrarDadosExercicioTreinoFuncional(exe, plano);
            } else if (exercicio.getClass().getSimpleName().equals("CardioFitness")) {
                configWidget(1);
                CardioFitness exe = (CardioFitness) exercicio;
                this.mostrarDadosExercicioCardio(exe, plano);
            } else if (exercicio.getClass().getSimpleName().equals("Musculacao")) {// Setting
                // up
                // the
                // layout
                configWidget(2);
                Musculacao exe = (Musculacao) exercicio;
                this.mostrarDadosExercicioMusculacao(exe, plano);
            } else if (exercicio.getClass().getSimpleName().equals("Alongamentos")) {// Setting
                // up
                // the
                // layout
                configWidget(3);
                Alongamentos exe = (Alongamentos) exercicio;
                this.mostrarDadosExercicioAlongamentos(exe, plano);
            }

        }
    }

    /**
     * Shows a dialog with the stretching exercise linked to the current
     * bodybuilding exercise
     */
    public void changeToInfoStretchingExercise(View v) {
        char plano = getPlano();

        // Kept as a String because receberExerciciosPelaSequencia takes the sequence as text. The
        // four-character prefix of the label is dropped first.
        String sequence = numExercicio.getText().toString().substring(4);

        // The cast assumes the current exercise is a Musculacao. This handler is meant for the
        // bodybuilding layout, the only one that makes bt_info_icon visible.
        Musculacao exercicioM = (Musculacao) planoTreino.receberExerciciosPelaSequencia("Musculacao", plano, sequence);

        // The linked stretching exercise is found by the id stored on the bodybuilding exercise.
        // The result is null when that id is not part of the same plan letter, and the toast
        // branch handles it.
        SubPlanoTreino exercicio = planoTreino.receberExercicioPorId("Alongamentos", plano,
                exercicioM.getIdExercicioAlongamento());

        if (exercicio == null) {
            Toast.makeText(getApplicationContext(), R.string.old_main_10, Toast.LENGTH_LONG).show();
        } else {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.exercise_info_dialog);
            dialog.setTitle(R.string.old_main_11);
            dialog.getWindow().setGravity(Gravity.CENTER);

            ImageView image = (ImageView) dialog.findViewById(R.id.imageDialog);
            Bitmap bitmap = exercicio.getImageExercise();
            image.setImageBitmap(bitmap);

            TextView text = (TextView) dialog.findViewById(R.id.textDialog);
            text.setText(exercicio.getNome());

            // Getting the dimensions of the screen
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;

            // Setting the size of the dialog
            dialog.getWindow().setLayout((6 * width) / 7, (6 * height) / 11);

            dialog.show();
        }
    }

    /**
     * Shows a dialog with observations of the given exercise
     */
    public void changeToObservationsOfExercise(View v) {
        char plano = getPlano();

        // Same four-character prefix rule; the remaining text is the sequence of the exercise
        // currently shown.
        String sequence = numExercicio.getText().toString().substring(4);

        TreinoFuncional exercicioTF = (TreinoFuncional) planoTreino.receberExerciciosPelaSequencia(
                getString(R.string.old_main_12), plano, sequence);

        // The toast is shown when no exercise matches the sequence for the type named by
        // R.string.old_main_12.
        if (exercicioTF == null) {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.old_main_13, Toast.LENGTH_LONG);
            toast.show();
        } else {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.text_dialog);
            dialog.setTitle(R.string.old_main_14);

            ImageView photo = (ImageView) dialog.findViewById(R.id.image);
            photo.setImageResource(R.drawable.icon_notas);

            TextView text = (TextView) dialog.findViewById(R.id.text);
            // Observations may hold a literal backslash followed by n; that pair is turned into a
            // real line break before display.
            text.setText(exercicioTF.getObservacoes().replace("\\n", "\n"));
            text.setTextColor(Color.parseColor("#ffffff"));
            // The scrolling movement method lets long observations scroll inside the dialog's text
            // view.
            text.setMovementMethod(new ScrollingMovementMethod());

            dialog.show();
        }
    }

    /**
     * Changes to the insert datas activity.
     */
    public void registTrainingData(View v) {

        int fk_idStatusClientes = this.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE)
                .getInt("fk_idStatusClientes", 1);

        // Status 6 gets the not-client message instead of the data screen. When the preference is
        // missing, the default of 1 lets the user through.
        if (fk_idStatusClientes == 6) {
            LayoutUtilities.showNotClientMessage(this);
        } else {
            if (planoTreino.receberTamanho() != 0) {
                Intent insertDataScreen = new Intent(getApplicationContext(), VirtualGymInsertDataActivity.class);

                insertDataScreen.putExtra("nomeExercicio", nomeExercicio.getText().toString());
                insertDataScreen.putExtra("id_planoTreino", idPlanoTreino);

                // The exercise id is looked up by the displayed name, so two exercises with the
                // same name resolve to the same id.
                String idExercicio = planoTreino.receberIdExerciciosPorNome(nomeExercicio.getText().toString());

                if (idExercicio != null) {
                    insertDataScreen.putExtra("idExercicio", idExercicio);
                }
                if (idExercicio == null) {
                    insertDataScreen.putExtra("idExercicio", idExercicio);
                }

                // The type sent is the on-screen title text set by configWidget, for example
                // "MUSCULAÇÃO", not the class name.
                insertDataScreen.putExtra("tipoPlanoTreino", tipoPlanoTreino.getText().toString());
                insertDataScreen.putExtra("numSocio", numSocio);

                char plano = getPlano();
                // The sequence comes from the screen label, after its four-character prefix, not
                // from a stored field.
                String sequence = numExercicio.getText().toString().substring(4);
                insertDataScreen.putExtra("plano", plano);
                insertDataScreen.putExtra("sequence", sequence);

                startActivity(insertDataScreen);
            }
        }

    }
}
