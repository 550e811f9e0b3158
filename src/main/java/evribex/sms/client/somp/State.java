package evribex.sms.client.somp;

import evribex.sms.client.impl.WorkThread;

/**
 * 通道状态；SompClient 以它作锁。
 */
final class State {
	// 其它线程不加锁读取。
	volatile boolean isBound = false;

	// 接收数据包的工作线程，未绑定时为 null。
	WorkThread engineThread = null;
}
