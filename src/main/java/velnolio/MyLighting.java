/*
 * A lighting device whose getters return byte arrays held in fields, and whose setters store the
 * first byte of the new value, send a notification through inform() and return true. Setting the
 * operation status also writes a text line such as "1: on" to a TCP server on localhost at
 * VelnoLio.port, which the window listens on. Only byte 0 of each incoming value is kept, and the
 * other bytes are ignored.
 */
package velnolio;

import com.sonycsl.echo.eoj.device.housingfacilities.GeneralLighting;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MyLighting extends GeneralLighting {

    /**
     * The getter returns this same array, so a value stored by a setter shows up in later gets. It
     * starts at 0x31, which setOperationStatus treats as off.
     */
    byte[] mStatus = new byte[]{0x31};
    byte[] mMode = new byte[]{0x41};
    byte[] mLocation = new byte[]{0x00};
    byte[] mVersion = new byte[]{0x01, 0x01, 0x61, 0x00};
    byte[] mFaultStatus = new byte[]{0x42};
    byte[] mManufacturerCode = new byte[]{0x00, 0x00, 0x00};
    
    
    @Override
    protected boolean setOperationStatus(byte[] edt) {
        try {
            // 0x30 sends "on" and 0x31 sends "off". Any other byte sends nothing, but it is still
            // stored below.
            if (edt[0] == 0x30) {
                sendMessage(1, true);
            } else if (edt[0] == 0x31) {
                sendMessage(1, false);
            }
            // This store comes after sendMessage. If the connection throws IOException, the catch
            // skips both the store and the notification, and true is still returned.
            mStatus[0] = edt[0];
            inform().reqInformOperationStatus().send();
        } catch (IOException ex) {
            Logger.getLogger(MyLighting.class.getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    @Override
    protected byte[] getOperationStatus() {
        return mStatus;
    }

    @Override
    protected boolean setLightingModeSetting(byte[] edt) {
        // Here the byte is stored before the notification, so it is kept even when send throws.
        mMode[0] = edt[0];
        try {
            inform().reqInformLightingModeSetting().send();
        } catch (IOException ex) {
            Logger.getLogger(MyLighting.class.getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    @Override
    protected byte[] getLightingModeSetting() {
        return mMode;
    }

    @Override
    protected boolean setInstallationLocation(byte[] edt) {
        mLocation[0] = edt[0];
        try {
            inform().reqInformInstallationLocation().send();
        } catch (IOException ex) {
            Logger.getLogger(MyLighting.class.getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    @Override
    protected byte[] getInstallationLocation() {
        return mLocation;
    }

    @Override
    protected byte[] getStandardVersionInformation() {
        return mVersion;
    }

    @Override
    protected byte[] getFaultStatus() {
        return mFaultStatus;
    }

    @Override
    protected byte[] getManufacturerCode() {
        return mManufacturerCode;
    }
    
    // Notifies the local GUI server of the new lamp state
    public static void sendMessage(int id, boolean on) throws IOException{
        // A new connection is opened for each message. connect throws IOException if nothing
        // listens on the port, and the caller catches it.
        InetSocketAddress socketAddress = new InetSocketAddress("localhost", VelnoLio.port);
        Socket socket = new Socket();
        socket.connect(socketAddress);
        
        // For example, id 1 with on=true gives "1: on", which is one of the exact strings VelnoLio
        // compares against.
        String message = Integer.toString(id) + ": " + (on? "on":"off");
        
        // Auto-flush is on, so println already pushes the line to the socket.
        PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
        writer.println(message);
        writer.flush();
    }
    
}
