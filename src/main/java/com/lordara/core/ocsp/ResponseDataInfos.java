/*
 * An empty class with no fields or methods of its own.
 */
package com.lordara.core.ocsp;

public class ResponseDataInfos {
}
