/*
 * Sends one SNTP client request over UDP, waits up to the timeout for the reply and, from the four
 * timestamps, stores the server time together with the monotonic clock reading it applies to.
 * requestTime does all the network work and fills both fields; the getters only return them, so
 * they mean something only after a call that returned true. The private helpers convert between
 * Java milliseconds and the 64-bit big-endian NTP timestamp.
 */
package com.renlano.dragontrader.util;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Asks an NTP server for the time over SNTP (RFC 4330). The host may carry a port as "host:port";
 * the NTP port 123 is used otherwise.
 */
public class SntpClient {
    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_VERSION = 3;
    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;
    // Seconds from 1900-01-01 (NTP's epoch) to 1970-01-01.
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    private long ntpTime;
    private long ntpTimeReference;

    /**
     * Returns true when the server answered; the time is then read with getNtpTime.
     */
    public boolean requestTime(String host, int timeout) {
        int port = NTP_PORT;
        // Example: "host:1234" gives port 1234; a non-numeric port throws NumberFormatException to
        // the caller, since it is parsed before the try.
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            port = Integer.parseInt(host.substring(colon + 1));
            host = host.substring(0, colon);
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            // Mode 3 in the low three bits, version 3 in bits 3 to 5: 3 | 24 = 27.
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);

            long requestTime = System.currentTimeMillis();
            // Elapsed realtime measures the round trip without being affected by changes to the
            // wall clock.
            long requestTicks = SystemClock.elapsedRealtime();
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, address, port));

            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            long responseTime = requestTime + (responseTicks - requestTicks);

            long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
            // The clock offset as RFC 4330 gives it.
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;

            // Example: originate 1000, receive 1600, transmit 1610 and response 1120 give an
            // offset of (600 + 490) / 2 = 545 and an ntpTime of 1665.
            ntpTime = responseTime + clockOffset;
            ntpTimeReference = responseTicks;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The time from the server, in milliseconds since 1970, as it was at getNtpTimeReference. */
    public long getNtpTime() {
        return ntpTime;
    }

    /** The SystemClock.elapsedRealtime() at which getNtpTime was taken. */
    public long getNtpTimeReference() {
        return ntpTimeReference;
    }

    private long read32(byte[] buffer, int offset) {
        // Big-endian unsigned 32-bit read; masking with 0xFFL stops bytes above 127 from
        // sign-extending.
        return ((buffer[offset] & 0xFFL) << 24) | ((buffer[offset + 1] & 0xFFL) << 16)
                | ((buffer[offset + 2] & 0xFFL) << 8) | (buffer[offset + 3] & 0xFFL);
    }

    private long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        // The fraction counts units of 1/2^32 second, so 0x80000000 gives 500 ms.
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
    }

    private void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += OFFSET_1900_TO_1970;
        long fraction = milliseconds * 0x100000000L / 1000L;
        // Writes from the last byte back, shifting 8 bits each time, which leaves seconds and
        // fraction in big-endian order.
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) (seconds & 0xFF);
            seconds >>= 8;
            buffer[offset + 4 + i] = (byte) (fraction & 0xFF);
            fraction >>= 8;
        }
    }
}
