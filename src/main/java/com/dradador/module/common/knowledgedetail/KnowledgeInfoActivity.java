/*
 * Detail screen for one knowledge item. init reads the intent extras, shows a loading dialog,
 * builds two or three tab pages from knowledgeType and fileType, and wires the bottom buttons.
 * sendRequest fetches the detail, and the handler stores it, stamps it with viewUrl and
 * SourceType, sets button states through showDate and pushes it to KnowledgeInfoProvider, from
 * which the tab pages read the same object. The three buttons start a download, open
 * CommentActivity, or send an add-to-favourite request whose reply comes back to the same handler.
 */
package com.dradador.module.common.knowledgedetail;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dradador.android.widget.SwipeViewPager;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.base.AbsActivity;
import com.dradador.module.common.DownloadHelper;
import com.dradador.module.common.KnowledgeConstants;
import com.dradador.module.common.KnowledgeInfoProvider;
import com.dradador.module.common.knowledgedetail.domain.KnowledgeInfo;
import com.dradador.module.common.knowledgedetail.request.AddToMyFavoriteRequest;
import com.dradador.module.common.knowledgedetail.request.GetKnowledgeInfoRequest;
import com.dradador.module.common.publishcomment.CommentActivity;
import com.dradador.module.download.DownloadItem;
import com.dradador.module.main.BaseFragment;
import com.viewpagerindicator.TabPageIndicator;

@SuppressLint("HandlerLeak")
public class KnowledgeInfoActivity extends AbsActivity implements
		View.OnClickListener, DownloadHelper.DownloadOrnotListener {
	private ImageView mystudy_detail_downloadknowledge, mystudy_detail_comment,
			mystudy_detail_collect;
	private KnowledgeInfo knowledgeInfo;
	private String id, viewUrl, name;
	private ProgressDialog progress;
	private int SourceType;
	private LinearLayout detailradiogroup_bottom,linear_download;
	private int  knowledgeType;
	private int fileType;

	/**
	 * Built with the activity on the UI thread, so request replies handled here can touch views
	 * directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 获取知识详情
			case GetKnowledgeInfoRequest.GETKNOWLEDGEINFO_SUCCESS:
				knowledgeInfo = (KnowledgeInfo) msg.obj;
				if(knowledgeInfo!=null){
				// viewUrl and SourceType come from the intent and are copied onto the shared
				// object, so the download item and the introduce page's play button can pass them
				// on.
				knowledgeInfo.viewUrl = viewUrl;
				knowledgeInfo.sourceType=SourceType;
				if (knowledgeInfo != null
						&& knowledgeInfo.KnowledgeType==KnowledgeConstants.KnowledgeType.Course
						&& knowledgeInfo.FileType==KnowledgeConstants.FileType.CoursePackage) {
					// A course package loses the whole download row, not just the disabled button
					// that showDate gives other types.
					linear_download.setVisibility(View.GONE);
				}
				showDate();
				// Notified after showDate, so the pages registered as listeners can read this
				// object back from the provider.
				KnowledgeInfoProvider.getInstance().notifyAll(knowledgeInfo);
				progress.dismiss();
				}
				break;
			// Code -10 shows a fixed no-permission-or-not-found message instead of the reply text,
			// and hides the bottom bar so no button acts without a detail.
			case -10:
				String errormsg = (String) msg.obj;
				errormsg = "您没有权限或数据不存在!";
				Toast.makeText(KnowledgeInfoActivity.this, errormsg,
						Toast.LENGTH_SHORT).show();
				detailradiogroup_bottom.setVisibility(View.GONE);
				progress.dismiss();
				break;

			// Code -18 shows the network error string and hides the bottom bar in the same way.
			case -18:
				Toast.makeText(KnowledgeInfoActivity.this, R.string.error_network,
						Toast.LENGTH_SHORT).show();
				detailradiogroup_bottom.setVisibility(View.GONE);
				progress.dismiss();
				break;
			// On success the server's text is shown and collect is disabled, so the item is not
			// added twice; on failure the button stays enabled for a retry.
			case AddToMyFavoriteRequest.ADDTOMYFAVORITE_RESULT:
				String message = (String) msg.obj;
				mystudy_detail_collect.setEnabled(false);
				Toast.makeText(KnowledgeInfoActivity.this, message,
						Toast.LENGTH_SHORT).show();
				break;
			case AddToMyFavoriteRequest.ADDTOMYFAVORITE_FAILED:
				String favoritemsg = (String) msg.obj;
				Toast.makeText(KnowledgeInfoActivity.this, favoritemsg,
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	public Handler getHandler() {
		return handler;
	}
	@Override
	protected void onResume() {
		DownloadHelper.getDownloadHelper().addDownloadOrnotListener(this);
		// Re-reads the download module's item on every return, so the button matches the current
		// download state; before the first detail arrives it does nothing.
		showDate();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * collect is only ever disabled here, never re-enabled. download is enabled unless a stored
	 * item has show 0 or the file type is one of the seven listed types. For example, an item with
	 * show 1 and a video-like type leaves it enabled.
	 */
	private void showDate() {
		// 判断是否已经加入收藏
		if (knowledgeInfo!=null && knowledgeInfo.IsMyFavourite == true) {
			mystudy_detail_collect.setEnabled(false);
		}
		if (knowledgeInfo != null) {
			DownloadItem item = App.getDownloadModule().getItem(
					knowledgeInfo.ID);
			// show 0 marks an item handed to the downloader, since clickDownload sets it before
			// begin. An item with show 1 can be started again.
			if (item != null && item.show == 0) {
				mystudy_detail_downloadknowledge.setEnabled(false);
			}else{
				mystudy_detail_downloadknowledge.setEnabled(true);
			}
			// Checked after the item state, so these types end up disabled whatever the download
			// module holds.
			if (knowledgeInfo.FileType==KnowledgeConstants.FileType.Article || knowledgeInfo.FileType==KnowledgeConstants.FileType.InteractionCourse|| knowledgeInfo.FileType==KnowledgeConstants.FileType.ScormCourse||knowledgeInfo.FileType==KnowledgeConstants.FileType.Exam||
					knowledgeInfo.FileType==KnowledgeConstants.FileType.Zip || knowledgeInfo.FileType==KnowledgeConstants.FileType.Problem
							||knowledgeInfo.FileType==KnowledgeConstants.FileType.Audio) {
				mystudy_detail_downloadknowledge.setEnabled(false);
			}
		}
	}

	private void initView() {
		mystudy_detail_comment = (ImageView) findViewById(R.id.mystudy_detail_comment);
		mystudy_detail_collect = (ImageView) findViewById(R.id.mystudy_detail_collect);
		mystudy_detail_downloadknowledge = (ImageView) findViewById(R.id.mystudy_detail_downloadknowledge);
		detailradiogroup_bottom = (LinearLayout) findViewById(R.id.detailradiogroup_bottom);
		linear_download= (LinearLayout) findViewById(R.id.linear_download);
		mystudy_detail_comment.setOnClickListener(this);
		mystudy_detail_collect.setOnClickListener(this);
		mystudy_detail_downloadknowledge.setOnClickListener(this);
		// Download builds its item from the detail, so it stays off until showDate has one.
		mystudy_detail_downloadknowledge.setEnabled(false);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mystudy_detail_downloadknowledge:
			// 点击下载
			clickDownload();
			break;
		case R.id.mystudy_detail_comment:
			comment();
			break;
		case R.id.mystudy_detail_collect:
			collect();
			break;
		}
	}
	/**
	 * Looks up by the intent id, and a new item records that id and knowledgeInfo.ID separately.
	 * An existing item with show 1 is reset to 0. In both cases the size is refreshed from
	 * PageSize before begin, and the outcome arrives through confirmDownload via the listener
	 * added in onResume.
	 */
	private void clickDownload() {
		DownloadItem item = App.getDownloadModule().getItem(id);
		if(item==null){
			item = new DownloadItem(id, knowledgeInfo.ID, KnowledgeConstants.RECORDTYPE_KNOWLEDGE,
					knowledgeInfo.KnowledgeType, knowledgeInfo.FileType, knowledgeInfo.KnowledgeFileUrl,
					knowledgeInfo.Title, knowledgeInfo.ImageUrl, knowledgeInfo.HttpServerFilePath, 
					knowledgeInfo.Title, knowledgeInfo.CreateDate, knowledgeInfo.CreateUserName, 
					knowledgeInfo.viewUrl, knowledgeInfo.sourceType, knowledgeInfo.Content);
			item.show=0;
		}else{
			if(item.show == 1){
				item.show=0;
			}
		}
		item.fileSize = knowledgeInfo.PageSize;
		DownloadHelper.getDownloadHelper().begin(this, item, false);
	}
	private void collect() {
		// 点击添加到收藏
		AddToMyFavoriteRequest request = new AddToMyFavoriteRequest(
				"AddToMyFavorite", viewUrl, handler);
		request.start();
	}

	private void comment() {
		// 点击评论按钮
		Intent intent = new Intent(this, CommentActivity.class);
		// The comment screen gets the same id, viewUrl and SourceType this screen received.
		intent.putExtra("id", id);
		intent.putExtra("viewUrl", viewUrl);
		intent.putExtra("SourceType", SourceType);
		
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the provider notified from the handler and with the listener added in
		// onResume.
		KnowledgeInfoProvider.getInstance().destroy();
		DownloadHelper.getDownloadHelper().removeDownloadOrnotListener();
		super.onDestroy();
	}

	// 发送请求
	public void sendRequest() {
		// Called by KnowledgeInfoIntroduceFragment on each of its resumes; the reply goes to
		// handler.
		GetKnowledgeInfoRequest request = new GetKnowledgeInfoRequest(id,
				viewUrl, handler);
		request.start();
	}

	protected void iniProgress() {
		// Shown before the layout is set and dismissed only by the handler's reply cases.
		progress = new ProgressDialog(this, 0);
		progress.setIndeterminate(true);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage("加载中...");
		progress.setCanceledOnTouchOutside(false);
		progress.show();
	}

	@Override
	public void init() {
		// Order matters. Extras must be read before getTabs and getFragments branch on
		// knowledgeType and fileType, and before mTitle takes name. initView must follow
		// setContentView so findViewById finds the buttons.
		iniProgress();
		getIncomeData();
		setContentView(R.layout.mystudy_detailactivity);
		mIndicator = (TabPageIndicator) findViewById(com.dradador.R.id.viewpager_indicator);
		mPager = (SwipeViewPager) findViewById(com.dradador.R.id.viewpager);
		mAdapter = new AbsPagerAdapter(getSupportFragmentManager());
		getTabs();
		getFragments();
		mPager.setSwipeEnabled(true);
		mPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mPager);
		mTitle = name;
		initActionbar();
		setTitle(mTitle);
		initView();
	}

	// 获取传递过来的数据
	private void getIncomeData() {
		name = getIntent().getStringExtra("name");
		id = getIntent().getStringExtra("id");
		viewUrl = getIntent().getStringExtra("viewUrl");
		// Missing extras become -1.
		knowledgeType = getIntent().getIntExtra("KnowledgeType", -1);
		fileType = getIntent().getIntExtra("FileType", -1);
		SourceType= getIntent().getIntExtra("SourceType", -1);
	}
	private void getFragments() {
		// Pages must line up index by index with getTabs. A course package gives lessons,
		// introduce and comments; a screen course gives ScreenCourseLessonFragement, introduce and
		// comments; anything else gives introduce and comments.
		if (knowledgeType == KnowledgeConstants.KnowledgeType.Course) {
			if (fileType==KnowledgeConstants.FileType.CoursePackage || fileType==KnowledgeConstants.FileType.ScreenCourse) {
				mFragments = new BaseFragment[3];
				mFragments[1] = new KnowledgeInfoIntroduceFragment();
				if(fileType==KnowledgeConstants.FileType.CoursePackage)  mFragments[0] = new PackageCourseLessonsFragment();//fileType==12 包课程
				else if (fileType==KnowledgeConstants.FileType.ScreenCourse) mFragments[0]= new ScreenCourseLessonFragement();
				mFragments[2] = new KnowledgeCommentFragment(id);
				return;
			} else {
				mFragments = new BaseFragment[2];
			}
		} else {
			mFragments = new BaseFragment[2];
		}

		mFragments[0] = new KnowledgeInfoIntroduceFragment();
		mFragments[1] = new KnowledgeCommentFragment(id);
	}

	/**
	 * The titles follow the same branches: knowledge list or reference material first for the
	 * three-page cases, then introduction and evaluation.
	 */
	private void getTabs() {
		if (knowledgeType == KnowledgeConstants.KnowledgeType.Course) {
			if (fileType==KnowledgeConstants.FileType.CoursePackage || fileType==KnowledgeConstants.FileType.ScreenCourse) {
				mTabs = new String[3];
				mTabs[1] = "知识介绍";
				
				if(fileType==KnowledgeConstants.FileType.CoursePackage) mTabs[0] = "知识列表"; else if (fileType==KnowledgeConstants.FileType.ScreenCourse) mTabs[0] = "参考资料";
				mTabs[2] = "知识评价";
				return;
			} else {
				mTabs = new String[2];
			}
		} else {
			mTabs = new String[2];
		}
		mTabs[0] = "知识介绍";
		mTabs[1] = "知识评价";
	}
	/**
	 * Only a confirmed download changes the screen: it shows the queued toast and disables the
	 * button. false leaves the button as it was.
	 */
	@Override
	public void confirmDownload(boolean isdownload) {
		if (isdownload) {
			Toast.makeText(KnowledgeInfoActivity.this, "已经添加到下载队列", Toast.LENGTH_LONG).show();
			mystudy_detail_downloadknowledge.setEnabled(false);
		}
	}
}
