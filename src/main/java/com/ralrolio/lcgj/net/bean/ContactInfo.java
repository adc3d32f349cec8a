/*
 * Parsed answer of ApiService.queryContactInfo. Its payload sits under constant_value rather than
 * result, and that object carries only baidu_table_id, the kind of value ApiClient.baiduTableId
 * holds.
 */
package com.ralrolio.lcgj.net.bean;

import java.io.Serializable;

/** Settings the merchant pages read: the map cloud table of the stores. */
public class ContactInfo implements Serializable {
	private String type;
	private ContactInfoResult constant_value;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ContactInfoResult getConstant_value() {
		return constant_value;
	}

	public void setConstant_value(ContactInfoResult constant_value) {
		this.constant_value = constant_value;
	}

	public static class ContactInfoResult implements Serializable {
		private String baidu_table_id;

		public String getBaidu_table_id() {
			return baidu_table_id;
		}

		public void setBaidu_table_id(String baidu_table_id) {
			this.baidu_table_id = baidu_table_id;
		}

	}
}
