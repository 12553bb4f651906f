/*
 * Tests strings against wildcard forms by rewriting each bare '*' into the regex '.*' and handing
 * the result to java.util.regex. Every other character keeps its regex meaning, so '.' matches any
 * one character. Both public checks call replace before compiling or matching.
 */
package com.lordara.license.textpattern;

import java.util.regex.Pattern;

/**
 * pattern 문자열이 패턴에 부합한지 여부를 테스트. * 를 패턴 문자열로 인식함.
 */
public class PatternUtil {

  /**
   * 문자열이 유효한 패턴 문자열인지 체크
   */
  public static synchronized boolean isRightPattern(String form) {
    try {
      form = replace(form);
      // A null form makes replace throw, and that is caught here too, so the method prints the
      // trace and returns false.
      Pattern.compile(form);
    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }
    return true;
  }

  public static synchronized boolean isPatternMatch(String form, String target) {
    form = replace(form);
    return Pattern.matches(form, target);
  }

  private static String replace(String form) {
    StringBuffer sb  = null;
    int astericIndex = -1;
    int startIndex   = 0;
    while ((astericIndex = form.indexOf('*', astericIndex + 1)) != -1) {
      if (sb == null) {
        sb = new StringBuffer();
      }
      // A star after '.' is already regex and is copied as is, so "127*.0" gives "127.*.0" while
      // "1.*" stays "1.*".
      if (astericIndex == 0 || form.charAt(astericIndex - 1) != '.') {
        sb.append(form.substring(startIndex, astericIndex));
        sb.append(".*");
      } else {
        if (sb == null) {
          sb = new StringBuffer();
        }
        sb.append(form.substring(startIndex, astericIndex + 1));
      }
      startIndex = astericIndex + 1;
    }
    // With no '*' sb stays null and the form is returned unchanged.
    if (sb != null) {
      sb.append(form.substring(startIndex, form.length()));
      form = sb.toString();
    }
    return form;
  }

  public static void main(String args[]) {
    System.out.println(PatternUtil.isPatternMatch("127.0.0.1*", "127.0.0.1"));
    System.out.println(PatternUtil.isPatternMatch("127.*.0.1", "127.0.0.1"));
    System.out.println(PatternUtil.isPatternMatch(".*", "all.127.0.0.1"));
    System.out.println(PatternUtil.isPatternMatch("com.lordara.ra.RASERVER.*",
        "com.lordara.ra.RASERVERTs"));
    System.out.println(PatternUtil.replace("127.0.0.1*"));
    System.out.println(PatternUtil.replace("127.0.0.1.*"));
    System.out.println(PatternUtil.replace("127*.0.0.1.*tttttt*ffff.*"));
  }
}
