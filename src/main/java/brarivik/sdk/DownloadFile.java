/*
 * Fetches a URL into a local file via Commons IO and reports success as a boolean.
 */
package main.java.brarivik.sdk;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;

/**
 * 下载视频，视频和 pcm 都保存在系统临时目录
 */
public class DownloadFile {
	public static String videoSavePath = System.getProperty("java.io.tmpdir") + File.separator;
	public static String pcmSavePath = videoSavePath;

	public static boolean saveUrlAs(String url, String filePath) {
		try {
			FileUtils.copyURLToFile(new URL(url), new File(filePath));
			return true;
		} catch (IOException e) {
			// Any IOException, malformed URLs included, is printed and turned into false instead
			// of being passed up.
			System.out.println(e);
			return false;
		}
	}
}
