package org.ow2.jasmine.rules.cluster.cmi;

import java.util.HashSet;
import java.util.Set;

import org.ow2.cmi.controller.server.ServerClusterViewManager;
import org.ow2.cmi.reference.ServerId;
import org.ow2.cmi.reference.ServerNotFoundException;

/**
 * Loadbalancing actions based on CMI ways
 *
 *
 */
public class CMIAction {

	/**
	 * This instance of {@link ServerClusterViewManager} is set when bundle is
	 * started and set to null when it is stopped
	 */
	private ServerClusterViewManager clusterViewManager;

	/**
	 * Single shared instance, created lazily on first getCMIAction() call.
	 */
	private static CMIAction cmiAction = null;

	private CMIAction() {
	}

	public static synchronized CMIAction getCMIAction() {
		if (cmiAction == null) {
			cmiAction = new CMIAction();
		}
		return cmiAction;
	}

	/**
	 * @see CMIAction#unblacklistMe(String)
	 */
	public synchronized void blacklistMe(String serverName) {
		// Until a manager is injected, every action silently does nothing.
		if (clusterViewManager == null) {
			return;
		}
		// Acts on every registry reference of the server; a null name means the current server.
		for (ServerId serverId : getServerRefs(serverName)) {
			clusterViewManager.addServerToBlackList(serverId);
		}
	}
	/**
	 * @see CMIAction#blacklistMe(String)
	 */
	public synchronized void unblacklistMe(String serverName) {
		if (clusterViewManager == null) {
			return;
		}
		for (ServerId serverId : getServerRefs(serverName)) {
			clusterViewManager.removeServerFromBlackList(serverId);
		}
	}

	/**
	 * @param serverName If null, the current server is used
	 * @return state of serverName, or null if it cannot be determined
	 */
	public synchronized ServerState getServerState(String serverName) {
		if (clusterViewManager == null) {
			return null;
		}
		Set<ServerId> serverIds = getServerRefs(serverName);
		if (serverIds.isEmpty()) {
			return null;
		}

		boolean blacklisted = false;
		// Starting at MIN_VALUE lets the first reference's load factor always win; the highest
		// across references is reported, e.g. 3 and 7 give 7.
		int loadFactor = Integer.MIN_VALUE;
		try {
		for (ServerId serverId : serverIds) {
			// The server counts as blacklisted if any one of its references is.
			blacklisted = blacklisted || clusterViewManager.isServerBlackListed(serverId);
			int lf = clusterViewManager.getLoadFactor(serverId);
			if (lf > loadFactor) {
				loadFactor = lf;
			}
		}
		} catch (ServerNotFoundException e) {
			e.printStackTrace();
			// An unknown reference yields null rather than a partial state.
			return null;
		}
		
		return new ServerState(serverName, blacklisted, loadFactor);
	}

	public synchronized void setLoadFactor(String serverName, int loadFactor) {
		if (clusterViewManager == null) {
			return;
		}
		for (ServerId serverId : getServerRefs(serverName)) {
			clusterViewManager.setLoadFactor(serverId, loadFactor);
		}
	}

	private Set<ServerId> getServerRefs(String serverName) {
		Set<ServerId> serverRefs =  new HashSet<ServerId>();
		// A null name collects one local-registry reference per protocol; otherwise the manager's
		// set for that name is returned as is.
		if (serverName == null) {
			for (String protocol : clusterViewManager.getProtocols()) {
				serverRefs.add(clusterViewManager.getRefOnLocalRegistry(protocol));
			}
		} else {
			serverRefs = clusterViewManager.getRefsOnRegistries(serverName);
		}
		return serverRefs;
	}
	/**
	 * Cleans all object references
	 */
	public synchronized void destroy() {
		clusterViewManager = null;
		// Clearing the static makes the next getCMIAction() build a fresh instance with no
		// manager.
		cmiAction = null;
	}

	/**
	 * It is used to inject CMI-Core ServerClusterView
	 * @param clusterViewManager
	 */
	public synchronized void setClusterViewManager(ServerClusterViewManager clusterViewManager) {
		this.clusterViewManager = clusterViewManager;
	}

}
