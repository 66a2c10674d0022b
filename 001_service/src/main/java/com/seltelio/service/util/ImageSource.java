/*
 * Downloads an image from a URL into a local file: the static factories build a UrlImageSource,
 * whose save(File) streams the connection's body into the given file, and save() wraps that to
 * write into a new temporary file.
 */
package com.seltelio.service.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

public abstract class ImageSource {
	
	public static class UrlImageSource extends ImageSource{
		URL url;
		Proxy proxy;
		private UrlImageSource(URL url, Proxy proxy) {
			this.url = url;
			this.proxy = proxy;
		}
		@Override
		public void save(File file) throws IOException{
			URLConnection conn = null;
			// A null proxy opens a direct connection.
			if (proxy == null) {
				conn = url.openConnection();
			} else {
				conn = url.openConnection(proxy);
			}
			conn.connect();
			
			BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
			try {
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
				try {
					byte buffer[] = new byte[16384];
					int len;
					// Copies in 16384-byte chunks until read returns -1.
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		}
	}
	
	public static ImageSource getInstance(URL url) {
		return new UrlImageSource(url, null);
	}
	
	public static ImageSource getInstance(URL url, Proxy proxy) {
		return new UrlImageSource(url, proxy);
	}
	
	public abstract void save(File file) throws IOException;
	
	public File save() throws IOException{
		// With a null suffix, the temp file name ends in ".tmp".
		File file = File.createTempFile("image-", null);
		// Stays true if save(file) throws, so finally deletes the partial file; on success the
		// caller owns it.
		boolean isFailed = true;
		try {
			save(file);
			isFailed = false;
			return file;
		} finally {
			// 存檔失敗時刪掉暫存檔
			if (isFailed) {
				file.delete();
			}
		}
	}
	
}
