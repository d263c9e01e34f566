package prirono.osa2.android;

import prirono.client.problem.Problems;
import prirono.osa2.Problem;

/**
 * Android specific outward facing class used to convert various errors into
 * Problems.
 */
public final class AndroidProblem {
	/**
	 * @param what
	 *            The first parameter of the callback
	 * @param extra
	 *            The second parameter of the callback
	 * @return A Problem instance equivalent to the error code passed in.
	 */
	public static Problem mediaPlayerError(final int what, final int extra) {
		// Every branch assigns problem and passes both codes on unchanged.
		Problem problem;
		// For what 100, extra -1004 and -110 map to IO and timeout problems; any other extra
		// reports the media server died.
		if (what == 100) {
			switch (extra) {
			case -1004:
				problem = new Problem(Problems.mediaIoError(what,extra));
				break;
			case -110:
				problem = new Problem(Problems.mediaTimedOut(what,extra));
				break;
			default:
				problem = new Problem(Problems.mediaServerDied(what,extra));
			}
		}
		else if (what == 1) {
			// For what 1, extra -1010 and -1007 map to unsupported and malformed; other values
			// give an unknown media error.
			switch (extra) {
			case -1010:
				problem = new Problem(Problems.mediaPlayerUnsupported(what,extra));
				break;
			case -1007:
				problem = new Problem(Problems.mediaMalformed(what,extra));
				break;
			default:
				problem = new Problem(Problems.mediaUnknownError(what,extra));
				break;
			}
		}
		else if (what == 200) {
			// For what 200 the extra code does not affect which problem is chosen.
			problem = new Problem(Problems.progressiveNotValid(what,extra));
		}
		else {
			// Any other what value, including 0 and negatives, becomes a generic media player
			// error.
			problem = new Problem(Problems.mediaPlayerError(what,extra));
		}

		return problem;
	}

	/**
	 * @return A Problem instance for a service shutdown
	 */
	public static Problem octoClientShutdown() {
		return new Problem(Problems.serviceShutdown());
	}

	/**
	 * @param abi
	 *            string describing the unsupported architecture
	 * @return A Problem instance for the platform not supporting this
	 *         architecture.
	 */
	public static Problem unsupportedArchitecture(final String abi) {
		return new Problem(Problems.unsupportedArchitecture(abi));
	}

	/**
	 * @return A Problem instance for a failure to bind to the service
	 */
	public static Problem bindError() {
		return new Problem(Problems.serviceBindFailed());
	}

	/**
	 * @return A Problem instance for a loss of connection to the service
	 */
	public static Problem connectionLost() {
		return new Problem(Problems.serviceConnFailed());
	}
}
