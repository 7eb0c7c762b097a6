/*
 * Starts AppsFlyer attribution for a Titanium app and sends named events to it. initialize
 * registers a listener whose callbacks only log what AppsFlyer reports, then initializes the
 * shared AppsFlyerLib instance with the dev key from the app properties and starts tracking.
 * trackEvent turns a Kroll dict into a map of strings and sends it through that same instance.
 */
package com.teldenia.android.appsflyer;

import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.TiApplication;

public class AppsFlyer
{
    public static void initialize(TiApplication app)
    {
        String packageName = app.getPackageName();

        // Conversion data and app-open attribution each log one line per key; the two failure
        // callbacks log only the message.
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener()
        {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map)
            {
                for (String attrName : map.keySet())
                {
                    Log.d("MyMy ////", "attribute: " + attrName + " = " + map.get(attrName));
                }
            }

            @Override
            public void onInstallConversionFailure(String s)
            {
                Log.d("MyMy ////", "error getting conversion data: " + s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map)
            {
                for (String attrName : map.keySet())
                {
                    Log.d("MyMy ////", "attribute: " + attrName + " = " + map.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String s)
            {
                Log.d("MyMy ////", "error onAttributionFailure : " + s);
            }
        };

        // If the app properties have no appsFlyerDevKey, the literal default string is passed as
        // the key. init runs before startTracking on the same singleton.
        AppsFlyerLib.getInstance().init(app.getAppProperties().getString("appsFlyerDevKey", "YOUR_APPSFLYER_DEV_KEY"), conversionDataListener, app.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(app);
    }

    public static void trackEvent(TiApplication app, String eventName, KrollDict data)
    {
        Map<String, Object> dataMap = new HashMap<String, Object>();

        // Each value goes through getString, so numbers and booleans reach AppsFlyer as strings.
        // No dict, or an empty one, sends the event with an empty map.
        if (data != null)
        {
            for (String key : data.keySet())
            {
                dataMap.put(key, data.getString(key));
            }
        }

        Log.d("MyMy ////", "Send event " + eventName + " / Data: " + dataMap.toString());
        // The event goes out through the application context, not through the TiApplication
        // itself.
        AppsFlyerLib.getInstance().trackEvent(app.getApplicationContext(), eventName, dataMap);
    }
}
