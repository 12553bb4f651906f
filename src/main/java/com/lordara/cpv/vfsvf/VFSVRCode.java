/*
 * Defines the string error codes 901 to 908, one per failure kind: socket, I/O, request, response,
 * PEM/DER conversion, certificate and null pointer.
 */
package com.lordara.cpv.vfsvf;

/**
 * VFSVRClient 오류 코드
 */
public class VFSVRCode {
    public static final String ERR_Socket = "901";
    public static final String ERR_SocketIO = "902";
    public static final String ERR_SocketRequest = "903";
    public static final String ERR_SocketResponse = "904";
    public static final String ERR_PEMtoDER = "905";
    public static final String ERR_DERtoPEM = "906";
    public static final String ERR_X509CERT = "907";
    public static final String ERR_NULLPOINTER = "908";
}
