/*
 * Validates a certificate chain against a trust anchor found through the context's TrustManager,
 * using one CertChainEntry per certificate. validate reverses the chain so it runs outward from
 * the anchor's side. It builds an index 0 entry from the anchor, carrying the initial policy tree,
 * name constraints, policy counters and working key, then lets each entry process its predecessor.
 * Intermediate entries call prepare before they become the predecessor; the last entry calls
 * wrapUp and supplies the result's policy tree and public key.
 */
package com.lordara.cpv;

import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Name;
import com.lordara.cpv.exception.InvalidTrustAnchorException;
import com.lordara.cpv.exception.PathValidateException;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.util.Debug;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.GeneralSubTrees;
import com.lordara.x509.extensions.PolicyInfo;

import java.security.AlgorithmParameters;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Iterator;

public class CertPathValidator {
	private CertPathContext context;

	public CertPathValidator(CertPathContext context) {
		this.context = context;
	}

	//인증서 체인 검증을 수행한다. 체인은 trust anchor 방향부터 역순으로 처리되며
	//최소 1개의 인증서를 가지고 있어야한다.
	public CertPathValidateResult validate() throws PathValidateException {
		// The context's array is left untouched. The reversed copy puts the certificate issued by
		// the trust anchor at index 0 and the target last; for a chain {target, intermediate},
		// certChain becomes {intermediate, target}.
		X509Certificate[] t_certChain = context.getCertChain();
		X509Certificate[] certChain = new X509Certificate[t_certChain.length];
		for(int i=0; i<t_certChain.length; i++) {
			certChain[i] = t_certChain[t_certChain.length - i - 1];
		}
		CertChainEntry initialEntry = makeInitialEntry(certChain);
		CertChainEntry currentEntry = null;
		CertChainEntry prevEntry = initialEntry;
		if(Debug.isDebug()) {
			System.out.println(initialEntry.toString());
		}

		for(int i=0; i<certChain.length; i++) {
			// Entry numbers start at 1 because number 0 is the trust anchor entry.
			currentEntry = new CertChainEntry(i + 1, context, certChain[i]);

			if(currentEntry == null)
				throw new PathValidateException("an error occurred during the certificate path validation.");

			currentEntry.process(prevEntry);

			// With a single certificate, that certificate is both first and last, so prepare is
			// never called and wrapUp runs directly.
			if(i == certChain.length - 1) {
				//last entry
				currentEntry.wrapUp();
				if(Debug.isDebug()) {
					System.out.println(currentEntry.toString());
				}
				break;
			} else {
				currentEntry.prepare();
				if(Debug.isDebug()) {
					System.out.println(currentEntry.toString());
				}
				prevEntry = currentEntry;
			}
		}//entries

		CertPathValidateResult result = new CertPathValidateResult();
		if(currentEntry == null) {
			throw new PathValidateException("an error occurred during the certificate path validation.");
		}

		// Only one node is taken from the valid policy set, and its root becomes the tree; HashSet
		// iteration order is unspecified. A null or empty set yields a null policy tree.
		HashSet validPolicySet = currentEntry.getValidPolicySet();
		if (validPolicySet != null && validPolicySet.size() > 0) {
			Iterator itr = validPolicySet.iterator();
			PolicyNode node = (PolicyNode)itr.next();
			result.setPolicyTree(node.getRootNode());			
		} else {
			result.setPolicyTree(null);
		}
		result.setPublicKey(currentEntry.getWorkingPublicKey());
		// The anchor recorded here is the one the TrustManager returned, not a member of the
		// context chain.
		result.setTrustAnchorCert(initialEntry.getCert());

		return result;
	}

	private CertChainEntry makeInitialEntry(X509Certificate[] certChain) throws InvalidTrustAnchorException {
		TrustManager tm = context.getTrustManager();
		if(tm == null) {
			throw new InvalidTrustAnchorException("Trust anchor manager does not exist.");
		}
		// certChain is already reversed, so the anchor is sought as the issuer of the certificate
		// nearest it; an empty chain fails here with an index exception.
		X509Certificate trustAnchorCert = tm.findIssuerCert(certChain[0]);
		if(trustAnchorCert == null) {
			throw new InvalidTrustAnchorException("Proper trust anchor does not exist.");
		}

		CertChainEntry initialEntry = new CertChainEntry(0, context, trustAnchorCert);
		Name trustedIssuerName = new Name(trustAnchorCert.getSubjectDN().getName());
		PublicKey trustedPublicKey = trustAnchorCert.getPublicKey();
		// Algorithm and parameters stay null; only the anchor's name and key are carried into the
		// first entry.
		AlgorithmID trustedPublicKeyAlgorithm = null;
		AlgorithmParameters trustedPublicKeyParameters = null;

		// The initial policy tree is a single root node for anyPolicy, with anyPolicy as its
		// expected policy.
		PolicyNode initialPolicyNode = new PolicyNode();
		initialPolicyNode.setParent(null);
		initialPolicyNode.setValidPolicy(CertificatePolicies.anyPolicy);
		initialPolicyNode.setCritical(false);
		initialPolicyNode.addExpectedPolicy(PolicyInfo.anyPolicy);

		initialEntry.addValidPolicy(initialPolicyNode);

		// Permitted subtrees start as the widest set and excluded subtrees as empty, so no names
		// are restricted at the anchor.
		initialEntry.setPermittedSubTrees(GeneralSubTrees.getWidestSubTrees());
		initialEntry.setExcludedSubTrees(new GeneralSubTrees());

		// Each counter is 0 when its initial flag is set, and otherwise the chain length plus one;
		// for a chain of 3 certificates that is 4.
		if(context.isInitialExplicitPolicy()) {
			initialEntry.setExplicitPolicy(0);
		} else {
			initialEntry.setExplicitPolicy(certChain.length + 1);
		}

		if(context.isInitialAnyPolicyInhibit()) {
			initialEntry.setInhibitAnyPolicy(0);
		} else {
			initialEntry.setInhibitAnyPolicy(certChain.length + 1);
		}

		if(context.isInitialPolicyMappingInhibit()) {
			initialEntry.setPolicyMapping(0);
		} else {
			initialEntry.setPolicyMapping(certChain.length + 1);
		}

		//max_path_length 는 체인 길이로 설정
		initialEntry.setMaxPathLength(certChain.length);

		//initialize each variables
		initialEntry.setWorkingIssuerName(trustedIssuerName);
		initialEntry.setWorkingPublicKey(trustedPublicKey);
		initialEntry.setWorkingPublicKeyAlgorithm(trustedPublicKeyAlgorithm);
		initialEntry.setWorkingPublicKeyParameters(trustedPublicKeyParameters);

		return initialEntry;
	}
}
