/*
 * Mobile-originated message with action code 5, sent by the gateway. Fields 2 to 9 hold the
 * destination, raw content bytes, data coding, source, shortCode, protocolID, esmClass and module.
 * Content stays as bytes, and the receiver picks the charset from dataCoding. The test expects the
 * client to answer with an SmsMOACK that carries the same sequence.
 */
package evribex.sms.client.somp.protocol;

import evribex.sms.client.ProtocolException;
import evribex.sms.client.SmsMOReq;
import evribex.sms.client.somp.InputLengthData;
import evribex.sms.client.somp.OutputLengthData;

/**
 * 上行短信请求，由网关发给客户端。
 */
public class SmsMOREQ extends BaseData implements SmsMOReq {
	private String destAddr;
	private byte[] content;
	private int dataCoding;
	private String sourceAddr;
	private String shortCode;
	private int protocolID;
	private int esmClass;
	private String module;

	public SmsMOREQ() {
		super(5);
	}

	public String getDestAddr() {
		return destAddr;
	}

	public void setDestAddr(String destAddr) {
		this.destAddr = destAddr;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public int getDataCoding() {
		return dataCoding;
	}

	public void setDataCoding(int dataCoding) {
		this.dataCoding = dataCoding;
	}

	public String getSourceAddr() {
		return sourceAddr;
	}

	public void setSourceAddr(String sourceAddr) {
		this.sourceAddr = sourceAddr;
	}

	/**
	 * shortCode, protocolID, esmClass and module have getters only. They are filled by readField
	 * alone; otherwise they are written as null or 0.
	 */
	public String getShortCode() {
		return shortCode;
	}

	public int getProtocolID() {
		return protocolID;
	}

	public int getEsmClass() {
		return esmClass;
	}

	public String getModule() {
		return module;
	}

	protected void writeFields(OutputLengthData data) throws ProtocolException {
		data.write(2, destAddr);
		data.write(3, content);
		data.write(4, dataCoding);
		data.write(5, sourceAddr);
		data.write(6, shortCode);
		data.write(7, protocolID);
		data.write(8, esmClass);
		data.write(9, module);
	}

	protected boolean readField(int tag, int length, InputLengthData data)
			throws ProtocolException {
		switch (tag) {
			case 2: destAddr = readString(data, length); return true;
			// Content is read as bytes, not as a string, because its encoding depends on
			// dataCoding, which may arrive in a later field.
			case 3: content = data.readBytes(length); return true;
			case 4: dataCoding = data.readInt(length); return true;
			case 5: sourceAddr = readString(data, length); return true;
			case 6: shortCode = readString(data, length); return true;
			case 7: protocolID = data.readInt(length); return true;
			case 8: esmClass = data.readInt(length); return true;
			case 9: module = readString(data, length); return true;
		}
		return false;
	}
}
