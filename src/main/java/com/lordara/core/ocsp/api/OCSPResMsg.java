package com.lordara.core.ocsp.api;

/**
 * This class represents the structure of the OCSP response messages.
 */

public class OCSPResMsg {
    /**
     * Every field is text and stays "UNKNOWN" until the parser sets it; the length is the record's
     * byte count written in decimal.
     */
    private String length = "UNKNOWN";
    private String status = "UNKNOWN";
    private String revokeDate = "UNKNOWN";
    private String revokeReason = "UNKNOWN";

    public void putLength(String length) {
        this.length = length;
    }

    public void putStatus(String status) {
        this.status = status;
    }

    /**
     * Receives the 14 characters that follow the 2-character status in the record.
     */
    public void putRevokeDate(String rdate) {
        this.revokeDate = rdate;
    }

    public void putRevokeReason(String rreason) {
        this.revokeReason = rreason;
    }

    /**
     * This method returns the total length of this response.
     *
     * @return message length
     */

    public String getLength() {
        return length;
    }

    /**
     * This method returns the certificate status.
     *
     * @return status.
     */

    public String getStatus() {
        return status;
    }

    /**
     * This method returns the date of revocation whenever the certificate status is revoked.
     *
     * @return revocation date.
     */

    public String getRevokeDate() {
        return revokeDate;
    }

    /**
     * This method returns the reason of revocation whenever the certificate status is revoked.
     *
     * @return reason of revocation.
     */
    public String getRevokeReason() {
        return revokeReason;
    }
}
