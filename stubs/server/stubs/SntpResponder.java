// Stand-in for the time server the app asks with SNTP: answers each 48-byte request on a UDP
// socket with the local time plus a settable offset.
package stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

final class SntpResponder implements Runnable {

    /** Seconds from 1900-01-01 (NTP epoch) to 1970-01-01. */
    private static final long NTP_EPOCH_OFFSET = 2208988800L;

    private final DatagramSocket socket;
    private volatile long offsetMillis;

    SntpResponder(DatagramSocket socket) {
        this.socket = socket;
    }

    void setOffsetMillis(long offsetMillis) {
        this.offsetMillis = offsetMillis;
    }

    void close() {
        socket.close();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                long receive = System.currentTimeMillis() + offsetMillis;
                if (request.getLength() < 48) {
                    continue;
                }
                byte[] answer = new byte[48];
                answer[0] = 0x1C; // leap indicator 0, version 3, mode 4 (server)
                answer[1] = 1;    // stratum 1
                answer[2] = buffer[2];
                answer[3] = (byte) -20;
                answer[12] = 'L';
                answer[13] = 'O';
                answer[14] = 'C';
                answer[15] = 'L';
                writeTimestamp(answer, 16, receive);
                System.arraycopy(buffer, 40, answer, 24, 8);
                writeTimestamp(answer, 32, receive);
                writeTimestamp(answer, 40, System.currentTimeMillis() + offsetMillis);
                socket.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    System.err.println("SNTP stand-in: " + e);
                }
            }
        }
    }

    private static void writeTimestamp(byte[] buffer, int index, long millis) {
        long seconds = Math.floorDiv(millis, 1000L) + NTP_EPOCH_OFFSET;
        long fraction = Math.floorMod(millis, 1000L) * 0x100000000L / 1000L;
        for (int i = 0; i < 4; i++) {
            buffer[index + i] = (byte) (seconds >> (24 - 8 * i));
            buffer[index + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }
}
