package com.lordara.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * <p> 파일 및 디렉토리 관리시 유용한 기능을 제공하기 위한  클래스.
 * <ul>
 * <strong>Example</strong>
 * <p>
 * <li>파일 복사 및 이동<br>
 * <li>파일 및 디렉토리 백업<br>
 * </ul>
 */
public class FileUtil {

    //--------------------------------------------------------------
    // public static method.
    //--------------------------------------------------------------

    /**
     * <p>파일 백업시 사용할 파일명 생성.
     *
     * @param 	srcFile		백업할 파일 
     * @param 	addName 	구분자
     * @return 	String 		백업된 파일명
     */
    public static String backupFileName(String srcFile, String addName) {
        File backFile = new File(srcFile);
        String fileNm = backFile.getName();
        // With no dot the whole name is the stem and the extension is empty, while a leading-dot
        // name such as ".profile" gets an empty stem. Example: "/data/a.xml" with addName "v1"
        // gives "/data/a_" + date-time + "_v1.xml".
        int dot = (fileNm.lastIndexOf(".") < 0) ? fileNm.length() : fileNm.lastIndexOf(".");
        String sNm = fileNm.substring(0, dot);
        String sExt = fileNm.substring(dot, fileNm.length());
        // A bare file name has no parent, so the result starts with "./".
        String dir = (backFile.getParent() == null) ? "." : backFile.getParent();

        String back =
                (addName == null)
                        ? DateTimeUtil.getDateTime()
                        : new StringBuffer()
                        .append(DateTimeUtil.getDateTime())
                        .append("_")
                        .append(addName)
                        .toString();
        return new StringBuffer()
                .append(dir)
                .append("/")
                .append(sNm)
                .append("_")
                .append(back)
                .append(sExt)
                .toString();
    }

    /**
     * <p>파일 백업시 사용할 파일명 생성.
     *
     * @param 	srcFile		백업할 파일 
     * @return 	String 		백업된 파일 명
     */
    public static String backupFileName(String srcFile) {
        return backupFileName(srcFile, null);
    }

    /**
     * <p>파일 백업 기능.
     *
     * @param 	srcFile		백업할 파일 위치 
     * @param 	backFile 	백업된 파일 위치
     */
    public static boolean backupFile(String srcFile, String backFile) {
        return copyFile(srcFile, backFile);
    }

    /**
     * <p>파일 백업 기능.
     *
     * @param 	srcFile		백업할 파일 위치
     */
    public static boolean backupFile(String srcFile) {
        // The backup goes next to the source, and a file already holding that name is overwritten.
        return copyFile(srcFile, backupFileName(srcFile));
    }

    /**
     * <p>파일 복사 기능.
     *
     * @param 	srcPath			복사할 파일 위치 
     * @param 	trgPath 		복사될 파일 위치
     */
    public static boolean copyFile(String srcPath, String trgPath) {
        boolean result = false;
        FileInputStream fInStrm = null;
        FileOutputStream fOutStrm = null;
        try {
            fInStrm = new FileInputStream(srcPath);
            // The source is opened first, so if it cannot be read the target is never created.
            // Opening the target truncates any existing file.
            fOutStrm = new FileOutputStream(trgPath);
            byte[] buf = new byte[4096];
            int offset = 0;
            // read returns a byte count, so only that many bytes are written; offset is a count,
            // not a position.
            while ((offset = fInStrm.read(buf)) != -1) {
                fOutStrm.write(buf, 0, offset);
            }
            // Flush and sync so the data is on the device before true is returned.
            fOutStrm.flush();
            fOutStrm.getFD().sync();
            result = true;
        } catch (Exception e) {
            System.out.println("Source : " + srcPath);
            System.out.println("Target : " + trgPath);
            e.printStackTrace();
        } finally {
            // Close errors are ignored so they cannot change the result.
            if (fOutStrm != null) {
                try {
                    fOutStrm.close();
                } catch (Exception e) {
                }
                ;
            }
            if (fInStrm != null) {
                try {
                    fInStrm.close();
                } catch (Exception e) {
                }
                ;
            }
        }
        return result;
    }

    /**
     * <p>파일 복사 기능.<br>
     * 대용량의 파일을 복사시 유용한 방법.<br>
     *
     * @param 	srcPath			복사할 파일 위치 
     * @param 	trgPath 		복사될 파일 위치
     */
    public static boolean copyFileNIO(String srcPath, String trgPath) {
        boolean result = false;
        FileInputStream fInStrm = null;
        FileOutputStream fOutStrm = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            File tmp = new File(trgPath);
            if (!tmp.exists()) {
                tmp.createNewFile();
            }
            fInStrm = new FileInputStream(srcPath);
            fOutStrm = new FileOutputStream(trgPath);

            inChannel = fInStrm.getChannel();
            outChannel = fOutStrm.getChannel();

            long size = inChannel.size();
            // transferTo may move fewer bytes than asked, so the loop continues from pos + n until
            // pos reaches size.
            for (long pos = 0, n; pos < size; pos += n) {
                n = inChannel.transferTo(pos, size - pos, outChannel);
                // A zero-byte transfer before the end would otherwise loop forever, so it is
                // treated as a failure.
                if (n == 0) {
                    throw new java.io.IOException("only " + pos + " of " + size + " bytes copied");
                }
            }

            // force(true) writes both content and metadata to the device.
            outChannel.force(true);
            fOutStrm.flush();
            fOutStrm.getFD().sync();
            result = true;
        } catch (Exception e) {
            System.out.println("Source : " + srcPath);
            System.out.println("Target : " + trgPath);
            e.printStackTrace();
        } finally {
            // Closing a stream also closes its channel.
            if (outChannel != null) {
                try {
                    fOutStrm.close();
                } catch (Exception e) {
                }
                ;
            }
            if (inChannel != null) {
                try {
                    fInStrm.close();
                } catch (Exception e) {
                }
                ;
            }
            if (fOutStrm != null) {
                try {
                    fOutStrm.close();
                } catch (Exception e) {
                }
                ;
            }
            if (fInStrm != null) {
                try {
                    fInStrm.close();
                } catch (Exception e) {
                }
                ;
            }
        }
        return result;
    }

    /**
     * <p>파일 이동 기능.
     *
     * @param 	srcPath			이동할 파일 위치 
     * @param 	trgPath 		이동될 파일 위치
     */
    public static boolean moveFile(String srcPath, String trgPath) {
        boolean result = false;

        try {
            File srcFile = new File(srcPath);
            File trgFile = new File(trgPath);
            if (srcFile.exists()) {
                // renameTo reports failure as false instead of throwing. Whether it can move
                // across file systems depends on the platform. A missing source also gives false.
                result = srcFile.renameTo(trgFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * <p>하위 디렉토리 목록 가져오기.
     *
     * @param 	path	조회할 디렉토리
     */
    public static List getDirectoryList(String path) {
        List dirs = new ArrayList();

        File file = new File(path);
        // list() returns null when path is not a readable directory, which gives an empty list.
        String[] list = file.list();
        int sz = (list == null) ? 0 : list.length;
        for (int i = 0; i < sz; i++) {
            File tmp = new File(completeFileName(path, list[i]));
            if (tmp.isDirectory()) {
                // Only entry names are added, not full paths.
                dirs.add(list[i]);
            }
        }
        return dirs;
    }

    /**
     * <p>디렉토리 존재 여부 확인.
     *
     * @param 	path	확인할 디렉토리
     */
    public static boolean existDirectory(String path) {
        File file = new File(path);

        if (file.exists()) {
            return file.isDirectory();
        }

        return false;
    }

    /**
     * <p>파일 제거.
     *
     * @param 	path	삭제할 대상의 경로
     */
    public static void removeFile(String path) {
        File file = new File(path);

        if (file.exists()) {
            boolean bRst = file.delete();
            System.out.println("# Remove file : " + path + "[result : " + bRst + "]");
        }
    }

    /**
     * <p>디렉토리 생성.
     *
     * @param 	path	생성할 디렉토리
     */
    public static void createDirectory(String path) {
        File file = new File(path);

        if (!file.exists()) {
            boolean bRst = file.mkdirs();
            System.out.println("# Create Directory : " + path + "[result : " + bRst + "]");
        }
    }

    /**
     * <p>디렉토리 생성.<br>
     * path1 에 path2 디렉토리를 path1/path2 형태로 생성<br>
     *
     * @param 	path1	생성할 디렉토리
     * @param 	path2 	생성될 디렉토리
     */
    public static String createDirectory(String path1, String path2) {
        String path =
                new StringBuffer()
                        .append(path1)
                        .append(path1.length() == path1.lastIndexOf("/") + 1 ? "" : "/")
                        .append(path2)
                        .toString();
        File file = new File(path);

        if (!file.exists()) {
            // mkdirs also creates missing parents, and the path is returned even when creation
            // failed.
            boolean bRst = file.mkdirs();
            System.out.println("# Create Directory : " + path + "[result : " + bRst + "]");
        }
        return path;
    }

    /**
     * <p>디렉토리 + 파일명 절대 경로 알기.<br>
     * 해당 경로에 해당 파일명 생성이 가능함.<br>
     *
     * @param 	path	파일 위치하는 디렉토리
     * @param 	fileNm 	해당 파일명
     * @return 	String 		절대 경로 + 해당 파일명
     */
    public static String completeFileName(String path, String fileNm) {
        String dir = new StringBuffer()
                .append(path)
                .append(path.length() == path.lastIndexOf("/") + 1 ? "" : "/")
                .toString();
        // Only one leading slash is dropped. "dir" with "/f.txt" gives "dir/f.txt", but "//f.txt"
        // gives "dir//f.txt".
        String name = (fileNm.indexOf("/") == 0) ? fileNm.substring(1) : fileNm;

        return new StringBuffer().append(dir).append(name).toString();
    }

    /**
     * <p>기존 파일 존재 유무 판단 및 사용자 Overwrite 무시 하는 경우 유용.<br>
     * </p><p>
     * ex) repeatTest(1).xml<br>
     * ex) repeatTest(2).xml<br>
     *
     * @param 	path	파일 위치하는 디렉토리
     * @param 	sFileNm 	해당 파일명
     * @return 	String 		존재 유무 판단하여 해당 파일명으로 재생성
     */
    public static String existCheckNewFile(String path, String sFileNm) {
        // Always joins with "/", even when path already ends with one.
        File file = new File(new StringBuffer().append(path).append("/").append(sFileNm).toString());

        if (file.exists()) {
            // Unlike backupFileName, a dot at position 0 does not count, so ".cfg" is all stem and
            // becomes ".cfg(1)".
            int dot = (sFileNm.lastIndexOf(".") > 0) ? sFileNm.lastIndexOf(".") : sFileNm.length();
            String sNm = sFileNm.substring(0, dot);
            String sExt = sFileNm.substring(dot, sFileNm.length());

            // Only a name whose first ")" is its last character counts as numbered. Example:
            // "a(2).xml" becomes "a(3).xml", "a.xml" becomes "a(1).xml", and "a(x).xml" becomes
            // "a(x)(1).xml".
            if (sNm.indexOf(")") == sNm.length() - 1) {
                String sIdx = sNm.substring(sNm.lastIndexOf("(") + 1, sNm.lastIndexOf(")"));
                Pattern pnum = Pattern.compile("[\\d]+");

                if (pnum.matcher(sIdx).matches()) {
                    // A number too large for int makes parseInt throw NumberFormatException, which
                    // is not caught here.
                    sFileNm =
                            new StringBuffer()
                                    .append(sNm.substring(0, sNm.lastIndexOf("(")))
                                    .append("(")
                                    .append((Integer.parseInt(sIdx) + 1))
                                    .append(")")
                                    .append(sExt)
                                    .toString();
                    // Recurses until a free name is found, one call per taken number, so N
                    // existing copies mean N nested calls.
                    sFileNm = existCheckNewFile(path, sFileNm);
                } else {
                    sFileNm =
                            new StringBuffer().append(sNm).append("(1)").append(sExt).toString();
                    sFileNm = existCheckNewFile(path, sFileNm);
                }
            } else {
                sFileNm =
                        new StringBuffer().append(sNm).append("(1)").append(sExt).toString();
                sFileNm = existCheckNewFile(path, sFileNm);
            }
        }

        return sFileNm;
    }
}
