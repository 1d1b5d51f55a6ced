/*
 * Parses the payment SDK's result string into a status, a result and a memo. It splits the string
 * on ";" and reads each key's value between "={" and the last "}". A null or empty input leaves
 * all three fields null, and toString rebuilds the same format.
 */
package com.dalvoto.fanxi.alipay;

import android.text.TextUtils;

/**
 * The answer of the payment SDK's pay(): "resultStatus={…};memo={…};result={…}".
 */
public class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus")) {
				resultStatus = valueOf(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = valueOf(part, "result");
			} else if (part.startsWith("memo")) {
				memo = valueOf(part, "memo");
			}
		}
	}

	private static String valueOf(String part, String key) {
		String prefix = key + "={";
		// For example, valueOf("memo={ok}", "memo") gives "ok". A part without the prefix or
		// without a closing brace gives "".
		int end = part.lastIndexOf('}');
		return part.startsWith(prefix) && end >= prefix.length() ? part.substring(prefix.length(), end) : "";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
