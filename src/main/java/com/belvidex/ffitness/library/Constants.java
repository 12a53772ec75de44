/*
 * Holds app-wide configuration as static values: server and CDN base addresses, relative API
 * endpoint paths, chart page addresses, plan-type labels, two numeric threshold tables and colour
 * channel values. Most endpoint strings are relative paths with no host. A few chart addresses are
 * built on BASE_URL, which is itself derived from GYM_NAME_SHORT. Nearly every field is a
 * compile-time constant. BASE_URL and the fields concatenated from it are not, so they are
 * assigned during class initialization in declaration order.
 */
package com.belvidex.ffitness.library;

import android.content.Context;

/**
 * All members are static, so the class is used without an instance. Every field is final and is
 * set once when the class is first initialized.
 */
public class Constants {
	
	/**
	 * Absolute root of the main host with a fixed www subdomain. It ends in a slash so a relative
	 * path can be appended directly.
	 */
	public static final String URL_OVG = "https://www.fitplatform.example/";
	public static final String BASE_URL = "https://"+Constants.GYM_NAME_SHORT.toString().toLowerCase()+".fitplatform.example/";
	
	public static final String URL_FACEBOOK = "https://www.facebook.com/DemoGym.Town";
	public static final String URL_INSTAGRAM = "http://www.portugalplaces.me/city/town/place/00000000-demogym-health-club.html";
	
	/**
	 * Folder segment shared by the four CDN bases below. They are concatenations of constants and
	 * so are compile-time constants too; editing this one value changes all four.
	 */
	public static final String AMAZON_GYM_NAME = "DemoGym";
	/**
	 * Each CDN base ends with a slash, so appending a file name gives a full address, e.g.
	 * ".../DemoGym/exercises/" followed by the image name.
	 */
	public static final String AMAZON_IMAGES_URL = "https://cdn.fitplatform.example/fitplatform/images/"+AMAZON_GYM_NAME+"/exercises/";
	public static final String AMAZON_USER_IMAGES_URL = "https://cdn.fitplatform.example/fitplatform/images/"+AMAZON_GYM_NAME+"/users/"; 
	public static final String AMAZON_USER_IMAGES_URL_GROUP_CLASSES = "https://cdn.fitplatform.example/fitplatform/images/"+AMAZON_GYM_NAME+"/group_classes/mobile/";
	public static final String AMAZON_USER_IMAGES_URL_PROF = "https://cdn.fitplatform.example/fitplatform/images/"+AMAZON_GYM_NAME+"/users/employees/";
		
	/**
	 * Drives the host of BASE_URL: lowercased, it becomes the subdomain, so renaming it moves
	 * every address built on BASE_URL to another host. WEB_SERVICES_GYM_NAME and AMAZON_GYM_NAME
	 * hold the same text but do not read this field, so each must be changed separately.
	 */
	public static final String GYM_NAME_SHORT = "DemoGym";
	public static final String WEB_SERVICES_GYM_NAME = "DemoGym";
	public static final String GYM_NAME = "DemoGym Health Club";
	
	public static final String PREFS_NAME = "com.virtualgym";
	
	/**
	 * These CLASS_ values pair by suffix with the TIPO_ values below. These are ASCII words
	 * without spaces, while the TIPO_ ones are upper-case labels with spaces and accents. Keep the
	 * pairs aligned when adding a plan type.
	 */
	public static final String CLASS_PLANO_MUSCULACAO = "Musculacao";
	public static final String CLASS_PLANO_CARDIO = "CardioFitness";
	public static final String CLASS_PLANO_TREINO_FUNCIONAL = "TreinoFuncional";
	public static final String CLASS_PLANO_ALONGAMENTOS = "Alongamentos";
	
	/**
	 * Literals with non-ASCII letters such as Ç and Ã rely on the source being compiled with a
	 * matching file encoding; otherwise the stored characters differ.
	 */
	public static final String TIPO_PLANO_MUSCULACAO = "MUSCULAÇÃO";
	public static final String TIPO_PLANO_CARDIO = "CARDIO FITNESS";
	public static final String TIPO_PLANO_TREINO_FUNCIONAL = "TREINO FUNCIONAL";
	public static final String TIPO_PLANO_ALONGAMENTOS = "ALONGAMENTOS";
	
	/**
	 * From here on, most endpoints are relative paths of the form script.php?method=name, with no
	 * scheme or host. They only form a request address once joined to a base; the server method is
	 * chosen by the query parameter.
	 */
	public static final String SUBSCRIBE_URL = "apiUsers.php?method=addSubscriber";
	public static final String LOGIN_URL 	= 	"apiUsers.php?method=getUser";
	public static final String LOGIN_URL_CLIENT 	= 	"apiUsers.php?method=loginUserClient";
	public static final String FORGOT_PASSWORD_URL = "apiUsers.php?method=generateTokenToRecoverPassword";
	public static final String FORGOT_PASSWORD_WITH_EMAIL_URL = "apiUsers.php?method=generateTokenToRecoverPasswordWithEmail";
	public static final String REGIST_URL = "apiUsers.php?method=registClient";
	public static final String GCM_ADD_REGID_URL = "apiPushNotifications.php?method=addClientGCM";
	/**
	 * Unlike its neighbours, it names only the script, with no method query parameter.
	 */
	public static final String TRAINING_PLAN_URL = "api.php";
	/**
	 * A MIME type rather than a path, kept among the endpoint strings.
	 */
	public static final String CONTENT_TYPE_JSON = "application/json";
	public static final String USERS_URL = "apiUsers.php?method=getAllEmployeesOfGymByNumSocio";
	public static final String EVOLUTION_CARDIO_URL = "api.php?method=addCardioEvolutions";
	public static final String EVOLUTION_FUNCTIONALTRAINING_URL = "api.php?method=addFunctionalTrainingEvolutions";
	public static final String EVOLUTION_BODYBUILDING_URL = "api.php?method=addBodyBuildingEvolutions";
	public static final String FINALIZETRAIN_URL = "apiUsers.php?method=addFinishTrainingOfClient";
	public static final String NOTIFICACAO_DIA_TREINO = "apiUsers.php?method=notificationsOfTrainingDay";
	public static final String SEND_CODE_TO_CLIENT = "apiUsers.php?method=sendRegisterCodeToClient";
	/**
	 * A script path with no query string, in a deeper folder than the other endpoints.
	 */
	public static final String UPDATE_USER_PHOTO_URL = "aws_sdk/aws-php-sample/sample_update_user_mobile_photo.php";
	public static final String ALL_GYMS_URL = "apiUsers.php?method=getAllGyms";
	public static final String URL_FINALIZE_TRAINING_PLAN = "api.php?method=finishTrainingPlanOfClient";
	public static final String URL_GET_DETAILS_NOTIFICATIONS_OF_CLIENT_BY_SUBJECT = "apiUsers.php?method=getAllNotificationDetailsOfClientBySubject";
	public static final String URL_GET_DETAILS_NOTIFICATIONS_OF_CLIENT_BY_TASK = "apiTasks.php?method=getAllNotificationDetailsOfClientByTask";
	public static final String URL_GET_ALL_NOTIFICATIONS = "apiUsers.php?method=getAllNotificationsOfClient";
	public static final String URL_NOTIFICATION_READED = "apiUsers.php?method=setNotificationAsReaded";
	public static final String URL_NOTIFICATION_READED_TASKS = "apiTasks.php?method=setNotificationAsReadedTasks";
	public static final String URL_POST_SEND_NOTIFICATION = "apiUsers.php?method=sendNotificationToClientOrEmployee";
	public static final String URL_NOTIFICATION_DELETE_ALL_NOTIFICATION_CONVERSATION = "apiUsers.php?method=deleteAllNotificationOfClientOrEmployeeBySubject";
	public static final String URL_NOTIFICATION_DELETE_NOTIFICATION_MESSAGE = "apiUsers.php?method=deleteNotificationOfClientOrEmployee";
	public static final String URL_UPDATE_APPOINTMENTS = "apiTasks.php?method=updateTaskConfirmationStatusByIdTarefa";
	public static final String URL_GET_ALL_APPOINTMENTS = "apiTasks.php?method=getAllAppointmentsByClient";
	public static final String URL_GET_ALL_HISTORY = "api.php?method=getAllHistoricTrainingPlansGroupClassesOfClient";
	public static final String URL_GET_HISTORIC_OF_EVOLUTIONS_BY_PARAMETER = "api.php?method=getHistoricOfEvolutionsByParameter";
	public static final String URL_GET_NOTIFICATIONS_TYPES_WITH_CLIENT = "apiUsers.php?method=getNotificationTypesWithClient";
	public static final String URL_UPDATE_NOTIFICATIONS_TYPES_OF_CLIENT = "apiUsers.php?method=updateNotificationTypesOfClient";
	public static final String URL_GET_NUMBER_OF_NOTIFICATIONS = "apiUsers.php?method=getNumberOfUnreadNotificationsOfClient";
	public static final String URL_GERAL_CHARTS = BASE_URL+"charts/index.php";
	public static final String URL_GERAL_CHARTS_MACRO_NUTRIENTES = BASE_URL+"charts/pieChart/indexNutrientDistChartMobile.php";
	/**
	 * These chart pages use a fixed host and path, so they ignore BASE_URL. This one and the next
	 * two use http, while the following four use https.
	 */
	public static final String URL_CARDIO_CHARTS = "http://www.fitplatform.example/FitPlatformDemoGym/charts/areaChart/indexCardio.php";
	public static final String URL_MUSCULACAO_CHARTS = "http://www.fitplatform.example/FitPlatformDemoGym/charts/areaChart/indexMusculacao.php";
	public static final String URL_TREINOFUNCIONAL_CHARTS = "http://www.fitplatform.example/FitPlatformDemoGym/charts/areaChart/indexTreinoFuncional.php";
	public static final String URL_BIOIMPEDANCIA_CHARTS = "https://www.fitplatform.example/FitPlatformDemoGym/charts/columnChart/indexBioimpedanciaMobile.php";
	public static final String URL_CARDIOVASCULAR_CHARTS = "https://www.fitplatform.example/FitPlatformDemoGym/charts/columnChart/indexElemCardiovascularesMobile.php";
	public static final String URL_PERIMETROS_CORPORAIS_CHARTS = "https://www.fitplatform.example/FitPlatformDemoGym/charts/columnChart/indexPerimetrosCorporaisMobile.php";
	public static final String URL_TESTES_FISICOS_CHARTS = "https://www.fitplatform.example/FitPlatformDemoGym/charts/columnChart/indexTestesFisicosMobile.php";
	
	
	/**
	 * Relative endpoints for a product catalogue: adding and removing favourites, listing by
	 * category, pick-up locations and order insertion.
	 */
	public static final String URL_ADD_TO_FAV = "apiProzis.php?method=addProductProzisToFavorites";
	public static final String URL_REMOVE_FROM_FAV = "apiProzis.php?method=removeProductProzisFromFavorites";
	public static final String URL_GET_ALL_PRODUCTS = "apiProzis.php?method=getAllAvailableProzisProductsByCategory";
	/**
	 * The only absolute address in this block; it points at an external JSON feed on another host
	 * rather than at the gym server.
	 */
	public static final String URL_GET_FEED_PROZIS = "https://www.prozis.com/feeds/affprd_pt_pt.json";
	public static final String URL_GET_ALL_PICKME_LOCATIONS = "apiProzis.php?method=getAllPickMeLocations";
	public static final String URL_POST_INSERT_ORDER_TO_PROZIS = "apiProzis.php?method=insertOrderToProzis";
	/**
	 * The _NEW variants sit beside older endpoints with a similar role. Both remain defined, so
	 * which server method runs depends on which constant a caller references.
	 */
	public static final String URL_GET_SUPPLEMENTATION_LIST_OF_PLAN_NEW = "apiNutrition.php?method=getAllProzisAndRecomendedCategoriesOfPlan";
	public static final String URL_GET_SHOPPING_LIST_OF_PLAN_NEW = "apiNutrition.php?method=getShoppingListOfClientMealPlanMobile";
	public static final String URL_GET_SUPPLEMENTATION_LIST_OF_PLAN = "apiNutrition.php?method=getSupplementationListOfPlan";
	public static final String URL_GET_SHOPPING_LIST_OF_PLAN = "apiNutrition.php?method=getFoodShoppingListOfPlan";
	
	
	
	public static final String URL_GROUP_CLASSES_MAKE_PRERESERVE = "apiGroupClasses.php?method=addPreReservationOfClientToActivityGroupClasses";
	public static final String URL_GROUP_CLASSES_UNCHECK_PRE_RESERVATION = "apiGroupClasses.php?method=uncheckPreReservationOfClientToActivityGroupClasses";
	public static final String URL_GROUP_CLASSES_ADD_FAV = "apiGroupClasses.php?method=addGroupClassToFavorites";
	public static final String URL_GROUP_CLASSES_REMOVE_FAV = "apiGroupClasses.php?method=removeGroupClassFromFavorites";
	public static final String URL_GET_ALL_GROUP_CLASSES_GYM = "apiGroupClasses.php?method=getAllGymsOfClientProfile";
	public static final String URL_GET_ALL_GROUP_CLASSES = "apiGroupClasses.php?method=getAllGroupClassesMap";
	public static final String URL_GET_MEAL_PLAN = "apiNutrition.php?method=getClientMealPlanMobile";
	public static final String URL_GET_MEAL_PLAN_MACRO_NUTRIENTES = "apiNutrition.php?method=getinformationsOfMealElement";
	
	/**
	 * Uses a different script from its older counterpart URL_GET_MEAL_PLAN, not just a different
	 * method parameter.
	 */
	public static final String URL_GET_MEAL_PLAN_NEW = "apiNutritionMonthlyPlan.php?method=getMonthlyPlanMobile";
	public static final String URL_GET_MEAL_PLAN_MACRO_NUTRIENTES_NEW = "apiNutrition.php?method=getinformationsOfMealElementNew";
	
	public static final String URL_GET_MEAL_PLAN_TESTE_TESTE ="apiNutrition.php?method=getLastFoodPlanEvaluationTeste";
	
	public static final String URL_GET_HISTORY_GOALS = "apiGoals.php?method=getHistoryGoalsOfModuleMobile";
	
	public static final String URL_GET_LAST_GOALS = "apiGoals.php?method=getClientGoalsOfClientAndProfMobile";
	
	public static final String URL_GET_DETAILS_NOTIFICATIONS = "apiUsers.php?method=getAllNotificationDetails";
	
	public static final String URL_GET_ALL_GYMS_FACEBOOK = "apiUsers.php?method=getAllGymsAndFacebookOfClient";
	
	public static final String URL_GET_HISTORY_PLANO_TREINO = "api.php?method=getHistoricTrainingPlanDetailsOfClient";
	
	public static final String URL_GET_HISTORY_AULA_GRUPO = "api.php?method=getHistoricClassGroupDetailsOfClient";
	
	public static final String VERIFY_STATE_OF_CLIENT = "apiUsers.php?method=verifyStateOfClient";
	
	public static final String URL_UPDATE_REGIST_IN_HISTORIC_OF_EVOLUTIONS = "api.php?method=updateRegistInHistoricOfEvolutions";
	
	public static final String URL_GET_LAST_PHYSICALCONDICTION = "apiUsers.php?method=getLastPhysicConditionEvaluation";
	
	public static final String URL_GET_LAST_NUTRITION_PLAN = "apiNutrition.php?method=getLastFoodPlanEvaluation";
	/**
	 * Threshold table keyed by two parts of the name: a letter group (W, B, E, G) and a suffix
	 * from 25 to 65 in steps of 10. In every group the values never decrease as the suffix rises;
	 * the W row, for example, runs 28, 29, 32, 34, 35.
	 */
	public static final int W_MAX_W_MG_25 = 28;
	public static final int W_MAX_W_MG_35 = 29;
	public static final int W_MAX_W_MG_45 = 32;
	public static final int W_MAX_W_MG_55 = 34;
	public static final int W_MAX_W_MG_65 = 35;
	
	public static final int W_MAX_B_MG_25 = 31;
	public static final int W_MAX_B_MG_35 = 33;
	public static final int W_MAX_B_MG_45 = 36;
	public static final int W_MAX_B_MG_55 = 38;
	public static final int W_MAX_B_MG_65 = 38;
		
	public static final int W_MAX_E_MG_25 = 19;
	public static final int W_MAX_E_MG_35 = 20;
	public static final int W_MAX_E_MG_45 = 23;
	public static final int W_MAX_E_MG_55 = 25;
	public static final int W_MAX_E_MG_65 = 26;
	
	public static final int W_MAX_G_MG_25 = 25;
	public static final int W_MAX_G_MG_35 = 25;
	public static final int W_MAX_G_MG_45 = 29;
	public static final int W_MAX_G_MG_55 = 31;
	public static final int W_MAX_G_MG_65 = 32;
	
	
	/**
	 * Second table with the same keys as the W_MAX_ set. Each value here is lower than its W_MAX_
	 * counterpart, e.g. MAX_E_MG_25 is 10 against 19 for W_MAX_E_MG_25. Within each group values
	 * again never decrease.
	 */
	public static final int MAX_W_MG_25 = 20;
	public static final int MAX_W_MG_35 = 22;
	public static final int MAX_W_MG_45 = 25;
	public static final int MAX_W_MG_55 = 27;
	public static final int MAX_W_MG_65 = 27;
	
	public static final int MAX_B_MG_25 = 24;
	public static final int MAX_B_MG_35 = 24;
	public static final int MAX_B_MG_45 = 29;
	public static final int MAX_B_MG_55 = 30;
	public static final int MAX_B_MG_65 = 30;
	
	public static final int MAX_E_MG_25 = 10;
	public static final int MAX_E_MG_35 = 15;
	public static final int MAX_E_MG_45 = 18;
	public static final int MAX_E_MG_55 = 20;
	public static final int MAX_E_MG_65 = 21;
	
	public static final int MAX_G_MG_25 = 16;
	public static final int MAX_G_MG_35 = 20;
	public static final int MAX_G_MG_45 = 23;
	public static final int MAX_G_MG_55 = 25;
	public static final int MAX_G_MG_65 = 25;
	
	/**
	 * Three channel values of one colour, each inside the 0–255 range of an 8-bit channel;
	 * together they give (221, 179, 4).
	 */
	public static final int RED_COLOR = 221;
	public static final int GREEN_COLOR = 179;
	public static final int BLUE_COLOR = 4;
	
	public static final String FACEBOOK_ID = "YOUR_FACEBOOK_ID";
	
	/**
	 * All five module flags are set to 1.
	 */
	public static final int TP_AF_MODULE = 1;
	public static final int GROUP_CLASSES_MODULE = 1;
	public static final int SUP_MODULE = 1;
	public static final int NUT_MODULE = 1;
	public static final int RETENTION_MODULE = 1;
	
	
	public static void updateGymName(Context context, String clubCode, String message)
    {
    	
    }
	
	public static void updateGymName(Context context, String clubCode, String GYM_NAME, String GYM_NAME_LONG)
    {
    }
	
	private static void showAlertDialogMessage(Context context, String title, String message) {
	}

	/**
	 * Declared after BASE_URL, which it concatenates. Moved above it, a simple-name reference
	 * would not compile and a qualified one would read null, since BASE_URL is only assigned
	 * during initialization.
	 */
	public static final String URL_NUTRITION_WEEK_FOOD_PLAN_CHARTS = BASE_URL+"/charts/tableChart/nutrition_week_food_plan.php";
	public static final String URL_NUTRITION_WEEK_FOOD_PLAN_BY_DAY_CHARTS = BASE_URL+"charts/tableChart/nutrition_week_food_plan_by_day.php";
}
