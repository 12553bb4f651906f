package com.lordara.license.v15;

/**
 * <p>
 * v1.5 라이센스 파일 검사({@link LicenseChecker})에 실패했을 때 발생하는 예외입니다.
 * </p>
 * 
 */
public class LicenseException extends Exception {

   private static final long serialVersionUID = 4529671340517935307L;

   /**
    * 예외 메시지로 예외를 생성한다.
    */
   public LicenseException(String msg) {
      super(msg);
   }
}
