package evribex.sms.client;

/**
 * Raised when a protocol packet can not be read, written or sent.
 */
public class ProtocolException extends Exception
{
	
	private static final long serialVersionUID = 1L;

	public ProtocolException()
	{
		super();
	}

	public ProtocolException( String message )
	{
		super( message );
	}
	
}
