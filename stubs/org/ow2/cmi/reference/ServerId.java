package org.ow2.cmi.reference;

/**
 * Stand-in for the CMI cluster server: a reference of one server on one protocol's registry
 */
public class ServerId {

	private final String name;

	public ServerId(String serverName, String protocol) {
		name = serverName + "/" + protocol;
	}

	@Override
	public String toString() {
		return name;
	}
}
