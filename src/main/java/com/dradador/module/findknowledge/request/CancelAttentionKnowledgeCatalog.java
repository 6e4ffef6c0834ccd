/*
 * Unfollows a catalog with the same body and result codes as following, sent to a different
 * method.
 */
package com.dradador.module.findknowledge.request;

import android.os.Handler;

/**
 * 取消关注知识目录。Result 为 1 时回复 13，否则或回复无法解析时回复 -13。
 */
public class CancelAttentionKnowledgeCatalog extends AttentionKnowledgeCatalog {

	public CancelAttentionKnowledgeCatalog(Handler handler, String catalogID) {
		super(handler, catalogID, "CancelAttentionKnowledgeCatalog");
	}
}
