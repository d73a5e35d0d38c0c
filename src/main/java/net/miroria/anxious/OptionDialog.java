/*
 * Options dialog that edits the owning MainForm's hint type, font and look and feel, applying each
 * control change to the form at once rather than on OK. show takes a snapshot of the form's font
 * and hint type, then brings the controls in line with the form. Cancel writes that snapshot back,
 * while OK only disposes, keeping what was already applied. Widgets are built lazily by their
 * getters, starting from initialize through getJContentPane, and each getter returns the same
 * instance afterwards. Without a parent form the controls still respond but change nothing outside
 * the dialog.
 */
package net.miroria.anxious;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OptionDialog extends JDialog
{
	/**
	 * Null when the dialog is built with the no-argument constructor; every method that reaches
	 * the form checks for that first.
	 */
	private MainForm	parent				= null;

	/**
	 * Values captured by storeCurrentData on each show and written back by the Cancel button.
	 */
	private Font		orgfont				= null;
	private int			orghinttype			= 0;
	private JPanel		jContentPane		= null;
	private JTabbedPane	jTabbedPane			= null;
	private JPanel		pnlHint				= null;
	private JPanel		pnlView				= null;
	private JRadioButton	rbHintNone		= null;
	private JRadioButton	rbHint1			= null;
	private JRadioButton	rbHintDot		= null;
	private JRadioButton	rbHintDotSpace	= null;
	private JLabel		lblFont				= null;
	private JComboBox	cbFontFamily		= null;
	private JSpinner	spinFontSize		= null;
	private JLabel		lblStyle			= null;
	private JPanel		pnlFont				= null;
	private JPanel		pnlLookFeel			= null;

	private JPanel		pnlButtons			= null;
	private JButton		btnOK				= null;
	private JButton		btnCancel			= null;
	private JLabel		lblPt				= null;
	private JComboBox	cbLookFeel			= null;

	public OptionDialog()
	{
		super();
		initialize();
	}

	public OptionDialog(MainForm parentForm)
	{
		super(parentForm);
		parent = parentForm;
		initialize();
	}

	public void show()
	{
		// 現在のオプション状態を取得
		storeCurrentData();

		// The snapshot above has to come first, because the programmatic selections in these steps
		// can fire the controls' listeners, which push values to the form.
		selectCurrentHintType();
		selectCurrentFont();
		selectCurrentLookAndFeel();
		// Dialog text takes the form's font family at a fixed 12 points, whatever size the form
		// uses.
		if (parent != null) setFont(parent.getFont().getFamily());
		super.show();
	}

	public void setFont(String family)
	{
		setFont(new Font(family, Font.PLAIN, 12));
	}

	public void setFont(Font font)
	{
		// Sets the font on each control one by one; the closing pack then resizes the dialog to
		// the new text metrics, replacing the size set in initialize.
		jTabbedPane.setFont(font);
		rbHintNone.setFont(font);
		rbHint1.setFont(font);
		rbHintDot.setFont(font);
		rbHintDotSpace.setFont(font);
		lblFont.setFont(font);
		cbFontFamily.setFont(font);
		spinFontSize.setFont(font);
		lblPt.setFont(font);
		lblStyle.setFont(font);
		cbLookFeel.setFont(font);
		btnOK.setFont(font);
		btnCancel.setFont(font);
		super.setFont(font);
		pack();
	}

	private void initialize()
	{
		setTitle("Option");
		// This size holds only until the first pack; show with a parent packs through setFont.
		setSize(300, 235);
		setContentPane(getJContentPane());
	}

	private JPanel getJContentPane()
	{
		if (jContentPane == null)
		{
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());

			jContentPane.add(getJTabbedPane(), BorderLayout.CENTER);

			jContentPane.add(getPnlButtons(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	private JTabbedPane getJTabbedPane()
	{
		if (jTabbedPane == null)
		{
			jTabbedPane = new JTabbedPane();

			jTabbedPane.addTab("Hint", null, getPnlHint(), null);
			jTabbedPane.addTab("View", null, getPnlView(), null);
		}
		return jTabbedPane;
	}

	private JPanel getPnlHint()
	{
		if (pnlHint == null)
		{
			// One column of four rows, one radio button per row. The buttons share no ButtonGroup,
			// so changeHintType keeps only one selected by re-running selectCurrentHintType.
			GridLayout gridLayout1 = new GridLayout();
			pnlHint = new JPanel();
			pnlHint.setLayout(gridLayout1);
			gridLayout1.setColumns(1);
			gridLayout1.setRows(4);

			pnlHint.add(getRbHintNone(), null);
			pnlHint.add(getRbHint1(), null);
			pnlHint.add(getRbHintDot(), null);
			pnlHint.add(getRbHintDotSpace(), null);

		}
		return pnlHint;
	}

	private JPanel getPnlView()
	{
		if (pnlView == null)
		{
			lblFont = new JLabel();

			lblStyle = new JLabel();
			// Four rows: the font label, the family and size row, the look-and-feel label, and the
			// look-and-feel row.
			GridLayout gridLayout11 = new GridLayout();
			pnlView = new JPanel();
			pnlView.setLayout(gridLayout11);

			lblFont.setText("Font");
			lblStyle.setText("Look&Feel");
			gridLayout11.setRows(4);
			gridLayout11.setColumns(1);

			pnlView.add(lblFont, null);
			pnlView.add(getPnlFont(), null);
			pnlView.add(lblStyle, null);
			pnlView.add(getPnlLookFeel(), null);
		}
		return pnlView;
	}

	private JRadioButton getRbHintNone()
	{
		if (rbHintNone == null)
		{
			rbHintNone = new JRadioButton();
			rbHintNone.setText("ヒントを表示しない");
			rbHintNone.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// One MainForm.HINT_ constant per radio button; selectCurrentHintType maps them
					// back the same way.
					changeHintType(MainForm.HINT_NONE);
				}
			});
		}
		return rbHintNone;
	}

	private JRadioButton getRbHint1()
	{
		if (rbHint1 == null)
		{
			rbHint1 = new JRadioButton();
			rbHint1.setText("正解部分+1文字を表示");
			rbHint1.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					changeHintType(MainForm.HINT_1CHAR);
				}
			});
		}
		return rbHint1;
	}

	private JRadioButton getRbHintDot()
	{
		if (rbHintDot == null)
		{
			rbHintDot = new JRadioButton();
			rbHintDot.setText("文字数分「.」を表示");
			rbHintDot.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					changeHintType(MainForm.HINT_DOTALL);
				}
			});
		}
		return rbHintDot;
	}

	private JRadioButton getRbHintDotSpace()
	{
		if (rbHintDotSpace == null)
		{
			rbHintDotSpace = new JRadioButton();
			rbHintDotSpace.setText("スペース以外に「.」を表示");
			rbHintDotSpace.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					changeHintType(MainForm.HINT_DOTSPACE);
				}
			});
		}
		return rbHintDotSpace;
	}

	private JComboBox getCbFontFamily()
	{
		if (cbFontFamily == null)
		{
			cbFontFamily = new JComboBox();
			cbFontFamily.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					changeFont();
				}
			});
		}
		return cbFontFamily;
	}

	private JSpinner getSpinFontSize()
	{
		if (spinFontSize == null)
		{
			spinFontSize = new JSpinner();
			// Starts at 8 with a range of 8 to 72 points in steps of 1; changeFont enforces the
			// same bounds on whatever value arrives.
			spinFontSize.setModel(new SpinnerNumberModel(8, 8, 72, 1));
			spinFontSize.addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent e)
				{
					changeFont();
				}
			});
		}
		return spinFontSize;
	}

	private JPanel getPnlFont()
	{
		if (pnlFont == null)
		{
			lblPt = new JLabel();
			// JPanel's default FlowLayout puts the family combo, the size spinner and the pt label
			// on one line.
			pnlFont = new JPanel();
			lblPt.setText("pt");

			pnlFont.add(getCbFontFamily(), null);
			pnlFont.add(getSpinFontSize(), null);
			pnlFont.add(lblPt, null);

		}
		return pnlFont;
	}

	private JPanel getPnlLookFeel()
	{
		if (pnlLookFeel == null)
		{
			pnlLookFeel = new JPanel();

			pnlLookFeel.add(getCbLookFeel(), null);

		}
		return pnlLookFeel;
	}

	private JPanel getPnlButtons()
	{
		if (pnlButtons == null)
		{
			pnlButtons = new JPanel();
			pnlButtons.add(getBtnOK(), null);
			pnlButtons.add(getBtnCancel(), null);
		}
		return pnlButtons;
	}

	private JButton getBtnOK()
	{
		if (btnOK == null)
		{
			btnOK = new JButton();
			btnOK.setText("OK");
			btnOK.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Changes are already on the form, so OK only closes the dialog.
					dispose();
				}
			});
		}
		return btnOK;
	}

	private JButton getBtnCancel()
	{
		if (btnCancel == null)
		{
			btnCancel = new JButton();
			btnCancel.setText("Cancel");
			btnCancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Only the font and hint type are rolled back from the snapshot before
					// closing.
					restoreOriginalData();
					dispose();
				}
			});
		}
		return btnCancel;
	}

	private void storeCurrentData()
	{
		if (parent != null)
		{
			orgfont = parent.getFont();
			orghinttype = parent.getHintType();
		}
	}

	private void restoreOriginalData()
	{
		if (parent != null)
		{
			parent.setFont(orgfont);
			parent.setHintType(orghinttype);
		}
	}

	private void selectCurrentHintType()
	{
		// Without a parent, the HINT_1CHAR button is selected.
		int hinttype = MainForm.HINT_1CHAR;
		if (parent != null)
		{
			hinttype = parent.getHintType();
		}
		rbHintNone.setSelected(hinttype == MainForm.HINT_NONE);
		rbHint1.setSelected(hinttype == MainForm.HINT_1CHAR);
		rbHintDot.setSelected(hinttype == MainForm.HINT_DOTALL);
		rbHintDotSpace.setSelected(hinttype == MainForm.HINT_DOTSPACE);
	}

	private void changeHintType(int type)
	{
		// Pushes the choice to the form, then reselects from the form's value so the one selected
		// button matches what the form holds; without a parent, every click falls back to
		// HINT_1CHAR.
		if (parent != null) parent.setHintType(type);
		selectCurrentHintType();
	}

	private void selectCurrentFont()
	{
		// The family list is filled only on the first show. The combo stays disabled while filling
		// because addItem can fire action events, and changeFont ignores events while the combo is
		// disabled.
		if (cbFontFamily.getItemCount() == 0)
		{
			cbFontFamily.setEnabled(false);
			String[] familyName = GraphicsEnvironment
				.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
			for (int i = 0; i < familyName.length; i++)
			{
				cbFontFamily.addItem(familyName[i]);
			}
			cbFontFamily.setEnabled(true);
		}
		if (parent != null)
		{
			Font font = parent.getFont();
			// Each of these two settings can fire changeFont, so the family may be applied with
			// the spinner's old size just before the real size is set.
			cbFontFamily.setSelectedItem(font.getFamily());
			spinFontSize.setValue(new Integer(font.getSize()));
		}
	}

	private void changeFont()
	{
		try
		{
			// Skips events fired while selectCurrentFont is still filling the list.
			if (!cbFontFamily.isEnabled()) return;
			if (parent != null)
			{
				String fontfamily = cbFontFamily.getSelectedItem().toString();
				int size = ((Integer) spinFontSize.getValue()).intValue();
				// An out-of-range size is clamped, not applied. setValue fires stateChanged again,
				// so this call returns and the re-entered call applies the clamped value; for
				// example 90 becomes 72.
				if (size < 8)
				{
					spinFontSize.setValue(new Integer(8));
					return;
				}
				else if (size > 72)
				{
					spinFontSize.setValue(new Integer(72));
					return;
				}
				parent.setFont(fontfamily, size);

			}
		}
		catch (Exception e)
		{
		}
	}

	private void selectCurrentLookAndFeel()
	{
		if (cbLookFeel.getItemCount() == 0)
		{
			// Disabled while filling for the same reason as the font combo: changeLookAndFeel
			// returns early while the combo is disabled.
			cbLookFeel.setEnabled(false);

			UIManager.LookAndFeelInfo[] lookfeels =
				UIManager.getInstalledLookAndFeels();
			for (int i = 0; i < lookfeels.length; i++)
			{
				cbLookFeel.addItem(lookfeels[i].getName());
			}
			cbLookFeel.setEnabled(true);
		}
		// Selecting the active look and feel's name can fire changeLookAndFeel, which then applies
		// the same one again.
		cbLookFeel.setSelectedItem(UIManager.getLookAndFeel().getName());
	}

	private void changeLookAndFeel()
	{
		try
		{
			// Any exception from here on, including one from loading or applying the look and
			// feel, is swallowed, leaving the current look unchanged.
			if (!cbLookFeel.isEnabled()) return;

			// The combo holds display names, so the installed list is scanned to map the selected
			// name back to its class name.
			UIManager.LookAndFeelInfo[] lookfeels =
				UIManager.getInstalledLookAndFeels();
			String lookandfeel = null;

			for (int i = 0; i < lookfeels.length; i++)
			{
				if (lookfeels[i].getName().equals(cbLookFeel.getSelectedItem()))
				{
					lookandfeel = lookfeels[i].getClassName();
					break;
				}
			}
			UIManager.setLookAndFeel(lookandfeel);
			// The dialog and the form are both refreshed so their existing components take the new
			// look and feel, and pack fits the dialog to the new component sizes.
			SwingUtilities.updateComponentTreeUI(this);
			pack();
			if (parent != null)
			{
				SwingUtilities.updateComponentTreeUI(parent);
			}
		}
		catch (Exception e)
		{
		}
	}

	private JComboBox getCbLookFeel()
	{
		if (cbLookFeel == null)
		{
			cbLookFeel = new JComboBox();
			cbLookFeel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					changeLookAndFeel();
				}
			});
		}
		return cbLookFeel;
	}
}
