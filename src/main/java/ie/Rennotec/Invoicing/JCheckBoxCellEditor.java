package ie.Rennotec.Invoicing;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
 * Each edit gets a new checkbox, which starts ticked when the value passed in is true.
 */
public class JCheckBoxCellEditor extends AbstractCellEditor implements TableCellEditor{

	
	
	private static final long serialVersionUID = 1L;
	JComponent component = new JTextField(); 

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int rowIndex, int vColIndex) {
		p("Setting cell stuff . .");
		
		if (isSelected) {
			p("is cell selected - true");
		}else{
			p("is cell selected - false");
		}
		JCheckBox jchb = new JCheckBox();
		jchb.setSelected(Boolean.TRUE.equals(value));
		
		component = jchb;
		return component;
	}

	/**
	 * The cast only holds after getTableCellEditorComponent has run. Before that the component is
	 * a JTextField and this throws ClassCastException.
	 */
	@Override
	public Object getCellEditorValue() {
		return ((JCheckBox)component).isSelected();
	}

	@Override
	public void addCellEditorListener(CellEditorListener l) {

	}

	@Override
	public void cancelCellEditing() {

	}

	/**
	 * Any event starts editing, including a single mouse click.
	 */
	@Override

	public boolean isCellEditable(EventObject anEvent) {
		p("is cell editable");
		return true;
	}

	@Override
	public void removeCellEditorListener(CellEditorListener l) {

	}

	@Override
	public boolean shouldSelectCell(EventObject anEvent) {
		return true;
	}
	@Override
	public boolean stopCellEditing() {
		return false;
	}
	
	public void showMessage (String message, String title) {
		
		//this method shows a message on the screen
		
		JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * An empty title gives a dialog with a blank title bar.
	 */
	public void showMessage (String message) {
		
		//this method shows a message
		
		String title = "";
		JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	
	public void showWarningMessage (String message, String title) {
			
		//this method shows a warning message
		
		JOptionPane.showMessageDialog(null, message, title, JOptionPane.WARNING_MESSAGE);
	}
	
	public void showErrorMessage (String message, String title) {
			
		//this method shows a error message
		
		JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
	}
	/**
	 * All p(...) calls in this class go through here, so a subclass can override it to trace
	 * editor activity.
	 */
	protected void p(String text) {
		
		//debug output hook, currently does nothing
		
	}

}
