/*
 * Posts one summary notification that gives the count of unread messages and sets the launcher
 * badge number. Tapping it opens VirtualGymLoginActivity. On Android O and later it first
 * registers its own channel, separate from the one used for individual messages, with lights and
 * vibration turned off. Because the notification id is fixed, each call replaces the previous
 * summary instead of adding another.
 */
package com.belvidex.ffitness.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.belvidex.ffitness.R;
import com.belvidex.ffitness.VirtualGymLoginActivity;

public class FcmBadgeService {


    /**
     * badge must be non-null, since it is unboxed for both the text and the number. The text shows
     * one more than the number: FcmMessageService passes a payload badge of 5 as 4, so the text
     * reads 5 while setNumber gets 4.
     */
    public static void showBadge(Context context, Integer badge){

        NotificationManager mNotificationManager;

        mNotificationManager =  (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent resultIntent = new Intent(context, VirtualGymLoginActivity.class);

        resultIntent.putExtra("messageToRead", "-1");
        // With these flags an instance already at the top receives the intent through onNewIntent,
        // instead of a new copy being stacked on it.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        String CHANNEL_ID = "my_channel_02";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Notificações Clube 2";
            String Description = "Notificações Clube 2";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(Description);
            mChannel.enableLights(false);
            mChannel.setLightColor(Color.RED);
            // A non-empty pattern turns vibration on, so it is set before vibration is turned off.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mChannel.enableVibration(false);
            mChannel.setShowBadge(true);
            // Creating a channel whose id already exists keeps the lights and vibration settings
            // it was first registered with.
            mNotificationManager.createNotificationChannel(mChannel);
        }

        Bitmap icon1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_gym);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID);

        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(R.drawable.ic_gcm_small);
        mBuilder.setLargeIcon(icon1);

        int NOTIFICATION_ID = 1;
        mBuilder.setContentText("Tem um total de " + (badge +1) + " mensagens por ler.");

        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so later calls
        // overwrite its extras rather than creating new ones.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, NOTIFICATION_ID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        mBuilder.setNumber(badge);

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
