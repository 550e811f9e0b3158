/*
 * Response to a sent message, with action code 132: the message id in field 2, the result in field
 * 3 and the way in field 4. A later SmsDRREQ quotes this message id, and that is how a report is
 * matched to its message. The test expects result 0 for an accepted message and ids counting up
 * from 1.
 */
package evribex.sms.client.somp.protocol;

import evribex.sms.client.ProtocolException;
import evribex.sms.client.SmsMTRsp;
import evribex.sms.client.somp.InputLengthData;
import evribex.sms.client.somp.OutputLengthData;

/**
 * 下行短信应答：网关分配的消息序号、处理结果和发送途径。
 */
public class SmsMTACK extends BaseData implements SmsMTRsp {
	private long messageID;
	private int result;
	private String way;

	public SmsMTACK() {
		super(132);
	}

	public long getMessageID() {
		return messageID;
	}

	public void setMessageID(long messageID) {
		this.messageID = messageID;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getWay() {
		return way;
	}

	public void setWay(String way) {
		this.way = way;
	}

	protected void writeFields(OutputLengthData data) throws ProtocolException {
		data.write(2, messageID);
		data.write(3, result);
		data.write(4, way);
	}

	protected boolean readField(int tag, int length, InputLengthData data)
			throws ProtocolException {
		switch (tag) {
			case 2: messageID = data.readLong(length); return true;
			case 3: result = data.readInt(length); return true;
			case 4: way = readString(data, length); return true;
		}
		return false;
	}
}
