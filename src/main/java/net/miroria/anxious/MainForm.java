/*
 * Swing frame for drilling question-and-answer problems loaded from a file. Opening a file (normal
 * or reversed) creates a Manager, which supplies problems one at a time; the question goes into
 * the text area and the user answers with Enter or OK. A correct answer reports to the Manager
 * with the failed flag and advances; a wrong one appends a hint chosen by hintType. The fields
 * manager, problem and failed are the shared state between the menu handlers, showProblem,
 * nextProblem and checkAnswer. Settings are loaded through Configure when the window opens and
 * saved when it is closing.
 */
package net.miroria.anxious;

import java.lang.reflect.Method;
import java.util.Iterator;

/**
 * メインフォーム
 */
public class MainForm extends javax.swing.JFrame {
	/**
	 * Stays null until a file is opened; every handler that uses it checks for null first.
	 */
	private net.miroria.anxious.Manager manager = null;
	/**
	 * Null before any file is opened and after the last problem, which turns checkAnswer and
	 * showProblem into no-ops.
	 */
	private net.miroria.anxious.Problem problem = null;
	/**
	 * Becomes true on the first wrong answer to the current problem and is reset by showProblem;
	 * it is passed to manager.solved.
	 */
	private boolean failed = false;
	private net.miroria.anxious.OptionDialog optionDialog = null;
	private int hintType = HINT_1CHAR;
	/**
	 * As checkAnswer applies them: NONE shows no hint, 1CHAR shows a revealed prefix plus "...",
	 * DOTALL masks the rest of the answer with dots, and DOTSPACE does the same but keeps spaces.
	 */
	public static final int HINT_NONE = -1;
	public static final int HINT_1CHAR = 0;
	public static final int HINT_DOTALL = 1;
	public static final int HINT_DOTSPACE = 2;
	private javax.swing.JPanel jContentPane = null;
	private javax.swing.JMenuBar jJMenuBar = null;
	private javax.swing.JMenu fileMenu = null;
	private javax.swing.JMenu optionMenu = null;
	private javax.swing.JMenu helpMenu = null;
	private javax.swing.JMenuItem exitMenuItem = null;
	private javax.swing.JMenuItem aboutMenuItem = null;
	private javax.swing.JMenuItem openMenuItem = null;
	private javax.swing.JMenuItem openReversalMenuItem = null;
	private javax.swing.JMenuItem goBackMenuItem = null;
	private javax.swing.JMenuItem goNextMenuItem = null;
	private javax.swing.JMenuItem optionMenuItem = null;
	private javax.swing.JPanel jAnswerPanel = null;
	private javax.swing.JTextArea taQuestion = null;
	private javax.swing.JTextField txtAnswer = null;
	private javax.swing.JLabel lblLogo = null;
	private javax.swing.JButton btnOK = null;
	private javax.swing.JScrollPane jScrollPane = null;

	private javax.swing.JPanel getJAnswerPanel() {
		if (jAnswerPanel == null) {
			// lblLogo shows the version until nextProblem reuses it for the remaining-problem
			// count.
			lblLogo = new javax.swing.JLabel();
			jAnswerPanel = new javax.swing.JPanel();
			lblLogo.setText("AnxiousJ " + Manager.getVersion());
			jAnswerPanel.setLayout(new java.awt.BorderLayout());
			jAnswerPanel.add(getTxtAnswer(), java.awt.BorderLayout.NORTH);
			jAnswerPanel.add(lblLogo, java.awt.BorderLayout.WEST);
			jAnswerPanel.add(getBtnOK(), java.awt.BorderLayout.EAST);
		}
		return jAnswerPanel;
	}

	private javax.swing.JTextArea getTaQuestion() {
		if (taQuestion == null) {
			taQuestion = new javax.swing.JTextArea();
			taQuestion.setEditable(false);
			taQuestion.setLineWrap(true);
		}
		return taQuestion;
	}

	private javax.swing.JTextField getTxtAnswer() {
		if (txtAnswer == null) {
			txtAnswer = new javax.swing.JTextField();
			// Enter in the answer field runs the same check as the OK button.
			txtAnswer.addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyPressed(java.awt.event.KeyEvent e) {
					if (e.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
						checkAnswer();
					}
				}
			});
		}
		return txtAnswer;
	}

	private javax.swing.JButton getBtnOK() {
		if (btnOK == null) {
			btnOK = new javax.swing.JButton();
			btnOK.setText("OK");
			// Disabled until showProblem displays a problem; nextProblem disables it again once
			// all problems are done.
			btnOK.setEnabled(false);
			btnOK.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					checkAnswer();
				}
			});
		}
		return btnOK;
	}

	private javax.swing.JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new javax.swing.JScrollPane();
			jScrollPane.setViewportView(getTaQuestion());
		}
		return jScrollPane;
	}

	/**
	 * メインメソッド
	 */
	public static void main(String[] args) {
		MainForm application = new MainForm();
		// Showing the frame fires windowOpened, which loads the saved settings.
		application.show();
	}

	/**
	 * コンストラクタ
	 */
	public MainForm() {
		// Builds every component eagerly through the lazy getters, so setFont can rely on all four
		// components being non-null.
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		this.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
		this.setJMenuBar(getJJMenuBar());
		this.setSize(300, 200);
		this.setContentPane(getJContentPane());
		this.setTitle("AnxiousJ");
		// Saved bounds replace the 300x200 default once the window opens. Saving happens in
		// windowClosing, before EXIT_ON_CLOSE ends the process; the Exit menu item calls
		// System.exit directly and does not pass through here.
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowOpened(java.awt.event.WindowEvent e) {
				try {
					Configure config = new Configure(MainForm.this);
					config.read();
				} catch (Exception exc) {
				}
			}

			public void windowClosing(java.awt.event.WindowEvent e) {
				try {
					Configure config = new Configure(MainForm.this);
					config.write();
				} catch (Exception exc) {
				}
			}
		});
	}

	/**
	 * This method initializes jContentPane
	 * 
	 */
	private javax.swing.JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new javax.swing.JPanel();
			jContentPane.setLayout(new java.awt.BorderLayout());
			jContentPane.add(getJScrollPane(), java.awt.BorderLayout.CENTER);
			jContentPane.add(getJAnswerPanel(), java.awt.BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jJMenuBar
	 * 
	 */
	private javax.swing.JMenuBar getJJMenuBar() {
		if (jJMenuBar == null) {
			jJMenuBar = new javax.swing.JMenuBar();
			jJMenuBar.add(getFileMenu());
			jJMenuBar.add(getOptionMenu());
			jJMenuBar.add(getHelpMenu());
		}
		return jJMenuBar;
	}

	/**
	 * This method initializes fileMenu
	 * 
	 */

	private javax.swing.JMenu getFileMenu() {
		if (fileMenu == null) {
			fileMenu = new javax.swing.JMenu();
			fileMenu.setText("File");
			fileMenu.add(getOpenMenuItem());
			fileMenu.add(getOpenReversalMenuItem());
			fileMenu.addSeparator();
			fileMenu.add(getGoBackMenuItem());
			fileMenu.add(getGoNextMenuItem());
			// While the menu is open, Back and Next are enabled only as the manager allows. On
			// deselect both are re-enabled so their Ctrl+Z and Ctrl+Y accelerators keep firing;
			// their handlers repeat the canGoBack and canGoNext checks themselves.
			fileMenu.addMenuListener(new javax.swing.event.MenuListener() {
				public void menuSelected(javax.swing.event.MenuEvent e) {
					if (manager == null) {
						getGoBackMenuItem().setEnabled(false);
						getGoNextMenuItem().setEnabled(false);
					} else {
						getGoBackMenuItem().setEnabled(manager.canGoBack());
						getGoNextMenuItem().setEnabled(manager.canGoNext());
					}
				}

				public void menuCanceled(javax.swing.event.MenuEvent e) {
				}

				public void menuDeselected(javax.swing.event.MenuEvent e) {
					getGoBackMenuItem().setEnabled(true);
					getGoNextMenuItem().setEnabled(true);
				}
			});
			fileMenu.addSeparator();
			fileMenu.add(getExitMenuItem());
		}
		return fileMenu;
	}

	private javax.swing.JMenu getOptionMenu() {
		if (optionMenu == null) {
			optionMenu = new javax.swing.JMenu();
			optionMenu.setText("Option");
			optionMenu.add(getOptionMenuItem());
		}
		return optionMenu;
	}

	private javax.swing.JMenu getHelpMenu() {
		if (helpMenu == null) {
			helpMenu = new javax.swing.JMenu();
			helpMenu.setText("Help");
			helpMenu.add(getAboutMenuItem());
		}
		return helpMenu;
	}

	/**
	 * This method initializes exitMenuItem
	 * 
	 */

	private javax.swing.JMenuItem getExitMenuItem() {
		if (exitMenuItem == null) {
			exitMenuItem = new javax.swing.JMenuItem();
			exitMenuItem.setText("Exit");
			exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					System.exit(0);
				}
			});
		}
		return exitMenuItem;
	}

	private javax.swing.JMenuItem getAboutMenuItem() {
		if (aboutMenuItem == null) {
			aboutMenuItem = new javax.swing.JMenuItem();
			aboutMenuItem.setText("About...");
			aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					MessageBox msgbox = new MessageBox(MainForm.this);
					msgbox.setTitle("バージョン情報");
					msgbox.setMessage("Anxious（暗記しやす）\n   Ver. " + net.miroria.anxious.Manager.getVersion()
							+ "\n   by みなも\n        " + net.miroria.anxious.Manager.getReleaseDate());
					msgbox.show();
				}
			});
		}
		return aboutMenuItem;
	}

	/**
	 * This method initializes openMenuItem
	 * 
	 */

	private javax.swing.JMenuItem getOpenMenuItem() {
		if (openMenuItem == null) {
			openMenuItem = new javax.swing.JMenuItem();
			openMenuItem.setText("Open...");
			openMenuItem
					.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_O,
							java.awt.event.InputEvent.CTRL_MASK, true));
			openMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					openFile(false);
				}
			});
		}
		return openMenuItem;
	}

	/**
	 * This method initializes openReversalMenuItem
	 * 
	 */

	private javax.swing.JMenuItem getOpenReversalMenuItem() {
		if (openReversalMenuItem == null) {
			openReversalMenuItem = new javax.swing.JMenuItem();
			openReversalMenuItem.setText("Open Reverse...");
			openReversalMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					openFile(true);
				}
			});
		}
		return openReversalMenuItem;
	}

	/**
	 * This method initializes goBackMenuItem
	 * 
	 */

	private javax.swing.JMenuItem getGoBackMenuItem() {
		if (goBackMenuItem == null) {
			goBackMenuItem = new javax.swing.JMenuItem();
			goBackMenuItem.setText("Go Back");
			goBackMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Z,
					java.awt.event.InputEvent.CTRL_MASK, true));
			goBackMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (manager != null && manager.canGoBack()) {
						// goBack receives the current problem; the displayed problem changes only
						// when a non-null one comes back.
						Problem prob = manager.goBack(problem);
						if (prob != null) {
							problem = prob;
							showProblem();
						}
					}
				}
			});
		}
		return goBackMenuItem;
	}

	/**
	 * This method initializes goNextMenuItem
	 * 
	 */

	private javax.swing.JMenuItem getGoNextMenuItem() {
		if (goNextMenuItem == null) {
			goNextMenuItem = new javax.swing.JMenuItem();
			goNextMenuItem.setText("Go Next");
			goNextMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Y,
					java.awt.event.InputEvent.CTRL_MASK, true));
			goNextMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (manager != null && manager.canGoNext()) {
						// Same pattern as Go Back: a null result leaves the current problem on
						// screen.
						Problem prob = manager.goNext();
						if (prob != null) {
							problem = prob;
							showProblem();
						}
					}
				}
			});
		}
		return goNextMenuItem;
	}

	/**
	 * This method initializes optionMenuItem
	 * 
	 */

	private javax.swing.JMenuItem getOptionMenuItem() {
		if (optionMenuItem == null) {
			optionMenuItem = new javax.swing.JMenuItem();
			optionMenuItem.setText("Option...");
			optionMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					getOptionDialog().show();
				}
			});
		}
		return optionMenuItem;
	}

	private OptionDialog getOptionDialog() {
		if (optionDialog == null) {
			optionDialog = new OptionDialog(this);
			// Built once and reused, and modal, so the main frame is blocked while it is open.
			optionDialog.setModal(true);
		}
		return optionDialog;
	}

	public int getHintType() {
		return hintType;
	}

	public void setHintType(int hintType) {
		this.hintType = hintType;
	}

	public void setFont(java.awt.Font font) {
		// このメソッドは各コンポーネントごとに設定すること
		taQuestion.setFont(font);
		txtAnswer.setFont(font);
		lblLogo.setFont(font);
		btnOK.setFont(font);
		super.setFont(font);
	}

	public void setFont(String family, int size) {
		// Always uses PLAIN style; Configure.read supplies the family and size.
		setFont(new java.awt.Font(family, java.awt.Font.PLAIN, size));
	}

	void openFile(boolean reversal) {
		try {
			String filename;
			java.io.Reader reader;

			// Reflection reaches the JNLP FileOpenService without a compile-time dependency on
			// javax.jnlp. Any exception on this path (no JNLP classes, no service) falls back to
			// the AWT FileDialog below. A null FileContents means the dialog was cancelled, so the
			// method returns.
			try {
				Class serviceManager = Class.forName("javax.jnlp.ServiceManager");

				Method lookup = serviceManager.getMethod("lookup", new Class[] { String.class });

				Object fileOpenService = lookup.invoke(null, new String[] { "javax.jnlp.FileOpenService" });

				Method openFileDialog = fileOpenService.getClass().getMethod("openFileDialog", new Class[] { String.class, String[].class });

				// An Object[2] passes null for both the starting path and the extension filter.
				Object fileContents = openFileDialog.invoke(fileOpenService, new Object[2]);

				if (fileContents == null)
					return;

				Method getName = fileContents.getClass().getMethod("getName");

				filename = getName.invoke(fileContents).toString();

				Method getInputStream = fileContents.getClass().getMethod("getInputStream");

				Object inputStream = getInputStream.invoke(fileContents);

				reader = new java.io.InputStreamReader((java.io.InputStream) inputStream);
			} catch (Exception exc) {
				java.awt.FileDialog openFileDialog = new java.awt.FileDialog(this, "問題ファイルを開く", java.awt.FileDialog.LOAD);
				openFileDialog.show();
				// getFile returns null on cancel; only the bare name is kept, which is what the
				// Manager receives as the file name.
				filename = openFileDialog.getFile();
				if (filename == null)
					return;
				reader = new java.io.FileReader(openFileDialog.getDirectory() + filename);
			}

			// A new Manager replaces the previous one, with the reversal flag set before the file
			// is loaded.
			manager = new Manager();
			manager.setReversal(reversal);
			java.io.BufferedReader br = new java.io.BufferedReader(reader);
			try {
				manager.OpenFile(br, filename);
			} finally {
				br.close();
				reader.close();
			}
			// Displays the first problem of the freshly loaded file.
			nextProblem();
		} catch (java.io.IOException exc) {
			MessageBox msgbox = new MessageBox(this);
			msgbox.setTitle(exc.getClass().getName());
			msgbox.setMessage(exc.getLocalizedMessage());
			msgbox.show();
		}
	}

	/**
	 * Prepares for a fresh attempt at the current problem: clears the failed flag, enables OK and
	 * focuses the answer field.
	 */
	void showProblem() {
		if (problem == null)
			return;
		taQuestion.setText(problem.getQuestion());
		failed = false;
		btnOK.setEnabled(true);
		txtAnswer.requestFocus();
	}

	void nextProblem() {
		if (manager == null || !manager.isStudying())
			return;

		// Title and count are taken before manager.nextProblem, giving a title like "40% -
		// words.txt".
		setTitle(manager.getPercentage() + "% - " + manager.getFileName());
		lblLogo.setText("あと" + manager.getRemainingCount() + "題");

		problem = manager.nextProblem();

		// A null problem means the set is finished. The summary prints one line per entry of the
		// good counter: line i gives how many problems were answered correctly on the i-th
		// attempt.
		if (problem == null) {
			StringBuffer sb = new StringBuffer();
			sb.append("全問終了！\r\nお疲れさまでした。\r\n\r\n");

			Iterator it = manager.getGoodCounter().iterator();
			int i = 1;
			while (it.hasNext()) {
				sb.append(i + "回目で正解:\t" + it.next() + "問\r\n");
				i++;
			}

			taQuestion.setText(sb.toString());
			btnOK.setEnabled(false);
			return;
		}

		showProblem();
	}

	void checkAnswer() {
		if (problem == null)
			return;
		String answer = txtAnswer.getText();
		// The comparison is an exact String.equals, so case and spacing must match the correct
		// answer.
		String correct = problem.getCorrectAnswerFor(answer);

		if (answer.equals(correct)) {
			// The manager is told whether the problem was missed before; then the next problem is
			// shown and the field is cleared.
			manager.solved(problem, failed);
			nextProblem();
			txtAnswer.setText("");
		} else {
			failed = true;
			String hint;
			int len = Manager.hitLength(answer, correct);
			// The hint reveals one character more than hitLength. For example, with correct
			// "apple" and hitLength 2, len is 3: 1CHAR gives "(app...)" and DOTALL gives
			// "(app..)". With "ice cream" and len 2, DOTSPACE gives "(ic. .....)".
			len++;
			if (hintType == HINT_NONE) {
				hint = "";
			} else if (len >= correct.length()) {
				hint = "(" + correct + ")";
			} else {
				if (hintType == HINT_1CHAR) {
					hint = "(" + correct.substring(0, len) + "...)";
				} else {
					StringBuffer sb = new StringBuffer();
					sb.append(correct.substring(0, len));
					for (int i = len; i < correct.length(); i++) {
						if (hintType == HINT_DOTSPACE && correct.charAt(i) == ' ') {
							sb.append(" ");
						} else {
							sb.append(".");
						}
					}
					hint = "(" + sb.toString() + ")";
				}
			}
			// The question is rewritten each time, so only the latest hint is shown below it.
			taQuestion.setText(problem.getQuestion() + "\r\n" + hint);
		}
	}
}
