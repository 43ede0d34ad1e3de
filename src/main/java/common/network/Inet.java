/*
 * Declares native ping4 and loads the inet library when the class initializes.
 */
package common.network;

public class Inet {

	public static native long ping4(int timeout, int src_addr, short ident);

	static {
		System.loadLibrary("inet");
	}
}
