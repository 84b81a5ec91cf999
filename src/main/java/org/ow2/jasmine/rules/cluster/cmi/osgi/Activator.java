/*
 * Connects this rules bundle to the CMI-Core cluster view service. On start it registers a
 * listener for that service and, if the service already exists, hands it to the shared CMIAction
 * and publishes that CMIAction as the "cmiAction" rules global. The listener does the same on
 * later registrations and clears the manager when the service unregisters. On stop it destroys the
 * CMIAction singleton, removes the listener and releases the reference obtained at start.
 */
package org.ow2.jasmine.rules.cluster.cmi.osgi;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.ow2.cmi.controller.server.ServerClusterViewManager;
import org.ow2.jasmine.rules.api.IDroolsWorkingMemory;
import org.ow2.jasmine.rules.cluster.cmi.CMIAction;
import org.ow2.jasmine.rules.osgi.impl.RulesActivator;

/**
 * OSGi activator of this bundle
 */
public class Activator extends RulesActivator {

	/**
	 * Reference of the CMI-Core OSGi service
	 */
	private ServiceReference clusterViewManagerReference;

	/**
	 * Service listener on the CMI-Core OSGi service
	 */
	private ServiceListener clusterViewManagerListener;

	/**
	 * Latest service object, from the start-up lookup or a REGISTERED event; set to null on
	 * unregistration and on stop.
	 */
	private ServerClusterViewManager clusterViewManager;

	/**
	 * Starting the bundle
	 */
	public void doStart(final BundleContext bundleContext) throws Exception {
		// The listener is added before the initial lookup, so a registration that happens after
		// the lookup is still caught.
		clusterViewManagerListener = new ServiceListener() {
			public void serviceChanged(final ServiceEvent event) {
				ServiceReference ref = event.getServiceReference();
				switch (event.getType()) {
				case ServiceEvent.REGISTERED:
					clusterViewManager = (ServerClusterViewManager) bundleContext.getService(ref);
					CMIAction.getCMIAction().setClusterViewManager(clusterViewManager);
					IDroolsWorkingMemory droolsWorkingMemory = getDroolsWorkingMemory();
					// Unlike the start-up path, the manager reaches CMIAction even when no working
					// memory exists; only the global is skipped.
					if (droolsWorkingMemory != null) {
						droolsWorkingMemory.setGlobal("cmiAction", CMIAction.getCMIAction());
					}
					break;
				case ServiceEvent.UNREGISTERING:
					// With no manager, CMIAction's methods return early, or return null, instead
					// of calling a departing service.
					CMIAction.getCMIAction().setClusterViewManager(null);
					clusterViewManager = null;
					break;
				}
			}
		};

		try {
			bundleContext.addServiceListener(clusterViewManagerListener,
					"(objectClass=" + ServerClusterViewManager.class.getName() + ")");
		} catch (InvalidSyntaxException e) {
			e.printStackTrace();
		}

		// Add to rules the CMI action as global
		clusterViewManagerReference = bundleContext.getServiceReference(ServerClusterViewManager.class.getName());

		// The "cmiAction" global is set here if the service is there at start, else by the listener.
		if (clusterViewManagerReference != null) {
			clusterViewManager = (ServerClusterViewManager) bundleContext.getService(clusterViewManagerReference);
			IDroolsWorkingMemory droolsWorkingMemory = getDroolsWorkingMemory();
			// Here the manager reaches CMIAction only when a working memory exists; otherwise
			// CMIAction's methods return early until a REGISTERED event arrives.
			if (droolsWorkingMemory != null) {
				CMIAction cmiAction = CMIAction.getCMIAction();
				cmiAction.setClusterViewManager(clusterViewManager);
				droolsWorkingMemory.setGlobal("cmiAction", cmiAction);
			}
		}
	}
	
	/**
	 * Cleanup object references
	 */
	public void doStop(final BundleContext bundleContext) throws Exception {
		// destroy also drops the singleton, so a later getCMIAction creates a fresh instance with
		// no manager.
		CMIAction.getCMIAction().destroy();
		if (clusterViewManagerListener != null) {
			bundleContext.removeServiceListener(clusterViewManagerListener);
			clusterViewManagerListener = null;
		}
		if (clusterViewManagerReference != null) {
			// Releases the service obtained at start through this reference.
			bundleContext.ungetService(clusterViewManagerReference);
			clusterViewManagerReference = null;
		}
		clusterViewManager = null;
	}
}
