/*
 * Holds one message type's count, total, start time and title. starttime is read from JSON through
 * a custom date deserializer, and the no-argument constructor lets a JSON mapper create instances.
 */
package com.dradador.module.im.appmessage.domain;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.dradador.common.util.jackson.JavaDateDeserializer;

import java.util.Date;

public class Msgtype {
	public int msgtype;

	public int count;

	public int total;

	@JsonDeserialize(using = JavaDateDeserializer.class)
	public Date starttime;

	public String title;

	public Msgtype(int msgtype, int count, int total, Date starttime, String title) {
		super();
		this.msgtype = msgtype;
		this.count = count;
		this.total = total;
		this.starttime = starttime;
		this.title = title;

	}

	public Msgtype() {
		super();
	}

}
