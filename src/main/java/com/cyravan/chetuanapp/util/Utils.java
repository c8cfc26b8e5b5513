package com.cyravan.chetuanapp.util;

import android.util.Base64;

import com.cyravan.chetuanapp.cache.MyPrefer;
import com.rl01.lib.utils.PreferUtils;
import com.rl01.lib.utils.logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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
	 * 移动文件，不能直接重命名时复制后删除源文件
	 */
	public static void moveFile(String src, String dst) {
		File srcFile = new File(src);
		File dstFile = new File(dst);
		if (srcFile.renameTo(dstFile)) {
			return;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcFile);
			out = new FileOutputStream(dstFile);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
			out.close();
			out = null;
			srcFile.delete();
		} catch (Exception e) {
			logger.e(e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				logger.e(e);
			}
		}
	}
}
