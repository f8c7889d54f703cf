/*
 * Wraps one packet's slice of a received buffer and reads its UTF id at once, so in starts at the
 * field after the id. An unreadable id becomes a fixed marker.
 */
package com.fendano.ld32.mp;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class InPacket {

	private ByteArrayInputStream inB;
	public DataInputStream in;

	private String id;

	public InPacket(int length, int offset, byte[] b) {
		inB = new ByteArrayInputStream(b, offset, length);
		in = new DataInputStream(inB);
		try {
			id = in.readUTF();
		} catch (Exception e) {
			id = "p-grap-err";
			e.printStackTrace();
		}
	}

	public String getId() {
		return id;
	}
}
