/*
 * Draws a table cell as a centred check box instead of text, ticked when the cell's usual text
 * contains "true". It also offers modal dialog helpers.
 */
package ie.Rennotec.Invoicing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class TableColumnCheckBoxRenderer extends DefaultTableCellRenderer{ 

	
	private static final long serialVersionUID = 1L;

	public Component getTableCellRendererComponent(JTable table, Object value,

	         boolean isSelected, boolean hasFocus, int row, int column)

	    {

	         // The default renderer still runs, but only so its label text can be read; the label
	         // itself is discarded.
	         JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected,

	                   hasFocus, row, column);

	         // A new check box is built on every call, so nothing carries over between cells.
	         JCheckBox cbx = new JCheckBox();

	         Color purpleColour = new Color(100,40,100);
	         Color selectedRowColour = new Color(224,224,224);
	         Color whiteishColour = new Color(255,255,255);

	         // getSelectedRow returns the first selected row or -1, so with several rows selected
	         // only the first is shaded. The isSelected flag is ignored.
	         if(table.getSelectedRow() == row ){

	        	 cbx.setBackground(selectedRowColour);

	         }

	         else { cbx.setBackground(whiteishColour); }

	 

	         // Boolean.TRUE renders as "true" and ticks the box. Null renders as empty text and,
	         // like any other value, clears the box and turns it purple, even on the selected row.
	         if(c.getText().contains("true")){

	              cbx.setSelected(true);

	         }

	         else { cbx.setSelected(false);

	              cbx.setBackground(purpleColour);

	         }

	 

	         cbx.setHorizontalAlignment(SwingConstants.CENTER);

	         return cbx;



	    }
	
    public void showMessage(String message, String title){
    	
    	// A null parent gives a dialog centred on the screen that blocks until dismissed.
    	JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
    }
    public void showMessage(String message){
    	String title = "";
    	JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
    }
    public void showWarningMessage(String message, String title){
    	JOptionPane.showMessageDialog(null, message, title, JOptionPane.WARNING_MESSAGE);
    }
    public void showErrorMessage(String message, String title){
    	JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
    }	
    // Debug output hook; prints nothing.
    protected void p(String message){
    }
}
