package com.lordara.beans;

/**
 * Describes a bean class and an optional customizer class. The feature name is the class's simple
 * name.
 */
public class BeanDescriptor extends FeatureDescriptor {

    //PUBLIC//////////////////////////////////////////////////////////////////

    /**
     * Return the class of the bean.
     *
     * @return the class of the bean being described by this descriptor
     */

    public Class getBeanClass() {
	return (beanClass);
    }

    /**
     * Return the customizer class.
     *
     * @return the customizer class that supplies a custom GUI for editing
     *         the bean being described by this descriptor
     */

    public Class getCustomizerClass() {
	return (customizerClass);
    }

    /**
     * A descriptor for a given bean.
     *
     * @param beanClass   the named bean class
     */

    public
    BeanDescriptor(Class beanClass) {
	// A bean without a customizer. getCustomizerClass then returns null.
	this(beanClass, null);
    }

    /**
     * A descriptor for a given bean.
     *
     * @param beanClass            the named bean class
     * @param customizerClass      the named customizer class for the bean
     */

    public
    BeanDescriptor(Class beanClass, Class customizerClass) {
	this.beanClass = beanClass;
	this.customizerClass = customizerClass;

	// Fails with a NullPointerException when beanClass is null.
	String name = beanClass.getName();

	// Strips everything up to the last '.': "a.b.Foo" becomes "Foo". A nested "a.Outer$Inner"
	// keeps "Outer$Inner".
	while (name.indexOf('.') >= 0) {
	    name = name.substring(name.indexOf('.')+1);
	}

	this.setName(name);
    }

    //INTERNAL////////////////////////////////////////////////////////////////

    private Class beanClass;
    private Class customizerClass;

    /**
     * Package-private copy. The new descriptor shares the same Class references as old.
     */
    BeanDescriptor(BeanDescriptor old) {
	super(old);
	beanClass = old.beanClass;
	customizerClass = old.customizerClass;
    }
}
