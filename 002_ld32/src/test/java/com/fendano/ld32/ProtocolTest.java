/*
 * Connects a HostMultiplayer and a ClientMultiplayer on port 6671 over loopback, each started
 * through Driver.start, with the host listening before the client connects. It then checks the
 * role the client takes, one packet each way and what the client sees when the host closes.
 */
package com.fendano.ld32;

import static org.junit.jupiter.api.Assertions.*;

import com.fendano.core.Driver;
import com.fendano.ld32.mp.ClientMultiplayer;
import com.fendano.ld32.mp.HostMultiplayer;
import com.fendano.ld32.mp.InPacket;
import com.fendano.ld32.mp.OutPacket;

import org.junit.jupiter.api.Test;

/**
 * The lobby's UDP protocol between a host and a client on this machine.
 */
class ProtocolTest {

	@Test
	void theClientTakesTheOtherRoleAndPacketsCrossBothWaysUntilTheHostCloses() throws Exception {
		// LD32.banana is static, shared state; resetting it to false first makes the true asserted
		// below the client's doing.
		LD32.banana = false;
		HostMultiplayer host = new HostMultiplayer();
		ClientMultiplayer client = new ClientMultiplayer();
		Driver.start(() -> host.connect(null, 6671));
		Driver.waitFor("the host to listen", 5000, () -> host.getStatus().startsWith("Waiting"));
		Driver.start(() -> client.connect("127.0.0.1", 6671));
		Driver.waitFor("both ends", 10000, () -> host.isDoneConnecting() && client.isDoneConnecting());
		assertTrue(LD32.banana, "the client drops bananas while the host throws melons");

		// "rb" carries one int, 3; "m" carries no payload and still arrives under its name.
		OutPacket kill = new OutPacket("rb");
		kill.out.writeInt(3);
		host.send(kill);
		OutPacket empty = new OutPacket("m");
		client.send(empty);
		Driver.waitFor("the packets", 5000, () -> client.hasPacket("rb") && host.hasPacket("m"));
		InPacket in = client.get("rb");
		assertEquals(3, in.in.readInt());
		// get removes the packet, so hasPacket turns false for that name.
		assertFalse(client.hasPacket("rb"), "get takes the packet");

		host.close();
		// Closing the host sends the client a "dc" packet; forceClose then shuts down the client
		// side.
		Driver.waitFor("the goodbye", 5000, () -> client.hasPacket("dc"));
		Driver.waitFor("the host to stop", 5000, () -> !host.isConnected());
		client.forceClose();
	}
}
