/*
 * Delegates to Utils.getBASE64, so a null input gives null.
 */
package com.cyravan.chetuanapp.alipay;

import com.cyravan.chetuanapp.util.Utils;

public class Base64 {

	/** UTF-8 文本的标准 Base64，不换行 */
	public static String encodeUTF8(String s) {
		return Utils.getBASE64(s);
	}
}
