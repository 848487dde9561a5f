/*
 * Receives FCM data messages, keeps a running unread counter in the private preferences file
 * "count", and shows each message as a high-importance notification that opens ActHome when
 * tapped. onMessageReceived reads the title and body from the data map, increments and saves the
 * counter, then calls sendNotification. sendNotification builds the tap intent, creates the
 * channel on API 26 and above, posts the notification and passes the counter to the launcher
 * badge. The public static count field is shared state that other classes can read, and it is the
 * value the badge receives.
 */
package com.calmeto.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.calmeto.R;
import com.calmeto.making.activity.ActHome;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Rebuilt on every sendNotification call, so it only ever holds the builder for the latest
     * notification.
     */
    NotificationCompat.Builder notificationBuilder;
    /**
     * Set from the stored counter on each message and then incremented, so after a message it
     * equals the value just written to preferences.
     */
    public static int count=0;
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        try {
            final String notificationType = remoteMessage.getData().get("notificationType");

            final String notificationTitle = remoteMessage.getData().get("notificationTitle");
            final String notificationMessage = remoteMessage.getData().get("notificationMessage");

            String title;
            String body;


            // A missing key yields null from the data map, so title and body fall back to empty
            // strings and the builder never receives null text.
            if (notificationTitle != null) {
                title = notificationTitle;
            } else {
                title = "";
            }
            if (notificationMessage != null) {
                body = notificationMessage;
            } else {
                body = "";
            }

            // Continue from the stored unread count
            // The static count is reloaded from preferences on every message, so the stored value
            // wins over whatever the field held before.
            count = getSharedPreferences("count", MODE_PRIVATE).getInt("count", 0);

            // Both branches store the old value plus one: a stored 0 becomes 1 and a stored 4
            // becomes 5. commit writes synchronously, so the new value is on disk before the
            // notification is posted.
            if(count==0){
                count=1;
                SharedPreferences.Editor edit = getSharedPreferences("count", MODE_PRIVATE).edit();
                edit.putInt("count", count );
                edit.commit();
            }else {
                count++;
                SharedPreferences.Editor edit = getSharedPreferences("count", MODE_PRIVATE).edit();
                edit.putInt("count", count);
                edit.commit();

            }

            sendNotification(title, body);

        } catch (Exception e) {
            // Any exception is printed and the message is dropped without retry. This includes one
            // thrown in sendNotification before its own try, such as a missing resource.
            e.printStackTrace();

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Sets the launcher badge from ActHome.count whenever a service instance is created, which
        // happens before that instance handles any message.
        ShortcutBadger.applyCount(this, ActHome.count);
    }
    private void sendNotification(String title, String messageBody) {

        String channelId = getResources().getString(R.string.chanel_id);
        String channelName = getString(R.string.channel_name);

        Intent intent = new Intent(MyFirebaseMessagingService.this, ActHome.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A unique action makes each Intent differ under Intent.filterEquals. With request code 0,
        // every notification therefore gets its own PendingIntent, and FLAG_CANCEL_CURRENT does
        // not cancel the one behind an earlier notification.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        intent.putExtra("fromNotifications",true);

        PendingIntent pendingIntent = null;
        // From Android 12 a PendingIntent must state its mutability explicitly, so FLAG_MUTABLE is
        // added only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_MUTABLE|PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_CANCEL_CURRENT);
        }

        try{
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setColor(0xFF02B051)
                    .setSmallIcon(R.mipmap.notification)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setChannelId(channelId)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels exist from API 26. The channel is re-created on every call, but for an id
            // that already exists the system only updates name and description. Importance,
            // lights, vibration and sound therefore apply only when the channel is first created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(messageBody);
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setShowBadge(true);
                channel.setSound(defaultSoundUri, audioAttributes);
                notificationManager.createNotificationChannel(channel);
            }



            // A random id from 1 to 999999 means a new notification normally sits beside earlier
            // ones rather than replacing them.
            notificationManager.notify(new Random().nextInt(999999) + 1, notificationBuilder.build());
            // The badge shows the counter value saved in onMessageReceived for this message.
            BadgeUtils.setBadge(this, count);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
