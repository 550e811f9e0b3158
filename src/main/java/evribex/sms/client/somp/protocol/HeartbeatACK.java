/*
 * Heartbeat response with action code 130 and only the sequence.
 */
package evribex.sms.client.somp.protocol;

/**
 * 心跳应答。
 */
public class HeartbeatACK extends BaseData {
	public HeartbeatACK() {
		super(130);
	}
}
