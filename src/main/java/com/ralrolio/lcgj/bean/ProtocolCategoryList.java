/*
 * Pairs an int id with a name; ProtocolFilter uses it for both its category and its order lists.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;

/**
 * Shop category (or order) entry.
 */
public class ProtocolCategoryList implements Serializable {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
