/*
 * Builds a windowless MicroEmulator device once, keeps the MIDlet in a static field, and on every
 * call returns a new game canvas set current on that MIDlet's display. Later calls reuse the
 * device and the MIDlet, so all tests share one display. Record stores go through an in-memory
 * manager, so the high-score tables need no files.
 */
package Escape;

import java.io.InputStream;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs MicroEmulator in-process with no window, and creates the game as the MIDlet does.
 */
class Emulator
{
    static EscapeMIDlet midlet;
    
    static Screen start()
    {
        if (midlet == null)
        {
            J2SEDevice device = new J2SEDevice();
            DeviceFactory.setDevice(device);
            EmulatorContext context = new EmulatorContext()
            {
                // NoUiDisplayComponent draws to no window, which lets the tests run headless.
                DisplayComponent displayComponent = new NoUiDisplayComponent();
                InputMethod inputMethod = new J2SEInputMethod();
                DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                FontManager fontManager = new J2SEFontManager();
                
                public DisplayComponent getDisplayComponent() { return displayComponent; }
                public InputMethod getDeviceInputMethod() { return inputMethod; }
                public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
                public FontManager getDeviceFontManager() { return fontManager; }
                // Resources such as the game's images are looked up on the test class path.
                public InputStream getResourceAsStream(String name) { return Emulator.class.getResourceAsStream(name); }
                public boolean platformRequest(String url) { return false; }
            };
            device.init(context);
            new Common(context).setRecordStoreManager(new MemoryRecordStoreManager());
            // The MIDlet serves only as the key for Display.getDisplay; its startApp is not called
            // here.
            midlet = new EscapeMIDlet();
        }
        // The frames are driven by the test, not by the screen's thread.
        Screen screen = new Screen(Display.getDisplay(midlet));
        Display.getDisplay(midlet).setCurrent(screen);
        return screen;
    }
}
