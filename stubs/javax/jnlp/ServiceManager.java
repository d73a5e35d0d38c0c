/*
 * Test-only stand-in for the Java Web Start host's file service, which JDK 17 does not have.
 * MainForm.openFile finds this class by name; lookup("javax.jnlp.FileOpenService") gives a service
 * whose dialog hands back the file a test put in "chosen", or null (the user cancelled) when there
 * is none. It lives in stubs/, on the test class path only, never in the jar.
 */
package javax.jnlp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ServiceManager {
	public static File chosen = null;

	/**
	 * Unknown names give null here; real JNLP lookup throws UnavailableServiceException.
	 */
	public static Object lookup(String name) {
		return name.equals("javax.jnlp.FileOpenService") ? new FileOpenService() : null;
	}

	public static class FileOpenService {
		public FileContents openFileDialog(String pathHint, String[] extensions) {
			return chosen == null ? null : new FileContents(chosen);
		}
	}

	public static class FileContents {
		private File file;

		FileContents(File file) {
			this.file = file;
		}

		public String getName() {
			return file.getName();
		}

		public InputStream getInputStream() throws IOException {
			return new FileInputStream(file);
		}
	}
}
