/*
 * Parses the Alipay result string into resultStatus and result by splitting it on semicolons and
 * stripping the key={...} wrapper. An empty input leaves both fields null.
 */
package com.cyravan.chetuanapp.alipay;

import android.text.TextUtils;

/**
 * 支付宝返回结果，格式：resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// A part that lacks the key={ prefix or the closing brace yields empty text instead of
		// null; for example, resultStatus=9000 gives empty text.
		if (!content.startsWith(prefix) || !content.endsWith("}")) {
			return "";
		}
		return content.substring(prefix.length(), content.length() - 1);
	}

	/** 9000 成功，8000 处理中 */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
