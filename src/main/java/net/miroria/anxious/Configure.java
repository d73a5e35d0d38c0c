/*
 * Saves and restores the main window's settings as a Properties file in the user's home directory:
 * position and size, hint type, font and look-and-feel class. getCurrentProperty snapshots the
 * frame's current values and is shared by both directions. write() saves that snapshot. read()
 * loads the file over a fresh snapshot, so any key missing from the file keeps the frame's current
 * value. Both methods swallow their exceptions, so a missing or damaged file leaves the window as
 * it is.
 */
package net.miroria.anxious;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * プログラムの設定を読み書きするクラスです。<br>
 * プログラム設定は、ホームディレクトリ以下の設定ファイルに保存されます。
 * @see #read()
 * @see #write()
 */
public class Configure {
	private MainForm form;

	/**
	 * 引数で指定したフォームの設定を取得するためのオブジェクトを新しく作成します。
	 * @param form 設定を取得するフォーム
	 */
	public Configure(MainForm form) {
		this.form = form;
	}

	/**
	 * プログラム設定ファイルのフルパスを取得します。
	 * @param makedir 必要なディレクトリをプログラムから作成する場合は<code>true</code>
	 * @return 設定ファイルのファイル名（フルパス）
	 */
	public static String getConfigureFileName(boolean makedir) {
		// Only the Windows branch honours makedir. Elsewhere the result is a dot-file directly in
		// user.home, e.g. "/home/a/.anxiousj".
		if (System.getProperty("os.name").startsWith("Windows")) {
			File file = new File(System.getProperty("user.home")
					+ "\\Application Data\\Minamo\\AnxiousJ\\anxious.ini");
			if (makedir) {
				try {
					File parent = file.getParentFile();
					// A mkdirs failure is ignored here; write() then fails at FileOutputStream and
					// ignores that too.
					if (!parent.exists())
						parent.mkdirs();
				} catch (Exception exc) {
				}
			}
			return file.getAbsolutePath();
		} else {
			return System.getProperty("user.home") + File.separator + ".anxiousj";
		}
	}

	private Properties getCurrentProperty() {
		Properties prop = new Properties();

		// Bounds are recorded only in the NORMAL frame state, and read() applies them only in that
		// state.
		if (form.getState() == JFrame.NORMAL) {
			setInteger(prop, "FormLeft", form.getX());
			setInteger(prop, "FormTop", form.getY());
			setInteger(prop, "FormWidth", form.getWidth());
			setInteger(prop, "FormHeight", form.getHeight());
		}

		setInteger(prop, "HintType", form.getHintType()); // ヒントの種類
		setString(prop, "FontFamily", form.getFont().getFamily()); // フォント名
		setInteger(prop, "FontSize", form.getFont().getSize()); // フォントサイズ
		setString(prop, "LookAndFeel", UIManager.getLookAndFeel().getClass().getName()); // LookAndFeelクラス名

		return prop;
	}

	/**
	 * 設定ファイルからプログラム設定を読み込みます。
	 */
	public void read() {
		try {
			// The file's values are loaded over the current values, so a file without bounds keys
			// still yields usable integers for setBounds.
			Properties prop = getCurrentProperty();

			FileInputStream fis = new FileInputStream(getConfigureFileName(false));
			try {
				prop.load(fis);
			} finally {
				fis.close();
			}

			// Any exception (no file, non-numeric value, unknown look-and-feel class) jumps to the
			// catch, but steps already done stay applied; an unknown look-and-feel still leaves
			// bounds, hint and font changed.
			if (form.getState() == JFrame.NORMAL)
				form.setBounds(getInteger(prop, "FormLeft"), getInteger(prop, "FormTop"),
						getInteger(prop, "FormWidth"), getInteger(prop, "FormHeight"));
			form.setHintType(getInteger(prop, "HintType")); // ヒントの種類
			form.setFont(getString(prop, "FontFamily"), getInteger(prop, "FontSize")); // フォント
			UIManager.setLookAndFeel(getString(prop, "LookAndFeel"));
			// Restyles existing components so the newly set look-and-feel takes effect without
			// rebuilding the frame.
			SwingUtilities.updateComponentTreeUI(form);
		} catch (Exception exc) {
			// 例外は無視
		}
	}

	/**
	 * 現在のプログラム設定を設定ファイルに書き込みます。
	 */
	public void write() {
		try {
			Properties prop = getCurrentProperty();
			FileOutputStream fos = new FileOutputStream(getConfigureFileName(true));
			// The version string goes into the file's header comment.
			prop.save(fos, "AnxiousJ " + Manager.getVersion());
			fos.close();
		} catch (IOException exc) {
			// 例外は無視
		}
	}

	private static String getString(Properties prop, String key) {
		return prop.getProperty(key);
	}

	private static int getInteger(Properties prop, String key) {
		// Throws NumberFormatException for a missing or non-numeric value; read() catches it.
		return Integer.parseInt(prop.getProperty(key));
	}

	private static void setString(Properties prop, String key, String value) {
		prop.setProperty(key, value);
	}

	private static void setInteger(Properties prop, String key, int value) {
		prop.setProperty(key, Integer.toString(value));
	}
}
