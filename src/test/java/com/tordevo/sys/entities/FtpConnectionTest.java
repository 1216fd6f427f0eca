/*
 * Runs one transfer sequence against both FtpConnection protocols, each talking to an embedded
 * server on loopback. FTP uses Apache FtpServer and SFTP uses Apache MINA SSHD with its SFTP
 * subsystem; both are rooted under a temporary directory. servers starts them on free ports and
 * points user.home at that directory, so the test itself writes the known_hosts that the SFTP
 * client reads; stop restores it. transfers drives mkdir, cd, put, list, get and dealFile. refused
 * checks that a wrong password and an unknown host key both fail.
 */
package com.tordevo.sys.entities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tordevo.sys.util.SFtpUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.sftp.server.Handle;
import org.apache.sshd.sftp.server.SftpEventListener;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class FtpConnectionTest {

	/**
	 * Temporary root holding both server roots, the host key and the .ssh folder.
	 */
	static Path tmp;
	static FtpServer ftpd;
	/**
	 * Read back after start, because the listener was asked for port 0.
	 */
	static int ftpPort;
	static SshServer sshd;
	/**
	 * The real user.home, put back in stop.
	 */
	static String userHome;
	// sftp服务端对上传临时文件local.txt.tmp的关闭与改名，按发生顺序
	static final List<String> tmpEvents = Collections.synchronizedList(new ArrayList<String>());

	@BeforeClass
	public static void servers() throws Exception {
		tmp = Files.createTempDirectory("ftptest");
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		lf.setPort(0);
		sf.addListener("default", lf.createListener());
		BaseUser user = new BaseUser();
		user.setName("user");
		user.setPassword("pass");
		user.setHomeDirectory(Files.createDirectory(tmp.resolve("ftproot")).toString());
		// WritePermission lets the user make directories and upload files.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		sf.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		sf.getUserManager().save(user);
		ftpd = sf.createServer();
		ftpd.start();
		// The cast gives access to the listener and so to the port it actually bound.
		ftpPort = ((DefaultFtpServer) ftpd).getListener("default").getPort();

		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(0);
		// The generated key is kept in hostkey.ser so knownHost can read the same public key.
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(tmp.resolve("hostkey.ser")));
		sshd.setPasswordAuthenticator((u, p, s) -> "user".equals(u) && "pass".equals(p));
		SftpSubsystemFactory sftpd = new SftpSubsystemFactory();
		sftpd.addSftpEventListener(new SftpEventListener() {
			@Override
			public void closed(ServerSession session, String remoteHandle, Handle localHandle, Throwable thrown) {
				// Path.endsWith matches whole name elements, so only the upload's temporary file
				// is recorded, not data.txt.
				if (localHandle.getFile().endsWith("local.txt.tmp")) tmpEvents.add("close");
			}

			@Override
			public void moving(ServerSession session, Path srcPath, Path dstPath, Collection<CopyOption> opts) {
				if (srcPath.endsWith("local.txt.tmp")) tmpEvents.add("rename");
			}
		});
		sshd.setSubsystemFactories(Collections.singletonList(sftpd));
		// The SFTP user sees sftproot as /, so pwd answers /in after cd into in.
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(Files.createDirectory(tmp.resolve("sftproot"))));
		sshd.start();
		// FtpConnection reads ${user.home}/.ssh/known_hosts: put the server's host key there
		userHome = System.getProperty("user.home");
		// Changed before any client connects, since the client reads known_hosts under this
		// directory.
		System.setProperty("user.home", tmp.toString());
		Files.createDirectory(tmp.resolve(".ssh"));
		knownHost(true);
	}

	static void knownHost(boolean known) throws Exception {
		String line = "[127.0.0.1]:" + sshd.getPort() + " "
				+ PublicKeyEntry.toString(sshd.getKeyPairProvider().loadKeys(null).iterator().next().getPublic()) + "\n";
		Files.write(tmp.resolve(".ssh/known_hosts"), known ? line.getBytes() : new byte[0]);
	}

	@AfterClass
	public static void stop() throws Exception {
		System.setProperty("user.home", userHome);
		ftpd.stop();
		sshd.stop();
	}

	@Test
	public void ftp() throws Exception {
		transfers(new FtpConnection(FtpConnection.TYPE_FTP, "127.0.0.1", ftpPort, "user", "pass", "/"));
	}

	@Test
	public void sftp() throws Exception {
		// SFtpUtil.getInstance also yields an FtpConnection, so both protocols run the same
		// transfers.
		transfers(SFtpUtil.getInstance("127.0.0.1", sshd.getPort(), "user", "pass", "/"));
		// 上传写完并关闭临时文件之后才改名
		assertEquals(Arrays.asList("close", "rename"), tmpEvents);
	}

	/** 本进程是否还打开着该文件(/proc/self/fd) */
	private static boolean isOpen(File file) throws IOException {
		// Linux only: each entry in /proc/self/fd links to an open file, and getCanonicalPath
		// resolves the link.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (fd.getCanonicalPath().equals(file.getCanonicalPath())) return true;
		}
		return false;
	}

	private void transfers(FtpConnection conn) throws Exception {
		byte[] content = "第一行\nline 2\n".getBytes(StandardCharsets.UTF_8);
		File local = tmp.resolve("local.txt").toFile();
		Files.write(local.toPath(), content);
		try {
			conn.mkdir("in");
			conn.cd("in");
			assertEquals("/in", conn.pwd());
			// put answers the number of bytes sent, 17 here.
			assertEquals(content.length, conn.put(local, "data.txt"));
			// put must have closed its stream on the local file.
			assertFalse(isOpen(local));
			// null lists the current directory, which is now /in.
			assertEquals(Collections.singletonList("data.txt"), conn.list(null));
			assertTrue(conn.isExist("data.txt"));

			File back = tmp.resolve("back.txt").toFile();
			conn.get(back, "data.txt");
			assertArrayEquals(content, Files.readAllBytes(back.toPath()));
			ByteArrayOutputStream got = new ByteArrayOutputStream();
			try (InputStream in = conn.get("data.txt")) {
				// Reads byte by byte until -1; try-with-resources closes the stream before the
				// next command.
				for (int b; (b = in.read()) >= 0;) {
					got.write(b);
				}
			}
			assertArrayEquals(content, got.toByteArray());

			final List<String> lines = new ArrayList<String>();
			// The callback gets each line without its newline, with a line number counted from 1.
			conn.dealFile("data.txt", (line, n) -> lines.add(n + ":" + line));
			assertEquals(Arrays.asList("1:第一行", "2:line 2"), lines);

			conn.cd("/");
			// A directory name lists that directory without changing into it.
			assertEquals(Collections.singletonList("data.txt"), conn.list("in"));
			assertEquals("/", conn.pwd());
			// 短名与带目录的远程路径
			File d = tmp.resolve("d").toFile();
			Files.write(d.toPath(), content);
			// With no remote name, the file is stored under its local name d in the current
			// directory, /.
			conn.put(d);
			try (InputStream in = conn.get("d")) {
				assertEquals(content[0], (byte) in.read());
			}
			lines.clear();
			conn.dealFile("d", (line, n) -> lines.add(n + ":" + line));
			// A remote path with a directory part is read relative to the current directory, /.
			conn.dealFile("in/data.txt", (line, n) -> lines.add(n + ":" + line));
			assertEquals(Arrays.asList("1:第一行", "2:line 2", "1:第一行", "2:line 2"), lines);
		} finally {
			// Closed even when an assertion fails, so the servers are not left with open sessions.
			conn.close();
		}
	}

	@Test
	public void refused() throws Exception {
		try {
			new FtpConnection(FtpConnection.TYPE_FTP, "127.0.0.1", ftpPort, "user", "wrong", null);
			fail("ftp login with a wrong password");
		} catch (Exception expected) {
			// 530 is the FTP reply for a failed login.
			assertTrue(expected.getMessage(), expected.getMessage().contains("login user failed: 530"));
		}
		try {
			SFtpUtil.getInstance("127.0.0.1", sshd.getPort(), "user", "wrong", null);
			fail("sftp login with a wrong password");
		} catch (Exception expected) {
			assertEquals("can't connect sftp server.", expected.getMessage());
		}
		// StrictHostKeyChecking: a host key not in known_hosts is refused
		knownHost(false);
		try {
			SFtpUtil.getInstance("127.0.0.1", sshd.getPort(), "user", "pass", null);
			fail("sftp to an unknown host");
		} catch (Exception expected) {
			// The host key rejection is the cause; the outer message is not checked here.
			assertTrue(expected.getCause().getMessage(), expected.getCause().getMessage().contains("HostKey"));
		} finally {
			// Restored so the sftp test can still connect whatever order the tests run in.
			knownHost(true);
		}
	}
}
