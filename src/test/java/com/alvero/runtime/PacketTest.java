/*
 * Round-trips packets through an in-memory buffer: each test writes into myBuffer with Packet's
 * writers, then reads the bytes back through input(). The tests cover every value type and its
 * size on the wire, and error responses turned into PresentableException. They also cover headers
 * with a wrong magic number or type, and counts or string lengths refused on either side.
 */
package com.alvero.runtime;

import static org.junit.Assert.*;

import com.alvero.util.PresentableException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class PacketTest {
  /**
   * input() takes a copy of whatever has been written so far, so reads see only bytes written
   * before the call.
   */
  private final ByteArrayOutputStream myBuffer = new ByteArrayOutputStream();
  private final DataOutputStream myOutput = new DataOutputStream(myBuffer);

  private DataInputStream input() {
    return new DataInputStream(new ByteArrayInputStream(myBuffer.toByteArray()));
  }

  @Test
  public void requestAndAnswerCarryEveryType() throws IOException {
    Packet.writeHeader(myOutput, Protocol.PACKET_GET_STATUS_REQ);
    Packet.writeInt(myOutput, -5);
    Packet.writeCount(myOutput, 3);
    Packet.writeBoolean(myOutput, true);
    Packet.writeBoolean(myOutput, false);
    Packet.writeBytes(myOutput, new byte[] {1, 2, 3, 4}, 3);
    Packet.writeLong(myOutput, Long.MIN_VALUE);
    Packet.writeStringNullable(myOutput, null);
    Packet.writeStringNotNull(myOutput, "é€");
    // The form without a type writes the header that readHeaderWithStandardResponse accepts.
    Packet.writeHeader(myOutput);
    Packet.flush(myOutput);
    // Header 12, int 4, count 4, two one-byte booleans 2, only the 3 requested bytes, long 8, null
    // string as a 4-byte length, "é€" as a 4-byte length plus 5 UTF-8 bytes, closing header 12: 58
    // in all.
    assertEquals(12 + 4 + 4 + 2 + 3 + 8 + 4 + (4 + 5) + 12, myBuffer.size());

    DataInputStream input = input();
    Packet.readHeader(input, Protocol.PACKET_GET_STATUS_REQ, Protocol.INCOMPATIBLE_AGENT_MESSAGE);
    assertEquals(-5, Packet.readInt(input));
    assertEquals(3, Packet.readCount(input));
    assertTrue(Packet.readBoolean(input));
    assertFalse(Packet.readBoolean(input));
    byte[] bytes = new byte[3];
    // readBytes fills the whole array and returns how many bytes it read.
    assertEquals(3, Packet.readBytes(input, bytes));
    assertArrayEquals(new byte[] {1, 2, 3}, bytes);
    assertEquals(Long.MIN_VALUE, Packet.readLong(input));
    assertNull(Packet.readStringNullable(input));
    assertEquals("é€", Packet.readStringNotNull(input));
    Packet.readHeaderWithStandardResponse(input);
  }

  @Test
  public void errorAnswersRaiseTheirText() throws IOException {
    Packet.writeHeader(myOutput, Protocol.PACKET_ERROR_RESP);
    Packet.writeStringNotNull(myOutput, "Unknown packet type: 555");
    Packet.writeHeader(myOutput, Protocol.PACKET_ERROR_RESP);
    Packet.writeStringNotNull(myOutput, "Disk full");
    DataInputStream input = input();

    // An error text starting with "Unknown packet type" is reported as the incompatible-agent
    // message, with the text kept as details.
    PresentableException e = refused(Protocol.INCOMPATIBLE_AGENT_MESSAGE, () -> Packet.readHeaderWithStandardResponse(input));
    assertEquals("Unknown packet type: 555", e.getDetails());
    // The stream resumes after the first error packet; any other error text becomes the message
    // itself.
    refused("Disk full", () -> Packet.readHeaderWithStandardResponse(input));
  }

  @Test
  public void refusesWrongHeaders() throws IOException {
    Packet.writeHeader(myOutput, Protocol.PACKET_IDE_PROBE_RESP);
    Packet.writeLong(myOutput, 42);
    DataInputStream input = input();

    PresentableException e = refused(Protocol.INCOMPATIBLE_AGENT_MESSAGE, () -> Packet.readHeaderWithStandardResponse(input));
    // The details name the type received and the standard response type that was expected.
    assertEquals("Wrong packet type: 30001, expected 1", e.getDetails());
    // The failed read has already consumed the header, so the next header read meets the long 42
    // where the magic number belongs.
    IOException badMagic = assertThrows(IOException.class, () -> Packet.readHeader(input, "incompatible"));
    assertEquals("Invalid header magic number:42", badMagic.getMessage());
  }

  @Test
  public void refusesIncorrectData() throws IOException {
    // A negative count is refused before anything is written, so the buffer stays empty.
    refused(Protocol.INCORRECT_DATA_MESSAGE, () -> Packet.writeCount(myOutput, -1));
    assertEquals(0, myBuffer.size());
    Packet.writeInt(myOutput, -1);
    Packet.writeInt(myOutput, -2);
    Packet.writeStringNullable(myOutput, null);
    DataInputStream input = input();

    // -1 read as a count is refused, and its details name the value.
    assertEquals("negative count: -1", refused(Protocol.INCORRECT_DATA_MESSAGE, () -> Packet.readCount(input)).getDetails());
    // A length of -2 is refused even where null is allowed.
    refused(Protocol.INCORRECT_DATA_MESSAGE, () -> Packet.readStringNullable(input));
    // The null marker written by writeStringNullable is refused here.
    refused(Protocol.INCORRECT_DATA_MESSAGE, () -> Packet.readStringNotNull(input));
  }

  /**
   * Asserts both the exception class and its user-facing message, and returns the exception so
   * callers can check its details.
   */
  private static PresentableException refused(String message, ThrowingRunnable call) {
    PresentableException e = assertThrows(PresentableException.class, call);
    assertEquals(message, e.getMessage());
    return e;
  }
}
