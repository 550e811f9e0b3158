/*
 * Holds the byte buffer and cursor shared by the input and output packet classes; the array
 * constructor keeps the caller's array itself.
 */
package evribex.sms.client.somp;

import java.io.Serializable;

/**
 * 带长度的输入输出流的抽象实现。
 */
public class LengthData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 缓冲。
	 */
	protected byte[] buffer = null;

	/**
	 * 读写位置。
	 */
	protected int offset = 0;

	public byte[] getBuffer() {
		return buffer;
	}

	public int getOffset() {
		return offset;
	}

	public LengthData(int bufSize) {
		buffer = new byte[bufSize];
	}

	public LengthData(byte[] buffer) {
		this.buffer = buffer;
	}
}
