/*
 * Holds one remembered account as a plain bean, with a getter and setter per field and no logic of
 * its own. Because it is Serializable, it can be passed whole between screens. FileUtil.syncUsers
 * also writes lists of it as JSON through fastjson and reads them back into this class.
 */
package com.ralrolio.lcgj.user;

import java.io.Serializable;

/**
 * An account remembered on the device (PasswordEncoder): the login screen offers it, the home page signs in with it.
 */
public class SavedUser implements Serializable {
	private int id;
	private String cardNumber;
	private String crmMemberId;
	private String phone;
	/**
	 * Blanked to "" in the JSON copy that FileUtil.syncUsers keeps, so an account restored from
	 * that copy comes back without it.
	 */
	private String password;
	private int isDefaultPassword;
	/** "1" phone login, "2" card login. */
	private String loginType;
	private String date;
	private String name;
	private String cardType;

	/**
	 * fastjson maps JSON keys through these getter and setter names. Renaming one changes its key,
	 * and copies written before the rename no longer fill that field.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getCrmMemberId() {
		return crmMemberId;
	}

	public void setCrmMemberId(String crmMemberId) {
		this.crmMemberId = crmMemberId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getIsDefaultPassword() {
		return isDefaultPassword;
	}

	public void setIsDefaultPassword(int isDefaultPassword) {
		this.isDefaultPassword = isDefaultPassword;
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
}
