/*
 * Drives the SOMP client through the SmsClient interface against an in-process SompGateway,
 * started fresh on a free port for each test with one account. Each test watches two sides. The
 * Events listener queues every callback with its thread name, and gateway.received holds every
 * packet the gateway decoded, which took searches by action code. Both lookups wait up to fifteen
 * seconds and drop entries that don't match, so a test must ask for events in the order they
 * happen. Gateway fields such as delay, redirectHost and command steer its answers.
 */
package evribex.sms.client.somp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import evribex.sms.client.AccountReq;
import evribex.sms.client.AccountRsp;
import evribex.sms.client.ProtocolException;
import evribex.sms.client.ProtocolFactory;
import evribex.sms.client.RecoverableProtocolException;
import evribex.sms.client.SmsClient;
import evribex.sms.client.SmsDRReq;
import evribex.sms.client.SmsDRRsp;
import evribex.sms.client.SmsEventListener;
import evribex.sms.client.SmsMOReq;
import evribex.sms.client.SmsMORsp;
import evribex.sms.client.SmsMTReq;
import evribex.sms.client.SmsMTRsp;
import evribex.sms.client.impl.Trap;
import evribex.sms.client.somp.protocol.BaseData;
import evribex.sms.client.somp.protocol.SmsMTREQ;
import gateway.SompGateway;

/**
 * The jobs of the client, each as a caller does it, against the gateway stand-in.
 */
public class SompClientTest {
	private SompGateway gateway;
	private final Events events = new Events();

	@Before
	public void startGateway() throws Exception {
		// Port 0 lets the system choose a free port, which client() reads back through getPort.
		gateway = new SompGateway("127.0.0.1", 0);
		// client() binds with this pair; the tests that set any other password expect the bind to
		// be refused.
		gateway.accounts.put("demo", "secret");
	}

	@After
	public void stopGateway() throws Exception {
		gateway.close();
	}

	private SmsClient client(SmsEventListener listener) {
		SmsClient client = ProtocolFactory.getFactory().getClient("SOMP");
		client.setServerAddress("127.0.0.1");
		client.setPort(gateway.getPort());
		client.setUsername("demo");
		client.setPassword("secret");
		client.setListener(listener);
		return client;
	}

	private static SmsMTReq mt(SmsClient client, String dest) {
		SmsMTReq mt = (SmsMTReq) client.createReq(SmsMTReq.class);
		mt.setDestAddr(dest);
		mt.setMessage("hello");
		return mt;
	}

	/**
	 * Returns the first received packet with this action code and discards the ones before it. The
	 * deadline covers the whole search, not each poll.
	 */
	private BaseData took(int action) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		for (BaseData bd; (bd = (BaseData) gateway.received.poll(end - System.currentTimeMillis(),
				TimeUnit.MILLISECONDS)) != null;)
			if (bd.getAction() == action) return bd;
		throw new AssertionError("the gateway took no action " + action);
	}

	@Test
	public void factoryGivesSompClientsOnly() {
		assertTrue(ProtocolFactory.getFactory().getClient("SOMP") instanceof SompClient);
		// Lower-case "somp" is accepted as well; the other name shown is refused.
		assertTrue(ProtocolFactory.getFactory().getClient("somp") instanceof SompClient);
		assertThrows(IllegalArgumentException.class, () -> ProtocolFactory.getFactory().getClient("SMPP"));
	}

	@Test
	public void settingsAndTheirFloors() {
		SmsClient client = ProtocolFactory.getFactory().getClient("SOMP");
		// Unset username, password and address throw instead of returning null, while the port
		// defaults to 8088.
		assertThrows(RuntimeException.class, client::getUsername);
		assertThrows(RuntimeException.class, client::getPassword);
		assertThrows(RuntimeException.class, client::getServerAddress);
		assertEquals(8088, client.getPort());
		// Values below each minimum are replaced: a send timeout of 300 becomes 1000, a window
		// timeout of 1999 becomes 30000, and a heartbeat of 9999 becomes 45000, while 10000 is
		// kept.
		client.setSendTimeout(300);
		assertEquals(1000, client.getSendTimeout());
		client.setWindowTimeout(1999);
		assertEquals(30000, client.getWindowTimeout());
		client.setHeartbeatPeriod(9999);
		assertEquals(45000, client.getHeartbeatPeriod());
		client.setHeartbeatPeriod(10000);
		assertEquals(10000, client.getHeartbeatPeriod());
	}

	@Test
	public void bindIsCheckedByTheGateway() throws Exception {
		SmsClient client = client(events);
		assertTrue(client.bind());
		assertTrue(client.isBound());
		events.next("onBinding");
		// Result 0 means the gateway accepted the credentials.
		assertEquals(0, events.next("onBound")[2]);
	}

	@Test
	public void bindFailures() throws Exception {
		SmsClient client = client(events);
		client.setPassword("wrong");
		assertFalse(client.bind());
		assertFalse(client.isBound());
		// A refused password still fires onBound, with result 1, and bind returns false instead of
		// throwing.
		assertEquals(1, events.next("onBound")[2]);

		// This socket accepts connections but never answers, so bind must give up after the 1000
		// ms bind timeout.
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		client = client(events);
		client.setPort(silent.getLocalPort());
		client.setBindTimeout(1000);
		assertFalse(client.bind());
		silent.close();
		assertFalse(client.bind()); // nothing listening
	}

	@Test
	public void bindFollowsRedirectsUpToNine() throws Exception {
		SompGateway lodging = new SompGateway("127.0.0.1", 0);
		lodging.accounts.put("demo", "secret");
		gateway.redirectHost = "127.0.0.1";
		gateway.redirectPort = lodging.getPort();
		SmsClient client = client(events);
		assertTrue(client.bind());
		// After a redirect the client keeps the new address and port. onBound fires twice: 2 for
		// the redirect, then 0 at the second gateway.
		assertEquals(lodging.getPort(), client.getPort());
		assertEquals("127.0.0.1", client.getServerAddress());
		assertEquals(2, events.next("onBound")[2]);
		assertEquals(0, events.next("onBound")[2]);
		lodging.close();

		// A redirect to the gateway itself loops forever. The client sends exactly nine bind
		// requests, then stops and returns false.
		gateway.redirectPort = gateway.getPort();
		gateway.received.clear();
		assertFalse(client(events).bind());
		for (int i = 0; i < 9; i++) took(1);
		assertNull(gateway.received.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void asynchronousSendAnswersThroughTheListener() throws Exception {
		// A one second delay holds back every response the gateway sends in this test.
		gateway.delay = 1000;
		SmsClient client = client(events);
		SmsMTReq first = mt(client, "13800000000"), second = mt(client, "13900000000");
		first.setWay("fast");
		assertNotNull(client.send(first, "first"));
		assertNotNull(client.send(second, null));
		// When both sends have returned, only onBinding and onBound are expected in the queue.
		assertTrue(events.queue.toString(), events.queue.size() == 2); // onBinding, onBound

		Object[] e = events.next("onSmsMTRsp");
		SmsMTRsp rsp = (SmsMTRsp) e[3];
		// A non-null ack is passed back as given. With a null ack, the request itself reaches the
		// listener, as the assertSame on second shows.
		assertEquals("first", e[2]);
		assertEquals(1, rsp.getMessageID());
		assertEquals(0, rsp.getResult());
		assertEquals("fast", rsp.getWay());
		e = events.next("onSmsMTRsp");
		assertSame(second, e[2]);
		assertEquals(2, ((SmsMTRsp) e[3]).getMessageID());
		// A request with no way set gets "gateway" as the way in its response.
		assertEquals("gateway", ((SmsMTRsp) e[3]).getWay());
	}

	@Test
	public void synchronousSendReturnsTheResponseOrNull() throws Exception {
		SmsClient client = client(events);
		client.setSendTimeout(1000);
		SmsMTRsp rsp = client.send(mt(client, "13800000000"), null);
		assertEquals(1, rsp.getMessageID());
		// The 2500 ms delay exceeds the 1000 ms send timeout, so send returns null instead of
		// throwing.
		gateway.delay = 2500;
		assertNull(client.send(mt(client, "13800000000"), null));

		// a response that comes before the sender waits is returned at once
		Trap trap = new Trap();
		trap.sync = true;
		trap.release(rsp);
		long start = System.currentTimeMillis();
		assertSame(rsp, trap.acquire(5000));
		// The value released before acquire must come back well within the 5000 ms limit.
		assertTrue(System.currentTimeMillis() - start < 1000);
	}

	@Test
	public void sendBindsFirst() throws Exception {
		SmsClient client = client(events);
		// send binds on demand, so no explicit bind call is needed.
		assertNotNull(client.send(mt(client, "13800000000"), null));
		assertTrue(client.isBound());
		client = client(events);
		client.setPassword("wrong");
		// When that on-demand bind is refused, send returns null instead of throwing.
		assertNull(client.send(mt(client, "13800000000"), null));
	}

	@Test
	public void sendChecksItsRequest() {
		final SmsClient client = client(events);
		final SmsMTReq empty = mt(client, "13800000000");
		// Each request below is invalid: empty content, no destination, four retries, and a
		// request this client did not create. All of them throw IllegalArgumentException before
		// any bind, so isBound stays false.
		empty.setContent(new byte[0]);
		final SmsMTReq retried = mt(client, "13800000000");
		retried.setRetries(4);
		// The proxy implements SmsMTReq but is not one of the client's own request objects, so
		// send refuses it.
		final SmsMTReq foreign = (SmsMTReq) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { SmsMTReq.class }, (proxy, method, args) -> null);
		assertThrows(IllegalArgumentException.class, () -> client.send(empty, null));
		assertThrows(IllegalArgumentException.class, () -> client.send(mt(client, null), null));
		assertThrows(IllegalArgumentException.class, () -> client.send(retried, null));
		assertThrows(IllegalArgumentException.class, () -> client.send(foreign, null));
		assertFalse(client.isBound());
	}

	@Test
	public void slidingWindowWaitsThenRefuses() throws Exception {
		// Responses take 3000 ms, longer than the 2000 ms window wait. The third send finds both
		// slots taken and gives up after about two seconds with a recoverable exception.
		gateway.delay = 3000;
		SmsClient client = client(events);
		client.setWindowSize(2);
		client.setWindowTimeout(2000);
		client.send(mt(client, "1"), null);
		client.send(mt(client, "2"), null);
		long start = System.currentTimeMillis();
		assertThrows(RecoverableProtocolException.class, () -> client.send(mt(client, "3"), null));
		// 1900 rather than 2000 leaves room for timer granularity.
		assertTrue(System.currentTimeMillis() - start >= 1900);
		// the responses free the window within the next wait
		assertNotNull(client.send(mt(client, "3"), null));
	}

	@Test
	public void everyRequestSetterReachesTheGateway() throws Exception {
		SmsClient client = client(events);
		assertTrue(client.createReq(AccountReq.class) instanceof AccountReq);
		// Both factory methods refuse SmsMTRsp.
		assertThrows(IllegalArgumentException.class, () -> client.createReq(SmsMTRsp.class));
		assertThrows(IllegalArgumentException.class, () -> client.createRsp(SmsMTRsp.class));

		SmsMTReq gbk = (SmsMTReq) client.createReq(SmsMTReq.class);
		gbk.setCatalogue(77);
		// Coding 15 is set before setMessage, so the text is encoded as GBK.
		gbk.setDataCoding(15);
		gbk.setMessage("你好");
		gbk.setProtocolID(1);
		gbk.setEsmClass(64);
		gbk.setRegisteredDelivery(8);
		gbk.setRetries(2);
		gbk.setDestAddr("13800000000");
		gbk.setSourceAddr("10086");
		gbk.setModule("billing");
		gbk.setWay("fast");
		// Dates pass through the offset on write and on read. The asserts below expect the same
		// milliseconds back from both the long setters and the Date setters.
		gbk.setExpireDate(1893456000000L);
		gbk.setScheduleDate(946684800123L);
		SmsMTReq ucs2 = mt(client, "13900000000");
		ucs2.setDataCoding(8);
		ucs2.setMessage("你好");
		ucs2.setExpireDate(new Date(1893456000000L));
		ucs2.setScheduleDate(new Date(1700000000000L));
		client.send(gbk, null);
		client.send(ucs2, null);

		// Requests reach the gateway in send order, so the first action-4 packet is gbk.
		SmsMTREQ got = (SmsMTREQ) took(4);
		assertEquals(77, got.getCatalogue());
		assertEquals(15, got.getDataCoding());
		assertArrayEquals("你好".getBytes("GBK"), got.getContent());
		assertEquals(1, got.getProtocolID());
		assertEquals(64, got.getEsmClass());
		assertEquals(8, got.getRegisteredDelivery());
		assertEquals(2, got.getRetries());
		assertEquals("13800000000", got.getDestAddr());
		assertEquals("10086", got.getSourceAddr());
		assertEquals("billing", got.getModule());
		assertEquals("fast", got.getWay());
		assertEquals(1893456000000L, got.getExpireDate());
		assertEquals(946684800123L, got.getScheduleDate());
		got = (SmsMTREQ) took(4);
		assertArrayEquals("你好".getBytes("UTF-16BE"), got.getContent());
		assertEquals(1893456000000L, got.getExpireDate());
		assertEquals(1700000000000L, got.getScheduleDate());
		// With no coding set, setMessage uses ISO-8859-1.
		assertArrayEquals("hello".getBytes("ISO-8859-1"), mt(client, "1").getContent());
	}

	@Test
	public void accountRequestBringsTheAccountsFigures() throws Exception {
		SmsClient client = client(events);
		// Unlike send, sendReq does not bind on demand; before any bind it throws with the message
		// "not bound".
		Exception notBound = assertThrows(Exception.class,
				() -> client.sendReq(client.createReq(AccountReq.class)));
		assertEquals("not bound", notBound.getMessage());
		// This send binds the client and gives the account one accepted message, which the
		// information text then reports.
		client.send(mt(client, "13800000000"), null);
		client.sendReq(client.createReq(AccountReq.class));
		Object[] e = events.next("onAccountRsp");
		// onAccountRsp receives a null request here.
		assertNull(e[2]);
		assertEquals("account demo: 1 MT accepted", ((AccountRsp) e[3]).getInformation());
		// An object that is not a request of this client is refused with a ProtocolException.
		assertThrows(ProtocolException.class, () -> client.sendReq("account please"));
	}

	@Test
	public void incomingMessageReachesTheListenerAndIsAnswered() throws Exception {
		client(events).bind();
		// The gateway's mo command takes the source, the destination and then the text; the test
		// expects coding 8, read as UTF-16BE.
		gateway.command("mo 13800000000 10086 hello there");
		SmsMOReq mo = (SmsMOReq) events.next("onSmsMO")[2];
		assertEquals("13800000000", mo.getSourceAddr());
		assertEquals("10086", mo.getDestAddr());
		assertEquals(8, mo.getDataCoding());
		assertEquals("hello there", new String(mo.getContent(), "UTF-16BE"));
		// The client's SmsMOACK, action 133, repeats the sequence of the SmsMOREQ it answers.
		assertEquals(((BaseData) mo).getSequence(), took(133).getSequence());
	}

	@Test
	public void deliveryReportsCarryTheMessageIds() throws Exception {
		SmsClient client = client(events);
		for (String number : new String[] { "13800000000", "13900000000" }) {
			SmsMTReq mt = mt(client, number);
			mt.setRegisteredDelivery(1);
			// The catalogue set here comes back in the delivery report.
			mt.setCatalogue(5);
			client.send(mt, number);
		}
		// For each number the response arrives before its report, and next() depends on that
		// order.
		for (String number : new String[] { "13800000000", "13900000000" }) {
			Object[] e = events.next("onSmsMTRsp");
			assertEquals(number, e[2]);
			SmsDRReq dr = (SmsDRReq) events.next("onSmsDR")[2];
			assertEquals(((SmsMTRsp) e[3]).getMessageID(), dr.getMessageID());
			assertEquals(number, dr.getSourceAddr());
			assertEquals("DELIVRD", dr.getStat());
			assertEquals(5, dr.getCatalogue());
			assertEquals(((BaseData) dr).getSequence(), took(136).getSequence());
		}
	}

	@Test
	public void heartbeatsBothWays() throws Exception {
		SmsClient client = client(events);
		// 10000 is the smallest period accepted, which keeps the wait short.
		client.setHeartbeatPeriod(10000);
		client.bind();
		gateway.command("heartbeat");
		// The client answers the gateway's heartbeat at once, then sends its own after the period;
		// 9500 allows for timer slack.
		took(130);
		long answered = System.currentTimeMillis();
		took(2);
		assertTrue(System.currentTimeMillis() - answered >= 9500);
		assertTrue(client.isBound());
	}

	@Test
	public void idleLinkIsDropped() throws Exception {
		SmsClient client = client(events);
		// With no traffic, the client drops the link after 3000 ms and reports onUnbound.
		client.setIdleTimeout(3000);
		client.bind();
		events.next("onUnbound");
	}

	@Test
	public void gatewayEndsTheLink() throws Exception {
		client(events).bind();
		// A term request is answered with a TermACK, action 142, before the link closes. A halt,
		// which MapACK has no class for, ends the link without an answer.
		gateway.command("term");
		took(142);
		events.next("onUnbound");
		client(events).bind();
		gateway.command("halt");
		events.next("onUnbound");
	}

	@Test
	public void closeHandsBackUnansweredAcksAndSendBindsAgain() throws Exception {
		// A 5000 ms delay keeps both requests unanswered when close runs.
		gateway.delay = 5000;
		SmsClient client = client(events);
		SmsMTReq first = mt(client, "13800000000");
		client.send(first, null);
		client.send(mt(client, "13900000000"), "second");
		client.close();
		assertFalse(client.isBound());
		Collection acks = (Collection) events.next("onUnbound")[2];
		// onUnbound receives the acks of unanswered requests: the request itself where the ack was
		// null, and the given ack otherwise.
		assertEquals(new HashSet(Arrays.asList(first, "second")), new HashSet(acks));
		// The unanswered request has its retries raised to 1, and the next send binds again.
		assertEquals(1, first.getRetries());
		assertNotNull(client.send(mt(client, "13800000000"), null));
		assertTrue(client.isBound());
	}

	@Test
	public void isolatedCallbacksRunInOrderOnTheirOwnThread() throws Exception {
		final List warnings = new ArrayList();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				if (record.getLevel() == Level.WARNING) warnings.add(record.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		};
		Logger.getLogger(SompClient.class.getName()).addHandler(handler);
		try {
			SmsClient client = client(events);
			client.setCallbackIsolation(true);
			// With warning size 1, the test expects at least one WARNING from the SompClient
			// logger.
			client.setWarningSize(1);
			for (String number : new String[] { "13800000000", "13900000000" }) {
				SmsMTReq mt = mt(client, number);
				mt.setRegisteredDelivery(1);
				client.send(mt, number);
			}
			for (String number : new String[] { "13800000000", "13900000000" }) {
				Object[] e = events.next("onSmsMTRsp");
				assertEquals(number, e[2]);
				// With isolation on, every callback is expected on the thread named somp-caller,
				// still in arrival order.
				assertEquals("somp-caller", e[1]);
				Object[] dr = events.next("onSmsDR");
				assertEquals(((SmsMTRsp) e[3]).getMessageID(), ((SmsDRReq) dr[2]).getMessageID());
				assertEquals("somp-caller", dr[1]);
			}
			gateway.command("mo 13800000000 10086 hello");
			assertEquals("somp-caller", events.next("onSmsMO")[1]);
			assertFalse(warnings.isEmpty());
		} finally {
			Logger.getLogger(SompClient.class.getName()).removeHandler(handler);
		}
	}

	/**
	 * Named in the somp-client-inspector.txt file below. The test expects its modify to run on
	 * each request before send checks it.
	 */
	public static class Inspector {
		public void modify(SmsMTReq mt, Object ack) {
			mt.setDestAddr("10000");
		}
	}

	@Test
	public void inspectorModifiesEachRequestBeforeItIsChecked() throws Exception {
		File folder = Files.createTempDirectory("inspector").toFile();
		FileWriter writer = new FileWriter(new File(folder, "somp-client-inspector.txt"));
		writer.write(Inspector.class.getName());
		writer.close();
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		// The client looks up the inspector file through the context class loader when it is
		// created, so the loader is swapped in only around client().
		thread.setContextClassLoader(new URLClassLoader(new URL[] { folder.toURI().toURL() }, loader));
		SmsClient client;
		try {
			client = client(events);
		} finally {
			thread.setContextClassLoader(loader);
		}
		// A null destination would be refused, but the inspector sets 10000 first.
		client.send(mt(client, null), null);
		assertEquals("10000", ((SmsMTREQ) took(4)).getDestAddr());
		// A client created with the normal loader has no inspector, so it refuses the null
		// destination.
		assertThrows(IllegalArgumentException.class, () -> client(events).send(mt(client, null), null));
	}

	@Test
	public void throwingListenerLeavesTheLinkUp() throws Exception {
		SmsClient client = client(new Events() {
			public void onSmsMTRsp(Object ack, SmsMTRsp rsp) {
				events.add("onSmsMTRsp", ack, rsp);
				// An exception from the listener must not take the link down: the second response
				// still arrives and isBound stays true.
				throw new IllegalStateException("listener fault");
			}
		});
		client.send(mt(client, "1"), "first");
		assertEquals("first", events.next("onSmsMTRsp")[2]);
		client.send(mt(client, "2"), "second");
		assertEquals("second", events.next("onSmsMTRsp")[2]);
		assertTrue(client.isBound());
	}

	/**
	 * Queues each callback as { name, thread name, first argument, second argument }.
	 */
	static class Events implements SmsEventListener {
		final LinkedBlockingQueue queue = new LinkedBlockingQueue();

		void add(String name, Object a, Object b) {
			queue.add(new Object[] { name, Thread.currentThread().getName(), a, b });
		}

		// the next callback of that name; others before it are dropped
		Object[] next(String name) throws InterruptedException {
			// The fifteen second deadline spans the whole search, not each poll.
			long end = System.currentTimeMillis() + 15000;
			for (Object[] e; (e = (Object[]) queue.poll(end - System.currentTimeMillis(),
					TimeUnit.MILLISECONDS)) != null;)
				if (e[0].equals(name)) return e;
			throw new AssertionError("no " + name);
		}

		public void onSmsMTRsp(Object ack, SmsMTRsp rsp) {
			add("onSmsMTRsp", ack, rsp);
		}

		public void onSmsMO(SmsMOReq req, SmsMORsp rsp) {
			add("onSmsMO", req, rsp);
		}

		public void onSmsDR(SmsDRReq req, SmsDRRsp rsp) {
			add("onSmsDR", req, rsp);
		}

		public void onAccountRsp(AccountReq req, AccountRsp rsp) {
			add("onAccountRsp", req, rsp);
		}

		public void onBinding() {
			add("onBinding", null, null);
		}

		public void onBound(int result) {
			// The int is boxed so it fits the Object[] entry.
			add("onBound", new Integer(result), null);
		}

		public void onUnbound(Collection acks) {
			add("onUnbound", acks, null);
		}
	}
}
