/*
 * Decodes a DER SEQUENCE that holds a UTF8String user name followed by a VIDUserInfo structure,
 * and exposes both through getters.
 */
package com.lordara.core.x509;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;

/**
 * <p>IdentifyData.</p>
 */
public class IdentifyData {

    private String username;
    private VIDUserInfo ui;

    public IdentifyData()
    {
        this.username = null;
        this.ui = new VIDUserInfo();
    }

    /**
     *  DER 인코딩된 데이터를 디코딩한다.
     *
     *@param encoder
     *@exception ASN1Exception
     */
    public void decode(byte[] encoder) throws ASN1Exception
    {
        // The name is read first and the same decoder is then passed to VIDUserInfo, following
        // field order; endOf(id0) closes the outer SEQUENCE only after both are read.
        DERDecoder der = new DERDecoder(encoder);
        
        int id0 = der.decodeSequence();

            this.username = der.decodeUTF8String();
            this.ui.decode(der);

        der.endOf(id0);
    }

    public String getUserName(){ return this.username; }

    public VIDUserInfo getUserInfo(){ return this.ui; }
}
