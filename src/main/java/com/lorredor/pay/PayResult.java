/*
 * Parses the two fields the app reads, resultStatus and result, from the raw reply once in the
 * constructor. A key that is missing gives an empty string rather than null.
 */
package com.lorredor.pay;

/**
 * 支付宝返回结果，格式：resultStatus={...};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	/**
	 * 取 key={value} 中的value；结果可能含分号，所以值到 "};" 或最后一个 "}" 为止
	 */
	private static String getValue(String rawResult, String key) {
		String prefix = key + "={";
		int start;
		if (rawResult.startsWith(prefix)) {
			start = prefix.length();
		} else {
			// The leading semicolon means the key must start an entry, not sit inside another
			// value.
			int index = rawResult.indexOf(";" + prefix);
			if (index < 0) {
				return "";
			}
			start = index + 1 + prefix.length();
		}
		// For "resultStatus={9000};memo={};result={a;b}": resultStatus starts at 14 and ends at
		// the "};" at 18, giving "9000". result has no "};" after it, so it runs to the last brace
		// and gives "a;b".
		int end = rawResult.indexOf("};", start);
		if (end < 0) {
			end = rawResult.lastIndexOf("}");
		}
		return end < start ? "" : rawResult.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
