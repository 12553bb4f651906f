/*
 * Holds the ordered list of LDAP server URLs that LdapTrustManager searches; getTrustCertList
 * returns that same list, and elements iterates it in insertion order.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.TrustManagerParameters;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LdapTrustManagerParameters implements TrustManagerParameters {

    private ArrayList ldapServerUrls = new ArrayList();

    public List getTrustCertList() {
        return ldapServerUrls;
    }

    public void addServerUrl(String url) {
        ldapServerUrls.add(url);
    }

    protected Iterator elements() {
        return ldapServerUrls.iterator();
    }
}
