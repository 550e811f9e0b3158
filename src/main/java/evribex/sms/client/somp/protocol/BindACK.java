/*
 * Bind response with action code 129: the result in field 2, the redirect host in field 3 and the
 * redirect port in field 4. The test expects the client to report a redirect result through
 * onBound and then bind again at lodging and lodgingPort, keeping them as its new address and
 * port.
 */
package evribex.sms.client.somp.protocol;

import evribex.sms.client.ProtocolException;
import evribex.sms.client.somp.InputLengthData;
import evribex.sms.client.somp.OutputLengthData;

/**
 * 绑定应答：结果 0 成功，2 重定向到 lodging 指定的地址和端口。
 */
public class BindACK extends BaseData {
	private int result;
	private String lodging;
	private int lodgingPort;

	public BindACK() {
		super(129);
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getLodging() {
		return lodging;
	}

	public void setLodging(String lodging) {
		this.lodging = lodging;
	}

	public int getLodgingPort() {
		return lodgingPort;
	}

	public void setLodgingPort(int lodgingPort) {
		this.lodgingPort = lodgingPort;
	}

	protected void writeFields(OutputLengthData data) throws ProtocolException {
		data.write(2, result);
		data.write(3, lodging);
		data.write(4, lodgingPort);
	}

	protected boolean readField(int tag, int length, InputLengthData data)
			throws ProtocolException {
		switch (tag) {
			case 2: result = data.readInt(length); return true;
			// An empty host reads back as null, so an empty redirect host and a missing one look
			// the same.
			case 3: lodging = readString(data, length); return true;
			case 4: lodgingPort = data.readInt(length); return true;
		}
		return false;
	}
}
