/*
 * Wraps one MediaPlayer as a small state machine that streams a Track. play, pause and stop record
 * a single pending action, and doPending applies it only once the player is prepared. Each
 * command, onPrepared and onSeekComplete calls doPending, which then fires native_audio_state
 * through PlayerService. m_pendingSeek tracks the seek in flight, so getTime reports the target
 * until the seek lands. AudioFocusMgr is asked for focus on start and released on pause, stop,
 * reset, completion and error. setTrack resets the player and starts an asynchronous prepare, and
 * commands issued before it finishes wait.
 */
package com.teldenia.android.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

public class MusicPlayer
{
    /**
     * Values for m_pendingAction; 0 means no action.
     */
    static final int PLAY  = 1;
    static final int PAUSE = 2;
    static final int STOP  = 3;

    private Track                 m_track = null;

    public  MediaPlayer           m_mediaPlayer = null;
    /**
     * INITIALIZING until a prepare completes, STOPPED once prepared and able to start, ERROR after
     * onError until the next reset.
     */
    private PlayerState           m_state = PlayerState.INITIALIZING;
    /**
     * In milliseconds, taken from the player at each prepare. It is 0 before then, so
     * setTime(5000) issued before prepare is ignored.
     */
    private int                   m_duration = 0;
    /**
     * The last command given. PLAY and PAUSE stay set after they run, while a run STOP and a
     * completion reset it to 0.
     */
    private int                   m_pendingAction;
    /**
     * Target of the seek in flight, in milliseconds, or -1 when there is none.
     */
    private int                   m_pendingSeek = -1;
    /**
     * True once onSeekComplete has issued the pending seek again, so a seek that keeps landing away
     * from its target is issued again only once.
     */
    private boolean               m_seekReissued = false;

    /**
     * Created together with the player, but it does nothing until initialize gives it a context.
     */
    private AudioFocusMgr         m_focusMgr = new AudioFocusMgr();

    public MusicPlayer()
    {
        Log.w("MyMy ////", ">>>>>>>>>>>>>>>>>>>  create mediaplayer");

        m_mediaPlayer = new MediaPlayer();
        m_mediaPlayer.setOnPreparedListener(onPreparedListener);
        m_mediaPlayer.setOnCompletionListener(onCompleteListener);
        m_mediaPlayer.setOnErrorListener(onErrorListener);
        m_mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
    }

    public void initialize(Context context)
    {
        m_focusMgr.initialize(context);
    }

    void destroy()
    {
        Log.e("MyMy ////", "@TODO music player destroy");
        m_focusMgr.destroy();
        // A released MediaPlayer can't be used again, so this object is finished after destroy.
        m_mediaPlayer.release();
    }

    void setTrack(Track track)
    {
        // reset returns the MediaPlayer to idle, the only state that accepts setDataSource. It
        // also clears pending actions and seeks, so commands given for the previous track don't
        // carry over.
        this.reset();

        m_duration = 0;
        m_track    = track;

        try
        {
            Log.w("MyMy ////", "media set track " + track);
            m_mediaPlayer.setDataSource(track.getUrl());
            // Preparation is asynchronous. For example, play() called right after setTrack only
            // records PLAY, and onPrepared starts playback once the stream is ready.
            m_mediaPlayer.prepareAsync();
        }
        catch (Exception e)
        {
            Log.e("MyMy ////", "Unable to set track on media player", e);
        }
    }
    public void reset()
    {
        Log.w("MyMy ////", "Music player reset");

        m_track = null;

        try
        {
            m_mediaPlayer.reset();
            m_pendingSeek  = -1;
            m_pendingAction = 0;
            m_state = PlayerState.INITIALIZING;
            // Does nothing if focus was never requested.
            m_focusMgr.blur();
        }
        catch (Exception e)
        {
            Log.e("MyMy ////", "Error reset", e);
        }
    }

    public void setVolume(float left, float right)
    {
        Log.w("MyMy ////", "media plery set volume");
        m_mediaPlayer.setVolume(left, right);
    }

    public void play()
    {
        Log.w("MyMy ////", "Media play " + this.m_track);
        this.queueAction(PLAY);
    }

    public void pause()
    {
        Log.w("MyMy ////", "Media pause");
        this.queueAction(PAUSE);
        // queueAction already releases focus when the player is prepared; this call also covers a
        // pause issued before prepare.
        m_focusMgr.blur();
    }

    public void stop()
    {
        Log.w("MyMy ////", "Media stop");
        // With the seek cleared, getTime falls back to the player's own position.
        m_pendingSeek = -1;
        this.queueAction(STOP);
        m_focusMgr.blur();
    }

    public int getDuration()
    {
        return m_duration;
    }

    public int getTime()
    {
        int curPos = 0;

        // The time is 0 when there is no track or the player is not prepared.
        if (m_track != null && m_state != PlayerState.INITIALIZING)
        {
            if (m_pendingSeek >= 0)
            {
                // Reporting the target keeps the time from jumping back to the old position before
                // the seek lands.
                return m_pendingSeek;
            }

            if (m_mediaPlayer != null)
            {
                try
                {
                    curPos = m_mediaPlayer.getCurrentPosition();
                }
                catch (Exception e)
                {
                    // If reading the position fails, the player is reset and 0 is returned.
                    try
                    {
                        m_mediaPlayer.reset();
                    }
                    catch (Exception e1)
                    {
                    }
                }
            }
        }

        return curPos;
    }

    public void setTime(int pos)
    {
        // Positions past the known duration are ignored; before prepare the duration is 0, so only
        // 0 is accepted then.
        if (pos <= m_duration)
        {
            m_pendingSeek = pos;
            // A new seek re-arms the single reissue in onSeekComplete.
            m_seekReissued = false;
            m_mediaPlayer.seekTo(pos);
        }
    }

    public boolean isPlaying()
    {
        try
        {
            // A play queued before prepare counts as playing, so callers see the requested state
            // while the stream loads.
            if (m_state == PlayerState.INITIALIZING && m_pendingAction == PLAY)
            {
                return true;
            }

            if (m_state == PlayerState.INITIALIZING || m_state == PlayerState.ERROR)
            {
                return false;
            }

            return m_mediaPlayer.isPlaying();
        }
        catch (Exception e)
        {
            Log.e("MyMy ////", "Unable to get isPlaying", e);
            return false;
        }
    }

    /**
     * Only the latest command is kept: play followed by pause before prepare leaves just the
     * pause.
     */
    private void queueAction(int action)
    {
        m_pendingAction = action;
        this.doPending();
    }

    private void doPending()
    {
        // Commands are applied only after prepare. In INITIALIZING or ERROR they wait. A pending
        // play or pause is not cleared after running, so each onPrepared or onSeekComplete applies
        // it again.
        if (m_state == PlayerState.PLAYING || m_state == PlayerState.STOPPED)
        {
            switch (m_pendingAction)
            {
                case PLAY:
                    Log.w("MyMy ////", "Media doPending start");
                    m_mediaPlayer.start();
                    m_focusMgr.requestFocus();
                    break;
                case PAUSE:
                    // A player that was prepared but never started can't be paused.
                    if (m_mediaPlayer.isPlaying())
                    {
                        m_mediaPlayer.pause();
                    }
                    m_focusMgr.blur();
                    break;
                case STOP:
                    m_mediaPlayer.stop();
                    m_focusMgr.blur();
                    // A stopped player must be prepared again before it can start. The stop is
                    // cleared so that the next onPrepared does not run it again.
                    m_pendingAction = 0;
                    m_state = PlayerState.INITIALIZING;
                    m_mediaPlayer.prepareAsync();
                    break;
            }
        }

        // Fired after every command and callback that reaches here, whether or not an action ran.
        PlayerService.getInstance().fireEvent("native_audio_state");
    }

    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener()
    {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer)
        {
            Log.w("MyMy ////", "MediaPlayer.onPrepared");
            // Refreshed on every prepare, including the one that follows a stop.
            m_duration = m_mediaPlayer.getDuration();

            // Only the prepare after setTrack or stop moves the state out of INITIALIZING.
            if (m_state == PlayerState.INITIALIZING)
            {
                m_state = PlayerState.STOPPED;
            }

            doPending();
        }
    };

    private MediaPlayer.OnCompletionListener onCompleteListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer)
        {
            Log.w("MyMy ////", "MediaPlayer.onComplete");
            // A completed player stays prepared, so STOPPED lets a later play restart it, and
            // setTime(0) rewinds so that play starts from the beginning. The pending action is
            // cleared so that the onSeekComplete caused by that rewind does not start playback
            // again.
            m_state = PlayerState.STOPPED;
            m_pendingAction = 0;
            setTime(0);
            m_focusMgr.blur();
            PlayerService.getInstance().fireEvent("native_song_ended");
        }
    };

    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener()
    {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra)
        {
            Log.e("MyMy ////", "Player error: " + what);
            // Returning true marks the error as handled, so MediaPlayer does not also call
            // onCompletion. doPending ignores commands in ERROR until setTrack resets the player.
            m_state = PlayerState.ERROR;
            PlayerService.getInstance().fireEvent("native_audio_state");
            m_focusMgr.blur();
            return true;
        }
    };

    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener()
    {
        @Override
        public void onSeekComplete(MediaPlayer mp)
        {
            // A landing within 1000 ms of the target counts as done. For example, with a target of
            // 30000 and a landing at 12000, the seek is issued again, once: where that one lands
            // counts as done too.
            if (m_pendingSeek >= 0 && !m_seekReissued && Math.abs(mp.getCurrentPosition() - m_pendingSeek) > 1000)
            {
                // This happens when we send a new seek before the current one is completed
                Log.e("MyMy ////", "MediaPlayer.onSeekComplete 2nd setTime was called in meantime " + "currentPos: " + mp.getCurrentPosition() + "  pending: " + m_pendingSeek);

                if (m_pendingSeek <= m_duration)
                {
                    setTime(m_pendingSeek);
                    // setTime clears m_seekReissued, so the flag has to be set after that call.
                    m_seekReissued = true;
                }
            }
            else
            {
                Log.e("MyMy ////", "MediaPlayer.onSeekComplete   requested seek: " + m_pendingSeek + "  currentPos:  " + mp.getCurrentPosition());
                m_pendingSeek = -1;
            }

            // A PLAY still pending calls start again here, so playback continues after a seek made
            // while playing.
            doPending();
        }
    };
}
