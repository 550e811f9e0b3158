/*
 * Delivery report with action code 8, sent by the gateway. It carries the message id, catalogue,
 * receipt, status, source address and way in fields 2 to 7. The client passes it to onSmsDR. The
 * test expects the message id to equal the one in the earlier SmsMTACK, sourceAddr to be the
 * number the message went to, and catalogue to be the value set on that request.
 */
package evribex.sms.client.somp.protocol;

import evribex.sms.client.ProtocolException;
import evribex.sms.client.SmsDRReq;
import evribex.sms.client.somp.InputLengthData;
import evribex.sms.client.somp.OutputLengthData;

/**
 * 状态报告请求，由网关发给客户端；messageID 是下行应答里的消息序号。
 */
public class SmsDRREQ extends BaseData implements SmsDRReq {
	private long messageID;
	private long catalogue;
	private int receipt;
	private String stat;
	private String sourceAddr;
	private String way;

	public SmsDRREQ() {
		super(8);
	}

	public long getMessageID() {
		return messageID;
	}

	public void setMessageID(long messageID) {
		this.messageID = messageID;
	}

	public long getCatalogue() {
		return catalogue;
	}

	public void setCatalogue(long catalogue) {
		this.catalogue = catalogue;
	}

	/**
	 * receipt has no setter, so outside decoding it stays 0 and is written as 0.
	 */
	public int getReceipt() {
		return receipt;
	}

	public String getStat() {
		return stat;
	}

	public void setStat(String stat) {
		this.stat = stat;
	}

	public String getSourceAddr() {
		return sourceAddr;
	}

	public void setSourceAddr(String sourceAddr) {
		this.sourceAddr = sourceAddr;
	}

	public String getWay() {
		return way;
	}

	public void setWay(String way) {
		this.way = way;
	}

	protected void writeFields(OutputLengthData data) throws ProtocolException {
		data.write(2, messageID);
		data.write(3, catalogue);
		data.write(4, receipt);
		data.write(5, stat);
		data.write(6, sourceAddr);
		data.write(7, way);
	}

	protected boolean readField(int tag, int length, InputLengthData data)
			throws ProtocolException {
		switch (tag) {
			case 2: messageID = data.readLong(length); return true;
			case 3: catalogue = data.readLong(length); return true;
			case 4: receipt = data.readInt(length); return true;
			// String fields read back as null when empty; numeric fields keep 0 when their tag is
			// absent.
			case 5: stat = readString(data, length); return true;
			case 6: sourceAddr = readString(data, length); return true;
			case 7: way = readString(data, length); return true;
		}
		return false;
	}
}
