/*
 * Carries the gateway's account information as a single string in field 2, under action code 135.
 * The client hands it to the caller as an AccountRsp.
 */
package evribex.sms.client.somp.protocol;

import evribex.sms.client.AccountRsp;
import evribex.sms.client.ProtocolException;
import evribex.sms.client.somp.InputLengthData;
import evribex.sms.client.somp.OutputLengthData;

/**
 * 账号信息应答。
 */
public class AccountACK extends BaseData implements AccountRsp {
	private String information;

	public AccountACK() {
		super(135);
	}

	public String getInformation() {
		return information;
	}

	public void setInformation(String information) {
		this.information = information;
	}

	protected void writeFields(OutputLengthData data) throws ProtocolException {
		data.write(2, information);
	}

	protected boolean readField(int tag, int length, InputLengthData data)
			throws ProtocolException {
		// Any other tag returns false, so BaseData.readFields skips it; an empty field reads back
		// as null.
		if (tag != 2) return false;
		information = readString(data, length);
		return true;
	}
}
