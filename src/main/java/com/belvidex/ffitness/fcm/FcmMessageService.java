/*
 * Receives Firebase push messages and turns each one into either a remote logout or a system
 * notification. It follows the process lifecycle to keep inForeground current. A logout for a
 * running menu that arrives while the app is in the background clears the stored credentials at
 * once, but the login screen is only opened at the next ON_START, from the stored payload. For
 * other messages it decodes Title and Message, normalises Type, and builds the notification text
 * and tap target from Type and the payload keys. It then posts the notification under a time-based
 * id and passes the badge count on to FcmBadgeService. onMessageReceived and onMoveToForeground
 * are synchronized because both read and write the deferred-logout fields.
 */
package com.belvidex.ffitness.fcm;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belvidex.ffitness.R;
import com.belvidex.ffitness.VirtualGymMainLoginActivity;
import com.belvidex.ffitness.library.ConstantsNew;
import com.belvidex.ffitness.library.LayoutUtilities;
import com.belvidex.ffitness.library.ListaPlanoTreino;
import com.belvidex.ffitness.navigationdrawer.MainActivity;

import java.util.List;
import java.util.Map;

public class FcmMessageService extends FirebaseMessagingService implements LifecycleObserver {

    /**
     * Static so that it holds across service instances. Only the two lifecycle callbacks write it,
     * and it is read when a logout arrives to decide between logging out now and deferring.
     */
    public static boolean inForeground;
    /**
     * Set together with dataToReload when a logout must wait for the foreground. Both are cleared
     * on every ON_START, whether or not the logout ran.
     */
    boolean doOnMoveToForegroundOperation = false;
    Map<String, String> dataToReload = null;

    private static Context appContext;

    private NotificationManager mNotificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // A new observer of ProcessLifecycleOwner is brought up to the current state, so if the
        // app is already visible, ON_START arrives straight away and inForeground becomes true.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public synchronized void onMoveToForeground() {
        // The deferred call passes false, so the login screen opens without the logoutMessage
        // extra.
        if (doOnMoveToForegroundOperation && dataToReload != null) {
            // Logout that was postponed while the app was in the background
            logout(dataToReload, false);
        }
        doOnMoveToForegroundOperation = false;
        dataToReload = null;
        inForeground = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        inForeground = false;
    }

    /**
     * Ends the session: drops the training-plan singleton, removes the stored password and mTitle,
     * resets firstTimeMenu and restarts at VirtualGymMainLoginActivity. When msg is true, the
     * payload's Message is passed as logoutMessage. It falls back to a fixed text if Message is
     * absent or is the literal string "null".
     */
    public void logout(Map<String, String> data, boolean msg) {
        ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();
        planoTreino.removeSingletonInstance();

        SharedPreferences preferences = getSharedPreferences("com.virtualgym", MODE_PRIVATE);
        preferences.edit().remove("password").apply();
        preferences.edit().remove("mTitle").apply();
        ConstantsNew.firstTimeMenu = true;

        Intent i = new Intent(getApplicationContext(), VirtualGymMainLoginActivity.class);
        // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK with it
        // removes the existing task, so Back cannot return to screens of the ended session.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (msg) {
            if (data.get("Message") != null && !data.get("Message").equals("null")) {
                i.putExtra("logoutMessage", data.get("Message"));
            } else {
                i.putExtra("logoutMessage", "Outro dispositivo acedeu à sua conta");
            }
        }
        startActivity(i);
    }

    @Override
    public synchronized void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FCM", "From: " + remoteMessage.getFrom());
        if (remoteMessage.getNotification() != null) {
            Log.d("FCM", "Notification Message Body: " + remoteMessage.getNotification().getBody());
        }

        // The decoded Title and Message are written back into the same map, so every later read,
        // including a deferred logout, sees decoded text.
        Map<String, String> data = remoteMessage.getData();
        if (data.containsKey("Title")) {
            data.put("Title", LayoutUtilities.decodeFromNonLossyAscii(data.get("Title")));
        }
        if (data.containsKey("Message")) {
            data.put("Message", LayoutUtilities.decodeFromNonLossyAscii(data.get("Message")));
        }
        if (data != null) {
            for (String key : data.keySet()) {
                Log.i("FCM", key + ": " + data.get(key));
            }
            Log.i("FCM", "Message ID: " + remoteMessage.getMessageId());


            // A missing or non-numeric Type is shown as a plain notification, as a type without a
            // branch of its own is.
            try {
                Integer.parseInt(data.get("Type"));
            } catch (NumberFormatException e) {
                data.put("Type", "-2");
            }

            // A missing or non-numeric logout value throws, is caught below, and the message is
            // then treated as a normal notification.
            try {
                //se tiver uma nova mensagem de logout...
                if (Integer.parseInt(data.get("Type")) == -1 && Integer.parseInt(data.get("logout")) == 1) {
                    // Only a task whose base activity is the navigation drawer's MainActivity
                    // triggers the logout. For each such task the stored password and mTitle are
                    // removed at once, and the login screen is opened either now or at the next
                    // ON_START.
                    ActivityManager activityManager =
                            (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    List<ActivityManager.RunningTaskInfo> taskInfos = activityManager
                            .getRunningTasks(Integer.MAX_VALUE);
                    //percorrer os processos a correr
                    for (ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
                        String activityName = taskInfo.baseActivity.getClassName();

                        //verificar se o menu está em execução
                        if (activityName.contains(".navigationdrawer.MainActivity")) {
                            SharedPreferences preferences = getSharedPreferences("com.virtualgym", MODE_PRIVATE);
                            preferences.edit().remove("password").apply();
                            preferences.edit().remove("mTitle").apply();
                            ConstantsNew.firstTimeMenu = true;

                            if (inForeground) {
                                // Logout app here
                                logout(data, true);
                            } else {
                                // Postpone the logout until the app comes to the foreground
                                doOnMoveToForegroundOperation = true;
                                dataToReload = data;
                            }
                        }
                    }
                    // Reached whether or not a matching task was found, so a message with Type -1
                    // and logout 1 never produces a notification. Example: with Type "-1", logout
                    // "1" and the menu running in the background, the preferences are cleared, the
                    // payload is stored and the method returns.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Time-based notification identifier
            Integer NOTIFICATION_ID = (int)(System.currentTimeMillis() & 0xfffffff);

            // The id computed just above keeps the low 28 bits of the clock, so it is
            // non-negative. It differs between messages unless they arrive in the same millisecond
            // or 2^28 ms (about 74.6 hours) apart. Distinct ids let notifications stack rather
            // than replace each other.
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Individual messages use a channel with lights and vibration on. It is separate from
            // the channel my_channel_02 of FcmBadgeService, which has both off.
            String CHANNEL_ID = "my_channel_01";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = getString(R.string.notification_channel);
                String Description = getString(R.string.notification_channel);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                mChannel.setDescription(Description);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mChannel.setShowBadge(true);
                mNotificationManager.createNotificationChannel(mChannel);
            }

        Bitmap icon1 = BitmapFactory.decodeResource(getResources(), R.drawable.logo_gym);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getBaseContext(), CHANNEL_ID);
        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(R.drawable.ic_gcm_small);
        mBuilder.setLargeIcon(icon1);

        Intent resultIntent;
            //Set Title and Message to Notification Builder Depending on the Type
            if (Integer.parseInt(data.get("Type")) == 1 && !(data.containsKey("fk_idTipoQuestionario"))) {
                resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.get("Url")));

                mBuilder.setContentTitle(String.format(getString(R.string.fcm_1), "FFitness Health Club"));
                mBuilder.setContentText(data.get("Message"))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(data.get("Message"))
                                .setBigContentTitle(data.get("Title"))
                                .setSummaryText(String.format(getString(R.string.fcm_2), data.get("Professor"))));
            } else {

                // This default text stays only where no branch below replaces it: Type 2 and the
                // final fallback.
                mBuilder.setContentText(String.format(getString(R.string.fcm_3), data.get("Professor")));

                // Type 1 reaches here only with fk_idTipoQuestionario present, because the outer
                // condition takes it otherwise.
                if (Integer.parseInt(data.get("Type")) == 1) {
                    mBuilder.setContentTitle(String.format(getString(R.string.fcm_1), "FFitness Health Club"));
                    mBuilder.setContentText(data.get("Message"))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(data.get("Message"))
                                    .setBigContentTitle(data.get("Title"))
                                    .setSummaryText(String.format(getString(R.string.fcm_2), data.get("Professor"))));
                } else if (Integer.parseInt(data.get("Type")) == 2) {
                    mBuilder.setContentTitle(getString(R.string.fcm_4) + "FFitness");
                } else if (Integer.parseInt(data.get("Type")) == 3) {
                    mBuilder.setContentTitle(data.get("Title"));
                    mBuilder.setContentText(String.format(getString(R.string.fcm_5), data.get("Professor")));
                } else if (Integer.parseInt(data.get("Type")) == 4) {
                    mBuilder.setContentTitle(data.get("Title"));
                    mBuilder.setContentText(String.format(getString(R.string.fcm_5), data.get("Professor")));
                } else if (Integer.parseInt(data.get("Type")) == 5) {
                    mBuilder.setContentTitle(data.get("Title"));
                    mBuilder.setContentText(String.format(getString(R.string.fcm_5), data.get("Professor")));
                } else if (Integer.parseInt(data.get("Type")) == 6) {
                    mBuilder.setContentTitle(data.get("Title"));
                    mBuilder.setContentText(String.format(getString(R.string.fcm_5), data.get("Professor")));
                } else if (Integer.parseInt(data.get("Type")) == 7) {
                    mBuilder.setContentTitle(data.get("Title"));
                    mBuilder.setContentText(String.format(getString(R.string.fcm_5), data.get("Professor")));
                } else if (Integer.parseInt(data.get("Type")) == 8) {
                    mBuilder.setContentTitle(data.get("Title"));
                    mBuilder.setContentText(getString(R.string.fcm_8));
                } else if (Integer.parseInt(data.get("Type")) == 9) {
                    mBuilder.setContentTitle(data.get("Title"));
                    mBuilder.setContentText(getString(R.string.fcm_9));
                } else if (Integer.parseInt(data.get("Type")) == 10) {
                    mBuilder.setContentTitle(data.get("Title"));
                    mBuilder.setContentText(getString(R.string.fcm_10));
                } else {
                    // Covers Type 0, the -2 set for a missing or non-numeric Type, and any number
                    // not handled above, such as 11.
                    mBuilder.setContentTitle(String.format(getString(R.string.fcm_6), "FFitness"));
                }

                resultIntent = new Intent(this, VirtualGymMainLoginActivity.class);

                // The extras tell VirtualGymMainLoginActivity which screen to open. Type checks
                // come before the questionnaire check, so Type 7 with fk_idTipoQuestionario still
                // gets messageDialogNotificacao. Type 6 gets the appointments extras only when
                // IdFuncionariosMensagens or fk_idTipoQuestionario is present; otherwise it gets
                // Title, Professor and Mensagem. Example: Type "3" with IdFuncionariosMensagens
                // "57" puts messageToRead "57".
                if (data.containsKey("IdFuncionariosMensagens") ||
                        Integer.parseInt(data.get("Type")) == 7 ||
                        Integer.parseInt(data.get("Type")) == 8 ||
                        Integer.parseInt(data.get("Type")) == 9 ||
                        Integer.parseInt(data.get("Type")) == 10 ||
                        data.containsKey("fk_idTipoQuestionario")) {
                    if (Integer.parseInt(data.get("Type")) == 6) {
                        resultIntent.putExtra("messageToReadAppointments", data.get("idTarefa"));
                        resultIntent.putExtra("data_tarefa", data.get("data_tarefa"));
                    } else if (Integer.parseInt(data.get("Type")) == 7) {
                        resultIntent.putExtra("messageDialogNotificacao", data.get("messageDialogNotificacao"));
                    } else if (Integer.parseInt(data.get("Type")) == 8) {
                        resultIntent.putExtra("idResgatePremiosSocio", data.get("idResgatePremiosSocio"));
                        resultIntent.putExtra("fk_idTipoLevantamento", data.get("fk_idTipoLevantamento"));
                    } else if (Integer.parseInt(data.get("Type")) == 9) {
                        resultIntent.putExtra("idConteudosMedia", data.get("idConteudosMedia"));
                    } else if (Integer.parseInt(data.get("Type")) == 10) {
                        resultIntent.putExtra("fk_idFuncionariosAtividadesGrupo", data.get("fk_idFuncionariosAtividadesGrupo"));
                        resultIntent.putExtra("data_atividade", data.get("data_atividade"));
                        resultIntent.putExtra("Message", data.get("messageTextInside"));
                    } else if (data.containsKey("fk_idTipoQuestionario")) {
                        resultIntent.putExtra("fk_idQuestionarios", data.get("fk_idQuestionarios"));
                    } else {
                        resultIntent.putExtra("messageToRead", data.get("IdFuncionariosMensagens"));
                    }
                } else {
                    resultIntent.putExtra("Title", data.get("Title"));
                    resultIntent.putExtra("Professor", data.get("Professor"));
                    resultIntent.putExtra("Mensagem", data.get("Message"));
                }
                // Replaces any style a Type branch set, so every app-screen notification expands
                // to the Message, Title and Professor summary.
                mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(data.get("Message"))
                        .setBigContentTitle(data.get("Title"))
                        .setSummaryText(String.format(getString(R.string.fcm_2), data.get("Professor"))));
            }

            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            Intent intentFechar = null;
            Intent intentAbrir = null;
            // Non-zero types get a single tap target. Using the notification id as the request
            // code keeps a separate PendingIntent per notification. Otherwise FLAG_UPDATE_CURRENT
            // would overwrite the extras of an earlier notification whose intent matches.
            if (Integer.parseInt(data.get("Type")) != 0) {
                PendingIntent resultPendingIntent =
                        PendingIntent.getActivity(this, NOTIFICATION_ID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);
            } else {
                try {
                    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                    // Only the top task's activity is inspected to choose between the login flow
                    // and the main menu.
                    // With no task of the app running, the login flow is the one to open.
                    String activityName = taskInfo.isEmpty() ? VirtualGymMainLoginActivity.class.getName() : taskInfo.get(0).topActivity.getClassName();
                    // Matching is by substring of the top activity's class name. Login,
                    // registration, password, email-entry, launcher and VirtualGymMenu screens
                    // route both actions to VirtualGymMainLoginActivity; any other screen routes
                    // them to MainActivity. In both cases the open action carries
                    // messageToReadType0 "1" with the message fields, and the close action carries
                    // "2".
                    if (activityName.contains("VirtualGymRegistActivity")
                            || activityName.contains("VirtualGymForgotPasswordActivity")
                            || activityName.contains("VirtualGymInsertEmail")
                            || activityName.contains("VirtualGymLoginActivity")
                            || activityName.contains("VirtualGymMainLoginActivity")
                            || activityName.contains("Launcher")
                            || activityName.contains("VirtualGymMenu")) {
                        intentFechar = new Intent(this, VirtualGymMainLoginActivity.class);
                        intentFechar.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        intentAbrir = new Intent(this, VirtualGymMainLoginActivity.class);
                        intentAbrir.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intentAbrir.putExtra("messageToReadType0", "1");
                        intentAbrir.putExtra("profNot", data.get("Professor"));
                        intentAbrir.putExtra("messageNot", data.get("Message"));
                        intentAbrir.putExtra("titleNot", data.get("Title"));

                        intentFechar.putExtra("messageToReadType0", "2");
                    } else {
                        intentFechar = new Intent(this, MainActivity.class);
                        intentFechar.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        intentAbrir = new Intent(this, MainActivity.class);
                        intentAbrir.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intentAbrir.putExtra("messageToReadType0", "1");
                        intentAbrir.putExtra("profNot", data.get("Professor"));
                        intentAbrir.putExtra("messageNot", data.get("Message"));
                        intentAbrir.putExtra("titleNot", data.get("Title"));

                        intentFechar.putExtra("messageToReadType0", "2");
                    }
                } catch (Exception e) {
                }

                //adicionar a pendingIntent de fechar a mensagem
                PendingIntent intentFecharPending = PendingIntent.getActivity(this, 1, intentFechar, PendingIntent.FLAG_UPDATE_CURRENT);
                // The close action always uses request code 1 with FLAG_UPDATE_CURRENT. As a
                // result, all Type 0 notifications aimed at the same activity share one
                // PendingIntent, whose extras are identical in every case.
                mBuilder.addAction(R.drawable.icon_not_fechar, getString(R.string.fcm_7), intentFecharPending);
                // Maximum priority affects heads-up display before Android O; from O onward the
                // channel importance governs instead.
                mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

                //adicionar a pendingIntent de abrir a mensgaem
                PendingIntent intentAbrirPending = PendingIntent.getActivity(this, NOTIFICATION_ID, intentAbrir, PendingIntent.FLAG_CANCEL_CURRENT);
                // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this request code and
                // intent before creating the new one, so the open action carries this message's
                // content.
                mBuilder.setContentIntent(intentAbrirPending);

            }


            // mId allows you to update the notification later on.
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

            //Set Badge Number
            if (data.containsKey("badge") && Integer.parseInt(data.get("badge")) - 1 > 0) {
                // The payload count is reduced by one before being passed on, and a count of 1 or
                // less posts no summary. Example: badge "5" passes 4, while badge "1" gives 0 and
                // is skipped.
                FcmBadgeService.showBadge(this.getApplicationContext(), Integer.parseInt(data.get("badge")) - 1);
            }
        }
    }
}
