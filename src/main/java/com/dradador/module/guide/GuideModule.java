/*
 * Reads the bundled config.xml asset at startup to set the organisation this install is tied to,
 * and supplies the welcome image. `init` must run first: it sets the asset manager and parses
 * config.xml with a pull parser into a `Guide`. A `Guide` with non-empty code and ID is written
 * through `PrefModule`; otherwise only the reset flag is set. `isConfiged` and the org getters
 * then read those stored values. The exam URL, device-binding flag and manager phone live only in
 * memory, set and read by callers.
 */
package com.dradador.module.guide;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Xml;

import com.dradador.common.ImageModule;
import com.dradador.common.PrefModule;
import com.dradador.common.util.StringUtils;
import com.dradador.module.ContextModule;
import com.dradador.module.Global;
import com.dradador.module.Module;
import com.dradador.module.guide.domain.Guide;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 导入模块
 *
 */
public class GuideModule implements Module {
	
	/**
	 * Obtained in the constructor, so they are usable before `init`; `assetManager` stays null
	 * until `init` runs.
	 */
	private PrefModule prefModule;
	private ImageModule imageModule;
	private AssetManager assetManager;
	/**
	 * Plain in-memory values with no persistence; each starts as null or false until its setter is
	 * called.
	 */
	private String examUrl;
	private boolean IsDeviceBinding;
	private String ManagerTel;

	
	/**
	 * Written only by `initConfigAsset`, so `isReset` reports false until `init` has run.
	 */
	private boolean isReset = false;
	
	public GuideModule() {
		prefModule = ContextModule.getPrefModule();
		imageModule = ContextModule.getImageModule();
	}
	
	public void init() {
		// Must be assigned before parsing, since both `initConfigAsset` and `getWelcomeBitmap`
		// open assets through it.
		assetManager = ContextModule.getContext().getAssets();
		initConfigAsset();
	}
	
	public void destroy() {	
	}
	
	public String getGuideSuffix() {
		return Global.getProperty("GUIDE_SUFFIX", ".learnhub.example");
	}
	
	/**
	 * 判断配置是否完整
	 * @return true已配置，false未配置
	 */
	public boolean isConfiged() {
		// Org name is not checked; an empty code or an empty ID alone makes this false.
		return StringUtils.isNotEmpty(getOrgCode()) && StringUtils.isNotEmpty(getOrgID());
	}
	
	/**
	 * 判断是否需要重置
	 */
	public boolean isReset() {
		return isReset;
	}

	public String getOrgCode() {
		return prefModule.getOrgCode();
	}
	public String getOrgID() {
		return prefModule.getOrgID();
	}
	public String getOrgName() {
		return prefModule.getOrgName();
	}
	public void setWelcomeImgUrl(String welcomeImgUrl) {
		prefModule.setWelcomeImgUrlNotEmpty(welcomeImgUrl);
	}
	public void setOrgName(String orgName) {
		prefModule.setOrgNameNotEmpty(orgName);
	}

	/**
	 * 导入配置文件
	 */
	private void initConfigAsset() {
		Guide guide = null;
		try {
			// A missing asset throws, which the empty catch swallows, leaving `guide` null so the
			// reset branch below runs.
			InputStream is = assetManager.open("config.xml");
			if (is != null) {

				XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
				parser.setInput(is, "UTF-8"); // 设置输入流 并指明编码方式
				int eventType = parser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:// 判断当前事件是否为文档开始事件
						break;
					case XmlPullParser.START_TAG:// 判断当前事件是否为标签元素开始事件
						// Each `Config` start tag makes a fresh `Guide`, so with several `Config`
						// elements only fields after the last one survive.
						if (parser.getName().equals("Config")) {// 判断开始标签元素是否是Config
							guide = new Guide();
						} else if (parser.getName().equals("OrgCode")) {
							// `next()` steps onto the element's text event so `getText` returns
							// its content; the loop's own `next()` then moves past it.
							eventType = parser.next();
							guide.OrgCode = parser.getText();
						} else if (parser.getName().equals("OrgID")) {
							eventType = parser.next();
							guide.OrgID = parser.getText();
						} else if (parser.getName().equals("OrgName")) {
							eventType = parser.next();
							guide.OrgName = parser.getText();
						}
						break;
					default:
						break;
					}
					eventType = parser.next();// 进入下一个元素并触发相应事件
				}

			}
		} catch (Exception e) {
		}
		
		// Nothing is saved here, so previously stored org values in prefs are left untouched.
		if (guide == null || StringUtils.isEmpty(guide.OrgCode) || StringUtils.isEmpty(guide.OrgID)) {
			isReset = true;
			return;
		} else {
			// These two codes are still saved but flag a reset; any other non-empty code saves
			// with `isReset` false.
			if ("hz".equals(guide.OrgCode) || "huiz".equals(guide.OrgCode)) {
				isReset = true;
				saveMobileConfig(guide);
			} else {
				isReset = false;
				saveMobileConfig(guide);
			}
		}
	}
	
	/**
	 * 取得启动画面图片
	 * @return 启动画面图片
	 */
	public Bitmap getWelcomeBitmap() {
		// Prefers the image cached for the stored welcome URL, falls back to the bundled
		// welcome.png, and returns null if both fail.
		Bitmap bm = imageModule.getBitmap(prefModule.getWelcomeImgUrl());
		if (bm == null) {
			try {
				InputStream is = assetManager.open("welcome.png");
				if (is != null) 
					bm = BitmapFactory.decodeStream(is);
			} catch (IOException e) {
			}
		}
		return bm;
	}

	/**
	 * 保存导入配置
	 * @param guide
	 */
	public void saveMobileConfig(Guide guide) {
		prefModule.setGuide(guide.OrgID, guide.OrgCode, guide.OrgName);
	}
	
	public void clearMobileConfig() {
		// Empty code and ID make `isConfiged` return false afterwards.
		prefModule.setGuide("","","");
	}

	public String getExamUrl() {
		return examUrl;
	}

	public void setExamUrl(String examUrl) {
		this.examUrl = examUrl;
	}

	public void setDeviceBinding(boolean IsDeviceBinding){
		this.IsDeviceBinding = IsDeviceBinding;
	}
	
	public boolean IsDeviceBinding() {
		return IsDeviceBinding;
	}

	public void setManagerTel(String ManagerTel){
		this.ManagerTel = ManagerTel;
	}

	public String getManagerTel(){
		return ManagerTel;
	}

}
