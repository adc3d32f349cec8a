/*
 * Joins the fields by plain concatenation: ("1", "A", "B", "C", "D") gives "1|A/B|C|D", and a null
 * field appears as "null".
 */
package com.ralrolio.lcgj.util;

/** The text of the member card's QR code: the member number first, then name, tier and validity. */
public class QrContentBuilder {

	public static String build(String memberNumber, String lastName, String firstName, String tierName, String endDate) {
		return memberNumber + "|" + lastName + "/" + firstName + "|" + tierName + "|" + endDate;
	}
}
