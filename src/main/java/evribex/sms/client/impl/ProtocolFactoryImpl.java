/*
 * Builds a new SOMP client when the name matches the SOMP constant ignoring case; any other name
 * raises IllegalArgumentException.
 */
package evribex.sms.client.impl;

import evribex.sms.client.Protocol;
import evribex.sms.client.ProtocolFactory;
import evribex.sms.client.SmsClient;
import evribex.sms.client.somp.SompClient;

public class ProtocolFactoryImpl extends ProtocolFactory
{

	public SmsClient getClient( String protocol )
	{
		if( Protocol.SOMP.compareToIgnoreCase( protocol ) == 0 )
		{
			return new SompClient();
		}
		
		throw new IllegalArgumentException( protocol );
	}

}
