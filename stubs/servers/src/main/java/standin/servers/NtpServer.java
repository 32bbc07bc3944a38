// Stands in for the NTP time server (RFC 5905, UDP): answers a client's mode-3 query with a mode-4 reply carrying
// this machine's clock (plus an offset tests may set) as receive and transmit timestamps.
package standin.servers;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

class NtpServer {

    /** Seconds from the NTP era start (1900-01-01) to the Unix epoch. */
    private static final long SECONDS_1900_TO_1970 = 2_208_988_800L;
    private static final int MODE_CLIENT = 3, MODE_SERVER = 4;

    private final DatagramSocket socket;
    private final Thread thread;
    /** Added to this machine's clock in every reply. */
    volatile long offsetMillis;

    NtpServer(String host, int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(host), port));
        thread = new Thread(this::serve, "standin-ntp");
        thread.setDaemon(true);
    }

    void start() {
        thread.start();
    }

    int getPort() {
        return socket.getLocalPort();
    }

    void stop() {
        socket.close();
        try {
            thread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void serve() {
        byte[] buffer = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                long received = now();
                if (request.getLength() < 48 || (buffer[0] & 0x7) != MODE_CLIENT) continue;
                int version = (buffer[0] >> 3) & 0x7;
                ByteBuffer reply = ByteBuffer.allocate(48);
                reply.put((byte) ((version << 3) | MODE_SERVER)); // leap indicator 0: no warning
                reply.put((byte) 1); // stratum 1: a primary reference
                reply.put(buffer[2]); // poll interval as asked
                reply.put((byte) -20); // precision about 1 microsecond
                reply.putInt(0); // root delay
                reply.putInt(0x0000_0010); // root dispersion, 1/4096 s
                reply.put("LOCL".getBytes(StandardCharsets.US_ASCII)); // reference id
                reply.putLong(timestamp(received)); // reference timestamp
                reply.put(buffer, 40, 8); // originate timestamp: the client's transmit timestamp
                reply.putLong(timestamp(received)); // receive timestamp
                reply.putLong(timestamp(now())); // transmit timestamp
                socket.send(new DatagramPacket(reply.array(), 48, request.getSocketAddress()));
            } catch (IOException e) {
                if (socket.isClosed()) return;
            }
        }
    }

    private long now() {
        return System.currentTimeMillis() + offsetMillis;
    }

    /** NTP 64-bit timestamp: seconds since 1900 in the high 32 bits, the fraction of a second in the low 32 bits. */
    private static long timestamp(long millis) {
        long seconds = Math.floorDiv(millis, 1000L) + SECONDS_1900_TO_1970;
        long fraction = (Math.floorMod(millis, 1000L) << 32) / 1000;
        return (seconds << 32) | fraction;
    }
}
