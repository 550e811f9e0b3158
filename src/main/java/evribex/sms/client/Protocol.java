/*
 * Holds the protocol name that the factory matches, ignoring case, to build a client.
 */
package evribex.sms.client;

public final class Protocol
{

	public static final String SOMP = "SOMP";

}
