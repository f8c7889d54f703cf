/*
 * Shared state for both ends of a link. It holds the connect and close contract and the queues
 * through which the game and network threads exchange packets. It also holds the status, ping,
 * connection flags and last error that the network threads update. Incoming packets are matched by
 * their id string.
 */
package com.fendano.ld32.mp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Multiplayer {

	/**
	 * Both lists are shared between the game thread and the network thread, so each is safe to add
	 * to, search and remove from at once.
	 */
	protected List<OutPacket> outPackets = new CopyOnWriteArrayList<OutPacket>();
	protected List<InPacket> inPackets = new CopyOnWriteArrayList<InPacket>();

	protected int ping;

	protected String status = "Not Connected";

	protected boolean connected = false;
	protected boolean doneConnecting = false;
	protected boolean closed;

	protected Exception error;

	protected boolean pairDc;

	public abstract void connect(String ip, int port) throws Exception;

	public abstract void close() throws Exception;

	public abstract void forceClose() throws Exception;

	public String getStatus() {
		return status;
	}

	public void send(OutPacket out) {
		outPackets.add(out);
	}

	public boolean hasPacket(String id) {
		for (int i = 0; i < inPackets.size(); i++) {
			if (inPackets.get(i) != null && inPackets.get(i).getId().equals(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes and returns the first queued packet with this id, or null if there is none. Several
	 * packets with the same id are taken in arrival order, one per call.
	 */
	public InPacket get(String id) {
		for (int i = 0; i < inPackets.size(); i++) {
			if (inPackets.get(i) != null && inPackets.get(i).getId().equals(id)) {
				InPacket in = inPackets.get(i);
				inPackets.remove(i);
				return in;
			}
		}
		return null;
	}

	/**
	 * Polls every 32 ms with no time limit, so it returns only once a matching packet arrives.
	 */
	public InPacket waitFor(String id) {
		while (!hasPacket(id)) {
			try {
				Thread.sleep(32);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return get(id);
	}

	public List<OutPacket> getOutPackets() {
		return outPackets;
	}

	public List<InPacket> getInPackets() {
		return inPackets;
	}

	public abstract boolean isHost();

	public int getPing() {
		return ping;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isDoneConnecting() {
		return doneConnecting;
	}

	public boolean isClosed() {
		return closed;
	}

	public Exception getError() {
		return error;
	}

}
