/*
 * Pairs an app message with its msgparam JSON parsed into a list of knowledge recommendations. The
 * list stays null when msgparam is empty.
 */
package com.dradador.module.im.appmessage.domain;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dradador.common.util.JsonUtils;
import com.dradador.common.util.StringUtils;
import com.dradador.module.im.core.domain.AppMessage;

import java.util.List;

public class AppMessageWrapper {
	public AppMessageWrapper() {
	}

	public AppMessageWrapper(AppMessage appMessage) {
		this.appMessage = appMessage;
		if (StringUtils.isNotEmpty(appMessage.msgparam)) {
			this.msgparam = JsonUtils.fromJson(appMessage.msgparam, new TypeReference<List<KnowledgeRecommend>>() {
			});
		}
	}

	public AppMessage appMessage;

	public List<KnowledgeRecommend> msgparam;
}
