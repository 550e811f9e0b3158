/*
 * Round-trips SOMP packets through the codec in memory to check decoding of unknown fields,
 * actions with no class of their own, and broken or oversized input. Each case writes with
 * OutputLengthData, passes the bytes through packet, and decodes with MapACK, whose mapping call
 * returns the typed packet.
 */
package evribex.sms.client.somp.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

import evribex.sms.client.ProtocolException;
import evribex.sms.client.somp.InputLengthData;
import evribex.sms.client.somp.OutputLengthData;

public class CodecTest {

	/**
	 * Serializes out to bytes and reads them into a buffer of inputSize bytes; the last case shows
	 * that a packet over that limit fails here with an IOException, before any decoding.
	 */
	private static InputLengthData packet(OutputLengthData out, int inputSize) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		out.write(bytes);
		InputLengthData in = new InputLengthData(inputSize);
		in.read(new ByteArrayInputStream(bytes.toByteArray()));
		return in;
	}

	@Test
	public void unknownFieldsAreSkippedAndActionsWithoutClassMapToMapACK() throws Exception {
		OutputLengthData out = new OutputLengthData(512);
		out.cleanup();
		SmsMTACK ack = new SmsMTACK();
		ack.setSequence(7);
		ack.setMessageID(-3);
		ack.write(out);
		// Appends a field with tag 99 after the ack's own fields; the asserts below show it is
		// skipped and sequence and messageID still decode.
		out.write(99, "from a newer gateway");
		MapACK mack = new MapACK();
		mack.read(packet(out, 512));
		SmsMTACK read = (SmsMTACK) mack.mapping();
		assertEquals(7, read.getSequence());
		assertEquals(-3, read.getMessageID());

		out.cleanup();
		new BaseData(238).write(out);
		mack = new MapACK();
		mack.read(packet(out, 512));
		// When action 238 has no class, mapping returns the MapACK itself.
		assertSame(mack, mack.mapping());
		assertEquals(238, mack.getAction());
	}

	@Test
	public void codecErrors() throws Exception {
		OutputLengthData out = new OutputLengthData(32);
		out.cleanup();
		SmsMTREQ mt = new SmsMTREQ();
		mt.setContent(new byte[40]);
		try {
			mt.write(out);
			fail("overflow");
		} catch (ProtocolException expected) {
		}

		out.cleanup();
		out.writeLength(132);
		out.writeTag(2);
		out.writeLength(5); // a field longer than the packet
		out.write((byte) 1);
		MapACK mack = new MapACK();
		mack.read(packet(out, 512));
		try {
			// The truncated field passes read and is only caught when mapping decodes it, as a
			// ProtocolException.
			mack.mapping();
			fail("out of boundary");
		} catch (ProtocolException expected) {
			assertEquals("long: out of boundary", expected.getMessage());
		}

		out = new OutputLengthData(1024);
		out.cleanup();
		out.write(2, new byte[600]);
		try {
			packet(out, 512); // the client's limit for one packet
			fail("bad package length");
		} catch (IOException expected) {
			assertEquals("bad package length", expected.getMessage());
		}
	}
}
