/*
 * Builds an FtpConnection of the SFTP type from server, port, credentials and path; the
 * constructor may throw.
 */
package com.tordevo.sys.util;

import com.tordevo.sys.entities.FtpConnection;

public class SFtpUtil {
	
	public static FtpConnection getInstance(String server, int portNum, String user,
			String password, String path) throws Exception {
		
		return new FtpConnection(FtpConnection.TYPE_SFTP, server, portNum, user,
				password, path);
	}
}
