/*
 * Runs a loop on a daemon thread that connects to the profile's server, reports states through
 * VpnStatus and then trades a numbered keep-alive each second; an I/O or runtime failure closes
 * the link, waits a second and starts again from WAIT, while stop() ends the loop by clearing the
 * flag, closing the link and interrupting the thread.
 */
package vpn.gift.free.stubs;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import vpn.gift.free.R;
import vpn.gift.free.VpnProfile;
import vpn.gift.free.core.ConnectionStatus;
import vpn.gift.free.core.VpnStatus;

/**
 * STAND-IN for the OpenVPN engine (native code that can't be had here). It makes no tun device and
 * carries no traffic: on its own thread it reaches the profile's server over UDP or TCP, reports the
 * states a real engine reports (WAIT, AUTH, CONNECTED with "SUCCESS,<tunnel address>,<server>,<port>"),
 * then exchanges a keep-alive each second and reports the real byte counts. With push-peer-info its
 * first message carries the profile's setenv UV_ values. The stand-in VPN server is StandInServers.
 */
public class TunnelEngine implements Runnable {
    private static final String TUNNEL_ADDRESS = "10.8.0.2";
    private final VpnProfile profile;
    private final String engineName;
    private volatile boolean running;
    private volatile Link link;
    private Thread thread;
    private long in, out;

    public TunnelEngine(VpnProfile profile, boolean ovpn3) {
        this.profile = profile;
        this.engineName = ovpn3 ? "OpenVPN 3 engine" : "OpenVPN 2 engine";
    }

    public void start() {
        running = true;
        thread = new Thread(this, "tunnel " + profile.mServerName);
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        running = false;
        Link current = link;
        if (current != null) current.close();
        if (thread != null) thread.interrupt();
    }

    private void report(String state, String msg, int resId, ConnectionStatus level) {
        if (running) VpnStatus.updateStateString(state, msg, resId, level);
    }

    @Override
    public void run() {
        while (running) {
            report("WAIT", engineName + ", server " + profile.mServerName, R.string.state_wait,
                    ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
            try {
                InetAddress address = InetAddress.getByName(profile.mServerName);
                int port = Integer.parseInt(profile.mServerPort);
                link = profile.mUseUdp ? new UdpLink(address, port) : new TcpLink(address, port);
                exchange(helloMessage());
                report("AUTH", "", R.string.state_auth, ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED);
                // A real OpenVPN client reports the tunnel address the server assigns and passes
                // through GET_CONFIG and ASSIGN_IP first; here the address is fixed and CONNECTED
                // follows AUTH directly.
                report("CONNECTED", String.format("SUCCESS,%s,%s,%s", TUNNEL_ADDRESS, profile.mServerName, port),
                        R.string.state_connected, ConnectionStatus.LEVEL_CONNECTED);
                for (int n = 1; running; n++) {
                    Thread.sleep(1000);
                    exchange("PING " + n);
                }
            } catch (IOException | RuntimeException e) {
                if (running) VpnStatus.logException(e);
                pause();
            } catch (InterruptedException e) {
                return;
            } finally {
                if (link != null) link.close();
            }
        }
    }

    private void pause() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            running = false;
        }
    }

    /** Sends one message, waits for the server's answer and reports the byte counts so far. */
    private void exchange(String message) throws IOException {
        out += link.send(message);
        in += link.receive();
        if (running) VpnStatus.updateByteCount(in, out);
    }

    private String helloMessage() {
        StringBuilder hello = new StringBuilder("HELLO ").append(engineName.replace(' ', '_'));
        if (profile.mCustomConfigOptions.contains("push-peer-info")) {
            for (String line : profile.mCustomConfigOptions.split("\n")) {
                String[] parts = line.split(" ");
                if (parts.length >= 3 && parts[0].equals("setenv") && parts[1].startsWith("UV_")) {
                    hello.append(' ').append(parts[1]).append('=').append(parts[2]);
                }
            }
        }
        return hello.toString();
    }

    private interface Link extends Closeable {
        int send(String message) throws IOException;

        int receive() throws IOException;

        @Override
        void close();
    }

    private static class UdpLink implements Link {
        private final DatagramSocket socket = new DatagramSocket();

        UdpLink(InetAddress address, int port) throws IOException {
            socket.connect(address, port);
            socket.setSoTimeout(3000);
        }

        public int send(String message) throws IOException {
            byte[] data = message.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(data, data.length));
            return data.length;
        }

        public int receive() throws IOException {
            DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
            socket.receive(packet);
            return packet.getLength();
        }

        public void close() {
            socket.close();
        }
    }

    private static class TcpLink implements Link {
        private final Socket socket = new Socket();
        private final OutputStream output;
        private final BufferedReader input;

        TcpLink(InetAddress address, int port) throws IOException {
            socket.connect(new InetSocketAddress(address, port), 3000);
            socket.setSoTimeout(3000);
            output = socket.getOutputStream();
            input = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        }

        public int send(String message) throws IOException {
            byte[] data = (message + "\n").getBytes(StandardCharsets.UTF_8);
            output.write(data);
            output.flush();
            return data.length;
        }

        public int receive() throws IOException {
            String line = input.readLine();
            if (line == null) throw new SocketTimeoutException("server closed the connection");
            return line.length() + 1;
        }

        public void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
