/*
 * Feeds an ExpandableListView in which each group is one AppMessageWrapper and its children are
 * the KnowledgeRecommend entries in its msgparam. Group rows show the message time and title, and
 * child rows show an HTML title and an image. The first child of every group uses a content layout
 * and each later child a sub layout. getChildType and getChildTypeCount let the list hand back a
 * recycled child view only to a child of the same type.
 */
package com.dradador.module.im.appmessage.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradador.common.ImageModule;
import com.dradador.common.util.TimeUtils;
import com.dradador.elearning.R;
import com.dradador.module.Framework;
import com.dradador.module.im.appmessage.domain.AppMessageWrapper;
import com.dradador.module.im.appmessage.domain.KnowledgeRecommend;
import com.dradador.module.im.core.domain.AppMessage;

import java.util.List;

/**
 * 知识推荐适配器
 */
public class RecommendAdapter extends BaseExpandableListAdapter
{
	private LayoutInflater inflater;
	private List<AppMessageWrapper> list;
	/**
	 * Image loader looked up once per adapter through Framework.getModule.
	 */
	private ImageModule imageModule = Framework.getModule(ImageModule.class);

	//知识推荐可以有两种显示方式：内容节点和主资源节点
	public static final int RECOMMEND_CONTENT = 0;
	/**
	 * These values must stay inside 0 to getChildTypeCount()-1, since the list uses the child type
	 * to index its recycled views.
	 */
	public static final int RECOMMEND_SUB = 1;

	public RecommendAdapter(Context context, List<AppMessageWrapper> list)
	{
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition)
	{
		// 第一个是内容节点，其他的都是主资源
		if (childPosition == 0) return RECOMMEND_CONTENT;
		return RECOMMEND_SUB;
	}

	@Override
	public int getChildTypeCount()
	{
		// Must equal the number of distinct values getChildType can return.
		return 2;
	}

	@Override
	public int getGroupCount()
	{
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// A null msgparam counts as zero children, so getChild and getChildView are never asked
		// about that group.
		List<KnowledgeRecommend> recommend = list.get(groupPosition).msgparam;
		if (recommend == null) return 0;
		return recommend.size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		// There is no null check here; it relies on getChildrenCount having reported more than
		// childPosition children.
		return list.get(groupPosition).msgparam.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		// Ids are positions, and hasStableIds returns false so the list does not rely on them
		// across data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		GroupViewHolder holder = null;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.message_recommend_list_group, null);
			holder = new GroupViewHolder();
			holder.tvTime = (TextView) convertView.findViewById(com.dradador.R.id.text_time);
			holder.tvTitle = (TextView) convertView.findViewById(com.dradador.R.id.text_title);
			convertView.setTag(holder);
		}
		else
			holder = (GroupViewHolder) convertView.getTag();
		AppMessage message = list.get(groupPosition).appMessage;
		// The time is formatted from starttime's millisecond value.
		holder.tvTime.setText(TimeUtils.getTimeForChat(message.starttime.getTime()));
		holder.tvTitle.setText(message.title);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		ChildViewHolder holder = null;
		if (convertView == null)
		{
			// The layout is chosen only at inflate time, and a recycled view already matches
			// because it only comes back for the same child type; child 0 of any group gets the
			// content layout, while child 3 gets the sub layout.
			if (getChildType(groupPosition, childPosition) == RECOMMEND_CONTENT)
				convertView = inflater.inflate(R.layout.message_recommend_list_child_content, null);
			else
				convertView = inflater.inflate(R.layout.message_recommend_list_child_sub, null);
			holder = new ChildViewHolder();
			// Both child layouts must contain image_content and text_content, because one
			// ChildViewHolder serves both.
			holder.ivContent = (ImageView) convertView.findViewById(com.dradador.R.id.image_content);
			holder.tvContent = (TextView) convertView.findViewById(com.dradador.R.id.text_content);
			convertView.setTag(holder);
		}
		else
			holder = (ChildViewHolder) convertView.getTag();
		KnowledgeRecommend recommend = list.get(groupPosition).msgparam.get(childPosition);
		// Html.fromHtml is called without an image getter, so markup is styled but images in Title
		// are not fetched.
		holder.tvContent.setText(Html.fromHtml(recommend.Title));
		imageModule.displayImageWithDefault(recommend.ImageUrl, holder.ivContent, com.dradador.R.drawable.ic_item_default);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		// Every child can be selected, so child clicks reach the list's listener.
		return true;
	}

	private class GroupViewHolder
	{
		private TextView tvTime;
		private TextView tvTitle;
	}

	private class ChildViewHolder
	{
		private ImageView ivContent;
		private TextView tvContent;
	}
}
