package ie.Rennotec.Invoicing;

import java.awt.Color;
import java.awt.Component;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The same label is returned for every cell, so alignment set here carries over to the next cell
 * rendered; zero and boolean values never set it themselves.
 */
public class InvoiceTableCellRenderer extends DefaultTableCellRenderer {


	String osName = System.getProperty("os.name");
	
	private static final long serialVersionUID = 1L;

	public InvoiceTableCellRenderer(){

	}
	public InvoiceTableCellRenderer(boolean isPaymentTable){

	}

	public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel cell = (JLabel)super.getTableCellRendererComponent(table, obj, isSelected, hasFocus, row, column);
		Color purple = new Color(100,40,100); //dark purple for font
		// equate zero with blank
		if (obj.toString().equals("0.00")){
			if (!osName.startsWith("Mac")) {//mac doesn't need this
				cell.setForeground(Color.black);
			}
			cell.setText("");//zero becomes blank
		}else{
			if (!osName.startsWith("Mac")) {//mac doesn't need this
				cell.setForeground(purple); //non zero becomes purple
			}
			setHorizontalAlignment(JLabel.RIGHT);
		}
		Color selectedRowColour = new Color(224,224,224); // light grey for background
		Color whiteish = new Color(255,255,255);//white for background
		// This runs after the zero/non-zero colouring and overrides its foreground, so unselected
		// cells always end up black.
		if (table.getSelectedRow() == row){
			cell.setForeground(purple);
			if (!osName.startsWith("Mac")) {//mac doesn't need this
				cell.setBackground(selectedRowColour);
			}
		}else{
			cell.setForeground(Color.black);
			cell.setBackground(whiteish);
		}
		String stringDate = obj.toString();
		//if its a date re-format (a leading minus sign is ignored)
		if (stringDate.length() > 1 && stringDate.substring(1, stringDate.length()).contains("-")) {

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-d");
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
			try {
				Date date = sdf.parse(stringDate);
				cell.setText(formatter.format(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			setHorizontalAlignment(JLabel.LEFT);//date
			
		}
		

		// if its a cancelled/paid invoices table then 
		// if false remove value and set red backgound
		// if true remove value but keep the background
		if (obj.toString().contains("false")) {
			cell.setText("");
			cell.setBackground(Color.red);
		}else if (obj.toString().contains("true")){
			cell.setText("");
		}
		return cell;
	}
}
