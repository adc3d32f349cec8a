/*
 * Records one passenger with every value held as an untyped String: names in two forms (the plain
 * pair and the En pair), a certificate type with its number, country, birth and sex. Setters store
 * whatever they are given, so no field is parsed, trimmed or validated here, and any field left
 * unset reads as null. Nothing ties the two name pairs together, so either may be filled without
 * the other.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;

/**
 * One passenger of a ticket release.
 */
public class ProtocoPassengerInformation implements Serializable {
	private String id;
	private String passengerLastName;
	private String passengerFirstName;
	private String passengerLastNameEn;
	private String passengerFirstNameEn;
	private String passengerCertificateType;
	private String passengerCredentials;
	private String country;
	/**
	 * Kept as text, so whatever date format the sender uses passes through unchanged, and
	 * comparing birth dates needs parsing elsewhere.
	 */
	private String birth;
	private String sex;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPassengerLastName() {
		return passengerLastName;
	}

	public void setPassengerLastName(String passengerLastName) {
		this.passengerLastName = passengerLastName;
	}

	public String getPassengerFirstName() {
		return passengerFirstName;
	}

	public void setPassengerFirstName(String passengerFirstName) {
		this.passengerFirstName = passengerFirstName;
	}

	public String getPassengerLastNameEn() {
		return passengerLastNameEn;
	}

	public void setPassengerLastNameEn(String passengerLastNameEn) {
		this.passengerLastNameEn = passengerLastNameEn;
	}

	public String getPassengerFirstNameEn() {
		return passengerFirstNameEn;
	}

	public void setPassengerFirstNameEn(String passengerFirstNameEn) {
		this.passengerFirstNameEn = passengerFirstNameEn;
	}

	public String getPassengerCertificateType() {
		return passengerCertificateType;
	}

	public void setPassengerCertificateType(String passengerCertificateType) {
		this.passengerCertificateType = passengerCertificateType;
	}

	public String getPassengerCredentials() {
		return passengerCredentials;
	}

	public void setPassengerCredentials(String passengerCredentials) {
		this.passengerCredentials = passengerCredentials;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
