/*
 * Base SMS client holding connection settings, timing parameters, a sliding window and a listener
 * delegate for concrete clients to share. The getters for username, password, port and server
 * address log a fatal message and throw a RuntimeException while the value is unset, so their
 * setters must run before anything reads them. The send, window and heartbeat setters clamp or
 * ignore values out of range, while the other setters store values as given. The listener is kept
 * inside the delegate, so callbacks routed through it get its null check and exception guard.
 */
package evribex.sms.client.impl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import evribex.sms.client.SmsClient;
import evribex.sms.client.SmsEventListener;

public abstract class AbstractClient implements SmsClient
{
	private static final Log LOG = LogFactory.getLog( AbstractClient.class );

	// info. property
	private String username; 
	private String password;
	private int port = 8088;
	private String serverAddress = null;

	/**
	 * setListener swaps only the wrapped listener, so passing null turns the forwarded callbacks
	 * into no-ops.
	 */
	protected SmsEventDelegate listener = new SmsEventDelegate();

	private long sendTimeout = -1;	// >=1s when positive
	private long idleTimeout = 60 * 1000;
	private long windowTimeout = 30 * 1000;	
	private long heartbeatPeriod = 45 * 1000;	// default
	private boolean callbackIsolation = false;
	private long bindTimeout = 60 * 1000;
	private int warningSize = 64;
	private long connectTimeout = 60 * 1000;	
	
	// tool. member
	protected SlidingWindow window = new SlidingWindow();

	public int getWindowSize()
	{
		return window.getWindowSize();
	}

	public void setWindowSize( final int windowSize )
	{
		window.setWindowSize( windowSize );
	}

	public boolean isCallbackIsolation()
	{
		return callbackIsolation;
	}

	public void setCallbackIsolation( final boolean isolation )
	{
		this.callbackIsolation = isolation;
	}

	public int getWarningSize()
	{
		return warningSize;
	}

	public void setWarningSize( int warning )
	{
		this.warningSize = warning;
	}

	public long getBindTimeout()
	{
		return bindTimeout;
	}

	public void setBindTimeout( long bindTimeout )
	{
		this.bindTimeout = bindTimeout;
	}

	public long getIdleTimeout()
	{
		return idleTimeout;
	}

	public void setIdleTimeout( long value )
	{
		this.idleTimeout = value;
	}

	public void setSendTimeout( long value )
	{
		this.sendTimeout = value;
		// Zero and negative values are stored as given, while positive values below one second are
		// raised, e.g. 500 becomes 1000.
		if( value > 0 && value < 1000 )
		{
			this.sendTimeout = 1000;
		}
	}

	public long getSendTimeout()
	{
		return sendTimeout;
	}

	public String getUsername()
	{
		if( username == null )
		{
			LOG.fatal( "call setUsername() first!" );
			throw new RuntimeException( "[username] is null" );
		}
		return username;
	}

	public String getPassword()
	{
		if( password == null )
		{
			LOG.fatal( "call setPassword() first!" );
			throw new RuntimeException( "[password] is null" );
		}
		return password;
	}
	
	public int getPort()
	{
		// Port starts at 8088, so this throws only after setPort was given zero or a negative
		// value.
		if( port <= 0 )
		{
			LOG.fatal( "call setPort() first!" );
			throw new RuntimeException( "[port] is " + port );
		}
		return port;
	}	

	public String getServerAddress()
	{
		if( serverAddress == null )
		{
			LOG.fatal( "call setServerAddress() first!" );
			throw new RuntimeException( "[serverAddress] is null" );
		}
		return serverAddress;
	}
	
	public void setListener( SmsEventListener listener )
	{
		this.listener.listener = listener;
	}

	public SmsEventListener getListener()
	{
		return listener.listener;
	}

	public void setPassword( String password )
	{
		this.password = password;
	}

	public void setPort( int port )
	{
		this.port = port;
	}

	public void setServerAddress( String address )
	{
		this.serverAddress = address;
	}

	public void setUsername( String username )
	{
		this.username = username;
	}	
	
	public void setWindowTimeout( long value )
	{
		// Values under 2000 ms are ignored and the previous timeout stays, which is 30000 ms by
		// default.
		if( value >= 2000 )
		{
			this.windowTimeout = value;
		}
	}

	public long getWindowTimeout()
	{
		return windowTimeout;
	}	
	
	public long getHeartbeatPeriod()
	{
		return heartbeatPeriod;
	}

	public void setHeartbeatPeriod( long value )
	{
		// Periods under 10000 ms are ignored and the prior value is kept, e.g. 5000 leaves the
		// default 45000.
		if( value >= 10000 )
		{
			this.heartbeatPeriod = value;
		}
	}

	public long getConnectTimeout()
	{
		return connectTimeout;
	}

	public void setConnectTimeout( long value )
	{
		this.connectTimeout = value;
	}
	
}
