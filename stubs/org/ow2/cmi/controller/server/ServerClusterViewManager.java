package org.ow2.cmi.controller.server;

import java.util.Set;

import org.ow2.cmi.reference.ServerId;
import org.ow2.cmi.reference.ServerNotFoundException;

/**
 * Stand-in for the CMI cluster server: its view of the cluster, published as an OSGi service
 */
public interface ServerClusterViewManager {

	Set<String> getProtocols();

	/**
	 * @return the reference of the current server on the registry of protocol
	 */
	ServerId getRefOnLocalRegistry(String protocol);

	/**
	 * @return every registry reference of the named server, none if it is unknown
	 */
	Set<ServerId> getRefsOnRegistries(String serverName);

	void addServerToBlackList(ServerId serverId);

	void removeServerFromBlackList(ServerId serverId);

	boolean isServerBlackListed(ServerId serverId) throws ServerNotFoundException;

	int getLoadFactor(ServerId serverId) throws ServerNotFoundException;

	void setLoadFactor(ServerId serverId, int loadFactor);
}
