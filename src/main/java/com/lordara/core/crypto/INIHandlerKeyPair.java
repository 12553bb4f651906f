/*
 * Turns password-protected private keys into PrivateKey objects and back, creates RSA and KCDSA
 * key pairs, and moves keys in and out of PKCS#12 containers. The loadPrivateKey overloads parse
 * DER PKCS#8 EncryptedPrivateKeyInfo and decrypt it with a PBEKeySpec. loadPrivateKeyOfPEM and the
 * loadUserPrivateKey overloads instead hand OpenSSL-style PEM text to
 * OpenSSLPEM.getDecryptedPrivateKey. The PKCS#12 loaders switch mode and register the PKCS#12
 * provider before parsing, then re-encrypt each extracted key through getEncryptedPrivateKey under
 * the container password. Every method is static and no field is shared, and most failures are
 * logged through INISAFECore.CoreLogger and rethrown as INICoreException.
 */
package com.lordara.core.crypto;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Attribute;
import com.lordara.core.INISAFECore;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.Base64Util;
import com.lordara.core.util.LogUtil;
import com.lordara.core.util.OpenSSLPEM;
import com.lordara.core.util.PEMInputStream;
import com.lordara.core.util.PEMOutputStream;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.pki.pkcs12.CertificateAndPrivateKey;
import com.lordara.pki.pkcs12.LordaraPKCS12Provider;
import com.lordara.pki.pkcs12.PKCS12;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.rsa.RSAPrivateCrtKeyImpl;
import com.lordara.provider.crypto.rsa.RSAPublicKeyImpl;
import com.lordara.provider.crypto.spec.KCDSAGenParameterSpec;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Enumeration;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Declares no fields; the superclass CryptoVerification supplies changeNoProvenMode, which the
 * PKCS#12 loaders call first.
 */
public class INIHandlerKeyPair extends CryptoVerification {

    /**
     * Reads the whole file as raw DER with no PEM framing and decrypts it as a PKCS#8
     * EncryptedPrivateKeyInfo; the (String, char[]) overload below expects PEM instead. A null
     * password fails at toCharArray with a NullPointerException that none of the catch clauses
     * handle, so it reaches the caller unwrapped.
     */
    public static PrivateKey loadPrivateKey(String filename, String password) throws INICoreException {
		File privateKeyFile=null;
	    FileInputStream fis=null;
	    char[] password2 = null;
	    try {

	    privateKeyFile = new File(filename);

	    // A missing path is reported as FileNotFoundException carrying the file name, which the
	    // first catch logs together with that path.
	    if(!privateKeyFile.exists()) {
		throw new FileNotFoundException(filename);
	    }

			password2 = password.toCharArray();
	    	fis = new FileInputStream(filename);

	    	DataInputStream dis = new DataInputStream(fis);
	   	// available() supplies the byte count used to size the buffer, and readFully then fills
	   	// exactly that many bytes or throws EOFException, which lands in the IOException branch.
	   	int size = dis.available();

		if(size >Integer.MAX_VALUE || size < Integer.MIN_VALUE){ //size overflow
			throw new INICoreException();
		}

	    byte[] encryptedkey = new byte[size];

	    dis.readFully(encryptedkey);

		// The structure carries its own encryption algorithm identifier, so the only other input
		// decrypt needs is the password.
		EncryptedPrivateKeyInfo epki =  new EncryptedPrivateKeyInfo(encryptedkey);
		PBEKeySpec pbeKeySpec = new PBEKeySpec(password2);

		PrivateKey privateKey = epki.decrypt(pbeKeySpec);

		return privateKey;

	    } catch (FileNotFoundException e) {
	    	INISAFECore.CoreLogger(INISAFECore.ERROR, "개인키 파일을 찾을 수 없습니다. (개인키 파일 경로 : "+filename+")");
			throw new INICoreException("FileNotFoundException : " + e.toString());
	    }catch (IOException e) {
	    	INISAFECore.CoreLogger(INISAFECore.ERROR , "파일을 여는 중 에러가 발생했습니다.");
	    	LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		throw new INICoreException("IOException : " + e.toString());
	    } catch (ASN1Exception e) {
	    	INISAFECore.CoreLogger(INISAFECore.ERROR , "잘못된 형식의 개인키 파일입니다.");
	    	LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
	    throw new INICoreException("ASN1Exception : " + e.toString());
	    } catch (InvalidKeyException e) {
	    	INISAFECore.CoreLogger(INISAFECore.ERROR , "잘못된 형식의 개인키 파일입니다.");
	    throw new INICoreException("InvalidKeyException : " + e.toString());
	    } catch (NoSuchAlgorithmException e) {
	    	INISAFECore.CoreLogger(INISAFECore.ERROR , "지원하지 않는 알고리즘 입니다.");
	    	LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
	    throw new INICoreException("NoSuchAlgorithmException : " + e.toString());
	    } catch (InvalidKeySpecException e) {
	    	LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
	    throw new INICoreException("InvalidKeySpecException : " + e.toString());
	    } catch (NoSuchPaddingException e) {
	    	INISAFECore.CoreLogger(INISAFECore.ERROR , "지원하지 않는 패딩 형식입니다.");
	    	LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
	    throw new INICoreException("NoSuchPaddingException : " + e.toString());
	    } catch (InvalidAlgorithmParameterException e) {
	    	LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
	    throw new INICoreException("InvalidAlgorithmParameterException : " + e.toString());
	    } catch (IllegalBlockSizeException e) {
	    	LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
	    throw new INICoreException("IllegalBlockSizeException : " + e.toString());
	    } catch (NoSuchProviderException e) {
	    	LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		throw new INICoreException("NoSuchProviderException : " + e.toString());
	    } catch (BadPaddingException e) {
	    	LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
	    	throw new INICoreException("BadPaddingException : " + e.toString());
	    } catch (InvalidParameterSpecException e) {
	    	LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("InvalidParameterSpecException : " + e.toString());
		} finally {
	    	try{
	    		if (fis!=null) fis.close();
	    	}catch(IOException e){}
	    }
	}

    /**
     * Converts the password and delegates to the byte[]/char[] overload. That overload already
     * logs and wraps failures in INICoreException, so such a failure is logged again here and
     * wrapped a second time. A null password surfaces as a wrapped NullPointerException.
     */
    public static PrivateKey loadPrivateKey(byte[] encryptedkey, String password) throws InvalidKeyException ,NoSuchAlgorithmException, InvalidKeySpecException,com.lordara.cryptox.NoSuchPaddingException, InvalidAlgorithmParameterException,com.lordara.cryptox.IllegalBlockSizeException, NoSuchProviderException,com.lordara.cryptox.BadPaddingException, InvalidParameterSpecException,
    ASN1Exception, IOException, INICoreException{
    	char[] password2=null;
	    try {
				password2 = password.toCharArray();

				PrivateKey privateKey =  loadPrivateKey(encryptedkey, password2);
				return privateKey;
		    }catch (Exception e) {
		    	INISAFECore.CoreLogger(INISAFECore.ERROR , "개인키 로딩 중 오류가 발생했습니다.");
		    	LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			        throw new INICoreException(e);
		    }//end of catch
    }//end of loadPrivateKey

    /**
	 * PEM 파일로부터 암호화된 개인키를 읽어 복호화한 PrivateKey를 반환한다.
	 *
	 * @param skey 개인키 파일 경로
	 * @param passWord 개인키 비밀번호
	 * @throws INICoreException
	 */
    public static PrivateKey loadPrivateKey(String skey, char[] passWord) throws INICoreException {
		FileInputStream fis = null;
		PEMInputStream pin = null;
		byte[] data = null;
		PrivateKey privatekey = null;

		// Unlike the String-password overload, this one expects text framed with the "ENCRYPTED
		// PRIVATE KEY" PEM label. The bytes read through PEMInputStream are what gets handed to
		// the byte[]/char[] overload for decryption.
		try {
			fis = new FileInputStream(skey);
			pin = new PEMInputStream(fis, "ENCRYPTED PRIVATE KEY");
			data = pin.readAllBytes();
			privatekey = loadPrivateKey(data, passWord);
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR , "개인키 로딩 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} finally {
			// fis is closed before pin even though pin reads from it. Each close has its own try,
			// so a failure in one does not skip the other.
			try {
				if(fis!=null) fis.close();
			} catch (Exception e) {
				;//ignore
			}
			try {
				if(pin!=null) pin.close();
			} catch (Exception e) {
				;//ignore
			}
		}

		return privatekey;
	}

    /**
     * 개인키를 로딩한다.
     * @throws INICoreException
     */
    public static PrivateKey loadPrivateKey(byte[] encryptedkey,
                                              char[] password) throws InvalidKeyException,
        NoSuchAlgorithmException, InvalidKeySpecException,
        com.lordara.cryptox.NoSuchPaddingException,
        InvalidAlgorithmParameterException,
        com.lordara.cryptox.IllegalBlockSizeException,
        NoSuchProviderException, com.lordara.cryptox.BadPaddingException,
        InvalidParameterSpecException, ASN1Exception, IOException ,INICoreException{
        // Every exception, checked or not, is logged and wrapped here. As a result, none of the
        // types in the throws clause other than INICoreException actually leaves this method.
        try {
            EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(
                encryptedkey);
            PBEKeySpec pbeKeySpec = new PBEKeySpec(password);
            PrivateKey privateKey = epki.decrypt(pbeKeySpec);
            return privateKey;
        }catch (Exception e) {
        	INISAFECore.CoreLogger(INISAFECore.ERROR , "개인키 복호화 중 오류가 발생했습니다.");
        	LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
	        throw new INICoreException(e);
        }//end of catch
    }


	/**
	 * Reads the file whole, then decrypts it as OpenSSL PEM text. Read failures become
	 * INICoreException, but decryption failures become a plain Exception with the same message, so
	 * a caller that catches only INICoreException misses the second kind.
	 */
	public static PrivateKey loadPrivateKeyOfPEM(String fileName, String passWord) throws Exception {
		byte[] bytes = null;
		FileInputStream fis = null;
		DataInputStream dis = null;
		char[] passwd = null;
		PBEKeySpec pbeSpec = null;
		PrivateKey privateKey = null;

		try {

			fis = new FileInputStream(fileName);

			dis = new DataInputStream(fis);
			int size = dis.available();
			if(size > Integer.MAX_VALUE || size < Integer.MIN_VALUE){
				throw new Exception();
			}
			bytes = new byte[size];

			dis.readFully(bytes);
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "개인키 로딩 중 오류가 발생했습니다.");
			INISAFECore.CoreLogger(INISAFECore.ERROR, "개인키 파일 경로: "+fileName);
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("It cannot load a private key");
		} finally {
			try {
				if (dis!=null) {
					dis.close();
				}
			} catch (Exception ignore) { }
			try {
				if (fis!=null) {
					fis.close();
				}
			} catch (Exception ignore) { }
		}

		try{
			passwd = passWord.toCharArray();
			pbeSpec = new PBEKeySpec(passwd);
			// new String(bytes) decodes with the platform default charset.
			privateKey = OpenSSLPEM.getDecryptedPrivateKey(new String(bytes), pbeSpec);

			return privateKey;
		} catch(Exception e){
			INISAFECore.CoreLogger(INISAFECore.ERROR, "개인키 복호화 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception("It cannot load a private key");
		}

	}

	/**
	 * 입력받은 개인키의 경로에서 OpenSSL PEM 형식의 개인키를 읽어서 복호화한다.
	 *
	 * @param path
	 * @param passwd
	 * @throws INICoreException
	 */
	public static PrivateKey loadUserPrivateKey(String path, String passwd) throws INICoreException {
		PrivateKey userPrivateKey = null;
		FileInputStream fis=null;
		// Here the String first argument is a file path, whereas the (String, char[]) overload
		// treats its String as the PEM text itself. The password's type therefore decides how the
		// first argument is read.
		try {
			fis = new FileInputStream(path);
			int size = fis.available();
			if(size > Integer.MAX_VALUE || size < Integer.MIN_VALUE){
				throw new INICoreException();
			}
			byte[] ccByte = new byte[size];
			fis.read(ccByte);
			String priv = new String(ccByte);
			userPrivateKey = OpenSSLPEM.getDecryptedPrivateKey(priv, new PBEKeySpec(passwd.toCharArray()));
			return userPrivateKey;
		} catch(IOException ie){
			INISAFECore.CoreLogger(INISAFECore.ERROR, "개인키 파일을 읽는 중 오류가 발생했습니다. 개인키 경로:"+path);
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ie);
			throw new INICoreException(ie);
		} catch(Exception e){
			INISAFECore.CoreLogger(INISAFECore.ERROR, "개인키 복호화 중 오류가 발생했습니다. 개인키 경로:"+path);
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} finally {
			try{
				if(fis!=null) fis.close();
			} catch(Exception ignore) { }
		}
	}

	/**
	 * 입력받은 개인키의 byte에서 개인키를 읽어서 복호화한다.
	 *
	 * @param encryptedkey
	 * @param passwd
	 * @throws INICoreException
	 */
	public static PrivateKey loadUserPrivateKey(byte[] encryptedkey, String passwd) throws INICoreException {
		PrivateKey userPrivateKey = null;
		char[] passwd2=null;
		// Chain: this overload converts the password, the byte[]/char[] overload turns the bytes
		// into a String, and the String/char[] overload decrypts. Each level logs and wraps, so
		// one failure can be logged three times and nested three INICoreExceptions deep.
		try {
			passwd2 = passwd.toCharArray();
			userPrivateKey = loadUserPrivateKey(encryptedkey, passwd2);
			return userPrivateKey;

		} catch(Exception e){
			INISAFECore.CoreLogger(INISAFECore.ERROR, "개인키 로딩 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		}
	}

	/**
	 * 입력받은 개인키의 byte에서 개인키를 읽어서 복호화한다.
	 *
	 * @param encryptedkey
	 * @param passwd
	 * @throws INICoreException
	 */
	public static PrivateKey loadUserPrivateKey(byte[] encryptedkey, char[] passwd) throws INICoreException {
		PrivateKey userPrivateKey = null;
		try {
			// The bytes are decoded with the platform default charset before being handed on as
			// PEM text, not as a path.
			String priv = new String(encryptedkey);
			userPrivateKey = loadUserPrivateKey(priv, passwd);
			return userPrivateKey;
		} catch(Exception e){
			INISAFECore.CoreLogger(INISAFECore.ERROR, "개인키 로딩 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		}
	}

	/**
	 * 입력받은 PEM 문자열의 개인키를 복호화한다.
	 *
	 * @param encryptedkey
	 * @param passwd
	 * @throws INICoreException
	 */
	public static PrivateKey loadUserPrivateKey(String encryptedkey, char[] passwd) throws INICoreException {
		PrivateKey userPrivateKey = null;
		try {
			userPrivateKey = OpenSSLPEM.getDecryptedPrivateKey(encryptedkey, new PBEKeySpec(passwd));
			return userPrivateKey;
		} catch(Exception e){
			INISAFECore.CoreLogger(INISAFECore.ERROR, "개인키 복호화 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		}
	}

	/**
	 * RSA Public Key를 PEM으로 만든다.
	 *
	 * @param pubKey
	 * @throws ASN1Exception
	 * @throws IOException
	 */
	public static byte[] encodePemPubKey (RSAPublicKey pubKey) throws ASN1Exception, IOException{

       	// Builds SEQUENCE { modulus INTEGER, publicExponent INTEGER }, the layout decodePemPubKey
       	// reads back. encodeSequence returns an id that endOf uses to close that sequence, so both
       	// integers must be encoded between the two calls.
       	DEREncoder enc = new DEREncoder();



    	int secid = enc.encodeSequence();

    	enc.encodeInteger(pubKey.getModulus());

    	enc.encodeInteger(pubKey.getPublicExponent());

    	enc.endOf(secid);



    	ByteArrayOutputStream bos = new ByteArrayOutputStream();



    	// The PEM label is "RSA PUBLIC KEY"; the bytes are taken from bos after flush, and pos is
    	// not closed.
    	PEMOutputStream pos = new PEMOutputStream(bos,"RSA PUBLIC KEY");



    	pos.write(enc.toByteArray());

    	pos.flush();

    	return bos.toByteArray();

   	}



   	/**
   	 * PEM 포멧의 Public Key를 RSAPublicKey 형태로 변환하여 반환한다.
   	 * @param keyString
   	 * @throws IOException
   	 * @throws InvalidKeyException
   	 * @throws ASN1Exception
   	 */
   	public static RSAPublicKey decodePemPubKey(String keyString) throws IOException, InvalidKeyException, ASN1Exception{



    	// "KEY-----" matches the tail of a "-----BEGIN ... KEY-----" header and "-----END" the
    	// start of the footer. For "-----BEGIN RSA PUBLIC KEY-----\nAAAA\n-----END RSA PUBLIC
    	// KEY-----", the substring is "\nAAAA\n". The label words themselves are never checked.
    	String START_TAG = "KEY-----";

    	String END_TAG = "-----END";

    	int startInd = keyString.indexOf(START_TAG);

    	// If the footer is absent, endInd is -1 and substring throws
    	// StringIndexOutOfBoundsException, which is not among the declared exceptions.
    	int endInd = keyString.indexOf(END_TAG);

    	String B64 = keyString.substring(startInd + START_TAG.length(), endInd);

    	byte[] decedB64 = Base64Util.decode(B64.getBytes());



    	DERDecoder dec = new DERDecoder(decedB64);



    	// Decoding mirrors encodePemPubKey: one sequence holding the modulus and then the
    	// exponent, closed by endOf with the id from decodeSequence.
    	int id = dec.decodeSequence();

    	BigInteger mod = dec.decodeInteger();

    	BigInteger pubExp = dec.decodeInteger();

		dec.endOf(id);



		RSAPublicKeyImpl pubKey = new RSAPublicKeyImpl(mod, pubExp);

		return pubKey;

   	}

   /**
    * 입력받은 개인키를 PBE로 암호화하여 DER 인코딩된 EncryptedPrivateKeyInfo를 반환한다.
    *
    */
   	public static byte[] getEncryptedPrivateKey(PrivateKey privKey,String password) throws Exception {
   		// Wraps the key in PKCS#8 PrivateKeyInfo and encrypts it under the PBE scheme named by the
   		// OID below. The PBE parameters are stored inside the algorithm identifier, so the
   		// loadPrivateKey methods need only the password to decrypt the output.
   		PrivateKeyInfo keyInfo = new PrivateKeyInfo(privKey);

   		//PBE 알고리즘 파라메타 설정
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray());

		//PrivateKeyInfo의 암호화를 위한 알고리즘. 여기서는 OID 사용
		AlgorithmID encAlg = new AlgorithmID("1.2.410.200004.1.15");

		// AlgorithmParameters "PBE" is looked up among all installed providers, while the
		// SecureRandom is requested explicitly from the provider named "Lordara".
		AlgorithmParameters pbeParams = AlgorithmParameters.getInstance("PBE");
		SecureRandom random = SecureRandom.getInstance("FIPS186-2Appendix3","Lordara");
		byte[] iv = new byte[8];
		// The 8 random bytes become the salt of the PBEParameterSpec together with 2048
		// iterations. Each call draws new bytes, so encrypting the same key twice gives different
		// output.
		random.nextBytes(iv);

		int iteration = 2048;
		pbeParams.init(new PBEParameterSpec(iv,iteration));
		encAlg.setParameter(pbeParams.getEncoded());

		EncryptedPrivateKeyInfo encKeyInfo = new EncryptedPrivateKeyInfo(keyInfo,spec,encAlg);

		return encKeyInfo.getEncoded();
	}

   	/**
   	 * RSA 키쌍을 생성하고 개인키를 PKCS#8 형식으로 암호화하여 반환한다.
   	 *
   	 * @param password
   	 */
   	public static final Object[] generateWithPKCS8(String password) throws Exception {
   		// Returns {PublicKey, EncryptedPrivateKeyInfo}. The second element is the structure
   		// object, not DER bytes as from getEncryptedPrivateKey, so callers need getEncoded to
   		// serialise it.
   		try {
   			Object[] obj = generate();

   			PublicKey publicKey = (PublicKey)obj[0];
   			PrivateKey privateKey = (PrivateKey)obj[1];
   			AlgorithmID pbeAlgoID = new AlgorithmID("1.2.410.200004.1.15");
   			AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance("PBE","Lordara");
   			// PBE parameters come from the provider's parameter generator, initialised with size
   			// 32 and a default SecureRandom. This differs from the hand-built salt and 2048
   			// iterations used by getEncryptedPrivateKey.
   			apg.init(32,new SecureRandom());
   			AlgorithmParameters pbeParams = apg.generateParameters();
   			pbeAlgoID.setParameter(pbeParams.getEncoded());

   			PrivateKeyInfo pkinfo = new PrivateKeyInfo(privateKey);
   			// The key algorithm is set to rsaEncryption explicitly, matching the RSA keys that
   			// generate() produces.
   			pkinfo.setPrivateKeyAlgorithm(AlgorithmID.rsaEncryption);
   			EncryptedPrivateKeyInfo epkinfo = new EncryptedPrivateKeyInfo(pkinfo, new javax.crypto.spec.PBEKeySpec(password.toCharArray()), pbeAlgoID);

   			Object[] obj2 = new Object[2];
   			obj2[0] = publicKey;
   			obj2[1] = epkinfo;

   			return obj2;
   		} catch(Exception e){
   			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
   			throw new INICoreException(e);
		}
   	}

 	/**
	 * KeyPair를 생성한다. 키사이즈를 1024로 지정한다.
	 */
	public static final Object[] generate() throws NoSuchAlgorithmException ,NoSuchProviderException {
		return generate(1024);
	}

	/**
	 * KeyPair를 생성한다. 사용자가 키사이즈를 지정할 수 있다.
	 *
	 * @param keySize
	 */
	public static final Object[] generate(int keySize) throws NoSuchAlgorithmException ,NoSuchProviderException {
		// The SecureRandom comes from whichever installed provider first offers
		// "FIPS186-2Appendix3", while the RSA generator is pinned to LordaraProvider.NAME. The
		// array always holds the public key at index 0 and the private key at index 1, and callers
		// cast by position.
		SecureRandom sr = SecureRandom.getInstance("FIPS186-2Appendix3");
		KeyPairGenerator kg = KeyPairGenerator.getInstance("RSA", LordaraProvider.NAME);
		kg.initialize(keySize,sr);
		KeyPair kp = kg.generateKeyPair();
		PublicKey publicKey = kp.getPublic();
		PrivateKey privateKey = kp.getPrivate();
		Object[] obj = new Object[2];
		obj[0] = publicKey;
		obj[1] = privateKey;
		return obj;
	}

    /**
	 * 개인키의 패스워드를 변경합니다.
	 *
	 * @param keyfile
	 * @param oldPassword
	 * @param newPassword
	 * @return 바이트 배열 형태로 반환됩니다.(여기서 바이트 배열 형태의 개인키는 DER형태의 개인키를 의미)
	 */
	public static byte[] doPrivateKeyChangePassword(String keyfile, String oldPassword, String newPassword) throws INICoreException {
	    // Decrypts the key with the old password and re-encrypts it with the new one. Nothing is
	    // written back, so the caller has to store the returned DER bytes. The algorithm
	    // identifier, with whatever parameters it holds, is copied from the old structure and
	    // reused for the new encryption.
	    File orignFile = new File(keyfile);
	    FileInputStream fis=null;
	    EncryptedPrivateKeyInfo epki = null;
	    AlgorithmID encAlg=null;
	    PBEKeySpec pbeKeySpec=null;
	    PrivateKey privateKey=null;
	    PrivateKeyInfo pkInfo = null;
	    byte[] new_enc_key=null;
	    EncryptedPrivateKeyInfo epkInfo = null;

		try {
			fis = new FileInputStream(orignFile);
			epki =  new EncryptedPrivateKeyInfo(fis);
			encAlg = epki.getAlgorithmID();
			pbeKeySpec = new PBEKeySpec(oldPassword.toCharArray());
			privateKey = epki.decrypt(pbeKeySpec);

			pbeKeySpec = new PBEKeySpec(newPassword.toCharArray());

		    pkInfo = new PrivateKeyInfo(privateKey);
		    // The AlgorithmID is built from the key's own algorithm name and replaces the one
		    // PrivateKeyInfo set from the key.
		    pkInfo.setPrivateKeyAlgorithm( new AlgorithmID (privateKey.getAlgorithm()));

		    epkInfo = new EncryptedPrivateKeyInfo(pkInfo, pbeKeySpec, encAlg);
		    new_enc_key = epkInfo.getEncoded();

		} catch(FileNotFoundException e){
			LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
			throw new INICoreException(e);
		} catch(ASN1Exception e){
			LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
			throw new INICoreException(e);
		} catch(InvalidKeyException e){
			LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
			throw new INICoreException(e);
		} catch(NoSuchAlgorithmException e){
			LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
			throw new INICoreException(e);
		} catch(InvalidKeySpecException e){
			LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
			throw new INICoreException(e);
		} catch(NoSuchPaddingException e){
			LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
			throw new INICoreException(e);
		} catch(InvalidAlgorithmParameterException e){
			LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
			throw new INICoreException(e);
		} catch(IllegalBlockSizeException e){
			LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
			throw new INICoreException(e);
		} catch(NoSuchProviderException e){
			LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
			throw new INICoreException(e);
		} catch(BadPaddingException e){
			LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
			throw new INICoreException(e);
		} catch(InvalidParameterSpecException e){
			LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
			throw new INICoreException(e);
		} catch(IOException e){
			LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
			throw new INICoreException(e);
	    } finally {
	    	try{
	    		if (fis!=null) fis.close();
	    	}catch(Exception e){
	    		//ignore
	    	}
	    }

	    return new_enc_key;
	}//end of doPrivateKeyChangePassword method

	/**
	 * 개인키의 Attribute로부터 Random Key(R) 값을 가져와서 리턴한다.
	 *
	 * @param keypath - 개인키 파일 경로
	 * @param password - 개인키 비밀번호
	 * @return Base64 인코딩 된 RandomValue(1.2.410.200004.10.1.1.3) 를 반환함
	 * @throws INICoreException
	 */
	public static byte[] getVIDRandom(String keypath, String password) throws INICoreException {

		PrivateKey pkey = null;
		byte[] random = null;

		try{

			// Uses the String-password loadPrivateKey, so the file must be raw DER
			// EncryptedPrivateKeyInfo, not PEM. The result is Base64 because the one-argument
			// overload passes b64 = true.
			pkey = INIHandlerKeyPair.loadPrivateKey(keypath, password);
			random = getVIDRandom(pkey);

		} catch(INICoreException e){
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		}

		return random;

	}//end of getVIDRandom

	/**
	 * 개인키의 Attribute로부터 Random Key(R) 값을 가져와서 리턴한다.
	 * Default로 Base64 인코딩 된 RandomValue(1.2.410.200004.10.1.1.3) 를 반환함.
	 *
	 * @param pkey - 개인키 정보
	 * @return Base64 인코딩 된 RandomValue(1.2.410.200004.10.1.1.3) 를 반환함
	 * @throws INICoreException
	 */
	public static byte[] getVIDRandom(PrivateKey pkey) throws INICoreException {
		return getVIDRandom(pkey, true);
	}//end of getVIDRandom

	/**
	 * 개인키의 Attribute로부터 Random Key(R) 값을 가져와서 리턴한다.
	 *
	 * @param pkey - privateKey
	 * @param b64 - Base64인코딩 여부
	 * @return RandomValue(1.2.410.200004.10.1.1.3), 없거나 디코딩에 실패하면 null
	 * @throws INICoreException
	 */
	public static byte[] getVIDRandom(PrivateKey pkey, boolean b64) throws INICoreException {

		PrivateKeyInfo pkinfo = null;
		Attribute randAttr = null;

		try{

			// Re-parses the key's own encoding as PrivateKeyInfo to reach its attribute set. Parse
			// errors here throw INICoreException, while a missing or empty attribute only logs at
			// INFO and returns null.
			pkinfo = new PrivateKeyInfo(pkey.getEncoded());
			randAttr = pkinfo.getAttribute("1.2.410.200004.10.1.1.3");//RandomValue OID value

			if (randAttr == null || randAttr.size() <= 0) {
				INISAFECore.CoreLogger(INISAFECore.INFO,"랜덤값(R)이 존재하지 않습니다.");
				return null;
			}

		} catch(ASN1Exception e){
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch(Exception e){
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		}

		byte[] random = null;
		try{
			// Only the first value of the attribute is read, as a BIT STRING. Any failure from
			// here on returns null without logging, unlike the parse stage above.
			BERDecoder dec = new BERDecoder(randAttr.attributeAt(0));
			ASN1BitString randomBitStr = dec.decodeBitString();
			random = randomBitStr.getAsByteArray();

			//user에 따라서 base64 인코딩 할지 말지 결정
			if(b64){
				random = Base64Util.encode(random, false);
			}
        }catch(Exception e){
        	// 디코딩 실패 시 예외 대신 null을 반환한다.
        	return null;
        }

    	return random;
	}

	/**
	 * EncyryptedPrivateKeyInfo 개체를 생성해서 DER 인코딩된 바이트 스트림을 반환한다.
	 * @param pKey Base64 인코딩 형태의 개인키 스트림
	 * @return DER 형태의 개인키 바이트 스트림
	 *
	 * @throws INICoreException
	 */
	public static byte[] getEncryptedPrivateKeyInfo(byte[] pKey)throws INICoreException{
		EncryptedPrivateKeyInfo epki = null;
	    byte[] binKey = null;

		try {
			// Decodes the Base64 input, parses it as EncryptedPrivateKeyInfo and re-encodes it.
			// The output is therefore the DER form, and malformed input fails here as
			// INICoreException.
			epki = new  EncryptedPrivateKeyInfo(Base64Util.decode(pKey));
			binKey = epki.getEncoded();

		} catch(Exception e){
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		}//end of try
		return binKey;

	}//end of getEncryptedPrivateKeyInfo method

	public static PrivateKey getPrivateKey(byte[] privatekey) {
		RSAPrivateCrtKeyImpl rpk = null;
		try {
			// On InvalidKeyException, the trace goes to standard error and the method returns
			// null, so callers need to check the result. Unchecked exceptions from the constructor
			// propagate.
			rpk = new RSAPrivateCrtKeyImpl(privatekey);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}

		return rpk;
	}

	/**
	 * KCDSA 알고리즘에 사용할  키쌍을 생성
	 * default 키 사이즈 - P:1024, Q:160
	 *
	 * @return 두개의 키가 리턴된다(공개키, 개인키)
	 * @throws INICoreException
	 */
	public static Object[]  getKCDSAKeyPair( ) throws INICoreException {
		// Uses defaults of 1024 bits for p and 160 bits for q.
		return getKCDSAKeyPair(1024, 160);
	}

	/**
	 * KCDSA 알고리즘에 사용할  키쌍을 생성
	 *
	 * @param pSize - p파라미터의 키 사이즈
	 * @param qSize - q파라미터의 키 사이즈
	 * @throws INICoreException
	 */
	public static Object[]  getKCDSAKeyPair(int pSize, int qSize) throws INICoreException {

		Object[] obj = new Object[2];
		try {
			// Domain parameters p and q are generated with the requested sizes and converted to a
			// KCDSAParameterSpec that initialises the key pair generator. Each call therefore
			// produces fresh parameters as well as a fresh key pair.
			KCDSAGenParameterSpec kgen = new KCDSAGenParameterSpec(pSize, qSize);
			SecureRandom random;
			random = SecureRandom.getInstance("FIPS186-2Appendix3", LordaraProvider.NAME);
			AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance("KCDSA", LordaraProvider.NAME);
			apg.init(kgen);

			AlgorithmParameters ap = apg.generateParameters();

			// classForName turns a missing class into NoClassDefFoundError, an Error that the
			// catch (Exception) below does not intercept.
			KCDSAParameterSpec myspec = (KCDSAParameterSpec) ap.getParameterSpec(classForName("com.lordara.provider.crypto.spec.KCDSAParameterSpec"));

			KeyPairGenerator kg = KeyPairGenerator.getInstance("KCDSA", LordaraProvider.NAME);
			kg.initialize(myspec, random);
			KeyPair kp = kg.generateKeyPair();
			obj[0] = kp.getPublic();
			obj[1] = kp.getPrivate();
		} catch (Exception e){
			// Failures are wrapped without being logged, unlike most methods here.
			throw new INICoreException(e);
		}
		return obj;
	}

	/**
	 * RSAPrivateKey를 생성하여 반환한다.
	 *
	 * @param der RSAPrivateKey를 생성하고자 하는 DER 형태의 PrivateKey data
	 */
	public static RSAPrivateCrtKey decodeRSAPrivateKey(byte[] der) throws INICoreException{
		try {
			// Fields are read in PKCS#1 RSAPrivateKey order: version (read and discarded),
			// modulus, public and private exponent, primes p and q, the two CRT exponents, then
			// the CRT coefficient. The input must be that bare structure, not a PKCS#8
			// PrivateKeyInfo wrapper.
			DERDecoder dec = new DERDecoder(der);
			int id = dec.decodeSequence();
			dec.decodeIntegerAsInt();
			BigInteger modulus = dec.decodeInteger();
			BigInteger publicExponent = dec.decodeInteger();
			BigInteger privateExponent = dec.decodeInteger();
			BigInteger primeP = dec.decodeInteger();
			BigInteger primeQ = dec.decodeInteger();
			BigInteger privateExponentP = dec.decodeInteger();
			BigInteger privateExponentQ = dec.decodeInteger();
			BigInteger crtCoefficient = dec.decodeInteger();
			dec.endOf(id);

			RSAPrivateCrtKeyImpl pvKey = new RSAPrivateCrtKeyImpl(modulus,
					publicExponent, privateExponent, primeP, primeQ,
					privateExponentP, privateExponentQ, crtCoefficient);
			return pvKey;
		} catch(Exception e){
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			// Only the cause's message text is kept in the thrown exception, so its stack trace is
			// available only from the log written just before.
			throw new INICoreException("decodeRSAPrivateKey:Exception:["+e.getMessage()+"]");
		}
	}//end of decodeRSAPrivateKey function



	/**
	 * p12 파일을 Save한다.
	 *
	 * @param cert 인증서
	 * @param privateKey 개인키
	 * @return 개인키를 저장한 p12파일을 ByteArray로 돌려줌.
	 */
	public static byte[] savePKCS12( Certificate[] cert,PrivateKey privateKey,String passWord ) throws Exception {
		// The entry goes under the alias "User", and the same password protects both the key entry
		// and the whole store. load(null, null) creates the empty keystore that KeyStore requires
		// before setKeyEntry.
		String alias = "User";
		try{
			LordaraPKCS12Provider.addAsProvider();
			KeyStore kstore = KeyStore.getInstance("PKCS12", "InitechPKCS12Provider");
			kstore.load( null, null);
			String pass=passWord;
			kstore.setKeyEntry( alias, privateKey, pass.toCharArray(),cert );
			ByteArrayOutputStream baos = new ByteArrayOutputStream( );
			kstore.store( baos, pass.toCharArray() );
			return baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
	}

	/**
	 * p12 파일을 Save한다.
	 *
	 * @param cert 인증서
	 * @param privateKey 개인키
	 * @return 개인키를 저장한 p12파일을 ByteArray로 돌려줌.
	 */
	public static byte[] savePKCS12( Certificate[] cert,PrivateKey[] privateKey,String password ) throws Exception {
		ByteArrayOutputStream  baos = new ByteArrayOutputStream();
		String alias = "User_";
		try {
			PKCS12 p12 = new PKCS12();

			// Entries are paired by index under the aliases "User_0", "User_1", and so on. The
			// loop length follows cert, so privateKey must be at least as long or an
			// ArrayIndexOutOfBoundsException is wrapped and rethrown.
			for(int i=0; i<cert.length; i++){
				p12.addKeyPair(alias+i, privateKey[i], cert[i]);
			}

			p12.store(password.toCharArray(),baos);
		} catch(Exception e){
			e.printStackTrace();
			throw new Exception(e);
		}
		return baos.toByteArray();
	}

	/**
	 * PKCS12 파일에서 첫 번째 인증서와 암호화된 개인키를 DER bytes로 읽어온다.
	 * @param filePath
	 * @param password
	 * @throws Exception
	 */
	public static byte[][] loadPKCS12( String filePath,String password ) throws Exception {
		byte[][] obj = new byte[2][]; //0:Cert 1:encPrivKey
		// changeNoProvenMode and provider registration run before any parsing, as in the other
		// PKCS#12 loaders.
		changeNoProvenMode();
		LordaraPKCS12Provider.addAsProvider();
		FileInputStream  fis = new FileInputStream( filePath );
		PKCS12 p12 = new PKCS12();
		boolean verify;
		try {
			// load returns whether the MAC check passed; a false result is reported as "invalid
			// mac" only after the stream has been closed.
			verify=  p12.load( password.toCharArray( ), fis );
		} finally {
			fis.close();
		}
		if( verify==false ) throw new Exception("invalid mac");
		Enumeration enu = p12.getKeyPairs();
		// Only the first key pair is taken. Its private key is re-encrypted with the container
		// password via getEncryptedPrivateKey, so obj[1] is DER EncryptedPrivateKeyInfo.
		CertificateAndPrivateKey capk = (CertificateAndPrivateKey)enu.nextElement();
		X509Certificate cert = (X509Certificate)capk.getCertificate();
		obj[0] = cert.getEncoded();
		PrivateKey privKey = capk.getPrivateKey();
		obj[1] = getEncryptedPrivateKey(privKey,password);

		return obj;
	}

	/**
	 * 파일로부터 PKCS12를 읽어 인증서와 암호화된 개인키 목록을 반환한다.
	 * @param filePath
	 * @param password
	 * @throws Exception
	 */
	public static Vector loadsPKCS12fromFile( String filePath,String password ) throws Exception {
		changeNoProvenMode();
		LordaraPKCS12Provider.addAsProvider();
		// If the file cannot be opened, the FileNotFoundException leaves before the try, so it is
		// neither logged nor rewrapped.
		FileInputStream  fis = new FileInputStream( filePath );
		PKCS12 p12 = new PKCS12();

		Vector v = new Vector();
		boolean verify = false;
		try{
			verify=  p12.load( password.toCharArray( ), fis );
			// This Exception is caught by the generic branch below and rethrown as
			// "java.lang.Exception: invalid mac, PKCS12 ..." with the suffix appended.
			if( verify==false ) throw new Exception("invalid mac");

			Enumeration enu = p12.getKeyPairs();
			while(enu.hasMoreElements())
			{
				byte[][] obj = new byte[2][]; //0:Cert 1:encPrivKey
				CertificateAndPrivateKey capk = (CertificateAndPrivateKey)enu.nextElement();
				X509Certificate cert = (X509Certificate)capk.getCertificate();
				obj[0] = cert.getEncoded();
				PrivateKey privKey = capk.getPrivateKey();

				obj[1] = getEncryptedPrivateKey(privKey,password);
				v.add(obj);
			}
			return v;
		}catch(IOException e){
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			// IOException messages are mapped by substring to a bare exception named after the
			// cause. The checks run in order, so a message mentioning both BadPaddingException and
			// ASN1Exception yields "BadPaddingException". Unmatched messages fall through to the
			// generic text.
			if( e.toString().indexOf("BadPaddingException") > -1) throw new Exception("BadPaddingException");
			else if( e.toString().indexOf("NoSuchAlgorithmException") > -1) throw new Exception("NoSuchAlgorithmException");
			else if( e.toString().indexOf("NoSuchProviderException") > -1) throw new Exception("NoSuchProviderException");
			else if( e.toString().indexOf("ASN1Exception") > -1) throw new Exception("ASN1Exception");
			else if( e.toString().indexOf("PKCS12Exception") > -1) throw new Exception("PKCS12Exception");

			throw new Exception(e.toString() +", PKCS12 인증서 로드 중에 오류가 발생했습니다. ");
		}catch(Exception e){
			INISAFECore.CoreLogger(INISAFECore.ERROR , " PKCS12 인증서 로드 중에 오류가 발생했습니다. ");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception(e.toString() +", PKCS12 인증서 로드 중에 오류가 발생했습니다. ");
		}finally{
			fis.close();
		}
	}

	/**
	 * Base64 인코딩된 PKCS12 블럭을 읽어 인증서와 암호화된 개인키 목록을 반환한다.
	 * @param pkcs12String
	 * @param password
	 * @throws Exception
	 */
	public static Vector loadsPKCS12( String pkcs12String,String password ) throws Exception {
		changeNoProvenMode();
		LordaraPKCS12Provider.addAsProvider();
		boolean verify = false;
		PKCS12 p12 = new PKCS12();

		Vector v = new Vector();
		try{

		// Same flow as loadsPKCS12fromFile, but the container arrives as Base64 text decoded in
		// memory, so there is no file stream to close.
		ByteArrayInputStream bis = new ByteArrayInputStream(Base64Util.decode(pkcs12String.getBytes()));
		verify=  p12.load( password.toCharArray( ), bis );
		if( verify==false ) throw new Exception("invalid mac");

		Enumeration enu = p12.getKeyPairs();
		while(enu.hasMoreElements())
		{
			byte[][] obj = new byte[2][]; //0:Cert 1:encPrivKey
			CertificateAndPrivateKey capk = (CertificateAndPrivateKey)enu.nextElement();
			X509Certificate cert = (X509Certificate)capk.getCertificate();
			obj[0] = cert.getEncoded();
			PrivateKey privKey = capk.getPrivateKey();
			obj[1] = getEncryptedPrivateKey(privKey,password);
			v.add(obj);
		}
		return v;
		}catch(IOException e){
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			if( e.toString().indexOf("BadPaddingException") > -1) throw new Exception("BadPaddingException");
			else if( e.toString().indexOf("NoSuchAlgorithmException") > -1) throw new Exception("NoSuchAlgorithmException");
			else if( e.toString().indexOf("NoSuchProviderException") > -1) throw new Exception("NoSuchProviderException");
			else if( e.toString().indexOf("ASN1Exception") > -1) throw new Exception("ASN1Exception");
			else if( e.toString().indexOf("PKCS12Exception") > -1) throw new Exception("PKCS12Exception");

			throw new Exception(e.toString() +", PKCS12 인증서 로드 중에 오류가 발생했습니다. ");
		}catch(Exception e){
			INISAFECore.CoreLogger(INISAFECore.ERROR , " PKCS12 인증서 로드 중에 오류가 발생했습니다. ");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception(e.toString() +", PKCS12 인증서 로드 중에 오류가 발생했습니다. ");
		}
	}

	/**
	 * 클래스를 로딩한다. 찾지 못하면 NoClassDefFoundError를 던진다.
	 * @param className
	 */
	static Class classForName(String className) {
		try {
			// Class.forName uses the calling class's loader. The checked ClassNotFoundException
			// becomes an unchecked NoClassDefFoundError with the same message.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
