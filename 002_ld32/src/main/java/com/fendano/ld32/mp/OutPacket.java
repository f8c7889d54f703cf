/*
 * Builds one outgoing packet in memory. The id is written first with writeUTF, then callers append
 * fields through out. The network loop uses getSize for the length prefix and getBytes for the
 * body.
 */
package com.fendano.ld32.mp;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class OutPacket {

	public DataOutputStream out;
	private ByteArrayOutputStream outB;

	public OutPacket(String id) {
		outB = new ByteArrayOutputStream();
		out = new DataOutputStream(outB);
		try {
			out.writeUTF(id);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public byte[] getBytes() {
		try {
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return outB.toByteArray();
	}

	public int getSize() {
		return outB.size();
	}
}
