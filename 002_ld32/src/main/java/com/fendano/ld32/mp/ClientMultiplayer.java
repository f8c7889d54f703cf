/*
 * Client side of a lockstep UDP link. connect does a one-byte handshake, starts the network
 * thread, and then blocks until the host's "banana" packet sets this side's role. Each loop
 * iteration sends the queued packets as two datagrams, an 11-byte header and a payload, then waits
 * for the host's frame and adds its packets to inPackets. The game thread only queues packets
 * through send and reads them through get, both on the shared lists. close queues a "dc" packet,
 * which goes out in one last frame before the loop ends.
 */
package com.fendano.ld32.mp;

import com.fendano.ld32.LD32;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

public class ClientMultiplayer extends Multiplayer implements Runnable {

	DatagramSocket socket;

	private int port;
	private InetAddress ip;

	@SuppressWarnings("unused")
	private int chunkSize = 100;

	private byte[] headerB = new byte[11];
	private DatagramPacket header = new DatagramPacket(headerB, 11);

	private boolean shouldDC;

	private static final int MAX_DATAGRAM_SIZE = 65535;

	/**
	 * Accepts only the three magic bytes and a payload size from 0 to 65535, which keeps the
	 * buffer allocated from that size bounded.
	 */
	private static boolean isValidHeader(byte[] h) {
		if (h[0] != 'x' || h[1] != (byte) 0xD8 || h[2] != 'F') {
			return false;
		}
		int size = ByteBuffer.wrap(h, 3, 4).getInt();
		return size >= 0 && size <= MAX_DATAGRAM_SIZE;
	}

	@Override
	public void connect(String ip, int port) throws Exception {
		status = "Connecting...";

		this.port = port;
		this.ip = InetAddress.getByName(ip);

		System.out.println("UDP: " + ip + ", " + port);

		// Left unconnected: on Java 17 a connected DatagramSocket sends no empty datagram, and a
		// frame with no packets has an empty payload.
		socket = new DatagramSocket();

		socket.send(new DatagramPacket(new byte[1], 1, this.ip, port));

		// If no reply comes within ten seconds, receive throws and connect fails. The same timeout
		// then applies to every receive in the loop.
		socket.setSoTimeout(10000);
		socket.receive(new DatagramPacket(new byte[1], 1));

		connected = true;
		new Thread(this).start();

		status = "Recieving Data...";

		InPacket banana = waitFor("banana");
		LD32.banana = banana.in.readBoolean();

		status = "Connected";
		doneConnecting = true;
	}

	@Override
	public void close() throws Exception {
		outPackets.add(new OutPacket("dc"));
		shouldDC = true;
		// If the handshake has not finished, closing the socket makes a blocked receive in connect
		// throw.
		if (!doneConnecting) {
			socket.close();
		}
	}

	@Override
	public void run() {
		long st = 0;
		while (connected) {
			st = System.currentTimeMillis();
			int outPSize = outPackets.size();
			ByteArrayOutputStream dataOutB = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(dataOutB);
			ByteArrayOutputStream packetOutB = new ByteArrayOutputStream();
			DataOutputStream packetOut = new DataOutputStream(packetOutB);
			try {
				int totalSize = 0;
				for (int i = 0; i < outPSize; i++) {
					totalSize += outPackets.get(i).getSize() + 4;
				}

				// header: 3 magic bytes, payload size, packet count
				dataOut.write(new byte[] { 'x', (byte) 0xD8, 'F' });
				dataOut.writeInt(totalSize);
				dataOut.writeInt(outPSize);

				// connected is cleared only after the dc packet has been counted, so this final
				// frame still carries it.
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
				socket.send(new DatagramPacket(dataOutB.toByteArray(), dataOutB.size(), ip, port));
				socket.send(new DatagramPacket(packetOutB.toByteArray(), packetOutB.size(), ip, port));

				socket.receive(header);

				boolean works = false;
				while (!works) {
					if (isValidHeader(headerB)) {
						works = true;
						int size = ByteBuffer.wrap(headerB, 3, 4).getInt();
						int packets = ByteBuffer.wrap(headerB, 7, 4).getInt();
						byte[] data = new byte[size];
						DatagramPacket dataP = new DatagramPacket(data, size);

						socket.receive(dataP);

						int received = dataP.getLength();
						int off = 0;
						// Each entry is a four-byte length followed by that many bytes. Parsing
						// stops at the header's count, when fewer than four bytes remain, or when
						// a length runs past the bytes received. For 20 bytes holding two packets
						// of length 6, off goes 4, 10, 14, 20.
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
						socket.receive(header);
					}
				}
			} catch (IOException e) {
				if (!shouldDC) {
					error = e;
				}
				e.printStackTrace();
				connected = false;
			}
			ping = (int) (System.currentTimeMillis() - st);
			try {
				if (ping < 2)
					Thread.sleep(2);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("Connect closed");
	}

	@Override
	public boolean isHost() {
		return false;
	}

	@Override
	public void forceClose() throws Exception {
		socket.close();
	}
}
