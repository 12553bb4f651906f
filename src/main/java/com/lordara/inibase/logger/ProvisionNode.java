package com.lordara.inibase.logger;

import java.util.Vector;

/**
* <pre>
* class ProvisionNode extends Vector
* 
* 1.Comment 
* Node 정보를 관리하기 위한 객체.
* </pre>
*/

class ProvisionNode extends Vector {

	  ProvisionNode(Logger log) {	  
	    // A new node always starts with exactly one element, the given logger.
	    addElement(log);
	  }
}
