/*
 * Carries the member profile as a type string and a list of UserinfoResult entries. Each entry
 * holds card and tier data, names in several forms, identity papers, contact and address fields.
 * Three display helpers turn raw fields into screen text without changing them: displayCardNUm,
 * displayBirth and displayLan. Each helper reads only its own field and returns a new string, so
 * they can be called in any order and as often as needed.
 */
package com.ralrolio.lcgj.net.bean;

import java.io.Serializable;
import java.util.List;

/** The member's profile. */
public class UserinfoBean implements Serializable {
	private String type;
	/**
	 * Null until set; the profile is read from an element of this list, so callers check that it
	 * is not empty first.
	 */
	private List<UserinfoResult> result;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<UserinfoResult> getResult() {
		return result;
	}

	public void setResult(List<UserinfoResult> result) {
		this.result = result;
	}

	public static class UserinfoResult implements Serializable {
		private String CRMMemberId;
		private String memberNumber;
		/**
		 * Raw number without prefix; displayCardNUm adds the "CA" letters when it is shown.
		 */
		private String cardNum;
		private String cardType;
		private String memberBrand;
		/**
		 * An int, so an unset level reads as 0.
		 */
		private int incentiveLevel;
		private String primaryTierName;
		private String nextCardType;
		/**
		 * An int like incentiveLevel, so an unset value reads as 0 and looks the same as no miles
		 * needed.
		 */
		private int nextCardrequreMileage;
		private String parentMemberNum;
		/**
		 * An int flag; an unset value reads as 0.
		 */
		private int isFull;
		/**
		 * Three name sets sit side by side: firstName/lastName, the CN pair and the EN pair.
		 * Nothing here fills one from another, so each is null until it is set on its own.
		 */
		private String firstName;
		private String lastName;
		private String CNFirstName;
		private String CNLastName;
		private String ENfirstName;
		private String ENlastName;
		private String gender;
		/**
		 * Kept raw; displayBirth builds a new string and leaves this field unchanged.
		 */
		private String dateofBirth;
		private String nationality;
		private String nationalityName;
		private String credentialType;
		private String credentialNum;
		private String securityQuestion;
		/**
		 * Raw code read by displayLan; the field keeps the code, not the label.
		 */
		private String language;
		private String phoneId;
		private String phoneType;
		/**
		 * Text, so leading zeros or a plus sign stay as given.
		 */
		private String phoneNum;
		private String emailAddr;
		private String addressId;
		private String addressType;
		/**
		 * Code and display name are held apart (country/countryName, state/stateName,
		 * nationality/nationalityName), and setting one never updates the other.
		 */
		private String country;
		private String countryName;
		private String state;
		private String stateName;
		private String city;
		/** Empty, not null, while the profile has no address (e.g. right after sign-up): the screens read it as text. */
		private String street = "";
		private String postalCode;
		private String company;
		private String department;
		/**
		 * Text as received; nothing in this class parses it into a time.
		 */
		private String systemTime;

		public String getCRMMemberId() {
			return CRMMemberId;
		}

		public void setCRMMemberId(String CRMMemberId) {
			this.CRMMemberId = CRMMemberId;
		}

		public String getMemberNumber() {
			return memberNumber;
		}

		public void setMemberNumber(String memberNumber) {
			this.memberNumber = memberNumber;
		}

		public String getCardNum() {
			return cardNum;
		}

		public void setCardNum(String cardNum) {
			this.cardNum = cardNum;
		}

		public String getCardType() {
			return cardType;
		}

		public void setCardType(String cardType) {
			this.cardType = cardType;
		}

		public String getMemberBrand() {
			return memberBrand;
		}

		public void setMemberBrand(String memberBrand) {
			this.memberBrand = memberBrand;
		}

		public int getIncentiveLevel() {
			return incentiveLevel;
		}

		public void setIncentiveLevel(int incentiveLevel) {
			this.incentiveLevel = incentiveLevel;
		}

		public String getPrimaryTierName() {
			return primaryTierName;
		}

		public void setPrimaryTierName(String primaryTierName) {
			this.primaryTierName = primaryTierName;
		}

		public String getNextCardType() {
			return nextCardType;
		}

		public void setNextCardType(String nextCardType) {
			this.nextCardType = nextCardType;
		}

		public int getNextCardrequreMileage() {
			return nextCardrequreMileage;
		}

		public void setNextCardrequreMileage(int nextCardrequreMileage) {
			this.nextCardrequreMileage = nextCardrequreMileage;
		}

		public String getParentMemberNum() {
			return parentMemberNum;
		}

		public void setParentMemberNum(String parentMemberNum) {
			this.parentMemberNum = parentMemberNum;
		}

		public int getIsFull() {
			return isFull;
		}

		public void setIsFull(int isFull) {
			this.isFull = isFull;
		}

		public String getFirstName() {
			return firstName;
		}

		public void setFirstName(String firstName) {
			this.firstName = firstName;
		}

		public String getLastName() {
			return lastName;
		}

		public void setLastName(String lastName) {
			this.lastName = lastName;
		}

		public String getCNFirstName() {
			return CNFirstName;
		}

		public void setCNFirstName(String CNFirstName) {
			this.CNFirstName = CNFirstName;
		}

		public String getCNLastName() {
			return CNLastName;
		}

		public void setCNLastName(String CNLastName) {
			this.CNLastName = CNLastName;
		}

		public String getENfirstName() {
			return ENfirstName;
		}

		public void setENfirstName(String ENfirstName) {
			this.ENfirstName = ENfirstName;
		}

		public String getENlastName() {
			return ENlastName;
		}

		public void setENlastName(String ENlastName) {
			this.ENlastName = ENlastName;
		}

		public String getGender() {
			return gender;
		}

		public void setGender(String gender) {
			this.gender = gender;
		}

		public String getDateofBirth() {
			return dateofBirth;
		}

		public void setDateofBirth(String dateofBirth) {
			this.dateofBirth = dateofBirth;
		}

		public String getNationality() {
			return nationality;
		}

		public void setNationality(String nationality) {
			this.nationality = nationality;
		}

		public String getNationalityName() {
			return nationalityName;
		}

		public void setNationalityName(String nationalityName) {
			this.nationalityName = nationalityName;
		}

		public String getCredentialType() {
			return credentialType;
		}

		public void setCredentialType(String credentialType) {
			this.credentialType = credentialType;
		}

		public String getCredentialNum() {
			return credentialNum;
		}

		public void setCredentialNum(String credentialNum) {
			this.credentialNum = credentialNum;
		}

		public String getSecurityQuestion() {
			return securityQuestion;
		}

		public void setSecurityQuestion(String securityQuestion) {
			this.securityQuestion = securityQuestion;
		}

		public String getLanguage() {
			return language;
		}

		public void setLanguage(String language) {
			this.language = language;
		}

		public String getPhoneId() {
			return phoneId;
		}

		public void setPhoneId(String phoneId) {
			this.phoneId = phoneId;
		}

		public String getPhoneType() {
			return phoneType;
		}

		public void setPhoneType(String phoneType) {
			this.phoneType = phoneType;
		}

		public String getPhoneNum() {
			return phoneNum;
		}

		public void setPhoneNum(String phoneNum) {
			this.phoneNum = phoneNum;
		}

		public String getEmailAddr() {
			return emailAddr;
		}

		public void setEmailAddr(String emailAddr) {
			this.emailAddr = emailAddr;
		}

		public String getAddressId() {
			return addressId;
		}

		public void setAddressId(String addressId) {
			this.addressId = addressId;
		}

		public String getAddressType() {
			return addressType;
		}

		public void setAddressType(String addressType) {
			this.addressType = addressType;
		}

		public String getCountry() {
			return country;
		}

		public void setCountry(String country) {
			this.country = country;
		}

		public String getCountryName() {
			return countryName;
		}

		public void setCountryName(String countryName) {
			this.countryName = countryName;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public String getStateName() {
			return stateName;
		}

		public void setStateName(String stateName) {
			this.stateName = stateName;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getStreet() {
			return street;
		}

		public void setStreet(String street) {
			this.street = street;
		}

		public String getPostalCode() {
			return postalCode;
		}

		public void setPostalCode(String postalCode) {
			this.postalCode = postalCode;
		}

		public String getCompany() {
			return company;
		}

		public void setCompany(String company) {
			this.company = company;
		}

		public String getDepartment() {
			return department;
		}

		public void setDepartment(String department) {
			this.department = department;
		}

		public String getSystemTime() {
			return systemTime;
		}

		public void setSystemTime(String systemTime) {
			this.systemTime = systemTime;
		}

		/** The card number as printed on the card, e.g. "CA123456789". */
		public String displayCardNUm() {
			return cardNum == null ? "" : "CA" + cardNum;
		}

		/** The birth date "MM/dd/yyyy" as "yyyy-MM-dd"; other forms as they are. */
		public String displayBirth() {
			// String.matches anchors both ends, so the whole value must be two digits, slash, two
			// digits, slash, four digits. "3/7/1985" or "1985-03-07" fail and are returned
			// unchanged, and the null test stops before matches is called.
			if (dateofBirth != null && dateofBirth.matches("\\d{2}/\\d{2}/\\d{4}")) {
				// Cuts at fixed positions: substring(6) is the year, 0 to 2 the month and 3 to 5
				// the day, so "03/07/1985" becomes "1985-03-07".
				return dateofBirth.substring(6) + "-" + dateofBirth.substring(0, 2) + "-" + dateofBirth.substring(3, 5);
			}
			return dateofBirth;
		}

		/** The language code CN/EN as the picker shows it. */
		public String displayLan() {
			// equals is called on the literal, so a null language falls through both tests and
			// null is returned.
			if ("CN".equals(language)) {
				return "中文";
			}
			if ("EN".equals(language)) {
				return "英文";
			}
			// Any code other than CN or EN, e.g. "FR", is returned as it is.
			return language;
		}
	}
}
