/*
 * Prints the running version and the snapshot file suggested for the session named by the second
 * argument in the folder named by the first. It then encodes a status request carrying that
 * session name into memory and decodes it again.
 */
import com.alvero.loader.AppVersion;
import com.alvero.runtime.Agent;
import com.alvero.runtime.Packet;
import com.alvero.runtime.Protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;

/**
 * Usage: java -cp target/classes examples/Example.java DIR SESSION
 */
public class Example {
  public static void main(String[] args) throws Exception {
    System.out.println("Version: " + AppVersion.getCurrentAsString());

    int pid = (int)ProcessHandle.current().pid();
    // An empty pattern falls back to the default name, and the folder must exist or a
    // PresentableException is raised.
    File snapshot = Agent.suggestSnapshotFile("", new File(args[0]), args[1], pid, ".snapshot");
    System.out.println("Snapshot file: " + snapshot);

    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    DataOutputStream output = new DataOutputStream(buffer);
    Packet.writeHeader(output, Protocol.PACKET_GET_STATUS_REQ);
    Packet.writeStringNotNull(output, args[1]);
    Packet.flush(output);

    DataInputStream input = new DataInputStream(new ByteArrayInputStream(buffer.toByteArray()));
    Packet.readHeader(input, Protocol.PACKET_GET_STATUS_REQ, Protocol.INCOMPATIBLE_AGENT_MESSAGE);
    // The size is the 12-byte header plus a 4-byte length and the name's UTF-8 bytes, so session
    // "abc" gives 12 + 4 + 3 = 19.
    System.out.println("Packet of " + buffer.size() + " bytes read back: " + Packet.readStringNotNull(input));
  }
}
