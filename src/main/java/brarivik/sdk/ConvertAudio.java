/*
 * Runs ffmpeg as a child process to turn an input media file into raw 16 kHz mono signed 16-bit
 * little-endian PCM. convertAudio builds the argument list, drains the child's stdout and stderr
 * on two readStream threads, waits for exit and logs both outputs. It reports success only on exit
 * code 0, and getFileLenth supplies the output size for the log line.
 */
package main.java.brarivik.sdk;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * 将视频转成pcm
 */
public class ConvertAudio {
	public static boolean convertAudio(String inputFile, String outFile) {

		long begin = System.currentTimeMillis();
		String ffmpegPath = "/usr/local/bin/ffmpeg";
		String params = " -acodec pcm_s16le -ar 16000 -ac 1 -f s16le ";
		// This string is only printed; the process is started from the argument list built below.
		String cmd = ffmpegPath + " -i " + inputFile + params + outFile;
		// 以参数数组执行，文件名不会被拆分成额外的 ffmpeg 参数
		List<String> command = new ArrayList<String>();
		command.add(ffmpegPath);
		command.add("-i");
		command.add(inputFile);
		// Splitting on single spaces gives eight tokens: -acodec, pcm_s16le, -ar, 16000, -ac, 1,
		// -f, s16le.
		command.addAll(Arrays.asList(params.trim().split(" ")));
		command.add(outFile);
		int ret = -1;
		System.out.println("convertAudio cmd:" + cmd);
		final StringBuilder stdout = new StringBuilder();
		final StringBuilder stderr = new StringBuilder();
		try {
			Process process = Runtime.getRuntime().exec(command.toArray(new String[0]));
			// Both pipes are drained concurrently so the child cannot stall on a full pipe buffer
			// while waitFor is blocking.
			Thread outThread = readStream(process.getInputStream(), stdout);
			Thread errThread = readStream(process.getErrorStream(), stderr);

			ret = process.waitFor();
			// Joining after waitFor ensures every output line is in the builders before they are
			// printed.
			outThread.join();
			errThread.join();
			process.destroy();

			System.out.println("process stdout: " + stdout.toString());
			System.out.println("process stderr: " + stderr.toString());
			System.out.println("process exit: " + process.exitValue());
		} catch (IOException e) {
			System.out.println(e);
		} catch (InterruptedException e) {
			System.out.println(e);
		}
		long time = System.currentTimeMillis() - begin;
		int outLength = getFileLenth(new File(outFile));
		System.out.println("convertAudio end " + time + " ms" + " ret=" + ret + " length=" + outLength);

		// ret stays -1 when starting or waiting fails, so those cases also return false.
		if (ret == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns 0 for a null or missing file or when opening fails; the long length is cast to int.
	 */
	public static int getFileLenth(File file) {
		int file_len = 0;
		RandomAccessFile tmp_file = null;
		if (file == null)
			return 0;
		if (!file.exists())
			return 0;
		try {
			tmp_file = new RandomAccessFile(file, "r");
			file_len = (int) tmp_file.length();
		} catch (IOException e) {
			System.out.println(e);
		}
		try {
			if (tmp_file != null)
				tmp_file.close();
		} catch (IOException e) {
			System.out.println(e);
		}
		return file_len;

	}


	private static Thread readStream(final InputStream inputStream, final StringBuilder sb) throws IOException {
		final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						// Each line is stored with a CRLF ending in place of the terminator
						// readLine strips.
						sb.append(line + "\r\n");
					}
				} catch (IOException e) {
					System.out.println(e);
				} finally {
					IOUtils.closeQuietly(reader);
					IOUtils.closeQuietly(inputStream);
				}
				System.out.println("read thread finish");
			}
		});
		thread.start();
		return thread;
	}
}
