/*
 * Shows a message dialog on either a Swing component or an SWT shell. Each constructor sets one
 * parent and leaves the other null, and show picks the toolkit by whichever one is set, doing
 * nothing when neither is.
 */
package net.miroria.anxious;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.eclipse.swt.widgets.Shell;

public class MessageBox
{
	Component	parentComponent;
	Shell		parentShell;
	String		title;
	String		message;

	public MessageBox(Component parent)
	{
		this.parentComponent = parent;
		this.parentShell = null;
	}

	public MessageBox(Shell parent)
	{
		this.parentComponent = null;
		this.parentShell = parent;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void show()
	{
		if (parentComponent != null)
		{
			JOptionPane pane = new JOptionPane();
			pane.setMessage(message);
			JDialog dialog = pane.createDialog(parentComponent, title);
			dialog.show();
		}
		else if (parentShell != null)
		{
			org.eclipse.swt.widgets.MessageBox msgbox
				= new org.eclipse.swt.widgets.MessageBox(parentShell);
			msgbox.setText(title);
			msgbox.setMessage(message);
			msgbox.open();
		}
	}

	/**
	 * Builds and shows a Swing dialog in one call; note that the message comes before the title in
	 * the arguments.
	 */
	public static void show(Component parent, String message, String title)
	{
		MessageBox msgbox = new MessageBox(parent);
		msgbox.setMessage(message);
		msgbox.setTitle(title);
		msgbox.show();
	}

}
