/*
 * Converts Chinese characters to uppercase pinyin without tones using pinyin4j, keeping only the
 * first reading of characters that have several. The string form joins each character's pinyin and
 * copies characters that have no reading unchanged.
 */
package com.ralrolio.lcgj.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** 
 * 汉字字符转换拼音类
 * */
public class PinyinConverter {

	private HanyuPinyinOutputFormat format = null;
	/**
	 * Holds the result of the most recent single-character lookup.
	 */
	private String[] pinyinArray;

	public PinyinConverter() {
		format = new HanyuPinyinOutputFormat();
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE); // 无音标
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE); //大写
		pinyinArray = null;
	}

	/**
	 * 获取汉字转换后的拼音（缺陷：在处理多音字时存在不足，只取第一个读音）
	 */
	public String getPinyin(char c) {
		
		String sp = String.valueOf(c);
		// This character's reading is fixed to ZENG instead of the library's first reading, so
		// "曾1" becomes "ZENG1" through the string form.
		if(sp.equals("曾")){
			return "ZENG";
		}
		
		try {
			pinyinArray = PinyinHelper.toHanyuPinyinStringArray(c, format);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		// pinyin4j answers null or an empty array for a character that is not Chinese.
		if (pinyinArray == null || pinyinArray.length == 0) {
			return null;
		}
		return pinyinArray[0];
	}
	
	/**
	 * 获取字符串中每个汉字转换后的拼接拼音
	 * @return 直接拼接后的拼音（注：除汉字字符都原样返回）
	 */
	public String getPinyin(String strs) {

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < strs.length(); i++) {
			
			String tempPinyin = getPinyin(strs.charAt(i));
			if(tempPinyin == null){
				sb.append(strs.charAt(i));
			} else {
				sb.append(tempPinyin);
			}
		}
		return sb.toString();
	}
	
}
