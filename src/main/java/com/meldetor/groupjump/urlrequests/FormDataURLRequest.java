/*
 * Sends its name–value pairs as a multipart form POST, one part for each pair in the order they
 * were added. URLRequest's background step calls writeBody before it reads the response code, so
 * every value must be added before execute.
 */
package com.meldetor.groupjump.urlrequests;

import com.meldetor.groupjump.helpers.networkmanager.NetworkManagerCallback;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * A POST of multipart form data. A list goes as repeated "name[]" parts. The "file" value is a
 * path: the file itself is sent. Success hands over the reply text.
 */
public class FormDataURLRequest extends URLRequest {
	/**
	 * Starts each part, and with a trailing "--" ends the body.
	 */
	private static final String BOUNDARY = "----GroupJumpFormBoundary";

	/**
	 * Pairs are kept in insertion order; a repeated name is sent once for each value.
	 */
	private final ArrayList<String[]> values = new ArrayList<String[]>();

	public FormDataURLRequest(URLRequestCallback callback, NetworkManagerCallback networkCallback, String url) {
		super(callback, networkCallback, url);
	}

	public void addPostValue(String name, String value) {
		// A null value is dropped, so that field is not sent at all.
		if (value != null) {
			values.add(new String[] { name, value });
		}
	}

	/**
	 * For example, the list ["7","9"] under "groupIds" adds groupIds[]=7 and groupIds[]=9. A null
	 * list adds nothing, and null elements are skipped.
	 */
	public void addPostValue(String name, ArrayList<String> list) {
		if (list != null) {
			for (String value : list) {
				addPostValue(name + "[]", value);
			}
		}
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected void writeBody(HttpURLConnection connection) throws IOException {
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(connection.getOutputStream());
		for (String[] value : values) {
			File file = new File(value[1]);
			// File contents are sent, with a filename, only when the part's name is exactly "file"
			// and its value is the path of an existing regular file. Otherwise the text itself is
			// sent, so parts named "files[]" always go as text.
			boolean isFile = "file".equals(value[0]) && file.isFile();
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + value[0] + "\""
					+ (isFile ? "; filename=\"" + file.getName() + "\"" : "") + "\r\n\r\n").getBytes("UTF-8"));
			if (isFile) {
				FileInputStream in = new FileInputStream(file);
				// The file is copied in 8 KB chunks rather than read into memory whole.
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				in.close();
			} else {
				out.write(value[1].getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
	}
}
