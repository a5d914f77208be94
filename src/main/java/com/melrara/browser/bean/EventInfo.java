/*
 * Serializable value holder for an event: an integer id, a message, an arbitrary object and an
 * Android Bundle, all set together in the constructor and each replaceable through its setter.
 */
package com.melrara.browser.bean;

import android.os.Bundle;

import java.io.Serializable;

public class EventInfo implements Serializable{
	private int id;
	private String msg;
	private Object obj;
	private Bundle b;

	/**
	 * Keeps the passed references as given, with no null checks.
	 */
	public EventInfo(int id, String msg, Object obj, Bundle bundle){
		super();
		this.id = id;
		this.msg = msg;
		this.obj = obj;
		this.b = bundle;
	}

	public Bundle getB() {
		return b;
	}

	public int getId() {
		return id;
	}

	public String getMsg() {
		return msg;
	}

	public Object getObj() {
		return obj;
	}

	public void setB(Bundle bundle) {
		this.b = bundle;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
