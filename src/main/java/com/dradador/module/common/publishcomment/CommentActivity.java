/*
 * Hosts the comment screen: it loads the layout, places a new CommentFragment in the comment_class
 * container and titles the action bar.
 */
package com.dradador.module.common.publishcomment;

import com.dradador.elearning.R;
import com.dradador.module.base.AbsActivity;

/**
 * 发表评论界面
 */
public class CommentActivity extends AbsActivity
{

	@Override
	public void init()
	{

		setContentView(R.layout.comment_class_layout);
		initView();
		mTitle="评论课程";
		initActionbar();
		setTitle(mTitle);

	}

	private void initView()
	{
		CommentFragment commentFragment =  new CommentFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.comment_class, commentFragment).commit();
	
	}


}
