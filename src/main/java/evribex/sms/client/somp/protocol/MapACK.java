/*
 * Decodes an incoming packet in two steps. read takes the action code and keeps the stream;
 * mapping then creates the class for that code and lets it read the remaining fields. read must
 * come first, because mapping reads from the stream that read stored.
 */
package evribex.sms.client.somp.protocol;

import evribex.sms.client.ProtocolException;
import evribex.sms.client.somp.InputLengthData;

/**
 * 读任意数据包，再按动作码映射成对应的包对象。
 */
public class MapACK extends BaseData {
	private InputLengthData data;

	public MapACK() {
		super(0);
	}

	public void read(InputLengthData data) throws ProtocolException {
		action = data.readLength();
		this.data = data;
	}

	// 没有对应类的动作（如 HALT）返回自身。
	public BaseData mapping() throws ProtocolException {
		BaseData bd;
		switch (action) {
			case 1: bd = new BindREQ(); break;
			case 2: bd = new HeartbeatREQ(); break;
			case 4: bd = new SmsMTREQ(); break;
			case 5: bd = new SmsMOREQ(); break;
			case 7: bd = new AccountREQ(); break;
			case 8: bd = new SmsDRREQ(); break;
			case 14: bd = new TermREQ(); break;
			case 129: bd = new BindACK(); break;
			case 130: bd = new HeartbeatACK(); break;
			case 132: bd = new SmsMTACK(); break;
			case 133: bd = new SmsMOACK(); break;
			case 135: bd = new AccountACK(); break;
			case 136: bd = new SmsDRACK(); break;
			case 142: bd = new TermACK(); break;
			default: bd = this;
		}
		// The fields go into the new object, so it is the returned packet that carries the
		// sequence and values. For an unknown code this MapACK keeps only the sequence.
		bd.readFields(data);
		return bd;
	}
}
