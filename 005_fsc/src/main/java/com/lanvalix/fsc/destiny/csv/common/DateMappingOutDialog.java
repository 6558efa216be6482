/*
 * Modal Swing dialog that lets the user pick a date output pattern by trying candidates on a
 * sample date. The sample text field and the ordering combo box both trigger
 * refreshDatePreviewTable. It fills the preview table with one row per pattern of the chosen
 * ordering: the pattern, and the sample rewritten as MM/dd/yyyy, or null when the sample cannot be
 * read. Clicking a row or entering a custom pattern stores it in dateFormatString. OK or a double
 * click closes the dialog with haveData true, and Cancel closes it with haveData false; callers
 * show the dialog, then read isHaveData and getDateFormatString once it returns.
 */
package com.lanvalix.fsc.destiny.csv.common;

import com.lanvalix.fsc.common.StringHelper;
import com.jeta.forms.components.panel.FormPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;

public class DateMappingOutDialog extends JDialog
{
	public static final String	TITLE					= "Choose Date Output Format";
	/**
	 * The ordering indices 0 to 5 are combo box positions and also row indices of patterns, so
	 * their order must match both. PATTERN_CUSTOM has no pattern list and is handled separately.
	 */
	public static final int		PATTERN_MDY				= 0;
	public static final int		PATTERN_DMY				= 1;
	public static final int		PATTERN_YMD				= 2;
	public static final int		PATTERN_MYD				= 3;
	public static final int		PATTERN_DYM				= 4;
	public static final int		PATTERN_YDM				= 5;
	public static final int		PATTERN_CUSTOM			= 6;


	private static final String	PATTERN_YMD_ARRAY[]		=
														{
															"yyMMd",
															"yyMMdd",
															"yyyyMMd",
															"yyyyMMdd",				//   20050606
															"yy-M-d",				//     05-6-1
															"yy-M-dd",				//     05-6-01
															"yy-MM-d",				//     05-06-1
															"yy-MM-dd",				//     05-06-01
															"yyyy-M-d",				//   2005-6-1
															"yyyy-MM-dd",			//   2005-06-01
															"yyyy-M-d",				//   2005-6-1
															"yyyy-MM-dd",			//   2005-06-01
															"yy/M/d",				//     05/6/1
															"yy/M/dd",				//     05/6/01
															"yy/MM/d",				//     05/06/1
															"yy/MM/dd",				//     05/06/01
															"yyyy/M/d",				//   2005/6/1
															"yyyy/M/dd",			//   2005/6/01
															"yyyy/MM/d",			//   2005/06/1
															"yyyy/MM/dd",			//   2005/06/01
															"yy M d",				//     05 6 1
															"yy M dd",				//     05 6 01
															"yy MM d",				//     05 06 1
															"yy MM dd",				//     05 06 01
															"yyyy MM d",			//   2005 06 1
															"yyyy MM dd",			//   2005 06 01
														};


	/**
	 * Only this list has month-name patterns; MMMM and MMM are matched against the month names of
	 * the default locale.
	 */
	private static final String	PATTERN_MDY_ARRAY[]		=
														{
															"MMddyy",				//       060505
															"MMddyyyy",				//   06062005
															"M-d-yy",				//     6-1-05
															"M-dd-yy",				//     6-01-05
															"MM-d-yy",				//     06-1-05
															"MM-dd-yy",				//     06-01-05
															"M-d-yyyy",				//   6-1-2005
															"M-dd-yyyy",			//   6-01-2005
															"MM-d-yyyy",			//   06-1-2005
															"MM-dd-yyyy",			//   06-01-2005
															"M/d/yy",				//     6/1/95
															"M/dd/yy",				//     6/01/95
															"MM/d/yy",				//     06/1/95
															"MM/dd/yy",				//     06/01/95
															"M/d/yyyy",
															"M/dd/yyyy",
															"MM/d/yyyy",			//   06/1/1995
															"MM/dd/yyyy",			//   06/01/1995
															"M d yy",				//     6 1 95
															"M dd yy",				//     6 01 95
															"MM d yy",				//     06 1 95
															"MM dd yy",				//     06 01 95
															"M d yyyy",
															"M dd yyyy",
															"MM d yyyy",			//   06 1 1995
															"MM dd yyyy",			//   06 01 1995
															"MMMM d, yyyy",			//   June 1, 1995
															"MMMM dd, yyyy",		//   June 01, 1995
															"MMMM d, yy",			//     June 1, 95
															"MMMM dd, yy",			//     June 01, 95
															"MMM d, yyyy",			//   Jun 1, 1995
															"MMM dd, yyyy",			//   Jun 01, 1995
															"MMM d, yy",			//     Jun 1, 95
															"MMM dd, yy",			//     Jun 01, 95
														};


	private static final String	PATTERN_DMY_ARRAY[]		=
														{
															"ddMMyy",				//       160505
															"ddMMyyyy",				//   16052005
															"d-M-yy",				//     6-5-05
															"d-MM-yy",				//     6-05-05
															"dd-M-yy",				//     16-5-05
															"dd-MM-yy",				//     16-05-05
															"d-M-yyyy",				//   6-5-2005
															"d-MM-yyyy",			//   6-05-2005
															"dd-M-yyyy",			//   16-5-2005
															"dd-MM-yyyy",			//   16-05-2005
															"d/M/yy",				//     6/5/95
															"d/MM/yy",				//     6/05/95
															"dd/M/yy",				//     16/5/95
															"dd/MM/yy",				//     16/05/95
															"d/M/yyyy",
															"d/MM/yyyy",
															"dd/M/yyyy",			//   16/5/1995
															"dd/MM/yyyy",			//   16/05/1995
															"d M yy",				//     6 5 95
															"d MM yy",				//     6 05 95
															"dd M yy",				//     16 5 95
															"dd MM yy",				//     16 05 95
															"d M yyyy",
															"d MM yyyy",
															"dd M yyyy",			//   16 5 1995
															"dd MM yyyy",			//   16 05 1995
														};


	private static final String	PATTERN_MYD_ARRAY[]		=
														{
															"MMyyd",
															"MMyydd",
															"MMyyyyd",
															"MMyyyydd",
															"MM-yy-dd",				//     06-05-01
															"MM-yy-d",				//     06-05-1
															"M-yy-dd",				//     6-05-01
															"M-yy-d",
															"MM-yyyy-dd",			//   06-2005-01
															"MM-yyyy-d",			//   06-2005-1
															"M-yyyy-dd",			//   6-2005-01
															"M-yyyy-d",
															"MM/yy/dd",				//     06/05/01
															"MM/yy/d",				//     06/05/1
															"M/yy/dd",				//     6/05/01
															"M/yy/d",
															"MM/yyyy/dd",			//   06/2005/01
															"MM/yyyy/d",			//   06/2005/1
															"M/yyyy/dd",			//   6/2005/01
															"M/yyyy/d",
															"MM yy dd",				//     06 05 01
															"MM yy d",				//     06 05 1
															"M yy dd",				//     6 05 01
															"M yy d",
															"MM yyyy dd",			//   06 2005 01
															"MM yyyy d",			//   06 2005 1
															"M yyyy dd",			//   6 2005 01
															"M yyyy d",
														};


	private static final String	PATTERN_DYM_ARRAY[]		=
														{
															"ddyyM",
															"ddyyMM",
															"ddyyyyM",
															"ddyyyyMM",
															"dd-yy-MM",				//     01-05-06
															"dd-yy-M",				//     01-05-6
															"d-yy-MM",				//     1-05-06
															"d-yy-M",
															"dd-yyyy-MM",			//   01-2005-06
															"dd-yyyy-M",			//   01-2005-6
															"d-yyyy-MM",			//   1-2005-06
															"d-yyyy-M",
															"dd/yy/MM",				//     01/05/06
															"dd/yy/M",				//     01/05/6
															"d/yy/MM",				//     1/05/06
															"d/yy/M",
															"dd/yyyy/MM",			//   01/2005/06
															"dd/yyyy/M",			//   01/2005/6
															"d/yyyy/MM",			//   1/2005/06
															"d/yyyy/M",
															"dd yy MM",				//     01 05 06
															"dd yy M",				//     01 05 6
															"d yy MM",				//     1 05 06
															"d yy M",
															"dd yyyy MM",			//   01 2005 06
															"dd yyyy M",			//   01 2005 6
															"d yyyy MM",
															"d yyyy M",
														};


	private static final String	PATTERN_YDM_ARRAY[]		=
														{
															"yyddM",
															"yyddMM",
															"yyyyddM",
															"yyyyddMM",				//   20051605
															"yy-d-M",				//     05-1-6
															"yy-d-MM",				//     05-1-06
															"yy-dd-M",				//     05-01-6
															"yy-dd-MM",				//     05-01-06
															"yyyy-d-M",				//   2005-1-6
															"yyyy-dd-MM",			//   2005-01-06
															"yyyy-d-M",				//   2005-1-6
															"yyyy-dd-MM",			//   2005-01-06
															"yy/d/M",				//     05/1/6
															"yy/d/MM",				//     05/1/06
															"yy/dd/M",				//     05/01/6
															"yy/dd/MM",				//     05/01/06
															"yyyy/d/M",				//   2005/1/6
															"yyyy/d/MM",			//   2005/1/06
															"yyyy/dd/M",			//   2005/01/6
															"yyyy/dd/MM",			//   2005/01/06
															"yy d M",				//     05 1 6
															"yy d MM",				//     05 1 06
															"yy dd M",				//     05 01 6
															"yy dd MM",				//     05 01 06
															"yyyy dd M",			//   2005 01 6
															"yyyy dd MM",			//   2005 01 06
														};

	/**
	 * Row i holds the list for ordering index i, from PATTERN_MDY to PATTERN_YDM;
	 * getDestinyFormattedDateTable picks the row with the combo index.
	 */
	private static String		patterns[][]			= {
															PATTERN_MDY_ARRAY,
															PATTERN_DMY_ARRAY,
															PATTERN_YMD_ARRAY,
															PATTERN_MYD_ARRAY,
															PATTERN_DYM_ARRAY,
															PATTERN_YDM_ARRAY
														};


	/**
	 * Form loaded from the datemappingout.jfrm resource. Every widget is looked up in it by name,
	 * so those names must match the form.
	 */
	private FormPanel			dlg;
	/**
	 * Set to true only by doOK and to false by Cancel; it starts false.
	 */
	private boolean				haveData;
	/**
	 * Copy of the sample text, updated only through getSampleDateString and setSampleDateString.
	 */
	private String				sampleDateString		= "";
	/**
	 * Chosen output pattern. It stays null until a row click, a custom entry, or OK with a
	 * selected row sets it.
	 */
	private String				dateFormatString;


	/** Creates new form DateMappingOutDialog. */
	public DateMappingOutDialog(Frame parent)
	{
		// Modal, so showing the dialog blocks the caller until doOK or Cancel hides it.
		super(parent, true);
		initComponents();
	}


	private void initComponents()
	{
		setLayout(new BorderLayout());
		setSize(550, 400);
		setTitle(TITLE);

		// Create and Display.
		dlg = new FormPanel("com/lanvalix/fsc/destiny/csv/common/datemappingout.jfrm");
		add(dlg, BorderLayout.CENTER);

		// Any edit of the sample text rebuilds the preview, so the table follows the current text.
		dlg.getTextField("sampleDateString").getDocument().addDocumentListener(new DocumentListener()
		{
			public void changedUpdate(DocumentEvent e)
			{
				refreshDatePreviewTable();
			}

			public void removeUpdate(DocumentEvent e)
			{
				refreshDatePreviewTable();
			}

			public void insertUpdate(DocumentEvent e)
			{
				refreshDatePreviewTable();
			}
		});

		dlg.getButton("btnOk").addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				doOK();
			}
		});

		dlg.getButton("btnCancel").addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Clearing haveData tells the caller to ignore dateFormatString, which may still
				// hold a row clicked before Cancel.
				haveData = false;
				setVisible(false);
			}
		});

		dlg.getComboBox("dateOrdering").addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JComboBox dateOrdering = dlg.getComboBox("dateOrdering");
				int datePattern = dateOrdering.getSelectedIndex();
				if (datePattern == DateMappingOutDialog.PATTERN_CUSTOM)
				{
					// The prompt starts from the current pattern. An empty entry or a cancelled
					// prompt keeps the old pattern, and the table is rebuilt either way.
					String str = JOptionPane.showInputDialog(getParent(), "Enter the custom date formatting string for this field." +
					"                                                  ", getDateFormatString());
					if (!StringHelper.isEmpty(str))
					{
						setDateFormatString(str);
					}
				}
				refreshDatePreviewTable();
			}
		});

		// MouseListener to catch single and double clicks.
		JTable table = dlg.getTable("datePreviewTable");
		table.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// A double click first delivers a click count of 1, so the row's pattern is
				// already stored before doOK runs.
				if (e.getClickCount() == 1)
				{
					JTable table = dlg.getTable("datePreviewTable");
					int row = table.getSelectedRow();
					if (row != -1)
					{
						setDateFormatString((String) table.getValueAt(row, 0));
					}
				}
				else if (e.getClickCount() == 2)
				{
					doOK();
				}
			}
		});
		table.setRowSelectionAllowed(true);

		// Create Model
		final DefaultTableModel model =
		new DefaultTableModel()
		{
			// Cells are read-only, so a click selects the row instead of starting an edit.
			public boolean isCellEditable(int rowIndex, int mColIndex)
			{
				return false;
			}
		};
		model.setColumnIdentifiers(new Object[]
		{ "Output Format", "Data Preview" });
		// The model must be installed before the refresh below, which writes rows into it.
		table.setModel(model);

		// Refresh the list.
		refreshDatePreviewTable();
	}


	private void doOK()
	{
		JTable table = dlg.getTable("datePreviewTable");
		int row = table.getSelectedRow();
		// With no row selected, the pattern kept from an earlier click or custom entry stays in
		// place.
		if (row != -1)
		{
			dateFormatString = (String) table.getValueAt(row, 0);
		}
		haveData = true;
		setVisible(false);
	}


	private void refreshDatePreviewTable()
	{
		JComboBox dateOrdering = dlg.getComboBox("dateOrdering");
		int datePattern = dateOrdering.getSelectedIndex();
		String dateString = dlg.getText("sampleDateString");

		// Custom mode shows a single row for the stored pattern; a null pattern gives the row
		// {null, null}, since SimpleDateFormat rejects null. Indices outside 0 to 6, such as -1
		// when nothing is selected, leave the table unchanged.
		if (datePattern == DateMappingOutDialog.PATTERN_CUSTOM)
		{
			DefaultTableModel model = (DefaultTableModel) dlg.getTable("datePreviewTable").getModel();
			model.setRowCount(0);
			model.addRow(getDestinyFormattedDate(dateString, getDateFormatString()));
			this.paint(this.getGraphics());
		}
		else if ((datePattern >= PATTERN_MDY) && (datePattern <= PATTERN_YDM))
		{
			String[][] table = getDestinyFormattedDateTable(dateString, datePattern);

			DefaultTableModel model = (DefaultTableModel) dlg.getTable("datePreviewTable").getModel();

			// Clearing first stops old rows from lingering when the new list is shorter.
			model.setRowCount(0);

			for (String[] row : table)
			{
				model.addRow(row);
			}
		}

	}


	/**
	 * Returns {format, date as MM/dd/yyyy} or {format, null}. A null or invalid pattern leaves the
	 * formatter null, and a parse failure leaves the date null, so neither throws. Parsing uses
	 * SimpleDateFormat's default lenient mode from the start of the text. So 20070102 with
	 * yyyyMMdd gives 01/02/2007, and out-of-range fields roll over rather than fail.
	 */
	public String[] getDestinyFormattedDate(String dateString, String format)
	{
		String[] result =
		{ format, null };

		SimpleDateFormat formatter = null;
		try
		{
			formatter = new SimpleDateFormat(format);
		}
		catch (NullPointerException ex)
		{
		}
		catch (IllegalArgumentException ex)
		{
		}

		Date date = null;
		if (formatter != null)
		{
			try
			{
				date = formatter.parse(dateString);
			}
			catch (ParseException ex)
			{
			}
		}

		if (date != null)
		{
			// The output is always MM/dd/yyyy, whatever pattern was used to read the sample.
			SimpleDateFormat destinyFormatter = new SimpleDateFormat("MM/dd/yyyy");
			result[1] = destinyFormatter.format(date);
		}

		return result;

	}


	public String[][] getDestinyFormattedDateTable(String dateString, int pattern)
	{
		// pattern must be 0 to 5; PATTERN_CUSTOM or -1 has no row in patterns and throws. Each
		// preallocated row is replaced by the array that getDestinyFormattedDate returns.
		String[][] result = new String[patterns[pattern].length][2];
		for (int i = 0; i < patterns[pattern].length; i++)
		{
			result[i] = getDestinyFormattedDate(dateString, patterns[pattern][i]);
		}
		return result;
	}


	public String getDateFormatString()
	{
		return dateFormatString;
	}

	public void setDateFormatString(String dateFormatString)
	{
		// Keeps the visible dateFormatString field in step with the stored value.
		dlg.setText("dateFormatString", dateFormatString);
		this.dateFormatString = dateFormatString;
	}

	public String getSampleDateString()
	{
		// Reads the text field on each call, so the result is the current text rather than the
		// last value passed in.
		sampleDateString = dlg.getText("sampleDateString");
		return sampleDateString;
	}

	public void setSampleDateString(String sampleDateString)
	{
		// Setting the text fires the document listener, so the preview table is rebuilt as well.
		dlg.setText("sampleDateString", sampleDateString);
		this.sampleDateString = sampleDateString;
	}


	public boolean isHaveData()
	{
		// Meaningful once the modal dialog has returned; true means OK or a double click closed
		// it.
		return haveData;
	}


}
