/*
 * Acts as the module JavaScript sees: it hands out one shared player proxy, relays analytics and
 * Firebase push setup to helper classes, and exposes push data saved natively or found on the
 * launching intent. Static fields link native callbacks to it: onAppCreate stores the application
 * that the analytics and intent methods need, setNotificationData parks data for
 * getStoredNotificationData, and getInstance returns the most recently constructed module.
 */
package com.teldenia.android;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.teldenia.android.appsflyer.AppsFlyer;
import com.teldenia.android.firebase.MyMyFirebase;

import java.util.HashMap;
import java.util.Map;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.titanium.TiApplication;

@Kroll.module(name="Mymymusicandroid", id="com.teldenia.android")
public class TeldeniaAndroidModule extends KrollModule
{
    private TeldeNiaPlayerProxy m_mp = null;
    /**
     * Null until onAppCreate runs; trackAppsFlyerEvent and checkStartIntentProps dereference it,
     * so they need that call first.
     */
    static TiApplication m_app;
    private static Map<String,String> m_notificationData = null;
    private static TeldeniaAndroidModule m_instance = null;


	public TeldeniaAndroidModule() {
		super();
        m_instance = this;
	}

    @Override
    public void onDestroy(Activity activity) {
        Log.e("MyMy //// ", "Kroll onDestroy");
        // Destroying the proxy unregisters its receivers; clearing the field lets
        // createAudioPlayer build a fresh one afterwards.
        if (m_mp != null) {
            m_mp.destroy();
        }
        m_mp = null;
        release();
    }
	
	/**
	 * Lazily creates one proxy per module and returns that same proxy on later calls.
	 */
	public TeldeNiaPlayerProxy createAudioPlayer() {
		if (m_mp == null) {
			m_mp = new TeldeNiaPlayerProxy();
		}
		return m_mp;
	}

	public static void onAppCreate(TiApplication app)
    {
        AppsFlyer.initialize(app);
        m_app = app;
    }


	public void trackAppsFlyerEvent(String eventName, @Kroll.argument(optional = true) KrollDict eventValues) {
       AppsFlyer.trackEvent(m_app, eventName, eventValues);
    }

    public boolean isAndroidEmulator() {
        return EmulatorDetector.isEmulator();
    }

	/**
	 * One-shot read: the stored map is cleared before the result is built, so a second call
	 * returns an empty dict. Keys absent from the map come back as null values.
	 */
	public KrollDict getStoredNotificationData() {
	    Map<String,String> notificationData = m_notificationData;
	    KrollDict ret = new KrollDict();
	    if (notificationData != null) {
            setNotificationData(null);
            Log.d("MyMy //// ", "clear notification data");
            Log.d("MyMy //// ", "Native data: " + notificationData.toString());
            ret.put("Type", notificationData.get("Type"));
            ret.put("ID", notificationData.get("ID"));
            ret.put("Url", notificationData.get("Url"));
            ret.put("PushQueueID", notificationData.get("PushQueueID"));
            ret.put("Title", notificationData.get("Title"));
            ret.put("Body", notificationData.get("Body"));
        }
	    return ret;
    }

    public void configureFirebase(@Kroll.argument(optional = false) KrollDict options) {
        Log.d("MyMy //// ", "Init Firebase app");
        MyMyFirebase.configure(getActivity().getApplicationContext(), options);
    }

    public void registerForPushNotifications() {
        MyMyFirebase.registerForPushNotifications();
    }

    public String fcmToken() {
        return MyMyFirebase.getFCMToken();
    }

    /**
     * Reads extras from the current activity's intent; each missing extra is null in the result.
     */
    public KrollDict checkStartIntentProps() {
        Log.d("MyMy //// ", "===intent===");
        Log.d("MyMy //// ", "Type: " + m_app.getCurrentActivity().getIntent().getStringExtra("Type"));
        Log.d("MyMy //// ", "ID: " + m_app.getCurrentActivity().getIntent().getStringExtra("ID"));
        Log.d("MyMy //// ", "Url: " + m_app.getCurrentActivity().getIntent().getStringExtra("Url"));
        Log.d("MyMy //// ", "PushQueueID: " + m_app.getCurrentActivity().getIntent().getStringExtra("PushQueueID"));
        Log.d("MyMy //// ", "===intent end===");
        Intent intent = m_app.getCurrentActivity().getIntent();
        KrollDict ret = new KrollDict();
        ret.put("ID", intent.getStringExtra("ID"));
        ret.put("Type", intent.getStringExtra("Type"));
        ret.put("Url", intent.getStringExtra("Url"));
        ret.put("PushQueueID", intent.getStringExtra("PushQueueID"));
        return ret;
    }

    /**
     * Fires "tokenRefresh" with the new token under the fcmToken key.
     */
    public void onTokenRefresh(String fcmToken) {
        KrollDict data = new KrollDict();
        data.put("fcmToken", fcmToken);
        fireEvent("tokenRefresh", data);
    }

    public static void setNotificationData(Map<String,String> data) {
        m_notificationData = data;
    }

    public static TeldeniaAndroidModule getInstance() {
        return m_instance;
	}
	
  public String getStamp() {
        return "1.0.8";
    }

  public void postCustomEvent(String name){}
  public void postCustomEventWithAttributes(String name, HashMap data){} 
  public void secondsOnScene(String name, double seconds){ } 
}
