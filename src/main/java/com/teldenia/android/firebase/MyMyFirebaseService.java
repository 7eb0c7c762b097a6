/*
 * Receives Firebase Cloud Messaging callbacks and turns each data message into a local
 * notification that reopens the app. onMessageReceived passes the data map to notifyApp. notifyApp
 * stores the map on TeldeniaAndroidModule, builds a launch intent that carries four of its fields,
 * and posts a notification on channel "15". onNewToken hands refreshed tokens to the module
 * instance. notifyApp relies on the application context saved in onCreate, which Android calls
 * before it delivers any message to the service.
 */
package com.teldenia.android.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.teldenia.android.TeldeniaAndroidModule;

import java.util.Map;
import java.util.Random;

public class MyMyFirebaseService extends FirebaseMessagingService
{

    /**
     * Set in onCreate; notifyApp reads it for the package name and the notification manager.
     */
    private Context m_appContext;

    @Override
    public void onCreate()
    {
        super.onCreate();

        Log.e("MyMy ////", "----------------- MyMyFirebaeService onCreate ----------------");

        m_appContext = getApplicationContext();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);

        Log.d("MyMy //// ", "On recieve remote message");

        // An empty data map still passes this check, and it produces a notification with no title
        // or body.
        if (remoteMessage.getData() != null)
        {
            try
            {
                this.notifyApp(remoteMessage.getData());
            }
            catch (ClassNotFoundException e)
            {
                Log.e("MyMy //// ", "Not found class: " + e.getMessage());
            }
        }
    }

    private void notifyApp(Map<String, String> data) throws ClassNotFoundException
    {
        Log.d("MyMy //// ", "Remote message:" + data.toString());

        // The module receives the whole map, while only the four fields below travel on the
        // intent.
        TeldeniaAndroidModule.setNotificationData(data);

        // Intent that launches this app's own package. A key absent from the message is put as a
        // null extra.
        Intent intent = getPackageManager().getLaunchIntentForPackage(m_appContext.getPackageName());

        intent.putExtra("Type", data.get("Type"));
        intent.putExtra("ID", data.get("ID"));
        intent.putExtra("Url", data.get("Url"));
        intent.putExtra("PushQueueID", data.get("PushQueueID"));

        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // REORDER_TO_FRONT brings an existing instance of the launch activity forward instead of
        // starting a new one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Each notification gets a random request code, so its PendingIntent is distinct and
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier one. Two messages that
        // draw the same code would share a PendingIntent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this.getApplicationContext(), new Random().nextInt(543254), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // The group key is the message Type, so notifications of the same Type are grouped
        // together.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this.getApplicationContext(), "15")
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(data.get("Title"))
            .setContentText(data.get("Body"))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(resultPendingIntent)
            .setChannelId("15")
            .setGroup(data.get("Type"))
            .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) m_appContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O. Creating channel "15" again for each
        // message reuses the channel that already exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel("15", "MyMyNotificationChannel", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            notificationManager.createNotificationChannel(channel);
        }

        Notification notif = notification.build();
        notif.flags |= Notification.FLAG_AUTO_CANCEL;

        // Each notification gets a random ID, so every push adds a new entry instead of replacing
        // the last one, unless two IDs collide.
        notificationManager.notify(new Random().nextInt(542254), notif);
    }

    @Override
    public void onNewToken(String s)
    {
        Log.d("MyMy ////", "Refreshed token: " + s);
        TeldeniaAndroidModule.getInstance().onTokenRefresh(s);
    }
}
