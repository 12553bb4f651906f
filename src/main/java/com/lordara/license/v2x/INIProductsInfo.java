/*
 * Keeps the product list in a static cache. getProducts fills it at once from a local "products"
 * file or from the jar resource. cache() fills it on a background thread, which first reads an
 * optional URL override from the jar's "predefine" resource and then downloads the online list.
 * Both paths pass raw bytes to parseInfo, which hands the text to LicenseDataParser_v20. A failure
 * leaves the cache null, so a later call tries again.
 */
package com.lordara.license.v2x;

import com.lordara.license.LocalSystem;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

class INIProductsInfo {
	/**
	 * Default list address, replaced when "predefine" holds a products-url block.
	 */
	private static String onlineProductsURL = 
		"http://products.acmesoft.example/license/products";
	private static Thread thread = null;
	private static ArrayList cachedPrds = null;
	
	static void cache() {
		if(cachedPrds == null) {
			startCache();
		}
	}
	
	private static void startCache() {
		if(cachedPrds != null) return;
		// A fetch thread that is still alive means no second thread is started.
		if(thread != null && thread.isAlive()) return;
		thread = new Thread() {
		
			// Skips to the exact startTag line, joins the lines up to endTag with lineFeed, and
			// drops the last lineFeed; lines "<a>", "x", "y", "</a>" give "x\ny"; returns null if
			// either tag is missing.
			private StringBuffer getData(BufferedReader br, String startTag, String endTag, String lineFeed) throws IOException {
				StringBuffer data = new StringBuffer();
				String line = null;
				while(true) {
					line = br.readLine();
					if(line == null) return null;
					if(line.equals(startTag)) break;
				}
				while(true) {
					line = br.readLine();
					if(line == null) return null;
					if(line.equals(endTag)) {
						if(data.length() > lineFeed.length()) {
							data.delete(data.length() - lineFeed.length(), data.length());
						}
						break;
					}
					else data.append(line + lineFeed);
				}
				return data;
			}
			
			public void run() {
				InputStream ins = null;
				try {
					ins = LocalSystem.getLocalJarInputStream("predefine");
					if(ins != null) {
						BufferedReader br = new BufferedReader(new InputStreamReader(ins));
						try {
							StringBuffer sb = getData(br, "<products-url>", "</products-url>", "\n");
							if(sb != null) {
								onlineProductsURL = sb.toString();
							}
						} catch(Exception e) {
						} finally {
							try{ if(ins != null) ins.close(); } catch(Exception e) {}
						}
					}			

					// Runs whether or not the override was found; any error is swallowed and the
					// cache stays null.
					ins = new URL(onlineProductsURL).openStream();
					cachedPrds = parseInfo(ins);
				} catch(Exception e) {
				}
			}
		};
		thread.setName("INIProductsInfo.cache");
		// Minimum priority keeps the download behind the console work.
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	/**
	 *  로컬 "products" 파일을 우선 읽고, 없거나 실패하면 jar 내부의 products를 읽는다.
	 */
	static ArrayList getProducts() {
		if(cachedPrds == null) {
			File file = new File("products");
			if(file.exists() == true) {
				try {
					// The jar fallback runs only when opening the file throws; parseInfo reports
					// its own errors by returning null.
					cachedPrds = parseInfo(new FileInputStream(file));
				} catch(Exception e) {
					cachedPrds = parseInfo(LocalSystem.getLocalJarInputStream("products"));
				}
			} else {
				cachedPrds = parseInfo(LocalSystem.getLocalJarInputStream("products"));
			}
		}
		return cachedPrds;
	}
	
	private static ArrayList parseInfo(InputStream ins) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			int size;
			while(true) {
				size = ins.read(buffer);
				if(size == -1) break;
				bos.write(buffer, 0, size);
				bos.flush();

			}
			// Bytes are decoded with the platform default charset.
			String data = new String(bos.toByteArray());
			return new LicenseDataParser_v20().parseProductList(data);
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				ins.close();
			} catch(Exception e) {}
		}
		
		return null;
	}
}
