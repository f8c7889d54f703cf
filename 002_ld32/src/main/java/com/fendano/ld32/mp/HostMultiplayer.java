/*
 * Host side of the lockstep UDP link. connect binds the port and waits for any client's one-byte
 * datagram, then replies to that sender's address and port. It then queues a "banana" packet
 * holding the opposite of LD32.banana, so the two players get different roles. The network thread
 * runs the client's steps in reverse order. It first receives a header and payload datagram and
 * unpacks them into inPackets, then sends its own queued packets as a header and payload. Each
 * frame is therefore an answer to one client frame.
 */
package com.fendano.ld32.mp;

import com.fendano.ld32.LD32;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public class HostMultiplayer extends Multiplayer implements Runnable {

	private DatagramSocket server;
	private InetAddress ip;
	private int port;

	private boolean shouldDC;

	private static final int MAX_DATAGRAM_SIZE = 65535;

	private static boolean isValidHeader(byte[] h) {
		if (h[0] != 'x' || h[1] != (byte) 0xD8 || h[2] != 'F') {
			return false;
		}
		int size = ByteBuffer.wrap(h, 3, 4).getInt();
		return size >= 0 && size <= MAX_DATAGRAM_SIZE;
	}

	private byte[] headerB = new byte[11];
	private DatagramPacket header = new DatagramPacket(headerB, 11);

	@Override
	public void connect(String ip, int port) throws Exception {
		status = "Binding port...";
		InetSocketAddress s;
		// Binds to the given local address (every address when ip is null) and port, then waits
		// for a client.
		server = new DatagramSocket(s = ip == null ? new InetSocketAddress(port) : new InetSocketAddress(ip, port));

		System.out.println(s.isUnresolved());

		DatagramPacket recieve = new DatagramPacket(new byte[1], 1);
		System.out.println("Waiting for client");
		status = "Waiting for client...";
		server.receive(recieve);

		status = "Connecting to client...";

		// The first sender becomes the only peer, and every later frame goes to this address and
		// port.
		this.ip = recieve.getAddress();
		this.port = recieve.getPort();
		server.send(new DatagramPacket(new byte[] { 1 }, 1, this.ip, this.port));

		System.out.println("Recieved data from client");

		// The timeout is set only after the client appears. Waiting for a client has no limit, but
		// each later receive fails after ten seconds and ends the loop.
		server.setSoTimeout(10000);

		connected = true;
		new Thread(this).start();

		status = "Sending info...";
		OutPacket banana = new OutPacket("banana");
		// The packet is queued with send rather than written directly, so it goes out with the
		// first frame the network thread answers.
		banana.out.writeBoolean(!LD32.banana);
		send(banana);

		status = "Connected";
		doneConnecting = true;
	}

	@Override
	public void close() throws Exception {
		outPackets.add(new OutPacket("dc"));
		shouldDC = true;
		if (!doneConnecting) {
			server.close();
		}
	}

	@Override
	public void run() {
		long st = 0;
		while (connected) {
			try {
				st = System.currentTimeMillis();
				server.receive(header);
				// An invalid header is skipped, but a reply frame is still sent below.
				if (isValidHeader(headerB)) {
					int size = ByteBuffer.wrap(headerB, 3, 4).getInt();
					int packets = ByteBuffer.wrap(headerB, 7, 4).getInt();
					byte[] data = new byte[size];
					DatagramPacket dataP = new DatagramPacket(data, size);

					server.receive(dataP);

					int received = dataP.getLength();
					int off = 0;
					// Uses the same framing as the client. Parsing stops at the header's count,
					// when fewer than four bytes remain, or when a length is negative or too long.
					// Each InPacket reads its own slice of the shared data array.
					for (int readP = 0; readP < packets && off + 4 <= received; readP++) {
						int length = ByteBuffer.wrap(data, off, 4).getInt();
						off += 4;
						if (length < 0 || length > received - off) {
							break;
						}
						InPacket in = new InPacket(length, off, data);
						inPackets.add(in);
						off += length;
					}
				} else {
					System.out.println("Invalid header recivied");
				}

				int outPSize = outPackets.size();
				ByteArrayOutputStream dataOutB = new ByteArrayOutputStream();
				DataOutputStream dataOut = new DataOutputStream(dataOutB);
				ByteArrayOutputStream packetOutB = new ByteArrayOutputStream();
				DataOutputStream packetOut = new DataOutputStream(packetOutB);

				int totalSize = 0;
				for (int i = 0; i < outPSize; i++) {
					totalSize += outPackets.get(i).getSize() + 4;
				}

				// header: 3 magic bytes, payload size, packet count
				dataOut.write(new byte[] { 'x', (byte) 0xD8, 'F' });
				dataOut.writeInt(totalSize);
				dataOut.writeInt(outPSize);

				if (shouldDC) {
					connected = false;
				}

				for (int i = 0; i < outPSize; i++) {
					packetOut.writeInt(outPackets.get(i).getSize());
					packetOut.write(outPackets.get(i).getBytes());
					outPackets.remove(i);
					i--;
					outPSize--;
				}

				LD32.size = dataOutB.size() + packetOutB.size();
				server.send(new DatagramPacket(dataOutB.toByteArray(), dataOutB.size(), ip, port));
				server.send(new DatagramPacket(packetOutB.toByteArray(), packetOutB.size(), ip, port));
			} catch (IOException e) {
				e.printStackTrace();
				error = e;
				connected = false;
			}
			// ping measures one receive-and-reply iteration. When it is under 2 ms, the loop
			// sleeps 2 ms.
			ping = (int) (System.currentTimeMillis() - st);
			try {
				if (ping < 2)
					Thread.sleep(2);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		server.close();
		System.out.println("Connect Closed");
	}

	@Override
	public boolean isHost() {
		return true;
	}

	@Override
	public void forceClose() throws Exception {
		server.close();
	}
}
