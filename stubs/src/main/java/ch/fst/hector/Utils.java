/*
 * Stand-in for the host application's class: the helpers the module calls (logging, bit masks,
 * clamping).
 */
package ch.fst.hector;

import org.apache.log4j.Logger;

public class Utils {

	public static void logError(Logger logger, Throwable throwable) {
		logError(logger, throwable.getMessage(), throwable);
	}

	public static void logError(Logger logger, String message, Throwable throwable) {
		logger.error(message, throwable);
	}

	public static boolean bitIsSet(int value, int mask) {
		return (value & mask) != 0;
	}

	public static int setBit(int value, int mask) {
		return value | mask;
	}

	public static int unsetBit(int value, int mask) {
		return value & ~mask;
	}

	/** Clamps value between min and max; min wins when the two cross. */
	public static double limited(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}
}
