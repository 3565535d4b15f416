/*
 * Launches VelnoLio once and tests it end to end. It acts as an ECHONET Lite controller over UDP
 * port 3610 and sends text lines over TCP. It checks both the protocol replies and the effect the
 * lamp shows. The app reacts asynchronously, so visual state is read on the FX thread and polled.
 * Each test first sets the lamp to 0x31, so tests need no fixed order.
 */
package velnolio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HexFormat;
import java.util.concurrent.FutureTask;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.effect.DropShadow;
import javafx.scene.effect.Reflection;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class VelnoLioTest {
    private static DatagramSocket controller;
    /**
     * Incremented for each request, so each expected reply must echo the transaction ID of its own
     * request.
     */
    private static int tid;

    @BeforeAll
    static void launch() throws Exception {
        // Application.launch blocks until the app exits, so it runs on its own thread.
        new Thread(() -> Application.launch(VelnoLio.class)).start();
        controller = new DatagramSocket();
        controller.setSoTimeout(2000);
        // Tries up to 15 times at 2 s each until the node answers; if every try times out, the
        // loop just ends and the tests fail on their own calls.
        for (int i = 0; i < 15; i++) {
            try {
                ask("62 01 8000", "72 01 8001 31");
                return;
            } catch (SocketTimeoutException ex) {
            }
        }
    }

    @BeforeEach
    void dim() throws Exception {
        // Under ECHONET Lite 0x31 means off; the Set_Res 0x71 reply carries the EPC with an empty
        // value.
        ask("61 01 8001 31", "71 01 8000");
        await(ColorAdjust.class);
    }

    @Test
    void switchesTheLamp() throws Exception {
        ask("61 01 8001 30", "71 01 8000");
        await(Reflection.class);
        ask("62 01 8000", "72 01 8001 30");
        ask("61 01 8001 31", "71 01 8000");
        await(ColorAdjust.class);
    }

    @Test
    void getsAndSetsProperties() throws Exception {
        // The reply lists each EPC with its length byte and data, in request order.
        ask("62 04 8100 8200 8800 8a00", "72 04 8101 00 8204 01016100 8801 42 8a03 000000");
        ask("61 02 b601 42 8101 08", "71 02 b600 8100");
        ask("62 02 b600 8100", "72 02 b601 42 8101 08");
    }

    @Test
    void windowPortTakesOnlyLampOne() throws Exception {
        line("2: on");
        // Nothing should change here, so a fixed pause stands in place of polling.
        Thread.sleep(500);
        assertEquals(ColorAdjust.class, lamp());
        line("1: ON");
        await(Reflection.class);
    }

    static void ask(String request, String reply) throws Exception {
        // For example, the first request has tid 1, which gives head 10810001; the reply must swap
        // source 05ff01 and destination 029001.
        String head = String.format("1081%04x", ++tid);
        byte[] frame = HexFormat.of().parseHex(head + "05ff01029001" + request.replace(" ", ""));
        controller.send(new DatagramPacket(frame, frame.length, InetAddress.getLoopbackAddress(), 3610));
        DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
        controller.receive(packet);
        assertEquals(head + "02900105ff01" + reply.replace(" ", ""), HexFormat.of().formatHex(packet.getData(), 0, packet.getLength()));
    }

    static void line(String text) throws Exception {
        try (Socket socket = new Socket("localhost", VelnoLio.port)) {
            socket.getOutputStream().write((text + "\n").getBytes());
        }
    }

    static Class<?> lamp() throws Exception {
        // The scene graph is read on the FX thread: the result is the input effect under the
        // DropShadow on the first window's first root child.
        FutureTask<Class<?>> task = new FutureTask<>(() -> ((DropShadow) Window.getWindows().get(0).getScene()
                .getRoot().getChildrenUnmodifiable().get(0).getEffect()).getInput().getClass());
        Platform.runLater(task);
        return task.get();
    }

    static void await(Class<?> effect) throws Exception {
        // Polls at most 50 times at 100 ms, about 5 s; the assertion that follows reports the
        // actual class.
        for (int i = 0; i < 50 && lamp() != effect; i++) {
            Thread.sleep(100);
        }
        assertEquals(effect, lamp());
    }
}
