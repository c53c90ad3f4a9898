/*
 * Downloads a video whose URL arrives split over three command-line arguments, converts it to raw
 * PCM, streams each audio file to a recognition service and prints the collected JSON. main
 * rebuilds the URL, uses TootClass for download and conversion, then passes the PCM path and any
 * later arguments to the constructor. The constructor runs one client session per file on a
 * three-thread pool, all sharing one request and one listener. The listener appends each session
 * message to back_str and, when the last session closes, prints it and exits the process.
 */
package main.java.brarivik.sdk;

import brarivik.sdk.core.BrarivikClient;
import brarivik.sdk.core.BrarivikEvent;
import brarivik.sdk.core.BrarivikListener;
import brarivik.sdk.core.BrarivikRequest;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * args[0] 为服务地址，args[1]、args[2]、args[3] 以 "&" 拼接成视频地址
 */
public class AudioToJson {
	/**
	 * Shared by all sessions; each message's JSON is appended with a trailing "|", so two messages
	 * "a" and "b" give "a|b|".
	 */
	public String back_str = "";
	/**
	 * Counts sessions not yet closed; it is set to the file count before any task is submitted, so
	 * an early close cannot bring it to zero while other files are still pending.
	 */
	private AtomicInteger open_sessions = new AtomicInteger();

	public static void main(String[] args) {
		String videoUrl = args[1] + "&" + args[2] + "&" + args[3];
		args[1] = videoUrl;
		try {
			if (args.length < 2)
				System.exit(0);
			TootClass tool = new TootClass();
			// A failed download yields null, which makes the conversion call throw, and main ends
			// after printing the stack trace.
			String videoPath = tool.download(args[1]);
			String pcmPath = tool.vodeoToPcm(videoPath);
			// Replaces the third URL piece with the PCM path so the list built from index 3 starts
			// with the converted file; with exactly four arguments the list holds only that path.
			args[3] = pcmPath;
			List<String> list = new ArrayList<String>();
			for (int i = 3; i < args.length; i++) {
				list.add(args[i]);
			}
			new AudioToJson(args[0], list);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each task gets its own client but shares the request and listener built here.
	 */
	public AudioToJson(final String host, final List<String> list) throws Exception {
		final BrarivikRequest request = new BrarivikRequest();
		request.setAppKey("testWebsocket");
		request.setEngine("ist");
		ExecutorService executorService = Executors.newFixedThreadPool(3);
		open_sessions.set(list.size());

		final BrarivikListener listener = buildBrarivikListenerForClient();

		for (final String filePath : list) {
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					BrarivikClient client = new BrarivikClient(host, 20);
					try {
						actionWrite(client, request, listener, filePath);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						client.closeSession();
					}
				}
			});
		}
		// Stops accepting tasks without waiting for them; submitted tasks still run, and the
		// process ends through onSessionClose.
		executorService.shutdown();
	}

	/**
	 * Sends nothing if createSession returns false; otherwise streams the file chunk by chunk, one
	 * packet per read, then calls endData.
	 */
	public void actionWrite(BrarivikClient client, BrarivikRequest request, BrarivikListener listener, String filePath) throws Exception {
		if (client.createSession(request, listener)) {
			RandomAccessFile input = new RandomAccessFile(filePath, "r");
			if (filePath.endsWith("wav")) {
				// Skips the 44-byte header of a canonical WAV file so only samples are sent.
				input.seek(44);
			}
			int buffSize = 1280;
			if ("ist".equals(request.getEngine())) {
				buffSize = 12800;
			}
			byte[] buffer = new byte[buffSize];
			long logCount = 0;
			long sendCount = 0;
			final long fileLength = input.length();
			// Incremented before each use, so the first packet carries sequence 2; bytes 4 to 7
			// stay zero, and a full 12800-byte read becomes a 12808-byte packet.
			AtomicInteger index = new AtomicInteger(1);
			while (true) {
				try {
					int ret = input.read(buffer);
					if (ret <= 0)
						break;
					// 前 4 字节写入包序号（大端），音频数据从第 8 字节开始
					byte[] buf = new byte[ret + 8];
					System.arraycopy(buffer, 0, buf, 8, ret);
					int val = index.incrementAndGet();
					buf[0] = (byte) ((val >> 24) & 0xFF);
					buf[1] = (byte) ((val >> 16) & 0xFF);
					buf[2] = (byte) ((val >> 8) & 0xFF);
					buf[3] = (byte) ((val >> 0) & 0xFF);
					// An exception from this send or the read above is swallowed by the empty
					// catch, and the loop moves on to the next read without retrying.
					client.sendData(buf, 0, buf.length);
					sendCount += ret;
				} catch (Exception e) {
				}
				logCount++;
				if (logCount > 100) {
					long percent = (sendCount * 100) / fileLength;
					logCount = 0;
				}

			}
			client.endData();
			input.close();
		}
	}

	public BrarivikListener buildBrarivikListenerForClient() {
		return new BrarivikListener() {

			@Override
			public void onSrtResult(String srt) {
			}

			@Override
			public synchronized void onSessionMessage(BrarivikEvent event) {
			    // Synchronized on the one listener shared by all tasks, so appends from the three
			    // pool threads do not interleave.
			    back_str += event.getJsonContent()+"|";
			}

			// Formats milliseconds as HH:MM:SS,mmm: 3723004 gives 01:02:03,004, and hours of 100
			// or more print all their digits.
			private String formatTime(int time) {
				String res = "";
				//小时
				int shour = time / 1000 / 60 /60;
				if (shour < 1) {
					res += "00:";
				} else if (shour < 10) {
					res += "0" + shour + ":";
				} else {
					res += shour + ":";
				}
				//分钟
				int smin = time / 1000 % 3600 / 60;
				if (smin < 1) {
					res += "00:";
				} else if (smin < 10) {
					res += "0" + smin + ":";
				} else {
					res += smin + ":";
				}
				//秒
				int ssec = time / 1000 % 60;
				if (ssec < 1) {
					res += "00,";
				} else if (ssec < 10) {
					res += "0" + ssec + ",";
				} else {
					res += ssec + ",";
				}
				//毫秒
				int smill = time % 1000;
				if(smill >=100){
					res += smill;
				}else if(smill <100 && smill >=10){
					res += "0" + smill;
				}else if(smill < 10 && smill>= 1){
					res += "00" + smill;
				}else if(smill < 1){
					res += "000";
				}	
				
				return res;
			}

			@Override
			public void onSessionClose(BrarivikEvent event) {
				// 所有文件的会话都关闭后才输出结果并退出
				if (open_sessions.decrementAndGet() > 0)
					return;
				System.out.println(back_str);
				System.exit(0);
			}

			@Override
			public void onSessionError(BrarivikEvent event) {
			}
		};
	}
}
