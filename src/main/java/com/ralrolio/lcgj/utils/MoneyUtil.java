/*
 * Keeps amounts as Long cents and converts them to yuan through BigDecimal strings, so additions
 * and multiplications avoid binary rounding. formatTotal and sumPrices add cent amounts as yuan;
 * calculateMileageFee prices a mileage in cents.
 */
package com.ralrolio.lcgj.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MoneyUtil {

	/**
	 * 处理多个价格(单位：分)，返回保留两位小数的元
	 */
	public static String formatTotal(Long... params) {

		Double totalPrice = sumPrices(params);

		return String.format("%.2f", totalPrice);
	}

	/**
	 * 处理多个价格（返回：元）
	 */
	public static Double sumPrices(Long... params) {
		Double totalPrice = 0d;

		for (int i = 0; i < params.length; i++) {

			// An amount that throws, such as a null element, is skipped and the rest still add up;
			// 150 and 25 total 1.75.
			try {
				String args = centsToYuan(params[i]);

				Double price = Double.valueOf(args);

				BigDecimal d1 = new BigDecimal(String.valueOf(price));
				BigDecimal d2 = new BigDecimal(String.valueOf(totalPrice));
				totalPrice = d1.add(d2).doubleValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return totalPrice;
	}

	/**
	 * 计算里程总价格(单位：分)
	 * 
	 * @param mileagePrice 每单位里程的价格(分)
	 * @param mileage 里程数
	 * @param unit 里程单位
	 * @return Long 返回类型
	 */
	@SuppressWarnings("deprecation")
	public static Long calculateMileageFee(Long mileagePrice, Long mileage, int unit) {
		Long l = 0L;
		try {
			Double price = Double.valueOf(centsToYuan(mileagePrice));

			DecimalFormat df = new DecimalFormat("0.00");

			// The mileage per unit is rounded to two decimals first. With price 250, mileage 1000
			// and unit 100, 2.5 × 10.00 = 25.00 yuan, returned as 2500.
			String ll = df.format((float) mileage / unit);

			Double d = Double.valueOf(ll);

			BigDecimal d1 = new BigDecimal(String.valueOf(price));
			BigDecimal d2 = new BigDecimal(String.valueOf(d));

			BigDecimal r2 = d1.multiply(d2).setScale(2, BigDecimal.ROUND_HALF_DOWN);
			l = yuanToCents(r2.toString());
		} catch (Exception e) {
			// Any exception leaves the result at 0.
			e.printStackTrace();
		}

		return l;
	}

	/**
	 * 分转换为元
	 */
	public static String centsToYuan(Long amount) {
		BigDecimal cents = BigDecimal.valueOf(amount);
		BigDecimal yuan = cents.divide(new BigDecimal(100)); // 分转换为元

		return yuan.toString();
	}

	/**
	 * 将给定的元转换成分
	 * 
	 * @param amount 价格(元)
	 * @return Long
	 */
	public static Long yuanToCents(String amount) throws Exception {
		BigDecimal scaled = new BigDecimal(amount);
		BigDecimal cents = scaled.multiply(new BigDecimal(100));
		// longValue drops any fraction, so "1.005" yuan becomes 100 cents.
		return cents.longValue();
	}
}
