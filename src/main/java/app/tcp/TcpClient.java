package app.tcp;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TcpClient {

	public static final String TAG = "a";
	private MessageListener listener = null;
	private boolean running = false;
	private PrintWriter writer;
	private BufferedReader reader;
	public Socket socket;
	private String receivedMessage;
	private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Constructor of the class. The listener receives the messages
	 * sent by the server
	 */
	public TcpClient(MessageListener listener) {
		this.listener = listener;
	}

	private byte[] encodeMessage(String message) throws IOException {
        byte[] messageBytes = message.getBytes(Charset.forName("US-ASCII"));
        ByteBuffer lengthBuffer = ByteBuffer.allocate(4);
        lengthBuffer.order(ByteOrder.LITTLE_ENDIAN);
        lengthBuffer.putInt(message.length());
        byte[] lengthAddedByte = lengthBuffer.array();
        ByteBuffer bb = ByteBuffer.wrap(messageBytes);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        byte[] reverseByte = bb.array();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(lengthAddedByte);
        outputStream.write(reverseByte);
        byte byteMessage[] = outputStream.toByteArray();
        Log.d(TAG, "Sending.byte: " + bytesToHex(byteMessage));
        Log.d(TAG, "Sending.string: " +
                new String(byteMessage, Charset.forName("US-ASCII")));
        return byteMessage;
    }

	private final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	public String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = HEX_DIGITS[v >>> 4];
			hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
		}
		StringBuilder sb = new StringBuilder();
		String hex = new String(hexChars);
		for (int i = 0; i < hex.length(); i++) {
			sb.append(hex.charAt(i));
			if (i % 2 != 0) {
				sb.append(" ");
			}
		}
		return sb.toString();
	}

	public boolean isConnect() {
		return socket != null && socket.isBound() && socket.isConnected();
	}

	public void run() {
		running = true;
		try {
			InetAddress serverAddr = InetAddress.getByName("");
			socket = new Socket(serverAddr, 8000);
			if (socket.isBound() && socket.isConnected()) {
				Log.d("TCP Client", "C: Connecting...");
			}
			try {

				//sends the message to the server
				writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);

				//receives the message which the server sends back
				InputStream inputStream = socket.getInputStream();
				reader = new BufferedReader(new InputStreamReader(inputStream));
				ByteArrayOutputStream bs = new ByteArrayOutputStream();
				int lengthMessage = -1;
				//in this while the client listens for the messages sent by the server
				while (socket != null && socket.isBound() && socket.isConnected() && running) {

					int b = inputStream.read();
					// end of stream: the server closed the connection
					if (b == -1) {
						break;
					}
					bs.write(b);
					bs.flush();
					if (bs.toByteArray().length == 4 && lengthMessage == -1) {
						ByteBuffer signed = ByteBuffer.wrap(bs.toByteArray());
						signed.order(ByteOrder.LITTLE_ENDIAN);
						lengthMessage = signed.getInt();
						bs.reset();
					} else if (bs.toByteArray().length == lengthMessage) {
						receivedMessage = new String(bs.toByteArray()).replaceAll("\t", "\n");
						bs.reset();
					}

					//notify the Activity that the message was received.
					if (receivedMessage != null && listener != null) {
						Log.d("TCP Client", "messageReceived");
						listener.messageReceived(receivedMessage);
						receivedMessage = null;
						// the next four bytes are the length of the next message
						lengthMessage = -1;
					}
				}
			} catch (Exception e) {
				Log.e("TCP", "S: Error", e);
			} finally {
				//the socket must be closed. It is not possible to reconnect to this socket
				// after it is closed, which means a new socket instance has to be created.
				socket.close();
				Log.d("TCP Client", "socket.close");
			}
		} catch (Exception e) {
			Log.e("TCP", "C: Error", e);
		}
	}

	/**
	 * Used to stop the infinite loop.
	 **/
	public void stopClient() {
		running = false;
		if (writer != null) {
			writer.flush();
			writer.close();
		}
		listener = null;
		reader = null;
		writer = null;
		receivedMessage = null;
		sendExecutor.shutdown();
		Log.d("TCP Client", "Stop TCP");
	}

	//Declare the interface. The method messageReceived(String message) will
	// replace for send the callback function in a AsyncTask instance.
	public interface MessageListener {
		void messageReceived(String message);
	}

	public void sendMessage(final String message) {
		if (sendExecutor.isShutdown()) return;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (socket == null) return;
				try {
					byte[] byteMessage = encodeMessage(message);
					socket.getOutputStream().write(byteMessage);
					socket.getOutputStream().flush();
					Log.d(TAG, "Sending: " + message + " Message Length: " + message.length());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(TAG, "S: IOException", e);
				}
			}
		};

		sendExecutor.execute(runnable);
	}
}
