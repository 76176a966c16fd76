/*
 * Shows one photo or plays one video passed in the starting Intent as the thumb_path, media_path
 * and type extras. Server-relative paths containing "upload" become http URLs on the host[:port]
 * of the server setting. For a video, onCreate wires a MediaPlayer to a SurfaceView and a
 * MediaController and starts asynchronous preparation; onPrepared starts playback, surfaceCreated
 * attaches the display and buffering updates drive the progress bar. The lifecycle, touch, back
 * and home handlers pause, resume or stop and release the player; home and back also set it to
 * null so later handlers skip it.
 */
package com.gallador.mobile.pandumudikpreview;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.ProgressBar;

import com.android.volley.toolbox.NetworkImageView;
import com.gallador.api.util.IpGenerator;
import com.gallador.api.volley.util.VolleyUtil;

import java.io.IOException;

public class PreviewMediaOnlyActivity extends AppCompatActivity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,Window.Callback, SurfaceHolder.Callback {
    private static final String TAG = PreviewMediaOnlyActivity.class.getSimpleName();
    /**
     * Created only for VIDEO previews, so it is null for photos, and null again after home or back
     * releases it.
     */
    MediaPlayer mp;
    Intent intent;
    MediaController mediaController;
    /**
     * Counts the 100% buffering reports.
     */
    int idx = 0;
    /**
     * Set once preparation ends; onResume only restarts a prepared player, since MediaPlayer.start
     * before preparation is an illegal state.
     */
    boolean mPrepared = false;
    ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_media_only);


        ActionBar actionBar = getSupportActionBar();
        if (actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The server setting's host[:port] (IpGenerator). It is the prefix for server-relative
        // "upload" paths.
        String target_ip_1 = Uri.parse(new IpGenerator(this).getIp()).getEncodedAuthority();



        // Only the types PHOTO and VIDEO are handled, and the type extra must be present because
        // equals is called on it.
        intent = getIntent();
        String mThumbPath = intent.getStringExtra("thumb_path");
        String mMediaPath = intent.getStringExtra("media_path");
        String mType = intent.getStringExtra("type");

        Log.d(TAG, "onCreate: thumb="+mThumbPath);
        Log.d(TAG, "onCreate: media="+mMediaPath);
        Log.d(TAG, "onCreate: type="+mType);

        NetworkImageView smartImageView = (NetworkImageView) findViewById(R.id.image_preview_media);
        smartImageView.setDefaultImageResId(R.drawable.blank);
        smartImageView.setErrorImageResId(R.drawable.blank);

        if (mType.equals("PHOTO")) {
            progressBar = (ProgressBar) findViewById(R.id.progress_loading_video);
            if (progressBar!=null){progressBar.setVisibility(ProgressBar.GONE);
            }else{}
            if (mThumbPath.contains("upload")) {
                smartImageView.setImageUrl("http://"+target_ip_1+"/"+mThumbPath, VolleyUtil.getInstance(getApplicationContext()).getImageLoader());
            }
            if (mThumbPath.startsWith("http")) {
                smartImageView.setImageUrl(mThumbPath, VolleyUtil.getInstance(getApplicationContext()).getImageLoader());
            }

        } else if (mType.equals("VIDEO")) {

            if (smartImageView!=null){
                smartImageView.setVisibility(View.INVISIBLE);
            }

                String videoUrl = mMediaPath;
                if ((mThumbPath.contains("upload")||mMediaPath.contains("upload")) && !mMediaPath.startsWith("http")) {
                    videoUrl = "http://"+target_ip_1+"/"+mMediaPath;
                }

            SurfaceView mSurfaceView = (SurfaceView) findViewById(R.id.surface_preview_media);
            if (mSurfaceView!=null){
                mSurfaceView.setVisibility(View.VISIBLE);
            }

            SurfaceHolder mSurfaceHolder = null;
            if (mSurfaceView!=null){
                mSurfaceHolder = mSurfaceView.getHolder();
            }
            // Registering this activity lets surfaceCreated give the player its display once the
            // surface exists; setFixedSize makes the buffer 400 by 300 pixels whatever the view
            // size.
            mSurfaceHolder.addCallback(this);
            mSurfaceHolder.setKeepScreenOn(true);
            mSurfaceHolder.setFixedSize(400, 300);
            mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            progressBar = (ProgressBar) findViewById(R.id.progress_loading_video);
            if (progressBar!=null){progressBar.setVisibility(ProgressBar.VISIBLE);
            }
            // The 0 to 100 range matches the percent reported by onBufferingUpdate.
            progressBar.setProgress(0);
            progressBar.setMax(100);

            mp = new MediaPlayer();

            mp.setOnBufferingUpdateListener(this);
            mp.setOnPreparedListener(this);
            mp.setOnErrorListener(this);
            try {
                // A failure here is only printed; the player stays idle, so prepareAsync below
                // throws and is logged instead of playing.
                mp.setDataSource(this , Uri.parse(videoUrl));
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Adapter through which the controller drives the player; each call checks mp for null
            // because home and back can release it. The buffer percentage is always 0, so the
            // controller shows no secondary progress.
            MediaController.MediaPlayerControl mpc = new MediaController.MediaPlayerControl() {
                @Override
                public void start() {
                    if (mp!=null){
                        mp.start();
                    }
                }
                @Override
                public void pause() {
                    if (mp!=null){
                        mp.pause();
                    }
                }

                @Override
                public int getDuration() {
                    return (mp!=null) ? mp.getDuration() : 0;
                }

                @Override
                public int getCurrentPosition() {
                    return (mp!=null) ? mp.getCurrentPosition() : 0;
                }

                @Override
                public void seekTo(int pos) {
                    if (mp!=null){
                        mp.seekTo(pos);
                    }
                }

                @Override
                public boolean isPlaying() {
                    return (mp!=null) ? mp.isPlaying() : false;
                }

                @Override
                public int getBufferPercentage() {
                    return 0;
                }

                @Override
                public boolean canPause() {
                    return true;
                }

                @Override
                public boolean canSeekBackward() {
                    return true;
                }

                @Override
                public boolean canSeekForward() {
                    return true;
                }

                @Override
                public int getAudioSessionId() {
                    return (mp!=null) ? mp.getAudioSessionId() : 0;
                }
            };

            mediaController = new android.widget.MediaController(PreviewMediaOnlyActivity.this);
            mediaController.setMediaPlayer(mpc);
            mediaController.setAnchorView(mSurfaceView);
            mediaController.setVisibility(View.VISIBLE);

            try {
                // Returns at once; onPrepared starts playback when the stream is ready.
                mp.prepareAsync();
            }catch (Exception e){
                Log.e(TAG, "onCreate: ",e);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean OK;
        switch (item.getItemId()){
            case android.R.id.home:
                try {
                    // For a photo preview mp is null, so isPlaying throws NullPointerException,
                    // which is caught and ignored before the null check below.
                    if (mp.isPlaying()){
                        mp.stop();
                    }
                }catch (NullPointerException npe){
                    npe.getMessage();
                }
                if (mp!=null){
                    mp.release();
                    mp = null;
                }
                finish();
                OK = true;
                break;
            default:
                OK = super.onOptionsItemSelected(item);
        }
        return OK ;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

        // Example: reports of 40 and 80 set the bar; the first 100 only raises idx; the next 100
        // hides the bar and shows the controller for one second. The mp parameter here shadows the
        // field.
        Log.e("media player", "buffer precentage "+percent);
        // the first 100% report is skipped
        if (percent==100&&idx==0){idx++;
        } else if (percent==100) {
            progressBar.setVisibility(ProgressBar.INVISIBLE);
            if (mp!=null){
                mediaController.show(1000);
            }
        } else {
            progressBar.setProgress(percent);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mPrepared = true;
        mediaPlayer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Home and back have already released and nulled mp, so this only releases a player still
        // held when the activity is destroyed some other way.
        if (mp!=null){
            if (mp.isPlaying()){
                mp.stop();
            }
            mp.release();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false reports the error as unhandled; no recovery is attempted, so the
        // progress bar stays as last set.
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Runs only for videos, because the callback is registered only in the VIDEO branch.
        mp.setDisplay(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch pauses playback and shows the controller for one second; playback resumes
        // through the controller's play button or through onResume.
        if (mp!=null){
            if(mp.isPlaying()){
                mp.pause();
            }
            if (!mediaController.isShowing()){
                mediaController.show(1000);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            if (mp.isPlaying()){
                mp.stop();
            }
        }catch (NullPointerException npe){
            npe.getMessage();
        }
        // Same stop-and-release as the home item; mp is set to null so onDestroy does not release
        // it a second time.
        if (mp!=null){
            mp.release();
            mp = null;
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mp!=null){
                if (mp.isPlaying()){
                    mp.pause();
                }
            }
        }catch (NullPointerException npe){
            npe.getMessage();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A player paused by a touch is also restarted here when the activity comes back to
            // the foreground.
            if (mp!=null && mPrepared){
                if (!mp.isPlaying()){
                    mp.start();
                }
            }
        }catch (NullPointerException npe){
            npe.getMessage();
        }
    }
}
