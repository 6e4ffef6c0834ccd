/*
 * Orders contacts by comparing, as plain strings, the values PingYinUtil.getPingYin returns for
 * their names, for sorting contact lists.
 */
package com.dradador.module.im.contact.util;

import com.dradador.common.util.PingYinUtil;
import com.dradador.module.im.core.domain.Contact;

import java.util.Comparator;

public class ContactComparator implements Comparator<Contact>{

	@Override
	public int compare(Contact lhs, Contact rhs) {
		String s1=PingYinUtil.getPingYin(lhs.getName());
		String s2=PingYinUtil.getPingYin(rhs.getName());
		return s1.compareTo(s2);
	}

}
