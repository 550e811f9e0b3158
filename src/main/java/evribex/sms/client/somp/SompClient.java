/*
 * Client for a gateway that speaks length-prefixed tagged packets over one TCP socket. checkBound
 * connects, sends a signed bind request, follows redirects, then starts an engine thread. That
 * thread's process loop answers heartbeats, mobile-originated messages and delivery reports, and
 * matches send acknowledgements to pending window entries by sequence. With callback isolation on,
 * received packets are queued and a second thread hands them to the listener. Senders and the
 * engine share the socket streams, the output buffer and the sequence counter. When the loop ends,
 * doWork tears down and returns unacknowledged asynchronous requests to the listener.
 */
package evribex.sms.client.somp;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import evribex.sms.client.AccountReq;
import evribex.sms.client.ProtocolException;
import evribex.sms.client.RecoverableProtocolException;
import evribex.sms.client.SmsMTReq;
import evribex.sms.client.SmsMTRsp;
import evribex.sms.client.impl.AbstractClient;
import evribex.sms.client.impl.ExternalCaller;
import evribex.sms.client.impl.FifoQueue;
import evribex.sms.client.impl.Trap;
import evribex.sms.client.impl.WorkThread;
import evribex.sms.client.somp.protocol.AccountACK;
import evribex.sms.client.somp.protocol.AccountREQ;
import evribex.sms.client.somp.protocol.BaseData;
import evribex.sms.client.somp.protocol.BindACK;
import evribex.sms.client.somp.protocol.BindREQ;
import evribex.sms.client.somp.protocol.HeartbeatACK;
import evribex.sms.client.somp.protocol.HeartbeatREQ;
import evribex.sms.client.somp.protocol.MapACK;
import evribex.sms.client.somp.protocol.SmsDRACK;
import evribex.sms.client.somp.protocol.SmsDRREQ;
import evribex.sms.client.somp.protocol.SmsMOACK;
import evribex.sms.client.somp.protocol.SmsMOREQ;
import evribex.sms.client.somp.protocol.SmsMTACK;
import evribex.sms.client.somp.protocol.SmsMTREQ;
import evribex.sms.client.somp.protocol.TermACK;
import evribex.sms.client.somp.protocol.TermREQ;

/**
 * Somp协议短信网关客户端的定义。
 */
public final class SompClient extends AbstractClient {

	private static final Log log = LogFactory.getLog(SompClient.class);

	/**
	 * Shared placeholder that send returns in asynchronous mode; the real acknowledgement reaches
	 * the listener later.
	 */
	private static SmsMTRsp DUMMY_SMSMTACK = new SmsMTACK();

	// 当前通道状态。
	private State state = new State();

	// 底层连接句柄。
	private InputStream input = null;
	private OutputStream output = null;
	private Socket socket = null;

	/**
	 * Incoming packets are limited by the 512-byte idata buffer, and a larger one raises a bad
	 * length error that ends the connection.
	 */
	private OutputLengthData odata = new OutputLengthData(1024 * 24);
	private InputLengthData idata = new InputLengthData(512);
	/**
	 * Sequence source for bind, heartbeat and send requests, drawn from user threads and the
	 * engine thread alike.
	 */
	private AtomicLong seq = new AtomicLong(0);

	private ExternalCaller externalCaller = null;

	private FifoQueue responseQueue = new FifoQueue();
	private WorkThread responseCaller;

	// 建立对象组件。
	public Object createReq(Class reqClass) {
		// send accepts only the SmsMTREQ made here.
		if (reqClass == null) throw new IllegalArgumentException();
		if (reqClass.equals(SmsMTReq.class))
			return new SmsMTREQ();
		if (reqClass.equals(AccountReq.class)) return new AccountREQ();
		throw new IllegalArgumentException("invalid " + reqClass);
	}
	public Object createRsp(Class rspClass) {
		throw new IllegalArgumentException("invalid " + rspClass);
	}

	/**
	 * 构造函数。
	 */
	public SompClient() {
		externalCaller = new ExternalCaller("somp-client-inspector.txt");

	}

	/**
	 * 接受服务器通道并工作（长连接）。
	 */
	private void doWork(WorkThread thread) {
		// Started before processing so queued packets are delivered while the loop runs.
		responseCaller = new WorkThread() {
			public void work() {
				doCallback(this);
			}
		};
		responseCaller.start("somp-caller");
		try {
			process(thread);
		} catch (Exception ex) {
			log.debug(null, ex);
		}
		// Teardown order: stop the engine flag, close the socket and return pending requests, stop
		// the callback thread and drop what is still queued, then clear the bound state so a later
		// checkBound can bind again.
		state.engineThread.setWork(false);
		cleanup();
		thread.interrupted();
		responseCaller.stop();
		responseQueue.clear();
		synchronized (state) {
			state.isBound = false;
			state.engineThread = null;
		}
	}

	private void isolationCallback(BaseData bd) {
		// Exceptions are logged so one failing listener call does not stop delivery of later
		// packets.
		try {
			switch (bd.getAction()) {
				case 5: // SMS_MO_REQ
					log.debug("call [SMS_MO_REQ]");
					SmsMOREQ smomor = (SmsMOREQ) bd;
					SmsMOACK smomoa = new SmsMOACK();
					smomoa.setSequence(smomor.getSequence());
					listener.onSmsMO(smomor, smomoa);
					break;

				case 8: // SMS_DR_REQ
					log.debug("call [SMS_DR_REQ]");
					SmsDRREQ smrr = (SmsDRREQ) bd;
					SmsDRACK smra = new SmsDRACK();
					smra.setSequence(smrr.getSequence());
					listener.onSmsDR(smrr, smra);
					break;

				case 132: // SMS_MT_ACK
					log.debug("call [SMS_MT_ACK]");
					SmsMTACK mtack = (SmsMTACK) bd;
					Trap m = (Trap) window.remove(new Long(mtack.getSequence()));
					if (m == null) break;
					if (m.release(mtack)) {
						log.debug("fire ok");
						break;
					}
					listener.onSmsMTRsp(m.data, mtack);
					break;

				case 135: // ACCOUNT_ACK
					log.debug("call [ACCOUNT_ACK]");
					AccountACK acctack = (AccountACK) bd;
					listener.onAccountRsp(null, acctack);
					break;
			}
		} catch (Exception ex) {
			log.warn(null, ex);
		}
	}

	/**
	 * 回调用户方法（一般是回应事件）。
	 */
	private void doCallback(WorkThread thread) {
		// 循环执行。
		while (thread.isWork()) {
			// The 30-second wait bounds how long the thread takes to notice it was stopped.
			BaseData bd = (BaseData) responseQueue
					.removeFirst(30000L); // 等待30秒。
			if (bd == null) continue;
			isolationCallback(bd);
		}

		// 回调里面还存留一些结束数据，处理完这些数据后结束回调线程。
		for (BaseData bd = (BaseData) responseQueue.removeFirst(0); bd != null; bd = (BaseData) responseQueue
				.removeFirst(0))
			isolationCallback(bd);

	}

	/**
	 * 结束资源。
	 */
	private void cleanup() {
		closeSocket();
		// Only asynchronous entries with data go back; each SmsMTReq gets its retry count raised,
		// which validating later checks against the limit of 3.
		Collection coll = window.removeAll();
		ArrayList arr = new ArrayList();
		try {
			for (Iterator itr = coll.iterator(); itr.hasNext();) {
				Trap m = (Trap) itr.next();
				if (m.data != null && !m.sync) {
					if (m.data instanceof SmsMTReq) {
						SmsMTReq sm = (SmsMTReq) m.data;
						sm.setRetries(sm.getRetries() + 1);
					}
					arr.add(m.data);
				}
			}
		} catch (Exception ex) {
			log.debug("cleanup", ex);
		}
		listener.onUnbound(arr);
		idata.cleanup();
		odata.cleanup();
	}

	/**
	 * 当空闲时调用这个方法。
	 */
	private boolean onIdle(long idles) throws Exception {
		// A non-positive period disables heartbeats. idles runs from the last complete packet, so
		// once past the period a heartbeat goes out at every 2-second socket timeout until some
		// packet arrives.
		if (super.getHeartbeatPeriod() <= 0) return true;
		// 检查空闲时间。
		if (idles > super.getHeartbeatPeriod()) {
			log.debug("send [HEARTBEAT_REQ]");
			HeartbeatREQ hbr = new HeartbeatREQ();
			hbr.setSequence(seq.getAndIncrement());
			sendData(output, hbr);
		}

		return true;
	}

	private boolean enqueue(BaseData bd) {
		// Queues the packet for the callback thread when isolation is on; false tells the caller
		// to invoke the listener itself.
		if (super.isCallbackIsolation()) {
			int size = responseQueue.addLast(bd);
			if (size >= super.getWarningSize()) log
					.warn("The size of callback buffer is large than the warning line! "
							+ size);

			return true;
		}
		return false;
	}

	/**
	 * 处理数据包。
	 */
	private void process(WorkThread thread) throws Exception {
		long threadStart = System.currentTimeMillis();
		long idleStart = threadStart;
		BaseData bd;
		// Discards what waitingBindACK left so the first read starts a new header.
		idata.cleanup();
		while (thread.isWork()) {
			log.debug("enter process loop");
			try {
				// A partial packet loops back for more; the 2-second socket timeout arrives as
				// InterruptedIOException and drives the idle checks.
				if (!idata.read(input)) continue;
			} catch (InterruptedIOException iioe) {
				// Past the idle timeout the loop returns and doWork disconnects.
				long idles = System.currentTimeMillis() - idleStart;
				if (super.getIdleTimeout() > 0
						&& idles > super.getIdleTimeout()) return;
				if (!onIdle(idles)) return;
				continue;
			}
			MapACK mack = new MapACK();
			// Parse errors propagate out of process and end the connection like any other
			// exception.
			mack.read(idata);
			bd = mack.mapping();
			switch (bd.getAction()) {
				case 130: // HEARTBEAT_ACK
					log.debug("receive [HEARTBEAT_ACK]");
					break;

				case 2: // HEARTBEAT_REQ
					log.debug("receive [HEARTBEAT_REQ]");
					HeartbeatREQ hbreq = (HeartbeatREQ) bd;
					HeartbeatACK hback = new HeartbeatACK();
					hback.setSequence(hbreq.getSequence());
					sendData(output, hback);
					break;

				case 5: // SMS_MO_REQ
					log.debug("receive [SMS_MO_REQ]");
					SmsMOREQ smomor = (SmsMOREQ) bd;
					SmsMOACK smomoa = new SmsMOACK();
					smomoa.setSequence(smomor.getSequence());
					// The acknowledgement is sent after the listener returns, or at once when the
					// packet was queued.
					if (!enqueue(bd)) listener.onSmsMO(smomor, smomoa);

					sendData(output, smomoa);
					break;

				case 8: // SMS_DR_REQ
					log.debug("receive [SMS_DR_REQ]");
					SmsDRREQ smrr = (SmsDRREQ) bd;
					SmsDRACK smra = new SmsDRACK();
					smra.setSequence(smrr.getSequence());
					if (!enqueue(bd)) listener.onSmsDR(smrr, smra);

					sendData(output, smra);
					break;

				case 132: // SMS_MT_ACK
					log.debug("receive [SMS_MT_ACK]");
					if (!enqueue(bd)) {
						SmsMTACK mtack = (SmsMTACK) bd;
						Trap m = (Trap) window.remove(new Long(mtack
								.getSequence()));
						if (m == null) break;
						if (m.release(mtack)) {
							log.debug("fire ok");
							break;
						}
						listener.onSmsMTRsp(m.data, mtack);
					}
					break;

				case 135: // ACCOUNT_ACK
					log.debug("receive [ACCOUNT_ACK]");
					AccountACK acctack = (AccountACK) bd;
					listener.onAccountRsp(null, acctack);
					break;

				// These cases and any unknown action return, ending the loop so doWork tears the
				// connection down.
				case 142: // TERM_ACK
					log.debug("receive [TERM_ACK]");
					return;

				case 14: // TERM_REQ
					log.debug("receive [TERM_REQ]");
					TermREQ term = (TermREQ) bd;
					TermACK termack = new TermACK();
					termack.setSequence(term.getSequence());
					listener.onTerm(term, termack);
					sendData(output, termack);
					return;

				case 238: // HALT
					log.debug("receive [HALT]");
					return;

				default:
					if (log.isDebugEnabled())
						log.debug("receive [" + bd.getAction() + "]");
					return;
			}
			// Breaks inside the switch, including an acknowledgement with no pending entry, also
			// reach this reset.
			idata.cleanup();
			idleStart = System.currentTimeMillis();
		}
	}

	/**
	 * 验证数据的有效性。
	 */
	private void validating(SmsMTReq mt) {
		// Rejects requests that came back through onUnbound too often.
		if (mt.getRetries() > 3)
			throw new IllegalArgumentException("retry large 3 times");
		if (mt.getContent() == null || mt.getContent().length == 0)
			throw new IllegalArgumentException("content is null");
		if (mt.getDestAddr() == null)
			throw new IllegalArgumentException("dest-Addr is null");
	}

	/**
	 * 绑定通道。
	 */
	public boolean bind() {
		return checkBound();
	}

	/**
	 * 发送短信或者账号请求。
	 */
	public void sendReq(Object req) throws Exception {
		// Sends the object as is, with no sequence assignment or window tracking.
		if (!state.isBound) throw new Exception("not bound");
		// 判断对象类别。
		if (req instanceof BaseData) {
			sendData(output, (BaseData) req);
		} else
			throw new ProtocolException("invalid object");
	}

	/**
	 * 发送短信请求。
	 */
	public SmsMTRsp send(SmsMTReq sm, Object data)
			throws RecoverableProtocolException {
		if (sm == null || !(sm instanceof SmsMTREQ))
			throw new IllegalArgumentException();
		// Waits up to the window timeout for room among pending requests; the caller can retry on
		// this exception.
		if (!window.available(super.getWindowTimeout()))
			throw new RecoverableProtocolException(
					"send buffer full, retry later");

		SmsMTREQ mt = (SmsMTREQ) sm;
		externalCaller.invoke("modify", new Object[] { mt, data });

		validating(mt);
		if (!checkBound()) {
			log.error("bind fail");
			return null;
		}

		// 分配序列号。
		mt.setSequence(seq.getAndIncrement());

		// The pending entry carries the caller's data, or the request itself, which is what
		// onSmsMTRsp and onUnbound receive.
		if (data == null) data = sm;

		// 放入发送窗口，等待回应。
		Trap m = new Trap();
		m.data = data;
		// Registered before sending so an acknowledgement the engine reads right after the write
		// finds its entry.
		window.put(new Long(mt.getSequence()), m);

		m.sync = (super.getSendTimeout() > 0);

		try {
			sendData(output, mt);
		} catch (Exception ex) {
			log.error("send " + data, ex);
			// Stopping the engine makes doWork hand pending asynchronous requests back through
			// onUnbound.
			close();
			return null;
		}
		if (super.getSendTimeout() <= 0) {
			// 异步发送状态。
			return DUMMY_SMSMTACK;
		}

		// 同步发送状态，这里要阻塞。（要等到反馈），带超时设置。
		SmsMTRsp smma = (SmsMTRsp) m.acquire(getSendTimeout());
		if (smma == null) {
			log.warn("send timeout(no response): " + mt);
		}
		return smma;
	}

	/**
	 * 关闭socket连接。
	 */
	private void closeSocket() {
		if (input != null)
			try {
				input.close();
			} catch (Throwable thr) {
			}
		input = null;
		if (output != null)
			try {
				output.close();
			} catch (Throwable thr) {
			}
		output = null;
		if (socket != null)
			try {
				socket.close();
			} catch (Throwable thr) {
			}
		socket = null;
	}

	/**
	 * 检查和服务器建立连接。
	 * 
	 * @return true表示已经建立通道，允许发送/接受数据。
	 */
	private boolean checkBound() {
		// Fast path without the lock; the synchronized block claims the engine thread slot, so a
		// concurrent binder gets IllegalStateException instead of opening a second socket.
		if (state.isBound) return true;
		synchronized (state) {
			if (state.engineThread != null)
				throw new IllegalStateException(
						"binding procedure can not be re-entrant! please call later");
			state.engineThread = new WorkThread() {
				public void work() throws Exception {
					doWork(this);
				}
			};
		}
		if (doBinding()) {
			state.isBound = true;
			state.engineThread.start("somp-client");
			return true;
		}
		// Releasing the slot lets a later call try again.
		state.engineThread = null;
		return false;
	}

	private boolean doBinding() {
		try {
			boolean gotcha = false;
			int redirects = 0;
			BindACK bind = null;
			// At most nine attempts; result 2 switches to any address and port the server supplies
			// and retries, and if the ninth still redirects the result check below fails.
			while (!gotcha && redirects < 9) {
				listener.onBinding();
				socket = new Socket();
				// This read timeout also paces waitingBindACK and the engine loop's idle checks,
				// since the same socket is kept.
				socket.setSoTimeout(2000);
				SocketAddress sa = new InetSocketAddress(InetAddress
						.getByName(getServerAddress()), super.getPort());
				socket.connect(sa, (int) super.getConnectTimeout());
				input = socket.getInputStream();
				output = socket.getOutputStream();
				if (input == null || output == null)
					throw new Exception("can't get socket stream");

				BindREQ pckbind = new BindREQ();
				pckbind.setUsername(super.getUsername());
				pckbind.setTimestamp(System.currentTimeMillis());
				pckbind.setSequence(seq.getAndIncrement());
				pckbind.setDigest(digest(super.getUsername(), super
						.getPassword(), pckbind.getTimestamp()));
				sendData(output, pckbind);
				bind = waitingBindACK(input, super.getBindTimeout());
				listener.onBound(bind.getResult());
				if (bind.getResult() == 2) { // 重定向
					redirects++;
					if (bind.getLodging() != null)
						super.setServerAddress(bind.getLodging());
					if (bind.getLodgingPort() > 0)
						super.setPort(bind.getLodgingPort());
					closeSocket();
				} else {
					gotcha = true;
				}
			}
			// Only result 0 counts as bound; any exception closes the socket and reports false.
			if (bind.getResult() != 0)
				throw new Exception("bind result: " + bind.getResult());
		} catch (Exception ex) {
			log.error("doBinding", ex);
			closeSocket();
			return false;
		}
		return true;
	}

	/**
	 * 关闭短信网关。
	 */
	public void close() {
		// Only stops the engine thread; socket closing and cleanup happen in doWork.
		if (state.engineThread != null){
			state.engineThread.stop();
		}
	}

	/**
	 * 建立签名。
	 */
	private static byte[] digest(String clientID, String password, long timestamp) {
		try {
			// MD5 over username bytes, password bytes if present, and the timestamp as 8
			// big-endian bytes, so timestamp 1 adds 00 00 00 00 00 00 00 01; null if hashing
			// fails.
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(clientID.getBytes());
			if (password != null) md.update(password.getBytes());
			byte[] stamp = new byte[8]; // as a long
			for (int i = 7; i >= 0; i--) {
				stamp[i] = (byte) (timestamp & 0xFF);
				timestamp >>>= 8;
			}
			md.update(stamp);
			return md.digest();
		} catch (Throwable thr) {
			log.fatal("digest", thr);
			return null;
		}
	}

	/**
	 * 写一个包对象。
	 */
	private void sendData(OutputStream output, BaseData data) throws Exception {
		// Locked because user threads and the engine thread share one output buffer and stream.
		synchronized (odata) {
			odata.cleanup();
			data.write(odata);
			odata.write(output);
			output.flush();
		}
	}

	/**
	 * 等待socket中的绑定回应。
	 */
	private BindACK waitingBindACK(InputStream input, long max) throws Exception {
		// Elapsed time is checked after each 2-second poll, so with max 5000 the wait ends after
		// about 6 s; a first packet that is not a bind acknowledgement fails the cast, which
		// doBinding treats as a bind failure.
		idata.cleanup();
		long start = System.currentTimeMillis();
		while (true) {
			try {
				if (idata.read(input)) {
					MapACK mack = new MapACK();
					mack.read(idata);
					return (BindACK) mack.mapping();
				}
			} catch (SocketTimeoutException ex) {
			}
			long here = System.currentTimeMillis();
			if (here - start >= max) break;
		}
		throw new SompProtocolException("bind-ack timeout");
	}

	public boolean isBound() {
		return state.isBound;
	}

}
