/*
 * Generic document reader: a subclass supplies the DecodeService, and onCreate builds the zoom,
 * decoding-progress and current-page models, wraps them in a DocumentView, opens the Intent's data
 * URI and places the view in the inflated reader layout. initView also starts point-system
 * tracking through the helper and makes it the page-change listener. Page changes are debounced
 * through the handler: one second after the last change, a page toast appears and the zero-based
 * page index is saved in SharedPreferences under knowledgeID, and the next launch restores that
 * page. The "learned" button sends an IlearnedRequest whose success or failure comes back to the
 * same handler.
 */
package com.dradador.module.play.pdf;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.download.DownloadItem;
import com.dradador.module.play.AbsWithButtomLayoutActivity;
import com.dradador.module.play.studyprocess.CommentDialog;
import com.dradador.module.play.studyprocess.PointSystemStudyTrackHelper;
import com.dradador.module.play.studyprocess.PointSystemStudyTrackHelper.FileType;
import com.dradador.module.play.studyprocess.pointsystem.PDFPageChangeListener;
import com.dradador.module.play.studyprocess.pointsystem.request.IlearnedRequest;
import com.dralaren.document.DecodeService;
import com.dralaren.document.DocumentView;
import com.dralaren.document.GoToPageDialog;
import com.dralaren.document.ViewerPreferences;
import com.dralaren.document.events.CurrentPageListener;
import com.dralaren.document.events.DecodingProgressListener;
import com.dralaren.document.models.CurrentPageModel;
import com.dralaren.document.models.DecodingProgressModel;
import com.dralaren.document.models.ZoomModel;

public abstract class BaseViewerActivity extends AbsWithButtomLayoutActivity
		implements DecodingProgressListener, CurrentPageListener,
		OnClickListener {
	/**
	 * Used both as the options-menu item id and as the dialog id, so selecting the item opens the
	 * go-to-page dialog.
	 */
	private static final int DIALOG_GOTO = 0;
	
	/**
	 * Message code for the delayed page toast; it shares one switch with the IlearnedRequest
	 * result codes, so it must not equal them.
	 */
	private static final int UPDATEPAGEINDEX = 2135;

	private LinearLayout containerView;
	private DocumentView documentView;
	private CurrentPageModel currentPageModel;
	private DecodeService decodeService;
	private Toast pageNumberToast;
	private ViewerPreferences viewerPreferences;
	/**
	 * Stays null until initView assigns the helper, so page changes fired earlier are not
	 * forwarded.
	 */
	private PDFPageChangeListener pageChangeListener = null;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATEPAGEINDEX:
				String pageText = (String) msg.obj;
				pageNumberToast = Toast.makeText(BaseViewerActivity.this, pageText, Toast.LENGTH_SHORT);
				pageNumberToast.setGravity(Gravity.RIGHT | Gravity.TOP, 0, 0);
		        pageNumberToast.show();
		        int pageIndex = msg.arg1;
		        // The saved value is the zero-based index carried in arg1, which is what
		        // showLastStudyPageIndex passes back to the page model.
		        saveLastStudyIndex(pageIndex);
		        
				break;
			case IlearnedRequest.Ilearned_SUCCESS: // "learned" request succeeded
				PointSystemStudyTrackHelper helper = PointSystemStudyTrackHelper.getHelper();
				// A confirmed "learned" marks the item complete locally (100% schedule, no hours
				// left) and restarts tracking, then swaps the finish button for the comment
				// prompt.
				helper.setStudySchedule(100.0f);
				helper.setSurplusStudyHours(0);
				PointSystemStudyTrackHelper.getHelper().start(BaseViewerActivity.this, knowledgeID, viewUrl, FileType.PDF);
				studyover.setVisibility(View.GONE);
				commentgetscore.setVisibility(View.VISIBLE);
				break;
			case IlearnedRequest.Ilearned_FAILED: // "learned" request failed
				Toast.makeText(BaseViewerActivity.this, "更新进度失败", Toast.LENGTH_SHORT).show();
				// Re-enables the button that the click listener disabled, so the user can retry.
				studyover.setEnabled(true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView further down, as Android requires.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The service must exist before the DocumentView is wired to it a few lines below.
		initDecodeService();

		final ZoomModel zoomModel = new ZoomModel();
		final DecodingProgressModel progressModel = new DecodingProgressModel();
		progressModel.addEventListener(this);
		currentPageModel = new CurrentPageModel();
		currentPageModel.addEventListener(this);
		try {
			documentView = new DocumentView(this, zoomModel, progressModel,
					currentPageModel);
		} catch (Exception e) {
			// finish() does not stop onCreate, so it returns here as the failed open below does.
			Toast.makeText(App.getContext(), "打开文档失败！", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// Zoom changes are delivered straight to the DocumentView so it can re-layout.
		zoomModel.addEventListener(documentView);

		documentView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		decodeService.setContentResolver(getContentResolver());
		decodeService.setContainerView(documentView);
		documentView.setDecodeService(decodeService);

		try {
			// The document comes from the launching Intent's data URI; any failure to open it ends
			// the activity.
			decodeService.open(getIntent().getData());
		} catch (Exception e) {
			Toast.makeText(App.getContext(), "打开文档失败！", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		viewerPreferences = new ViewerPreferences(this);
		FrameLayout frameLayout = createMainContainer();
		frameLayout.addView(documentView);
		// Extras must be read before initView, which starts tracking with knowledgeID and viewUrl.
		iniIntentData();
		View v = initView();
		// containerView is assigned only inside initView, so this must come after that call.
		containerView.addView(frameLayout);
		setContentView(v);
		try {
			documentView.checkPdf();
			documentView.showDocument();
		} catch (Exception e1) {
			Toast.makeText(App.getContext(), "打开文档失败！", Toast.LENGTH_LONG).show();
			finish();
		}
		viewerPreferences.addRecent(getIntent().getData());

		// Also assigns laststudyindexpref. Handler messages cannot run until onCreate returns, so
		// the preference is set before any delayed save uses it.
		showLastStudyPageIndex();
	}

	private SharedPreferences laststudyindexpref = null;
	private static final String laststudyindexPreferences = "laststudyindexpref";

	private void showLastStudyPageIndex() {
		laststudyindexpref = this.getSharedPreferences(
				laststudyindexPreferences, Context.MODE_PRIVATE);
		// Keyed by knowledgeID, so each item has its own page; an item with no saved entry opens
		// at page 0.
		int lastpageindex = laststudyindexpref.getInt(knowledgeID, 0);
		currentPageModel.setCurrentPageIndex(lastpageindex);
	}

	private void iniIntentData() {
		knowledgeID = getIntent().getStringExtra("knowledgeID");
		viewUrl = getIntent().getStringExtra("viewUrl");
		sourceType = getIntent().getIntExtra("sourceType", -1);
	}

	private View initView() {
		View v = getLayoutInflater().inflate(R.layout.reader_activity, null);
		reader_bottom = (LinearLayout) v.findViewById(R.id.reader_bottom);
		containerView = (LinearLayout) v.findViewById(R.id.reader_container);
		commentButton = (ImageView) v.findViewById(R.id.comment);
		collectButton = (ImageView) v.findViewById(R.id.collect);
		downloadButton = (ImageView) v.findViewById(R.id.download);
		detailButton = (ImageView) v.findViewById(R.id.detail);
		preview_tv = (TextView) v.findViewById(R.id.preview_tv);
		remaintime = (TextView) v.findViewById(R.id.remaintime);
		studyprogress = (TextView) v.findViewById(R.id.studyprogress);
		studypoint = (TextView) v.findViewById(R.id.studypoint);
		studyover = (TextView) v.findViewById(R.id.studyover);
		commentgetscore = (TextView) v.findViewById(R.id.commentgetscore);
		pointsystem_layout = (LinearLayout) v
				.findViewById(R.id.pointsystem_layout);
		trackprevent_layout = (LinearLayout) v
				.findViewById(R.id.trackprevent_layout);
		jumptostudy = (TextView) v.findViewById(R.id.jumptostudy);
		progresslayout = (LinearLayout) v.findViewById(R.id.progresslayout);
		studyover.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IlearnedRequest request = new IlearnedRequest(knowledgeID,
						viewUrl, handler);
				request.start();
				// Disabled until the request finishes, which keeps repeated taps from sending
				// duplicate requests.
				studyover.setEnabled(false);
			}
		});

		commentgetscore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaseViewerActivity.this,
						CommentDialog.class);
				intent.putExtra("IsCommented", helper.IsCommented());
				intent.putExtra("knowledgeID", knowledgeID);
				intent.putExtra("viewUrl", viewUrl);
				intent.putExtra("fileType", FileType.PDF.getValue());
				startActivity(intent);
			}
		});
		// a tap without vertical drag toggles fullscreen
		documentView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downy = event.getY();
					fullscreen = !fullscreen;
					break;
				case MotionEvent.ACTION_UP:
					upy = event.getY();
					if (Math.abs(upy - downy) > 10) {
						fullscreen = false;
					} else {
						FullScreenShowOrNot();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				}
				// Returning false leaves the event unconsumed, so DocumentView still receives it
				// for scrolling and zooming.
				return false;
			}
		});
		commentButton.setOnClickListener(this);
		collectButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		detailButton.setOnClickListener(this);
		jumptostudy.setOnClickListener(this);
		helper.addPointSystemProgressListener(this);
		helper.start(this, knowledgeID, viewUrl, FileType.PDF);
		// The helper gets page numbers from currentPageChanged only after this assignment.
		pageChangeListener = helper;
		return v;
	}

	@Override
	protected void onResume() {
		// Re-evaluated on each resume, so the download button reflects the download module's
		// current entry.
		showView();
		super.onResume();
	}

	public void decodingProgressChanged(final int currentlyDecoding) {
		runOnUiThread(new Runnable() {
			public void run() {
				getWindow()
						.setFeatureInt(
								Window.FEATURE_INDETERMINATE_PROGRESS,
								currentlyDecoding == 0 ? 10000
										: currentlyDecoding);
			}
		});
	}

	public void currentPageChanged(int pageIndex) {
		// Dropping the pending message restarts the one-second delay, so fast paging yields one
		// toast and one save for the last page. For example, index 4 of 20 pages gives "5/20",
		// with 4 saved.
		handler.removeMessages(UPDATEPAGEINDEX);
		String pageText = (pageIndex + 1) + "/" + decodeService.getPageCount();
		if(pageChangeListener!=null){
			// The listener receives a one-based page number, while the saved index stays
			// zero-based.
			pageChangeListener.pageChange(pageIndex+1);
		}
		Message msg = new Message();
		msg.what = UPDATEPAGEINDEX;
		msg.obj = pageText;
		msg.arg1 = pageIndex;
		handler.sendMessageDelayed(msg, 1000);
	}

	private FrameLayout createMainContainer() {
		return new FrameLayout(this);
	}

	protected abstract DecodeService createDecodeService();

	private void initDecodeService() {
		// Creates the service only once, even if this is called again.
		if (decodeService == null) {
			decodeService = createDecodeService();
		}
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		// The decode service is released here; it is unusable afterwards.
		decodeService.recycle();
		decodeService = null;
		super.onDestroy();
	}

	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		switch (id) {
		case DIALOG_GOTO:
			dialog = new GoToPageDialog(this, documentView, decodeService);
			break;
		default:
			// Any id other than DIALOG_GOTO yields no dialog.
			dialog = null;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, DIALOG_GOTO, 0, "跳转到页");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu item id is passed directly as the dialog id.
		showDialog(item.getItemId());
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.comment:
			comment();
			break;
		case R.id.download:
			download();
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

	private void showView() {
		DownloadItem item = App.getDownloadModule().getItem(knowledgeID);
		// The download button is disabled only when the download module has an entry for this item
		// whose show field is 0; otherwise its state is left as it is.
		if (item != null && item.show == 0) {
			downloadButton.setEnabled(false);
		}
	}

	private void saveLastStudyIndex(int index) {
		// commit writes synchronously on the UI thread, and its result is not checked.
		laststudyindexpref.edit().putInt(knowledgeID, index).commit();
	}

	@Override
	public void updateLocalRemainStudyHour(String RemainStudyHour) {
		if(remaintime != null){
			remaintime.setText(RemainStudyHour);
			// Text containing the completion phrase also forces the progress label to 100%.
			if(RemainStudyHour.contains("恭喜你已完成")){
				studyprogress.setText("进度: " + 100 + "%");
			}
		}
	}

	@Override
	protected void startHelper() {
		PointSystemStudyTrackHelper.getHelper().start(this, knowledgeID,
				viewUrl, FileType.PDF);
	}

}
