/*
 * Link termination response with action code 142 and only the sequence.
 */
package evribex.sms.client.somp.protocol;

import evribex.sms.client.TermRsp;

/**
 * 终止链路应答。
 */
public class TermACK extends BaseData implements TermRsp {
	public TermACK() {
		super(142);
	}
}
