/*
 * Runs a foreground countdown whose length, label and exercise title come from static fields set
 * before the service starts. Each start command builds a stop PendingIntent aimed back at this
 * service, starts a CountDownTimer ticking every second, and posts an ongoing notification with a
 * stop action. Each tick rewrites the notification and sends a local broadcast on TIME_INFO whose
 * "VALUE" extra holds the remaining seconds; the finish sends "STOPPED" and vibrates. A stop
 * request or destruction sends one final broadcast, and canceledOnStart suppresses the "STOPPED"
 * extra once before being reset.
 */
package com.belvidex.ffitness.library;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.belvidex.ffitness.R;

import java.util.concurrent.TimeUnit;

public class CountdownTimerService extends Service {

    public CountdownTimerService() {
    }

    /**
     * Created on each non-stop start command and cancelled in both the stop path and onDestroy.
     */
    private CounterClass timer;
    public static final String TIME_INFO = "time_info";
    String NOTIFICATION_CHANNEL_ID = "Timer";
    String channelName = "Timer Service";
    NotificationChannel chan = null;
    private static NotificationManager manager;
    /**
     * Read once at start as the length of the countdown, then overwritten on every tick with the
     * remaining seconds.
     */
    public static int seconds;
    public static String label;
    String ACTION_STOP_SERVICE = "STOP";
    String ACTION_PAUSE_SERVICE = "STOP";
    public static String nomeExercicio;
    public static String idExercicio;
    Intent stopSelf;
    PendingIntent pStopSelf;
    /**
     * Static and shared: when true, the next stop broadcast goes out without a "VALUE" extra, so
     * receivers read a null value; it is then reset to false.
     */
    public static Boolean canceledOnStart = false;
    /** Set once the stop action has sent its broadcast, so onDestroy sends no second one. */
    boolean stopBroadcastSent = false;
    public static String tipoPlanoTreino;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @SuppressLint("WrongConstant")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is dereferenced here directly. A stop request sends a broadcast and stops the
        // service.
        if (ACTION_STOP_SERVICE.equals(intent.getAction())) {
            Intent timerInfoIntent = new Intent(TIME_INFO);
            if (canceledOnStart == false) {
                timerInfoIntent.putExtra("VALUE", "STOPPED");
            }
            canceledOnStart = false;
            LocalBroadcastManager.getInstance(this).sendBroadcast(timerInfoIntent);
            stopBroadcastSent = true;
            // onDestroy follows stopSelf; it cancels the timer again and skips its broadcast
            // because the flag was just set.
            stopSelf();
            timer.cancel();
            return START_NOT_STICKY;
        }


        // The stop intent targets this same service, so tapping the notification action comes back
        // through onStartCommand with the stop action.
        stopSelf = new Intent(this, CountdownTimerService.class);
        stopSelf.setAction(ACTION_STOP_SERVICE);
        // FLAG_CANCEL_CURRENT replaces any earlier pending stop intent with this one; Android 12+
        // asks every pending intent to say whether it is mutable.
        pStopSelf = PendingIntent.getService(this, 0, stopSelf, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // seconds * 1000 is computed as an int before widening to long, so seconds must stay at or
        // below 2147483 to avoid overflow; 1000 ms is the tick interval.
        timer = new CounterClass(seconds * 1000, 1000);
        timer.start();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance: shown with its stop action, without sound.
            chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            assert manager != null;
            manager.createNotificationChannel(chan);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_gcm_small)
                .setContentTitle(nomeExercicio)
                .setContentText(String.format(getString(R.string.CountdownTimerService_1), label, seconds))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .addAction(R.drawable.stop, getString(R.string.CountdownTimerService_2), pStopSelf)
                .build();

        // Id 101 is reused by every tick and the finish, so each update replaces the one
        // notification rather than adding another.
        startForeground(101, notification);
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // This also sends a stop broadcast, unless the stop action has already sent one.
        timer.cancel();
        super.onDestroy();
        if (stopBroadcastSent)
            return;
        Intent timerInfoIntent = new Intent(TIME_INFO);
        if (canceledOnStart == false) {
            timerInfoIntent.putExtra("VALUE", "STOPPED");
        }
        canceledOnStart = false;
        LocalBroadcastManager.getInstance(this).sendBroadcast(timerInfoIntent);
    }

    /**
     * Non-static inner class, so callbacks can reach the service's context, the static fields and
     * pStopSelf.
     */
    public class CounterClass extends CountDownTimer {
        public CounterClass(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // TimeUnit truncates, so 29999 ms left gives "29".
            String hms = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));
            Intent timerInfoIntent = new Intent(TIME_INFO);
            seconds = Integer.parseInt(hms);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder.setOngoing(true)
                    .setSmallIcon(R.drawable.ic_gcm_small)
                    .setContentTitle(nomeExercicio)
                    .setContentText(String.format(getString(R.string.CountdownTimerService_1), label, Integer.parseInt(hms)))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .addAction(R.drawable.stop, getString(R.string.CountdownTimerService_2), pStopSelf)
                    .build();
            startForeground(101, notification);
            // Receivers get the remaining seconds as a decimal string, the same number shown in
            // the notification.
            timerInfoIntent.putExtra("VALUE", hms);
            LocalBroadcastManager.getInstance(CountdownTimerService.this).sendBroadcast(timerInfoIntent);
        }

        @Override
        public void onFinish() {
            Intent timerInfoIntent = new Intent(TIME_INFO);
            timerInfoIntent.putExtra("VALUE", "STOPPED");
            LocalBroadcastManager.getInstance(CountdownTimerService.this).sendBroadcast(timerInfoIntent);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder.setOngoing(true)
                    .setSmallIcon(R.drawable.ic_gcm_small)
                    .setContentTitle(nomeExercicio)
                    .setContentText(String.format(getString(R.string.CountdownTimerService_3), label))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .addAction(R.drawable.stop, getString(R.string.CountdownTimerService_2), pStopSelf)
                    .build();
            startForeground(101, notification);
            Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibe != null) {
                // Vibrates for 1000 ms; the null check skips this when no vibrator service is
                // returned.
                vibe.vibrate(1000);
            }
        }
    }
}
