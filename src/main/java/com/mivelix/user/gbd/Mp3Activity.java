/*
 * Plays one sound file from the app's files directory, named by the "URL" extra. It shows the
 * sound's label and name HTML in two WebViews and records the sound in the recents table.
 * createMediaPlayer prepares the player asynchronously and sets mediaPlayerReady when preparation
 * finishes; until then, play and seek requests are ignored. While the sound plays,
 * startPlayProgressUpdater re-posts itself once a second on a Handler to move the seek bar.
 * onPause saves whether the sound was playing and its position, and onResume restarts it from that
 * point. The loop and sound-list buttons work only when either premium flag is set.
 */
package com.mivelix.user.gbd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.SeekBar;

import java.io.IOException;

public class Mp3Activity extends MyAppCompatActivity {
    private SeekBar seekBar;
    private WebView webView;
    private Uri myUri;
    private MediaPlayer mediaPlayer;

    private ImageButton buttonPlay;
    private ImageButton buttonStop;
    private ImageButton buttonDestroy;
    private ImageButton buttonLoop;
    private ImageButton buttonLists;
    /**
     * Position in milliseconds saved by onPause and used by onResume; it stays 0 when the sound
     * was not playing.
     */
    private Integer media_length = 0;
    /**
     * The loop state is reapplied on every start, so it carries over when the sound is resumed.
     */
    private boolean looping = false;
    /**
     * Set to true only by the onPrepared listener, and reset to false for each new player.
     */
    private boolean mediaPlayerReady;
    /**
     * Written in onPause; onResume restarts playback only when this is true.
     */
    private boolean wasPlaying;
    /**
     * Together with soundPro, this decides whether the loop and sound-list buttons work.
     */
    private Boolean pro;
    private Boolean soundPro;

    /**
     * Created on the main thread, so the progress updates it posts run on the UI thread.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both premium flags are read before super.onCreate, so they are set before any button can
        // be pressed.
        Premium premium = new Premium();
        pro = premium.isPremium(this);
        soundPro = premium.hasSounds(this);        // Sound Pro is for sounds

        mediaPlayerReady=false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3_pro);
        // Locks the current orientation, so turning the device does not recreate the activity and
        // its player.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        String soundURL = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            soundURL = extras.getString("URL"); // path of sound
        }

        // Example: "/data/x/bird_123.mp3" gives filelabel "bird_123.mp3" and soundId "123". The
        // URL extra is required, because a null soundURL fails at this substring.
        String filelabel = soundURL.substring(soundURL.lastIndexOf("/") + 1);
        String soundId = filelabel.substring(filelabel.lastIndexOf("_") + 1);
        soundId = soundId.substring(0,soundId.lastIndexOf(".")); // remove extension

        DataBaseHelper myDbHelper = new DataBaseHelper(this);
        // Opened read-write because addToRecent writes; getSounds is read first, and the helper is
        // closed before the views are built.
        myDbHelper.openDataBaseRW();

        String[] values =  myDbHelper.getSounds(soundId);

        myDbHelper.addToRecent(soundId);
        myDbHelper.close();

        // values[0] is the HTML for the top WebView and values[1] the HTML for the second one.
        String labels = values[0];
        String names = values[1];

        webView = findViewById(R.id.song_title);
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                if (url.startsWith("http")) {
                    Context ctx = view.getContext();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    ctx.startActivity(intent);
                    return true;
                } else if (url.contains("back://")) {
                    Intent intent = new Intent(getApplicationContext(), MiscActivity.class);
                    String click_nx = url.substring(url.lastIndexOf("/")+1);
                    intent.putExtra("args", click_nx);
                    startActivity(intent);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

        // Loaded with JavaScript off and no base URL; only link clicks are handled by the client
        // above.
        webView.loadData(labels, "text/html; charset=utf-8", "utf-8");

        buttonDestroy = (ImageButton) findViewById(R.id.imageDestroy);
        // Stops and releases the player, returns to MainActivity with the activities above it
        // cleared, and finishes this screen.
        buttonDestroy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        // Only the file name from the URL is kept; for example, "/a/b/bird_123.mp3" is played from
        // the files directory as "bird_123.mp3".
        String songUri = "file://" + getFilesDir().getAbsolutePath() + "/" + filelabel;
        myUri = Uri.parse(songUri);
        if (myUri == null) {
            System.out.println("Could not get Uri; " + songUri);
        }

        // Preparation starts before the buttons are wired, and Play does nothing until onPrepared
        // has run.
        createMediaPlayer();

        buttonLoop = (ImageButton) findViewById(R.id.imageButton3);

        buttonLoop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               // Without either premium flag, the dialog is shown and the loop state and icon stay
               // unchanged.
               if (!(pro||soundPro)) {
                    new AlertDialog.Builder(v.getContext())
                            .setTitle(getString(R.string.media_loop_title))
                            .setMessage(getString(R.string.media_loop))
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {
                                    }
                            })
                            .show();
                    return;
                }
                // The icon is chosen from the old state: turning looping on shows mp3_cycle_off,
                // and turning it off shows mp3_cycle.
                if (looping) {
                    buttonLoop.setImageResource(R.drawable.mp3_cycle);
                } else {
                    buttonLoop.setImageResource(R.drawable.mp3_cycle_off);
                }
                looping = !looping;
                // The change applies at once to the current player as well as to later starts.
                mediaPlayer.setLooping(looping);
            }
        });

        buttonStop = (ImageButton) findViewById(R.id.imageButton2);

        buttonStop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                buttonClickPause();
            }
        });

        buttonPlay = (ImageButton) findViewById(R.id.imageButton);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                buttonClickPlay();
            }
        });

        buttonLists = (ImageButton) findViewById(R.id.imageButton4);
        buttonLists.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Gated like the loop button; the "mp3lists" args make MiscActivity show the Sound
                // Lists.
                if (!(pro||soundPro)) {
                    new AlertDialog.Builder(v.getContext())
                            .setTitle(getString(R.string.media_list_title))
                            .setMessage(getString(R.string.media_list))
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {
                                        }
                                    })
                            .show();
                    return;
                }
                Intent intent = new Intent(getBaseContext(), MiscActivity.class);
                intent.putExtra("args", "mp3lists");
                startActivity(intent);
            }
        });

        WebView webView2 = (WebView) findViewById(R.id.song_title2);
        webView2.setBackgroundColor(Color.argb(1, 0, 0, 0));
        WebSettings ws2 = webView2.getSettings();
        ws2.setJavaScriptEnabled(false);

        // Shows the names HTML from values[1], also with JavaScript disabled.
        webView2.loadData(names, "text/html; charset=utf-8", "utf-8");

    }

    /**
     * Replaces any current player; preparation is asynchronous and play and seek are ignored until
     * onPrepared sets mediaPlayerReady. A sound that can't be opened is not prepared at all.
     */
    private void createMediaPlayer() {
        // The previous player is stopped and released before it is replaced, so only one player
        // holds the file at a time.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayerReady = false;
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // On failure this returns before the prepared listener, prepareAsync and the seek bar
            // setup, so mediaPlayerReady stays false.
            mediaPlayer.setDataSource(getApplicationContext(), myUri);
        } catch (IOException e) {
            System.out.println(e.toString());
            System.out.println("Could not find file " + myUri.toString());
            return;
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer player) {
                mediaPlayerReady = true;
            }
        });
        mediaPlayer.prepareAsync();

        seekBar = (SeekBar) findViewById(R.id.SeekBar01);
        // This maximum is read before preparation has finished; startPlayProgressUpdater sets it
        // again from the duration on every tick.
        seekBar.setMax(mediaPlayer.getDuration());
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                seekChange(v);
                // Returning false lets the SeekBar handle the touch and move its thumb; seekChange
                // seeks to its progress on each touch event.
                return false;
            }
        });
        seekBar.setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved only when the sound was actually playing; otherwise media_length
        // is reset to 0.
        wasPlaying = mediaPlayer != null && mediaPlayer.isPlaying();
        media_length = 0;
        if (wasPlaying) {
            mediaPlayer.pause();
            media_length = mediaPlayer.getCurrentPosition();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer == null) {
            createMediaPlayer();
        }
        // The player is started first and then seeks to the saved position, and the progress loop
        // restarts with it.
        if (mediaPlayer != null && wasPlaying) {
            mediaPlayer.setLooping(looping);
            mediaPlayer.start();
            mediaPlayer.seekTo(media_length);
            startPlayProgressUpdater();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The seek bar reference is cleared along with the player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            seekBar=null;
        }
    }

    /**
     * Sets the bar's maximum from the duration and its progress from the current position, both in
     * milliseconds. It returns at once once the player has been released.
     */
    public void startPlayProgressUpdater() {
            if ( mediaPlayer == null) return;
            int duration = mediaPlayer.getDuration();
            seekBar.setMax(duration);
            int progress = mediaPlayer.getCurrentPosition();
            seekBar.setProgress(progress);

            // Once the player is paused or finished, no new update is posted and the chain stops;
            // the next start through Play or onResume begins it again.
            if ( mediaPlayer.isPlaying()) {
                // update the seek bar again in a second
                Runnable notification = new Runnable() {
                    public void run() {
                        startPlayProgressUpdater();
                    }
                };
                 handler.postDelayed(notification,1000);
            }
        }

        private void seekChange(View v){
        if(!mediaPlayerReady) {
            return;
        }
        SeekBar sb = (SeekBar)v;
        // The progress is in milliseconds, the same unit as the maximum taken from getDuration.
        mediaPlayer.seekTo(sb.getProgress());
        }

        private void buttonClickPlay(){
            if(!mediaPlayerReady) {
                return;
            }
            if(!mediaPlayer.isPlaying())
            {
                try
                {
                    mediaPlayer.setLooping(looping);
                    mediaPlayer.start();
                    startPlayProgressUpdater();
               }catch (IllegalStateException e) {
                   mediaPlayer.pause();
               }
            }
            }

        private void buttonClickPause(){
            // Unlike play and seek, this does not check mediaPlayerReady; it pauses only a player
            // that is currently playing.
            if(mediaPlayer.isPlaying())
             {
                 mediaPlayer.pause();
            }
        }


}
