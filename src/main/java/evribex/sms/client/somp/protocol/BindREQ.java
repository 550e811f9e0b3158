/*
 * Bind request with action code 1: the username in field 2, the timestamp in field 3 and the
 * digest bytes in field 4. Only these three fields and the sequence go on the wire. The password
 * is not sent as such.
 */
package evribex.sms.client.somp.protocol;

import evribex.sms.client.ProtocolException;
import evribex.sms.client.somp.InputLengthData;
import evribex.sms.client.somp.OutputLengthData;

/**
 * 绑定请求：用户名、时间戳（毫秒）和签名。
 */
public class BindREQ extends BaseData {
	private String username;
	private long timestamp;
	private byte[] digest;

	public BindREQ() {
		super(1);
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public byte[] getDigest() {
		return digest;
	}

	public void setDigest(byte[] digest) {
		this.digest = digest;
	}

	protected void writeFields(OutputLengthData data) throws ProtocolException {
		data.write(2, username);
		data.write(3, timestamp);
		data.write(4, digest);
	}

	protected boolean readField(int tag, int length, InputLengthData data)
			throws ProtocolException {
		// The tag alone decides which field is set, so the order of fields on the wire does not
		// matter.
		switch (tag) {
			case 2: username = readString(data, length); return true;
			case 3: timestamp = data.readLong(length); return true;
			case 4: digest = data.readBytes(length); return true;
		}
		return false;
	}
}
