package org.ow2.jasmine.rules.osgi.impl;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.ow2.jasmine.rules.api.IDroolsWorkingMemory;

/**
 * Base activator of rules bundles: hands start and stop on to the subclass
 * and gives it the working memory of the rules engine
 */
public abstract class RulesActivator implements BundleActivator {

	private BundleContext bundleContext;

	public void start(final BundleContext bundleContext) throws Exception {
		this.bundleContext = bundleContext;
		doStart(bundleContext);
	}

	public void stop(final BundleContext bundleContext) throws Exception {
		doStop(bundleContext);
	}

	public abstract void doStart(BundleContext bundleContext) throws Exception;

	public abstract void doStop(BundleContext bundleContext) throws Exception;

	/**
	 * @return the working memory OSGi service, or null if there is none
	 */
	protected IDroolsWorkingMemory getDroolsWorkingMemory() {
		ServiceReference reference = bundleContext.getServiceReference(IDroolsWorkingMemory.class.getName());
		return reference == null ? null : (IDroolsWorkingMemory) bundleContext.getService(reference);
	}
}
