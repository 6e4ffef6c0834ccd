/*
 * Shows a swipeable gallery of the image URLs from the "urls" extra, opening at "index". Each page
 * is a new ImageView built in instantiateItem and loaded through the shared ImageLoader, with
 * memory and disk caching and a default drawable for empty or failed URLs; destroyItem removes it
 * again. Every page change updates the title to the page's position plus one over the total.
 */
package com.dradador.module.askbar;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dradador.elearning.R;
import com.dradador.module.main.BaseActivity;

import java.util.ArrayList;

/**
 * 附件图片浏览：左右滑动查看 "urls" 中的图片，从第 "index" 张开始，标题显示“第几张/共几张”。
 */
public class ImgPreviewActivity extends BaseActivity {

	private ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_img_preview_layout);

		urls = getIntent().getStringArrayListExtra("urls");
		// A missing extra becomes an empty list, so getCount and the title can still read a size.
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		int index = getIntent().getIntExtra("index", 0);

		final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.showImageForEmptyUri(com.dradador.R.drawable.ic_item_default)
				.showImageOnFail(com.dradador.R.drawable.ic_item_default)
				.build();

		ViewPager pager = (ViewPager) findViewById(R.id.img_preview_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The page key returned by instantiateItem is the ImageView itself, so an identity
				// check matches a view to its page.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImgPreviewActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				ImageLoader.getInstance().displayImage(urls.get(position), image, options);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		pager.setCurrentItem(index);
		// The title for the opening page is set directly rather than left to the page-change
		// callback. Example: index 2 with five urls gives "3/5".
		showIndex(index);
	}

	private void showIndex(int position) {
		setTitle((position + 1) + "/" + urls.size());
	}
}
