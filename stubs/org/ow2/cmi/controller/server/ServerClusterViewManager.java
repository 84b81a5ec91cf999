package org.ow2.cmi.controller.server;

import java.util.List;
import java.util.Set;

import org.ow2.cmi.reference.ServerId;
import org.ow2.cmi.reference.ServerNotFoundException;

/**
 * Stand-in for the CMI cluster server: its view of the cluster, published as an OSGi service
 */
public interface ServerClusterViewManager {

	List<String> getProtocols();

	ServerId getRefOnLocalRegistry(String protocol);

	Set<ServerId> getRefsOnRegistries(String serverName);

	void addServerToBlackList(ServerId serverId);

	void removeServerFromBlackList(ServerId serverId);

	boolean isServerBlackListed(ServerId serverId) throws ServerNotFoundException;

	int getLoadFactor(ServerId serverId) throws ServerNotFoundException;

	void setLoadFactor(ServerId serverId, int loadFactor);
}
