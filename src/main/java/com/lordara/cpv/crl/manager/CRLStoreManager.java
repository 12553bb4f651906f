/*
 * Keeps a local cache of CRLs fetched from certificate distribution points. Each CRL is written to
 * disk under a directory named by the hex digest of its URL or name, and is optionally mirrored in
 * an in-memory table. getInstance builds the single instance and loads a properties file, and init
 * turns those properties into settings. loadCRL resolves a distribution point to candidate names
 * with getKeyUrl, then checkOutCRL reads each name from the cache; when the CRL is absent or past
 * its nextUpdate, storeCRL fetches it through CRLFetcher and storeCRLCache writes it to memory and
 * disk. loadCachedCRLs lists every cached entry through getKeys and loadCachedCRL.
 */
package com.lordara.cpv.crl.manager;

import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.RDN;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.cpv.crl.CRLAutoClear;
import com.lordara.cpv.crl.CRLDPEntry;
import com.lordara.cpv.crl.fetcher.CRLFetcher;
import com.lordara.cpv.crl.fetcher.TransportException;
import com.lordara.cpv.util.Debug;
import com.lordara.cpv.util.PropertyUtil;
import com.lordara.x509.CRLs;
import com.lordara.x509.extensions.DistPoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Manage the CRL store(local CRL cache)
 *
 */
public class CRLStoreManager {
    /**
     * The property for the path of the CRL storage
     */
    public static final String PATH_CRL_STORE = "crl.store.path";

    /**
     * The property whether Memory Cache or not
     */
    public static final String USE_MEMORY_CACHE = "memory.cache.use";

    /**
     * The property for hash algoritm
     */
    public static final String HASH_ALGORITHM = "default.hashAlg";

    /**
     * The property for the path of the CRL storage for serverframework.conf
     */
    public static final String PATH_CRL_STORE_SF = "CRLStorePath";

    /**
     * The property whether Memory Cache or not for serverframework.conf
     */
    public static final String USE_MEMORY_CACHE_SF = "MemoryCacheUse";

    /**
     * The property Debug or not
     */
    public static final String CRL_ERROR_DEBUG = "CRLErrorDebug";

    /**
     * The property CRLAutoClear
     */
    public static final String CRL_AUTO_CLEAR = "CRLAutoClear";
    
    /**
     *  Default value of the path of the directory where CRLs are stored
     */
    public static final String DEFAULT_PATH_CRL_STORE_SF = "lordara_crl";

    /**
     * Property name in the serverframework.conf style; init reads it for the hash algorithm only
     * when default.hashAlg is absent or set to SHA1.
     */
    public static final String HASH_ALGORITHM_SF = "HashAlgorithm";
    
    /**
     *  Default value of the path of the directory where CRLs are stored
     */
    public static final String DEFAULT_PATH_CRL_STORE = "lordara" + System.getProperty("file.separator") + "crls";
    

    /**
     * Single shared instance, created on the first getInstance call, so the memory table, the
     * loaded properties and the derived settings are shared by all callers.
     */
    private static CRLStoreManager instance = null;

    /**
     * For memory crl cache
     */
    private Hashtable crlTable = new Hashtable();

    /**
     * Whether Memory Cache or not
     */
    private boolean useMemoryCache;

    /**
     * Configuration Properties Confile PAth
     */
    private String configPath;

    /**
     * Configuration Properties
     */
    private Properties conf = new Properties();

    /**
     * Hash Algorithm
     */
    private String hashAlg;
    
    private CRLStoreManager() {
        // Memory caching starts off here; init later overwrites useMemoryCache from the
        // configuration.
        this(false);
    }

    /**
     * @param	useMemoryCache	이 값이 true이면 CRL들을 메모리 pool에도 저장한다.
     */
    private CRLStoreManager(boolean useMemoryCache) {
        this.useMemoryCache = useMemoryCache;
    }

    private CRLStoreManager(String confPath) {
        this();
        this.configPath = confPath;
        FileInputStream fis = null;
        try {
            // A missing or unreadable file is only reported through Debug; construction goes on,
            // and init then falls back to its defaults for any property that was not loaded.
            fis = new FileInputStream(configPath);
            conf.load(fis);
        } catch (Exception e) {
        	Debug.handleException(e);
        } finally {
        	if (fis != null) {
        		try { fis.close(); } catch (Exception ignore) {}
        	}
        }
    }

    /**
     * initialization
     */
    private void init() {
        // Either property can switch the memory cache on: memory.cache.use as a boolean, or, when
        // that is false or absent, MemoryCacheUse as an integer where any nonzero value such as 1
        // means true.
        this.useMemoryCache = PropertyUtil.getBoolean(this.conf, USE_MEMORY_CACHE, false);
        //serverframework.conf different naming option checking
        if (!useMemoryCache) {
            int tmp = PropertyUtil.getInt(this.conf, USE_MEMORY_CACHE_SF, 0);
            if (tmp == 0) {
                useMemoryCache = false;
            } else {
                useMemoryCache = true;
            }
        }

        String crlStorePath = "";

        // When neither path property is set, the default is written back into conf so every later
        // lookup finds it; for example, a home directory /home/u gives /home/u/lordara/crls on a
        // Unix-like system.
        if (conf.getProperty(PATH_CRL_STORE) == null && conf.getProperty(PATH_CRL_STORE_SF) == null) {
            conf.setProperty(PATH_CRL_STORE, System.getProperty("user.home") + System.getProperty("file.separator") + DEFAULT_PATH_CRL_STORE);
        }

        String path = conf.getProperty(PATH_CRL_STORE_SF);
        // A serverframework path that still holds the unresolved placeholder is replaced by a
        // directory under the system temporary directory; this only matters when crl.store.path is
        // unset, because every path lookup in this class prefers crl.store.path.
        if (path != null && path.indexOf("{$LordaraSHTTPRootPath}") >= 0) {
            crlStorePath = System.getProperty("java.io.tmpdir") + System.getProperty("file.separator") + DEFAULT_PATH_CRL_STORE;
            conf.setProperty(PATH_CRL_STORE_SF, crlStorePath);
        }
        // HashAlgorithm is consulted only when default.hashAlg yields SHA1, whether set explicitly
        // or by default: with default.hashAlg unset and HashAlgorithm=SHA256 the result is SHA256,
        // while default.hashAlg=SHA256 wins outright. Storing and loading use this one value,
        // because it names the cache directories.
        this.hashAlg = conf.getProperty(HASH_ALGORITHM, "SHA1");
        if(this.hashAlg.equals("SHA1")) {
            this.hashAlg = conf.getProperty(HASH_ALGORITHM_SF, "SHA1");
        } 
        /**
         * autoClear
         */
        String crlAutoClear = conf.getProperty(CRL_AUTO_CLEAR, "0").trim();
        // Only the exact value 1, after trimming, starts automatic clearing, on the same store
        // root that the other methods use.
        if(crlAutoClear.equals("1")) {
        	CRLAutoClear.startClear(conf.getProperty(PATH_CRL_STORE, conf.getProperty(PATH_CRL_STORE_SF)));
        }
        
        /**
         * Debug
         */
        String m_CRLErrorDebug = conf.getProperty(CRL_ERROR_DEBUG, "0").trim();
        // Debug.debug is a static flag, so this setting applies to all code that reads it, not
        // only to this manager.
        if (m_CRLErrorDebug.equals("1")) {
        	Debug.debug = true;
        } else {
        	Debug.debug = false;
        }
    }

    /**
     * Synchronized so that concurrent first calls create and initialize only one instance;
     * confPath is used only on that first call and ignored afterwards, and a null path leaves conf
     * empty so init applies its defaults.
     */
    public synchronized static CRLStoreManager getInstance(String confPath) {
        if (instance == null) {
            if (confPath != null) {
                instance = new CRLStoreManager(confPath);
            } else {
                instance = new CRLStoreManager();
            }
            // init must run after the constructor has loaded conf, since it derives every setting
            // from it.
            instance.init();
        }
        return instance;
    }

    /**
     * Save the CRL	로컬 스토리지나 메모리 pool에 저장한다
     * (key hash value/cert.crl)
     * 
     * @param   dpEntry
     * @throws  CRLManagerException
     */
    protected void storeCRL(CRLDPEntry dpEntry) throws CRLManagerException {
        // Tries each candidate name in the order getKeyUrl returns them and keeps the first one
        // that yields a CRL; a TransportException only moves on to the next name, while a
        // CRLManagerException from storeCRLCache ends the method.
        String keyUrl = null;
        X509CRL crl = null;
        DistPoint dp = dpEntry.getDp();
        Name issuerName = dpEntry.getIssuerName();
        GeneralName[] urls = getKeyUrl(dp, issuerName);
        for (int i=0; i<urls.length; i++) {
            GeneralName name = urls[i];
            try {
                String tempName = name.toString();
                if (tempName.toLowerCase().startsWith("ldap")) {
                    keyUrl = name.toString(true);
                }
                keyUrl = name.toString();
                // type 4: directory name
                if (name.getType() == 4) {
                    // Directory names are looked up in the entry's default directory server; other
                    // names, such as URLs, are fetched directly.
                    crl = CRLFetcher.getCRLByDirectoryName(keyUrl, dpEntry.getDefaultDirectoryServer(), dpEntry.isForDeltaCRL());
                } else {
                    crl = CRLFetcher.getCRL(keyUrl, dpEntry.isForDeltaCRL());
                }
                // The cache key is the name's string form, so loadCRL must build the same string
                // for its lookup to hit.
                if (keyUrl != null && crl != null) {
                    storeCRLCache(keyUrl, crl, dpEntry.isForDeltaCRL());
                    break;
                }
            } catch (TransportException e) {
            	Debug.handleException(e);
            }
        }
        // Reached with a null crl when every name failed; the check reads the last attempt, which
        // on success is the stored one because of the break.
        if (keyUrl == null || crl == null) {
            throw new CRLManagerException("Available CRL cannot be found.");
        }
    }

    /**
     * Load ALL CRL Cache
     *
     * @return
     * @throws CRLManagerException
     */
    protected CRLs loadCachedCRLs() throws CRLManagerException {
        CRLs crls = new CRLs();

        // In memory mode the keys are table keys, including any _DELTA entries; on disk they are
        // the digest directories, and only each cert.crl is read, so delta CRLs are left out
        // there. Entries that fail to load are skipped rather than failing the call.
        Enumeration crlKeys = getKeys();
        while (crlKeys.hasMoreElements()) {
        	X509CRL crl = loadCachedCRL((String)crlKeys.nextElement());
            if (crl != null) {
                crls.add(crl);
            }
        }

        return crls;
    }

    /**
     * 
     * @param issuerName
     * @return
     * @throws CRLManagerException
     */
    protected CRLs loadCachedCRLs(Name issuerName) throws CRLManagerException {
        CRLs crls = new CRLs();

        Enumeration crlKeys = getKeys();
        while (crlKeys.hasMoreElements()) {
            String k = (String)crlKeys.nextElement();
            X509CRL crl = loadCachedCRL(k);
            // The issuer match uses Name equality after a Name is rebuilt from the CRL's issuer DN
            // string.
            if (crl != null && issuerName.equals(new Name(crl.getIssuerDN().getName()))) {
                crls.add(crl);
            }
        }
        return crls;
    }

    /**
     * getKeys()가 준 key의 CRL을 가져온다. 메모리 cache의 key는 URL이고,
     * 디스크의 key는 이미 hash된 폴더 이름이므로 다시 hash하지 않고 그 폴더의 cert.crl을 읽는다.
     *
     * @param key
     * @return
     */
    private X509CRL loadCachedCRL(String key) {
        // In memory mode the key comes from the table (a URL string, possibly ending in _DELTA),
        // so the disk is not consulted here.
        if (useMemoryCache) {
            return (X509CRL)crlTable.get(key);
        }
        String crlStorePath = conf.getProperty(PATH_CRL_STORE);
        if (crlStorePath == null) {
            crlStorePath = conf.getProperty(PATH_CRL_STORE_SF);
        }
        // A missing file and a parse failure both yield null, which loadCachedCRLs treats as no
        // CRL for that key.
        File storeFile = new File(new File(crlStorePath, key), "cert.crl");
        if (storeFile.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(storeFile);
                // The provider is named explicitly, so if it is not registered getInstance throws
                // and this method returns null.
                CertificateFactory cf = CertificateFactory.getInstance("X.509", "Lordara");
                return (X509CRL)cf.generateCRL(fis);
            } catch (Exception e) {
                Debug.handleException(e);
            } finally {
                if (fis != null) {
                    try { fis.close(); } catch (Exception ignore) {}
                }
            }
        }
        return null;
    }

    /**
     * cRLDisributionPoints 필드에서 얻은 URL주소를 바탕으로 CRL을 로컬 스토리지나 memory에서 가져온다.
     *
     * @param dpEntry
     * @return				<code>CRL</code>
     * @see					#getKeyUrl(DistPoint, Name)
     * @see					#storeCRLCache(String, X509CRL, boolean)
     * @see					com.lordara.cpv.crl.fetcher.CRLFetcher
     */
    protected X509CRL loadCRL(CRLDPEntry dpEntry) throws CRLManagerException {
    	X509CRL crl = null;
    	DistPoint dp = dpEntry.getDp();
        Name issuerName = dpEntry.getIssuerName();
        // Each candidate name is tried in turn through checkOutCRL and the first CRL found is
        // returned; a CRLManagerException thrown by a refetch inside checkOutCRL escapes the loop,
        // so later names are not tried in that case.
        GeneralName[] urls = getKeyUrl(dp, issuerName);
        for (int i=0; i<urls.length; i++) {
            String keyUrl = null;
            String tempName = urls[i].toString();

            if (tempName.toLowerCase().startsWith("ldap")) {
                keyUrl = urls[i].toString(true);
            }
            // This key string must match the one storeCRL uses, since it is hashed to find the
            // cache directory.
            keyUrl = urls[i].toString();
            crl = checkOutCRL(keyUrl, dpEntry);
            if (crl != null) {
                break;
            }
        } // for
        if (crl == null) {
            throw new CRLManagerException("Available CRL cannot be found.");
        }
        return crl;
    }

    /**
     * get the key url(DN or generalName)
     *
     * @param dp
     * @param issuerName
     * @return
     * @throws CRLManagerException
     */
    private GeneralName[] getKeyUrl(DistPoint dp, Name issuerName) throws CRLManagerException {
        ArrayList ret = new ArrayList();
        // Three cases follow the distributionPoint choice: a fullName gives all its names; a
        // nameRelativeToCRLIssuer is appended to the cRLIssuer name or the certificate issuer
        // name, giving one name; with no name at all, the cRLIssuer names are used. Every case
        // either returns at least one name or throws.
        if (dp.containsFullName() || dp.getRDN() != null) {
            // 1. distributionPount contains a fullName.
            GeneralNames fullName = dp.getFullName();
            
            if (fullName != null && fullName.size() > 0) {
                Enumeration ne = fullName.elements();
                while (ne.hasMoreElements()) {
                    GeneralName name = (GeneralName)ne.nextElement();
                    ret.add(name);
                }
            }
            // 2. If the DistributionPoint
            // omits reasons and cRLIssuer, then the DistributionPoint
            // contains the name of an Entry in the directory 
            // relative to the CRL Issuers name.
            else if (dp.getRDN() != null) {
                RDN relativeToCRLIssuer = dp.getRDN();
                GeneralNames crlIssuer = dp.getIssuer();
                if (crlIssuer != null && crlIssuer.size() > 0) {
                    // With a relative name, the cRLIssuer must be exactly one non-null directory
                    // name, since that name is the base the relative name is appended to.
                    if (crlIssuer.size() != 1) {
                        throw new CRLManagerException("cRLIssuer contains only one distinguished name when use nameRelativeToCRLIssuer.");
                    }
                    GeneralName cRLIssuerName = crlIssuer.elementAt(0);
                    if (cRLIssuerName.isNullName()) {
                        throw new CRLManagerException("cRLIssuer contains only one distinguished name when use nameRelativeToCRLIssuer.");
                    } else if (cRLIssuerName.getType() != 4) {
                        throw new CRLManagerException("cRLIssuer must be a directory name when use nameRelativeToCRLIssuer.");
                    }
                    
                    if (relativeToCRLIssuer.isNull()) {
                        throw new CRLManagerException("nameRelativeToCRLIssuer is null.");
                    }

                    // copy the issuer name before appending the relative name
                    Name name = (Name)(((Name)cRLIssuerName.getGeneralNameInterface()).clone());
                    name.add(relativeToCRLIssuer);

                    ret.add(new GeneralName(name));
                } else {
                    // Without a cRLIssuer, the base is the certificate issuer passed in by the
                    // caller, so it must be present and not a null DN.
                    if (issuerName == null || issuerName.isNullDN()) {
                        throw new CRLManagerException("Certificate issuer name is null.");
                    }
           
                    Name name = (Name)issuerName.clone();
                    name.add(relativeToCRLIssuer);

                    ret.add(new GeneralName(name));
                }
            } else {
                // Reached when containsFullName is true but the fullName is null or empty and no
                // relative name exists.
                throw new CRLManagerException("nameRelativeToCRLIssuer field cannot be found. It must be present when fullName field omited.");
            }   
        } else {
            // 3. no distribution point name: use the cRLIssuer names
            GeneralNames crlIssuer = dp.getIssuer();
            if (crlIssuer != null && crlIssuer.size() > 0) {
                Enumeration ne = crlIssuer.elements();
                while (ne.hasMoreElements()) {
                    GeneralName name = (GeneralName)ne.nextElement();
                    ret.add(name);
                }
            } else {
                throw new CRLManagerException("cRLIssuer is null.");
            }

        }
        // The array order is the order in which storeCRL and loadCRL try the names.
        return (GeneralName[])ret.toArray(new GeneralName[0]);
    }

    /**
     * 해당 hash값의 폴더에 CRL이 없거나 유효기간이 지난 경우 Transport되어 CRL cache에 저장되고
     * 그렇지 않은 경우 cache정보를 반환한다.
     *
     * @param keyUrl
     * @param dpEntry
     * @return
     * @throws CRLManagerException
     */
    private X509CRL checkOutCRL(String keyUrl, CRLDPEntry dpEntry) throws CRLManagerException {
    	// A CRL is stale when its nextUpdate is before now: a nextUpdate of yesterday triggers a
    	// refetch, and one of tomorrow returns the cached copy. After storeCRL, the result is read
    	// back from the cache under this keyUrl rather than taken from storeCRL, so what is
    	// returned is whatever the cache then holds for this name.
    	X509CRL crl = loadCRLCache(keyUrl, dpEntry.isForDeltaCRL());
        if (crl == null || (crl.getNextUpdate().before(new Date()))) {
            storeCRL(dpEntry);
            crl = loadCRLCache(keyUrl, dpEntry.isForDeltaCRL());
        }
        return crl;
    }

    /**
     * 
     * @param key
     * @param crl
     * @param isDeltaCRL
     * @throws CRLManagerException
     */
    private void storeCRLCache(String key, X509CRL crl, boolean isDeltaCRL) throws CRLManagerException {
        // The memory table is filled in addition to the disk, not instead of it; delta CRLs get a
        // _DELTA key suffix so that a base CRL and a delta CRL from the same URL do not replace
        // each other.
        if (useMemoryCache) {
        	if (isDeltaCRL) {
        		crlTable.put(key + "_DELTA", crl);
        	} else {
        		crlTable.put(key, crl);
        	}
        }
        String storeCRLPath = conf.getProperty(PATH_CRL_STORE);
        File storeRoot;

        if (storeCRLPath != null) {
            storeRoot = new File(storeCRLPath);
        } else {
            storeCRLPath = conf.getProperty(PATH_CRL_STORE_SF);
            storeRoot = new File(storeCRLPath);
        }

        String storeDirName = null;
        try {
            // The directory name is the hex form of the digest of the key's UTF-8 bytes, so every
            // URL or DN, whatever characters it contains, maps to a fixed-size name.
            MessageDigest md = MessageDigest.getInstance(hashAlg, "Lordara");
            md.update(key.getBytes("UTF8"));
            byte hashed[] = md.digest();
            storeDirName =  Hex.dumpHex(hashed);
        } catch (Exception e) {
        	Debug.handleException(e);
            throw new CRLManagerException(e);
        }

        String fileName;
        // Base and delta CRLs share the directory and differ only by file name.
        if (isDeltaCRL) {
        	fileName = "cert_delta.crl";
        } else {
            fileName = "cert.crl";
        }
        File storeDir = new File(storeRoot, storeDirName);
        File storeFile = new File(storeDir, fileName);

        if (!storeDir.exists()) {
        	storeDir.mkdirs();
        } 

        FileOutputStream fos = null;
        try {
			// An existing file is overwritten, so a refetched CRL replaces the old one; write
			// failures are wrapped in CRLManagerException.
			fos = new FileOutputStream(storeFile);
			fos.write(crl.getEncoded());
			fos.flush();
        } catch (Exception e) {
        	Debug.handleException(e);
            throw new CRLManagerException(e);
        } finally {
        	if (fos != null) {
        		try { fos.close(); } catch (Exception ignore) {}
        	}
        }
    }

    /**
     * 캐시된 모든 CRL의 key를 구한다
     * @return
     */
    private Enumeration getKeys() {
        // In memory mode only the table keys are listed, even when the disk holds entries that
        // were never loaded into memory; otherwise every subdirectory of the store root is a key.
        if (useMemoryCache && crlTable.keys() != null) {
            return crlTable.keys();
        }
        Vector dirList = new Vector();

        String storeCRLPath = conf.getProperty(PATH_CRL_STORE);
        File storeRoot;
        if (storeCRLPath != null) {
            storeRoot = new File(storeCRLPath);
        } else {
            storeCRLPath = conf.getProperty(PATH_CRL_STORE_SF);
            storeRoot = new File(storeCRLPath);
        }

        // listFiles returns null when the root does not exist or is not a directory, which gives
        // an empty enumeration.
        File[] files = storeRoot.listFiles();
        if (files != null) {
            for (int i=0; i<files.length; i++) {
                if (files[i].isDirectory()) {
                    dirList.add(files[i].getName());
                }
            }
        }
        return dirList.elements();
    }

    /**
     * 
     * @param key
     * @param isDeltaCRL
     * @return
     * @throws CRLManagerException
     */
    private X509CRL loadCRLCache(String key, boolean isDeltaCRL) throws CRLManagerException {
        // if useMemoryCache is ture, check memory cache
        if (useMemoryCache) {
        	// Memory is checked first, under the same suffixed key that storeCRLCache uses; on a
        	// miss the disk is read.
        	String tKey = key;
        	if (isDeltaCRL) {
        		tKey = key + "_DELTA";
        	}
            if (crlTable.containsKey(tKey)) {
                X509CRL crl = (X509CRL)crlTable.get(tKey);
                if (crl != null) {
                    return crl;
                }
            }
        }

        String crlStorePath = conf.getProperty(PATH_CRL_STORE);
        File storeRoot;
        if (crlStorePath != null) {
            storeRoot = new File(crlStorePath);
        } else {
            crlStorePath = conf.getProperty(PATH_CRL_STORE_SF);
            storeRoot = new File(crlStorePath);
        }

        // This must hash exactly as storeCRLCache does, with the same algorithm and encoding, or
        // the directory is not found.
        String storeDirName = null;
        try {
            MessageDigest md = MessageDigest.getInstance(hashAlg, "Lordara");
            md.update(key.getBytes("UTF8"));
            byte[] hashed = md.digest();
            storeDirName =  Hex.dumpHex(hashed);
        } catch (Exception e) {
        	Debug.handleException(e);
            throw new CRLManagerException(e);
        }

        String fileName;
        if (isDeltaCRL) {
        	fileName = "cert_delta.crl";
        } else {
            fileName = "cert.crl";
        }
        
        File storeDir = new File(storeRoot, storeDirName);
        File storeFile = new File(storeDir, fileName);

        if (storeDir.exists() && storeFile.exists()) {
        	FileInputStream fis = null;
            try {
            	fis = new FileInputStream(storeFile);
            	CertificateFactory cf = CertificateFactory.getInstance("X.509", "Lordara");
            	X509CRL crl = (X509CRL)cf.generateCRL(fis);
                if (useMemoryCache) {
                    // A disk hit is copied into the memory table so the next lookup for this key
                    // skips the file.
                    crlTable.put(isDeltaCRL ? key + "_DELTA" : key, crl);
                }
                return crl;
            } catch (Exception e) {
            	// A parse failure is reported and falls through to null, which checkOutCRL treats
            	// like a missing CRL and refetches.
            	Debug.handleException(e);
            } finally {
            	if (fis != null) {
            		try { fis.close(); } catch (Exception ignore) {}
            	}
            }
        }
        return null;
    }
}
