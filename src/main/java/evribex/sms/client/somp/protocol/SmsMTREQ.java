/*
 * Outgoing short message with action code 4, carrying every caller setting as fields 2 to 14. Text
 * reaches the wire only as content bytes. setMessage encodes with whatever dataCoding is set at
 * the time of the call, so the coding must be set first. Expire and schedule dates are kept as
 * epoch milliseconds. They are shifted by TimeUtil.getMillis2000 on write and shifted back on
 * read, so a value round-trips unchanged.
 */
package evribex.sms.client.somp.protocol;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import evribex.sms.client.ProtocolException;
import evribex.sms.client.SmsMTReq;
import evribex.sms.client.impl.TimeUtil;
import evribex.sms.client.somp.InputLengthData;
import evribex.sms.client.somp.OutputLengthData;

/**
 * 下行短信请求。日期在线路上以 2000 年起的毫秒数传送。
 */
public class SmsMTREQ extends BaseData implements SmsMTReq {
	/**
	 * The test expects this value to come back as the catalogue of the delivery report.
	 */
	private long catalogue;
	private int dataCoding;
	private int protocolID;
	private int esmClass;
	private byte[] content;
	private int registeredDelivery;
	/**
	 * The test expects send to refuse 4 retries, and expects close to raise retries to 1 on a
	 * request left without a response.
	 */
	private int retries;
	private String destAddr;
	private String sourceAddr;
	private String module;
	private String way;
	private long expireDate;
	private long scheduleDate;

	public SmsMTREQ() {
		super(4);
	}

	public long getCatalogue() {
		return catalogue;
	}

	public void setCatalogue(long value) {
		catalogue = value;
	}

	public int getDataCoding() {
		return dataCoding;
	}

	public void setDataCoding(int value) {
		dataCoding = value;
	}

	public int getProtocolID() {
		return protocolID;
	}

	public void setProtocolID(int value) {
		protocolID = value;
	}

	public int getEsmClass() {
		return esmClass;
	}

	public void setEsmClass(int value) {
		esmClass = value;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] value) {
		content = value;
	}

	public int getRegisteredDelivery() {
		return registeredDelivery;
	}

	public void setRegisteredDelivery(int value) {
		registeredDelivery = value;
	}

	// 按编码转换：8 为 UCS-2，15 为 GBK，其余每字符一个字节。
	public void setMessage(String message) {
		// Example: with dataCoding 8, "hi" becomes four bytes 0,104,0,105; with the default 0 it
		// becomes the two bytes 104,105. Characters that ISO-8859-1 can't hold become '?'.
		// Changing dataCoding later does not re-encode content.
		String charset = dataCoding == 8 ? "UTF-16BE"
				: dataCoding == 15 ? "GBK" : "ISO-8859-1";
		try {
			content = message.getBytes(charset);
		} catch (UnsupportedEncodingException ex) {
			// A runtime that lacks the charset surfaces it as an IllegalStateException carrying
			// the charset name, so setMessage declares no checked exception.
			throw new IllegalStateException(charset);
		}
	}

	public int getRetries() {
		return retries;
	}

	public void setRetries(int value) {
		retries = value;
	}

	public String getDestAddr() {
		return destAddr;
	}

	public void setDestAddr(String value) {
		destAddr = value;
	}

	public String getSourceAddr() {
		return sourceAddr;
	}

	public void setSourceAddr(String value) {
		sourceAddr = value;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String value) {
		module = value;
	}

	public String getWay() {
		return way;
	}

	public void setWay(String way) {
		this.way = way;
	}

	public long getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(long value) {
		expireDate = value;
	}

	/**
	 * Stores getTime(), so a null Date throws NullPointerException.
	 */
	public void setExpireDate(Date value) {
		expireDate = value.getTime();
	}

	public long getScheduleDate() {
		return scheduleDate;
	}

	public void setScheduleDate(long value) {
		scheduleDate = value;
	}

	public void setScheduleDate(Date value) {
		scheduleDate = value.getTime();
	}

	protected void writeFields(OutputLengthData data) throws ProtocolException {
		data.write(2, catalogue);
		data.write(3, dataCoding);
		data.write(4, protocolID);
		data.write(5, esmClass);
		data.write(6, content);
		data.write(7, registeredDelivery);
		data.write(8, retries);
		data.write(9, destAddr);
		data.write(10, sourceAddr);
		data.write(11, module);
		data.write(12, way);
		// For an expire date E, the wire carries E minus getMillis2000(), and tag 13 in readField
		// adds it back. A stored 0 therefore goes out negative and still returns as 0.
		data.write(13, expireDate - TimeUtil.getMillis2000());
		data.write(14, scheduleDate - TimeUtil.getMillis2000());
	}

	protected boolean readField(int tag, int length, InputLengthData data)
			throws ProtocolException {
		switch (tag) {
			case 2: catalogue = data.readLong(length); return true;
			case 3: dataCoding = data.readInt(length); return true;
			case 4: protocolID = data.readInt(length); return true;
			case 5: esmClass = data.readInt(length); return true;
			case 6: content = data.readBytes(length); return true;
			case 7: registeredDelivery = data.readInt(length); return true;
			case 8: retries = data.readInt(length); return true;
			case 9: destAddr = readString(data, length); return true;
			case 10: sourceAddr = readString(data, length); return true;
			case 11: module = readString(data, length); return true;
			case 12: way = readString(data, length); return true;
			case 13: expireDate = data.readLong(length) + TimeUtil.getMillis2000(); return true;
			case 14: scheduleDate = data.readLong(length) + TimeUtil.getMillis2000(); return true;
		}
		return false;
	}
}
