/*
 * Runs each test against a fresh Felix holding the bundle and a two-server cluster view, then
 * drives the cmiAction global through Main.call text commands. Results are checked both in the
 * returned state strings and by asking the view directly. Each setup registers the view service
 * before starting the bundle, and each teardown waits for Felix to stop.
 */
package host;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.ow2.cmi.reference.ServerId;

/**
 * The bundle's actions, started in Felix with the cluster server stand-in registered
 */
public class CMIActionTest {

	private Main host;

	@Before
	public void start() throws Exception {
		// node1 is the current server because it comes first, and each name gets two references,
		// one per protocol.
		host = new Main("node1", "node2");
		host.call("register");
		host.bundle.start();
	}

	@After
	public void stop() throws Exception {
		host.felix.stop();
		// A timeout of 0 waits with no limit, so the framework is fully down before the next test
		// starts one.
		host.felix.waitForStop(0);
	}

	/**
	 * With two protocols per server this gives 0, 1 or 2. An unknown name gives an empty set and
	 * so 0.
	 */
	private int blacklisted(String serverName) throws Exception {
		int count = 0;
		for (ServerId serverId : host.view.getRefsOnRegistries(serverName)) {
			count += host.view.isServerBlackListed(serverId) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void startPublishesActionBoundToService() throws Exception {
		// The state reads as name, blacklisted flag and load factor, as Main formats it.
		assertEquals("state node2 false 1", host.call("getServerState node2"));
	}

	@Test
	public void blacklistAndUnblacklistEveryReference() throws Exception {
		host.call("blacklistMe node2");
		assertEquals(2, blacklisted("node2"));
		assertEquals(0, blacklisted("node1"));
		host.call("unblacklistMe node2");
		assertEquals(0, blacklisted("node2"));
	}

	@Test
	public void setLoadFactorThenStateIsAnyBlacklistedAndHighest() throws Exception {
		host.call("setLoadFactor node2 3");
		for (ServerId serverId : host.view.getRefsOnRegistries("node2")) {
			assertEquals(3, host.view.getLoadFactor(serverId));
		}
		// Only one of node2's two references is changed, so the state shows true and 9 even though
		// the other reference stays unlisted at 3.
		ServerId serverId = host.view.getRefsOnRegistries("node2").iterator().next();
		host.view.addServerToBlackList(serverId);
		host.view.setLoadFactor(serverId, 9);
		assertEquals("state node2 true 9", host.call("getServerState node2"));
	}

	@Test
	public void nullNameIsCurrentServer() throws Exception {
		// Main turns the word null into a null argument.
		host.call("blacklistMe null");
		assertEquals(2, blacklisted("node1"));
		assertEquals("state null true 1", host.call("getServerState null"));
		assertEquals(0, blacklisted("node2"));
	}

	@Test
	public void unknownServerHasNoStateAndIsLeftAlone() throws Exception {
		host.call("blacklistMe ghost");
		host.call("setLoadFactor ghost 3");
		assertEquals("null", host.call("getServerState ghost"));
		assertEquals("state node1 false 1", host.call("getServerState node1"));
	}

	@Test
	public void actionsFollowTheService() throws Exception {
		host.call("unregister");
		host.call("blacklistMe node1");
		assertEquals("null", host.call("getServerState node1"));
		host.call("register");
		// The blacklistMe sent while no view was registered left nothing behind.
		assertEquals(0, blacklisted("node1"));
		host.call("blacklistMe node1");
		assertEquals(2, blacklisted("node1"));
	}

	@Test
	public void globalWaitsForTheService() throws Exception {
		host.call("unregister");
		host.call("stop");
		// Clearing the map lets the next check show that starting without the service set no
		// cmiAction.
		host.globals.clear();
		host.bundle.start();
		assertTrue(host.globals.isEmpty());
		host.call("register");
		assertEquals("state node1 false 1", host.call("getServerState node1"));
	}

	@Test
	public void stopLeavesTheGlobalActingOnNothing() throws Exception {
		host.call("stop");
		host.call("blacklistMe node1");
		assertEquals(0, blacklisted("node1"));
		assertEquals("null", host.call("getServerState node1"));
	}
}
