import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Sets up the emulator's device in-process once and lets it start the MIDlet, then drives the real GameCanvas tick by tick,
 * painting into an off-screen image.
 */
public abstract class GameTestBase {

	static Graphics screen;
	protected GameCanvas game;

	@BeforeClass
	public static void setUpDevice() {
		if (screen != null) {
			return;
		}
		EmulatorContext context = new EmulatorContext() {
			private DisplayComponent component = new NoUiDisplayComponent();
			private InputMethod inputMethod = new J2SEInputMethod();
			private DeviceDisplay display = new J2SEDeviceDisplay(this);
			private FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return component;
			}

			public InputMethod getDeviceInputMethod() {
				return inputMethod;
			}

			public DeviceDisplay getDeviceDisplay() {
				return display;
			}

			public FontManager getDeviceFontManager() {
				return fontManager;
			}

			// The MIDlet's resources are read from the test classpath.
			public InputStream getResourceAsStream(String name) {
				return GameTestBase.class.getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				return false;
			}
		};
		List params = new ArrayList();
		// The MIDlet is loaded by the tests' own class loader, so TheLastWarrior.gameCanvas read
		// here is the same static that the MIDlet sets.
		params.add("--usesystemclassloader");
		params.add("--resizableDevice");
		// The 240x320 device matches the images the tests paint into.
		params.add("240");
		params.add("320");
		params.add("TheLastWarrior");
		Common emulator = new Common(context);
		emulator.initParams(params,
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
		// The host starts the MIDlet as a phone does; its own game loop is then ended so that the
		// tests drive their canvases tick by tick.
		emulator.initMIDlet(true);
		try {
			// Waits at most 100 * 50 ms = 5 s for the MIDlet to publish its canvas.
			for (int i = 0; i < 100 && TheLastWarrior.gameCanvas == null; i++) {
				Thread.sleep(50);
			}
			TheLastWarrior.gameCanvas = null;
			// The pause gives the MIDlet's loop time to stop before tests touch the shared
			// statics.
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		// All ticks paint into this one shared target. Only opensOnLevelOneWithItsHud reads
		// pixels, and it uses its own image.
		screen = Image.createImage(240, 320).getGraphics();
	}

	protected GameCanvas start(int level) {
		// Level 1 needs only the constructor. Other levels set the static level and reload.
		game = new GameCanvas();
		if (level != 1) {
			GameCanvas.level = level;
			game.loadLevel();
		}
		return game;
	}

	protected void tick(int n) {
		for (int i = 0; i < n; i++) {
			game.tick(screen);
		}
	}

	protected void press(int keyCode) {
		game.keyPressed(keyCode);
	}

	protected void release(int keyCode) {
		game.keyReleased(keyCode);
	}

	/** A press and release between two ticks, then the tick that sees it. */
	protected void tap(int keyCode) {
		press(keyCode);
		release(keyCode);
		tick(1);
	}

	/** The first live element of that kind. */
	protected Element find(int kind) {
		for (int i = 0; i < game.elements.size(); i++) {
			if (((Element) game.elements.elementAt(i)).kind == kind) {
				return (Element) game.elements.elementAt(i);
			}
		}
		// Null when no live element has that kind.
		return null;
	}
}
