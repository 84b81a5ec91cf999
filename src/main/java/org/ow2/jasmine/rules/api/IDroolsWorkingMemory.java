package org.ow2.jasmine.rules.api;

/**
 * Working memory of the rules engine, published by it as an OSGi service
 */
public interface IDroolsWorkingMemory {

	/**
	 * Makes value available to the rules under the given global identifier
	 */
	void setGlobal(String identifier, Object value);
}
