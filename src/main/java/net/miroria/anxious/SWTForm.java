/*
 * Builds an SWT quiz window and runs a study session through Manager. Opening a file from the menu
 * creates a fresh Manager, loads the file and calls nextProblem, which updates the title and
 * remaining count and shows the next question, or a summary once none is left. Enter in the answer
 * field or the OK button runs checkAnswer, which either reports the solved problem to Manager and
 * moves on, or marks the problem failed and shows a hint.
 */
package net.miroria.anxious;

import java.io.IOException;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SWTForm {

	Shell sShell = null;  //  @jve:decl-index=0:visual-constraint="10,10"
	private Composite composite = null;
	private Text taQuestion = null;
	private Text txtAnswer = null;
	private Label lblLogo = null;
	private Label lblTimeLimit = null;
	private Button btnOK = null;
	/**
	 * Null until a file is opened; each open replaces it, starting a new session.
	 */
	Manager manager;
	private Problem problem;
	/**
	 * Set on the first wrong answer to the shown problem and cleared when the next one is shown;
	 * passed to Manager.solved.
	 */
	private boolean failed;

	/**
	 * Bottom panel in three equal columns: the answer field spans the first row, then the logo
	 * label, a centred time-limit label and the right-aligned OK button, which stays disabled
	 * until a problem is shown.
	 */
	private void createComposite() {
		GridData gridData5 = new GridData();
		GridData gridData4 = new GridData();
		GridData gridData3 = new GridData();
		GridLayout gridLayout2 = new GridLayout();
		composite = new Composite(sShell, SWT.NONE);
		txtAnswer = new Text(composite, SWT.BORDER);
		lblLogo = new Label(composite, SWT.NONE);
		lblTimeLimit = new Label(composite, SWT.NONE);
		btnOK = new Button(composite, SWT.NONE);
		composite.setLayout(gridLayout2);
		gridLayout2.numColumns = 3;
		gridLayout2.makeColumnsEqualWidth = true;
		lblLogo.setText(new StringBuffer("AnxiousJ ").append(Manager.getVersion()).toString());
		gridData3.horizontalSpan = 3;
		gridData3.horizontalAlignment = GridData.FILL;
		txtAnswer.setLayoutData(gridData3);
		lblTimeLimit.setText("");
		lblTimeLimit.setLayoutData(gridData5);
		gridData4.horizontalAlignment = GridData.END;
		btnOK.setLayoutData(gridData4);
		btnOK.setText("  OK  ");
		btnOK.setEnabled(false);
		gridData5.horizontalAlignment = GridData.CENTER;
		// Enter in the answer field checks the answer just as OK does.
		txtAnswer.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e){
				if(e.keyCode == SWT.CR || e.keyCode == SWT.LF){
					checkAnswer();
				}
			}
		});
		btnOK.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				checkAnswer();
			}
		});
	}

	/**
	 * Starts the application and runs the event loop
	 */
	public static void main(String[] args) {
		Display display = Display.getDefault();    //  @jve:decl-index=0:
		SWTForm thisClass = new SWTForm();
		thisClass.createSShell();
		thisClass.sShell.open();

		// Runs until the shell is closed; the exit menu item ends the process through System.exit
		// instead.
		while (!thisClass.sShell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

	/**
	 * This method initializes sShell
	 */
	private void createSShell() {
		sShell = new Shell();
		createMenu();
		createComposite();
		sShell.setText("AnxiousJ");
		sShell.setLayout(new FormLayout());
		sShell.setSize(new Point(300, 200));
		FormData compositeData = new FormData();
		compositeData.bottom = new FormAttachment(100, 0);
		compositeData.left = new FormAttachment(0, 0);
		compositeData.right = new FormAttachment(100, 0);
		composite.setLayoutData(compositeData);

		// The question area fills from the top to 5 pixels above the bottom panel, so it takes any
		// extra space on resize.
		FormData taQuestionData = new FormData();
		taQuestion = new Text(sShell, SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
		taQuestionData.top = new FormAttachment(0, 5);
		taQuestionData.bottom = new FormAttachment(composite, -5);
		taQuestionData.left = new FormAttachment(0, 5);
		taQuestionData.right = new FormAttachment(100, -5);
		taQuestion.setLayoutData(taQuestionData);
		taQuestion.setEditable(false);
	}
	
	private void createMenu(){
		Menu menubar = new Menu(sShell, SWT.BAR);
		sShell.setMenuBar(menubar);
		
		//	ファイルメニュー
		MenuItem mnFile = new MenuItem(menubar, SWT.CASCADE);
		mnFile.setText("ファイル(&F)");
		Menu menuFile = new Menu(mnFile);
		mnFile.setMenu(menuFile);

		//	ファイルを開く
		MenuItem mnOpen = new MenuItem(menuFile, SWT.PUSH);
		mnOpen.setText("開く(&O)...\tCtrl+O");
		mnOpen.setAccelerator(SWT.CTRL + 'O');
		mnOpen.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				try{
					FileDialog openFileDialog = new FileDialog(sShell, SWT.OPEN);
					String filename = openFileDialog.open();
					// A cancelled dialog returns null and leaves the current session untouched.
					if(filename == null) return;

					manager = new Manager();
					manager.OpenFile(null, filename);
					nextProblem();

				}catch(IOException exc){
					// A read failure shows the exception class and message; manager was already
					// replaced before OpenFile ran.
					MessageBox msgbox = new MessageBox(sShell);
					msgbox.setTitle(exc.getClass().getName());
					msgbox.setMessage(exc.getLocalizedMessage());
					msgbox.show();
				}
			}
		});
		
		//	セパレータ
		new MenuItem(menuFile, SWT.SEPARATOR);
		
		//	プログラムの終了
		MenuItem mnExit = new MenuItem(menuFile, SWT.PUSH);
		mnExit.setText("終了");
		mnExit.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				System.exit(0);
			}
		});

		//	ヘルプメニュー
		MenuItem mnHelp = new MenuItem(menubar, SWT.CASCADE);
		mnHelp.setText("ヘルプ(&H)");
		Menu menuHelp = new Menu(mnHelp);
		mnHelp.setMenu(menuHelp);

		//	バージョン情報
		MenuItem mnAbout = new MenuItem(menuHelp, SWT.PUSH);
		mnAbout.setText("バージョン情報(&A)...");
		mnAbout.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MessageBox msgbox = new MessageBox(sShell);
				msgbox.setTitle("バージョン情報");
				msgbox.setMessage(new StringBuffer("Anxious（暗記しやす）\n   Ver. ")
					.append(Manager.getVersion())
					.append("\n   by ほしのそら\n        ")
					.append(Manager.getReleaseDate())
					.toString());
				msgbox.show();
			}
		});
	}

	/**
	 * Does nothing before a file is loaded or once Manager reports no study in progress.
	 */
	void nextProblem(){
		if(manager == null)
			return;
		if(!manager.isStudying())
			return;
		
		// Percentage and remaining count are read before the next problem is taken from Manager.
		sShell.setText(new StringBuffer()
			.append(manager.getPercentage())
			.append("% - ")
			.append(manager.getFileName()).toString());
		lblLogo.setText(new StringBuffer("あと")
			.append(manager.getRemainingCount())
			.append("題").toString());

		problem = manager.nextProblem();

		// The summary lists, for each attempt number from 1, the count in Manager's good counter;
		// problem is now null, so Enter does nothing either.
		if(problem == null){
			StringBuffer sb = new StringBuffer();
			sb.append("全問終了！\r\nお疲れさまでした。\r\n\r\n");
			Iterator it = manager.getGoodCounter().iterator();
			int i = 1;
			while(it.hasNext()){
				sb.append(new StringBuffer()
					.append(i).append("回目で正解:\t")
					.append(it.next()).append("問\r\n").toString());
				i++;
			}
			taQuestion.setText(sb.toString());
			btnOK.setEnabled(false);
			return;
		}
		
		taQuestion.setText(problem.getQuestion());
		failed = false;
		btnOK.setEnabled(true);
		txtAnswer.forceFocus();
	}

	void checkAnswer(){
		if(problem == null)
			return;
			
		String answer = txtAnswer.getText();
		// Problem picks the answer to compare against from the typed text; only an exact,
		// case-sensitive match counts.
		String correct = problem.getCorrectAnswerFor(answer);
		if(answer.equals(correct)){
			manager.solved(problem, failed);
			nextProblem();
			// The field is cleared only after a correct answer; a wrong one stays for editing.
			txtAnswer.setText("");
		}else{
			failed = true;
			String hint;
			// The hint shows one character more than hitLength returns, or the whole answer once
			// that reaches its length: for correct "apple" and a hitLength of 2, len becomes 3 and
			// the hint is "app...".
			int len = Manager.hitLength(answer, correct);
			if(++len >= correct.length())
				hint = correct;
			else
				hint = new StringBuffer().append(
					correct.substring(0, len)).append("...").toString();
			

			// The question text is rebuilt each time, so a new hint replaces the earlier one.
			taQuestion.setText(new StringBuffer()
				.append(problem.getQuestion())
				.append("\r\n(")
				.append(hint).append(")").toString());
		}

	}
}
