/*
 * Exam screen with three tabs: uncompleted, completed and open exams. getTabs labels line up by
 * index with the fragments from getFragments.
 */
package com.dradador.custom.exam;

import android.os.Bundle;
import android.view.Window;

import com.dradador.module.base.BaseTabViewpagerActivity;
import com.dradador.module.main.BaseFragment;

public class MyExamActivity extends BaseTabViewpagerActivity
{

	@Override
	public BaseFragment[] getFragments()
	{
		return new BaseFragment[] { new UnCompleteExamFragment(), new CompleteExamFragment(), new OpenExamFragment() };
	}

	@Override
	public String[] getTabs()
	{
		return new String[] { "未完成测评", "已完成测评", "公开测评" };
	}

	@Override
	public String getActivityTitle()
	{
		return "我的考试";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Called before super.onCreate, because window features must be requested before any
		// content is set.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		// The title is 我的考试 (my exams).
		setTitle(getActivityTitle());

	}

}
