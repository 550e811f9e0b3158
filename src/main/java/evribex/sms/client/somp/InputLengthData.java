/*
 * Rebuilds one length-prefixed packet at a time from a stream into the inherited buffer, then lets
 * protocol code parse the body through the cursor. read is called until it returns true. It first
 * collects a four-byte big-endian body length, then the body, and keeps its progress across calls,
 * so a read timeout in the middle of a packet loses nothing. cleanup must run before the next
 * packet.
 */
package evribex.sms.client.somp;

import java.io.IOException;
import java.io.InputStream;

import evribex.sms.client.ProtocolException;

/**
 * 输入流长度修饰实现。
 */
public final class InputLengthData extends LengthData {
	private static final long serialVersionUID = 1L;

	/**
	 * Bytes received so far for the current packet, header included; every parse method is bounded
	 * by this, not by the buffer size.
	 */
	private int dataOffset = 0;
	/**
	 * Starts at -1, but the four 8-bit shifts in read push those bits out entirely, so header
	 * bytes 00 00 01 00 leave exactly 256.
	 */
	private int length = -1;

	public InputLengthData(int bufSize) {
		super(bufSize);
	}

	public InputLengthData(byte[] buffer) {
		super(buffer);
	}

	public void cleanup() {
		dataOffset = 0;
		length = -1;
	}

	// 读下一个包长度。
	public int getLength() {
		return length;
	}

	/**
	 * 读取数据包到缓冲中。
	 * 
	 * @return 如果读满一个包则返回true。
	 */
	public boolean read(InputStream input) throws IOException {
		if (input == null) throw new IOException("input stream is null");

		while (dataOffset < 4) {
			int value = input.read();
			if (value == -1) throw new IOException("end of stream");
			value &= 0x00FF;
			buffer[dataOffset] = (byte) value;
			length = (length << 8) + value;
			dataOffset++;
		}

		// Body bytes still missing; the body must fit after the header, so a 512-byte buffer caps
		// it at 508.
		int remains = length - (dataOffset - 4);
		if (remains < 0 || remains > (buffer.length - 4))
			throw new IOException("bad package length");

		if (remains == 0) {
			offset = 4;
			return true;
		}

		// A single read may return fewer bytes than asked; false is returned and the next call
		// resumes here because dataOffset is kept.
		int readBytes = input.read(buffer, dataOffset, remains);
		if (readBytes == -1) throw new IOException("end of stream");
		dataOffset += readBytes;
		if (readBytes == remains) {
			offset = 4;
			return true;
		}

		return false;
	}

	public byte readByte() throws ProtocolException {
		if (offset >= dataOffset)
			throw new ProtocolException("byte: out of boundary");
		return buffer[offset++];
	}

	public byte[] readBytes(int length) throws ProtocolException {
		if (length <= 0) return null;
		if ((offset + length) > dataOffset) throw new ProtocolException(
				"byte[]: out of boundary");
		byte[] buf = new byte[length];
		System.arraycopy(buffer, offset, buf, 0, length);
		offset += length;
		return buf;
	}

	/**
	 * Decodes with the platform default charset.
	 */
	public String readString(int length) throws ProtocolException {
		if ((offset + length) > dataOffset) throw new ProtocolException(
				"byte[]: out of boundary");
		String s = new String(buffer, offset, length);
		offset += length;
		return s;
	}

	/**
	 * -1 marks the end of the received packet rather than an error.
	 */
	public int readTag() throws ProtocolException {
		if (offset >= dataOffset) return -1;
		return readLength();
	}

	/**
	 * Base-128 value, most significant group first, high bit meaning more follows: 0x82 0x2C gives
	 * 2*128+44 = 300; five bytes at most.
	 */
	public int readLength() throws ProtocolException {
		byte b;
		int v = 0;
		for (int i = 0; i < 5; i++) {
			if (offset >= dataOffset)
				throw new ProtocolException("7bits: out of boundary");
			b = buffer[offset++];
			v = (v << 7) + (b & 0x7F);
			if ((b & 0x80) == 0) break;
			if (i == 4)
				throw new ProtocolException(
						"7bits: last bytes's extension bit is set");
		}
		return v;
	}

	public int readInt(int length) throws ProtocolException {
		if ((offset + length) > dataOffset)
			throw new ProtocolException("int: out of boundary");
		int v = 0;
		for (int i = 0; i < length; i++) {
			v = (v << 8) + (buffer[offset++] & 0x00FF);
		}
		return v;
	}

	public long readLong(int length) throws ProtocolException {
		if ((offset + length) > dataOffset)
			throw new ProtocolException("long: out of boundary");
		long v = 0;
		for (int i = 0; i < length; i++) {
			v = (v << 8) + (buffer[offset++] & 0x00FF);
		}
		return v;
	}

	public void skip(int length) throws ProtocolException {
		if ((offset + length) > dataOffset)
			throw new ProtocolException("skip out of bound: " + length);
		offset += length;
	}

}
