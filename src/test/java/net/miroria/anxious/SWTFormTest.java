/*
 * Runs the Swing drill again on SWTForm. The private createSShell is called through reflection to
 * build the shell, which is then opened, the file is loaded as the Open handler would, and answers
 * are submitted by firing a KeyDown carrying CR at the answer field. Widgets are read by field
 * name, so renaming them in SWTForm breaks this test. The finally block disposes the shell and the
 * default Display even when an assertion fails.
 */
package net.miroria.anxious;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SWTFormTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void drillAsksHintsRetriesAndSums() throws Exception {
		File file = tmp.newFile("en.csv");
		Files.write(file.toPath(), "/// order fixed\none,uno\ntwo,dos\n".getBytes(StandardCharsets.UTF_8));
		SWTForm form = new SWTForm();
		Method create = SWTForm.class.getDeclaredMethod("createSShell");
		create.setAccessible(true);
		create.invoke(form);
		form.sShell.open();
		try {
			// What the Open handler does once its file dialog has given a path.
			form.manager = new Manager();
			// A null reader with only the path; the title then shows the name with its extension.
			form.manager.OpenFile(null, file.getPath());
			form.nextProblem();
			Text question = (Text) widget(form, "taQuestion");
			assertEquals("0% - en.csv", form.sShell.getText());
			assertEquals("one", question.getText());
			type(form, "ux");
			// Correct prefix "u" plus one more letter gives "(un...)".
			assertEquals("one\r\n(un...)", question.getText());
			type(form, "uno");
			type(form, "dos");
			assertEquals("one", question.getText());
			// "uno" passes on the retry and "dos" first time, so "one" returns for the next round.
			type(form, "uno");
			assertEquals("66% - en.csv", form.sShell.getText());
			assertEquals("全問終了！\r\nお疲れさまでした。\r\n\r\n1回目で正解:\t1問\r\n2回目で正解:\t1問\r\n",
					question.getText());
			assertFalse(((Button) widget(form, "btnOK")).getEnabled());
		} finally {
			form.sShell.dispose();
			Display.getDefault().dispose();
		}
	}

	/** Types the text into the form's answer field and presses Enter. */
	private static void type(SWTForm form, String text) throws Exception {
		Text answer = (Text) widget(form, "txtAnswer");
		answer.setText(text);
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		enter.character = SWT.CR;
		// notifyListeners calls the listeners at once, so the question text is already updated
		// when type returns.
		answer.notifyListeners(SWT.KeyDown, enter);
	}

	private static Object widget(SWTForm form, String name) throws Exception {
		// getDeclaredField sees only fields declared on SWTForm and throws NoSuchFieldException
		// for an unknown name.
		Field field = SWTForm.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(form);
	}
}
