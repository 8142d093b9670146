// Stand-in for the live class's socket server (the room's peer the class's socket connects to):
// a plain WebSocket server (RFC 6455, text frames, ping and close) on 127.0.0.1. A client joins the
// room named by its request path; what a client sends is kept and handed to the room's other
// clients, as the room's server hands it on; say() speaks into a room as the teacher.
package com.fendadex.backend;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public final class LiveSocketPeer {
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final ServerSocket server;
    private final List<Client> clients = new ArrayList<>();
    private final List<String> received = new ArrayList<>();

    private final class Client {
        final Socket socket; final String room;
        Client(Socket socket, String room) { this.socket = socket; this.room = room; }

        synchronized void write(int opcode, byte[] payload) throws IOException {
            OutputStream out = socket.getOutputStream();
            out.write(0x80 | opcode);
            // Lengths are written only in the 7-bit or 16-bit form, whereas RFC 6455 sends a
            // payload of 65536 bytes or more with the 127 marker and a 64-bit length, which this
            // stub never writes.
            if (payload.length < 126) {
                out.write(payload.length);
            } else {
                out.write(126);
                out.write(payload.length >> 8);
                out.write(payload.length & 0xff);
            }
            out.write(payload);
            out.flush();
        }
    }

    public LiveSocketPeer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    Thread t = new Thread(() -> serve(s), "live-socket-peer");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "live-socket-peer-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The texts clients sent, as "room:text". */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** The clients connected to the room now. */
    public synchronized int clientsIn(String room) {
        int n = 0;
        for (Client c : clients) if (c.room.equals(room)) n++;
        return n;
    }

    /** Sends the text to every client of the room (the teacher's side speaking); returns how many got it. */
    public int say(String room, String text) {
        return deliver(null, room, text);
    }

    private int deliver(Client from, String room, String text) {
        List<Client> to = new ArrayList<>();
        synchronized (this) {
            for (Client c : clients) if (c != from && c.room.equals(room)) to.add(c);
        }
        int n = 0;
        for (Client c : to) {
            try {
                c.write(1, text.getBytes(StandardCharsets.UTF_8));
                n++;
            } catch (IOException ignored) {
            }
        }
        return n;
    }

    public void close() throws IOException {
        server.close();
        synchronized (this) {
            for (Client c : clients) c.socket.close();
            clients.clear();
        }
    }

    private void serve(Socket s) {
        Client client = null;
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            String request = readLine(in), key = null;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                if (line.toLowerCase().startsWith("sec-websocket-key:")) key = line.substring(18).trim();
            }
            String[] parts = request.split(" ");
            if (key == null || parts.length < 2) {
                socket.getOutputStream().write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + GUID).getBytes(StandardCharsets.US_ASCII)));
            socket.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            String room = parts[1].split("\\?")[0];
            client = new Client(socket, room);
            synchronized (this) {
                clients.add(client);
            }
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            while (true) {
                int b0 = in.readUnsignedByte(), b1 = in.readUnsignedByte();
                long len = b1 & 0x7f;
                if (len == 126) len = in.readUnsignedShort();
                else if (len == 127) len = in.readLong();
                byte[] mask = new byte[4];
                // A client frame without the mask bit is read as it stands and accepted here,
                // whereas RFC 6455 has a server close the connection when a client sends an
                // unmasked frame.
                if ((b1 & 0x80) != 0) in.readFully(mask);
                byte[] payload = new byte[(int) len];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                int opcode = b0 & 0x0f;
                if (opcode == 8) {
                    client.write(8, payload);
                    return;
                } else if (opcode == 9) {
                    client.write(10, payload);
                } else if (opcode <= 2) {
                    message.write(payload);
                    if ((b0 & 0x80) != 0) {
                        String text = new String(message.toByteArray(), StandardCharsets.UTF_8);
                        message.reset();
                        synchronized (this) {
                            received.add(room + ":" + text);
                        }
                        deliver(client, room, text);
                    }
                }
            }
        } catch (Exception ignored) {
            // the client went away
        } finally {
            synchronized (this) {
                clients.remove(client);
            }
        }
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) if (c != '\r') sb.append((char) c);
        return sb.toString();
    }
}
