package org.ow2.cmi.controller.server;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.ow2.cmi.reference.ServerId;
import org.ow2.cmi.reference.ServerNotFoundException;

/**
 * Stand-in for the CMI cluster server: an in-memory cluster of named servers, the first
 * being the current one, each with one reference on each protocol's registry
 */
public class LocalServerClusterViewManager implements ServerClusterViewManager {

	private final Set<String> protocols;
	private final String currentServer;
	private final Map<String, Map<String, ServerId>> refs = new HashMap<String, Map<String, ServerId>>();
	private final Map<ServerId, Integer> loadFactors = new HashMap<ServerId, Integer>();
	private final Set<ServerId> blackList = new HashSet<ServerId>();

	public LocalServerClusterViewManager(String[] protocols, String... serverNames) {
		this.protocols = new LinkedHashSet<String>(Arrays.asList(protocols));
		currentServer = serverNames[0];
		for (String serverName : serverNames) {
			Map<String, ServerId> serverRefs = new HashMap<String, ServerId>();
			for (String protocol : protocols) {
				ServerId serverId = new ServerId(serverName, protocol);
				serverRefs.put(protocol, serverId);
				loadFactors.put(serverId, 1);
			}
			refs.put(serverName, serverRefs);
		}
	}

	public Set<String> getProtocols() {
		return protocols;
	}

	public ServerId getRefOnLocalRegistry(String protocol) {
		return refs.get(currentServer).get(protocol);
	}

	public Set<ServerId> getRefsOnRegistries(String serverName) {
		Map<String, ServerId> serverRefs = refs.get(serverName);
		return serverRefs == null ? new HashSet<ServerId>() : new HashSet<ServerId>(serverRefs.values());
	}

	public void addServerToBlackList(ServerId serverId) {
		blackList.add(serverId);
	}

	public void removeServerFromBlackList(ServerId serverId) {
		blackList.remove(serverId);
	}

	public boolean isServerBlackListed(ServerId serverId) throws ServerNotFoundException {
		getLoadFactor(serverId);
		return blackList.contains(serverId);
	}

	public int getLoadFactor(ServerId serverId) throws ServerNotFoundException {
		Integer loadFactor = loadFactors.get(serverId);
		if (loadFactor == null) {
			throw new ServerNotFoundException("Unknown reference " + serverId);
		}
		return loadFactor;
	}

	public void setLoadFactor(ServerId serverId, int loadFactor) {
		loadFactors.put(serverId, loadFactor);
	}
}
