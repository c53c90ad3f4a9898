/*
 * Derives local file names from a URL and from a saved path, downloading through DownloadFile and
 * converting through ConvertAudio; each method returns null when its step fails.
 */
package main.java.brarivik.sdk;

import java.io.File;

public class TootClass {
	public String download(String videoUrl) {
		// Needs a '?' after the last '/': for "/clip.mp4?sig=1" (length 15, query part 6) end is 9
		// and the saved name is clip.mp4.
		String fileName = videoUrl.substring(videoUrl.lastIndexOf("/"));
		String fixFileName = fileName.substring(fileName.indexOf("?"));
		int end = fileName.length() - fixFileName.length();
		String saveFileName = fileName.substring(1, end);
		String filePath = DownloadFile.videoSavePath;
		boolean flag = DownloadFile.saveUrlAs(videoUrl, filePath+saveFileName);
		return flag ? filePath + saveFileName : null;
	}

	public String vodeoToPcm(String videoPath) {
		String fileName = videoPath.substring(videoPath.lastIndexOf("/"));
		// Drops the leading '/' and the last four characters, so clip.mp4 becomes clip; an
		// existing clip.pcm is returned without converting again.
		fileName = fileName.substring(1, fileName.length() - 4);
		String savePath = DownloadFile.pcmSavePath + fileName + ".pcm";
		File file = new File(savePath);
		if (file.exists())
			return savePath;

		boolean res = ConvertAudio.convertAudio(videoPath, savePath);
		return res ? savePath : null;
	}
}
