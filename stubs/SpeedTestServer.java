/*
 * Stand-in for the speed-test servers that the Latency, Download and Upload screens reach (no
 * package serves one): an HTTP server that answers a GET of any path with an endless stream of
 * bytes and reads and discards POST bodies, and a UDP server that echoes each datagram to its
 * sender. Both listen on 127.0.0.1.
 *
 * Run: java stubs/SpeedTestServer.java HTTP_PORT UDP_PORT
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class SpeedTestServer {

    public static void main(String[] args) throws IOException {
        InetAddress host = InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(host, Integer.parseInt(args[0])), 50);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", exchange -> {
            try (exchange) {
                if ("POST".equals(exchange.getRequestMethod())) {
                    exchange.getRequestBody().transferTo(OutputStream.nullOutputStream());
                    exchange.sendResponseHeaders(200, -1);
                } else {
                    // Length 0: chunked, until the client has read enough and hangs up.
                    exchange.sendResponseHeaders(200, 0);
                    OutputStream out = exchange.getResponseBody();
                    byte[] data = new byte[64 * 1024];
                    while (true) {
                        out.write(data);
                    }
                }
            } catch (IOException e) {
                // The client hung up.
            }
        });
        http.start();

        DatagramSocket udp = new DatagramSocket(new InetSocketAddress(host, Integer.parseInt(args[1])));
        byte[] buffer = new byte[65535];
        System.out.println("Speed-test stand-in: HTTP on " + args[0] + ", UDP echo on " + args[1]);
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            udp.receive(packet);
            udp.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
        }
    }
}
