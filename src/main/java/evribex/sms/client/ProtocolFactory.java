/*
 * Static entry point holding one factory instance, created at class load, that maps a protocol
 * name to a client.
 */
package evribex.sms.client;

import evribex.sms.client.impl.ProtocolFactoryImpl;

public abstract class ProtocolFactory
{

	// impl
	private static ProtocolFactory factory = new ProtocolFactoryImpl();

	public static ProtocolFactory getFactory() { return factory; }

	// abstract
	public abstract SmsClient getClient(String protocol);

}
