/*
 * Builds the license state from license text. It parses the products, requires a COMMON section
 * and applies it to every other product. hostFilter then keeps the products usable on this host in
 * a table keyed by name. createVerifier looks a product up there, keeps one PeriodChecker per
 * product name, and returns a verifier. It also stores the product's grant text in a static field
 * that getGrantText reads.
 */
package com.lordara.license.v2x;

import com.lordara.license.LicenseException;
import com.lordara.license.LicenseManager;
import com.lordara.license.LicenseVerifier;
import com.lordara.license.LocalSystem;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class LicenseManager_v20 extends LicenseManager {
	/**
	 * LicenseDataWriter writes this into each license file's version block.
	 */
	final static String detailVersion = "2.0.6";
	Hashtable localProductList = null;
	Hashtable periodCheckers = null;
	/**
	 * Static, so it is shared by all managers, and the latest createVerifier call sets it.
	 */
	static String grantText = null;


	public LicenseManager_v20(String content) throws LicenseException {
		LicenseDataParser_v20 ldp = new LicenseDataParser_v20();
		ArrayList list = ldp.parseProductList(content);
		commonWrap(list);
		localProductList = new Hashtable();
		hostFilter(list, localProductList);
		periodCheckers = new Hashtable();
	}


	void commonWrap(ArrayList list) throws LicenseException {
		Product comm = null;
		for(int i = 0; i<list.size();i++) {
			Product temp  = (Product) list.get(i);
			if(temp.getName().equals("COMMON")) {
				comm = temp;
				break;
			}
		}
		// A license with no COMMON section is rejected before any filtering.
		if(comm == null) throw new LicenseException(LicenseException.INVALID_LICENSEFILE, "공통부가 없습니다");

		for(int i = 0; i<list.size();i++) {
			Product temp  = (Product) list.get(i);
			if(!temp.getName().equals("COMMON")) {
				temp.commonWrap(comm);
			}
		}
	}

	void hostFilter(ArrayList list, Hashtable table) throws LicenseException {
		for(int i = 0 ; i < list.size(); i++) {
			Product prod = (Product) list.get(i);

			if(prod.getName().equals("COMMON")) continue;
			List ipList = prod.getGrantIPs();
			// Products whose level is not 2 are added under their name, and the first one with
			// that name is kept.
			if (prod.getIpCheckLevel() != 2) {	// IP 체크와 상관없는 제품
				if (table.get(prod.getName()) == null)
					table.put(prod.getName(), prod);
			} else if (ipList != null) {	// IP 체크 제품
				for (Iterator iter = ipList.iterator(); iter.hasNext();) {
					String ipString = (String)iter.next();
					boolean bAdd = false;
					// Each grant IP value holds '|'-separated addresses, and text after '#' is a
					// note, so "a#x|b" checks a and b; a local match replaces any earlier product
					// of that name.
					StringTokenizer st = new StringTokenizer(ipString, "|");
					while (st.hasMoreTokens()) {
						String ip = st.nextToken();
						int descInd = ip.indexOf("#");
						if (descInd != -1) ip = ip.substring(0,descInd);
						if (LocalSystem.isLocalHostAddress(ip)) {
							table.put(prod.getName(), prod);
							bAdd = true;
							break;
						}
					}

					if (!bAdd && prod.getIpCheckLevel() != 2) {
						table.put(prod.getName(), prod);
						bAdd = true;
					}
				}
			} else {
				if (table.get(prod.getName()) == null)
					table.put(prod.getName(), prod);
			}
		}
	}

	protected synchronized LicenseVerifier createVerifier(String product) throws LicenseException {
		// Only products that passed hostFilter can be found; level-2 products with no local
		// address are missing and so are rejected.
		Product prd = (Product)localProductList.get(product);

		if (prd == null) {
			//라이센스에 제품이 없다.
			throw new LicenseException(LicenseException.INVALID_PRODUCT, product + " (은)는 본 호스트에 허용된 라이센스 제품이 아닙니다.");
		}
		//Product 이름당 하나만 보관.
		PeriodChecker pChecker = (PeriodChecker)periodCheckers.get(product);
		// synchronized guards this check-then-put, so one checker is created per product name.
		if (pChecker == null) {
			String period = prd.getPeriod();
			if (period == null) {
				//기간값이 지정되어 있지 않음.
				pChecker = new PeriodChecker(1, -1);
			} else pChecker = new PeriodChecker(period);
			periodCheckers.put(product, pChecker);
		}
		grantText = prd.getGrantText();
		return new LicenseVerifier_v203(prd, pChecker);
	}



	public static String getGrantText() {
		return grantText;
	}

}
