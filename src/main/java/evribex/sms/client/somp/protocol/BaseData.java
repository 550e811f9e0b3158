/*
 * Base of the packet classes. write emits the action code, then the sequence as field 1, then
 * whatever the subclass adds in writeFields. readFields reads fields until readTag returns -1,
 * giving each one to readField. Subclasses override writeFields and readField in pairs, using
 * matching tags.
 */
package evribex.sms.client.somp.protocol;

import evribex.sms.client.ProtocolException;
import evribex.sms.client.somp.InputLengthData;
import evribex.sms.client.somp.OutputLengthData;

/**
 * 数据包：动作码，然后是 tag、长度、值形式的字段；序列号是字段 1。
 */
public class BaseData {
	protected int action;
	protected long sequence;

	public BaseData(int action) {
		this.action = action;
	}

	public int getAction() {
		return action;
	}

	public long getSequence() {
		return sequence;
	}

	public void setSequence(long sequence) {
		this.sequence = sequence;
	}

	public void write(OutputLengthData data) throws ProtocolException {
		// The action code goes out through writeLength, matching MapACK.read, which reads it back
		// with readLength.
		data.writeLength(action);
		data.write(1, sequence);
		writeFields(data);
	}

	// 读动作码之后的全部字段，不认识的字段跳过。
	void readFields(InputLengthData data) throws ProtocolException {
		// Tag 1 is handled here, so subclasses never see it. A field that readField does not claim
		// is skipped by its length, so unknown tags don't break parsing.
		for (int tag = data.readTag(); tag != -1; tag = data.readTag()) {
			int length = data.readLength();
			if (tag == 1) sequence = data.readLong(length);
			else if (!readField(tag, length, data)) data.skip(length);
		}
	}

	protected void writeFields(OutputLengthData data) throws ProtocolException {
	}

	protected boolean readField(int tag, int length, InputLengthData data)
			throws ProtocolException {
		return false;
	}

	// 空字符串在线路上与 null 相同。
	static String readString(InputLengthData data, int length)
			throws ProtocolException {
		return length == 0 ? null : data.readString(length);
	}
}
