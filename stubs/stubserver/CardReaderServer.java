// Stands in for the card-reading server (cardreader.example:9989, reader-gateway.example:9989) that
// the eID SDK (libeidjni / EIDReadCardJNI) talks to: plain TCP on 127.0.0.1:9989, one connection per
// read. Each packet is framed as HexUtil.hexToPacket frames it (two length bytes, big-endian, then
// the bytes). It keeps read id -> card data for the backend's card lookup.
package stubserver;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class CardReaderServer {

    public static final int PORT = 9989;
    private static final byte[] OK = {0x00, 0x00, 0x00}; // 000000
    private static final byte[] UNKNOWN = {(byte) 0xF3, 0x00, 0x01}; // F30001: -30001, packet not understood

    private CardReaderServer() {
    }

    public static void start(StubData data) {
        ServerSocket server;
        try {
            server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new UncheckedIOException("card-reading server on " + PORT, e);
        }
        daemon(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    daemon(() -> serve(socket, data));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "card-reading-server");
        t.setDaemon(true);
        t.start();
    }

    /** Answers every packet of one connection until the client closes it. */
    private static void serve(Socket socket, StubData data) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] body = new byte[in.readUnsignedShort()];
                in.readFully(body);
                out.write(answer(body, data));
                out.flush();
            }
        } catch (EOFException e) {
            // client done
        } catch (IOException e) {
            // connection dropped
        }
    }

    private static byte[] answer(byte[] body, StubData data) {
        // device info after a read: DBDBDDBB then the JSON's bytes
        if (body.length > 4 && (body[0] & 0xFF) == 0xDB && (body[1] & 0xFF) == 0xDB
                && (body[2] & 0xFF) == 0xDD && (body[3] & 0xFF) == 0xBB) {
            return OK;
        }
        // a card read: "<read id>;<card data hex>"
        String[] f = new String(body, StandardCharsets.UTF_8).split(";", -1);
        if (f.length == 2 && !f[0].isEmpty() && !f[1].isEmpty() && f[1].length() % 2 == 0
                && f[1].matches("[0-9A-Fa-f]+")) {
            data.cardReads.put(f[0], f[1].toUpperCase());
            return OK;
        }
        return UNKNOWN;
    }
}
