/*
 * Loads a signed license text file into static fields and checks it against the running host. init
 * parses the key=value lines between the begin and end markers. It joins the recognised lines,
 * except the Key line, into the signed data. dataVerify checks that data against the
 * Base64-decoded Key value, using the RSA verifier prepared when the class loads. productVerify,
 * ipVerify and validityCheck then test the parsed product name, the host's addresses and the date
 * range. All state is static and shared, so init must succeed before any check, and a field
 * missing from a newly read file keeps its earlier value.
 */
package com.lordara.license.v15;

import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.core.crypto.CryptoVerification;
import com.lordara.core.util.Base64Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.security.PublicKey;
import java.security.Signature;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * <p>
 * 생성된 유효한 라이센스인지 체크해주는 클래스입니다.
 * </p>
 * 
 */
public class LicenseChecker extends CryptoVerification
{

   /**
    * 라이센스 파일 경로.
    */
   private static String licenseFilePath = null;

   /**
    * 마지막으로 읽은 라이센스 파일의 수정 시각.
    */
   private static long lastModifiedDate = 0;

   /**
    * 라이센스 데이터.
    */
   @SuppressWarnings("unused")
   private static String licenseData = null;

   /**
    * 라이센스의 서명값이 검증되었는지에 대한 flag
    */
   private static boolean signAuth = false;

   /**
    * LORDARA 공개키 정보.
    */
   private static byte encodedPublicKey[] = {
	   0x30, (byte)0x81, (byte)0x9C, 0x30, 0x0D, 0x06, 0x09, 0x2A, (byte)0x86,
	   0x48, (byte)0x86, (byte)0xF7, 0x0D, 0x01, 0x01, 0x01, 0x05, 0x00, 0x03, (byte)0x81,
	   (byte)0x8A, 0x00, 0x30, (byte)0x81, (byte)0x86, 0x02, (byte)0x81, (byte)0x80, 0x67, 0x58,
	   0x20, 0x3D, (byte)0xE9, (byte)0xF7, 0x27, (byte)0xD6, (byte)0x93, (byte)0xAB, 0x66, (byte)0xA3,
	   (byte)0xEE, 0x1C, 0x22, (byte)0xB8, (byte)0xF2, 0x1C, (byte)0x8A, 0x7F, (byte)0xF0, (byte)0xE2,
	   0x46, 0x3F, 0x35, (byte)0xFC, 0x64, (byte)0xA4, (byte)0xB4, 0x5F, 0x64, (byte)0xF5,
	   (byte)0xF7, (byte)0xDD, 0x14, (byte)0xF8, (byte)0x81, (byte)0xD6, (byte)0x83, 0x29, 0x73, (byte)0xE4,
	   0x38, (byte)0xAB, (byte)0x8F, (byte)0xA6, 0x10, 0x2C, 0x27, (byte)0x8E, 0x14, 0x2C,
	   0x79, (byte)0xE6, (byte)0xA9, 0x66, (byte)0xB3, 0x00, (byte)0xB9, (byte)0xDE, 0x25, 0x25,
	   0x60, 0x7F, (byte)0xB9, 0x7C, (byte)0xEA, 0x41, (byte)0xA8, 0x47, 0x3A, 0x5B,
	   (byte)0xC1, (byte)0xA4, 0x44, 0x5F, (byte)0xAE, 0x40, 0x41, (byte)0x89, 0x10, 0x6C,
	   (byte)0x95, (byte)0xD9, (byte)0x8D, 0x0E, 0x0C, (byte)0xC5, (byte)0xFE, 0x72,
	   0x33, (byte)0xAE, 0x0A, (byte)0xB3, 0x11, (byte)0x96, (byte)0x91, (byte)0x87, 0x51, 0x19,
	   (byte)0xF7, (byte)0x8B, 0x74, (byte)0x94, (byte)0xCD, (byte)0xF8, (byte)0xED, 0x22,
	   (byte)0xEF, 0x72, 0x4F, (byte)0x9F, 0x20, (byte)0xB4, 0x68, (byte)0xC0,
	   0x15, 0x0C, 0x35, (byte)0xE3, 0x1A, (byte)0xD8, 0x13, (byte)0x99,
	   (byte)0x9F, (byte)0xE3, 0x20, 0x13, 0x02, 0x01, 0x03
   };

   /**
    * LORDARA 공개키 정보 객체.
    */
   private static PublicKeyInfo publicKeyInfo;

   /**
    * Public Key.
    */
   private static PublicKey publicKey;

   /**
    * 서명값 검증을 위한 Signature 클래스
    * 현재는 "SHA1withRSA" 알고리즘만 이용
    */
   private static Signature signer = null;

   /**
    * 라이센스 버전
    */
   private static int version = 0;

   /**
    * 라이센스 시리얼 넘버.
    */
   private static String serialNumber = null;

   /**
    * 라이센스 사이트 정보.
    */
   private static String site = null;

   /**
    * 라이센스 용도.
    */
   private static String usage = null;

   /**
    * 라이센스에 정의된 사용 가능한 IP주소값들을 저장하는 배열.
    */
   private static String ipAddresses[] = null;

   /**
    * 사용자가 구매한 제품의 정보.
    */
   private static String product = null;

   /**
    * 라이센스의 유효기간 정보.
    */
   private static String validity = null;

   /**
    * 라이센스의 유효기한 시작 일자.
    */
   private static Date sDate = null;

   /**
    * 라이센스의 유효기한 만료 일자.
    */
   private static Date eDate = null;

   /**
    * 클래스 로딩 시점으로부터 12시간 동안 임시 사용을 허용하기 위한 제한 일자.
    */
   private static Date exDate = null;

   /**
    * 라이센스의 서명값을 검증하기 위한 원문 데이터.
    */
   private static byte[] originData = null;

   /**
    * 라이센스 서명 검증을 위한 Signature data.
    */
   private static byte[] key = null;

   static {
      System.out.println("LORDARA Product license check system start...");

      // 1000*60*60*12 is 43,200,000 ms, or 12 hours; the grace deadline is fixed when the class
      // loads, so it runs from load time, and only a restart that reloads the class sets a new
      // one.
      long exTime = System.currentTimeMillis() + (1000 * 60 * 60 * 12);
      exDate = new Date(exTime);

      // A failure here is only printed, leaving signer null or not initialised for verification;
      // dataVerify then fails inside its own try and reports a verification error instead of
      // crashing at load.
      try {
         publicKeyInfo = new PublicKeyInfo(encodedPublicKey);
         publicKey = publicKeyInfo.getPublicKey();
         // The named provider must already be registered when this class loads, or getInstance
         // throws NoSuchProviderException and the catch below applies.
         signer = Signature.getInstance("SHA1withRSA", "Lordara");
         signer.initVerify(publicKey);
      } catch (Exception e) {
         System.err.println("[이니텍 라이센스] 올바르지 않은 공개키 정보 입니다.");
         e.printStackTrace();
      }

   }

   /**
    * 전달받은 경로의 파일을 읽어온다.
    */
   public static void init(String licenseFilePath) throws LicenseException {

      // A null or empty path is rejected before the file system is touched.
      if (licenseFilePath == null || licenseFilePath.equals("")) {
         throw new LicenseException("라이센스 파일 경로를 지정하지 않았습니다.");
      }

      File fileInfo = new File(licenseFilePath);
      if (!fileInfo.exists()) {
         throw new LicenseException(licenseFilePath + " 에 파일이 존재하지 않습니다.");
      }

      // Same path and same modification time means the file was already parsed, so every field and
      // the cached signAuth result are kept and no parsing or signature check is repeated.
      if (LicenseChecker.licenseFilePath != null &&
         LicenseChecker.licenseFilePath.equals(licenseFilePath) &&
         lastModifiedDate == fileInfo.lastModified()) {
         return;
      }

      BufferedReader fi = null;

      try {
         // Cleared so dataVerify checks the newly parsed data instead of reusing an earlier
         // success.
         signAuth = false;
         fi =
            new BufferedReader(new InputStreamReader(new FileInputStream(
            		licenseFilePath), "euc-kr"));

         String buf = null;
         while ((buf = fi.readLine()) != null) {
            // A fresh buffer is made for each outer line, but only a begin-marker line fills it;
            // if a file holds several blocks, the last one's data replaces originData.
            StringBuffer originTmp = new StringBuffer();

            // Only an exact match of the marker, with no surrounding spaces, starts a block; lines
            // outside blocks are ignored.
            if (buf.equals("-----BEGIN LORDARA LICENSE-----")) {
               while ((buf = fi.readLine()) != null) {
                  // indexOf == 0 acts as a prefix test and substring drops the key and '='; for
                  // example "Version=3" gives "3", and a non-numeric value throws
                  // NumberFormatException, which is rewrapped below.
                  if (buf.indexOf("Version=") == 0) {
                     version = Integer.parseInt(buf.substring(8));
                  } else if (buf.indexOf("SerialNumber=") == 0) {
                     serialNumber = buf.substring(13);
                  } else if (buf.indexOf("Site=") == 0) {
                     site = buf.substring(5);
                  } else if (buf.indexOf("Usage=") == 0) {
                     usage = buf.substring(6);
                  } else if (buf.indexOf("IP=") == 0) {
                     // A value such as "A.B.*.*,C.D.E.F" yields two entries; entries are trimmed
                     // only later, in ipVerify.
                     ipAddresses = split(buf.substring(3), ',');
                  } else if (buf.indexOf("Product=") == 0) {
                     product = buf.substring(8);
                  } else if (buf.indexOf("Validity=") == 0) {
                     validity = buf.substring(9);

                     // The match is exact and case-sensitive; both dates are cleared so
                     // validityCheck skips the range test.
                     if (validity.equals("unlimited")) {
                        sDate = null;
                        eDate = null;
                     } else {
                        // The value has the form Y-M-D ~ Y-M-D; any parts after a second '~' are
                        // ignored, because only a count below two is rejected.
                        String[] dts = split(buf.substring(9), '~');
                        if (dts == null || dts.length < 2) {
                           throw new LicenseException(
                              "유효기간 정보가 정상적이지 않은 라이센스 파일입니다. 정보 : " +
                              buf.substring(9));
                        }
                        // Each side is trimmed and must split into exactly year, month and day;
                        // the deprecated constructor yields local midnight of that day.
                        String[] tmp = split(dts[0].trim(), '-');
                        if (tmp == null || tmp.length != 3) {
                           throw new LicenseException(
                              "유효기간 정보가 정상적이지 않은 라이센스 파일입니다. 정보 : " + dts[0]);
                        }
                        // java.sql.Date(년-1900, 월-1, 일)
                        sDate = new Date(Integer.parseInt(tmp[0]) - 1900,
                                         Integer.parseInt(tmp[1]) - 1,
                                         Integer.parseInt(tmp[2]));
                        tmp = split(dts[1].trim(), '-');
                        if (tmp == null || tmp.length != 3) {
                           throw new LicenseException(
                              "유효기간 정보가 정상적이지 않은 라이센스 파일입니다. 정보 : " + dts[1]);
                        }
                        // Because validityCheck compares against midnight of the current day, the
                        // end date counts as valid for its whole day.
                        eDate = new Date(Integer.parseInt(tmp[0]) - 1900,
                                         Integer.parseInt(tmp[1]) - 1,
                                         Integer.parseInt(tmp[2]));
                     }
                  } else if (buf.indexOf("Key=") == 0) {
                     // The signature itself is skipped by continue, so it is never part of the
                     // signed data.
                     String keyTmp = buf.substring(4);
                     key = Base64Util.decode(keyTmp.getBytes());
                     continue;
                  } else if (buf.indexOf("-----END LORDARA LICENSE-----") == 0) {
                     // Only the inner loop ends; the outer loop keeps reading in case further
                     // blocks follow.
                     break;
                  } else {
                     // 알 수 없는 줄은 서명 원문에 포함하지 않는다.
                     continue;
                  }

                  // Lines are joined with no separator, so "Version=1" then "Site=X" become
                  // "Version=1Site=X"; the signature must cover exactly this concatenation in file
                  // order.
                  originTmp.append(buf);
               }

               // If the file ends before the end marker, the lines read so far still become
               // originData.
               String strTmp = originTmp.toString();
               // The joined text is encoded with the platform default charset, not the EUC-KR used
               // for reading.
               originData = strTmp.getBytes();
            }
         }

         // Path and time are stored only after a successful parse, so a failed file is parsed
         // again on the next call.
         LicenseChecker.licenseFilePath = licenseFilePath;
         lastModifiedDate = fileInfo.lastModified();

      } catch (Exception e) {

         // Every failure, including the LicenseExceptions thrown above, is rewrapped with its
         // toString text.
         throw new LicenseException(
            "라이센스 파일을 파싱하는 도중 오류가 발생 했습니다. Error : " + e.toString());

      } finally {
         try {
            if (fi != null) fi.close();
         } catch (Exception ignore) {}
      }
   }

   /**
    * 파일의 서명값을 검증한다.
    */
   public static void dataVerify() throws LicenseException {

      // Both values exist only after init has read a block containing a Key line.
      if (originData == null || key == null) {
         throw new LicenseException("원문 데이터 또는 키 데이터가 없습니다.");
      }

      //이전에 검증된 값이면 넘어간다.
      if (signAuth) return;

      try {
         // After verify, a standard Signature returns to its freshly initialised verify state, so
         // each call hashes only this originData.
         signer.update(originData);

         if (!signer.verify(key)) {
            throw new LicenseException("라이센스의 전자서명값에 문제가 있습니다." +
                                       " 라이센스 정보가 변조되었을 가능성이 있습니다.");
         }

         // Later calls return early until init clears the flag by parsing a changed file.
         signAuth = true;
      } catch (Exception e) {
         // The mismatch exception thrown above is also caught here, so callers see this message
         // with the inner one inside it.
         throw new LicenseException("라이센스에 대한 전자서명 검증 도중 오류가 발생했습니다. Error : " +
                                    e.toString());
      }

   }

   /**
    * 유저가 라이센스를 사용하려는 Product가 나타내는 대상 제품이 일치하는지 여부를 확인한다.
    */
   public static void productVerify(String productName)
      throws LicenseException {

      // Case is ignored by upper-casing both sides; a null productName causes a
      // NullPointerException here.
      if (product == null) {
         throw new LicenseException("라이센스에 제품에 대한 정보가 없습니다.");
      }

      if (!product.toUpperCase().equals(productName.toUpperCase())) {
         throw new LicenseException("라이센스에 정의된 제품(" +
                                    product +
                                    ") 과 사용하고자 하는 제품(" +
                                    productName +
                                    ") 이 일치하지 않습니다.");
      }
   }

   /**
    * 유저가 사용하려는 호스트의 IP주소 일치 여부를 확인한다.
    */
   public static void ipVerify() throws LicenseException {
      if (ipAddresses == null) {
         throw new LicenseException("라이센스에 IP 정보가 없습니다.");
      }

      try {
         // The candidates are all addresses the local host name resolves to; each license entry is
         // tried against each address, and the first full match returns.
         InetAddress[] list =
            InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
         for (int j = 0; j < ipAddresses.length; j++) {
            // An entry must split into exactly four parts, each "*" or a decimal number.
            String[] e = split(ipAddresses[j].trim(), '.');

            for (int i = 0; i < list.length; i++) {
               byte[] ip_b = list[i].getAddress();
               int[] ip = new int[4];
               // Masking turns a signed byte into 0–255, for example (byte)0xC0, which is -64,
               // becomes 192.
               ip[0] = 0x000000FF & ip_b[0];
               ip[1] = 0x000000FF & ip_b[1];
               ip[2] = 0x000000FF & ip_b[2];
               ip[3] = 0x000000FF & ip_b[3];

               boolean result = true;
               // A malformed entry fails the whole check as soon as the first address is compared,
               // rather than moving on to the next entry.
               if (e == null || e.length != 4) {
                  throw new LicenseException("본 호스트에는 라이센스에 정의된 IP 가 존재하지 않습니다.");
               }

               // Each octet either matches a "*" or must be numerically equal; for example
               // "A.B.*.*" accepts any host whose first two octets are A and B.
               result =
                  result && (e[0].equals("*") ? true : (Integer.parseInt(e[0]) -
                                                        ip[0] == 0));
               result =
                  result && (e[1].equals("*") ? true : (Integer.parseInt(e[1]) -
                                                        ip[1] == 0));
               result =
                  result && (e[2].equals("*") ? true : (Integer.parseInt(e[2]) -
                                                        ip[2] == 0));
               result =
                  result && (e[3].equals("*") ? true : (Integer.parseInt(e[3]) -
                                                        ip[3] == 0));
               if (result) {
                  return;
               }
            }
         }

         // Reached when no entry matched any address; this exception is also caught and rewrapped
         // below.
         throw new LicenseException("본 호스트에는 라이센스에 정의된 IP 가 존재하지 않습니다.");

      } catch (Exception e) {
         throw new LicenseException(
            "IP 유효성 체크 도중 오류가 발생했습니다. Error : " + e.toString());
      }
   }

   /**
    * 유저가 사용하려는 시스템의 시간대가 라이센스가 유효한 시간대에 포함되어 있는지를 확인한다.
    */
   public static void validityCheck() throws LicenseException {

      // Only the literal "unlimited" skips the range test; any other value needs both parsed
      // dates.
      if (validity == null) {
         throw new LicenseException("라이센스에 유효기간 정보가 없습니다.");
      }

      if (validity.equals("unlimited")) {
         return;
      }

      if (sDate == null || eDate == null) {
         throw new LicenseException("라이센스에 유효기간 정보가 없습니다.");
      }

      Date now = new Date(System.currentTimeMillis());
      // Dropping the time of day makes today midnight, so both the start day and the end day count
      // as inside the range.
      Date today = new Date(now.getYear(), now.getMonth(), now.getDate());

      // The license is out of range when the start is after today or the end is before today.
      if ((sDate.compareTo(today) > 0 || eDate.compareTo(today) < 0)) {
         // Within 12 hours of class loading, only a warning is printed and the method returns
         // normally; after that it throws.
         if (exDate.getTime() < now.getTime()) {
            throw new LicenseException("본 제품(" +
                                       product +
                                       ")에 대한 라이센스가 만료되어 더이상 사용하실 수 없습니다." +
                                       " 임시로 12시간 사용하시려면 Java Application(예 : WAS)을 reboot 해주십시오.");
         } else {
            // A Timestamp is used so the printed deadline includes the time of day, which
            // java.sql.Date's toString omits.
            Timestamp t = new Timestamp(exDate.getTime());
            System.err.println("[이니텍 제품 라이센스] " +
                               product +
                               "(라이센스 파일 : " +
                               licenseFilePath +
                               ") 에 대한 라이센스가 만료 되었습니다. 본 제품을 임시로 사용할 수 있는 시간은 " +
                               t.toString() + " 까지 입니다.");
         }
      }

   }

   /**
    * 라이센스 버전을 가져온다.
    */
   public static int getVersion() {
      // Returns 0 until init parses a Version line; the other getters likewise return null until
      // their fields are parsed.
      return version;
   }

   /**
    * 라이센스의 일련번호를 가져온다.
    */
   public static String getSerialNumber() {
      return serialNumber;
   }

   /**
    * 라이센스 사이트 정보를 가져온다.
    */
   public static String getSite() {
      return site;
   }

   /**
    * 라이센스 용도를 가져온다.
    */
   public static String getUsage() {
      return usage;
   }

   /**
    * 라이센스 사용가능한 IP주소 리스트.
    */
   public static String[] getIPAddresses() {
      // The returned array is the field itself, so changes a caller makes to it affect later
      // ipVerify calls.
      return ipAddresses;
   }

   /**
    * 라이센스 제품 정보를 가져온다.
    */
   public static String getProduct() {
      return product;
   }

   /**
    * 라이센스 유효기간 정보를 가져온다.
    */
   public static String getValidity() {
      return validity;
   }

   /**
    * Splits on s outside double quotes, and a quoted run becomes one element without its quotes;
    * tracing "\"x,y\"" with ',' gives the single element "x,y", while "a,b" gives "a" and "b".
    */
   private static String[] split(String source, char s) {
      Vector v = new Vector();
      int cnt = 0;
      int last = 0;
      boolean quotationOpen = false;
      boolean quotationClose = false;

      // Returns null, not an empty array, which init and ipVerify both test for.
      if (source == null || source.equals("")) {
         return null;

      } else {

         char cArray[] = source.toCharArray();

         for (int i = 0; i < cArray.length; i++) {
            cnt++;
            if (cArray[i] == '\"') {
               if (!quotationOpen) {
                  last += 1;
                  cnt -= 1;
                  quotationOpen = true;
                  quotationClose = false;
               } else {
                  quotationOpen = false;
                  quotationClose = true;
               }
            }

            // A closing quote ends the element at once, even when no delimiter follows.
            if ((cArray[i] == s && !quotationOpen) || quotationClose) {
               String tmp = new String(cArray, last, cnt - 1);
               v.addElement(tmp);
               cnt = 0;
               last = i + 1;
               quotationClose = false;
            }
         }

         // Adds the text after the last delimiter; a trailing delimiter adds no empty element, so
         // "a,b," gives two elements.
         if (last < cArray.length) v.addElement(source.substring(last));

         String[] result = new String[v.size()];
         for (int i = 0; i < result.length; i++) {
            result[i] = (String)v.elementAt(i);
         }

         return result;
      }
   }
}
