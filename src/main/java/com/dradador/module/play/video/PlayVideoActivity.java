/*
 * Full-screen video player that reads the path, title and tracking ids from the launching intent,
 * then sets up a VideoView with a MediaController. Playback is driven by player info callbacks:
 * onInfo turns buffering events into mMedioStatus, and play() turns that status into showing or
 * hiding the buffering overlay and pausing or starting the player. The lifecycle methods register
 * a connectivity receiver and start or pause the study tracker. onPause saves the playback
 * position per URL in VideoCRUD, and onResume restores it. onCreate must run incomeData before
 * initView and initPlay, because both use the title and path it reads.
 */
package com.dradador.module.play.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradador.common.util.FileEnDecryptManager;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.common.DownloadHelper;
import com.dradador.module.download.DownloadItem;
import com.dradador.module.download.DownloadModule;
import com.dradador.module.play.studyprocess.PointSystemStudyTrackHelper;
import com.dradador.module.play.video.db.VideoCRUD;
import com.dradador.module.play.video.widget.MediaController;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;

public class PlayVideoActivity extends Activity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener {
    private TextView mBufferRateTv;
    private View mBufferlayout;
    /**
     * Holds the media source and the buffering state. Once FROMLOCAL is set it stays, because
     * onInfo only changes the status for non-local media.
     */
    private enum MediaStatus {
        FROMNET,FROMLOCAL, BUFFERCOMPLETED, BUFFERINGSTART, BUFFERINGANDPLAYABLE, BUFFERINGANDUNPLAYABLE
    }
    
    private String mOnlineUrl = "";
    private String mTitle;
    private Animation mTranslateAnimation;
    private com.dradador.module.play.video.widget.VideoView mVideoView;

    private MediaController mMediaController;
    /**
     * Set in onPause and cleared in onResume. startPlayer checks it, so buffering callbacks cannot
     * restart playback while the activity is paused.
     */
    private boolean mActivityOnPause = false;
    
    /**
     * Buffer threshold for onInfo. Because it is 0, any progress of 0 or more counts as playable
     * while the player is not playing.
     */
    private static final int CANPLAY_BUFFEREDPERCENT = 0;
    
    private ImageView mLoadlightIv;
    
    private TextView mLoadnameTv;

    private LinearLayout mLoadlayout;
    
    private String knowledgeID;
    private String viewUrl;
    
    private VideoCRUD videoCRUD;

    private DownloadItem incomeDownloaditem = null;
    
    /**
     * Starts as FROMNET. incomeData switches it to FROMLOCAL only when the passed download has
     * finished.
     */
    private MediaStatus mMedioStatus = MediaStatus.FROMNET;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the Vitamio check fails, this returns before any view, player or VideoCRUD is
        // created.
        if (!LibsChecker.checkVitamioLibs(this))
            return;
        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.videoview);
        videoCRUD = new VideoCRUD(this);
        incomeData();
        initView();
        initPlay();
    }
    
    /**
     * Cancels the light-sweep animation started in initView if it is still running, then hides the
     * loading layout. The null checks allow a call before initView has run.
     */
    public void hideLoadLayout(){
        if (mTranslateAnimation != null && !mTranslateAnimation.hasEnded()) {
            mTranslateAnimation.cancel();
        }
        if(mLoadlayout != null){
            mLoadlayout.setVisibility(View.GONE);
        }
    }
    
    public void showBufferLayout(){
        mBufferlayout.setVisibility(View.VISIBLE);
    }
    
    public void hideBufferLayout(){
        mBufferlayout.setVisibility(View.GONE);
    }
    
    /**
     * Needs mVideoView from initView and mOnlineUrl from incomeData. The path, buffer size and low
     * quality are set before the controller is attached, and the controller also receives the URL.
     */
    private void initPlay() {
        mMediaController = new MediaController(this);
        mMediaController.setFileName(mTitle);
        mVideoView.setVideoPath(mOnlineUrl);
        mVideoView.setBufferSize(1024);
        mVideoView.setVideoQuality(com.dradador.module.play.video.widget.VideoView.VIDEOQUALITY_LOW);
        mVideoView.setMediaController(mMediaController,mOnlineUrl);
        mVideoView.requestFocus();
    }
    
    /**
     * Looks up the views, starts the loading-light animation at once, shows the title, and
     * registers this activity for completion and info callbacks.
     */
    private void initView() {
        mBufferlayout = findViewById(R.id.video_loading);
        mVideoView = (com.dradador.module.play.video.widget.VideoView) findViewById(R.id.surface_view);
        mBufferRateTv = (TextView) findViewById(R.id.tv_rate);
        mLoadnameTv = (TextView) findViewById(R.id.videoloadname);
        mLoadlayout = (LinearLayout) findViewById(R.id.loadlayout);
        mLoadlightIv = (ImageView) findViewById(R.id.load_light);
        mTranslateAnimation = AnimationUtils.loadAnimation(this,
                R.anim.videoloadleft2right);
        mLoadlightIv.setAnimation(mTranslateAnimation);
        mTranslateAnimation.startNow();

        mLoadnameTv.setText(mTitle);

        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnInfoListener(this);
    }

    /**
     * Each missing extra leaves its field null, and for the path this replaces the empty default.
     * For a passed DownloadItem, its current record is looked up by id, because the passed copy's
     * status may be out of date.
     */
    private void incomeData() {
        mOnlineUrl = getIntent().getStringExtra("path");
        mTitle = getIntent().getStringExtra("title");
        knowledgeID = getIntent().getStringExtra("knowledgeID");
        viewUrl = getIntent().getStringExtra("viewUrl");
        incomeDownloaditem = (DownloadItem) getIntent().getSerializableExtra("downloadItem");
        if(incomeDownloaditem != null){
            DownloadItem ditem = App.getDownloadModule().getItem(incomeDownloaditem.id);
            // status 13: download finished, play from the local file
            if ((ditem != null) && (ditem.status == DownloadModule.DOWNLOAD_SUCCESS)) {
                mMedioStatus = MediaStatus.FROMLOCAL;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The controller is closed before finishing, and onDestroy closes it again when it is
        // non-null.
        mMediaController.close();
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The layout is reset before super runs. stopPlayer afterwards leaves the video paused,
        // with the pause button disabled, after every configuration change.
        if (mVideoView != null)
            mVideoView.setVideoLayout(1, 0);
        super.onConfigurationChanged(newConfig);
        stopPlayer();
    }
    
    /**
     * Registers the receiver that onPause unregisters, restarts tracking for this knowledgeID and
     * viewUrl, and lets the controller hear download helper events.
     */
    protected void onResume() {
        mActivityOnPause = false;
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);  
        this.registerReceiver(netStatusReceiver, filter);
        PointSystemStudyTrackHelper helper = PointSystemStudyTrackHelper.getHelper();
        helper.start(this, knowledgeID,viewUrl, PointSystemStudyTrackHelper.FileType.VIDEO);
        
        DownloadHelper.getDownloadHelper().addDownloadOrnotListener(mMediaController);
        // resume from the saved position of this video, if any
        String url = mVideoView.getVideoURI(); 
        // -1 means no offset is stored for this URL, the same value onPause tests. When an offset
        // exists, it is looked up twice.
        if(videoCRUD.selectoffsetofURL(url)!= -1){
            mVideoView.setCurrentPosition(videoCRUD.selectoffsetofURL(url));
        }
        
        super.onResume();
    };

    protected void onPause() {
        // The flag is set first so that later buffering callbacks cannot call start on the player.
        this.mActivityOnPause = true;
        this.unregisterReceiver(netStatusReceiver);
        PointSystemStudyTrackHelper.getHelper().pause();
        
        String url = mVideoView.getVideoURI();     //当前播放的视频URL
        long offset = mVideoView.getCurrentPosition();   //当前播放的位置
        
        // Keeps one offset row per URL: the -1 lookup chooses between the first write and the
        // later writes, and onResume reads that row back.
        if(videoCRUD.selectoffsetofURL(url) == -1){//插入数据
            videoCRUD.saveVedioURLOffset(url, offset);
        }else{
            videoCRUD.updateVedioURLOffset(url, offset);
        }
        super.onPause();
    };
    
    /**
     * Pauses and disables the controller's pause button. Only startPlayer re-enables it. Depends
     * on mMediaController, which initPlay creates.
     */
    private void stopPlayer(){
        if(mVideoView != null){
            mVideoView.pause();
            mMediaController.getPauseButton().setEnabled(false);
        }
    }
    
    private void startPlayer(MediaPlayer mediaPlayer){
        if (!mActivityOnPause) {
            mediaPlayer.start();
            mMediaController.getPauseButton().setEnabled(true);
        }
    }
    
    /**
     * Applies mMedioStatus. FROMLOCAL and BUFFERCOMPLETED only hide the overlay. BUFFERINGSTART
     * shows it and pauses if playing. BUFFERINGANDPLAYABLE hides it and starts unless the
     * controller has a popup open or the user paused. BUFFERINGANDUNPLAYABLE shows it and pauses.
     * FROMNET reaches default and changes nothing.
     */
    private void play(MediaPlayer mediaPlayer){
        switch (mMedioStatus) {
            case FROMLOCAL:
                hideBufferLayout();
                break;
            case BUFFERCOMPLETED:
                hideBufferLayout();
                break;
            case BUFFERINGSTART:
                showBufferLayout();
                if(mediaPlayer.isPlaying()){
                    stopPlayer();
                }
                break;
            case BUFFERINGANDPLAYABLE:
                hideBufferLayout();
                if(!mMediaController.isPopUp() && !mMediaController.isPauseFromUser()){
                    startPlayer(mediaPlayer);
                }
                break;
            case BUFFERINGANDUNPLAYABLE:
                showBufferLayout();
                stopPlayer();
                break;
            default:
                break;
        }
    }

    // pauses playback when the connection falls back from wifi to mobile data
    private BroadcastReceiver netStatusReceiver = new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent) {  
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo gprsInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // getNetworkInfo returns null for a network type the device lacks, such as mobile on a
            // wifi-only device, and then nothing is done.
            if(wifiInfo == null || gprsInfo == null){
                return;
            }
            NetworkInfo.State wifi = wifiInfo.getState();  
            NetworkInfo.State gprs = gprsInfo.getState();
            if(wifi != null && gprs != null){
                // Pauses only when wifi is not connected and mobile data is connected. Wifi coming
                // back does not resume playback.
                if(NetworkInfo.State.CONNECTED != wifi && NetworkInfo.State.CONNECTED == gprs){
                    stopPlayer();
                }
            }
        }  
    };

    @Override
    public boolean onInfo(final MediaPlayer mediaPlayer, int what, final int rate) {
        // For local media the switch is skipped, but play() still runs and only hides the overlay.
        // Other what codes leave the status as it was, and play() applies it again.
        if(mMedioStatus != MediaStatus.FROMLOCAL){
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START://开始缓冲
                    mMedioStatus = MediaStatus.BUFFERINGSTART;
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END://缓冲结束
                    mMedioStatus = MediaStatus.BUFFERCOMPLETED;
                    break;
                case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED: //下载速率变化
                    Log.e("Vitamio", "缓冲进度  ： " + mediaPlayer.getBufferProgress());
                    mBufferRateTv.setText(rate + "KB/s");
                    // With the threshold 0, progress 30 while stopped becomes PLAYABLE; progress 0
                    // while playing becomes UNPLAYABLE; progress 30 while playing leaves the
                    // status unchanged.
                    if(mediaPlayer.getBufferProgress() >= CANPLAY_BUFFEREDPERCENT && !mediaPlayer.isPlaying()) {
                        mMedioStatus = MediaStatus.BUFFERINGANDPLAYABLE;
                    } else if(mediaPlayer.getBufferProgress() <= CANPLAY_BUFFEREDPERCENT) {
                        mMedioStatus = MediaStatus.BUFFERINGANDUNPLAYABLE;
                    }
                    break;
            }
        }
        play(mediaPlayer);
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Hides the overlay and rewinds to 0 without restarting, so the next play begins from the
        // start.
        hideBufferLayout();
        mVideoView.setCurrentPosition(0);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }
    
    @Override
    protected void onDestroy() {
        // Releases shared singletons: the download module continues its items via
        // proceedAllwithoutFailed, listeners are detached from the download helper and tracker,
        // tracking stops, the decrypt manager is cleared, and the controller is closed if initPlay
        // created it.
        App.getDownloadModule().proceedAllwithoutFailed();
        DownloadHelper.getDownloadHelper().removeDownloadOrnotListener();
        PointSystemStudyTrackHelper.getHelper().removePointSystemProgressListener();
        PointSystemStudyTrackHelper.getHelper().stop();
        FileEnDecryptManager.getInstance().clear();
        if (mMediaController != null) {
            mMediaController.close();
        }
        super.onDestroy();
    };

}
