package com.lordara.cpv;

import com.lordara.asn1.ASN1OID;
import com.lordara.x509.extensions.PolicyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

//valid_policy_tree 의 노드이다. (RFC 5280 6.1.2)
//valid policy, critical 여부, expected policy set 과 부모/자식 노드를 가진다.
public class PolicyNode {

	private PolicyNode parent;

	private ArrayList children = new ArrayList();

	private PolicyInfo validPolicy;

	private boolean critical;

	//key, value 모두 ASN1OID 이다.
	private HashMap expectedPolicies = new HashMap();

	public PolicyNode() {
	}

	public PolicyNode getParent() {
		return parent;
	}

	public void setParent(PolicyNode parent) {
		this.parent = parent;
	}

	public void addChild(PolicyNode child) {
		children.add(child);
	}

	public PolicyNode getRootNode() {
		PolicyNode node = this;
		while(node.getParent() != null) {
			node = node.getParent();
		}
		return node;
	}

	public PolicyInfo getValidPolicy() {
		return validPolicy;
	}

	public void setValidPolicy(PolicyInfo validPolicy) {
		this.validPolicy = validPolicy;
	}

	public boolean isCritical() {
		return critical;
	}

	public void setCritical(boolean critical) {
		this.critical = critical;
	}

	public void addExpectedPolicy(ASN1OID oid) {
		expectedPolicies.put(oid, oid);
	}

	public HashMap getExpectedPolicies() {
		return expectedPolicies;
	}

	//expected policy set 에 주어진 정책이나 anyPolicy 가 있으면 true 이다.
	//(anyPolicy 노드 아래에도 정책 노드가 붙도록 한다. RFC 5280 6.1.3 (d)(1)(ii))
	public boolean hasExpectedPolicy(ASN1OID oid) {
		return expectedPolicies.containsKey(oid)
			|| expectedPolicies.containsKey(PolicyInfo.anyPolicy);
	}

	public boolean isPolicy(ASN1OID oid) {
		return validPolicy != null && validPolicy.getPolicyID().equals(oid);
	}

	//이 노드와 자식 노드들을 indent 단계만큼 들여써서 문자열로 만든다.
	public String toString(int indent) {
		StringBuffer buf = new StringBuffer();
		for(int i=0; i<indent; i++) {
			buf.append("  ");
		}
		buf.append(validPolicy == null ? "null" : validPolicy.getPolicyID().toString());
		buf.append(critical ? " (critical)" : "");
		buf.append(" expected : ");
		buf.append(expectedPolicies.keySet());
		Iterator itr = children.iterator();
		while(itr.hasNext()) {
			buf.append("\n");
			buf.append(((PolicyNode)itr.next()).toString(indent + 1));
		}
		return buf.toString();
	}

	public String toString() {
		return toString(0);
	}
}
