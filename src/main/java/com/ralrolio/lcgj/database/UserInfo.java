/*
 * Holds one saved account as read back by UserDao.getAllUsers: its key, type, mobile, airline
 * fields, aid and password, all as strings. The password here is the decrypted text, not the
 * encrypted value stored in the table.
 */
package com.ralrolio.lcgj.database;

public class UserInfo {
	/**
	 * The key that UserDao.deleteUser and updatePassword match on. It holds either the mobile or
	 * the airNo, depending on the account type when the row was saved.
	 */
	private String account;
	private String accountType;
	private String mobile;
	private String password;
	private String airId;
	private String airNo;
	private String aid;
	
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getAccountType() {
		return accountType;
	}
	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getAirId() {
		return airId;
	}
	public void setAirId(String airId) {
		this.airId = airId;
	}
	public String getAirNo() {
		return airNo;
	}
	public void setAirNo(String airNo) {
		this.airNo = airNo;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	
}
