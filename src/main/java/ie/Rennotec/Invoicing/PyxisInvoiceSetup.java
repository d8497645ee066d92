/*
 * Edits one document's page design as an ordered list of design objects shown in a table, and
 * saves it both as a serialized list and as a one-page PDF of the drawn objects. getInstance
 * builds the shared window once. Each pick in the name combo box reloads the list through
 * openDesign(String). The table model reads and writes the current objects list directly, so each
 * button handler first ends any cell edit, then changes the list, then fires a table change.
 * Saving numbers each object by its list index and draws the objects in that order into the PDF.
 * Only after the PDF is saved is the list serialized.
 */
package ie.Rennotec.Invoicing;

import java.awt.Color;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDPixelMap;

/**
 * The Design window. Edits the list of InvoiceDesignObjects of one document and saves it as
 * Stationary/<Name>.pyx, with the stationery (every object that is not a FIELD) drawn into the
 * one-page A4 Stationary/<Name>.pdf. Coordinates are points from the page's top-left.
 */
public class PyxisInvoiceSetup implements PyxisInvoicingPaths {

	/**
	 * The one window, held statically so that later getInstance calls can show it again.
	 */
	static JFrame frmPyxisInvoicingSetup;
	static PyxisInvoiceSetup unique; // Single shared instance
	/**
	 * Names offered in the combo box; each name stands for the pair of files <name>.pyx and
	 * <name>.pdf in the Stationary folder.
	 */
	static final String[] DOCUMENT_NAMES = {"Invoice", "Service_Invoice", "Invoice_Fields", "Service_Invoice_Fields",
			"Credit_Note", "Credit_Note_Fields", "Statement", "Statement_Fields", "Delivery_Note"};
	/**
	 * Editor choices for the Type column; drawObject draws TEXT, LINE, BOX and IMAGE, so a FIELD
	 * is kept in the .pyx but left off the PDF.
	 */
	static final String[] TYPES = {"FIELD", "TEXT", "LINE", "BOX", "IMAGE"};
	// the PDF fonts the print code knows by name
	static final String[] FONTS = {"TIMES_ROMAN", "TIMES_BOLD", "TIMES_ITALIC", "TIMES_BOLD_ITALIC", "HELVETICA",
			"HELVETICA_BOLD", "HELVETICA_OBLIQUE", "HELVETICA_BOLD_OBLIQUE", "COURIER", "COURIER_BOLD",
			"COURIER_BOLD_OBLIQUE", "SYMBOL", "ZAPF_DINGBATS"};
	/**
	 * Headers by column index; getValueAt, setValueAt and getColumnClass use the same indexes, so
	 * adding a column needs a change in all three.
	 */
	static final String[] COLUMNS = {"Type", "Text / Field key", "X1", "Y1", "X2", "Y2", "Font", "Size",
			"Fill colour", "Align", "Stroke colour", "Stroke", "Image path", "Rotation"};
	/**
	 * A4 in points; drawObject subtracts each Y from PAGE_HEIGHT because PDF Y runs up from the
	 * bottom, so Y1 50 becomes 792.
	 */
	static final int PAGE_WIDTH = 595, PAGE_HEIGHT = 842;

	/**
	 * The list being edited; openDesign replaces this reference, so the model reads the field on
	 * every call instead of keeping its own copy of the list.
	 */
	ArrayList<InvoiceDesignObject> objects = new ArrayList<InvoiceDesignObject>();
	JComboBox<String> nameCombo = new JComboBox<String>(DOCUMENT_NAMES);
	JTable table;
	/**
	 * Every cell is editable, and each column maps straight onto a getter or setter of the row's
	 * object.
	 */
	AbstractTableModel model = new AbstractTableModel() {
		public int getRowCount() { return objects.size(); }
		public int getColumnCount() { return COLUMNS.length; }
		public String getColumnName(int c) { return COLUMNS[c]; }
		public boolean isCellEditable(int r, int c) { return true; }
		public Class<?> getColumnClass(int c) {
			// Columns 2 to 5 (coordinates), 7 (size), 11 (stroke) and 13 (rotation) are Integer,
			// so JTable edits them as numbers and passes an Integer to setValueAt.
			return (c >= 2 && c <= 5) || c == 7 || c == 11 || c == 13 ? Integer.class : Object.class;
		}
		public Object getValueAt(int r, int c) {
			InvoiceDesignObject o = objects.get(r);
			switch (c) {
			case 0: return o.getObjectType();
			case 1: return o.getObjectText();
			case 2: return o.getX1();
			case 3: return o.getY1();
			case 4: return o.getX2();
			case 5: return o.getY2();
			case 6: return o.getFontName();
			case 7: return o.getFontSize();
			// Colours are shown as #RRGGBB text, and an unset colour is shown as an empty cell.
			case 8: return colourText(o.getFillColor());
			case 9: return o.getTextAllignment();
			case 10: return colourText(o.getStrokeColor());
			case 11: return o.getStrokeWeight();
			case 12: return o.getImagePath();
			default: return o.getRotationDegrees();
			}
		}
		public void setValueAt(Object v, int r, int c) {
			InvoiceDesignObject o = objects.get(r);
			// A null value becomes an empty string, and n is 0 for any value that is not an
			// Integer; only the integer columns read n.
			String s = v == null ? "" : v.toString().trim();
			int n = v instanceof Integer ? (Integer) v : 0;
			try {
				switch (c) {
				case 0: o.setObjectType(s); break;
				case 1: o.setObjectText(s); break;
				case 2: o.setX1(n); break;
				case 3: o.setY1(n); break;
				case 4: o.setX2(n); break;
				case 5: o.setY2(n); break;
				case 6: o.setFontName(s); break;
				case 7: o.setFontSize(n); break;
				// An empty cell clears the colour; Color.decode throws NumberFormatException on
				// text it cannot read, and the catch below then leaves the old colour in place.
				case 8: o.setFillColor(s.isEmpty() ? null : Color.decode(s)); break;
				// The Align column edits through a combo box of alignDirection values, so the
				// value arrives as that enum.
				case 9: o.setTextAllignment((alignDirection) v); break;
				case 10: o.setStrokeColor(s.isEmpty() ? null : Color.decode(s)); break;
				case 11: o.setStrokeWeight(n); break;
				case 12: o.setImagePath(s.isEmpty() ? null : s); break;
				default: o.setRotationDegrees(n);
				}
			} catch (NumberFormatException e) {
				// The unreadable colour is dropped, and the object keeps its previous value.
				message.showWarningMessage("Colours are written as #RRGGBB, for example #000000.", "Colour");
			}
		}
	};

	/**************************** SINGLETON ****************************/

	// The window is built on the first call and shown on every call.
	public static PyxisInvoiceSetup getInstance(JFrame parent) {
		// Only the first call builds the window, so later calls ignore parent and show the window
		// with its earlier position and list.
		if (unique == null) {
			unique = new PyxisInvoiceSetup();
			unique.createSetupWindow(parent);
		}
		frmPyxisInvoicingSetup.setVisible(true);
		return unique;
	}

	private PyxisInvoiceSetup() {}

	private void createSetupWindow(JFrame parent) {
		frmPyxisInvoicingSetup = new JFrame("Design - Invoices, Statements, Credit Notes and Delivery Note");
		frmPyxisInvoicingSetup.setIconImage(Toolkit.getDefaultToolkit().getImage(PyxisInvoiceSetup.class.getResource("/ie/Rennotec/Invoicing/images/PyxisInvoicingRound85.png")));
		// Row 0 holds the combo box and buttons in cells 0 to 6, and the growing column 5 pushes
		// Save to the right; row 1 holds the table, which spans all seven columns and grows.
		frmPyxisInvoicingSetup.getContentPane().setLayout(new MigLayout("", "[][][][][][grow][]", "[][grow]"));
		table = new JTable(model);
		// The cell editors limit Type, Font and Align to the listed choices; Font names must match
		// fields of PDType1Font, because drawObject looks them up by reflection.
		table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JComboBox<String>(TYPES)));
		table.getColumnModel().getColumn(1).setPreferredWidth(180);
		table.getColumnModel().getColumn(6).setCellEditor(new DefaultCellEditor(new JComboBox<String>(FONTS)));
		table.getColumnModel().getColumn(6).setPreferredWidth(140);
		table.getColumnModel().getColumn(9).setCellEditor(new DefaultCellEditor(new JComboBox<alignDirection>(alignDirection.values())));
		// Picking another name loads that design, and any unsaved changes to the current list are
		// dropped.
		nameCombo.addActionListener(e -> openDesign());
		frmPyxisInvoicingSetup.getContentPane().add(nameCombo, "cell 0 0");
		addButton("Add", "cell 1 0", e -> addObject());
		addButton("Remove", "cell 2 0", e -> removeObject());
		addButton("Up", "cell 3 0", e -> moveObject(-1));
		addButton("Down", "cell 4 0", e -> moveObject(1));
		addButton("Save", "cell 6 0", e -> saveDesign());
		frmPyxisInvoicingSetup.getContentPane().add(new JScrollPane(table), "cell 0 1 7 1,grow");
		// Hiding instead of disposing keeps the frame for the next getInstance call.
		frmPyxisInvoicingSetup.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		frmPyxisInvoicingSetup.setSize(1150, 600);
		frmPyxisInvoicingSetup.setLocationRelativeTo(parent);
		// Loads the design for the first name in the combo box.
		openDesign();
	}

	private void addButton(String text, String cell, java.awt.event.ActionListener l) {
		JButton b = new JButton(text);
		b.addActionListener(l);
		frmPyxisInvoicingSetup.getContentPane().add(b, cell);
	}

	protected void openDesign() {
		// Commits any open cell edit first, so the edited value lands in the old list before that
		// list is replaced.
		stopEditing();
		try {
			objects = openDesign((String) nameCombo.getSelectedItem());
		} catch (Exception e) {
			// After a failed read the window shows an empty list and the exception's message.
			objects = new ArrayList<InvoiceDesignObject>();
			message.showErrorMessage("The design could not be read." + NEWLINE + e.getMessage(), "Design");
		}
		model.fireTableDataChanged();
	}

	private void addObject() {
		stopEditing();
		// A new object starts as a 150 by 20 point FIELD at (50,50) in 10 point black Helvetica,
		// aligned left.
		InvoiceDesignObject o = new InvoiceDesignObject();
		o.setObjectType("FIELD");
		o.setObjectText("");
		o.setX1(50); o.setY1(50); o.setX2(200); o.setY2(70);
		o.setFontName("HELVETICA");
		o.setFontSize(10);
		o.setFillColor(Color.BLACK);
		o.setStrokeColor(Color.BLACK);
		o.setStrokeWeight(1);
		o.setTextAllignment(alignDirection.LEFT);
		// getSelectedRow returns -1 when no row is selected, so row becomes 0 and the object goes
		// to the end; otherwise it goes just below the selection, so with row 2 selected it is
		// inserted at index 3.
		int row = table.getSelectedRow() + 1;
		objects.add(row == 0 ? objects.size() : row, o);
		model.fireTableDataChanged();
	}

	private void removeObject() {
		stopEditing();
		int row = table.getSelectedRow();
		// Nothing happens when no row is selected.
		if (row >= 0) {
			objects.remove(row);
			model.fireTableDataChanged();
		}
	}

	private void moveObject(int by) {
		stopEditing();
		int row = table.getSelectedRow();
		// A move stops at either end of the list: Up on row 0 and Down on the last row do nothing.
		if (row < 0 || row + by < 0 || row + by >= objects.size())
			return;
		// remove shifts the later rows up, so inserting at row + by moves the object exactly one
		// place; with [a,b,c,d,e], moving row 3 by 1 gives [a,b,c,e,d].
		objects.add(row + by, objects.remove(row));
		model.fireTableDataChanged();
		// Reselects the moved object so that repeated clicks keep moving it.
		table.setRowSelectionInterval(row + by, row + by);
	}

	private void saveDesign() {
		stopEditing();
		String name = (String) nameCombo.getSelectedItem();
		try {
			saveDesign(name, objects);
			message.showMessage(name + " has been saved.");
		} catch (Exception e) {
			e.printStackTrace();
			// Shows the exception's full text, and its stack trace goes to the console.
			message.showErrorMessage("The design could not be saved." + NEWLINE + e, "Design");
		}
	}

	/**
	 * Commits any value still in an open cell editor so the list holds it before being changed,
	 * read or saved.
	 */
	private void stopEditing() {
		if (table != null && table.isEditing())
			table.getCellEditor().stopCellEditing();
	}

	private static String colourText(Color c) {
		// Masks off the alpha byte so the text is always six hex digits; Color.BLACK gives
		// #000000.
		return c == null ? "" : String.format("#%06X", c.getRGB() & 0xFFFFFF);
	}

	static String stationaryPath(String name) {
		// Builds HOME_PATH/PyxisInvoicingDirectory/Stationary/name with the platform's separator.
		return HOME_PATH + FILE_SEPARATOR + "PyxisInvoicingDirectory" + FILE_SEPARATOR + "Stationary" + FILE_SEPARATOR + name;
	}

	/**
	 * Reads Stationary/<name>.pyx; a document with no design yet gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	static ArrayList<InvoiceDesignObject> openDesign(String name) throws Exception {
		File f = new File(stationaryPath(name + ".pyx"));
		if (!f.exists())
			return new ArrayList<InvoiceDesignObject>();
		// The cast checks only that the object read is an ArrayList; its element types are checked
		// only when elements are used, and close runs even when reading throws.
		ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(f)));
		try {
			return (ArrayList<InvoiceDesignObject>) ois.readObject();
		} finally {
			ois.close();
		}
	}

	/**
	 * Writes Stationary/<name>.pyx and draws the stationery into Stationary/<name>.pdf, both
	 * replacing any earlier design of that name.
	 */
	static void saveDesign(String name, ArrayList<InvoiceDesignObject> idos) throws Exception {
		// Makes sure the Stationary folder exists before either file is written.
		InstallDefaultFiles.createStationaryDirectory();
		// Stores each object's list index as its position, so the saved order matches the table's
		// order.
		for (int i = 0; i < idos.size(); i++)
			idos.get(i).setPosition(i);
		PDDocument doc = new PDDocument();
		try {
			PDPage page = new PDPage(new PDRectangle(PAGE_WIDTH, PAGE_HEIGHT));
			doc.addPage(page);
			// Writes fresh content into the new page instead of appending, and asks for a
			// compressed stream.
			PDPageContentStream cs = new PDPageContentStream(doc, page, false, true);
			// Objects are drawn in list order, so a later object paints over an earlier one where
			// they overlap.
			for (InvoiceDesignObject o : idos)
				drawObject(doc, cs, o);
			// The content stream has to be closed before the save so that its drawing is part of
			// the page.
			cs.close();
			doc.save(stationaryPath(name + ".pdf"));
		} finally {
			doc.close();
		}
		// The .pyx is written only after the PDF has saved, so a drawing failure leaves any
		// earlier .pyx untouched.
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(stationaryPath(name + ".pyx")));
		try {
			oos.writeObject(idos);
		} finally {
			oos.close();
		}
	}

	private static void drawObject(PDDocument doc, PDPageContentStream cs, InvoiceDesignObject o) throws Exception {
		// Turns top-left Y values into PDF's bottom-up Y, with top taken from Y1 and bottom from
		// Y2; Y1 50 and Y2 70 give top 792 and bottom 772.
		float x1 = o.getX1(), x2 = o.getX2(), top = PAGE_HEIGHT - o.getY1(), bottom = PAGE_HEIGHT - o.getY2();
		String type = o.getObjectType();
		if ("TEXT".equals(type) && o.getObjectText() != null) {
			// Reads the static PDType1Font field with the font's name, so a name not found in that
			// class throws and stops the save.
			PDFont font = (PDFont) PDType1Font.class.getField(o.getFontName()).get(null);
			// Type 1 widths are in thousandths of the font size, so a width of 2000 at size 10
			// gives 20 points.
			float width = font.getStringWidth(o.getObjectText()) / 1000 * o.getFontSize();
			// RIGHT ends the text at X2, CENTRE centres it between X1 and X2, and anything else
			// starts it at X1; with X1 100, X2 300 and width 40, CENTRE starts at 180.
			float x = o.getTextAllignment() == alignDirection.RIGHT ? x2 - width
					: o.getTextAllignment() == alignDirection.CENTRE ? (x1 + x2 - width) / 2 : x1;
			cs.setNonStrokingColor(o.getFillColor() == null ? Color.BLACK : o.getFillColor());
			cs.setFont(font, o.getFontSize());
			cs.beginText();
			// the text's top sits at Y1
			cs.setTextRotation(Math.toRadians(o.getRotationDegrees()), x, top - o.getFontSize());
			cs.drawString(o.getObjectText());
			cs.endText();
		} else if ("LINE".equals(type) && o.getStrokeColor() != null) {
			cs.setStrokingColor(o.getStrokeColor());
			cs.setLineWidth(o.getStrokeWeight());
			cs.drawLine(x1, top, x2, bottom);
		} else if ("BOX".equals(type)) {
			// A BOX is filled, then outlined, over the rectangle between the two corners; the fill
			// is skipped when there is no fill colour, and the outline when there is no stroke
			// colour or the weight is 0 or less.
			if (o.getFillColor() != null) {
				cs.setNonStrokingColor(o.getFillColor());
				cs.fillRect(x1, bottom, x2 - x1, top - bottom);
			}
			if (o.getStrokeColor() != null && o.getStrokeWeight() > 0) {
				cs.setStrokingColor(o.getStrokeColor());
				cs.setLineWidth(o.getStrokeWeight());
				cs.addRect(x1, bottom, x2 - x1, top - bottom);
				cs.stroke();
			}
		} else if ("IMAGE".equals(type) && o.getImagePath() != null) {
			// Reads the image from its stored path and scales it into the rectangle between the
			// two corners.
			cs.drawXObject(new PDPixelMap(doc, ImageIO.read(new File(o.getImagePath()))), x1, bottom, x2 - x1, top - bottom);
		}
	}

	/**
	 * Empty bodies that satisfy PyxisInvoicingPaths.
	 */
	@Override
	public void setDialog(JDialog d, String text) {}

	@Override
	public void getDialog() {}
}
