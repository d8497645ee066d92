/*
 * Holds one process-wide static string, which reads as null until setPassThrough is called.
 */
package ie.Rennotec.Registration;

public class SharedVariables {

	private static String passThrough;

	public static String getPassThrough() {
		return passThrough;
	}

	public static void setPassThrough(String passThrough) {
		SharedVariables.passThrough = passThrough;
	}
}
