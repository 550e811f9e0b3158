/*
 * Link termination request with action code 14 and only the sequence.
 */
package evribex.sms.client.somp.protocol;

import evribex.sms.client.TermReq;

/**
 * 终止链路请求。
 */
public class TermREQ extends BaseData implements TermReq {
	public TermREQ() {
		super(14);
	}
}
