package com.lordara.inibase.helper;

import com.lordara.asn1.ASN1Exception;
import com.lordara.core.util.Base64Util;
import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

/**
 * <p>
 * INICryptoHelper class has methods to load private key and certificate with INISAFE CORE Provider and
 * to make SEED encrypt and decrypt.
 * <p>
 * Private key in INISAFE CORE has been saved in file,
 * the method retrieve private key to use PBE scheme algorithm and password.
 * <p>
 * The purpose of method is reading certificate to use X509Certficate.
 *
 *
 */
public final class INICryptoHelper {
    static {
        // the methods below ask for the "Lordara" provider by name
        com.lordara.provider.crypto.LordaraProvider.addAsProvider(false, false);
    }

    /**
     * Java Security API :
     * <pre>
     * ENCODED form for X.509 certificates, including the PEM -----BEGIN
     * CERTIFICATE----- and -----END CERTIFICATE-----.
     * </pre>
     */
    public static final String PEM_BEGIN_CERTIFICATE = "-----BEGIN CERTIFICATE-----";

    /**
     * loadCertificate cuts the Base64 body just before this marker, so data starting with the
     * begin marker must also contain it.
     */
    public static final String PEM_END_CERTIFICATE = "-----END CERTIFICATE-----";

    /**
     * load the password base encrypted privatekey from saving file by argument of Phrase coded String.
     *
     * @param   filename
     *            keyfile name saving to object.
     * @param   password
     *            Phrase coded String data.
     *
     * @return  the loaded private key.
     *
     * @throws  ASN1Exception
     *            If an error occurs during ASN.1 encode operations e.g. invalid length encoding.
     * @throws  BadPaddingException
     *            If bytes being exported are expected to have a particular padding scheme but do not.
     * @throws  IOException
     * @throws  IllegalBlockSizeException
     *            If the length of data to process is invalid e.g. not a multiple of the block size.
     * @throws  InvalidKeyException
     *            If a key is not appropriate or not initialized correctly for operations
     *            or agreements which take place between a Key and an algorithm.
     * @throws  InvalidKeySpecException
     *            If a key specification is inappropriate for a key generation process.
     * @throws  InvalidParameterSpecException
     *            If a parameter is inappropriate for an algorithm's parameter generation process.
     * @throws  InvalidAlgorithmParameterException
     *            If an algorithm parameter is invalid.
     * @throws  NoSuchAlgorithmException
     *            If there is no available implementation of a cryptographic algorithm for a given algorithm name.
     * @throws  NoSuchPaddingException
     *            If padding is requested but specified padding scheme is not available.
     * @throws  NoSuchProviderException
     *            If a provider is requested but no provider is available under a specified name.
     */
    public static PrivateKey loadPrivateKey(String filename, String password)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            NoSuchProviderException, BadPaddingException,
            InvalidParameterSpecException, ASN1Exception, IOException {

        PrivateKey privateKey = null;
        File privateKeyFile = null;
        FileInputStream fis = null;
        char[] passwordChars = null;

        try {
            // The existence check throws FileNotFoundException carrying the file name before
            // anything is opened.
            privateKeyFile = new File(filename);
            // Valid check for file.
            if (!privateKeyFile.exists()) {
                throw new FileNotFoundException(filename);
            }

            // A null password throws NullPointerException here, before the file is opened.
            passwordChars = password.toCharArray();
            fis = new FileInputStream(filename);
            DataInputStream dis = new DataInputStream(fis);

            // The whole file is read in one go, with available() taken as its size. For a regular
            // local file, FileInputStream reports the bytes remaining.
            int size = dis.available();
            if ((size > Integer.MAX_VALUE) || (size < Integer.MIN_VALUE)) {
                throw new IOException();
            }

            byte[] encryptedkey = new byte[size];
            // readFully throws EOFException if fewer bytes arrive than size.
            dis.readFully(encryptedkey);

            // The file content must be a DER-encoded PKCS#8 EncryptedPrivateKeyInfo. The PBE
            // algorithm and its parameters come from that structure.
            EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(
                    encryptedkey);

            // Only the password goes into the key spec; no salt or iteration count is given here.
            PBEKeySpec pbeKeySpec = new PBEKeySpec(passwordChars);

            privateKey = epki.decrypt(pbeKeySpec);
        } catch (javax.crypto.NoSuchPaddingException e) {
            e.printStackTrace();
            throw new NoSuchPaddingException(e.getMessage());
        } catch (javax.crypto.IllegalBlockSizeException e) {
            e.printStackTrace();
            throw new IllegalBlockSizeException(e.getMessage());
        } catch (javax.crypto.BadPaddingException e) {
            e.printStackTrace();
            throw new BadPaddingException(e.getMessage());
        } finally {
            // The stream is closed on every path. An IOException from close() replaces any
            // exception already leaving the try block.
            if (fis != null) {
                fis.close();
            }
        }

        return privateKey;
    }

    /**
     * After creating the new SEED key with cryptographic parameters of specified key,
     * encrypt the information after initialization, to do make encrypt using the encrypting key.
     *
     * @param   keyData
     *            'Symmetric key' and so called the secret key that has symmetric key algorithm.
     * @param   iv
     *            SEED algorithm's initialization vector.
     * @param   data
     *            the data to be encrypt.
     *
     * @return  the result of encrypted data.
     *
     * @throws  IllegalStateException
     *            If the operation is not permitted because of incorrect
     *            state e.g. if a Cipher instance is not initialized correctly.
     * @throws  BadPaddingException
     *            If bytes being exported are expected to have a particular padding scheme but do not.
     * @throws  IllegalBlockSizeException
     *            If the length of data to process is invalid e.g. not a multiple of the block size.
     * @throws  InvalidAlgorithmParameterException
     *            If an algorithm parameter is invalid.
     * @throws  InvalidKeyException
     *            If a key is not appropriate or not initialized correctly for operations
     *            or agreements which take place between a Key and an algorithm.
     * @throws  NoSuchPaddingException
     *            If padding is requested but specified padding scheme is not available.
     * @throws  InvalidKeySpecException
     *            If a key specification is inappropriate for a key generation process.
     * @throws  NoSuchProviderException
     *            If a provider is requested but no provider is available under a specified name.
     * @throws  NoSuchAlgorithmException
     *            If there is no available implementation of a cryptographic algorithm for a given algorithm name.
     *
     */
    public static byte[] seedEncrypt(byte[] keyData, byte[] iv, byte[] data)
            throws NoSuchAlgorithmException, NoSuchProviderException,
            InvalidKeySpecException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException,
            BadPaddingException, IllegalBlockSizeException,
            IllegalStateException {

        // Encryption pads with PKCS#5 to whole 16-byte SEED blocks. 20 bytes of data give 32
        // bytes, and 16 bytes also give 32 because a full pad block is added.
        return doSymmetricCipher("SEED", "SEED/CBC/PKCS5Padding",
                Cipher.ENCRYPT_MODE, keyData, iv, data);
    }

    /**
     * After creating the new SEED key with cryptographic parameters of specified key,
     * decrypt the information after initialization, to do make decrypt using the decrypting key.
     *
     * @param   key
     *            'Symmetric key' and so called the secret key that has symmetric key algorithm.
     * @param   iv
     *            SEED algorithm's initialization vector.
     * @param   data
     *            the data to be decrypt.
     *
     * @return  the result of decrypted data.
     *
     * @throws  IllegalStateException
     *            If the operation is not permitted because of incorrect
     *            state e.g. if a Cipher instance is not initialized correctly.
     * @throws  BadPaddingException
     *            If bytes being exported are expected to have a particular padding scheme but do not.
     * @throws  IllegalBlockSizeException
     *            If the length of data to process is invalid e.g. not a multiple of the block size.
     * @throws  InvalidAlgorithmParameterException
     *            If an algorithm parameter is invalid.
     * @throws  InvalidKeyException
     *            If a key is not appropriate or not initialized correctly for operations
     *            or agreements which take place between a Key and an algorithm.
     * @throws  NoSuchPaddingException
     *            If padding is requested but specified padding scheme is not available.
     * @throws  InvalidKeySpecException
     *            If a key specification is inappropriate for a key generation process.
     * @throws  NoSuchProviderException
     *            If a provider is requested but no provider is available under a specified name.
     * @throws  NoSuchAlgorithmException
     *            If there is no available implementation of a cryptographic algorithm for a given algorithm name.
     *
     */
    public static byte[] seedDecrypt(byte[] key, byte[] iv, byte[] data)
            throws NoSuchAlgorithmException, NoSuchProviderException,
            InvalidKeySpecException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException,
            BadPaddingException, IllegalBlockSizeException,
            IllegalStateException {

        // Data must be a whole number of 16-byte blocks, else IllegalBlockSizeException. The key
        // and IV must be the ones used to encrypt; a failed padding check gives
        // BadPaddingException.
        return doSymmetricCipher("SEED", "SEED/CBC/PKCS5Padding",
                Cipher.DECRYPT_MODE, key, iv, data);
    }

    /**
     * Create a SEED SecretKey from the key bytes with the Lordara provider,
     * then encrypt or decrypt the data with a SEED/CBC/PKCS5Padding cipher according to the cipher mode.
     * The keySpec and cipherSpec arguments are not used.
     *
     * @param   keySpec
     *            Symmetric key specification.
     * @param   cipherSpec
     *            encryption algorithm specification.
     * @param   cipherMode
     *            distinction value for encryption or decryption mode.
     * @param   keyData
     *            'Symmetric key' and so called the secret key that has symmetric key algorithm.
     * @param   ivData
     *            SEED algorithm's initialization vector.
     * @param   data
     *            the data to be encrypt or decrypt.
     *
     * @return  the result of encrypted or decrypted data.
     *
     * @throws  NoSuchAlgorithmException
     *            If there is no available implementation of a cryptographic algorithm for a given algorithm name.
     * @throws  NoSuchProviderException
     *            If a provider is requested but no provider is available under a specified name.
     * @throws  InvalidKeySpecException
     *            If a key specification is inappropriate for a key generation process.
     * @throws  NoSuchPaddingException
     *            If padding is requested but specified padding scheme is not available.
     * @throws  InvalidKeyException
     *            If a key is not appropriate or not initialized correctly for operations
     *            or agreements which take place between a Key and an algorithm.
     * @throws  InvalidAlgorithmParameterException
     *            If an algorithm parameter is invalid.
     * @throws  BadPaddingException
     *            If bytes being exported are expected to have a particular padding scheme but do not.
     * @throws  IllegalBlockSizeException
     *            If the length of data to process is invalid e.g. not a multiple of the block size.
     * @throws  IllegalStateException
     *            If the operation is not permitted because of incorrect
     *            state e.g. if a Cipher instance is not initialized correctly.
     *
     */
    private static byte[] doSymmetricCipher(String keySpec, String cipherSpec,
            int cipherMode, byte[] keyData, byte[] ivData, byte[] data)
            throws NoSuchAlgorithmException, NoSuchProviderException,
            InvalidKeySpecException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException,
            BadPaddingException, IllegalBlockSizeException,
            IllegalStateException {

        // "Lordara" must be a registered provider, which the static block arranges; otherwise
        // NoSuchProviderException is thrown.
        SecretKeyFactory skf = SecretKeyFactory.getInstance("SEED", "Lordara");

        // SEED uses a 128-bit key, so keyData is expected to be 16 bytes long.
        SecretKey skey = skf.generateSecret(new SecretKeySpec(keyData, "SEED"));

        // get CBC mode seed cipher object.
        Cipher cip = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Lordara");
        // init with secret key and iv
        cip.init(cipherMode, skey, new IvParameterSpec(ivData));

        // A new Cipher is built on every call, so calls share no cipher state. The whole input is
        // processed in one doFinal.
        return cip.doFinal(data);
    }

    /**
     * instantiate CertificateFactory of X509 type to load X509Certificate certificate by CertificateFactory.
     * If the data starts with the PEM begin line, the Base64 body is decoded first.
     *
     * @param   certData
     *            PEM or DER encoded value of X509 certificate.
     *
     * @return  the loaded X509Certificate type certificate.
     *
     * @throws  NoSuchProviderException
     *            If a provider is requested but no provider is available under a specified name.
     * @throws  CertificateException
     *            If various certificate problems occur.
     *
     */
    public static X509Certificate loadCertificate(byte[] certData)
            throws CertificateException, NoSuchProviderException, IOException {
        // The bytes are decoded with the platform default charset only to look for the ASCII PEM
        // markers.
        String certString = new String(certData);
        // Only data starting exactly with the begin marker, with no leading whitespace, is treated
        // as PEM. Anything else goes to the factory as it is.
        if (certString.startsWith(PEM_BEGIN_CERTIFICATE)) {
            // The +1 and -1 drop one character on each side: the line break after the begin marker
            // and the one before the end marker. A CRLF break leaves one of its two characters in
            // the body, and a missing end marker makes substring throw
            // StringIndexOutOfBoundsException.
            String temp = certString.substring(PEM_BEGIN_CERTIFICATE.length() + 1,
                    certString.indexOf(PEM_END_CERTIFICATE) - 1);
            // Only the first certificate in PEM data is decoded, since the body ends at the first
            // end marker.
            certData = Base64Util.decode(temp.getBytes());
        }

        // use input stream
        ByteArrayInputStream bais = new ByteArrayInputStream(certData);

        // CertificateFactory.generateCertificate reads one certificate from the stream, and any
        // data after it is left unread.
        return loadCertificate(bais);
    }

    /**
     * instantiate CertificateFactory of X509 type to load X509Certificate certificate by CertificateFactory.
     *
     * @param   inStream
     *            InputStream to instantiate X509Certificate.
     *
     * @return  X509Certificate loaded from InputStream.
     *
     * @throws  NoSuchProviderException
     *            If a provider is requested but no provider is available under a specified name.
     * @throws  CertificateException
     *            If various certificate problems occur.
     *
     */
    public static X509Certificate loadCertificate(InputStream inStream)
            throws CertificateException, NoSuchProviderException {
        // use factory type X.509
        CertificateFactory certFactory = CertificateFactory.getInstance(
                "X.509", "Lordara");

        // load certificate from inputStream
        return (X509Certificate) certFactory.generateCertificate(inStream);
    }
}
