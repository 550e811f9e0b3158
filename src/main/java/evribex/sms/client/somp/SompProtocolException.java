package evribex.sms.client.somp;

import evribex.sms.client.ProtocolException;

/**
 * SOMP link failure, such as a bind that gets no answer.
 */
public class SompProtocolException extends ProtocolException {
	private static final long serialVersionUID = 1L;

	public SompProtocolException(String message) {
		super(message);
	}
}
