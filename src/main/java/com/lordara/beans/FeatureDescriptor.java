package com.lordara.beans;

/**
 * The common base of the descriptors: the programmatic name of the feature.
 */
public class FeatureDescriptor {

    public FeatureDescriptor() {
    }

    /**
     * Gets the programmatic name of this feature.
     *
     * @return the name of the feature
     */
    public String getName() {
	return name;
    }

    /**
     * Sets the programmatic name of this feature.
     *
     * @param name  the name of the feature
     */
    public void setName(String name) {
	this.name = name;
    }

    //INTERNAL////////////////////////////////////////////////////////////////

    FeatureDescriptor(FeatureDescriptor old) {
	name = old.name;
    }

    private String name;
}
