/*
 * Runs SocketExecutorImpl.execute against a short-lived loopback peer that speaks a protocol where
 * each message starts with a four-digit length. The tests cover both message kinds end to end and
 * the error codes the executor raises. Each test starts its own peer through peer(). The peer
 * decodes the request with the same message class the client uses and sends back an answer built
 * by hand. The result map the client gets is then compared with what was sent and what was
 * answered.
 */
package com.tordevo.plugin.webmvc.execute;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tordevo.plugin.webmvc.exception.RequestException;
import com.tordevo.plugin.webmvc.execute.socket.ISocketMake;
import com.tordevo.plugin.webmvc.execute.socket.impl.SocketMake8583;
import com.tordevo.plugin.webmvc.execute.socket.impl.SocketMakeJson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SocketExecutorImplTest {

	/**
	 * Builds the peer's reply from the decoded request body; returning null makes the peer stay
	 * silent.
	 */
	interface Answer {
		byte[] answer(byte[] body) throws Exception;
	}

	// a peer on loopback: reads one 4-digit-headed message, writes back the answer with the same header
	static int peer(final Answer answer) throws Exception {
		// Port 0 picks a free port, and a backlog of 1 is enough because the peer accepts a single
		// connection. The socket is bound before the thread starts, so the caller can connect even
		// if accept has not run yet.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (ServerSocket s = server; Socket c = s.accept()) {
				DataInputStream in = new DataInputStream(c.getInputStream());
				byte[] head = new byte[4];
				in.readFully(head);
				// The header is four ASCII decimal digits giving the body length, so "0017" means
				// read 17 more bytes.
				byte[] body = new byte[Integer.parseInt(new String(head))];
				in.readFully(body);
				byte[] resp = answer.answer(body);
				OutputStream out = c.getOutputStream();
				if (resp != null) {
					// %04d zero-pads the reply length to the same four digits, so a 9-byte reply
					// gets the prefix "0009".
					out.write(String.format("%04d", resp.length).getBytes());
					out.write(resp);
				} else {
					// With no reply the connection stays open with nothing to read, so the
					// client's read times out, which errorCodes expects as code 72.
					Thread.sleep(3000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		return server.getLocalPort();
	}

	/**
	 * Pairs alternating key and value arguments into a map; an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static Map<String, String> params(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	@Test
	public void iso8583RoundTrip() throws Exception {
		final Map<String, Object> seen = new HashMap<String, Object>();
		int port = peer(body -> {
			SocketMake8583 req = (SocketMake8583) new SocketMake8583().unpack(body, "GBK");
			// Records every field the peer decoded, so the test can compare it with the request
			// after execute returns.
			seen.putAll(req.getData());
			// answers fewer fields than asked, none past 64
			SocketMake8583 resp = (SocketMake8583) req.createResponse();
			resp.setField(11, req.getField(11));
			resp.setField(48, req.getField(48));
			resp.setField(39, "00");
			return resp.combine("GBK");
		});
		// fixed, LLVAR, LLLVAR (Chinese text) and a field past 64 (second bitmap)
		Map<String, String> request = params("0", "0200", "3", "190000", "11", "000123", "32", "12345678", "48", "商户订单",
				"102", "6222020200112233");
		// The 4 matches the peer's four-digit header; the returned map holds the response fields
		// decoded in GBK.
		Map<String, Object> data = SocketExecutorImpl.execute("127.0.0.1", port, SocketMake8583.class, 4, "GBK", 5, request);
		// Every field must survive packing and unpacking, including the Chinese LLLVAR text and
		// field 102 beyond the first bitmap.
		assertEquals(request, seen);
		// Field 0 comes back as "0200", so createResponse keeps the request's message type; field
		// 102 is absent because the answer leaves it out.
		assertEquals(params("0", "0200", "11", "000123", "48", "商户订单", "39", "00"), data);
	}

	@Test
	public void iso8583BinaryFieldAndShortStream() throws Exception {
		// field 11 and the binary MAC (field 64) under a multi-byte text encoding
		ByteArrayOutputStream msg = new ByteArrayOutputStream();
		msg.write("0200".getBytes());
		msg.write(new byte[] { 0, 0x20, 0, 0, 0, 0, 0, 0x01 });
		msg.write("000123".getBytes());
		// Bytes such as 0x9A cannot start a UTF-8 sequence, so the round trip only matches if the
		// binary field is never passed through text decoding.
		msg.write(new byte[] { (byte) 0x9A, (byte) 0xBC, (byte) 0xDE, (byte) 0xF0, 0x12, 0x34, 0x56, 0x78 });
		byte[] body = msg.toByteArray();
		assertArrayEquals(body, new SocketMake8583().unpack(body, "UTF-8").combine("UTF-8"));
		// a stream shorter than the 1000-byte buffer
		assertArrayEquals(body, SocketMake8583.readDis(new DataInputStream(new ByteArrayInputStream(body))));
	}

	@Test
	public void jsonRoundTrip() throws Exception {
		int port = peer(body -> {
			ISocketMake req = new SocketMakeJson().unpack(body, "UTF-8");
			// The answer nests an object under acct so the test can check that nested JSON is
			// decoded too.
			return ("{\"retCode\":\"00\",\"name\":\"" + req.getData().get("name") + "\",\"acct\":{\"no\":\"1\"}}").getBytes("UTF-8");
		});
		Map<String, Object> data = SocketExecutorImpl.execute("127.0.0.1", port, SocketMakeJson.class, 4, "UTF-8", 5,
				params("name", "张三"));
		assertEquals("00", data.get("retCode"));
		assertEquals("张三", data.get("name"));
		// The nested acct object comes back as a Map rather than as a string.
		assertEquals("1", ((Map<?, ?>) data.get("acct")).get("no"));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Test
	public void errorCodes() throws Exception {
		// The socket is bound and closed at once, so its port is very likely free and the connect
		// is refused, giving code 72.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		assertCode("72", closed.getLocalPort(), SocketMakeJson.class, params("a", "b"));
		// peer never answers: read timeout
		assertCode("72", peer(body -> null), SocketMakeJson.class, params("a", "b"));
		// packing fails before sending: field 10 has no definition
		assertCode("71", 1, SocketMake8583.class, params("0", "0200", "10", "x"));
		// The raw cast gets a class that is not an ISocketMake past the generic bound; both this
		// case and the bare interface end in UN.
		assertCode("UN", 1, (Class) String.class, params());
		assertCode("UN", 1, ISocketMake.class, params());
	}

	/**
	 * Only RequestException is caught. The AssertionError from fail() and any other exception
	 * propagate and fail the test. The 1 stands in the argument slot where the round-trip tests
	 * pass 5.
	 */
	private static void assertCode(String code, int port, Class<? extends ISocketMake> clz, Map<String, String> params) {
		try {
			SocketExecutorImpl.execute("127.0.0.1", port, clz, 4, "UTF-8", 1, params);
			fail("no RequestException");
		} catch (RequestException e) {
			assertEquals(code, e.getCode());
		}
	}
}
