/*
 * Static helpers that set up the default Firebase app from a Kroll config dict and read the
 * messaging token. configure copies whichever known keys the dict holds into FirebaseOptions, and
 * creates a Firebase app only when none exists yet for the context. getFCMToken reads the current
 * token at once. registerForPushNotifications fetches the instance ID asynchronously and only logs
 * the result. The three methods share no state of their own, only the Firebase singletons.
 */
package com.teldenia.android.firebase;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.appcelerator.kroll.KrollDict;

public class MyMyFirebase
{
    public static String getFCMToken()
    {
        // Returns the token the instance ID holds right now; this is null when none has been
        // issued yet.
        return FirebaseInstanceId.getInstance().getToken();
    }

    public static void registerForPushNotifications()
    {
        // The callback runs later, when the task completes; the token is only logged, so callers
        // get nothing back from this method.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful())
                {
                    Log.w("MyMy ////", "getInstanceId failed", task.getException());
                    return;
                }

                // Get new Instance ID token
                String token = task.getResult().getToken();
                Log.d("MyMy ////", "got token: " + token);
            }
        });
    }

    public static void configure(Context appContext, KrollDict config)
    {
        Log.d("MyMy //// ", "Init Firebase app");

        try
        {
            FirebaseOptions.Builder builder = new FirebaseOptions.Builder();

            // Keys are case-sensitive and each one is optional. An absent key leaves that builder
            // field unset, so a dict holding only APIKey and projectID sets just those two fields.
            if (config != null)
            {
                if (config.containsKey("APIKey"))
                {
                    builder.setApiKey(config.getString("APIKey"));
                }

                if (config.containsKey("projectID"))
                {
                    builder.setProjectId(config.getString("projectID"));
                }

                if (config.containsKey("applicationID"))
                {
                    builder.setApplicationId(config.getString("applicationID"));
                }

                if (config.containsKey("GCMSenderID"))
                {
                    builder.setGcmSenderId(config.getString("GCMSenderID"));
                }

                if (config.containsKey("databaseUrl"))
                {
                    builder.setDatabaseUrl(config.getString("databaseUrl"));
                }

                if (config.containsKey("storageBucket"))
                {
                    builder.setStorageBucket(config.getString("storageBucket"));
                }
            }

            // Nothing is initialized if any FirebaseApp already exists for this context, so a
            // second call leaves the first app and its options as they were. Any non-null config,
            // even an empty dict, goes through builder.build(); only a null config uses the
            // no-options form.
            if (FirebaseApp.getApps(appContext).size() == 0)
            {
                if (config != null)
                {
                    FirebaseApp.initializeApp(appContext, builder.build());
                    Log.d("MyMy //// ", "Firebase app initializing with options");
                }
                else
                {
                    FirebaseApp.initializeApp(appContext);
                    Log.d("MyMy //// ", "Firebase app initializing without options");
                }
            }
            else
            {
                Log.d("MyMy //// ", "Firebase app already initialized");
            }
        }
        catch (Throwable t)
        {
            // Failures are logged and swallowed, including a build() that rejects missing required
            // fields, so the caller goes on without Firebase.
            Log.e("MyMy ////", "Unable to initialize firebase", t);
        }
    }
}
