/*
 * Stand-in for an SOMP SMS gateway, for running and testing the client on this machine; it is not
 * a real gateway. It speaks through the client's own codec and packets: it checks the bind digest
 * against its accounts (or redirects every bind), gives each MT a new message id and answers it
 * after a delay, sends a delivery report for an MT that asks for one, answers account requests and
 * heartbeats, and on commands from standard input sends an MO, a heartbeat, a terminate request or
 * HALT to the bound clients.
 *
 * Usage: SompGateway PORT [host=ADDRESS] [delay=MILLIS] [redirect=HOST:PORT] USER:PASSWORD...
 */
package gateway;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import evribex.sms.client.somp.InputLengthData;
import evribex.sms.client.somp.OutputLengthData;
import evribex.sms.client.somp.protocol.AccountACK;
import evribex.sms.client.somp.protocol.BaseData;
import evribex.sms.client.somp.protocol.BindACK;
import evribex.sms.client.somp.protocol.BindREQ;
import evribex.sms.client.somp.protocol.HeartbeatACK;
import evribex.sms.client.somp.protocol.HeartbeatREQ;
import evribex.sms.client.somp.protocol.MapACK;
import evribex.sms.client.somp.protocol.SmsDRREQ;
import evribex.sms.client.somp.protocol.SmsMOREQ;
import evribex.sms.client.somp.protocol.SmsMTACK;
import evribex.sms.client.somp.protocol.SmsMTREQ;
import evribex.sms.client.somp.protocol.TermACK;
import evribex.sms.client.somp.protocol.TermREQ;

public class SompGateway implements Runnable {
	// username -> password
	public final Map accounts = new Hashtable();
	// every packet taken from a client, in order
	public final LinkedBlockingQueue received = new LinkedBlockingQueue();
	// wait before an MT is answered
	public volatile long delay = 0;
	// when set, every bind is answered with result 2 and this address
	public volatile String redirectHost;
	public volatile int redirectPort;

	private final ServerSocket server;
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	private final List links = new ArrayList(); // bound links
	private final Map accepted = new Hashtable(); // username -> MTs accepted
	private long messageID = 0;
	private long seq = 0;

	public SompGateway(String host, int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName(host));
		System.out.println("SOMP gateway listening on " + host + ":" + getPort());
		new Thread(this, "gateway").start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void run() {
		try {
			while (true)
				new Link(server.accept()).start();
		} catch (IOException ex) {
			System.out.println("gateway closed");
		}
	}

	public void close() throws IOException {
		server.close();
		timer.shutdownNow();
		for (Object link : bound())
			((Link) link).close();
	}

	private Object[] bound() {
		synchronized (links) {
			return links.toArray();
		}
	}

	private synchronized long nextSeq() {
		return ++seq;
	}

	/**
	 * mo FROM TO TEXT | heartbeat | term | halt, sent to each bound client.
	 */
	public void command(String line) throws Exception {
		String[] words = line.trim().split(" +", 4);
		BaseData bd;
		if (words[0].equals("mo") && words.length == 4) {
			SmsMOREQ mo = new SmsMOREQ();
			mo.setSourceAddr(words[1]);
			mo.setDestAddr(words[2]);
			mo.setDataCoding(8);
			mo.setContent(words[3].getBytes("UTF-16BE"));
			bd = mo;
		} else if (words[0].equals("heartbeat")) bd = new HeartbeatREQ();
		else if (words[0].equals("term")) bd = new TermREQ();
		else if (words[0].equals("halt")) bd = new BaseData(238);
		else {
			System.out.println("commands: mo FROM TO TEXT | heartbeat | term | halt");
			return;
		}
		for (Object o : bound()) {
			Link link = (Link) o;
			bd.setSequence(nextSeq());
			link.send(bd, line);
			if (bd.getAction() == 238) link.close();
		}
	}

	private void take(final Link link, BaseData bd) throws Exception {
		switch (bd.getAction()) {
			case 1: bind(link, (BindREQ) bd); break;
			case 2: reply(link, bd, new HeartbeatACK(), ""); break;
			case 4: mt(link, (SmsMTREQ) bd); break;
			case 7:
				AccountACK account = new AccountACK();
				account.setInformation("account " + link.user + ": "
						+ accepted.get(link.user) + " MT accepted");
				reply(link, bd, account, account.getInformation());
				break;
			case 14: reply(link, bd, new TermACK(), ""); link.close(); break;
			case 142: link.close(); break;
		}
	}

	private void reply(Link link, BaseData req, BaseData ack, String detail) throws Exception {
		ack.setSequence(req.getSequence());
		link.send(ack, detail);
	}

	private void bind(Link link, BindREQ req) throws Exception {
		BindACK ack = new BindACK();
		String password = (String) accounts.get(req.getUsername());
		if (redirectHost != null) {
			ack.setResult(2);
			ack.setLodging(redirectHost);
			ack.setLodgingPort(redirectPort);
		} else if (password == null || !Arrays.equals(req.getDigest(),
				digest(req.getUsername(), password, req.getTimestamp())))
			ack.setResult(1);
		if (ack.getResult() == 0) { // bound before the client hears of it
			link.user = req.getUsername();
			if (!accepted.containsKey(link.user)) accepted.put(link.user, new Integer(0));
			synchronized (links) {
				links.add(link);
			}
		}
		reply(link, req, ack, "result " + ack.getResult());
		if (ack.getResult() != 0) link.close();
	}

	// MD5 of username, password and the timestamp as 8 bytes
	private static byte[] digest(String username, String password, long timestamp) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(username.getBytes());
		md.update(password.getBytes());
		md.update(ByteBuffer.allocate(8).putLong(timestamp).array());
		return md.digest();
	}

	private void mt(final Link link, final SmsMTREQ mt) {
		final SmsMTACK ack = new SmsMTACK();
		synchronized (this) {
			ack.setMessageID(++messageID);
			accepted.put(link.user, new Integer(((Integer) accepted.get(link.user)).intValue() + 1));
		}
		ack.setWay(mt.getWay() != null ? mt.getWay() : "gateway");
		timer.schedule(new Runnable() {
			public void run() {
				try {
					reply(link, mt, ack, "id " + ack.getMessageID());
					if (mt.getRegisteredDelivery() != 1) return;
					SmsDRREQ dr = new SmsDRREQ();
					dr.setSequence(nextSeq());
					dr.setMessageID(ack.getMessageID());
					dr.setCatalogue(mt.getCatalogue());
					dr.setSourceAddr(mt.getDestAddr());
					dr.setStat("DELIVRD");
					dr.setWay(ack.getWay());
					link.send(dr, "id " + dr.getMessageID() + " " + dr.getStat());
				} catch (Exception ex) {
					System.out.println("answer failed: " + ex);
				}
			}
		}, delay, TimeUnit.MILLISECONDS);
	}

	private class Link extends Thread {
		private final Socket socket;
		private final OutputLengthData odata = new OutputLengthData(1024 * 24);
		private String user;

		Link(Socket socket) {
			super("gateway-link");
			this.socket = socket;
			setDaemon(true);
		}

		public void run() {
			InputLengthData idata = new InputLengthData(1024 * 24);
			try {
				InputStream input = socket.getInputStream();
				while (true) {
					idata.cleanup();
					while (!idata.read(input))
						;
					MapACK mack = new MapACK();
					mack.read(idata);
					BaseData bd = mack.mapping();
					print("took", bd, bd instanceof SmsMTREQ ? "to " + ((SmsMTREQ) bd).getDestAddr() : "");
					received.add(bd);
					take(this, bd);
				}
			} catch (Exception ex) {
				close();
			}
		}

		synchronized void send(BaseData bd, String detail) throws Exception {
			odata.cleanup();
			bd.write(odata);
			odata.write(socket.getOutputStream());
			print("sent", bd, detail);
		}

		void print(String verb, BaseData bd, String detail) {
			System.out.println(verb + " " + bd.getClass().getSimpleName() + " [" + bd.getAction()
					+ "] seq " + bd.getSequence() + " " + detail + (user == null ? "" : " (" + user + ")"));
		}

		void close() {
			synchronized (links) {
				links.remove(this);
			}
			try {
				socket.close();
			} catch (IOException ex) {
			}
		}
	}

	public static void main(String[] args) throws Exception {
		String host = "127.0.0.1";
		for (int i = 1; i < args.length; i++)
			if (args[i].startsWith("host=")) host = args[i].substring(5);
		SompGateway gateway = new SompGateway(host, Integer.parseInt(args[0]));
		for (int i = 1; i < args.length; i++) {
			String[] pair = args[i].split("[=:]", 2);
			if (pair[0].equals("delay")) gateway.delay = Long.parseLong(pair[1]);
			else if (pair[0].equals("redirect")) {
				String[] to = pair[1].split(":");
				gateway.redirectHost = to[0];
				gateway.redirectPort = Integer.parseInt(to[1]);
			} else if (!pair[0].equals("host")) gateway.accounts.put(pair[0], pair[1]);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine())
			gateway.command(line);
	}
}
