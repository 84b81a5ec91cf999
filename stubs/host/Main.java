package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;
import org.ow2.cmi.controller.server.LocalServerClusterViewManager;
import org.ow2.cmi.controller.server.ServerClusterViewManager;

/**
 * Stand-in for the rules engine: runs the bundle in Felix beside the cluster server stand-in
 * and acts on the cmiAction global as a rule would, one command a line
 */
public class Main {

	final Map<String, Object> globals = new HashMap<String, Object>();
	final Felix felix;
	final Bundle bundle;
	final ServerClusterViewManager view;
	private ServiceRegistration<?> registration;

	/**
	 * Starts Felix with the working memory and installs the bundle
	 */
	Main(String... serverNames) throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "org.ow2.cmi.controller.server,org.ow2.cmi.reference");
		config.put(Constants.FRAMEWORK_STORAGE, "target/felix-cache");
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		felix = new Felix(config);
		felix.start();
		view = new LocalServerClusterViewManager(serverNames);
		BundleContext context = felix.getBundleContext();
		bundle = context.installBundle(new File("target/jasmine-rules-cmi.jar").toURI().toString());
		// The working memory is built on the bundle's own interface, so that the bundle can use it.
		Class<?> memory = bundle.loadClass("org.ow2.jasmine.rules.api.IDroolsWorkingMemory");
		context.registerService(memory.getName(), Proxy.newProxyInstance(memory.getClassLoader(),
				new Class<?>[] {memory}, (proxy, method, args) -> method.getName().equals("setGlobal")
						? globals.put((String) args[0], args[1]) : method.invoke(globals, args)), null);
	}

	/**
	 * Runs one command: register, unregister, stop, or a method of cmiAction and its arguments
	 * @return the state that getServerState gives, or ok
	 */
	String call(String line) throws Exception {
		String[] words = line.trim().split("\\s+");
		if (words[0].equals("register")) {
			registration = felix.getBundleContext().registerService(ServerClusterViewManager.class.getName(), view, null);
		} else if (words[0].equals("unregister")) {
			registration.unregister();
		} else if (words[0].equals("stop")) {
			bundle.stop();
		} else {
			Object cmiAction = globals.get("cmiAction");
			for (Method method : cmiAction.getClass().getMethods()) {
				if (method.getName().equals(words[0]) && method.getParameterCount() == words.length - 1) {
					Object[] args = new Object[words.length - 1];
					for (int i = 0; i < args.length; i++) {
						String word = words[i + 1];
						args[i] = word.equals("null") ? null : method.getParameterTypes()[i] == int.class ? Integer.valueOf(word) : word;
					}
					Object state = method.invoke(cmiAction, args);
					if (method.getReturnType() == void.class) {
						return "ok";
					}
					if (state == null) {
						return "null";
					}
					line = "state";
					for (String getter : new String[] {"getServerName", "isBlacklisted", "getLoadFactor"}) {
						line += " " + state.getClass().getMethod(getter).invoke(state);
					}
					return line;
				}
			}
			return "unknown command: " + line;
		}
		return "ok";
	}

	/**
	 * @param args names of the cluster's servers, the current one first
	 */
	public static void main(String[] args) throws Exception {
		Main main = new Main(args);
		main.call("register");
		main.bundle.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			try {
				System.out.println(main.call(line));
			} catch (Exception e) {
				System.out.println(e);
			}
		}
		main.felix.stop();
		main.felix.waitForStop(0);
	}
}
