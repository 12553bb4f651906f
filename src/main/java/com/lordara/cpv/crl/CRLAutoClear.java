/*
 * Runs a background thread that empties a CRL cache directory whenever the local calendar day
 * changes. startClear keeps one running instance in the static field, stopping an earlier one
 * first; stopClear raises its stop flag, which run checks between five-second sleeps. folderDelete
 * removes the directory's contents but keeps the directory.
 */
package com.lordara.cpv.crl;

import com.lordara.cpv.util.SafeThread;

import java.io.File;
import java.sql.Date;

public class CRLAutoClear extends SafeThread {

	private String crlPath = null;
	private volatile boolean stop = false;
	private static CRLAutoClear cl = null;
	
	public CRLAutoClear (String crlPath) {
		super("CRL Auto Clear");
		this.crlPath = crlPath;
	}
	
	public static void startClear (String crlPath) {
		if(cl != null && !cl.stop) {
			try {
				cl.stop = true;
				// The interrupt wakes the old thread from its five-second sleep; run's catch
				// swallows it and the loop then sees stop set and exits.
				Thread.sleep(1500);
				cl.interrupt();
				cl = null;
			} catch (Exception ex){}
		}
		cl = new CRLAutoClear(crlPath);
		cl.setName("CRL Auto Clear");
		cl.stop = false;
		cl.start();
	}
	
	public static void stopClear() {
		if(cl != null)
			cl.stop = true;
		cl = null;
	}
	
	public void run() {
		
		while(!stop) {
			try {
				// java.sql.Date.toString gives yyyy-mm-dd in the default time zone, so the two
				// strings differ only when midnight passes during the sleep.
				Date firstDate = new Date(System.currentTimeMillis());  
				this.sleep(5000);
				Date secondDate = new Date(System.currentTimeMillis());  
				
				// clear the CRL cache once the day has changed
				if(!firstDate.toString().equals(secondDate.toString())) {
					folderDelete(crlPath, false);
				}
			}catch (Exception e) {}
		}
	}

	/**
	 * Deletes depth-first and returns false at the first file or subdirectory that cannot be
	 * deleted; salfDelete false keeps path itself, and a non-directory path then returns true
	 * untouched.
	 */
	public boolean folderDelete(String path, boolean salfDelete) {
		try {
			File f = new File(path);

			if (f.isDirectory()) {
				File[] subs = f.listFiles();
				if(subs != null && subs.length > 0) {
					for (int i = 0; i < subs.length; i++) {
						if (subs[i].isDirectory()) {
							boolean result = folderDelete(subs[i].getAbsolutePath(), true);
							if (!result)
								return false;
						} else {
							boolean result = subs[i].delete();
							if (!result)
								return false;
						}
					}
				}
			}
			if (!salfDelete) {
				return true;
			} else {
				return f.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
