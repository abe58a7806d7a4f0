/*
 * Wraps one HttpURLConnection at a time for a caller that drives it step by step. OpenHttp creates
 * the connection with request headers and timeouts, and RequestHttp sends a GET or POST and opens
 * the response stream. ReadHttp then returns the body in chunks of up to 64 KiB, and CloseHttp
 * tears it down. m_conn and m_stream hold that state: OpenHttp refuses to start while either is
 * set, and the close path resets both so the object can be reused. Failures come back as false,
 * null or a numeric code.
 */
package com.zaldarix.sprt;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

class HttpConn {
	final static int BUFF_SIZE = 64 * 1024;

	protected static String TAG = "sprt:http";

	HttpURLConnection m_conn = null;
	InputStream m_stream = null;
	public int m_id = -1;

	byte[] m_buf_bytes = new byte[BUFF_SIZE];
	ByteArrayOutputStream m_buf_to_array = new ByteArrayOutputStream();

	private String GetHostFromURL(String str_url) {
		// 'http...' 'https...'
		int offset = str_url.indexOf(':') + 3;
		// 'server:port'
		int offset_port = str_url.indexOf(':', offset);
		if (offset_port < 0) {
			// "server/"
			offset_port = str_url.indexOf('/', offset);
		}
		return str_url.substring(offset, offset_port);
	}

	private void closeConnection(final HttpURLConnection hcon) {
		try {
			hcon.getOutputStream().close();
		} catch (Exception ex) {
		}
		try {
			hcon.getInputStream().close();
		} catch (Exception ex) {
		}
	}

	private HttpURLConnection openConnection(String str_url, String header) throws IOException {
		URL url = new URL(str_url);
		HttpURLConnection hcon = (HttpURLConnection) url.openConnection();
		hcon.setInstanceFollowRedirects(false);
		// Headers arrive as one string with one name:value pair per line. A line that does not
		// split into exactly two parts on ':' is skipped, so a value containing ':' is not sent,
		// and the text after the colon is used as is, including any leading space.
		String[] header_array = header.split("\\n");
		for (int ii = 0; ii < header_array.length; ii++) {
			String[] header1k = header_array[ii].split(":");
			if (header1k.length != 2) {
				continue;
			}
			hcon.setRequestProperty(header1k[0], header1k[1]);
		}
		return hcon;
	}

	private InputStream openStream(HttpURLConnection hcon) {
		// Only the exact value "gzip" switches to decompression; any other encoding is read as raw
		// bytes.
		List<String> ce_values = hcon.getHeaderFields().get("Content-Encoding");

		// Content-Encoding:["gzip"]
		boolean is_gzip = false;
		if (ce_values != null) {
			for (int ii = 0; ii < ce_values.size(); ii++) {
				String pick_value = ce_values.get(ii);
				if (pick_value.equals("gzip")) {
					is_gzip = true;
					break;
				}
			}
		}

		try {
			if (is_gzip) {
				return new GZIPInputStream(hcon.getInputStream());
			} else {
				return hcon.getInputStream();
			}
		} catch (Exception e) {
			Log.d(TAG, "Java:openStream:exception:" + e.getLocalizedMessage());
			e.printStackTrace();
			return null;
		}
	}

	private void requestGet(HttpURLConnection hcon) throws IOException {
		hcon.setRequestMethod("GET");
		hcon.connect();
	}

	private void requestPost(HttpURLConnection hcon, String str_request) throws IOException {
		requestPost(hcon, str_request.getBytes());
	}

	private void requestPost(HttpURLConnection hcon, byte[] bytes) throws IOException {
		hcon.setRequestMethod("POST");
		hcon.setDoOutput(true);
		hcon.setRequestProperty("Content-Length", "" + bytes.length);
		hcon.connect();
		OutputStream os = hcon.getOutputStream();
		os.write(bytes);
		os.flush();
		os.close();
	}

	public void CloseHttp(String result) {
		if (result != null) {
			Log.d(TAG, result);
		}

		if (m_stream != null) {
			try {
				m_stream.close();
			} catch (IOException e) {
			} finally {
				m_stream = null;
			}
		}
		closeConnection(m_conn);
		m_conn = null;
	}

	public boolean IsConnect() {
		return (m_conn != null);
	}

	public boolean OpenHttp(String str_url, String header, int time) {
		// A second open before CloseHttp is refused, so one object never holds two connections.
		if (m_conn != null || m_stream != null) {
			return false;
		}

		try {
			m_conn = openConnection(str_url, header);
			// The timeout is given in seconds; 10 becomes 10000 ms for both connect and read.
			time *= 1000;
			m_conn.setConnectTimeout(time);
			m_conn.setReadTimeout(time);
		} catch (Exception ex) {
			Log.d(TAG, "OpenConn exception:" + ex.getCause());
			ex.printStackTrace();
			CloseHttp(ex.getLocalizedMessage());
			return false;
		}

		return true;
	}

	public byte[] ReadHttp() {
		if (m_stream != null) {
			try {
				int read_bytes = m_stream.read(m_buf_bytes, 0, BUFF_SIZE);
				m_buf_to_array.reset();
				// A positive count is copied into a new array holding exactly the bytes read. End
				// of stream (-1) closes the connection and returns an empty array, which the
				// caller can tell apart from the null returned on a read error or when no stream
				// is open.
				if (read_bytes > 0) {
					m_buf_to_array.write(m_buf_bytes, 0, read_bytes);
					return m_buf_to_array.toByteArray();
				}
				CloseHttp(null);

				if (read_bytes == -1) {
					return m_buf_to_array.toByteArray();
				}
			} catch (IOException e) {
				Log.d(TAG, "Java:ReadURLConnection:io exception:" + e.getMessage());
				CloseHttp(e.getLocalizedMessage());
			}
		}
		return null;
	}

	public String ReadHttpHeader() {
		String header_text = "";
		try {
			if (m_conn != null) {
				Map<String, List<String>> fields = m_conn.getHeaderFields();
				for (Map.Entry<String, List<String>> ee : fields.entrySet()) {
					String name = ee.getKey();
					if (name == null) {
						continue;
					}
					List<String> values = ee.getValue();
					header_text += name;
					// Each header becomes its name followed by the list's text, for example
					// Content-Type[text/html], with no separator between headers; the entry with a
					// null name holds the status line and is left out.
					header_text += values.toString();
				}
			}
		} catch (Exception e) {
		}
		return header_text;
	}

	public int RequestHttp(String str_request, byte[] bytes) {
		String result = null;
		// 901 is returned when no connection is open, 902 when the response stream cannot be
		// opened, 903 for any other exception and 0 for a socket timeout; the last three also
		// close the connection.
		int resp_code = 901;
		try {
			if (m_conn != null) {
				if (bytes != null) {
					requestPost(m_conn, bytes);
				} else if (str_request != null && str_request.length() > 0) {
					requestPost(m_conn, str_request.getBytes());
				} else {
					requestGet(m_conn);
				}

				// Get Status
				resp_code = m_conn.getResponseCode();

				m_stream = openStream(m_conn);
				if (m_stream == null) {
					resp_code = 902;
					CloseHttp("input stream open error : " + 902);
				}
			}
			return resp_code;
		} catch (SocketTimeoutException stex) {
			resp_code = 0;
			Log.d(TAG, "RequestURLConnection: SocketTimeoutException:" + stex.getCause());
			stex.printStackTrace();
			result = stex.getLocalizedMessage();
		} catch (Exception e) {
			resp_code = 903;
			Log.d(TAG, "RequestURLConnection: Exception:" + e.getCause());
			e.printStackTrace();
			result = e.getLocalizedMessage();
		}

		CloseHttp(result);

		return resp_code;
	}
}
