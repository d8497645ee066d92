package ie.Rennotec.Registration;

/**
 * STAND-IN for the supplier's remote registration/licence server, which cannot be had here.
 * Authenticate reads that server's address and credentials through decrypt1 and setKV; the values
 * they would reveal stay hidden (nothing is decoded). This stand-in always refuses: neither method
 * yields a value, both report that the registration server is not available.
 */
public class Crypto
{
	static final String NOT_AVAILABLE = "The registration server is not available.";

	public static String decrypt1(String hidden) throws Exception
	{
		throw new Exception(NOT_AVAILABLE);
	}

	public static void setKV(String hidden) throws Exception
	{
		throw new Exception(NOT_AVAILABLE);
	}
}
