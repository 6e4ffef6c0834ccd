/*
 * Base list adapter backed by mList that sets up shared helpers, image-loading options with a
 * default cover, a progress dialog and swipe-to-reveal row handling. onSlide keeps at most one row
 * slid open: opening another row shrinks the previous one. An opened row also schedules its own
 * shrink one second later through shrinkHandler. Subclasses supply getView. ImgOnClickListener
 * opens the image preview at the index of the tapped image.
 */
package com.dradador.module.base;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.handmark.pulltorefresh.library.slidedelete.SlideView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dradador.R;
import com.dradador.module.askbar.ImgPreviewActivity;
import com.dradador.module.common.DownloadHelper;
import com.dradador.module.common.KnowledgeConstants;
import com.dradador.module.common.KnowledgeInfoProvider;
import com.dradador.module.play.PlayKnowledgeListHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽象Adapter，实现了滑动显示下载操作
 * 
 * 
 */
public abstract class AbsAdapter<T> extends BaseAdapter implements
        SlideView.OnSlideListener {

    protected Handler mHandler = null;

    protected Context mContext = null;
    protected LayoutInflater mInflater = null;
    /**
     * setList stores the given reference rather than a copy, so with AbsFragment the adapter and
     * the fragment share one ArrayList.
     */
    protected List<T> mList = new ArrayList<T>();
    protected KnowledgeInfoProvider mProvider = null;
    protected PlayKnowledgeListHelper mHelper = null;
    protected DownloadHelper mDownloadHelper = null;

    protected DisplayImageOptions mOptions = null;
    protected ImageLoader mLoader = null;
    
    
    /**
     * This listener is kept for subclasses to attach to their row views and is set through
     * setDetailClickListener.
     */
    protected View.OnClickListener detailClickListener;
    
    public void setDetailClickListener(View.OnClickListener l){
        this.detailClickListener=l;
    }

    /**
     * Created by initLoadingView from the constructor, so dismissLoadingView can rely on it being
     * non-null.
     */
    private ProgressDialog mProgress = null;

    public AbsAdapter(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;

        mInflater = LayoutInflater.from(mContext);
        mProvider = KnowledgeInfoProvider.getInstance();
        mHelper = new PlayKnowledgeListHelper(mContext);
        mDownloadHelper = DownloadHelper.getDownloadHelper();

        // initLoadingView uses mContext, so it must run after mContext is assigned.
        initLoadingView();

        mLoader = ImageLoader.getInstance();
        // 该DisplayImageOptions用于缓存文档封面图像
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_item_default)
                .showImageOnFail(R.drawable.ic_item_default).build();
    }

    public void dismissLoadingView() {
        mProgress.dismiss();
    }

    public void initLoadingView() {
        // Theme 0 uses the context's default dialog theme.
        mProgress = new ProgressDialog(mContext, 0);
        mProgress.setIndeterminate(true);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage("请稍后...");
        mProgress.setCanceledOnTouchOutside(false);
    }

    public void setList(List<T> list) {
        // Passing null makes getCount throw NullPointerException on the next layout.
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView,
            ViewGroup parent);

    /**
     * Delay in milliseconds before a slid-open row closes by itself.
     */
    private static final long DURATIONOFSLIDEVIEW = 1000;
    private static final int WHAT_SHRINKITEM = 1;

    private SlideView mLastSlideViewWithStatusOn;

    @SuppressLint("HandlerLeak")
    private Handler shrinkHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case WHAT_SHRINKITEM:
                if (mLastSlideViewWithStatusOn != null) {
                    // This shrinks whichever row is recorded as open when the message fires, not
                    // necessarily the row that scheduled it.
                    mLastSlideViewWithStatusOn.shrink();
                }
                break;
            }
        };
    };

    @Override
    public void onSlide(View view, int status) {
        // When a different row reports a slide, the old open row is closed and its pending shrink
        // is dropped. If row A opens at 0 s and row B at 0.8 s, A's message would otherwise fire
        // at 1.0 s and close B after only 0.2 s.
        if (mLastSlideViewWithStatusOn != null
                && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
            shrinkHandler.removeMessages(WHAT_SHRINKITEM);
        }

        // 2：滑开状态
        if (status == 2) {
            mLastSlideViewWithStatusOn = (SlideView) view;
            mLastSlideViewWithStatusOn.setCurrentState(2);
            shrinkHandler.sendEmptyMessageDelayed(WHAT_SHRINKITEM,
                    DURATIONOFSLIDEVIEW);
        }
    }

    /**
     * 判断文件类型是否属于以下不支持的格式
     */
    protected boolean unsurportTypeOrNot(int fileType) {
        // Only the six listed types return true; every other type, including unknown values,
        // returns false.
        boolean unsupported = false;
        switch (fileType) {
        case KnowledgeConstants.FileType.Zip:
        case KnowledgeConstants.FileType.Problem:
        case KnowledgeConstants.FileType.InteractionCourse:
        case KnowledgeConstants.FileType.ScormCourse:
        case KnowledgeConstants.FileType.Exam:
        case KnowledgeConstants.FileType.OnlineCourse:
            unsupported = true;
            break;
        }
        return unsupported;
    }

    /**
     * Maps a tapped view to an attachment by position: resId.get(i) is the view id that shows
     * attachs.get(i).
     */
    public class ImgOnClickListener implements View.OnClickListener {
        private List<Integer> resId;
        private List<String> attachs;

        public ImgOnClickListener(List<Integer> resId, List<String> attachs) {
            this.resId = resId;
            this.attachs = attachs;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, ImgPreviewActivity.class);
            // The cast requires attachs to be an ArrayList at runtime; any other List
            // implementation throws ClassCastException here.
            intent.putStringArrayListExtra("urls", (ArrayList<String>) attachs);
            // The loop stops at the shorter of the two lists. With resId [id1, id2], tapping the
            // view with id2 starts the preview with index 1.
            for (int i = 0; i < attachs.size() && i < resId.size(); i++) {
                if (v.getId() == resId.get(i)) {
                    intent.putExtra("index", i);
                    mContext.startActivity(intent);
                }
            }
        }

    }
}
