/*
 * Declares the storage contract for app messages: insert one, look one up by guid, or list those
 * of one namespace.
 */
package com.dradador.module.im.appmessage.data;

import com.dradador.module.im.core.domain.AppMessage;

import java.sql.SQLException;
import java.util.List;

public interface AppMessageProvider {

	void insert(AppMessage appMessage) throws SQLException;

	AppMessage findByGuid(String guid) throws SQLException;

	List<AppMessage> findAll(String ns) throws SQLException;

}
