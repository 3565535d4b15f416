// Stand-in for Sony CSL's OpenECHO, which no registry serves: the ECHONET Lite node on UDP port 3610.
package com.sonycsl.echo;

import com.sonycsl.echo.eoj.device.DeviceObject;
import com.sonycsl.echo.processing.defaults.DefaultNodeProfile;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Echo {
    private static DatagramSocket socket;

    public static void start(DefaultNodeProfile profile, DeviceObject[] devices) throws IOException {
        // This stub binds plain UDP port 3610 and joins no multicast group, unlike OpenECHO, which
        // also listens on the ECHONET Lite group 224.0.23.0.
        socket = new DatagramSocket(3610);
        Thread thread = new Thread(() -> {
            while (true) {
                try {
                    DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
                    socket.receive(packet);
                    byte[] frame = Arrays.copyOf(packet.getData(), packet.getLength());
                    for (DeviceObject device : devices) {
                        byte[] reply = device.reply(frame);
                        if (reply != null) {
                            socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                        }
                    }
                } catch (IOException | RuntimeException ex) {
                    Logger.getLogger(Echo.class.getName()).log(Level.WARNING, null, ex);
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public static void send(byte[] frame) throws IOException {
        InetAddress address = InetAddress.getByName(System.getProperty("echo.address", "224.0.23.0"));
        socket.send(new DatagramPacket(frame, frame.length, address, 3610));
    }
}
