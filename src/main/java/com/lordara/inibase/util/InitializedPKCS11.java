/*
 * Holds one process-wide PKCS#11 connection. The constructor loads the device library and
 * initializes it, then lists the slots, takes the token at the requested index, opens a session
 * and logs in with the PIN. The synchronized getInstance builds this object on first use and hands
 * the same one to every later caller, so the device, token and session are shared state that the
 * getters expose and the close methods act on.
 */
package com.lordara.inibase.util;

import com.lordara.core.INISAFECore;
import com.lordara.pkcs.pkcs11.DefaultMutexMethod;
import com.lordara.pkcs.pkcs11.Device;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.Session;
import com.lordara.pkcs.pkcs11.Slot;
import com.lordara.pkcs.pkcs11.Token;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InitializedPKCS11 {

	/**
	 * Assigned only inside synchronized getInstance and never reset; if the constructor throws, it
	 * stays null and the next call tries again.
	 */
	private static InitializedPKCS11 instance = null;
	
    private Device								module				= null;
    private Slot[] 								slots 				= null;
    private Token 								token 				= null;
    private Session 							session 			= null;
    
    public static final String 	            DEFAULT_DEVICE_LIB  = "/opt/nfast/toolkits/pkcs11/libcknfast.so";
    
    /**
     * Used as an array index into the slot list, so 1 picks the second slot returned, not a slot
     * ID.
     */
    public static final int					    DEFAULT_SLOT_NUM	= 1;
    public static final String					DEFAULT_PIN_NUM		= "<HSM_PIN>";
    
	private int									slotNum				= 0;
	private String								pinNum				= null;
    private String								libName				= null;	
 

    
    /**
     * The steps depend on each other in order: the session needs the token, the token needs the
     * slot list, and the slot list needs the initialized module. A PKCS11Exception from any step
     * except initialize escapes and leaves no instance.
     */
    private InitializedPKCS11(String libName, int slotNum, String pinNum) throws PKCS11Exception {

        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); 
        String str_time = fmt.format(new Date(System.currentTimeMillis()));
        
    	INISAFECore.CoreLogger(INISAFECore.DEBUG, new StringBuffer().append("[InitializedPKCS11] Initializing PKCS11 Objects ... start [")
				.append(str_time).append("]").toString());
        
        this.libName		= libName;
        this.slotNum		= slotNum;
        this.pinNum			= pinNum;
    
        Device.setMutexMethod(new DefaultMutexMethod());
        module = Device.getInstance(libName);
        // A failure from initialize is only logged and construction continues, so a real problem
        // shows up from getSlotList or a later call instead.
        try{
            module.initialize(true);
        } catch (PKCS11Exception e){
        	INISAFECore.CoreLogger(INISAFECore.DEBUG, new StringBuffer().append("[InitializedPKCS11] Initializing PKCS11 Exception ... : ")
					.append(e.toString()).toString());
        }
        
        INISAFECore.CoreLogger(INISAFECore.DEBUG, new StringBuffer().append("[InitializedPKCS11] module: ")
				.append(module).toString());
        
        slots       = module.getSlotList(true);
         
        for(int i=0; i<slots.length; i++) {
        	INISAFECore.CoreLogger(INISAFECore.DEBUG, new StringBuffer().append("[InitializedPKCS11] slots[").append(i).append("]: ")
    				.append(slots[i]).toString());
        }
               
        // slotNum must be below slots.length or an ArrayIndexOutOfBoundsException ends
        // construction; with one slot listed, the default of 1 is already out of range.
        token = slots[slotNum].getToken();
        
        INISAFECore.CoreLogger(INISAFECore.DEBUG, new StringBuffer().append("[InitializedPKCS11] token: ")
				.append(token).toString());
        
        session     = token.openSession(true, true);
        
        INISAFECore.CoreLogger(INISAFECore.DEBUG, new StringBuffer().append("[InitializedPKCS11] session: ")
				.append(session).toString());
               
        // user type 1 = normal user login
        session.login(1L, pinNum.getBytes());

        INISAFECore.CoreLogger(INISAFECore.DEBUG, new StringBuffer().append("[InitializedPKCS11] Initializing PKCS11 Objects ... end")
				.toString());
    }

    
    public static InitializedPKCS11 getInstance() throws PKCS11Exception {
        
        return InitializedPKCS11.getInstance(DEFAULT_DEVICE_LIB, DEFAULT_SLOT_NUM, DEFAULT_PIN_NUM);
    }
    
    
    /**
     * Synchronized so concurrent first calls build only one instance. The arguments matter only
     * while instance is null: a later call asking for slot 3 still gets the object bound to the
     * first caller's slot.
     */
    public static synchronized InitializedPKCS11 getInstance(String libName, int slotNum, String pinNum) throws PKCS11Exception {

        if (instance == null) {
            InitializedPKCS11.instance = new InitializedPKCS11(libName, slotNum, pinNum);
        }
        
        return instance; 
    }
    
    /**
     * Closes the shared session that getSession hands to every user; the singleton is not rebuilt,
     * so later getInstance calls return this same closed session.
     */
    public void closeSession() throws PKCS11Exception {
        
        this.session.close();
    }
    
    public void closeAllSession() throws PKCS11Exception {
        
        this.token.closeAllSessions();        
    }
    
    public void finalize() throws Throwable {
        
        this.module.finalize();
    }
    
    /**
     * @return Returns the module.
     */
    public Device getDevice() {
        
        return this.module;
    }
    /**
     * @return Returns the slots.
     */
    public Slot[] getSlots() {
        return this.slots;
    }
    /**
     * @return Returns the token.
     */
    public Token getToken() {
        return this.token;
    }
    /**
     * @return Returns the session.
     */
    public Session getSession() {
        return this.session;
    }
    
    
    public String getLibName() {
        return this.libName;
    }
    /**
     * @return Returns the pinNum.
     */
    public String getPinNum() {
        return this.pinNum;
    }
    /**
     * @return Returns the slotNum.
     */
    public int getSlotNum() {
        return this.slotNum;
    }
    

}
