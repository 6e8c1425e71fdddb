/*
 * Serves one fixed time over loopback so the home screen's network time can be tested without the
 * internet. The constructor binds a UDP socket and an HTTP server on free ports, starts a daemon
 * thread that answers SNTP requests, and registers an HTTP handler, and both answers read the same
 * time field. pointPreferences writes the two ports into the app's settings. close shuts both
 * servers, which also ends the SNTP thread.
 */
package com.renlano.dragontrader;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A time server on 127.0.0.1 for the home screen's network time: an SNTP responder (UDP) and an
 * HTTP responder giving the time in the form FetchNetworkTimeTask parses, both on free ports and
 * both answering with one given time.
 */
public class LoopbackTimeServer implements AutoCloseable {
    private static final long SECONDS_1900_TO_1970 = 2208988800L;
    private final long time;
    private final DatagramSocket udp;
    private final HttpServer http;

    public LoopbackTimeServer(long time) throws IOException {
        this.time = time;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // Port 0 asks the system for a free port; ntpPort and pointPreferences read back the port
        // actually bound.
        udp = new DatagramSocket(0, loopback);
        Thread ntp = new Thread(this::answerNtp, "loopback-ntp");
        // Daemon, so a server left open does not keep the test JVM running.
        ntp.setDaemon(true);
        ntp.start();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        // Context "/" matches every path, so the "/utc/now" URL written by pointPreferences is
        // served here.
        http.createContext("/", exchange -> {
            // A formatter is made per request because SimpleDateFormat is not thread-safe; with
            // time 0 the body is 1970-01-01T00:00:00+0000.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            byte[] body = format.format(new Date(time)).getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
    }

    /** Points the app's NTP host and time URL settings at this server. */
    public void pointPreferences(Context context) {
        // commit writes synchronously, so the app sees the new host and URL as soon as this
        // returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_key_ntp_host", "127.0.0.1:" + udp.getLocalPort())
                .putString("pref_key_time_url", "http://127.0.0.1:" + http.getAddress().getPort() + "/utc/now")
                .commit();
    }

    public int ntpPort() {
        return udp.getLocalPort();
    }

    private void answerNtp() {
        byte[] packet = new byte[48];
        // Runs until close closes the socket; receive then throws and the catch returns.
        while (!udp.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(packet, packet.length);
                udp.receive(request);
                // Must run before the transmit timestamp at offset 40 is overwritten below.
                System.arraycopy(packet, 40, packet, 24, 8); // originate = the client's transmit
                packet[0] = 0x1c; // leap 0, version 3, mode 4 (server)
                packet[1] = 1; // stratum 1
                writeTimeStamp(packet, 32, time); // receive
                writeTimeStamp(packet, 40, time); // transmit
                udp.send(new DatagramPacket(packet, packet.length, request.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long millis) {
        // NTP seconds count from 1900. For 1500 ms, seconds = 1 + 2208988800 and fraction = 500 *
        // 2^32 / 1000 = 0x80000000, half a second. floorDiv and floorMod keep the fraction
        // non-negative for times before 1970.
        long seconds = Math.floorDiv(millis, 1000L) + SECONDS_1900_TO_1970;
        long fraction = Math.floorMod(millis, 1000L) * 0x100000000L / 1000L;
        // Writes big-endian: i = 3 takes the low byte, so the most significant bytes end at offset
        // and offset + 4.
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) seconds;
            seconds >>= 8;
            buffer[offset + 4 + i] = (byte) fraction;
            fraction >>= 8;
        }
    }

    @Override
    public void close() {
        udp.close();
        // Delay 0 stops the HTTP server without waiting for open exchanges.
        http.stop(0);
    }
}
