/*
 * Storage operations for contacts keyed by JID: lookup, listing with or without a search key,
 * insert, insert-or-update, update, delete and count.
 */
package com.dradador.module.im.contact.data;

import com.dradador.module.im.core.domain.Contact;

import java.util.List;

public interface ContactProvider {

	Contact findByJID(String jid);

	List<Contact> findAll();

	List<Contact> findAll(String key);

	void insert(Contact contact);

	void merge(Contact contact);

	void update(Contact contact);

	void delete(String jid);

	int count();
}
