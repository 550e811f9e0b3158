/*
 * Forwards each callback of the listener interface to an optional wrapped listener. The call is
 * skipped when no listener is set, and any exception the listener throws is logged at debug level
 * instead of rethrown. Client code can thus fire events without null checks, and a failing
 * listener does not break the calling thread.
 */
package evribex.sms.client.impl;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import evribex.sms.client.AccountReq;
import evribex.sms.client.AccountRsp;
import evribex.sms.client.SmsDRReq;
import evribex.sms.client.SmsDRRsp;
import evribex.sms.client.SmsEventListener;
import evribex.sms.client.SmsMOReq;
import evribex.sms.client.SmsMORsp;
import evribex.sms.client.SmsMTRsp;
import evribex.sms.client.TermReq;
import evribex.sms.client.TermRsp;

public class SmsEventDelegate implements SmsEventListener {
	private static final Log log = LogFactory.getLog( SmsEventDelegate.class );

	/**
	 * Public and assigned directly by the client's setListener; while it is null every forward is
	 * skipped.
	 */
	public SmsEventListener listener;

	public SmsEventDelegate()
	{
	}

	/**
	 * Wraps the given listener at construction; the no-argument form leaves it null until
	 * assigned.
	 */
	public SmsEventDelegate( SmsEventListener listener )
	{
		this.listener = listener;
	}
	
	public void onSmsMTRsp( Object ack, SmsMTRsp rsp )
	{
		if( listener != null )
		{
			try
			{
				listener.onSmsMTRsp( ack, rsp );
			}
			catch( Exception ex ) 
			{
				log.debug( ex );
			}
		}
	}
	
	public void onAccountRsp( AccountReq req, AccountRsp rsp )
	{
		if( listener != null )
		{
			try
			{
				listener.onAccountRsp( req, rsp );
			}
			catch( Throwable thr ) 
			{
				log.debug( thr );
			}
		}
	}

	public void onBinding()
	{
		if( listener != null )
		{
			try
			{
				listener.onBinding();
			}
			catch( Throwable thr ) 
			{
				log.debug( thr );
			}
		}
	}
	
	public void onBound( int linkCount )
	{
		if( listener != null )
		{
			try
			{
				listener.onBound( linkCount );
			}
			catch( Throwable thr ) 
			{
				log.debug( thr );
			}
		}
	}

	public void onSmsDR( SmsDRReq req, SmsDRRsp rsp )
	{
		if( listener != null )
		{
			try
			{
				listener.onSmsDR( req, rsp );
			}
			catch( Throwable thr ) 
			{
				log.debug( thr );
			}
		}
	}
	
	public void onSmsMO( SmsMOReq req, SmsMORsp rsp )
	{
		if( listener != null )
		{
			try
			{
				listener.onSmsMO( req, rsp );
			}
			catch( Throwable thr ) 
			{
				log.debug( thr );
			}
		}
	}

	/**
	 * Empty body: this callback is not part of the listener interface and forwards nothing.
	 */
	public void onTerm( TermReq req, TermRsp rsp )
	{
	}
	
	public void onUnbound( Collection acks )
	{
		if( listener != null )
		{
			try
			{
				listener.onUnbound( acks );
			}
			catch( Throwable thr ) 
			{
				log.debug( thr );
			}
		}		
	}
	
}
