/*
 * Heartbeat request with action code 2 and only the sequence.
 */
package evribex.sms.client.somp.protocol;

/**
 * 心跳请求。
 */
public class HeartbeatREQ extends BaseData {
	public HeartbeatREQ() {
		super(2);
	}
}
