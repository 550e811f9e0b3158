/*
 * Builds one outgoing packet in the inherited buffer. cleanup reserves the first four bytes, and
 * the field writers append after them. write(OutputStream) then fills those four bytes with the
 * big-endian body length and sends header and body together.
 */
package evribex.sms.client.somp;

import java.io.OutputStream;

import evribex.sms.client.ProtocolException;

/**
 * 输出流长度修饰实现。
 */
public final class OutputLengthData extends LengthData {
	private static final long serialVersionUID = 1L;

	public OutputLengthData(int bufSize) {
		super(bufSize);
	}

	public OutputLengthData(byte[] buffer) {
		super(buffer);
	}

	public void cleanup() {
		offset = 4;
	}

	/**
	 * Emits the base-128 form readLength parses: groups are built low first in buf, every group
	 * except the lowest gets 0x80, and they are copied high first, so 300 becomes 0x82 0x2C.
	 */
	public void writeLength(int length) throws ProtocolException {
		int i;
		byte[] buf = new byte[5];
		for (i = 0; i < 5; i++) {
			buf[i] = (byte) (length & 0x7F);
			if ((length = (length >>> 7)) == 0) break;
		}
		for (int j = 1; j <= i; j++)
			buf[j] |= 0x80;
		if (offset + i >= buffer.length)
			throw new ProtocolException("overflow");
		while (i >= 0)
			buffer[offset++] = buf[i--];
	}

	public void writeTag(int tag) throws ProtocolException {
		writeLength(tag);
	}

	public void write(byte b) throws ProtocolException {
		if (offset >= buffer.length)
			throw new ProtocolException("byte: overflow");
		buffer[offset++] = b;
	}

	public void write(byte[] b) throws ProtocolException {
		if (b == null)
			throw new ProtocolException("byte[] is null");
		if ((offset + b.length) > buffer.length)
			throw new ProtocolException("byte[]: overflow");
		System.arraycopy(b, 0, buffer, offset, b.length);
		offset += b.length;
	}

	/**
	 * Writes the tag, a one-byte count, then the value in as few big-endian bytes as possible:
	 * 0x1234 gives count 2 and bytes 12 34; zero still takes one byte, and negatives take four.
	 */
	public void write(int tag, int value) throws ProtocolException {
		writeTag(tag);
		int i;
		byte[] buf = new byte[4];
		for (i = 3; i >= 0; i--) {
			buf[i] = (byte) (value & 0xFF);
			if ((value = (value >>> 8)) == 0) break;
		}
		int length = 4 - i;
		write((byte) length);
		if ((offset + length) > buffer.length)
			throw new ProtocolException("int: overflow");
		while (i < 4)
			buffer[offset++] = buf[i++];
	}

	public void write(int tag, long value) throws ProtocolException {
		writeTag(tag);
		int i;
		byte[] buf = new byte[8];
		for (i = 7; i >= 0; i--) {
			buf[i] = (byte) (value & 0xFF);
			if ((value = (value >>> 8)) == 0L) break;
		}
		int length = 8 - i;
		write((byte) length);
		if ((offset + length) > buffer.length)
			throw new ProtocolException("int: overflow");
		while (i < 8)
			buffer[offset++] = buf[i++];
	}

	public void write(int tag, String value) throws ProtocolException {
		write(tag, (value == null) ? null : value.getBytes());
	}

	/**
	 * A null array writes only the tag and a zero length.
	 */
	public void write(int tag, byte[] value) throws ProtocolException {
		writeTag(tag);
		int length = (value == null) ? 0 : value.length;
		writeLength(length);
		if (length > 0) {
			if ((offset + length) > buffer.length)
				throw new ProtocolException("int: overflow");
			System.arraycopy(value, 0, buffer, offset, length);
			offset += length;
		}
	}

	public void write(OutputStream output) throws Exception {
		if (output == null)
			throw new ProtocolException("parameter output must not null");
		// The header counts only the body, and an empty body is refused; the stream is not flushed
		// here.
		int value = offset - 4;
		if (value <= 0) throw new Exception("offset: " + offset);
		for (int i = 3; i >= 0; i--) {
			buffer[i] = (byte) (value & 0xFF);
			value >>>= 8;
		}
		output.write(buffer, 0, offset);
	}

}
