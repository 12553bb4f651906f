/*
 * Caches config-file Properties, each file's last-modified time, and CPVWrapper objects in one
 * shared instance, so each file is read once and reloaded only when its modification time changes.
 * getCPVWrapper drives the flow: it calls init to load or refresh the file, then returns the
 * cached wrapper for that path and category, or builds one from the cached Properties. On reload,
 * every wrapper whose key starts with the path is asked to reInit. Most methods lock the instance;
 * propsClear, wrapperClear and getCPVWrapper itself do not.
 */
package com.lordara.cpv.wrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class CPVWrapperManager {
	/**
	 * Created when the class loads; the constructor is private, so getInstance is the only way to
	 * reach the caches.
	 */
	private static CPVWrapperManager manager = new CPVWrapperManager();
	/**
	 * wrapperCache is keyed by path + File.separator + category; propsCache and fileTimeCache are
	 * keyed by the config file path alone.
	 */
	private Hashtable wrapperCache, propsCache;
	private Hashtable fileTimeCache = null;

	private CPVWrapperManager() {
		wrapperCache = new Hashtable();
		propsCache = new Hashtable();
		fileTimeCache = new Hashtable();
	}

	public static CPVWrapperManager getInstance() {
		return manager;
	}

	synchronized void addCPVWrapper(String key, CPVWrapper cpvWrapper) throws Exception {
		if (key == null || cpvWrapper == null) {
			throw new Exception("Key or CPVWrapper is NULL");
		}

		wrapperCache.put(key, cpvWrapper);
	}

	synchronized void addProperties(String key, Properties props) throws Exception {
		if (key == null || props == null) {
			throw new Exception("Key or CPVWrapper is NULL");
		}

		propsCache.put(key, props);
	}

	synchronized void addFileAccessTime(String key, long accessTime) throws Exception {
		if (key == null || accessTime == 0) {
			throw new Exception("Key is NULL or File Access Time have not value");
		}

		fileTimeCache.put(key, new Long(accessTime));
	}

	synchronized Properties getProperties(String key) {
		return (Properties)propsCache.get(key);
	}

	/**
	 * Returns -1 when no time is stored or the entry cannot be read as a Long, so a cached path
	 * whose entry is lost always differs from a real lastModified.
	 */
	synchronized long getAccessTime(String key) {
		Object ftc = null;
		Long l = null;
		long fat = -1;
		try {
			if (fileTimeCache != null) {
				ftc = fileTimeCache.get(key);
				if (ftc != null) {
					l = (Long)ftc;
					if (l != null) fat = l.longValue();
				}
			}
		} catch (Exception e) {
			fat = -1;
		}
		return fat;
	}

	void propsClear() {
		propsCache.clear();
	}

	void wrapperClear() {
		wrapperCache.clear();
	}

	synchronized void init(String configFilePath) throws Exception {
		File configFile = new File(configFilePath);
		if (configFile.exists() == false) {
			throw new Exception("Config File is not exist");
		}

		long lastModified = configFile.lastModified();
		FileInputStream fis = null;
		if (fileTimeCache.containsKey(configFilePath)) {

			// reload only when the file changed since the last read
			if (getAccessTime(configFilePath) != lastModified) {
				// The cached Properties object is cleared and refilled in place rather than
				// replaced, so holders of that same object see the new values.
				try {
					fis = new FileInputStream(configFile);
					Properties temp = getProperties(configFilePath);
					if (temp == null) {
						throw new IOException("an error occurred during reading Properties.");
					}
					temp.clear();
					temp.load(fis);
					// Wrappers are re-initialised before the new time is stored; if loading throws
					// IOException, the old time stays and the next init tries the reload again.
					setAgainProps(configFilePath);
					addFileAccessTime(configFilePath, lastModified);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fis != null) try { fis.close(); } catch (Exception ignore) { }
				}
			}
		} else {
			// On a first-load IOException nothing is cached, so getCPVWrapper then finds no
			// Properties and throws.
			try {
				fis = new FileInputStream(configFile);
				Properties temp = new Properties();
				temp.load(fis);
				addProperties(configFilePath, temp);
				addFileAccessTime(configFilePath, lastModified);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) try { fis.close(); } catch (Exception ignore) { }
			}
		}

	}

	private void setAgainProps(String configFilePath) {
		Enumeration e = wrapperCache.keys();
		while ( e.hasMoreElements() ) {
			String key = (String)e.nextElement();
			// Prefix match, e.g. wrapper key "conf/a.properties/sign" matches path
			// "conf/a.properties".
			if (key.startsWith(configFilePath) == true) {
				CPVWrapper wrapper = (CPVWrapper)wrapperCache.get(key);
				try {
					wrapper.reInit();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	CPVWrapper getCPVWrapper(String configFilePath, String category) throws Exception {
		CPVWrapper cpvWrapper = null;
		init(configFilePath);
		// e.g. "conf/a.properties" and "sign" give "conf/a.properties/sign" where the separator is
		// "/".
		String key = new StringBuffer().append(configFilePath).append(File.separator).append(category).toString();
		cpvWrapper = (CPVWrapper)wrapperCache.get(key);
		if (cpvWrapper == null) {
			Properties p = getProperties(configFilePath);
			if (p == null) {
				throw new Exception("an error occurred during loading config file.");
			}
			cpvWrapper = new CPVWrapper(p, category);
			addCPVWrapper(key,cpvWrapper);
		}
		return cpvWrapper;
	}
}
