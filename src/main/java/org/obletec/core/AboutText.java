package org.obletec.core;

/**
 * Interface for specialized about box.
 */
public interface AboutText {

	/**
	 * Returns the text shown in the specialized about box.
	 */
	public String getText();
	
}
