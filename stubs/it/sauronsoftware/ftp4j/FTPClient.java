/* Stand-in for the it.sauronsoftware.ftp4j library (not served by any registry): the FTP calls
 * the project makes, handed on to commons-net's org.apache.commons.net.ftp.FTPClient. Transfers
 * use passive mode and binary type; a failed server reply throws an IOException. */
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

public class FTPClient {

	public static final int TYPE_BINARY = 2;

	private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();

	private boolean quitSent = false;

	public FTPClient() {
		ftp.setControlEncoding("UTF-8");
	}

	// only binary transfers are supported (and used by default)
	public void setType(int type) throws IOException {
		if (type != TYPE_BINARY) {
			throw new IllegalArgumentException("unsupported transfer type: " + type);
		}
		check(ftp.setFileType(FTP.BINARY_FILE_TYPE), "TYPE I");
	}

	public void connect(String host, int port) throws IOException {
		ftp.connect(host, port);
		quitSent = false;
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			String reply = ftp.getReplyString();
			ftp.disconnect();
			throw new IOException("FTP server refused connection: " + String.valueOf(reply).trim());
		}
	}

	public void login(String user, String password) throws IOException {
		check(ftp.login(user, password), "login " + user);
		ftp.enterLocalPassiveMode();
		check(ftp.setFileType(FTP.BINARY_FILE_TYPE), "TYPE I");
	}

	public void changeDirectory(String path) throws IOException {
		check(ftp.changeWorkingDirectory(path), "CWD " + path);
	}

	public String currentDirectory() throws IOException {
		String dir = ftp.printWorkingDirectory();
		check(dir != null, "PWD");
		return dir;
	}

	public void createDirectory(String name) throws IOException {
		check(ftp.makeDirectory(name), "MKD " + name);
	}

	public String[] listNames() throws IOException {
		String[] names = ftp.listNames();
		check(names != null, "NLST");
		return names;
	}

	public void download(String remote, File local) throws IOException {
		OutputStream out = new FileOutputStream(local);
		try {
			check(ftp.retrieveFile(remote, out), "RETR " + remote);
		} finally {
			out.close();
		}
	}

	// skips streamOffset bytes of the stream, asks the server to write from restartAt (REST) when > 0;
	// the stream is left open for the caller; listener is not used
	public void upload(String name, InputStream in, long streamOffset, long restartAt, Object listener) throws IOException {
		long left = streamOffset;
		while (left > 0) {
			long skipped = in.skip(left);
			if (skipped <= 0) {
				if (in.read() < 0) {
					break;
				}
				skipped = 1;
			}
			left -= skipped;
		}
		if (restartAt > 0) {
			ftp.setRestartOffset(restartAt);
		}
		check(ftp.storeFile(name, in), "STOR " + name);
	}

	public void rename(String from, String to) throws IOException {
		check(ftp.rename(from, to), "rename " + from + " to " + to);
	}

	// ends the session (QUIT); the server closes the connection afterwards
	public void logout() throws IOException {
		quitSent = true;
		check(ftp.logout(), "QUIT");
	}

	// sendQuit: say QUIT first (unless logout() already did) and fail on a bad reply;
	// the connection is closed in any case
	public void disconnect(boolean sendQuit) throws IOException {
		try {
			if (sendQuit && !quitSent && ftp.isConnected()) {
				quitSent = true;
				check(ftp.logout(), "QUIT");
			}
		} finally {
			ftp.disconnect();
		}
	}

	private void check(boolean ok, String what) throws IOException {
		if (!ok) {
			throw new IOException("FTP " + what + " failed: " + String.valueOf(ftp.getReplyString()).trim());
		}
	}
}
