/*
 * Drives the Swing MainForm end to end. Each test builds and shows a fresh form on the event
 * dispatch thread, opens a temporary file by setting ServiceManager.chosen and clicking a File
 * menu item, then types answers and clicks items and buttons, reading results from the title, the
 * question area and any dialog. Items whose click shows a dialog are clicked through invokeLater,
 * and the dialog is then polled for with waitFor, so the test thread is not held inside the click.
 * Lookups walk the component tree depth first, and find returns the first match in that order.
 */
package net.miroria.anxious;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.jnlp.ServiceManager;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainFormTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Written on the event dispatch thread in showForm and read from the test thread afterwards.
	 */
	private MainForm form;

	@Before
	public void showForm() throws Exception {
		// invokeAndWait, so the form exists and is shown before the test body starts.
		edt(() -> {
			form = new MainForm();
			form.show();
		});
	}

	@After
	public void closeAll() throws Exception {
		// Clears the static file choice; otherwise a later test's Open would be handed this test's
		// file.
		ServiceManager.chosen = null;
		edt(() -> {
			// Disposes every window, including dialogs a failed test left open, not only the form.
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	@Test
	public void drillAsksHintsRetriesAndSums() throws Exception {
		// "/// order fixed" keeps file order, so the questions come as one, two, then one again;
		// the title reads as the percentage followed by the file name.
		open("Open...", "en", "/// order fixed\none,uno\ntwo,dos\n");
		assertEquals("0% - en", form.getTitle());
		assertEquals("one", question());
		assertEquals("あと2題", find(form, javax.swing.JLabel.class, null).getText());
		// An empty answer is wrong: the question stays and gains the hint "(u...)", the empty
		// correct prefix plus one letter; "uno" is then accepted on the retry.
		type("");
		assertEquals("one\r\n(u...)", question());
		type("uno");
		assertEquals("two", question());
		ok("dos");
		assertEquals("50% - en", form.getTitle());
		assertEquals("one", question());
		ok("uno");
		assertEquals("66% - en", form.getTitle());
		// The summary counts one problem right on the first try (two) and one on the second (one),
		// and OK is disabled once the drill ends.
		assertEquals("全問終了！\r\nお疲れさまでした。\r\n\r\n1回目で正解:\t1問\r\n2回目で正解:\t1問\r\n", question());
		assertFalse(find(form, JButton.class, "OK").isEnabled());
	}

	@Test
	public void openReverseAsksTheAnswers() throws Exception {
		// Open Reverse asks the second column and expects the first.
		open("Open Reverse...", "en.csv", "one,uno\n");
		assertEquals("uno", question());
		type("one");
		assertTrue(question().startsWith("全問終了！"));
	}

	@Test
	public void goBackAndGoNextStepThroughAnsweredProblems() throws Exception {
		open("Open...", "en.csv", "/// order fixed\none,uno\ntwo,dos\n");
		JMenu file = form.getJMenuBar().getMenu(0);
		// No answer yet, so neither Go Back nor Go Next has a target; after one answer only Go
		// Back does, and after going back only Go Next.
		assertEquals("[false, false]", menuState(file));
		type("uno");
		assertEquals("[true, false]", menuState(file));
		edt(() -> item("Go Back").doClick());
		assertEquals("one", question());
		assertEquals("[false, true]", menuState(file));
		edt(() -> item("Go Next").doClick());
		assertEquals("two", question());
		type("dos");
		// Returning to "one" through Go Back did not record a second attempt, so both problems
		// count as right on the first try.
		assertTrue(question().endsWith("1回目で正解:\t2問\r\n"));
	}

	@Test
	public void optionsApplyAtOnceAndOkKeepsThem() throws Exception {
		open("Open...", "en.csv", "one,uno\n");
		OptionDialog dialog = showOptions();
		edt(() -> {
			// No-hint radio, size 100, Monospaced and CDE/Motif are chosen; the form then ends at
			// size 72.
			find(dialog, JRadioButton.class, "ヒントを表示しない").doClick();
			find(dialog, JSpinner.class, null).setValue(Integer.valueOf(100));
			all(dialog, JComboBox.class).get(0).setSelectedItem("Monospaced");
			all(dialog, JComboBox.class).get(1).setSelectedItem("CDE/Motif");
			find(dialog, JButton.class, "OK").doClick();
		});
		assertFalse(dialog.isShowing());
		assertEquals("Monospaced", form.getFont().getFamily());
		assertEquals(72, form.getFont().getSize());
		assertEquals("CDE/Motif", UIManager.getLookAndFeel().getName());
		// With no hint a wrong answer shows the question followed by just a line break.
		type("u");
		assertEquals("one\r\n", question());
	}

	@Test
	public void optionCancelPutsBackFontAndHint() throws Exception {
		java.awt.Font font = form.getFont();
		OptionDialog dialog = showOptions();
		edt(() -> {
			// The hint radio chosen here differs from the current type; the size change shows at
			// once, before OK or Cancel.
			find(dialog, JRadioButton.class, "文字数分「.」を表示").doClick();
			find(dialog, JSpinner.class, null).setValue(Integer.valueOf(30));
			assertEquals(30, form.getFont().getSize());
			find(dialog, JButton.class, "Cancel").doClick();
		});
		assertEquals(font, form.getFont());
		// Cancel puts back the hint type that was in force before the dialog opened.
		assertEquals(MainForm.HINT_1CHAR, form.getHintType());
	}

	@Test
	public void eachHintTypeShowsItsHint() throws Exception {
		open("Open...", "en.csv", "one,ice cream\n");
		int[] types = { MainForm.HINT_NONE, MainForm.HINT_1CHAR, MainForm.HINT_DOTALL, MainForm.HINT_DOTSPACE,
				MainForm.HINT_1CHAR };
		String[] typed = { "ic", "ic", "ic", "ic", "ice crea" };
		// Each wrong "ic" keeps the problem: 1CHAR shows the correct prefix plus one letter,
		// DOTALL dots all six remaining characters " cream", DOTSPACE keeps the space and dots the
		// five letters, and "ice crea" plus one letter leaves nothing to dot.
		String[] hints = { "", "(ice...)", "(ice......)", "(ice .....)", "(ice cream)" };
		for (int i = 0; i < types.length; i++) {
			form.setHintType(types[i]);
			type(typed[i]);
			assertEquals("one\r\n" + hints[i], question());
		}
	}

	@Test
	public void aboutShowsVersionAndDate() throws Exception {
		SwingUtilities.invokeLater(() -> item("About...").doClick());
		JDialog box = waitFor(JDialog.class);
		assertEquals("バージョン情報", box.getTitle());
		String message = find(box, JOptionPane.class, null).getMessage().toString();
		assertTrue(message, message.contains("Ver. 2.0.1") && message.contains("2005/04/04"));
		edt(box::dispose);
	}

	@Test
	public void unreadableFileShowsTheError() throws Exception {
		// The host service cannot read it either, so the form falls back to its AWT file dialog.
		ServiceManager.chosen = new File(tmp.getRoot(), "gone.csv");
		SwingUtilities.invokeLater(() -> item("Open...").doClick());
		// The file the host service returns cannot be opened, so the form shows its AWT dialog;
		// hiding it after setting the path returns that choice to the form.
		FileDialog dialog = waitFor(FileDialog.class);
		edt(() -> {
			dialog.setDirectory(tmp.getRoot().getPath() + File.separator);
			dialog.setFile("gone.csv");
			dialog.setVisible(false);
		});
		JDialog box = waitFor(JDialog.class);
		// The error box is titled with the exception class and names the file.
		assertEquals("java.io.FileNotFoundException", box.getTitle());
		assertTrue(find(box, JOptionPane.class, null).getMessage().toString().contains("gone.csv"));
		edt(box::dispose);
	}

	private void open(String item, String name, String text) throws Exception {
		// newFile fails if the name already exists, so each name can be opened once per test.
		File file = tmp.newFile(name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		ServiceManager.chosen = file;
		edt(() -> item(item).doClick());
	}

	private OptionDialog showOptions() throws Exception {
		SwingUtilities.invokeLater(() -> item("Option...").doClick());
		return waitFor(OptionDialog.class);
	}

	private String question() {
		return find(form, JTextArea.class, null).getText();
	}

	/** Types the text into the answer field and presses Enter. */
	private void type(String text) throws Exception {
		// The key event goes straight to the field's listeners rather than through the event
		// queue, so its effects are in place when edt returns.
		edt(() -> {
			JTextField field = find(form, JTextField.class, null);
			field.setText(text);
			KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
			for (KeyListener l : field.getKeyListeners())
				l.keyPressed(enter);
		});
	}

	/**
	 * Submits with the OK button instead of Enter.
	 */
	private void ok(String text) throws Exception {
		edt(() -> {
			find(form, JTextField.class, null).setText(text);
			find(form, JButton.class, "OK").doClick();
		});
	}

	/** Go Back and Go Next enabled while the File menu is open; closing it enables both again. */
	private String menuState(JMenu file) throws Exception {
		// A one-element array because the lambda cannot assign a local variable.
		String[] state = new String[1];
		edt(() -> {
			// Selecting the menu stands for opening it; the item states are read only while it is
			// selected.
			file.setSelected(true);
			state[0] = "[" + item("Go Back").isEnabled() + ", " + item("Go Next").isEnabled() + "]";
			file.setSelected(false);
			assertTrue(item("Go Back").isEnabled() && item("Go Next").isEnabled());
		});
		return state[0];
	}

	private JMenuItem item(String text) {
		for (int m = 0; m < form.getJMenuBar().getMenuCount(); m++) {
			JMenu menu = form.getJMenuBar().getMenu(m);
			// getItem gives null for entries that are not menu items, such as separators, hence
			// the null check.
			for (int i = 0; i < menu.getItemCount(); i++)
				if (menu.getItem(i) != null && menu.getItem(i).getText().equals(text))
					return menu.getItem(i);
		}
		throw new AssertionError("no menu item " + text);
	}

	private static <T extends Component> T find(Container root, Class<T> type, String text) {
		// With text null the first component of the type wins; otherwise each match is cast to
		// AbstractButton, so text works only for buttons.
		for (T c : all(root, type))
			if (text == null || text.equals(((AbstractButton) c).getText()))
				return c;
		throw new AssertionError("no " + type.getSimpleName() + " " + text);
	}

	private static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Each component is listed before its own children, and siblings keep their container
		// order.
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
	}

	private static <T extends Window> T waitFor(Class<T> type) throws InterruptedException {
		// 200 polls 50 ms apart, about ten seconds, before giving up.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return type.cast(w);
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " showed");
	}

	static void edt(Runnable r) throws Exception {
		// An exception thrown in r comes back wrapped in InvocationTargetException, so a failed
		// assertion inside a lambda still fails the test.
		SwingUtilities.invokeAndWait(r);
	}
}
