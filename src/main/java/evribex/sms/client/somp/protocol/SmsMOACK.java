/*
 * Mobile-originated message response with action code 133 and only the sequence.
 */
package evribex.sms.client.somp.protocol;

import evribex.sms.client.SmsMORsp;

/**
 * 上行短信应答。
 */
public class SmsMOACK extends BaseData implements SmsMORsp {
	public SmsMOACK() {
		super(133);
	}
}
