/*
 * A JavaFX window shows a lamp picture that is drawn lit or dark according to text lines received
 * on a local TCP server socket, and the ECHONET node is started with one MyLighting device. start
 * builds two effect chains, opens the server socket, and runs a background Service that accepts
 * one connection and reads one line. The success handler of each run swaps the effect and restarts
 * the service.
 */
package velnolio;

import com.sonycsl.echo.Echo;
import com.sonycsl.echo.eoj.device.DeviceObject;
import com.sonycsl.echo.processing.defaults.DefaultNodeProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.scene.Scene;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.effect.DropShadow;
import javafx.scene.effect.Effect;
import javafx.scene.effect.ImageInput;
import javafx.scene.effect.Reflection;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

public class VelnoLio extends Application {
    private ImageView bg;
    private Effect stand;
    private Effect stand_d;
    private ServerSocket serversocket;
    private Service<String> service;
    /**
     * MyLighting.sendMessage connects to this port on localhost.
     */
    public static final int port = 9999;

    @Override
    public void start(Stage primaryStage) throws IOException {


        StackPane root = new StackPane();
        Scene scene = new Scene(root, 300, 250);
        bg = new ImageView("velnolio/stand.jpg");
        root.getChildren().add(bg);

        primaryStage.setTitle("ECHONET Lite General Lighting");
        primaryStage.setScene(scene);
        primaryStage.show();

        // ImageInput ignores the node's own content, so both chains draw the image themselves.
        ImageInput imageinput  = new ImageInput(new Image("velnolio/stand.jpg"));
        Reflection reflection = new Reflection();
        reflection.setInput(imageinput);
        DropShadow dropshadow = new DropShadow();
        dropshadow.setInput(reflection);
        // This is the lit look: a reflection under a drop shadow.
        stand = dropshadow;

        ColorAdjust coloradjust = new ColorAdjust();
        // A brightness of -0.75 darkens the image for the off look.
        coloradjust.setBrightness(-0.75);
        coloradjust.setInput(imageinput);
        dropshadow = new DropShadow();
        dropshadow.setInput(coloradjust);
        stand_d = dropshadow;
        // The window starts dark, which matches MyLighting's initial status 0x31.
        bg.setEffect(stand_d);

        try {
            // If binding fails, the error is only logged and start continues with serversocket
            // left null.
            serversocket = new ServerSocket(port);
            serversocket.setReuseAddress(true);
        } catch (IOException ex) {
            Logger.getLogger(VelnoLio.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Accepts one message per run and restarts itself afterwards
        service = new Service<String>(){
            @Override
            protected Task<String> createTask() {
                Task<String> task = new Task<String>(){
                    @Override
                    protected String call() throws IOException {
                        // This blocks a worker thread until a client connects. Each run handles
                        // one connection and reads only its first line.
                        Socket socket = serversocket.accept();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        return reader.readLine();
                    }
                };
                // The handler runs on the JavaFX application thread, where scene nodes may be
                // changed.
                task.setOnSucceeded(event -> {
                    String msg= event.getSource().getValue().toString();
                    // The comparison ignores case. Lines other than "1: on" and "1: off" leave the
                    // current effect unchanged.
                    if(msg.equalsIgnoreCase("1: on")) bg.setEffect(stand);
                    else if(msg.equalsIgnoreCase("1: off")) bg.setEffect(stand_d);
                    // restart makes a fresh task so the next connection is accepted. Only a
                    // successful run reaches this call.
                    service.restart();
                });
                return task;
            }
        };
        service.start();

        // Registers the single MyLighting device with a default node profile.
        Echo.start(new DefaultNodeProfile(), new DeviceObject[]{ new MyLighting()});

    }

    public static void main(String[] args) {
        launch(args);
    }
}
