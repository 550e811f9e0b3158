/*
 * Runs a command-line SOMP client. The first four arguments give the address, port, username and
 * password, and each later argument is a number that gets a message with a delivery report. The
 * client binds first and stops if the bind fails; after the messages it also sends an account
 * request. Every reply arrives through this class's listener callbacks, which print it. main
 * sleeps fifteen seconds so those callbacks can run, then closes the client.
 */
import java.util.Collection;

import evribex.sms.client.AccountReq;
import evribex.sms.client.AccountRsp;
import evribex.sms.client.ProtocolFactory;
import evribex.sms.client.SmsClient;
import evribex.sms.client.SmsDRReq;
import evribex.sms.client.SmsDRRsp;
import evribex.sms.client.SmsEventListener;
import evribex.sms.client.SmsMOReq;
import evribex.sms.client.SmsMORsp;
import evribex.sms.client.SmsMTReq;
import evribex.sms.client.SmsMTRsp;

/**
 * Binds to an SOMP gateway, sends a short message with a delivery report to each number given,
 * asks for the account information, prints every callback for a while and closes.
 * <p>
 * Usage: SendExample ADDRESS PORT USERNAME PASSWORD NUMBER...
 */
public class SendExample implements SmsEventListener
{

	public static void main( String[] args ) throws Exception
	{
		// The settings below must be in place before bind reads them.
		SmsClient client = ProtocolFactory.getFactory().getClient( "SOMP" );
		client.setServerAddress( args[ 0 ] );
		client.setPort( Integer.parseInt( args[ 1 ] ) );
		client.setUsername( args[ 2 ] );
		client.setPassword( args[ 3 ] );
		client.setListener( new SendExample() );
		if( !client.bind() )
		{
			System.out.println( "bind failed" );
			return;
		}
		// Arguments from index 4 on are destination numbers. With exactly four arguments no
		// message is sent, but the account request still goes out.
		for( int i = 4; i < args.length; i++ )
		{
			SmsMTReq mt = ( SmsMTReq )client.createReq( SmsMTReq.class );
			mt.setDestAddr( args[ i ] );
			// The coding must be set before setMessage, because setMessage chooses the charset
			// from the coding already stored; 8 gives UTF-16BE.
			mt.setDataCoding( 8 );
			mt.setMessage( "hello " + args[ i ] );
			// Asks for a delivery report, which arrives later through onSmsDR.
			mt.setRegisteredDelivery( 1 );
			// The number also serves as the ack object, so onSmsMTRsp can print which destination
			// a response belongs to.
			client.send( mt, args[ i ] );
		}
		client.sendReq( client.createReq( AccountReq.class ) );
		// Without this pause, close would run before the asynchronous responses and reports come
		// in.
		Thread.sleep( 15000 );
		client.close();
	}

	public void onSmsMTRsp( Object ack, SmsMTRsp rsp )
	{
		System.out.println( "MT to " + ack + ": message id " + rsp.getMessageID() + ", result "
				+ rsp.getResult() + ", way " + rsp.getWay() );
	}

	public void onSmsMO( SmsMOReq req, SmsMORsp rsp )
	{
		try
		{
			// Decodes with the same rule used when sending: coding 8 as UTF-16BE, any other coding
			// as one byte per character.
			String charset = req.getDataCoding() == 8 ? "UTF-16BE" : "ISO-8859-1";
			System.out.println( "MO from " + req.getSourceAddr() + " to " + req.getDestAddr() + ": "
					+ new String( req.getContent(), charset ) );
		}
		catch( Exception ex )
		{
			// A missing charset or null content is printed here instead of escaping the callback.
			System.out.println( "MO: " + ex );
		}
	}

	public void onSmsDR( SmsDRReq req, SmsDRRsp rsp )
	{
		System.out.println( "DR for message id " + req.getMessageID() + " to " + req.getSourceAddr()
				+ ": " + req.getStat() );
	}

	public void onAccountRsp( AccountReq req, AccountRsp rsp )
	{
		System.out.println( "account: " + rsp.getInformation() );
	}

	public void onBinding()
	{
		System.out.println( "binding" );
	}

	public void onBound( int result )
	{
		System.out.println( "bound, result " + result );
	}

	public void onUnbound( Collection acks )
	{
		// acks holds the ack objects of requests that had no response when the link went down.
		System.out.println( "unbound, without response: " + acks );
	}

}
