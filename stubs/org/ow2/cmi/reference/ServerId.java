package org.ow2.cmi.reference;

/**
 * Stand-in for the CMI cluster server: a reference of one server on one protocol's registry
 */
public class ServerId {

	private final String name;

	public ServerId(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
