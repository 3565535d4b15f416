// Stand-in for Sony CSL's OpenECHO, which no registry serves: a device object answering SetC and Get.
package com.sonycsl.echo.eoj.device;

import com.sonycsl.echo.Echo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class DeviceObject {
    private final int eoj;

    protected DeviceObject(int eoj) {
        this.eoj = eoj;
    }

    protected abstract boolean setOperationStatus(byte[] edt);
    protected abstract byte[] getOperationStatus();
    protected abstract boolean setInstallationLocation(byte[] edt);
    protected abstract byte[] getInstallationLocation();
    protected abstract byte[] getStandardVersionInformation();
    protected abstract byte[] getFaultStatus();
    protected abstract byte[] getManufacturerCode();

    protected boolean setProperty(int epc, byte[] edt) {
        return switch (epc) {
            case 0x80 -> setOperationStatus(edt);
            case 0x81 -> setInstallationLocation(edt);
            default -> false;
        };
    }

    protected byte[] getProperty(int epc) {
        return switch (epc) {
            case 0x80 -> getOperationStatus();
            case 0x81 -> getInstallationLocation();
            case 0x82 -> getStandardVersionInformation();
            case 0x88 -> getFaultStatus();
            case 0x8A -> getManufacturerCode();
            // Property maps 0x9D to 0x9F give null in this stub, so a Get reports them as failed,
            // whereas OpenECHO builds and returns them.
            default -> null;
        };
    }

    public byte[] reply(byte[] frame) {
        ByteBuffer in = ByteBuffer.wrap(frame);
        int deoj = in.getInt(6) & 0xFFFFFF;
        int esv = in.get(10);
        // This stub answers only SetC and Get with EHD 0x1081, while OpenECHO's device objects
        // also handle SetI, INF_REQ and SetGet.
        if (in.getShort(0) != 0x1081 || (deoj != eoj && deoj != (eoj & 0xFFFF00)) || (esv != 0x61 && esv != 0x62)) {
            return null;
        }
        ByteArrayOutputStream props = new ByteArrayOutputStream();
        boolean ok = true;
        int opc = in.get(11) & 0xFF;
        in.position(12);
        for (int i = 0; i < opc; i++) {
            int epc = in.get() & 0xFF;
            byte[] edt = new byte[in.get() & 0xFF];
            in.get(edt);
            byte[] value = esv == 0x61 ? (setProperty(epc, edt) ? new byte[0] : null) : getProperty(epc);
            ok &= value != null;
            put(props, epc, value != null ? value : esv == 0x61 ? edt : new byte[0]);
        }
        return frame(in.getShort(2), in.getInt(3) & 0xFFFFFF, ok ? esv + 0x10 : esv - 0x10, opc, props.toByteArray());
    }

    private static void put(ByteArrayOutputStream props, int epc, byte[] value) {
        props.write(epc);
        props.write(value.length);
        props.writeBytes(value);
    }

    private byte[] frame(int tid, int deoj, int esv, int opc, byte[] props) {
        return ByteBuffer.allocate(12 + props.length).putShort((short) 0x1081).putShort((short) tid)
                .putInt(eoj << 8).position(7).putInt(deoj << 8).position(10)
                .put((byte) esv).put((byte) opc).put(props).array();
    }

    public Informer inform() {
        return new Informer();
    }

    public class Informer {
        private final ByteArrayOutputStream props = new ByteArrayOutputStream();
        private int opc;

        protected Informer req(int epc) {
            put(props, epc, getProperty(epc));
            opc++;
            return this;
        }

        public Informer reqInformOperationStatus() {
            return req(0x80);
        }

        public Informer reqInformInstallationLocation() {
            return req(0x81);
        }

        public void send() throws IOException {
            Echo.send(frame(0, 0x0EF001, 0x73, opc, props.toByteArray()));
        }
    }
}
