/*
 * Checked error carrying a code string and a raw message. The two-argument form also formats both
 * into the standard message as ErrorCode(code): msg.
 */
package com.lordara.cpv.vfsvf;

public class VFSVRException extends Exception {
    /**
     * Stays 000 unless the two-argument constructor runs.
     */
    String code = "000";
    String msg = "";

    public VFSVRException() {
    }

    public VFSVRException(String msg) {
        super(msg);
    }

    public VFSVRException(String code, String msg) {
        super(new StringBuffer().append("ErrorCode(").append(code).append("): ").append(msg).toString());
        this.code = code;
        this.msg = msg;
    }

    public String getErrCode() {
        return this.code;
    }

    public String getErrMsg() {
        return this.msg;
    }
}
