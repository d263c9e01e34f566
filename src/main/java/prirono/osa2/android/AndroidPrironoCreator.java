/*
 * Static facade over the protected PrironoSystem API: each method only forwards to the matching
 * PrironoSystem constructor or method, so callers outside the package can build, address and close
 * a system.
 */
package prirono.osa2.android;

import prirono.collect.util.HashMap;
import prirono.osa2.listeners.PrironoLauncher;
import prirono.osa2.listeners.ProblemListener;

/**
 * Static entry points; setPort only records host and port, which take effect at the next
 * PrironoSystem.prepare call.
 */
public final class AndroidPrironoCreator {
	public static PrironoSystem create(final prirono.osa2.listeners.PrironoLauncher launch,
			final Runnable shutdown, final HashMap playerAttrs,
			final ProblemListener problemListener, final boolean logging,
			final String application_validation) {
		return new PrironoSystem(launch,shutdown,playerAttrs,problemListener,logging,application_validation);
	}

	public static void setPort(final PrironoSystem octoSys, final String host,
			final int port) {
		octoSys.setHostAndPort(host,port);
	}

	/**
	 * The system's own shutdown hook, given at creation, runs first; this shutdown runnable then
	 * goes to the manager's close.
	 */
	public static void close(final PrironoSystem octoSys, final Runnable shutdown) {
		octoSys.close(shutdown);
	}

}
