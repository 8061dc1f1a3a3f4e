package de.telrolia.anothertorrent.core.xmlrpc;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientException;
import org.apache.xmlrpc.client.XmlRpcStreamTransport;
import org.apache.xmlrpc.common.XmlRpcStreamRequestConfig;
import org.xml.sax.SAXException;

/**
 * XMLRPC socket transport provider
 * @see XmlRpcStreamTransport
 */
public class XmlRpcSocketTransport extends XmlRpcStreamTransport {
	private XmlRpcSocketClientConfig config = null;
	private Socket connection = null;
	private String cmdText = "";
	
	public XmlRpcSocketTransport(XmlRpcClient pClient) {
		super(pClient);
		config = (XmlRpcSocketClientConfig)pClient.getClientConfig();
	}


	
	/**
	 * Closing the socket connection
	 * @see org.apache.xmlrpc.client.XmlRpcStreamTransport#close()
	 */
	protected void close() throws XmlRpcClientException {
		try {
			// Close errors are ignored. A transport whose socket was never opened closes without
			// error.
			if(connection != null && !connection.isClosed())
				connection.close();
		} catch (IOException e) {}
	}

	
	
	/**
	 * @see org.apache.xmlrpc.client.XmlRpcStreamTransport#getInputStream()
	 */
	@Override
	protected InputStream getInputStream() throws XmlRpcException {
		try {
			InputStream input = connection.getInputStream();
			int c = 0;
			// skip the response headers up to the empty line (\r\n\r\n)
			while(c != -1) {
				c = input.read();
				if(c == 13) {
					if(input.read() == 10) {
						if(input.read() == 13) {
							if(input.read() == 10) {
								break;
							}
						}
					}
				}
			}
			return input;
		  } catch (Exception e) {
			  // Any failure surfaces as XmlRpcClientException. This includes a missing socket when
			  // writeRequest has not run.
			  throw new XmlRpcClientException("I/O error in server communication: "
		        + e.getMessage(), e);
		  }
	}

	/**
	 * @see org.apache.xmlrpc.client.XmlRpcStreamTransport#isResponseGzipCompressed(org.apache.xmlrpc.common.XmlRpcStreamRequestConfig)
	 */
	@Override
	protected boolean isResponseGzipCompressed(XmlRpcStreamRequestConfig pConfig) {
		// The response is always read as plain, uncompressed bytes.
		return false;
	}

	/**
	 * @see org.apache.xmlrpc.client.XmlRpcStreamTransport#writeRequest(org.apache.xmlrpc.client.XmlRpcStreamTransport.ReqWriter)
	 */
	@Override
	protected void writeRequest(ReqWriter pWriter) throws XmlRpcException,
			IOException, SAXException {

		// Every request written through this transport opens a new socket.
		connection = new Socket(config.getHost(), config.getPort());

		
		// Collects the request XML into cmdText one byte at a time, each byte kept as one char
		// (0 to 255). SCGI.make can then frame the whole text before anything is sent, and
		// ISO-8859-1 turns each char back into its byte.
		OutputStream out =  new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				cmdText += (char) (b & 0xFF);
			}
		};
	    pWriter.write(out);

	    OutputStream os = new BufferedOutputStream(connection.getOutputStream());
	    os.write(SCGI.make(null, cmdText).getBytes("ISO-8859-1"));
	    os.flush();

	}

}
