/*
 * Shows one image from the "Url" Intent extra, loaded with Universal Image Loader, above the
 * shared bottom bar of comment, collect, detail and jump-to-study buttons. init does all the
 * setup: window flags, layout, view binding, reading the knowledgeID/viewUrl/sourceType extras,
 * sendRequest, the click listeners, and then the image load. The download row is hidden. Tapping
 * the content area flips a static fullscreen flag that hides or shows the bottom bar. The loading
 * listener hides the progress bar when the image arrives and shows a toast when loading fails.
 */
package com.dradador.module.play.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dradador.elearning.R;
import com.dradador.module.play.AbsWithButtomLayoutActivity;

public class OpenImageActivity extends AbsWithButtomLayoutActivity implements
        OnClickListener {
    private ImageView image;
    private ProgressBar progress = null;
    /**
     * Static, so the flag is shared by every instance of this activity and keeps its value after
     * one is closed; a new instance's first tap toggles from wherever the previous one left off.
     */
    private static boolean fullscreen = false;
    private FrameLayout contentlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All view setup runs here after super.onCreate, including the window feature request that
        // must precede setContentView.
        init();
    }

    @Override
    public void updateLocalRemainStudyHour(String RemainStudyHour) {
    }

    @Override
    protected void startHelper() {

    }

    public void init() {
        // Window features must be requested before setContentView on the line below; Android
        // rejects a feature request once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.openimagelayout);
        // Looked up through com.dradador.R, not the elearning R used for the other views.
        image = (ImageView) findViewById(com.dradador.R.id.image);
        downloadButton = (ImageView) findViewById(R.id.download);
        commentButton = (ImageView) findViewById(R.id.comment);
        collectButton = (ImageView) findViewById(R.id.collect);
        downloadlinear = (LinearLayout) findViewById(R.id.downloadlinear);
        detailButton = (ImageView) findViewById(R.id.detail);
        contentlayout = (FrameLayout) findViewById(R.id.contentlayout);
        reader_bottom = (LinearLayout) findViewById(R.id.reader_bottom);
        trackprevent_layout = (LinearLayout) findViewById(R.id.trackprevent_layout);
        jumptostudy = (TextView) findViewById(R.id.jumptostudy);
        knowledgeID = getIntent().getStringExtra("knowledgeID");
        viewUrl = getIntent().getStringExtra("viewUrl");
        // Falls back to -1 when the launching Intent carries no sourceType.
        sourceType = getIntent().getIntExtra("sourceType", -1);
        sendRequest();
        commentButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);

        jumptostudy.setOnClickListener(this);
        // The download row is hidden in the image viewer even though its button is bound above.
        downloadlinear.setVisibility(View.GONE);
        // tapping the content toggles the bottom bar
        contentlayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap flips the flag, then the bar is set to match: true hides reader_bottom
                // and false shows it again.
                fullscreen = !fullscreen;
                if (fullscreen) {
                    reader_bottom.setVisibility(View.GONE);
                } else {
                    reader_bottom.setVisibility(View.VISIBLE);
                }
            }
        });
        // Bound before displayImage starts, because the listener's completion callback
        // dereferences it.
        progress = (ProgressBar) findViewById(R.id.progress);
        String Url = getIntent().getStringExtra("Url");
        // An empty URI and a failed load both fall back to the same ic_item_default drawable, so
        // the ImageView never stays blank.
        DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(com.dradador.R.drawable.ic_item_default)
                .showImageOnFail(com.dradador.R.drawable.ic_item_default).build();
        // Loads asynchronously; imageLoadingListener receives the result on the UI side and
        // updates the progress bar or shows a toast.
        ImageLoader.getInstance().displayImage(Url, image, mOptions,
                imageLoadingListener);
    }

    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            Toast.makeText(OpenImageActivity.this, "手机暂不支持，请至Web网站学习!",
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The progress bar is hidden only on a successful load.
            progress.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }

    };

    @Override
    public void onClick(View view) {
        // Routes taps by view id; ids without a case, including the download button, reach default
        // and do nothing.
        switch (view.getId()) {
        case R.id.comment:
            comment();
            break;
        case R.id.collect:
            collect();
            break;
        case R.id.detail:
            gotoDetail();
            break;
        case R.id.jumptostudy:
            changeStudyRecord();
            break;
        default:
            break;
        }
    }

}
