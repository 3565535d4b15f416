// Stand-in for Sony CSL's OpenECHO, which no registry serves: the General Lighting class, EOJ 0x029001.
package com.sonycsl.echo.eoj.device.housingfacilities;

import com.sonycsl.echo.eoj.device.DeviceObject;

public abstract class GeneralLighting extends DeviceObject {
    public GeneralLighting() {
        super(0x029001);
    }

    protected abstract boolean setLightingModeSetting(byte[] edt);
    protected abstract byte[] getLightingModeSetting();

    @Override
    protected boolean setProperty(int epc, byte[] edt) {
        // This stub adds only EPC 0xB6, while OpenECHO's GeneralLighting also handles 0xB0 and
        // others.
        return epc == 0xB6 ? setLightingModeSetting(edt) : super.setProperty(epc, edt);
    }

    @Override
    protected byte[] getProperty(int epc) {
        return epc == 0xB6 ? getLightingModeSetting() : super.getProperty(epc);
    }

    @Override
    public Informer inform() {
        return new Informer();
    }

    public class Informer extends DeviceObject.Informer {
        public Informer reqInformLightingModeSetting() {
            req(0xB6);
            return this;
        }
    }
}
