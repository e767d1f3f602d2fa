/*
 * Reads and writes the binary message format over Data streams, which are big-endian. Each packet
 * starts with a header of an 8-byte magic number and a 4-byte packet type. The fields after it
 * must be read back by matching calls in the same order they were written. Strings travel as a
 * 4-byte length followed by UTF-8 bytes, with length -1 meaning null. A header carrying the error
 * type becomes a PresentableException whose text comes from the peer.
 */
package com.alvero.runtime;

import com.alvero.util.PresentableException;
import com.alvero.util.Strings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Packet {
    private Packet() {
    }

    /**
     * Any header whose first eight bytes differ from this value is rejected as not belonging to
     * the protocol.
     */
    static final long MAGIC = 123456789L;

    public static void writeHeader(@NotNull DataOutputStream output, int packetType) throws IOException {
        writeLong(output, MAGIC);
        writeInt(output, packetType);
    }

    /**
     * Writes a success response header.
     */
    public static void writeHeader(@NotNull DataOutputStream output) throws IOException {
        writeHeader(output, Protocol.PACKET_OK_RESP);
    }

    /**
     * Returns the packet type after checking the magic. An error packet is followed by a string;
     * if it starts with "Unknown packet type:", the peer did not recognise the request, so the
     * caller's incompatibility message is shown with it.
     */
    public static int readHeader(@NotNull DataInputStream input, @NotNull String errorMessageIfIncompatibleVersion) throws IOException {
        long magic = input.readLong();
        if (MAGIC != magic) {
            throw new IOException("Invalid header magic number:" + magic);
        }

        final int packetType = input.readInt();
        if (packetType == Protocol.PACKET_ERROR_RESP) {
            String error = readStringNotNull(input);
            if (error.startsWith("Unknown packet type:")) {
                throw new PresentableException(errorMessageIfIncompatibleVersion, error);
            } else {
                throw new PresentableException(error);
            }
        }
        return packetType;
    }

    public static void readHeaderWithStandardResponse(@NotNull DataInputStream input) throws IOException {
        readHeader(input, Protocol.PACKET_OK_RESP, Protocol.INCOMPATIBLE_AGENT_MESSAGE);
    }

    /**
     * Also rejects any type other than the expected one, reporting both numbers with the
     * incompatibility message.
     */
    public static void readHeader(@NotNull DataInputStream input, int expectedPacketId, @NotNull String errorMessageIfIncompatibleVersion) throws IOException {
        int packetType = readHeader(input, errorMessageIfIncompatibleVersion);

        if (packetType != expectedPacketId) {
            throw new PresentableException(
                    errorMessageIfIncompatibleVersion,
                    "Wrong packet type: " + packetType + ", expected " + expectedPacketId
            );
        }
    }

    public static void writeInt(@NotNull DataOutputStream output, int value) throws IOException {
        output.writeInt(value);
    }

    /**
     * Counts use the int encoding, but negative values are refused on both write and read, so a
     * corrupt stream cannot yield a negative size.
     */
    public static void writeCount(@NotNull DataOutputStream output, int value) throws IOException {
        if (value < 0) {
            throw new PresentableException(
                    Protocol.INCORRECT_DATA_MESSAGE,
                    "negative count: " + value
            );
        }
        output.writeInt(value);
    }

    public static int readInt(@NotNull DataInputStream input) throws IOException {
        return input.readInt();
    }

    public static int readCount(@NotNull DataInputStream input) throws IOException {
        final int value = readInt(input);
        if (value < 0) {
            throw new PresentableException(Protocol.INCORRECT_DATA_MESSAGE, "negative count: " + value);
        }
        return value;
    }

    public static void writeBoolean(@NotNull DataOutputStream output, boolean value) throws IOException {
        // One byte per boolean; on read, any non-zero byte counts as true.
        output.writeByte(value ? 1 : 0);
    }

    public static boolean readBoolean(@NotNull DataInputStream input) throws IOException {
        return input.readByte() != 0;
    }

    public static void writeBytes(@NotNull DataOutputStream output, @NotNull byte[] bytes, int count) throws IOException {
        output.write(bytes, 0, count);
    }

    /**
     * May fill only part of the array; returns the number of bytes read, or -1 at end of stream,
     * as InputStream.read does.
     */
    public static int readBytes(@NotNull DataInputStream input, @NotNull byte[] bytes) throws IOException {
        return input.read(bytes);
    }

    public static int readBytes(@NotNull DataInputStream input, @NotNull byte[] bytes, int limit) throws IOException {
        return input.read(bytes, 0, limit);
    }

    public static void writeLong(@NotNull DataOutputStream output, long value) throws IOException {
        output.writeLong(value);
    }

    public static long readLong(@NotNull DataInputStream input) throws IOException {
        return input.readLong();
    }

    public static void writeStringNullable(@NotNull DataOutputStream output, @Nullable String value) throws IOException {
        if (value == null) {
            // -1 is the null marker, so readStringNullable treats only -1 as null and any other
            // negative length as bad data.
            output.writeInt(-1);
        } else {
            writeStringNotNull(output, value);
        }
    }

    public static void writeStringNotNull(@NotNull DataOutputStream output, @NotNull String value) throws IOException {
        // The length is the UTF-8 byte count, not the character count: "é" is sent with length 2.
        byte[] bytes = Strings.getUTF8Bytes(value);
        output.writeInt(bytes.length);
        for (byte b : bytes) {
            output.writeByte(b);
        }
    }

    @Nullable
    public static String readStringNullable(@NotNull DataInputStream input) throws IOException {
        int length = input.readInt();
        if (length == -1) {
            return null;
        } else if (length < 0) {
            throw new PresentableException(Protocol.INCORRECT_DATA_MESSAGE, "Negative string length: " + length);
        }
        byte[] bytes;
        try {
            // The length comes from the peer, so an oversized value is reported as incorrect data
            // rather than letting the allocation error escape.
            bytes = new byte[length];
        } catch (OutOfMemoryError e) {
            throw new PresentableException(Protocol.INCORRECT_DATA_MESSAGE, "Cannot allocate " + length + " bytes");
        }
        for (int i = 0; i < bytes.length; i++) {
            // Reads one byte at a time, so a stream shorter than the announced length ends in an
            // EOFException from readByte.
            bytes[i] = input.readByte();
        }
        return Strings.createUTF8String(bytes);
    }

    @NotNull
    public static String readStringNotNull(@NotNull DataInputStream input) throws IOException {
        String string = readStringNullable(input);
        if (string == null) {
            throw new PresentableException(Protocol.INCORRECT_DATA_MESSAGE, "Unexpected null string");
        }
        return string;
    }

    public static void flush(@NotNull DataOutputStream output) throws IOException {
        output.flush();
    }
}
