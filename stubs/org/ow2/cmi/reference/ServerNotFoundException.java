package org.ow2.cmi.reference;

/**
 * Stand-in for the CMI cluster server: raised for a reference the cluster does not hold
 */
public class ServerNotFoundException extends Exception {

	public ServerNotFoundException(String message) {
		super(message);
	}
}
