/*
 * Holds the app's shared constants: request and result codes that screens exchange, relative
 * server endpoint strings, a few absolute URL roots, and mutable static state that any class can
 * read or reassign. Most request codes come in families, with a base value for the request and
 * base+1, +2 and so on for its outcomes. Endpoint strings name a script and a method parameter but
 * carry no host, so a caller must join each one to a base URL. Several fields are neither final
 * nor initialised, so their values depend on whatever code last wrote them.
 */
package com.belvidex.ffitness.library;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Only static members are declared, so the class is used through its name and never needs an
 * instance.
 */
public class ConstantsNew {
    /**
     * The full-screen pair and the media-details pair follow the family rule: the success code is
     * the request code plus one (8000 to 8001, 8100 to 8101).
     */
    final public static int OPEN_FULL_SCREEN_SUCESS = 8001;
    final public static int OPEN_FULL_SCREEN= 8000;
    final public static int OPEN_MEDIA_DETAILS_SUCESS = 8101;
    final public static int OPEN_MEDIA_DETAILS= 8100;
    public static final String TAG = "TESTE2";
    /**
     * Same pairing as above, with 9000 as the request and 9001 as its success result.
     */
    public static final int PTINFO = 9000;
    public static final int PTINFO_SUCCESS = 9001;
    public static final String CONTENT_TYPE_IMAGE = "image/jpeg";
    /**
     * These three roots are non-final, so any class can point them at another location at runtime.
     */
    public static String AMAZON_IMAGES_URL_ROOT = "https://cdn.gymplatform.example/gymplatform/images/SampleGym";
    /**
     * The literal is lowercased when the class initialises, so the host part always starts with
     * "samplegym" whatever the case of the literal.
     */
    public static String BASE_URL_HTTP = "https://" + "SampleGym".toLowerCase() + ".gymplatform.example/";
    public static String AWS_AMAZON_RECIPES = "https://cdn.gymplatform.example/gymplatform/images/SampleGym/recipes/";
    /**
     * Training-plan codes sit on distinct multiples of 10000, so a request code from one screen
     * cannot collide with another's; the editor family at 60000 has three outcomes, 60001 to
     * 60003.
     */
    public static final int EDIT_GENERAL_INFO = 10000;
    public static final int EXERCISE_SUCCESS = 10001;
    public static final int EDIT_EXERCISE = 20000;
    public static final int ADD_EXERCISE = 30000;
    public static final int EDIT_VALUES = 40000;
    public static final int START_HISTORIC = 50000;
    public static final int START_HISTORIC_SUCCESS = 50001;
    public static final int TRANING_PLAN_EDITOR = 60000;
    public static final int TRANING_PLAN_EDITOR_NEW_PLAN = 60001;
    public static final int TRANING_PLAN_EDITOR_EDITED_PLAN = 60002;
    public static final int TRANING_PLAN_EDITOR_NO_CHANGES = 60003;
    /**
     * Relative folder name with a leading slash, ready to be appended to a directory path.
     */
    public static final String MEDIA_FOLDER = "/MediaContent";
    final public static String AMAZON_USER_IMAGES_URL_CONTENT_SERVER_THUMB = "https://gymplatform.example/Tests/Media/ContentThumb/";
    /**
     * Shared, mutable task list; being non-final, the whole list can also be replaced, and any
     * holder of the old reference then works on a stale list.
     */
    public static List<DownloadMediaToCacheTask> downloadMediaToCacheTaskList = new ArrayList<>();
    /**
     * The reference is final but the contents are not; ArrayList has no locking, so callers on
     * different threads must coordinate access themselves.
     */
    public static final List<Boolean> isDownloadingList = new ArrayList<>();
    /**
     * Same rule as above: the list cannot be replaced, but its entries can be added or removed by
     * any class.
     */
    public final static List<DownloadMediaToCacheTask> DOWNLOAD_MEDIA_TO_CACHE_TASK_ARRAY_LIST = new ArrayList<>();
    /**
     * Concatenated once when this class initialises, so a later reassignment of Constants.BASE_URL
     * does not change this value or the next one.
     */
    public static String URL_INQUIRY = Constants.BASE_URL + "ClientSurveyNew/";
    public static String URL_CHECK_INQUIRY_RESPONSES = Constants.BASE_URL + "AnswersSurvey/";
    /**
     * Relative path that already ends in "?", so a caller appends its query parameters directly,
     * without another separator.
     */
    public static String EVALUATION_GOALS_BASE_URL ="charts/lineChart/indexGoalRealValueMobileNew.php?";

    /**
     * Boxed Boolean flags with starting values; unboxing one in a condition throws if some code
     * has set it to null.
     */
    public static Boolean firstTimeMenu = true;
    public static Boolean tablet = true;
    public static Boolean newSupplementation = false;
    public static final String CLASS_PLANO_AULAS_GRUPO = "AulasGrupo";

    /**
     * Mutable shared strings, read and written by whichever screens use them.
     */
    public static String identificadorProzizNovo = "";
    public static String serchPattern = "";

    /**
     * Request 100 pairs with result 101 for success, and the negated value -101 marks the failure
     * outcome.
     */
    public static final Integer VirtualGymSupplementationRecommendationsActivityRequest = 100;
    public static final Integer VirtualGymSupplementationRecommendationsActivityResultOK = 101;
    public static final Integer VirtualGymSupplementationRecommendationsActivityResultNotOK = -101;

    public final static int left_drawable_size_gamification = 16;
    public final static int left_drawable_list_size_gamification = 14;

    /**
     * Boxed Integer codes: compare them with equals or after unboxing, because 2000 and above lie
     * outside the cached range of -128 to 127, so two boxed copies compared with == may differ.
     */
    public final static Integer DETAILS_REQUEST_CODE = 2000;
    public final static Integer DETAILS_REQUEST_SUCCESS = 2001;
    public final static Integer DETAILS_REQUEST_NO_SUCCESS = 2002;
    public final static Integer DETAILS_REQUEST_SUCCESS_WITH_CHANGES = 2003;

    /**
     * Each family below keeps the same layout: the request at a round thousand and its outcomes at
     * the next values.
     */
    public final static Integer PRE_RESERVES_REQUEST_CODE = 3000;
    public final static Integer PRE_RESERVES_REQUEST_SUCCESS = 3001;
    public final static Integer PRE_RESERVES_REQUEST_NO_SUCCESS = 3002;

    public final static Integer OPEN_AVF_HISTORY = 4000;
    public final static Integer OPEN_AVF_HISTORY_RELOAD = 4001;
    public final static Integer OPEN_AVF_HISTORY_NO_RELOAD = 4002;

    public final static Integer OPEN_GOALS_HISTORY = 5000;
    public final static Integer OPEN_GOALS_HISTORY_RELOAD = 5001;
    public final static Integer OPEN_GOALS_HISTORY_NO_RELOAD = 5002;

    public final static Integer OPEN_PT_HISTORY = 6000;
    public final static Integer OPEN_PT_RELOAD = 6001;
    public final static Integer OPEN_PT_DELETE = 6002;

    /**
     * This family skips 7001: 7000 is the request and 7002 the redeem-info outcome.
     */
    public final static Integer OPEN_PRIZE_HISTORY = 7000;
    public final static Integer OPEN_PRIZE_INFO_REDDEM = 7002;

    /**
     * Non-final flag shared across screens; whoever reads it sees the last value written by any
     * class.
     */
    public static boolean canMediaFullScreenOpen = true;

    /**
     * Endpoint strings from here on pick a method through the method query parameter of a server
     * script; the script name changes by area (notifications, nutrition, goals and others).
     */
    public final static String SEND_CRASH = "api.php?method=saveAndroidCrashReport";
    public final static String SEND_EMAIL_TO_CLIENTS = "api.php?method=getSendEmailToClients";

    public final static String URL_UPDATE_EVOLUTIONS = "api.php?method=updateEvolutions";
    public final static String URL_ADD_EVOLUTIONS = "api.php?method=addEvolutions";
    public final static String URL_DELETE_EVOLUTIONS = "api.php?method=deleteEvolutions";
    public static final String GET_DATA_BASE_DATA = "api.php?method=getDatabaseDataByClient";

    public final static String URL_GET_ALL_NOTIFICATIONS_PAGED = "apiPushNotifications.php?method=getAllClientNotificationsWithFilters";
    public final static String URL_GET_ALL_HISTORY_NEW = "api.php?method=getAllHistoricOfClientAppByDate";
    public final static String URL_GET_HISTORY_PLANO_TREINO = "api.php?method=getHistoricTrainingPlanDetailsOfClientNew";
    public final static String URL_GET_HISTORIC_OF_EVOLUTIONS_BY_PARAMETER = "api.php?method=getHistoricOfEvolutionsByParameterNew";
    public final static String URL_GET_MEAL_PLAN_MACRO_NUTRIENTES_NEW = "apiNutrition.php?method=getFoodMealInformationsElementNew";

    public final static String GET_MEAL_MOBILE = "apiNutrition.php?method=getFoodMealInformationsElementMobile";
    public final static String GET_ALL_GOALS = "apiGoals.php?method=getAllHistoricOfGoalsByModuleForClient";
    public final static String ADD_GOAL = "apiGoals.php?method=createClientGoalByClient";
    public final static String UPDATE_GOAL = "apiGoals.php?method=updateClientGoalByClient";
    public final static String CANCEL_GOAL = "apiGoals.php?method=cancelGoalByClient";

    public final static String GET_ALL_TRAIN_PLAN_HISTORY = "api.php?method=getHistoricalOfTrainingPlanByClient";

    /**
     * Notification screen family: one request code and five outcomes, 1001 to 1005, telling the
     * caller what happened to the notification.
     */
    public final static int SEND_NOTIFICATION_REQUEST_CODE = 1000;
    public final static int SEND_NOTIFICATION_REQUEST_SUCCESS = 1001;
    public final static int SEND_NOTIFICATION_REQUEST_NO_SUCCESS = 1002;
    public final static int SEND_NOTIFICATION_REQUEST_DELETE_NOTIFICATION = 1003;
    public final static int SEND_NOTIFICATION_REQUEST_ARCHIVE_NOTIFICATION = 1004;
    public final static int SEND_NOTIFICATION_REQUEST_MARK_UNREADED_NOTIFICATION = 1005;
    /**
     * Physical evaluation, calendar and reservation, challenge ranking and gamification endpoints
     * follow, all relative in the same form.
     */
    public static final String GET_PHY_EVAL_FIELD_TYPES = "apiPhysicalEvaluation.php?method=getPhysicalEvaluationFieldForClient";
    public static final String GET_PHY_EVAL_FIELD_CLIENT_HISTORY = "apiPhysicalEvaluation.php?method=getHistoryOfPhysicalVariavelForClient";
    public static final String ADD_PHY_EVAL_FIELD_CLIENT = "apiPhysicalEvaluation.php?method=addOrUpdatePhysicalEvaluationRegisterByClient";
    public static final String GET_ALL_PHYSICAL_EVALUATIONS = "apiPhysicalEvaluation.php?method=getPhysicalEvaluationsTypesAndDatesOfClientMobile";
    public static final String GET_RESERV_CONFIGS = "apiCalendarAndSchedule.php?method=getAllCalendarConfigurationsForClientApp";
    public static final String GET_BLOCKS_OF_TIME = "apiCalendarAndSchedule.php?method=getRoomBlocksToClientApp";
    public static final String ADD_GENERIC_RESERVATION = "apiCalendarAndSchedule.php?method=addGenericReservation";
    public static final String REMOVE_GENERIC_RESERVATION = "apiCalendarAndSchedule.php?method=deleteRoomReservation";
    public static final String GET_LIVE_LOTATIO = "apiCalendarAndSchedule.php?method=getLiveGymLotation";
    public static final String GET_BLOCK_RESERVATION_TYPES = "apiCalendarAndSchedule.php?method=getBlocksReservationTypes";
    public static final String GET_ALL_CHALLENGES_WITH_RANKING = "api.php?method=getAllChallengeWithRanking";
    public static final String GET_RANKING_OF_CHALLENGE = "api.php?method=getRankingOfChallenge";

    public static final String GET_ALL_PRIZES_CONFIGURATION = "apiGamification.php?method=getGamificationConfigurations";
    public static final String GET_ALL_WAYS_TO_WIN_POINTS = "apiGamification.php?method=getWaysToWinPoints";
    public static final String GET_REDDEMED_PRIZE_INFO = "apiGamification.php?method=getReddemedPrizeInformation";
    public static final String REDDEM_PRIZE = "apiGamification.php?method=reddemPrize";
    public static final String CANCEL_PRIZE = "apiGamification.php?method=cancelPrizeByClient";
    public static final String GET_CLIENT_EVALUATION_GOALS = "apiGoals.php?method=getClientPhysicalEvaluationGoalsMobile";
    public static final String GET_AVAILABILITY_PT = "apiPTServices.php?method=getPtAvailabilityOfClient";
    public static final String CHANGE_STATE_OF_RESERVATION = "apiPTServices.php?method=changeReservationStateByClient";
    public static final String UPDATE_RESERVATION = "apiPTServices.php?method=updatePreReservationByClient";
    public static final String ADD_PRE_RESERVATION_PT = "apiPTServices.php?method=addPreReservationOfPtByClient";
    public static final String GET_RECOMENDED_SUPLEMENTATION = "apiNutrition.php?method=getRecomendedSupplementations";
    public static final String REMOVE_FROM_WAITING_LIST = "apiGroupClasses.php?method=removeClientFromWaitingListOfGroupClass";
    public static final String ADD_TO_WAITING_LIST = "apiGroupClasses.php?method=addClientToWaitingListOfGroupClass";
    public static final String GO_TO_LIVE_RESERVATION = "apiGroupClasses.php?method=addReservationOfClientToActivityGroupClassesOnLive";
    public static final String GET_MOBILE_MENU_TITLE = "apiUsers.php?method=getMobileMenuTitles";
    public static final String ADD_MEDIA_TO_FAVS = "apiMediaContent.php?method=addContentToFavs";
    public static final String REMOVE_MEDIA_FROM_FAVS = "apiMediaContent.php?method=removeContentFromFavs";
    public static final String GET_MEDIA_CONTENT = "apiMediaContent.php?method=getMediaContentAvailableByNumSocio";
    public static final String GET_ALL_INQUIRY = "apiInquiries.php?method=getAllInquiryOfClientApp";
    public static final String IGNORE_IQUIRY = "apiInquiries.php?method=ignoreNPSInquiryNotification";
    public static final String ADD_SUGESTION = "apiTaskSugestions.php?method=addClientTaskSugestion";
    public static final String UPDATE_SUGESTION = "apiTaskSugestions.php?method=updateClientTaskSugestion";
    public static final String UPDATE_SUGESTION_STATE = "apiTaskSugestions.php?method=changeSugestionState";
    public static final String GET_CALENDAR_AVAILABILITY_CONFIGS = "apiTaskSugestions.php?method=getCalendarAvailabilityConfigurationsForClients";
    public static final String GET_EMPLOYEE_AVAILABILITY = "apiTaskSugestions.php?method=getEmployeeAvailabilityForTaskAndClient";
    public static final String GET_CLIENT_PAYMENTS_DATA = "apiPTServices.php?method=getClientPaymentsDataMobile";

    /**
     * Token, archive and read-status endpoints; the last two use the same push-notification script
     * as the paged notification list above.
     */
    public final static String GENERATE_ACCESS_TOKEN = "apiUsers.php?method=generateTokenByClient";
    public final static String ARCHIVE_MESSAGE = "apiPushNotifications.php?method=updateArchiveStatus";
    public final static String CHANGE_READED_STATUS = "apiPushNotifications.php?method=setNotificationAsReaded";

    //URLs Programa Treinos
    public final static String GET_PLAN_FINALIZATION_PREVIEW = "api.php?method=getPlanFinalizationPreview";
    /**
     * Training-plan endpoints: starting a plan, updating exercise state, reading plan data and
     * saving training days.
     */
    public final static String START_TRAINING_PLAN = "api.php?method=startTrainningPlan";
    public final static String UPDATE_EXERCISE_STATE = "api.php?method=updateExerciseFinalizedState";
    public final static String GET_TRAINING_PLAN_NEW = "api.php?method=getTrainingPlanInformationById";
    public final static String SET_NEW_TRAIN_MESSAGE_AS_READED = "api.php?method=setTrainingPlanMessageAsReaded";
    public final static String GET_ALL_TRAIN_DAYS = "api.php?method=getAllTrainningDaysOfClient";
    public final static String SAVE_TRAIN_DAYS =  "api.php?method=updateTrainningDaysOfClient";
    public final static String GET_GOALS_CONFIGURATIONS = "apiGoals.php?method=getGoalsConfigurations";

    /**
     * Endpoints for reading, creating, updating and deleting training plans and their history from
     * the client app.
     */
    public final static String GET_TRAIN_PLAN = "api.php?method=getTraininPlanMobileByID";
    public final static String GET_ALL_EXERCISES = "api.php?method=getExercisesByClientMobile";
    public final static String CREATE_TRAIN_PLAN_WITH_EXERCICES = "api.php?method=createTrainingPlanByClient";
    public final static String UPDATE_TRAIN_PLAN_WITH_EXERCICES = "api.php?method=updateTrainingPlanAndExercisesByClient";
    public final static String DELETE_HISTORIC_OF_TRAINNING_PLAN = "api.php?method=deleteTrainingPlanHistoric";
    public final static String DELETE_PLAN = "api.php?method=deleteTrainingPlanByClient";

    /**
     * Declared without an initialiser, so it is null until some code assigns it; reading it
     * earlier throws on use.
     */
    public static ArrayList<String> WEEK_DAYS;

    /**
     * Same as above: null until assigned, so a lookup before assignment throws rather than
     * returning null.
     */
    public static HashMap<String, Integer> WEEK_DAYS_ID;

}
