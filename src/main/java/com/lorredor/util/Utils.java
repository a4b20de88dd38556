/*
 * Static helpers for the current time as text, age in whole years, rounding up to a power of two,
 * and the app's version code.
 */
package com.lorredor.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	/**
	 * 当前时间，如 2015-06-01 12:30:00
	 */
	public static String getDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date());
	}

	/**
	 * 生日到今天的整岁数：今年生日还没到时少一岁
	 */
	public static int getAge(Date birthDate) {
		Date currentDate = new Date();
		int age = currentDate.getYear() - birthDate.getYear();
		// Month and day are packed as month*100+day for the comparison: with month index 5, born
		// on the 15th and today the 14th gives 514 < 515, so a year difference of 24 becomes 23.
		if (currentDate.getMonth() * 100 + currentDate.getDate() < birthDate.getMonth() * 100 + birthDate.getDate()) {
			age--;
		}
		return age;
	}

	/**
	 * 不小于n的最小的2的幂
	 */
	public static int pow2(int n) {
		// For n = 5 the loop goes 1, 2, 4, 8 and returns 8; any n of 1 or less returns 1.
		int result = 1;
		while (result < n) {
			result <<= 1;
		}
		return result;
	}

	/**
	 * 应用的versionCode，取不到时为0
	 */
	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
