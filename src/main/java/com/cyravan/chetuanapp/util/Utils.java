/*
 * Static helpers for Base64 text encoding, clearing the saved login state and copying files.
 */
package com.cyravan.chetuanapp.util;

import android.util.Base64;

import com.cyravan.chetuanapp.cache.MyPrefer;
import com.rl01.lib.utils.PreferUtils;
import com.rl01.lib.utils.logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	/**
	 * UTF-8 文本的标准 Base64，不换行
	 */
	public static String getBASE64(String s) {
		if (s == null) {
			return null;
		}
		try {
			// NO_WRAP keeps the output on one line with no trailing newline; for example, "abc"
			// encodes to YWJj.
			return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			logger.e(e);
			return null;
		}
	}

	/**
	 * 退出登录：清除 token 和保存的手机号
	 */
	public static void logout() {
		PreferUtils.getInstance().storeToken(null);
		MyPrefer.getInstance().savePhone("");
	}

	/**
	 * 复制文件，源文件保持不变
	 */
	public static void copyFile(String src, String dst) throws IOException {
		// The nested finally blocks close the output first and the input last, even when a read or
		// write throws. An existing dst file is overwritten.
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buffer = new byte[8192];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
