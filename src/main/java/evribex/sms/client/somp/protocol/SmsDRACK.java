/*
 * Delivery report response with action code 136 and only the sequence.
 */
package evribex.sms.client.somp.protocol;

import evribex.sms.client.SmsDRRsp;

/**
 * 状态报告应答。
 */
public class SmsDRACK extends BaseData implements SmsDRRsp {
	public SmsDRACK() {
		super(136);
	}
}
