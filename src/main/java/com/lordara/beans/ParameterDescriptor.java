/*
 * Describes a parameter with no state of its own; the package-private constructor copies a
 * descriptor through the parent.
 */
package com.lordara.beans;

public class ParameterDescriptor extends FeatureDescriptor {

    public ParameterDescriptor() {
    }

    ParameterDescriptor(ParameterDescriptor old) {
	super(old);
    }
}
