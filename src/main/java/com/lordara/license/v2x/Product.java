/*
 * Holds one product's license settings (grant strings, a check period, four check levels, IP and
 * access lists, and a valid date range) and renders them as key = value lines. A level of
 * CHECK_LEVEL_NULL means unset, and the remove methods turn an emptied list back into null, so
 * toString skips and commonWrap fills both kinds of gap alike. commonWrap merges defaults from a
 * shared product without replacing values already set. copyClone and set copy every field with
 * dates and lists cloned, and equals compares every field.
 */
package com.lordara.license.v2x;

import com.lordara.license.KSDateFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class Product {

    /**
     * Marks a level as unset. It differs from CHECK_LEVEL_NONE, an explicit "none" that toString
     * writes out and commonWrap keeps.
     */
    static final int CHECK_LEVEL_NULL = -1;

    static final int CHECK_LEVEL_NONE = 0;
    static final int CHECK_LEVEL_ALERT = 1;
    static final int CHECK_LEVEL_BLOCK = 2;

    private String productName = null;
    private Date creationDate = null;
    private Date lastUpdate = null;
    private String grantDomain = null;
    private String grantService = null;
    private String grantText = null;
    private String grantInfo = null;
    private String period = null;
    private int IP_CHECK_LEVEL = CHECK_LEVEL_NULL;
    private int VALIDDATE_CHECK_LEVEL = CHECK_LEVEL_NULL;
    private int ACCESS_CHECK_LEVEL = CHECK_LEVEL_NULL;
    private int BLOCK_CHECK_LEVEL = CHECK_LEVEL_NULL;
    private ArrayList grantIPs = null;
    private Date grantBeforeDate = null;
    private Date grantAfterDate = null;
    private ArrayList grantAccess = null;
    private ArrayList blockAccess = null;

    Product(String name){
        setName(name);
    }

    void setName(String name) { productName = name; }
    /**
     * Writes the same field as setGrantInfo; getInfo and getGrantInfo also read that one value.
     */
    void setInfo(String info) { grantInfo = info; }
    void setIssueDate(Date cDate) { creationDate = cDate; }
    void setLastUpdate(Date uDate) { lastUpdate = uDate; }
    void setGrantDomain(String domain) { grantDomain = domain; }
    void setGrantService(String service) { grantService = service; }
    void setGrantText(String text) { grantText = text; }
    void setGrantInfo(String info) { grantInfo = info; }
    void setPeriod(String pd) { period = pd; }
    void setIpCheckLevel(int lev) { IP_CHECK_LEVEL = lev; }
    void setValidDateCheckLevel(int lev) { VALIDDATE_CHECK_LEVEL = lev; }
    void setAccessCheckLevel(int lev) { ACCESS_CHECK_LEVEL = lev; }
    void setBlockCheckLevel(int lev) { BLOCK_CHECK_LEVEL = lev; }
    /**
     * Stores a shallow copy, so later changes to the caller's list do not reach this product; a
     * null list throws NullPointerException.
     */
    void setGrantIPs(ArrayList list) { grantIPs = (ArrayList)list.clone(); }
    void addGrantIP(String ip){
        if (grantIPs == null) grantIPs = new ArrayList();
        grantIPs.add(ip);
    }
    /**
     * Replaces only the first match. If ip is absent, indexOf gives -1 and set throws
     * IndexOutOfBoundsException.
     */
    void modifyGrantIP(String ip, String mip){
        if (grantIPs == null) return;
        int ind = grantIPs.indexOf(ip);
        grantIPs.set(ind,mip);
    }
    /**
     * Removes the first equal entry, then turns an empty list into null so the product reads as
     * having no grant IPs at all.
     */
    void removeGrantIP(String ip){
        if (grantIPs != null){
            grantIPs.remove(ip);
            if (grantIPs.size() == 0) grantIPs = null;
        }
    }
    void removeGrantIP(){
        grantIPs = null;
    }
    void setBeforeDate(Date bDate) { grantBeforeDate = bDate; }
    void setAfterDate(Date aDate) { grantAfterDate = aDate; }
    void setGrantAccess(ArrayList list) { grantAccess = (ArrayList)list.clone(); }
    void addGrantAccess(String acc){
        if (grantAccess == null) grantAccess = new ArrayList();
        grantAccess.add(acc);
    }
    /**
     * Same rules as modifyGrantIP: an absent acc makes set throw.
     */
    void modifyGrantAccess(String acc, String macc){
        if (grantAccess == null) return;
        int ind = grantAccess.indexOf(acc);
        grantAccess.set(ind,macc);
    }
    void removeGrantAccess(String acc){
        if (grantAccess != null) {
            grantAccess.remove(acc);
            if (grantAccess.size() == 0) grantAccess = null;
        }
    }
    void removeGrantAccess(){
        grantAccess = null;
    }
    /**
     * The same shallow-copy rule as setGrantIPs applies to the block list.
     */
    void setBlockAccess(ArrayList list) { blockAccess = (ArrayList)list.clone(); }
    void addBlockAccess(String acc){
        if (blockAccess == null) blockAccess = new ArrayList();
        blockAccess.add(acc);
    }
    void modifyBlockAccess(String acc, String macc){
        if (blockAccess == null) return;
        int ind = blockAccess.indexOf(acc);
        blockAccess.set(ind,macc);
    }
    void removeBlockAccess(String acc){
        if (blockAccess != null) {
            blockAccess.remove(acc);
            if (blockAccess.size() == 0) blockAccess = null;
        }
    }
    void removeBlockAccess(){
        blockAccess = null;
    }

    String getName() { return productName; }
    String getInfo() { return grantInfo; }
    Date getIssueDate() { return creationDate; }
    Date getLastUpdate() { return lastUpdate; }
    String getGrantDomain() { return grantDomain; }
    String getGrantService() { return grantService; }
    String getGrantText() { return grantText; }
    String getGrantInfo() { return grantInfo; }
    String getPeriod() { return period; }
    int getIpCheckLevel() { return IP_CHECK_LEVEL; }
    int getValidDateCheckLevel() { return VALIDDATE_CHECK_LEVEL; }
    int getAccessCheckLevel() { return ACCESS_CHECK_LEVEL; }
    int getBlockCheckLevel() { return BLOCK_CHECK_LEVEL; }
    /**
     * The list getters return the stored list itself, so a caller that changes it changes this
     * product.
     */
    List getGrantIPs() { return grantIPs; }
    Date getBeforeDate() { return grantBeforeDate; }
    Date getAfterDate() { return grantAfterDate; }
    List getGrantAccess() { return grantAccess; }
    List getBlockAccess() { return blockAccess; }

    /**
     * Any text other than none, alert or block, null included, maps to CHECK_LEVEL_NULL, so a
     * misspelled level reads as unset.
     */
    static int toLevel(String lev){
        if (lev == null) return CHECK_LEVEL_NULL;
        if (lev.equals("none")) return CHECK_LEVEL_NONE;
        if (lev.equals("alert")) return CHECK_LEVEL_ALERT;
        if (lev.equals("block")) return CHECK_LEVEL_BLOCK;
        return CHECK_LEVEL_NULL;
    }

    /**
     * The reverse of toLevel. CHECK_LEVEL_NULL gives null, and an int outside the four constants
     * falls through to the default "none".
     */
    protected static String levelString(int lev){
        String rStr = "none";
        switch (lev) {
            case CHECK_LEVEL_NULL:  rStr = null; break;
            case CHECK_LEVEL_NONE: rStr = "none"; break;
            case CHECK_LEVEL_ALERT: rStr = "alert"; break;
            case CHECK_LEVEL_BLOCK: rStr = "block"; break;
        }
        return rStr;
    }

    /**
     * Writes a [name] header, then one "key = value" line per set field and one line per list
     * element. Unset fields and CHECK_LEVEL_NULL levels are left out, so no line carries a null
     * level.
     */
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("[").append(getName()).append("]\n");
        if (getIssueDate() != null){
            KSDateFormat sdf = new KSDateFormat("yyyy.MM.dd_HH:mm:ss");
            String issueDate = sdf.format(getIssueDate());
            // The last update is written only together with the issue date, joined by '|'; a last
            // update without an issue date does not appear.
            if (getLastUpdate() != null) issueDate += "|" + sdf.format(getLastUpdate());
            sb.append("issue.date = ").append(issueDate);
            sb.append("\n");
        }
        if (getGrantDomain() != null) {
            sb.append("grant.domain = ").append(getGrantDomain());
            sb.append("\n");
        }
        if (getGrantService() != null){
            sb.append("grant.service = ").append(getGrantService());
            sb.append("\n");
        }
        if (getGrantText() != null) {
            sb.append("grant.text = ").append(getGrantText());
            sb.append("\n");
        }
        if (getInfo() != null) {
            sb.append("grant.info = ").append(getInfo());
            sb.append("\n");
        }
        if (getPeriod() != null) {
            sb.append("check.period = ").append(getPeriod());
            sb.append("\n");
        }
        if (getIpCheckLevel() != CHECK_LEVEL_NULL) {
            sb.append("check.ip.level = ").append(levelString(getIpCheckLevel()));
            sb.append("\n");
        }
        // The size test keeps a list set to empty through a setter from producing any lines.
        if (getGrantIPs() != null && getGrantIPs().size() > 0) {
            String ips[] = new String[getGrantIPs().size()];
            getGrantIPs().toArray(ips);
            for (int i = 0; i < ips.length; i++) {
                sb.append("grant.ipaddress = ").append(ips[i]);
                sb.append("\n");
            }
        }
        if (getValidDateCheckLevel() != CHECK_LEVEL_NULL) {
            sb.append("check.validdate.level = ").append(levelString(getValidDateCheckLevel()));
            sb.append("\n");
        }
        if (getBeforeDate() != null) {
            // The range ends are written with the date only, so any time of day is dropped.
            KSDateFormat sdf = new KSDateFormat("yyyy-MM-dd");
            String beforeDate = sdf.format(getBeforeDate());
            sb.append("validdate.begin = ").append(beforeDate);
            sb.append("\n");
        }
        if (getAfterDate() != null){
            KSDateFormat sdf = new KSDateFormat("yyyy-MM-dd");
            String afterDate = sdf.format(getAfterDate());
            sb.append("validdate.end = ").append(afterDate);
            sb.append("\n");
        }
        if (getAccessCheckLevel() != CHECK_LEVEL_NULL) {
            sb.append("check.access.level = ").append(levelString(getAccessCheckLevel()));
            sb.append("\n");
        }
        if (getGrantAccess() != null && getGrantAccess().size() > 0) {
            String accs[] = new String[getGrantAccess().size()];
            getGrantAccess().toArray(accs);
            for (int i = 0; i < accs.length; i++) {
                sb.append("grant.access = ").append(accs[i]);
                sb.append("\n");
            }
        }
        if (getBlockCheckLevel() != CHECK_LEVEL_NULL) {
            sb.append("block.access.level = ").append(levelString(getBlockCheckLevel()));
            sb.append("\n");
        }
        if (getBlockAccess() != null && getBlockAccess().size() > 0) {
            String accs[] = new String[getBlockAccess().size()];
            getBlockAccess().toArray(accs);
            for (int i = 0; i < accs.length; i++) {
                sb.append("block.access = ").append(accs[i]);
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Fills each unset field of this product from com: strings, period, lists and dates when null
     * here, and levels when CHECK_LEVEL_NULL here. Name, issue date and last update are never
     * taken from com. Lists and dates are cloned so the two products do not share them, while
     * strings are shared. For example, if this has IP level block and com has alert, block stays;
     * if this has no IP list, it gets a copy of com's.
     */
    public void commonWrap(Product com){

        if (this.grantDomain == null && com.grantDomain != null){ this.grantDomain = com.grantDomain; }
        if (this.grantService == null && com.grantService != null) { this.grantService = com.grantService; }
        if (this.grantText == null && com.grantText != null) { this.grantText = com.grantText; }
        if (this.grantInfo == null && com.grantInfo != null) { this.grantInfo = com.grantInfo; }
        if (this.period == null && com.period != null) { this.period = com.period; }
        if (this.IP_CHECK_LEVEL == CHECK_LEVEL_NULL && com.IP_CHECK_LEVEL != CHECK_LEVEL_NULL) { this.IP_CHECK_LEVEL = com.IP_CHECK_LEVEL; }
        if (this.VALIDDATE_CHECK_LEVEL == CHECK_LEVEL_NULL && com.VALIDDATE_CHECK_LEVEL != CHECK_LEVEL_NULL) { this.VALIDDATE_CHECK_LEVEL = com.VALIDDATE_CHECK_LEVEL; }
        if (this.ACCESS_CHECK_LEVEL == CHECK_LEVEL_NULL && com.ACCESS_CHECK_LEVEL != CHECK_LEVEL_NULL) { this.ACCESS_CHECK_LEVEL = com.ACCESS_CHECK_LEVEL; }
        if (this.BLOCK_CHECK_LEVEL == CHECK_LEVEL_NULL && com.BLOCK_CHECK_LEVEL != CHECK_LEVEL_NULL) { this.BLOCK_CHECK_LEVEL = com.BLOCK_CHECK_LEVEL; }
        if (this.grantIPs == null && com.grantIPs != null){ this.grantIPs = (ArrayList)com.grantIPs.clone(); }
        if (this.grantAccess == null && com.grantAccess != null) { this.grantAccess = (ArrayList)com.grantAccess.clone(); }
        if (this.blockAccess == null && com.blockAccess != null) { this.blockAccess = (ArrayList)com.blockAccess.clone(); }
        if (this.grantBeforeDate == null && com.grantBeforeDate != null) { this.grantBeforeDate = (Date)com.grantBeforeDate.clone(); }
        if (this.grantAfterDate == null && com.grantAfterDate != null) { this.grantAfterDate = (Date)com.grantAfterDate.clone(); }
    }

    /**
     * Two products are equal only when every field matches, name and dates included; lists must
     * hold equal elements in the same order. A non-Product argument, null included, gives false.
     */
    public boolean equals(Object obj){

        if (obj instanceof Product){
            Product rPrd = (Product)obj;

            if (!this.isEqual(rPrd.productName, this.productName)) return false;
            if (!this.isEqual(rPrd.creationDate, this.creationDate)) return false;
            if (!this.isEqual(rPrd.lastUpdate, this.lastUpdate)) return false;
            if (!this.isEqual(rPrd.grantDomain, this.grantDomain)) return false;
            if (!this.isEqual(rPrd.grantService, this.grantService)) return false;
            if (!this.isEqual(rPrd.grantText, this.grantText)) return false;
            if (!this.isEqual(rPrd.grantInfo, this.grantInfo)) return false;
            if (!this.isEqual(rPrd.period, this.period)) return false;
            if (!this.isEqual(rPrd.grantIPs, this.grantIPs)) return false;
            if (!this.isEqual(rPrd.grantBeforeDate, this.grantBeforeDate)) return false;
            if (!this.isEqual(rPrd.grantAfterDate, this.grantAfterDate)) return false;
            if (!this.isEqual(rPrd.grantAccess, this.grantAccess)) return false;
            if (!this.isEqual(rPrd.blockAccess, this.blockAccess)) return false;

            if (rPrd.IP_CHECK_LEVEL != this.IP_CHECK_LEVEL) return false;
            if (rPrd.VALIDDATE_CHECK_LEVEL != this.VALIDDATE_CHECK_LEVEL) return false;
            if (rPrd.ACCESS_CHECK_LEVEL != this.ACCESS_CHECK_LEVEL) return false;
            if (rPrd.BLOCK_CHECK_LEVEL != this.BLOCK_CHECK_LEVEL) return false;

            return true;
        }

        return false;
    }

    /**
     * Both null counts as equal and one null as unequal. Dates are compared with compareTo, lists
     * element by element in order, and anything else with its own equals.
     */
    private boolean isEqual(Object ob1, Object ob2){

        if (ob1 == null && ob2 != null) return false;
        if (ob1 != null && ob2 == null) return false;
        if (ob1 == null && ob2 == null) return true;

        if (ob1 instanceof Date){
            if (((Date)ob1).compareTo((Date)ob2) == 0)
                return true;
            else
                return false;
        } else if (ob1 instanceof ArrayList){
            ArrayList al1 = (ArrayList)ob1;
            ArrayList al2 = (ArrayList)ob2;

            if (al1.size() != al2.size()) return false;
            for (int i=0; i < al1.size(); i++){
                if (!al1.get(i).equals(al2.get(i)))
                    return false;
            }
            return true;
        }else if (ob1 != null){
            return ob1.equals(ob2);
        }

        return false;
    }

    /**
     * Lists are cloned shallowly, so the copy gets its own list but shares the string elements;
     * dates are cloned and strings shared.
     */
    public Product copyClone(){

        // The name passed here is overwritten just below with the same value.
        Product rPrd = new Product(this.getName());

        rPrd.productName = this.productName;
        rPrd.creationDate = (this.creationDate != null)? (Date)this.creationDate.clone():null;
        rPrd.lastUpdate = (this.lastUpdate != null)? (Date)this.lastUpdate.clone():null;
        rPrd.grantDomain = this.grantDomain;
        rPrd.grantService = this.grantService;
        rPrd.grantText = this.grantText;
        rPrd.grantInfo = this.grantInfo;
        rPrd.period = this.period;
        rPrd.IP_CHECK_LEVEL = this.IP_CHECK_LEVEL;
        rPrd.VALIDDATE_CHECK_LEVEL = this.VALIDDATE_CHECK_LEVEL;
        rPrd.ACCESS_CHECK_LEVEL = this.ACCESS_CHECK_LEVEL;
        rPrd.BLOCK_CHECK_LEVEL = this.BLOCK_CHECK_LEVEL;
        rPrd.grantIPs = (this.grantIPs != null)? (ArrayList)this.grantIPs.clone():null;
        rPrd.grantBeforeDate = (this.grantBeforeDate != null)? (Date)this.grantBeforeDate.clone():null;
        rPrd.grantAfterDate = (this.grantAfterDate != null)?(Date)this.grantAfterDate.clone():null;
        rPrd.grantAccess = (this.grantAccess != null)? (ArrayList)this.grantAccess.clone():null;
        rPrd.blockAccess = (this.blockAccess != null)? (ArrayList)this.blockAccess.clone():null;

        return rPrd;
    }

    /**
     * Overwrites every field of this with prd's, nulls and CHECK_LEVEL_NULL included, unlike
     * commonWrap, which only fills gaps. Dates and lists are cloned as in copyClone.
     */
    public void set(Product prd){

        this.productName = prd.productName;
        this.creationDate = (prd.creationDate != null)? (Date)prd.creationDate.clone():null;
        this.lastUpdate = (prd.lastUpdate != null)? (Date)prd.lastUpdate.clone():null;
        this.grantDomain = prd.grantDomain;
        this.grantService = prd.grantService;
        this.grantText = prd.grantText;
        this.grantInfo = prd.grantInfo;
        this.period = prd.period;
        this.IP_CHECK_LEVEL = prd.IP_CHECK_LEVEL;
        this.VALIDDATE_CHECK_LEVEL = prd.VALIDDATE_CHECK_LEVEL;
        this.ACCESS_CHECK_LEVEL = prd.ACCESS_CHECK_LEVEL;
        this.BLOCK_CHECK_LEVEL = prd.BLOCK_CHECK_LEVEL;
        this.grantIPs = (prd.grantIPs != null)? (ArrayList)prd.grantIPs.clone():null;
        this.grantBeforeDate = (prd.grantBeforeDate != null)? (Date)prd.grantBeforeDate.clone():null;
        this.grantAfterDate = (prd.grantAfterDate != null)?(Date)prd.grantAfterDate.clone():null;
        this.grantAccess = (prd.grantAccess != null)? (ArrayList)prd.grantAccess.clone():null;
        this.blockAccess = (prd.blockAccess != null)? (ArrayList)prd.blockAccess.clone():null;
    }
}
