/*
 * Protocol exception subtype with no extra state; its constructors pass an optional message to the
 * parent.
 */
package evribex.sms.client;

public class RecoverableProtocolException extends ProtocolException
{
	
	private static final long serialVersionUID = 1L;

	public RecoverableProtocolException()
	{
		super();
	}

	public RecoverableProtocolException( String message )
	{
		super( message );
	}
	
}
