/*
 * Performs one SNTP exchange over UDP and derives how far the local wall clock is from the
 * server's clock. requestTime sends a 48-byte packet stamped with the local time and measures the
 * wait with the monotonic elapsed-time clock. On a reply it stores the offset, corrected time,
 * sync tick and round-trip delay; only the offset is exposed, through getOffset. Any failure,
 * including a timeout, returns false and leaves the stored values unchanged.
 */
package de.selbevia.amboss.android.util;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Simple SNTP client that determines the offset of the local clock.
 */
public class NtpClient {

    private long offset;
    private long ntpTime;
    private long lastSyncElapsed;
    private long roundTripDelay;

    public boolean requestTime(String server, int timeout) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(server);
            byte[] buffer = new byte[48];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);
            buffer[0] = 0x1B;
            long requestTime = System.currentTimeMillis();
            long requestTicks = SystemClock.elapsedRealtime();
            writeTimestamp(buffer, 40, requestTime);
            socket.send(request);

            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            // The reply time is the request wall time plus monotonic elapsed ticks, so a
            // wall-clock jump during the wait does not distort it.
            long responseTime = requestTime + (responseTicks - requestTicks);

            long originateTime = readTimestamp(buffer, 24);
            long receiveTime = readTimestamp(buffer, 32);
            long transmitTime = readTimestamp(buffer, 40);
            // Standard SNTP offset: with originate 1000, receive 1600, transmit 1610 and reply
            // 1100 ms, the offset is (600 + 510) / 2 = 555 ms, and the delay below is 100 − 10 =
            // 90 ms.
            long offset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            this.offset = offset;
            this.ntpTime = responseTime + offset;
            this.lastSyncElapsed = responseTicks;
            this.roundTripDelay = (responseTicks - requestTicks) - (transmitTime - receiveTime);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    public long getOffset() {
        return offset;
    }

    private long readUInt32(byte[] buffer, int index) {
        int a = buffer[index];
        if ((a & 0x80) == 0x80) {
            // Turns the signed byte into its unsigned value: byte -1 becomes 127 + 128 = 255.
            a = (a & 0x7F) + 0x80;
        }
        int b = buffer[index + 1];
        if ((b & 0x80) == 0x80) {
            b = (b & 0x7F) + 0x80;
        }
        int c = buffer[index + 2];
        if ((c & 0x80) == 0x80) {
            c = (c & 0x7F) + 0x80;
        }
        int d = buffer[index + 3];
        if ((d & 0x80) == 0x80) {
            d = (d & 0x7F) + 0x80;
        }
        return ((long) a << 24) + ((long) b << 16) + ((long) c << 8) + (long) d;
    }

    private long readTimestamp(byte[] buffer, int index) {
        long a = readUInt32(buffer, index);
        long b = readUInt32(buffer, index + 4);
        // Shifts NTP seconds since 1900 to Unix seconds and scales the 32-bit fraction to
        // milliseconds: fraction 0x80000000 gives 500 ms.
        return ((a - 2208988800l) * 1000l) + (b * 1000l / 0x100000000L);
    }

    private void writeTimestamp(byte[] buffer, int index, long time) {
        long a = time / 1000l;
        long b = time - a * 1000l;
        a += 2208988800l;
        // Milliseconds become a fraction of 2^32: 500 ms gives 0x80000000. The lowest fraction
        // byte is filled with random noise instead.
        b = b * 0x100000000L / 1000l;
        buffer[index++] = (byte) (a >> 24);
        buffer[index++] = (byte) (a >> 16);
        buffer[index++] = (byte) (a >> 8);
        buffer[index++] = (byte) a;
        buffer[index++] = (byte) (b >> 24);
        buffer[index++] = (byte) (b >> 16);
        buffer[index++] = (byte) (b >> 8);
        buffer[index] = (byte) (Math.random() * 255.0);
    }
}
