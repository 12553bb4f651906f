/*
 * Decrypts and encrypts short byte strings, such as session keys, with RSA PKCS#1 v1.5 using a
 * private key on a PKCS#11 token that is found by its label. The constructor only records the
 * library, slot, PIN and label. Each decrypt or encrypt call fetches the shared InitializedPKCS11
 * singleton and copies its token and session into fields. It loads the key once through
 * loadKeyBlob on that session, then opens a fresh session for the operation and closes it in a
 * finally block.
 */
package com.lordara.inibase.util;

import com.lordara.core.INISAFECore;
import com.lordara.core.util.Base64Util;
import com.lordara.pkcs.pkcs11.Device;
import com.lordara.pkcs.pkcs11.Info;
import com.lordara.pkcs.pkcs11.Mechanism;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.Session;
import com.lordara.pkcs.pkcs11.SessionInfo;
import com.lordara.pkcs.pkcs11.Slot;
import com.lordara.pkcs.pkcs11.SlotInfo;
import com.lordara.pkcs.pkcs11.Token;
import com.lordara.pkcs.pkcs11.TokenInfo;
import com.lordara.pkcs.pkcs11.objects.PKCS11Object;
import com.lordara.pkcs.pkcs11.objects.PrivateKey;

import java.io.Serializable;

public class ReadKeyBlob implements Serializable{
	

    static {
 		// Runs once when the class loads, so the version line is logged even if no object is made;
 		// the constructor logs it again for each object.
 		INISAFECore.CoreLogger(INISAFECore.DEBUG, "[ReadKeyBlob] VERSION 2.3.1 DATE 2009/05/28");
    }

    private int									slotNum				;
    private String								libName				;
	private String								pinNum				;
	/**
	 * Token and session stay null until decrypt or encrypt copies them from the singleton, and
	 * loadKeyBlob searches through this session field, so one of those calls must come first.
	 */
	private Token 								token 				;
	private Session 							session 			;
	private String								label ;
	

    
    /**
     * Cached result of the label search; once set, it is reused and the token is not searched
     * again for this object.
     */
    private PrivateKey					findPrivKey			= null;
    // DEFAULT for listing objects at one time.
    private static final long 		            FIND_OBJECT_MAX_COUNT	= 50;
    
	/**
	 * Only assigned here, so every decrypt prints device, slot, token and session details to
	 * standard output.
	 */
	private boolean verbose = true;

	/**
	 * These copies hold the same values as slotNum, libName and pinNum; decrypt and encrypt read
	 * only these copies when asking for the singleton.
	 */
	private int slotNum1;
	private String libName1;
	private String pinNum1;
	
    
    /**
     * Uses the label lordara, the same default that loadKeyBlob() searches for.
     */
    public ReadKeyBlob(int slotNum, String libName, String pinNum) throws Exception {
        this(slotNum, libName, pinNum, "lordara" );
    }
    
    /**
     * Only stores its arguments and touches no device, so a bad library path, slot or PIN shows up
     * on the first decrypt or encrypt call.
     */
    public ReadKeyBlob(int slotNum, String libName, String pinNum, String label) throws PKCS11Exception, Exception {
 
    	INISAFECore.CoreLogger(INISAFECore.DEBUG, "[ReadKeyBlob] VERSION 2.3.1 DATE 2009/05/28");
    	
    	INISAFECore.CoreLogger(INISAFECore.DEBUG, 
    			new StringBuffer().append("[ReadKeyBlob] ReadKeyBlob.constructor start : slotNum [")
    			.append(slotNum).append("], ")
    			.append(", libName [").append(libName).append("], ")
    			.append(", pinNum [").append("****").append("], ")
    			.append(", label [").append(label).append("]")
    			.toString());
    	
        try{
            this.slotNum	= slotNum;
            this.libName	= libName;
            this.pinNum 	= pinNum;
            this.label     = label;
            
            this.slotNum1 = slotNum;
            this.libName1 = libName;
            this.pinNum1 = pinNum;
            
        } catch (Exception e) {
        	e.printStackTrace();
        	throw e;
        }
    }
    
	public byte[] decrypt(byte[] encSessionKey) throws PKCS11Exception, Exception {
		
		Device module = null;

		
		INISAFECore.CoreLogger(INISAFECore.DEBUG, "[ReadKeyBlob] ReadKeyBlob.decrypt start_____!!");
		
		INISAFECore.CoreLogger(INISAFECore.DEBUG, new StringBuffer().append("[ReadKeyBlob] encrypt session-key parameter [")
				.append( new String(Base64Util.encode(encSessionKey))).append("]").toString());
        
		// The arguments count only if no singleton exists yet; otherwise this object shares the
		// device, slot and login that the first caller set up.
		InitializedPKCS11 pkcs11 = InitializedPKCS11.getInstance(libName1, slotNum1, pinNum1);
		
		module = pkcs11.getDevice();
		if(verbose){           
            Info info = module.getInfo();
            System.out.println("\tDeviceInfo ManufacturerID=" +
                               info.getManufacturerID() + ", " +
                               "Description=" + info.getDescription() + ", " +
                               "toString=[" + info.toString() + "]");
		}
        
		Slot[] slots = pkcs11.getSlots();
	    if(verbose){
            SlotInfo slotInfo = null;
            for(int i=0; i<slots.length; i++) {
                slotInfo = slots[i].getSlotInfo();
                System.out.println("\tSlotInfo SlotID=" + slots[i].getSlotID() + ", " +
                                   "Flags=" + slotInfo.getFlags() + ", " +
                                   "ManufacturerID=" + slotInfo.getManufacturerID() + ", " +
                                   "Description=" + slotInfo.getSlotDescription() + ", " + 
                                   "isHardwareSlot=" + slotInfo.isHardwareSlot() + ", " + 
                                   "isTokenPresent=" + slotInfo.isRemovable() + slotInfo.isTokenPresent() + ", " + 
                                   "toString=" + slotInfo.toString());
			}
	    }
		

		
		this.token = pkcs11.getToken();
		
		if(verbose){
            TokenInfo tokenInfo = token.getTokenInfo();
            System.out.println("\t" + "TokenInfo " +
                               "Label=" + tokenInfo.getLabel() + ", " +
                               "ManufacturerID=" + tokenInfo.getManufacturerID() + ", " +
                               "MaxPINLen=" + tokenInfo.getMaxPINLen() + ", " +
                               "MaxRWSessionCount=" + tokenInfo.getMaxRWSessionCount() + ", " +
                               "MaxSessionCount=" + tokenInfo.getMaxSessionCount() + ", " + 
                               "MinPINLen=" + tokenInfo.getMinPINLen() + ", " + 
                               "Model=" + tokenInfo.getModel() + ", " + 
                               "RWSessionCount=" + tokenInfo.getRWSessionCount() + ", " +
                               "SerialNumber=" + tokenInfo.getSerialNumber() + ", " +
                               "SessionCount=" + tokenInfo.getSessionCount() + ", " + 
                               "UTCTime=" + tokenInfo.getUTCTime());
		}
		
 
		session = pkcs11.getSession();
	    if(verbose){
            SessionInfo 	sessionInfo = null;
            sessionInfo = session.getSessionInfo();          
            System.out.println("\tSessionInfo " +
                               "DeviceError=" + sessionInfo.getDeviceError() + ", " +
                               "Flags=" + sessionInfo.getFlags() + ", " + 
                               "SlotID=" + sessionInfo.getSlotID() + ", " +
                               "State=" + sessionInfo.getState());
            
	    }

		
		
		// Load private key
		INISAFECore.CoreLogger(INISAFECore.DEBUG, "\tFindPrivateKey loadKeyBlob ... ");
		
		// Searching only when nothing is cached keeps the lookup to one per object; it runs on the
		// shared login session fetched above.
		if (this.findPrivKey == null) {
            this.findPrivKey = loadKeyBlob(this.label);
                
		}
		
		INISAFECore.CoreLogger(INISAFECore.DEBUG, "[ReadKeyBlob] ReadKeyBlob.constructor end\n");
		
		byte[] decSessionKey = null;
		Session decSession = null;
		try {
			INISAFECore.CoreLogger(INISAFECore.DEBUG, "\ttoken.opendSession ... start");
			
			// A separate session per call keeps this decryption's operation state apart from the
			// shared session used for the key search; it is closed in finally.
			decSession = token.openSession(true, true);
			
			INISAFECore.CoreLogger(INISAFECore.DEBUG, "\tsession.decryptInit ... start");
			
			
			decSession.decryptInit(Mechanism.RSA_PKCS, this.findPrivKey);			

			INISAFECore.CoreLogger(INISAFECore.DEBUG, "\tsession.decrypt ... start");
			 
			// For RSA_PKCS the result is the recovered plaintext, for example a 16-byte session
			// key taken out of a 256-byte block made with a 2048-bit key.
			decSessionKey = decSession.decrypt(encSessionKey);
			
			INISAFECore.CoreLogger(INISAFECore.DEBUG, "[ReadKeyBlob] ReadKeyBlob.decrypt end");
			
			// append(Object) on a byte array logs its type and identity hash, not the key bytes.
			INISAFECore.CoreLogger(INISAFECore.DEBUG, new StringBuffer().append("[ReadKeyBlob] decSessionKey :: ")
					.append(decSessionKey).toString());
			
			return decSessionKey;
			
		} catch (PKCS11Exception e) {
			// PKCS#11 failures are printed and rethrown unchanged; any other exception passes
			// straight through to the caller.
			e.printStackTrace();
			throw e;
		} finally {
			// Close failures are printed and swallowed so they never replace the returned key or
			// an exception that is already propagating.
			try {
				if (decSession != null) decSession.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		
	}
    

    /**
     * Follows the same path as decrypt without the verbose output: the singleton, the cached key
     * lookup, then a short-lived session that is closed in finally. The cipher is initialized with
     * the same private key object found by label.
     */
    public byte[] encrypt(byte[] sessionKey) throws PKCS11Exception {
        
    	byte[] encSessionKey = null;
    	
    	Session encSession = null;
    	try {
    		
    		InitializedPKCS11 pkcs11 = InitializedPKCS11.getInstance(libName1, slotNum1, pinNum1);
    		this.token = pkcs11.getToken();
    		this.session = pkcs11.getSession();
    		if (this.findPrivKey == null) {
    			this.findPrivKey = loadKeyBlob(this.label);
    		}
    		
    		encSession = token.openSession(true, true);
    		
    		encSession.encryptInit(Mechanism.RSA_PKCS, this.findPrivKey);
    		
    		encSessionKey = encSession.encrypt(sessionKey);
    		    		
    		return encSessionKey;
    		
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (encSession != null) encSession.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    
    }


    
    /**
     * Searches with the default label lordara, the same one the three-argument constructor stores.
     */
    public PrivateKey loadKeyBlob() throws Exception {
        
        return loadKeyBlob("lordara");
    }
    
	/**
	 * Builds a template with only the label and the private flag set, so any private key whose
	 * label matches can be found; of up to FIND_OBJECT_MAX_COUNT matches, the first one the token
	 * returns is used.
	 */
	public PrivateKey loadKeyBlob(String label) throws PKCS11Exception {
		
		INISAFECore.CoreLogger(INISAFECore.DEBUG, "[ReadKeyBlob] ReadKeyBlob.loadKeyBlob start");
		
		INISAFECore.CoreLogger(INISAFECore.DEBUG, new StringBuffer().append("[ReadKeyBlob] ReadKeyBlob.loadKeyBlob label: ")
				.append(label).toString());
		
		PrivateKey priv = null;
		try {
            /*************************** Create a Private Key object  *************************/
            priv = new PrivateKey();
            priv.setLabel(label);
            priv.setPrivateObject(true);
            
            INISAFECore.CoreLogger(INISAFECore.DEBUG, "\tReadKeyBlob.loadKeyBlob :: PrivateKey create ok");
            
            
            INISAFECore.CoreLogger(INISAFECore.DEBUG, "\tReadKeyBlob.loadKeyBlob :: Session finding start");
    		INISAFECore.CoreLogger(INISAFECore.DEBUG, new StringBuffer().append("\tsession :: ").append(session).toString());
            
    		// Under the PKCS#11 standard, init, find and final must run in this order on one
    		// session, and final must end this search before the session can start another.
    		session.findObjectsInit(priv);
            PKCS11Object [] fos = session.findObjects(FIND_OBJECT_MAX_COUNT);
    		session.findObjectsFinal();
    		
    		INISAFECore.CoreLogger(INISAFECore.DEBUG, "\tReadKeyBlob.loadKeyBlob :: Session finding end");
    		
    		
    		// An empty result becomes a PKCS11Exception naming the label, so callers never receive
    		// a null key.
    		if (fos.length == 0) throw new PKCS11Exception("CKR_KEY_HANDLE_INVALID: no private key labelled " + label);
    		priv = (PrivateKey)fos[0];

    		INISAFECore.CoreLogger(INISAFECore.DEBUG, new StringBuffer().append("PrivateKey : ").append(priv).toString());
    		
    		INISAFECore.CoreLogger(INISAFECore.DEBUG, "[ReadKeyBlob] ReadKeyBlob.loadKeyBlob end\n");
    		
    		return priv;
    		
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			throw e;
		} 
		
	}  
        
}
