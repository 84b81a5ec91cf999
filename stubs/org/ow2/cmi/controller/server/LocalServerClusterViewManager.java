package org.ow2.cmi.controller.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ow2.cmi.reference.ServerId;
import org.ow2.cmi.reference.ServerNotFoundException;

/**
 * Stand-in for the CMI cluster server: an in-memory cluster of named servers, the first
 * being the current one, each with one reference on each protocol's registry
 */
public class LocalServerClusterViewManager implements ServerClusterViewManager {

	private final List<String> protocols = Arrays.asList("jrmp", "iiop");
	private final String currentServer;
	private final Map<String, List<ServerId>> refs = new HashMap<String, List<ServerId>>();
	private final Map<ServerId, Integer> loadFactors = new HashMap<ServerId, Integer>();
	private final Set<ServerId> blackList = new HashSet<ServerId>();

	public LocalServerClusterViewManager(String... serverNames) {
		currentServer = serverNames[0];
		for (String serverName : serverNames) {
			List<ServerId> serverRefs = new ArrayList<ServerId>();
			for (String protocol : protocols) {
				ServerId serverId = new ServerId(serverName + "/" + protocol);
				serverRefs.add(serverId);
				loadFactors.put(serverId, 1);
			}
			refs.put(serverName, serverRefs);
		}
	}

	public List<String> getProtocols() {
		return protocols;
	}

	public ServerId getRefOnLocalRegistry(String protocol) {
		return refs.get(currentServer).get(protocols.indexOf(protocol));
	}

	public Set<ServerId> getRefsOnRegistries(String serverName) {
		return new HashSet<ServerId>(refs.getOrDefault(serverName, new ArrayList<ServerId>()));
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
			throw new ServerNotFoundException(serverId.toString());
		}
		return loadFactor;
	}

	public void setLoadFactor(ServerId serverId, int loadFactor) {
		loadFactors.put(serverId, loadFactor);
	}
}
