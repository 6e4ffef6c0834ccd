/*
 * Shows an HTML article in a WebView and tracks study time for points through the shared
 * PointSystemStudyTrackHelper. onCreate builds the views, reads knowledgeID, viewUrl, sourceType
 * and the HTML text from the launching intent, loads the text and starts tracking. After that,
 * onResume restarts tracking, onPause pauses it and onDestroy stops it. The study-over button
 * sends an IlearnedRequest; its success message, handled on the main thread, marks the article
 * complete and swaps that button for the comment-for-points button. Taps on the page toggle
 * full-screen unless the finger moved far vertically.
 */
package com.dradador.module.play.html;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.play.AbsWithButtomLayoutActivity;
import com.dradador.module.play.studyprocess.CommentDialog;
import com.dradador.module.play.studyprocess.PointSystemStudyTrackHelper;
import com.dradador.module.play.studyprocess.pointsystem.request.IlearnedRequest;

public class HTMLReaderActivity extends AbsWithButtomLayoutActivity implements View.OnClickListener {
    private LinearLayout containerView;
    private WebView webview;

    /**
     * Receives the IlearnedRequest result on the main thread; any message other than
     * Ilearned_SUCCESS is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case IlearnedRequest.Ilearned_SUCCESS:
                    // 提交文件是否学完的请求成功
                    PointSystemStudyTrackHelper helper = PointSystemStudyTrackHelper.getHelper();
                    helper.setStudySchedule(100.0f);
                    helper.setSurplusStudyHours(0);
                    // Progress 100 and zero remaining hours are set on the tracker before start()
                    // runs again for this article.
                    helper.start(HTMLReaderActivity.this, knowledgeID,
                            viewUrl, PointSystemStudyTrackHelper.FileType.ARTICLE);
                    studyover.setVisibility(View.GONE);
                    commentgetscore.setVisibility(View.VISIBLE);
                    break;
            }
        }

        ;
    };


    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reader_activity);
        // initView runs first because it looks up studyover and commentgetscore, which the
        // listeners below are attached to.
        initView();
        studyover.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 发送学完当前学习文件的请求
                IlearnedRequest ilrequest = new IlearnedRequest(knowledgeID, viewUrl, handler);
                ilrequest.start();
            }
        });
        commentgetscore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转到评论界面
                Intent intent = new Intent(HTMLReaderActivity.this, CommentDialog.class);
                intent.putExtra("IsCommented", helper.IsCommented());
                intent.putExtra("knowledgeID", knowledgeID);
                intent.putExtra("viewUrl", viewUrl);
                intent.putExtra("fileType",
                        PointSystemStudyTrackHelper.FileType.ARTICLE.getValue());
                startActivity(intent);
            }
        });

        webview = new WebView(this);
        webview.setWebViewClient(new ReaderWebViewClient());
        webview.setInitialScale(0);

        knowledgeID = getIntent().getStringExtra("knowledgeID");
        viewUrl = getIntent().getStringExtra("viewUrl");
        sourceType = getIntent().getIntExtra("sourceType", -1);
        sendRequest();
        containerView.addView(webview);
        // The content goes in as an HTML string with about:blank as the base URL. A missing
        // content extra would throw at toString(); HtmlPlayExcutor prevents this by refusing empty
        // content.
        webview.loadDataWithBaseURL("about:blank", getIntent()
                .getStringExtra("content").toString(), "text/html", "utf-8", null);
        helper.addPointSystemProgressListener(this);
        // Tracking starts here and again in onResume, which also runs when the activity is first
        // shown.
        helper.start(this, knowledgeID, viewUrl, PointSystemStudyTrackHelper.FileType.ARTICLE);
    }

    private void initView() {
        containerView = (LinearLayout) findViewById(R.id.reader_container);
        commentButton = (ImageView) findViewById(R.id.comment);
        collectButton = (ImageView) findViewById(R.id.collect);
        downloadlinear = (LinearLayout) findViewById(R.id.downloadlinear);
        detailButton = (ImageView) findViewById(R.id.detail);
        reader_bottom = (LinearLayout) findViewById(R.id.reader_bottom);
        preview_tv = (TextView) findViewById(R.id.preview_tv);
        remaintime = (TextView) findViewById(R.id.remaintime);
        studyprogress = (TextView) findViewById(R.id.studyprogress);
        studypoint = (TextView) findViewById(R.id.studypoint);
        studyover = (TextView) findViewById(R.id.studyover);
        commentgetscore = (TextView) findViewById(R.id.commentgetscore);
        trackprevent_layout = (LinearLayout) findViewById(R.id.trackprevent_layout);
        jumptostudy = (TextView) findViewById(R.id.jumptostudy);
        pointsystem_layout = (LinearLayout) findViewById(R.id.pointsystem_layout);
        trackprevent_layout = (LinearLayout) findViewById(R.id.trackprevent_layout);
        progresslayout = (LinearLayout) findViewById(R.id.progresslayout);
        // The download row of the shared layout is hidden for HTML articles.
        downloadlinear.setVisibility(View.GONE);


        commentButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        jumptostudy.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        PointSystemStudyTrackHelper.getHelper().stop(); // 停止文件计时
        App.getDownloadModule().proceedAllwithoutFailed();
        super.onDestroy();
    }

    class ReaderWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView wv, String url) {
            wv.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        // The bottom bar is shown first for any click, then the view id picks the action; an
        // unknown id only shows the bar.
        reader_bottom.setVisibility(View.VISIBLE);
        switch (v.getId()) {
            case R.id.collect:
                collect();
                break;
            case R.id.comment:
                comment();
                break;
            case R.id.detail:
                gotoDetail();
                break;
            case R.id.jumptostudy:
                changeStudyRecord();
                break;
        }
    }

    @Override
    protected void onResume() {
        // 开启计时

        PointSystemStudyTrackHelper
                .getHelper()
                .start(this, knowledgeID, viewUrl, PointSystemStudyTrackHelper.FileType.ARTICLE);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Pairs with the start() in onResume, so tracking pauses whenever the activity leaves the
        // foreground.
        PointSystemStudyTrackHelper.getHelper().pause();
        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every touch-down flips fullscreen, and the up event decides whether that flip is
                // kept.
                downy = ev.getRawY();
                fullscreen = !fullscreen;
                break;
            case MotionEvent.ACTION_UP:
                upy = ev.getRawY();
                // Vertical travel over 100 pixels counts as a scroll: fullscreen is forced off and
                // FullScreenShowOrNot is skipped. Down at y=400 and up at y=550 (150) is a scroll;
                // up at y=450 (50) is a tap that applies the toggle.
                if (Math.abs(upy - downy) > 100) {
                    fullscreen = false;
                    break;
                }
                FullScreenShowOrNot();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }
        // The event always continues to super, so the WebView still scrolls and follows links
        // whatever the toggle did.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void updateLocalRemainStudyHour(String RemainStudyHour) {
        // Guards against updates that arrive before initView has looked up remaintime.
        if (remaintime != null) {
            remaintime.setText(RemainStudyHour);
            // When the remaining-time text is the completion message, progress is shown as 100%
            // whatever value studyprogress held before.
            if (RemainStudyHour.contains("恭喜你已完成")) {
                studyprogress.setText("进度: " + 100 + "%");
            }
        }
    }

    @Override
    protected void startHelper() {
        // Restarts the tracker for this article with the same arguments used in onCreate and
        // onResume.
        PointSystemStudyTrackHelper
                .getHelper()
                .start(this, knowledgeID, viewUrl, PointSystemStudyTrackHelper.FileType.ARTICLE);
    }
}
