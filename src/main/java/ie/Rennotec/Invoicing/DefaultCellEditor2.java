/*
 * Table cell editor that behaves as the standard Swing editor for a text field, check box or combo
 * box, except that the editing component also gets a thin black line border.
 */
package ie.Rennotec.Invoicing;

import java.awt.Color;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public class DefaultCellEditor2 extends DefaultCellEditor {
	private static final long serialVersionUID = 1L;

	public  DefaultCellEditor2(JTextField textField) {
		super(textField);
		textField.setBorder(new LineBorder(Color.black));
	}
	
	public DefaultCellEditor2(JCheckBox checkBox){
		super(checkBox);
		checkBox.setBorder(new LineBorder(Color.black));
	}
	
	public DefaultCellEditor2(JComboBox comboBox){
		super(comboBox);
		comboBox.setBorder(new LineBorder(Color.black));
	}
	

}
