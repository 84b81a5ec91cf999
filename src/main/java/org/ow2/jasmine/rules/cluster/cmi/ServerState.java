/*
 * Holds a server name, a blacklist flag and a load factor, fixed at construction;
 * CMIAction.getServerState fills them, with a null name meaning the local server.
 */
package org.ow2.jasmine.rules.cluster.cmi;

public class ServerState {
	
	private final String serverName;
	private final boolean blacklisted;
	private final int loadFactor;
	
	public ServerState(String serverName, boolean blacklisted, int loadFactor) {
		this.serverName = serverName;
		this.blacklisted = blacklisted;
		this.loadFactor = loadFactor;
	}
	
	public String getServerName() {
		return serverName;
	}
	
	public int getLoadFactor() {
		return loadFactor;
	}
	
	public boolean isBlacklisted() {
		return blacklisted;
	}
}
