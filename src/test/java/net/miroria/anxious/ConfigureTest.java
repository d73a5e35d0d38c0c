package net.miroria.anxious;

import static net.miroria.anxious.MainFormTest.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.UIManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigureTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();
	private MainForm first, second;
	private Rectangle bounds;

	@Test
	public void closingSavesSettingsAndTheNextStartReadsThem() throws Exception {
		// user.home points at the temporary folder, so the settings file .anxiousj is written
		// there and not in the real home directory.
		System.setProperty("user.home", home.getRoot().getPath());
		// Neither form is shown, as without a window manager the X server can move a shown frame at
		// any time; their own window listeners are called, and the second is made displayable so
		// that it has its default font.
		edt(() -> {
			first = new MainForm();
			first.setBounds(40, 50, 420, 330);
			first.setHintType(MainForm.HINT_DOTSPACE);
			first.setFont("Monospaced", 17);
			try {
				UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
			} catch (Exception exc) {
				throw new RuntimeException(exc);
			}
			for (WindowListener l : first.getWindowListeners())
				l.windowClosing(new WindowEvent(first, WindowEvent.WINDOW_CLOSING));
		});
		// Closing must already have written the settings before the second form is built.
		assertTrue(new File(home.getRoot(), ".anxiousj").isFile());

		// Resetting the look and feel here means the Nimbus checked at the end can only have come
		// from the saved settings.
		UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		edt(() -> {
			second = new MainForm();
			second.addNotify();
			for (WindowListener l : second.getWindowListeners())
				l.windowOpened(new WindowEvent(second, WindowEvent.WINDOW_OPENED));
			bounds = second.getBounds();
			second.dispose();
		});
		assertEquals(new Rectangle(40, 50, 420, 330), bounds);
		assertEquals(MainForm.HINT_DOTSPACE, second.getHintType());
		assertEquals("Monospaced", second.getFont().getFamily());
		assertEquals(17, second.getFont().getSize());
		assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
	}
}
