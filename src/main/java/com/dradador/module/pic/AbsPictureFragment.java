/*
 * Lets a subclass obtain a cropped picture. init builds a popup offering the camera or the
 * gallery, and onClick launches the chosen app. onActivityResult forwards that app's result to
 * CutHeadPicActivity and then passes the cropped path to clipsuccess. mView must be set before
 * init, and init must run before picWindowVisvible or onClick, because all of them use picWindow.
 */
package com.dradador.module.pic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.main.BaseFragment;
import com.dradador.module.setting.headpic.CutHeadPicActivity;
import com.dradador.module.setting.headpic.HeadActivity;

import java.io.File;

/**
 * 选择并裁剪图片的Fragment：弹出“拍照/从相册选择/取消”窗口，选好的图片交给CutHeadPicActivity裁剪，
 * 裁剪完成后回调clipsuccess(图片路径)。
 */
public abstract class AbsPictureFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Must differ from HeadActivity.fromLocal and fromCamare, since onActivityResult branches on
	 * the request code.
	 */
	private static final int REQUEST_CUT = 2;

	protected View mView;
	private PopupWindow picWindow;
	/** 拍照保存的路径，相机不返回数据，在onActivityResult中再读取 */
	private String captureFilePath;

	/**
	 * 初始化选择图片窗口，需在mView赋值后调用
	 */
	protected void init() {
		View content = LayoutInflater.from(getActivity()).inflate(R.layout.changeheadimage, null);
		content.findViewById(R.id.fromcamera).setOnClickListener(this);
		content.findViewById(R.id.fromlocal).setOnClickListener(this);
		content.findViewById(R.id.undo).setOnClickListener(this);
		// A focusable, full-screen popup, so taps and the back key go to it rather than to the
		// fragment.
		picWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// 有背景时返回键可关闭窗口
		picWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 显示或隐藏选择图片窗口
	 */
	protected void picWindowVisvible() {
		if (picWindow.isShowing()) {
			picWindow.dismiss();
		} else {
			picWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		// Dismissed first, so the popup closes whichever button was pressed, including cancel,
		// which takes the default branch.
		picWindow.dismiss();
		switch (v.getId()) {
		case R.id.fromcamera:
			// Every capture reuses the same file name, so each new photo overwrites the previous
			// one.
			File imageFile = new File(App.getFileModule().getExternalDir("headpic"), "capture.jpg");
			captureFilePath = imageFile.getAbsolutePath();
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
			startActivityForResult(camera, HeadActivity.fromCamare);
			break;
		case R.id.fromlocal:
			Intent local = new Intent(Intent.ACTION_GET_CONTENT);
			local.setType("image/*");
			startActivityForResult(local, HeadActivity.fromLocal);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result at any step ends the flow without calling clipsuccess.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		Intent intent = new Intent(getActivity(), CutHeadPicActivity.class);
		// The gallery returns its image as the Uri in data, while the camera wrote to
		// captureFilePath, so only the camera branch passes a path to the crop screen.
		if (requestCode == HeadActivity.fromLocal && data != null) {
			intent.setData(data.getData());
			intent.putExtra("from", HeadActivity.fromLocal);
			startActivityForResult(intent, REQUEST_CUT);
		} else if (requestCode == HeadActivity.fromCamare) {
			intent.putExtra("from", HeadActivity.fromCamare);
			intent.putExtra("path", captureFilePath);
			startActivityForResult(intent, REQUEST_CUT);
		} else if (requestCode == REQUEST_CUT && data != null) {
			clipsuccess(data.getStringExtra("path"));
		}
	}

	/**
	 * 图片裁剪完成
	 * 
	 * @param picPath 裁剪后图片的路径
	 */
	public abstract void clipsuccess(String picPath);
}
