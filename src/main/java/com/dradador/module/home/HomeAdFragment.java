/*
 * Shows one page of the home ad carousel and opens the ad by type when it is tapped. The Ad's
 * image is drawn with home_top as the default. A link ad opens AdLinkActivity with AdBody as the
 * URL, and an HTML ad opens AdHtmlActivity with AdBody as the body. A knowledge ad parses AdBody
 * as Knowledge JSON and hands it to PlayKnowledgeListHelper, and any other type does nothing on
 * tap.
 */
package com.dradador.module.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dradador.common.ImageModule;
import com.dradador.common.util.JsonUtils;
import com.dradador.common.util.StringUtils;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.common.KnowledgeConstants;
import com.dradador.module.findknowledge.domain.Knowledge;
import com.dradador.module.home.domain.Ad;
import com.dradador.module.main.BaseFragment;
import com.dradador.module.play.PlayKnowledgeListHelper;

@SuppressLint("HandlerLeak")
public class HomeAdFragment extends BaseFragment {

	private ImageView ivContent;
	private LayoutInflater layoutInflater;
	/**
	 * Starts as an empty Ad so the field is not null even if setAd is not called, while
	 * HomeFragment's adapter calls setAd before returning the page.
	 */
	private Ad ad = new Ad();
	private Context activity;
	private ImageModule imageModule = App.getImageModule();

	public void setAd(Ad ad) {
		this.ad = ad;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept because the click listener runs later and needs a Context to start activities.
		activity = getActivity();
		layoutInflater = inflater;
		ivContent = (ImageView) layoutInflater.inflate(R.layout.home_ad_layout, null);
		imageModule.displayImageWithDefault(ad.AdImage, ivContent,R.drawable.home_top);
		ivContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(StringUtils.equals(ad.AdType, Ad.TPYE_LINK)) { // 外部链接
					Intent intent = new Intent(activity, AdLinkActivity.class);
					intent.putExtra("url", ad.AdBody);
					activity.startActivity(intent);
				} else if(StringUtils.equals(ad.AdType, Ad.TPYE_HTML)) { // HTML
					Intent intent = new Intent(activity, AdHtmlActivity.class);
					intent.putExtra("body", ad.AdBody);
					activity.startActivity(intent);
				} else if(StringUtils.equals(ad.AdType, Ad.TPYE_KNOWLEDGE)) { // 视频或课件
					Knowledge item = JsonUtils.fromJson(ad.AdBody, Knowledge.class);
					// If fromJson yields null, the tap does nothing.
					if(item != null) {
						int sourceType = 0;
	                    // Only a Course whose file is a CoursePackage gets 3, and every other
	                    // knowledge item is played with sourceType 0.
	                    if (item.KnowledgeType == KnowledgeConstants.KnowledgeType.Course && item.FileType == KnowledgeConstants.FileType.CoursePackage) {
	                        sourceType = 3;//课件播放
	                    }
	                    
	                    PlayKnowledgeListHelper helper = new PlayKnowledgeListHelper(activity);
	                    helper.playKnowledge(activity, item.ID, item.KnowledgeType, item.FileType,
	                            item.KnowledgeFileUrl, item.Title,
	                            item.ImageUrl, item.HttpServerFilePath,
	                            item.CreateDate, item.CreateUserName, item.ViewUrl, sourceType);
					}
				}
			}
		});
		return ivContent;
	}
}
