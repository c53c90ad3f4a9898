package main.java.brarivik.sdk;

import java.io.File;

public class TootClass {
	public String download(String videoUrl) {
		String fileName = videoUrl.substring(videoUrl.lastIndexOf("/"));
		String fixFileName = fileName.substring(fileName.indexOf("?"));
		int end = fileName.length() - fixFileName.length();
		String saveFileNmae = fileName.substring(1, end);
		String filePath = DownloadFile.videoSavePath;
		boolean flag = DownloadFile.saveUrlAs(videoUrl, filePath+saveFileNmae);
		return flag ? filePath + saveFileNmae : null;
	}

	public String vodeoToPcm(String videoUrl) {
		String fileName = videoUrl.substring(videoUrl.lastIndexOf("/"));
		fileName = fileName.substring(1, fileName.length() - 4);
		String savpPath = DownloadFile.pcmSavePath + fileName + ".pcm";
		File file = new File(savpPath);
		if (file.exists())
			return savpPath;

		boolean res = ConvertAudio.convertAudio(videoUrl, savpPath);
		return res ? savpPath : null;
	}
}
