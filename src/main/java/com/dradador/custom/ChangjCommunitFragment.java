/*
 * Builds a fragment whose view is a LinearLayout created in code, holding a single ImageView, with
 * no layout inflation.
 */
package com.dradador.custom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dradador.module.main.BaseFragment;

public class ChangjCommunitFragment extends BaseFragment{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity()); 
		ImageView imageView=new ImageView(getActivity());
		layout.removeAllViews();
		// MATCH_PARENT in both directions stretches the ImageView over the whole layout, which
		// becomes the fragment's root view.
		layout.addView(imageView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setImageResource(0);
		return layout;
	}
}
