/*
 * Bridges JavaScript to the player service. setTrack starts PlayerService with a Track extra,
 * while transport, seek and lock-screen calls go to the running PlayerService instance and do
 * nothing, or return 0 or false, when none exists. In the other direction, "PlayServiceIntent"
 * local broadcasts become JavaScript events tagged with the current track id, and
 * "NetworkServiceIntent" broadcasts are logged. The constructor registers both receivers and
 * destroy unregisters them once; after destroy, verify logs an error on any further call.
 */
package com.teldenia.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.teldenia.android.player.PlayerService;
import com.teldenia.android.player.Track;

import java.util.Iterator;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.titanium.TiApplication;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class TeldeNiaPlayerProxy extends KrollProxy implements ITeldeNiaPlayer {
	/**
	 * Read by the network receiver to decide whether to log a resume; it starts false.
	 */
	private boolean networkIssuePause;
	private boolean m_destroyed = false;
	private Activity m_activity;
	/**
	 * Stored by setTrack and attached as TrackID to every event forwarded from the service.
	 */
	private int m_trackID;
	private String m_trackTitle="";
	private Track m_pendingTrack;
    /**
     * The isNetworkAvailable extra defaults to false, so a broadcast without it is handled as
     * offline.
     */
    private BroadcastReceiver networkMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	verify("broadcaseReciver.onReceive");
            boolean isNetworkAvailable = intent.getBooleanExtra("isNetworkAvailable", false);
            Log.d("MyMy //// ", "Network state change");
            if (!isNetworkAvailable) {
                Log.d("MyMy //// ", "Network state - pause");
            } else if (networkIssuePause) {
                Log.d("MyMy //// ", "Network state - play");
            }
        }
    };

	/**
	 * Field initializers, including mMessageReceiver declared further down, run before this body,
	 * so both receivers exist when registered. Destroy later unregisters from this same stored
	 * activity.
	 */
	TeldeNiaPlayerProxy() {
		networkIssuePause = false;
		m_activity = TiApplication.getInstance().getRootOrCurrentActivity();
	    LocalBroadcastManager.getInstance(m_activity).registerReceiver(mMessageReceiver,
	      new IntentFilter("PlayServiceIntent"));
	    LocalBroadcastManager.getInstance(m_activity).registerReceiver(networkMessageReceiver,
		      new IntentFilter("NetworkServiceIntent"));
	}

	private void verify() {
		verify("???");
	}
	/**
	 * Only logs, with the process id and last title; it never throws, so calls after destroy still
	 * run.
	 */
	private void verify(String test) {
		int pid = android.os.Process.myPid();
		if (m_destroyed)
		  Log.e("MyMy ////", ">>>>>>>>>>>>>>>>>>>>>>>> ERROR!!!!!  TeldeNiaProxy verify pid(" + pid + ") failed: " + test + "  Destroyed... " + m_trackTitle  + "  instance: "+ this);
	}
	/**
	 * The m_destroyed check makes a second call return at once instead of unregistering and
	 * releasing again.
	 */
	public void destroy() {
		if (m_destroyed)
			return;
		Log.e("MyMy ////", ">>>>>>>   Musicplayer proxy destroy "+ m_trackTitle +  "  instance: "+ this );
		m_destroyed = true;
		LocalBroadcastManager.getInstance(m_activity).unregisterReceiver(mMessageReceiver);
	    LocalBroadcastManager.getInstance(m_activity).unregisterReceiver(networkMessageReceiver);
	    release();
	}

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	verify("messageReciver.onRecieve");
            // The type extra is used as the JavaScript event name.
            String type = intent.getStringExtra("type");
            Log.e("MyMy ////", "Recieve message from play service service with type: " + type);

            KrollDict event = new KrollDict();
            event.put("TrackID", m_trackID);
            try {
                // The data extra must be a JSON object string; its top-level keys are copied into
                // a nested dict, with nested objects or arrays left as org.json values. For
                // example, data {"position":42} while track 7 is set fires {TrackID:7,
                // data:{position:42}}. Malformed JSON is swallowed and the event fires without
                // data.
                String data = intent.getStringExtra("data");
                if (data != null) {
                    KrollDict dict = new KrollDict();
                    JSONObject jObject  = new JSONObject(data);
                    Iterator<String> keys = jObject.keys();

                    while( keys.hasNext() ) {
                        String key = keys.next();
                        dict.put(key, jObject.get(key));
                    }
                    event.put("data", dict);
                }
            } catch (Exception ex) {
                //no data with this event
            }
            fireEvent(type, event);
        }
    };

	@Override
	public void setTrack(String trackUrl, int trackID, String trackTitle,
			String artistName, String albumKey, String artworkUrl) {
		try {
			verify(" music player proxy set track " + trackTitle + " oldTitle:  " +  m_trackTitle);

			// Title and id are updated before the service starts, so events the service sends for
			// the new track carry its id.
			m_trackTitle = trackTitle;
			m_trackID = trackID;
			// The intent reaches the service whether or not it is already running; any failure is
			// logged, not passed back to JavaScript.
			Intent intent = new Intent(TiApplication.getInstance().getRootOrCurrentActivity(), PlayerService.class);
			Track track = new Track(trackID, trackTitle, artistName, albumKey, artworkUrl, trackUrl);
			intent.putExtra("track", track);
			TiApplication.getInstance().getRootOrCurrentActivity().startService(intent);
		} catch (Exception ex) {
	      Log.e("MyMy ////", "Proxy Unable to set track",ex);
		}
		
	}

	@Override
	public void play() {
	    // getInstance yields null when no service is running, which turns these calls into no-ops.
	    PlayerService playService =  PlayerService.getInstance();
        if (playService != null)
    	    playService.play();
	}

	@Override
	public void pause() {
        PlayerService playService =  PlayerService.getInstance();
        if (playService != null)
    	    playService.pause();

	}

	@Override
	public void stop() {
        PlayerService playService =  PlayerService.getInstance();
        if (playService != null)
    	    playService.stop();
	}

	@Override
	public double getTime() {
	    PlayerService playService =  PlayerService.getInstance();
        if (playService != null)
    	    return playService.getTime();
        else
            return 0;
	}

	@Override
	public void setTime(float time) {
		Log.d("MyMy ////", " mmproxy.setTime: "+ time);
        PlayerService playService =  PlayerService.getInstance();
        if (playService != null)
    	    playService.setTime((int)time);
	}

	@Override
	public int getDuration() {
	    PlayerService playService =  PlayerService.getInstance();
        if (playService != null)
    	    return playService.getDuration();
        else
            return 0;
	}

	@Override
	public boolean isPlaying() {
        PlayerService playService =  PlayerService.getInstance();
        if (playService != null)
    	    return playService.isPlaying();
        else
            return false;
    }

	@Override
	public void maskLockScreen(int trackID) {
	    verify("maskLockScreen");
		// Lock-screen changes are delegated to the service's notification tray object.
		PlayerService playService =  PlayerService.getInstance();
		if (playService != null)
		    playService.getNotificationTray().maskLockScreen(trackID);
	}

	@Override
	public void unmaskLockScreen() {
	    verify("unmaskLockScreen");
		PlayerService playService =  PlayerService.getInstance();
		if (playService != null)   
		  playService.getNotificationTray().unmaskLockScreen();
	}

	@Override
	public void enableLockUI(String name, boolean enable) {
	    verify("enableLockUI");
		PlayerService playService =  PlayerService.getInstance();
		if (playService != null)
		    playService.getNotificationTray().enableLockUI(name, enable);
	}

}
