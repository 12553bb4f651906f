package com.lordara.inibase.logger.or;

/**
* <pre>
* Render the object by invoking its toString method.;
* </pre>
*/
class DefaultRenderer implements ObjectRenderer {	  
	  public
	  String doRender(Object o) {
	    // A null object throws NullPointerException here, since no null check is made.
	    return o.toString();
	  }
	}
