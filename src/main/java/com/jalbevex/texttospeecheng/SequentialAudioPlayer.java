/*
 * Keeps one shared instance that plays audio through Android MediaPlayer objects in three ways.
 * playSequence prepares one player per file path. Each player's completion listener starts the
 * next one and wraps to the first, so the sequence repeats until stopSequence sets the stopped
 * flag. playTracked and pruneFinished keep resource players in activePlayers and release those no
 * longer playing. The other play methods start players that release themselves on completion.
 */
package com.jalbevex.texttospeecheng;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.ArrayList;

public class SequentialAudioPlayer {
    /**
     * Set by stopSequence and cleared by restartSequence; each sequence completion listener checks
     * it first so a finished clip does not chain to the next.
     */
    private boolean stopped;
    /**
     * Read by the completion listeners when they fire, so they follow whichever array is current
     * and stop chaining once it is null.
     */
    private MediaPlayer[] players;
    /**
     * Created lazily by playTracked; null again after clearActive, which drops the list without
     * releasing its players.
     */
    private ArrayList<MediaPlayer> activePlayers;
    /**
     * Index of the sequence clip now playing; advanced by the completion listener, reset to 0 by
     * restartSequence and stopSequence.
     */
    private int playIndex;
    private MediaPlayer currentPlayer;

    /**
     * Created when the class loads; the private constructor makes getInstance the only access, so
     * all callers share one sequence and one tracked list.
     */
    private static SequentialAudioPlayer instance = new SequentialAudioPlayer();
    public static SequentialAudioPlayer getInstance() { return instance; }
    private SequentialAudioPlayer() {}
    public void clearActive() {
        if( activePlayers != null ) {
            activePlayers.clear();
            activePlayers = null;
        }
    }

    /**
     * Prepares the sequence without starting it. Returns null when no path threw, or one "error
     * file" line per failed path. A null array returns "empty input".
     */
    public String playSequence( String[] filePaths, float volume ) {
        if( filePaths == null ) {
            return "empty input";
        }
        StringBuilder sb = null;
        FileUtils.ArgList<MediaPlayer> loadedPlayers = new FileUtils.ArgList<>();
        for( int i = 0; i < filePaths.length; i++ ) {
            MediaPlayer mp = null;
            try {
                // A blank path yields null and is skipped with no error line; a read failure is
                // rethrown by createFromPath after its dialog and lands in the catch below.
                mp = createFromPath( filePaths[ i ] );
                if( mp != null ) {
                    // A negative volume keeps the 2f that createFromPath set.
                    if( volume >= 0 ) {
                        mp.setVolume( volume, volume );
                    }
                    mp.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion( MediaPlayer mp ) {
                            if( stopped ) return;
                            if( players == null ) return;

                            // With three players, the end of index 2 makes playIndex 3, which
                            // resets to 0 and starts the first clip again.
                            playIndex++;

                            if( playIndex >= players.length ) {
                                playIndex = 0;
                            }
                            if( players[ playIndex ] != null ) {
                                players[ playIndex ].start();
                            }
                        }
                    } );
                    loadedPlayers.add( mp );
                }
            } catch( Exception e ) {
                if( sb == null ) {
                    sb = new StringBuilder();
                }
                sb.append( "\nerror file: " + filePaths[ i ] );
                e.printStackTrace();
            }
        }
        // loadedPlayers to players
        Object[] items = loadedPlayers.toArray();
        // players is replaced only when the list yields an array.
        if( items != null ) {
            players = new MediaPlayer[ items.length ];
            for( int i = 0; i < items.length; i++ ) {
                players[ i ] = ( MediaPlayer )items[ i ];
            }
        }
        String errors = null;
        if( sb != null ) {
            errors = sb.toString();
        }
        return errors;
    }

    /**
     * The stopped flag is cleared only when a first clip exists, so chaining resumes only if
     * something actually starts.
     */
    public void restartSequence() {
        if( players == null ) {
            return;
        }
        playIndex = 0;
        if( players[ 0 ] != null ) {
            stopped = false;
            players[ 0 ].start();
        }
    }

    public void stopSequence() {
        if( players == null ) {
            return;
        }
        stopped = true; // keeps the completion listener from starting the next player
        playIndex = 0;
        // Every clip is rewound, not just the current one, so the next restartSequence plays each
        // from its start.
        for( int i = 0; i < players.length; i++ ) {
            if( players[ i ] != null ) {
                if( players[ i ].isPlaying() ) {
                    players[ i ].pause();
                }
                players[ i ].seekTo( 0 );
            }
        }
    }

    /**
     * Afterwards the completion listeners find players null and do nothing, and playSequence must
     * run again before restartSequence has anything to start.
     */
    public void releasePlayers() {
        if( players == null ) {
            return;
        }
        for( int i = 0; i < players.length; i++ ) {
            if( players[ i ] != null ) {
                players[ i ].release();
                players[ i ] = null;
            }
        }
        players = null;
    }

    public void removeActive( final MediaPlayer mp ) {
        activePlayers.remove( mp );
    }

    /**
     * MediaPlayer.create returns an already prepared player or null; that null and any exception
     * both give null here. Volume is fixed at 0.8.
     */
    public MediaPlayer createPlayer( int resId, Context con, boolean looping ) {
        MediaPlayer mp = null;
        try {
            mp = MediaPlayer.create( con, resId );
        } catch( Exception e ) {
            e.printStackTrace();
        }
        if( mp == null ) {
            return null;
        }
        mp.setVolume( 0.8f, 0.8f );
        mp.setLooping( looping );
        // Returning false leaves the error unhandled, which under the MediaPlayer contract makes
        // the framework call the completion listener, if one is set.
        mp.setOnErrorListener( new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError( MediaPlayer mediaPlayer, int what, int extra ) {
                return false;
            }
        } );
        return mp;
    }

    public void playResource( int resId, Context con, boolean looping ) {
        playTracked( createPlayer( resId, con, looping ) );
    }

    /**
     * Does nothing while soundEnabled is false. The new player is started before the scan, so
     * the scan keeps it and releases earlier players that have stopped.
     */
    public void playTracked( MediaPlayer mp ) {
        if( mp == null ) {
            return;
        }
        if( !AppHelper.getInstance().soundEnabled ) {
            return;
        }
        if( activePlayers == null ) {
            activePlayers = new ArrayList<>();
        }
        mp.start();
        activePlayers.add( mp );
        for( int i = 0; i < activePlayers.size(); i++ ) {
            MediaPlayer player = activePlayers.get( i );
            // isPlaying throws IllegalStateException for a player in an error or released state;
            // that is logged and the player stays in the list.
            try {
                if( !player.isPlaying() ) {
                    activePlayers.remove( player );
                    player.release();
                }
            }
            catch( IllegalStateException e ) {
                e.printStackTrace();
            }
        }
    }

    /**
     * prepare runs synchronously, so the returned player can start at once. Only IOException is
     * caught, to show the dialog, and it is rethrown so playSequence can record the path.
     */
    public MediaPlayer createFromPath( String fullPath ) throws IOException {
        try {
            if( FileUtils.isBlank( fullPath ) ) {
                return null;
            }
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource( fullPath );
            mp.prepare();
            mp.setLooping( false );
            mp.setVolume( 2f, 2f );
            return mp;
        }
        catch( IOException e ) {
            AppHelper.getInstance().showErrorDialog( "* file path:\n" +
                    fullPath + "\n\n* Error reading file\n\n* Cause 1: Bad file or broken\n\n* Cause 2: If the file has just been copied and the SD card has not been refreshed yet" );
            throw e;
        }
    }

    /**
     * Nothing keeps a reference: the player releases itself when it finishes, and failures go to
     * FileUtils.showError instead of being thrown.
     */
    public void playFile( String fullPath ) {
        try {
            if( FileUtils.isBlank( fullPath ) ) {
                return;
            }
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource( fullPath );
            mp.prepare();
            mp.setLooping( false );
            mp.setVolume( 2f, 2f );
            mp.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion( MediaPlayer mp ) {
                    mp.release();
                }
            });
            mp.start();
        }
        catch( Exception e ) {
            FileUtils.showError( e.getMessage() );
            e.printStackTrace();
        }
    }

    /**
     * Returns the started player, or null for a blank path or any failure. keepWhenFinished true
     * keeps the player when it finishes, for a caller that holds and releases it
     * (setBackgroundMusic); false releases it on completion (a one-off play).
     */
    public MediaPlayer playFileOrGet( String fullPath, boolean keepWhenFinished ) {
        try {
            if( FileUtils.isBlank( fullPath ) ) {
                return null;
            }
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource( fullPath );
            mp.prepare();
            mp.setLooping( false );
            mp.setVolume( 2f, 2f );
            // With keepWhenFinished true no listener is set, so the player stays allocated after
            // playback.
            if( !keepWhenFinished ) {
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
            }
            mp.start();
            return mp;
        }
        catch( Exception e ) {
            FileUtils.showError( "Please select a normal music file\n\n" + e.getMessage() );
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when resId is 0, soundEnabled is false or creation fails. The player releases
     * itself on completion, so the returned reference is unusable after that.
     */
    public MediaPlayer playResourceOneShot( int resId, Context con, boolean looping ) {
        if( resId == 0 ) {
            return null;
        }
        if( !AppHelper.getInstance().soundEnabled ) {
            return null;
        }
        MediaPlayer mp = createPlayer( resId, con, looping );
        if( mp == null ) {
            return null;
        }
        mp.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion( MediaPlayer mp ) {
                mp.release();
            }
        } );
        mp.start();
        return mp;
    }

    /**
     * The callback runs only after playback ends and the player is released. An early return for
     * resId 0, sound off or failed creation means it never runs.
     */
    public void playResourceWithCallback( int resId, Context con, boolean looping,
                                          final FileUtils.Request callback ) {
        if( resId == 0 ) {
            return;
        }
        if( !AppHelper.getInstance().soundEnabled ) {
            return;
        }
        MediaPlayer mp = createPlayer( resId, con, looping );
        if( mp == null ) {
            return;
        }
        mp.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion( MediaPlayer mp ) {
                mp.release();
                if( callback != null ) {
                    callback.invoke();
                }
            }
        } );
        mp.start();
    }

    /**
     * Same scan as playTracked, but each idle player is also stopped before release; an
     * IllegalStateException from these calls is logged and the scan continues.
     */
    public void pruneFinished() {
        if( activePlayers != null ) {
            for( int i = 0; i < activePlayers.size(); i++ ) {
                MediaPlayer player = activePlayers.get( i );
                try {
                    if( !player.isPlaying() ) {
                        activePlayers.remove( player );
                        player.stop();
                        player.release();
                    }
                }
                catch( IllegalStateException e ) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only stops; the player is neither released nor cleared, so getCurrent still returns it.
     */
    public void stopCurrent() {
        if( currentPlayer != null ) {
            currentPlayer.stop();
        }
    }

    public void setCurrent( MediaPlayer mp ) {
        currentPlayer = mp;
    }

    public MediaPlayer getCurrent() { return currentPlayer; }
}
