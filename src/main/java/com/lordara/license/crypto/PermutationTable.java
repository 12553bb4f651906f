/*
 * Keyed character substitution over 94 printable ASCII characters. A permutation drawn from an
 * E2ERandom initialised with the key gives the encode table, and decode applies the reverse
 * lookup. Digits map only to digits, uppercase letters to uppercase, lowercase letters to
 * lowercase, and the 32 symbols to symbols.
 */
package com.lordara.license.crypto;

class PermutationTable {
    private char[] perCharSet;
    private char[] originCharSet;

    /**
     * The table depends only on the numbers E2ERandom yields after init(key).
     */
    PermutationTable(int key) {

        this.originCharSet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~".toCharArray();
        this.perCharSet = new char[originCharSet.length];

        make(key);
    }

    protected void make(int perkey) {
        int idx;
        int size;
        int perNum = 0;

        E2ERandom rand = new E2ERandom();
        rand.init(perkey);

        // Group sizes 10+26+26+32 add up to the 94 characters of the set, in the same order as the
        // set.
        int perSize[] = {10,26,26,32};

        String perStr = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~";

        for(int j=0;j<perSize.length;j++) {
            // size keeps the starting count, because perSize[j] shrinks inside the loop.
            size = perSize[j];
            for(int i=0;i<size;i++) {
                // The choice is made only among the first perSize[j] remaining characters, which
                // are the unused members of the current group. For example, if the first draw is
                // 13, then 13%10 is 3, so '3' becomes the image of '0' and is removed.
                idx = rand.next()%perSize[j];

                this.perCharSet[perNum++] = perStr.charAt(idx);
                perSize[j]--;

                perStr = perStr.substring(0,idx) + perStr.substring(idx+1);
            }
        }
    }

    String encode(String orgMsg) {
        StringBuffer sb;
        if(orgMsg == null || orgMsg.length() == 0)
            return orgMsg;

        sb = new StringBuffer();

        int i,j;
        for(i=0;i<orgMsg.length();i++) {
            for(j=0;j<originCharSet.length;j++) {
                if(originCharSet[j] == orgMsg.charAt(i)) {
                    sb.append(perCharSet[j]);
                    break;
                }
            }
            // A character outside the set has no image and becomes (char)0; decode does the same.
            if(j==originCharSet.length)
                sb.append((char)0);
        }

        return sb.toString();
    }

    String decode(String encMsg) {
        StringBuffer sb;
        if(encMsg == null || encMsg.length() == 0)
            return encMsg;

        sb = new StringBuffer();

        int i,j;
        for(i=0;i<encMsg.length();i++) {
            for(j=0;j<perCharSet.length;j++) {
                if(perCharSet[j] == encMsg.charAt(i)) {
                    sb.append(originCharSet[j]);
                    break;
                }
            }
            if(j == perCharSet.length)
                sb.append((char)0);
        }

        return sb.toString();
    }

}
