/*
 * Holds the promoted content in fixed named slots rather than lists. shop_homepage_img1 is a list
 * of ImgList banners, each shop_homepage_rN is a ShopOne heading with labelText and refValue, and
 * each shop_homepage_rN_M is a ShopOneOne entry that adds r8. Section 1 has three entries and
 * sections 2 to 10 have six each, so there are 10 headings and 57 entries in all. Every slot is
 * null until its setter is called, and getters return the stored object itself, so a caller
 * walking a section must check each slot on its own.
 */
package com.ralrolio.lcgj.net.bean.shopHomepage;

import java.io.Serializable;
import java.util.List;

/** The promoted sections of the merchant home page: ten headings (rN) with their entries (rN_M). */
public class PromoteResult implements Serializable {
	/**
	 * The only list-valued slot; it holds ImgList banners in list order and can be null or empty
	 * whatever the sections hold.
	 */
	private List<ImgList> shop_homepage_img1;
	/**
	 * Heading of section 1, which unlike sections 2 to 10 is followed by only three entries, r1_1
	 * to r1_3.
	 */
	private ShopOne shop_homepage_r1;
	/**
	 * Section 1 entries are ShopOneOne, so each has labelText, refValue and r8. Any of the three
	 * may be null while the heading is set, since nothing links them.
	 */
	private ShopOneOne shop_homepage_r1_1;
	private ShopOneOne shop_homepage_r1_2;
	private ShopOneOne shop_homepage_r1_3;
	/**
	 * Heading of section 2, the first of nine sections with six entries each, r2_1 to r2_6.
	 */
	private ShopOne shop_homepage_r2;
	/**
	 * Entries are numbered from 1, so shop_homepage_r2_6 is the sixth and last. There is no r2_0
	 * or r2_7 slot, so a seventh item has nowhere to go.
	 */
	private ShopOneOne shop_homepage_r2_1;
	private ShopOneOne shop_homepage_r2_2;
	private ShopOneOne shop_homepage_r2_3;
	private ShopOneOne shop_homepage_r2_4;
	private ShopOneOne shop_homepage_r2_5;
	private ShopOneOne shop_homepage_r2_6;
	/**
	 * Section 3 has the same shape: one ShopOne heading, then six ShopOneOne entries.
	 */
	private ShopOne shop_homepage_r3;
	private ShopOneOne shop_homepage_r3_1;
	private ShopOneOne shop_homepage_r3_2;
	private ShopOneOne shop_homepage_r3_3;
	private ShopOneOne shop_homepage_r3_4;
	private ShopOneOne shop_homepage_r3_5;
	private ShopOneOne shop_homepage_r3_6;
	/**
	 * Section 4 is a heading plus r4_1 to r4_6. The index M in rN_M picks the entry within section
	 * N, so r4_5 is the fifth entry of section 4.
	 */
	private ShopOne shop_homepage_r4;
	private ShopOneOne shop_homepage_r4_1;
	private ShopOneOne shop_homepage_r4_2;
	private ShopOneOne shop_homepage_r4_3;
	private ShopOneOne shop_homepage_r4_4;
	private ShopOneOne shop_homepage_r4_5;
	private ShopOneOne shop_homepage_r4_6;
	/**
	 * Section 5 is a heading and six entries, each slot set and read on its own.
	 */
	private ShopOne shop_homepage_r5;
	private ShopOneOne shop_homepage_r5_1;
	private ShopOneOne shop_homepage_r5_2;
	private ShopOneOne shop_homepage_r5_3;
	private ShopOneOne shop_homepage_r5_4;
	private ShopOneOne shop_homepage_r5_5;
	private ShopOneOne shop_homepage_r5_6;
	/**
	 * Section 6 has the same six-entry layout; a heading may be present with every entry null, or
	 * the other way round.
	 */
	private ShopOne shop_homepage_r6;
	private ShopOneOne shop_homepage_r6_1;
	private ShopOneOne shop_homepage_r6_2;
	private ShopOneOne shop_homepage_r6_3;
	private ShopOneOne shop_homepage_r6_4;
	private ShopOneOne shop_homepage_r6_5;
	private ShopOneOne shop_homepage_r6_6;
	/**
	 * Section 7 is a heading and the entries r7_1 to r7_6.
	 */
	private ShopOne shop_homepage_r7;
	private ShopOneOne shop_homepage_r7_1;
	private ShopOneOne shop_homepage_r7_2;
	private ShopOneOne shop_homepage_r7_3;
	private ShopOneOne shop_homepage_r7_4;
	private ShopOneOne shop_homepage_r7_5;
	private ShopOneOne shop_homepage_r7_6;
	/**
	 * Section 8 is a heading and six entries; r8 in these slot names is the section number, not
	 * the r8 field inside ShopOneOne.
	 */
	private ShopOne shop_homepage_r8;
	private ShopOneOne shop_homepage_r8_1;
	private ShopOneOne shop_homepage_r8_2;
	private ShopOneOne shop_homepage_r8_3;
	private ShopOneOne shop_homepage_r8_4;
	private ShopOneOne shop_homepage_r8_5;
	private ShopOneOne shop_homepage_r8_6;
	/**
	 * Section 9 is a heading and the entries r9_1 to r9_6.
	 */
	private ShopOne shop_homepage_r9;
	private ShopOneOne shop_homepage_r9_1;
	private ShopOneOne shop_homepage_r9_2;
	private ShopOneOne shop_homepage_r9_3;
	private ShopOneOne shop_homepage_r9_4;
	private ShopOneOne shop_homepage_r9_5;
	private ShopOneOne shop_homepage_r9_6;
	/**
	 * Section 10 is the last. Code that builds slot names from N and M reaches it as
	 * shop_homepage_r10_M, and when sorted as text, r10_1 falls before r2_1.
	 */
	private ShopOne shop_homepage_r10;
	private ShopOneOne shop_homepage_r10_1;
	private ShopOneOne shop_homepage_r10_2;
	private ShopOneOne shop_homepage_r10_3;
	private ShopOneOne shop_homepage_r10_4;
	private ShopOneOne shop_homepage_r10_5;
	private ShopOneOne shop_homepage_r10_6;

	/**
	 * Returns the stored list itself, not a copy, so adding or removing banners through it changes
	 * this object.
	 */
	public List<ImgList> getShop_homepage_img1() {
		return shop_homepage_img1;
	}

	/**
	 * Stores the given list by reference, so a later change the caller makes to that list shows
	 * here too.
	 */
	public void setShop_homepage_img1(List<ImgList> shop_homepage_img1) {
		this.shop_homepage_img1 = shop_homepage_img1;
	}

	/**
	 * Returns the heading object itself, which is null until setShop_homepage_r1 has been called.
	 */
	public ShopOne getShop_homepage_r1() {
		return shop_homepage_r1;
	}

	public void setShop_homepage_r1(ShopOne shop_homepage_r1) {
		this.shop_homepage_r1 = shop_homepage_r1;
	}

	/**
	 * Each entry accessor reads or writes exactly one slot. There is no indexed getter, so code
	 * that picks an entry by number must map 1 to 3 onto these three methods itself.
	 */
	public ShopOneOne getShop_homepage_r1_1() {
		return shop_homepage_r1_1;
	}

	public void setShop_homepage_r1_1(ShopOneOne shop_homepage_r1_1) {
		this.shop_homepage_r1_1 = shop_homepage_r1_1;
	}

	public ShopOneOne getShop_homepage_r1_2() {
		return shop_homepage_r1_2;
	}

	public void setShop_homepage_r1_2(ShopOneOne shop_homepage_r1_2) {
		this.shop_homepage_r1_2 = shop_homepage_r1_2;
	}

	public ShopOneOne getShop_homepage_r1_3() {
		return shop_homepage_r1_3;
	}

	public void setShop_homepage_r1_3(ShopOneOne shop_homepage_r1_3) {
		this.shop_homepage_r1_3 = shop_homepage_r1_3;
	}

	/**
	 * From section 2 on, each section has seven accessor pairs: one for the heading and six for
	 * the entries.
	 */
	public ShopOne getShop_homepage_r2() {
		return shop_homepage_r2;
	}

	public void setShop_homepage_r2(ShopOne shop_homepage_r2) {
		this.shop_homepage_r2 = shop_homepage_r2;
	}

	public ShopOneOne getShop_homepage_r2_1() {
		return shop_homepage_r2_1;
	}

	public void setShop_homepage_r2_1(ShopOneOne shop_homepage_r2_1) {
		this.shop_homepage_r2_1 = shop_homepage_r2_1;
	}

	public ShopOneOne getShop_homepage_r2_2() {
		return shop_homepage_r2_2;
	}

	public void setShop_homepage_r2_2(ShopOneOne shop_homepage_r2_2) {
		this.shop_homepage_r2_2 = shop_homepage_r2_2;
	}

	public ShopOneOne getShop_homepage_r2_3() {
		return shop_homepage_r2_3;
	}

	public void setShop_homepage_r2_3(ShopOneOne shop_homepage_r2_3) {
		this.shop_homepage_r2_3 = shop_homepage_r2_3;
	}

	public ShopOneOne getShop_homepage_r2_4() {
		return shop_homepage_r2_4;
	}

	public void setShop_homepage_r2_4(ShopOneOne shop_homepage_r2_4) {
		this.shop_homepage_r2_4 = shop_homepage_r2_4;
	}

	public ShopOneOne getShop_homepage_r2_5() {
		return shop_homepage_r2_5;
	}

	public void setShop_homepage_r2_5(ShopOneOne shop_homepage_r2_5) {
		this.shop_homepage_r2_5 = shop_homepage_r2_5;
	}

	public ShopOneOne getShop_homepage_r2_6() {
		return shop_homepage_r2_6;
	}

	public void setShop_homepage_r2_6(ShopOneOne shop_homepage_r2_6) {
		this.shop_homepage_r2_6 = shop_homepage_r2_6;
	}

	/**
	 * Section 3 accessors follow the same pattern: heading first, then entries 1 to 6.
	 */
	public ShopOne getShop_homepage_r3() {
		return shop_homepage_r3;
	}

	public void setShop_homepage_r3(ShopOne shop_homepage_r3) {
		this.shop_homepage_r3 = shop_homepage_r3;
	}

	public ShopOneOne getShop_homepage_r3_1() {
		return shop_homepage_r3_1;
	}

	public void setShop_homepage_r3_1(ShopOneOne shop_homepage_r3_1) {
		this.shop_homepage_r3_1 = shop_homepage_r3_1;
	}

	public ShopOneOne getShop_homepage_r3_2() {
		return shop_homepage_r3_2;
	}

	public void setShop_homepage_r3_2(ShopOneOne shop_homepage_r3_2) {
		this.shop_homepage_r3_2 = shop_homepage_r3_2;
	}

	public ShopOneOne getShop_homepage_r3_3() {
		return shop_homepage_r3_3;
	}

	public void setShop_homepage_r3_3(ShopOneOne shop_homepage_r3_3) {
		this.shop_homepage_r3_3 = shop_homepage_r3_3;
	}

	public ShopOneOne getShop_homepage_r3_4() {
		return shop_homepage_r3_4;
	}

	public void setShop_homepage_r3_4(ShopOneOne shop_homepage_r3_4) {
		this.shop_homepage_r3_4 = shop_homepage_r3_4;
	}

	public ShopOneOne getShop_homepage_r3_5() {
		return shop_homepage_r3_5;
	}

	public void setShop_homepage_r3_5(ShopOneOne shop_homepage_r3_5) {
		this.shop_homepage_r3_5 = shop_homepage_r3_5;
	}

	public ShopOneOne getShop_homepage_r3_6() {
		return shop_homepage_r3_6;
	}

	public void setShop_homepage_r3_6(ShopOneOne shop_homepage_r3_6) {
		this.shop_homepage_r3_6 = shop_homepage_r3_6;
	}

	/**
	 * Section 4 accessors; setting an entry does not touch the heading or the other entries.
	 */
	public ShopOne getShop_homepage_r4() {
		return shop_homepage_r4;
	}

	public void setShop_homepage_r4(ShopOne shop_homepage_r4) {
		this.shop_homepage_r4 = shop_homepage_r4;
	}

	public ShopOneOne getShop_homepage_r4_1() {
		return shop_homepage_r4_1;
	}

	public void setShop_homepage_r4_1(ShopOneOne shop_homepage_r4_1) {
		this.shop_homepage_r4_1 = shop_homepage_r4_1;
	}

	public ShopOneOne getShop_homepage_r4_2() {
		return shop_homepage_r4_2;
	}

	public void setShop_homepage_r4_2(ShopOneOne shop_homepage_r4_2) {
		this.shop_homepage_r4_2 = shop_homepage_r4_2;
	}

	public ShopOneOne getShop_homepage_r4_3() {
		return shop_homepage_r4_3;
	}

	public void setShop_homepage_r4_3(ShopOneOne shop_homepage_r4_3) {
		this.shop_homepage_r4_3 = shop_homepage_r4_3;
	}

	public ShopOneOne getShop_homepage_r4_4() {
		return shop_homepage_r4_4;
	}

	public void setShop_homepage_r4_4(ShopOneOne shop_homepage_r4_4) {
		this.shop_homepage_r4_4 = shop_homepage_r4_4;
	}

	public ShopOneOne getShop_homepage_r4_5() {
		return shop_homepage_r4_5;
	}

	public void setShop_homepage_r4_5(ShopOneOne shop_homepage_r4_5) {
		this.shop_homepage_r4_5 = shop_homepage_r4_5;
	}

	public ShopOneOne getShop_homepage_r4_6() {
		return shop_homepage_r4_6;
	}

	public void setShop_homepage_r4_6(ShopOneOne shop_homepage_r4_6) {
		this.shop_homepage_r4_6 = shop_homepage_r4_6;
	}

	/**
	 * Section 5 accessors; each setter overwrites its slot, so passing null clears it.
	 */
	public ShopOne getShop_homepage_r5() {
		return shop_homepage_r5;
	}

	public void setShop_homepage_r5(ShopOne shop_homepage_r5) {
		this.shop_homepage_r5 = shop_homepage_r5;
	}

	public ShopOneOne getShop_homepage_r5_1() {
		return shop_homepage_r5_1;
	}

	public void setShop_homepage_r5_1(ShopOneOne shop_homepage_r5_1) {
		this.shop_homepage_r5_1 = shop_homepage_r5_1;
	}

	public ShopOneOne getShop_homepage_r5_2() {
		return shop_homepage_r5_2;
	}

	public void setShop_homepage_r5_2(ShopOneOne shop_homepage_r5_2) {
		this.shop_homepage_r5_2 = shop_homepage_r5_2;
	}

	public ShopOneOne getShop_homepage_r5_3() {
		return shop_homepage_r5_3;
	}

	public void setShop_homepage_r5_3(ShopOneOne shop_homepage_r5_3) {
		this.shop_homepage_r5_3 = shop_homepage_r5_3;
	}

	public ShopOneOne getShop_homepage_r5_4() {
		return shop_homepage_r5_4;
	}

	public void setShop_homepage_r5_4(ShopOneOne shop_homepage_r5_4) {
		this.shop_homepage_r5_4 = shop_homepage_r5_4;
	}

	public ShopOneOne getShop_homepage_r5_5() {
		return shop_homepage_r5_5;
	}

	public void setShop_homepage_r5_5(ShopOneOne shop_homepage_r5_5) {
		this.shop_homepage_r5_5 = shop_homepage_r5_5;
	}

	public ShopOneOne getShop_homepage_r5_6() {
		return shop_homepage_r5_6;
	}

	public void setShop_homepage_r5_6(ShopOneOne shop_homepage_r5_6) {
		this.shop_homepage_r5_6 = shop_homepage_r5_6;
	}

	/**
	 * Section 6 accessors; each getter returns the same object that was passed to the setter, not
	 * a copy.
	 */
	public ShopOne getShop_homepage_r6() {
		return shop_homepage_r6;
	}

	public void setShop_homepage_r6(ShopOne shop_homepage_r6) {
		this.shop_homepage_r6 = shop_homepage_r6;
	}

	public ShopOneOne getShop_homepage_r6_1() {
		return shop_homepage_r6_1;
	}

	public void setShop_homepage_r6_1(ShopOneOne shop_homepage_r6_1) {
		this.shop_homepage_r6_1 = shop_homepage_r6_1;
	}

	public ShopOneOne getShop_homepage_r6_2() {
		return shop_homepage_r6_2;
	}

	public void setShop_homepage_r6_2(ShopOneOne shop_homepage_r6_2) {
		this.shop_homepage_r6_2 = shop_homepage_r6_2;
	}

	public ShopOneOne getShop_homepage_r6_3() {
		return shop_homepage_r6_3;
	}

	public void setShop_homepage_r6_3(ShopOneOne shop_homepage_r6_3) {
		this.shop_homepage_r6_3 = shop_homepage_r6_3;
	}

	public ShopOneOne getShop_homepage_r6_4() {
		return shop_homepage_r6_4;
	}

	public void setShop_homepage_r6_4(ShopOneOne shop_homepage_r6_4) {
		this.shop_homepage_r6_4 = shop_homepage_r6_4;
	}

	public ShopOneOne getShop_homepage_r6_5() {
		return shop_homepage_r6_5;
	}

	public void setShop_homepage_r6_5(ShopOneOne shop_homepage_r6_5) {
		this.shop_homepage_r6_5 = shop_homepage_r6_5;
	}

	public ShopOneOne getShop_homepage_r6_6() {
		return shop_homepage_r6_6;
	}

	public void setShop_homepage_r6_6(ShopOneOne shop_homepage_r6_6) {
		this.shop_homepage_r6_6 = shop_homepage_r6_6;
	}

	/**
	 * Section 7 accessors, heading then six entries.
	 */
	public ShopOne getShop_homepage_r7() {
		return shop_homepage_r7;
	}

	public void setShop_homepage_r7(ShopOne shop_homepage_r7) {
		this.shop_homepage_r7 = shop_homepage_r7;
	}

	public ShopOneOne getShop_homepage_r7_1() {
		return shop_homepage_r7_1;
	}

	public void setShop_homepage_r7_1(ShopOneOne shop_homepage_r7_1) {
		this.shop_homepage_r7_1 = shop_homepage_r7_1;
	}

	public ShopOneOne getShop_homepage_r7_2() {
		return shop_homepage_r7_2;
	}

	public void setShop_homepage_r7_2(ShopOneOne shop_homepage_r7_2) {
		this.shop_homepage_r7_2 = shop_homepage_r7_2;
	}

	public ShopOneOne getShop_homepage_r7_3() {
		return shop_homepage_r7_3;
	}

	public void setShop_homepage_r7_3(ShopOneOne shop_homepage_r7_3) {
		this.shop_homepage_r7_3 = shop_homepage_r7_3;
	}

	public ShopOneOne getShop_homepage_r7_4() {
		return shop_homepage_r7_4;
	}

	public void setShop_homepage_r7_4(ShopOneOne shop_homepage_r7_4) {
		this.shop_homepage_r7_4 = shop_homepage_r7_4;
	}

	public ShopOneOne getShop_homepage_r7_5() {
		return shop_homepage_r7_5;
	}

	public void setShop_homepage_r7_5(ShopOneOne shop_homepage_r7_5) {
		this.shop_homepage_r7_5 = shop_homepage_r7_5;
	}

	public ShopOneOne getShop_homepage_r7_6() {
		return shop_homepage_r7_6;
	}

	public void setShop_homepage_r7_6(ShopOneOne shop_homepage_r7_6) {
		this.shop_homepage_r7_6 = shop_homepage_r7_6;
	}

	/**
	 * Section 8 accessors; getShop_homepage_r8 returns a ShopOne heading, while getR8 on a
	 * ShopOneOne entry returns a String.
	 */
	public ShopOne getShop_homepage_r8() {
		return shop_homepage_r8;
	}

	public void setShop_homepage_r8(ShopOne shop_homepage_r8) {
		this.shop_homepage_r8 = shop_homepage_r8;
	}

	public ShopOneOne getShop_homepage_r8_1() {
		return shop_homepage_r8_1;
	}

	public void setShop_homepage_r8_1(ShopOneOne shop_homepage_r8_1) {
		this.shop_homepage_r8_1 = shop_homepage_r8_1;
	}

	public ShopOneOne getShop_homepage_r8_2() {
		return shop_homepage_r8_2;
	}

	public void setShop_homepage_r8_2(ShopOneOne shop_homepage_r8_2) {
		this.shop_homepage_r8_2 = shop_homepage_r8_2;
	}

	public ShopOneOne getShop_homepage_r8_3() {
		return shop_homepage_r8_3;
	}

	public void setShop_homepage_r8_3(ShopOneOne shop_homepage_r8_3) {
		this.shop_homepage_r8_3 = shop_homepage_r8_3;
	}

	public ShopOneOne getShop_homepage_r8_4() {
		return shop_homepage_r8_4;
	}

	public void setShop_homepage_r8_4(ShopOneOne shop_homepage_r8_4) {
		this.shop_homepage_r8_4 = shop_homepage_r8_4;
	}

	public ShopOneOne getShop_homepage_r8_5() {
		return shop_homepage_r8_5;
	}

	public void setShop_homepage_r8_5(ShopOneOne shop_homepage_r8_5) {
		this.shop_homepage_r8_5 = shop_homepage_r8_5;
	}

	public ShopOneOne getShop_homepage_r8_6() {
		return shop_homepage_r8_6;
	}

	public void setShop_homepage_r8_6(ShopOneOne shop_homepage_r8_6) {
		this.shop_homepage_r8_6 = shop_homepage_r8_6;
	}

	/**
	 * Section 9 accessors, with the same seven-pair layout.
	 */
	public ShopOne getShop_homepage_r9() {
		return shop_homepage_r9;
	}

	public void setShop_homepage_r9(ShopOne shop_homepage_r9) {
		this.shop_homepage_r9 = shop_homepage_r9;
	}

	public ShopOneOne getShop_homepage_r9_1() {
		return shop_homepage_r9_1;
	}

	public void setShop_homepage_r9_1(ShopOneOne shop_homepage_r9_1) {
		this.shop_homepage_r9_1 = shop_homepage_r9_1;
	}

	public ShopOneOne getShop_homepage_r9_2() {
		return shop_homepage_r9_2;
	}

	public void setShop_homepage_r9_2(ShopOneOne shop_homepage_r9_2) {
		this.shop_homepage_r9_2 = shop_homepage_r9_2;
	}

	public ShopOneOne getShop_homepage_r9_3() {
		return shop_homepage_r9_3;
	}

	public void setShop_homepage_r9_3(ShopOneOne shop_homepage_r9_3) {
		this.shop_homepage_r9_3 = shop_homepage_r9_3;
	}

	public ShopOneOne getShop_homepage_r9_4() {
		return shop_homepage_r9_4;
	}

	public void setShop_homepage_r9_4(ShopOneOne shop_homepage_r9_4) {
		this.shop_homepage_r9_4 = shop_homepage_r9_4;
	}

	public ShopOneOne getShop_homepage_r9_5() {
		return shop_homepage_r9_5;
	}

	public void setShop_homepage_r9_5(ShopOneOne shop_homepage_r9_5) {
		this.shop_homepage_r9_5 = shop_homepage_r9_5;
	}

	public ShopOneOne getShop_homepage_r9_6() {
		return shop_homepage_r9_6;
	}

	public void setShop_homepage_r9_6(ShopOneOne shop_homepage_r9_6) {
		this.shop_homepage_r9_6 = shop_homepage_r9_6;
	}

	/**
	 * Section 10 accessors, the last in the class; the entries r10_1 to r10_6 complete the 57.
	 */
	public ShopOne getShop_homepage_r10() {
		return shop_homepage_r10;
	}

	public void setShop_homepage_r10(ShopOne shop_homepage_r10) {
		this.shop_homepage_r10 = shop_homepage_r10;
	}

	public ShopOneOne getShop_homepage_r10_1() {
		return shop_homepage_r10_1;
	}

	public void setShop_homepage_r10_1(ShopOneOne shop_homepage_r10_1) {
		this.shop_homepage_r10_1 = shop_homepage_r10_1;
	}

	public ShopOneOne getShop_homepage_r10_2() {
		return shop_homepage_r10_2;
	}

	public void setShop_homepage_r10_2(ShopOneOne shop_homepage_r10_2) {
		this.shop_homepage_r10_2 = shop_homepage_r10_2;
	}

	public ShopOneOne getShop_homepage_r10_3() {
		return shop_homepage_r10_3;
	}

	public void setShop_homepage_r10_3(ShopOneOne shop_homepage_r10_3) {
		this.shop_homepage_r10_3 = shop_homepage_r10_3;
	}

	public ShopOneOne getShop_homepage_r10_4() {
		return shop_homepage_r10_4;
	}

	public void setShop_homepage_r10_4(ShopOneOne shop_homepage_r10_4) {
		this.shop_homepage_r10_4 = shop_homepage_r10_4;
	}

	public ShopOneOne getShop_homepage_r10_5() {
		return shop_homepage_r10_5;
	}

	public void setShop_homepage_r10_5(ShopOneOne shop_homepage_r10_5) {
		this.shop_homepage_r10_5 = shop_homepage_r10_5;
	}

	public ShopOneOne getShop_homepage_r10_6() {
		return shop_homepage_r10_6;
	}

	/**
	 * Nothing checks that a value differs from other slots, so one ShopOneOne object may be stored
	 * in several slots, and a change to it shows in all of them.
	 */
	public void setShop_homepage_r10_6(ShopOneOne shop_homepage_r10_6) {
		this.shop_homepage_r10_6 = shop_homepage_r10_6;
	}

	/**
	 * Heading type with only a label text and a refValue, no r8. It is Serializable because Java
	 * serialization of a PromoteResult also writes each heading it holds.
	 */
	public static class ShopOne implements Serializable {
		private String labelText;
		private String refValue;

		public String getLabelText() {
			return labelText;
		}

		public void setLabelText(String labelText) {
			this.labelText = labelText;
		}

		/**
		 * Returns the same refValue string that was set; nothing here resolves it.
		 */
		public String getRefValue() {
			return refValue;
		}

		public void setRefValue(String refValue) {
			this.refValue = refValue;
		}

	}

	/**
	 * Entry type with the ShopOne fields plus r8. It does not extend ShopOne, so an entry cannot
	 * be used where a heading is expected even though their first two fields match.
	 */
	public static class ShopOneOne implements Serializable {
		private String labelText;
		private String refValue;
		/**
		 * A plain string with no logic here; null until set.
		 */
		private String r8;

		public String getLabelText() {
			return labelText;
		}

		public void setLabelText(String labelText) {
			this.labelText = labelText;
		}

		/**
		 * Same accessor as ShopOne.getRefValue, but on a separate class.
		 */
		public String getRefValue() {
			return refValue;
		}

		public void setRefValue(String refValue) {
			this.refValue = refValue;
		}

		public String getR8() {
			return r8;
		}

		public void setR8(String r8) {
			this.r8 = r8;
		}

	}
}
