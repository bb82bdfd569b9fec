package com.brinedor.homewall;

import android.os.Handler;

import com.brinedor.ad.StaticFlurryEvent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous download pictures
 * 
 */
public class HomeWallImageAsyncLoader {
	/**
	 * This thread pool to download pictures
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(1);

	/**
	 * For download success callback
	 */
	private final Handler handler = new Handler();

	/**
	 * Download the results presented to the Caller
	 */
	public interface DownloadCallback {
		/**
		 * Download the picture
		 * @param url: That picture URL
		 * @param data: Byte stream data that URL into
		 */
		public void downLoaded(String url, byte[] data);
		public void downLoadedError(Exception e);
	}

	/**
	 * The pool has one thread, so downloads run one at a time in submission order. Callbacks are
	 * posted to a Handler bound to the looper of the thread that built this loader. Always returns
	 * null; the bytes arrive only through the callback.
	 */
	public byte[] download(final String url, final DownloadCallback callback) {
		executorService.submit(new Runnable() {
			public void run() {
                try {
                    final byte[] result = downloadFromUrl(url);
                    handler.post(new Runnable() {
                        public void run() {
                            callback.downLoaded(url, result);
                        }
                    });

                } catch ( final Exception e) {
                    StaticFlurryEvent.logThrowable(e);
                    // downloadFromUrl already throws RuntimeExceptions, so the callback receives
                    // them wrapped twice.
                    final RuntimeException wrappedException = new RuntimeException(e);
                    handler.post(new Runnable() {
                        public void run() {
                            callback.downLoadedError(wrappedException);
                        }
                    });
                }

			}
		});
		return null;
	}

	/**
	 * Downloads the picture from the given URL
	 * @param url
	 * @return	the picture's bytes stream
	 */
	public byte[] downloadFromUrl(String url) {
		try {
			InputStream is = new URL(url).openStream();
			try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// Reads in 4096-byte chunks until end of stream and holds the whole body in memory.
			byte[] buffer = new byte[4096];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			byte[] data = os.toByteArray();
			os.close();

			return data;
			} finally {
				is.close();
			}
		} catch (Exception e) {
            StaticFlurryEvent.logThrowable(e);
			throw new RuntimeException(e);
		}
	};
}
