/*
 * ORMLite maps each instance to one row of the advblockwhite table: a whitelisted host name, a
 * creation time in milliseconds and the owning user name, keyed by an id that the database
 * generates.
 */
package com.melrara.browser.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * use to make a table to save advBlockWhiteList
 */
@DatabaseTable(tableName = "advblockwhite")
public class AdvBlockWhite implements Serializable{
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String hostName;

	@DatabaseField
	private long createAt;

	/**
	 * The column default "admin" matches the default that the schema upgrade gives to older rows.
	 */
	@DatabaseField(defaultValue = "admin")
	private String user;

    public long getCreateAt() {
		return createAt;
	}

	public String getHostName() {
		return hostName;
	}

	public int getId() {
		return id;
	}

	public String getUser() {
		return user;
	}

	public void setCreateAt(long createAt) {
		this.createAt = createAt;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
