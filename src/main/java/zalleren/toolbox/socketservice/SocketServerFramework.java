/*
 * Runs a blocking TCP server that answers length-prefixed UTF-16LE text queries. startService
 * accepts connections and hands each one to its own SocketThread. That thread reads a query and
 * then a client IP, asks a service from the configured IServiceFactory for the result, and writes
 * it back in the same framing. The port and factory must be set before startService is called.
 */
package zalleren.toolbox.socketservice;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import toolbox.misc.LogFormatter;

/**
 * use socket to build a service
 *
 */
public class SocketServerFramework {

	private static final Logger LOG = LogFormatter
			.getLogger(SocketServerFramework.class.getName());

	private int port;
	private IServiceFactory serviceFactory;
	/**
	 * Assigned by startService and closed in its finally block.
	 */
	private ServerSocket server = null;


	/**
	 * Serves one accepted connection, handling any number of requests in sequence until an
	 * exception ends the loop.
	 */
	class SocketThread extends Thread{

		private Socket socket;

		public SocketThread(Socket socket){
			this.socket = socket ;
		}

		/**
		 * get request from remote.
		 * 
		 * @param in
		 * @return
		 * @throws IOException
		 */
		public ISocketQuery getRequest(DataInputStream in) throws IOException{
			// Each field is a 4-byte big-endian length from readInt followed by that many bytes;
			// the query "ab" arrives as length 4.
			int n = in.readInt();
			// A zero or negative length returns null without reading the IP field.
			if (n > 0) {
				byte[] qbytes = readBytes(in, n);
				String query = new String(qbytes, "UTF-16LE");

				int iplength = in.readInt();
				byte[] ipbytes = readBytes(in, iplength);
				String clientIp = new String(ipbytes, "UTF-16LE");
				LOG.info("From: " + clientIp + " received query: " + query);
				return new SocketQuery(clientIp, query);
			}
			return null;	
		}

		private byte[] readBytes(DataInputStream in, int length) throws IOException {
			if (length < 0) {
				throw new IndexOutOfBoundsException("negative length: " + length);
			}
			// Capping the buffer at 8192 bytes avoids allocating a huge declared length up front;
			// a length of 20000 is read as 8192, 8192 and 3616 bytes or more reads.
			byte[] chunk = new byte[Math.min(length, 8192)];
			ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
			int remaining = length;
			while (remaining > 0) {
				int r = in.read(chunk, 0, Math.min(chunk.length, remaining));
				// If the stream ends before length bytes arrive, the EOFException ends run through
				// its IOException handler.
				if (r < 0) {
					throw new EOFException();
				}
				buf.write(chunk, 0, r);
				remaining -= r;
			}
			return buf.toByteArray();
		}


		/**
		 * get request and answer it
		 */
		public void run(){
			DataInputStream in = null;
			DataOutputStream out = null;
			try {
				in = new DataInputStream(socket.getInputStream());
				out = new DataOutputStream(socket.getOutputStream());

				while(true){
					// A service is fetched from the factory on every iteration, before the request
					// is read.
					IVerticalService service = serviceFactory.getService();
					ISocketQuery query = getRequest(in);
					// Null or empty queries get no reply at all.
					if(query == null || "".equals(query.getContent())){
						continue;
					}
					
					long begin = System.currentTimeMillis();
					String result = service.getResult(query);
					long end = System.currentTimeMillis();
					long cost = end - begin;
					LOG.info("[" + query.getContent() + "] response time: " + cost + " ms");
					byte[] bytes_out = result.getBytes("UTF-16LE");
					// The reply uses the same framing: its byte length, then the UTF-16LE bytes.
					out.writeInt(bytes_out.length);
					out.write(bytes_out);
					out.flush();
				}

			}catch(IOException e){
				LOG.log(Level.WARNING, "exception in run()", e);
				
			}catch(Exception e){
				LOG.log(Level.WARNING, "exception in run()", e);
			}finally{
				// Each close has its own try, so a null stream or a failed close does not skip the
				// others.
				try{
					in.close();
				}catch(Exception e){}
				try{
					out.close();
				}catch(Exception e){}
				try{
					this.socket.close();
				}catch(Exception e){}
			}
		}
	}

	/**
	 * a main loop for accepting remote's query
	 * 
	 * @throws UncheckedIOException if the port can't be bound or accepting fails
	 */
	public void startService(){
		try {
			server = new ServerSocket(port);
			System.out.println("Service started.");

			Socket socket = null;

			while(true){
				// accept blocks, so this loop only ends through an exception.
				socket = server.accept();
				if(socket!=null){
					LOG.info("Accepted connection from "+ socket.getRemoteSocketAddress());
					SocketThread socketThread = new SocketThread(socket);
					//start a new thread to handle query
					socketThread.start();
				}
			}

		} catch (IOException e) {
			LOG.log(Level.SEVERE, "IOException in startService", e);
			throw new UncheckedIOException(e);
		}finally {
			try{
				server.close();
			}catch(Exception e){
				LOG.log(Level.INFO, "Exception in startService", e);
			}
		}
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}


	public IServiceFactory getServiceFactory() {
		return serviceFactory;
	}

	public void setServiceFactory(IServiceFactory serviceFactory) {
		this.serviceFactory = serviceFactory;
	}

}
