/*
 * Holds audio focus for music playback and reacts when focus is lost. initialize builds the focus
 * request on Android O and later and obtains the AudioManager. requestFocus asks for focus once
 * and, if it is granted, registers a receiver that pauses playback when audio becomes noisy; blur
 * undoes both steps. m_focusRequested pairs requestFocus with blur, so repeated calls to either
 * one do nothing. The focus listener and the noisy receiver act through the PlayerService
 * singleton, changing the player's volume or pausing it.
 */
package com.teldenia.android.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

public class AudioFocusMgr
{
    /**
     * Assigned first in initialize, so if a later step there throws, requestFocus and blur still
     * proceed and their own catch blocks log the failure; both return early only while this is
     * null.
     */
    private Context               m_context;
    private AudioManager          m_audioManager;
    private AudioFocusRequest     m_audioFocusRequest;
    /**
     * Becomes true when focus is asked for, even if the request is refused, so later requestFocus
     * calls do nothing until blur clears it.
     */
    private boolean m_focusRequested = false;

    void initialize(Context context)
    {
        try
        {
            m_context = context;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                AudioAttributes att = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

                // Requests full, lasting focus with no delayed gain. With
                // setWillPauseWhenDucked(true), the system calls the listener on a duck instead of
                // lowering the volume itself, and the CAN_DUCK case handles that.
                m_audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setOnAudioFocusChangeListener(m_audioFocusChangeListener)
                    .setAcceptsDelayedFocusGain(false)
                    .setWillPauseWhenDucked(true)
                    .setAudioAttributes(att)
                    .build();
            }

            m_audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        }
        catch (Exception e)
        {
            Log.e("MyMy ////", "Unable to initialize audio focus mgr", e);
        }
    }

    void destroy()
    {
        this.blur();
    }

    void requestFocus()
    {
        if (m_context == null)
        {
            return;
        }

        try
        {
            if (!m_focusRequested)
            {
                m_focusRequested = true;

                int result;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    result = m_audioManager.requestAudioFocus(m_audioFocusRequest);
                }
                else
                {
                    // Before O the listener and stream type are passed directly, and the same
                    // listener is later given to abandonAudioFocus.
                    result = m_audioManager.requestAudioFocus(m_audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                }

                if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                {
                    return;
                }

                // Registered only after focus is granted, which is why blur must tolerate a
                // receiver that is not registered.
                m_context.registerReceiver(m_becomingNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            }
        }
        catch (Exception e)
        {
            Log.e("MyMy ////", "Request focus exception", e);
        }
    }

    void blur()
    {
        if (m_context == null)
        {
            return;
        }

        try
        {
            if (m_focusRequested)
            {
                // The receiver is not registered when focus was not granted
                try
                {
                    // Android throws IllegalArgumentException for a receiver that is not
                    // registered; it is ignored here so that focus is still abandoned below.
                    m_context.unregisterReceiver(m_becomingNoisyReceiver);
                }
                catch (IllegalArgumentException | Error e)
                {
                }

                m_focusRequested = false;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    m_audioManager.abandonAudioFocusRequest(m_audioFocusRequest);
                }
                else
                {
                    m_audioManager.abandonAudioFocus(m_audioFocusChangeListener);
                }
            }
        }
        catch (Exception e)
        {
            Log.e("MyMy ////", "Unable to blur audio focus", e);
        }
    }

    /**
     * Field initializers run when the object is constructed, before initialize, so this listener
     * already exists when the focus request is built.
     */
    private AudioManager.OnAudioFocusChangeListener m_audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener()
    {
        @Override
        public void onAudioFocusChange(int focusChange)
        {
            // A full gain restores volume to 1.0 and a duckable loss lowers it to 0.2. Every other
            // value, including permanent and transient loss, pauses through PlayerService.
            switch (focusChange)
            {
                case AudioManager.AUDIOFOCUS_GAIN:
                {
                    Log.i("MyMy ////", "onAudioFocus gain");
                    PlayerService.getInstance().getPlayer().setVolume(1.0f, 1.0f);
                }
                break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                {
                    Log.i("MyMy ////", "onAudioFocus canDuck");
                    PlayerService.getInstance().getPlayer().setVolume(0.2f, 0.2f);
                }
                break;

                default:
                {
                    Log.i("MyMy ////", "onAudioFocus default... pausing");
                    PlayerService.getInstance().pause();
                }
                break;
            }
        }
    };

    private final BroadcastReceiver m_becomingNoisyReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // ACTION_AUDIO_BECOMING_NOISY is broadcast when output is about to move to the
            // speaker, for example when headphones are unplugged.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()))
            {
                PlayerService.getInstance().pause();
            }
        }
    };

}
