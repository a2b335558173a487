/*
 * Holds one global mutable boolean flag, false until code sets it.
 */
package kr.dormelor.angel_taxi;

public class Switcher {
	public static boolean forcedCheckToDone = false;
}
