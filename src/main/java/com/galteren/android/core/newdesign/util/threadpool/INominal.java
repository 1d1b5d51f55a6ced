/*
 * Declares one method through which an implementer reports its name.
 */
package com.galteren.android.core.newdesign.util.threadpool;

public interface INominal {
	String getName();
}
