/*
 * Holds the settings of one element of an invoice layout: two corner coordinates and a position
 * index, plus an image path, font, fill and stroke colours, text, stroke weight, text alignment
 * and rotation. It does no drawing and no checking; each value is stored and read back through
 * plain accessors. The type, coordinate and position accessors are protected, so only this package
 * and subclasses can use them. Because the class is Serializable, a whole object can be written
 * out and read back, including any nested object held in ido.
 */
package ie.Rennotec.Invoicing;

import java.awt.Color;
import java.io.Serializable;

//Class Invoice Design Object is used to hold the attributes of each type of object used in making up the invoice design
public class InvoiceDesignObject implements Serializable {

	/**
	 * Changing this value stops objects that were serialized earlier from being read back; the
	 * read fails with an InvalidClassException.
	 */
	private static final long serialVersionUID = -4781890761527626486L;
	private String objectType;
	/**
	 * Each coordinate is stored exactly as given, and nothing checks that x1 lies below x2 or y1
	 * below y2.
	 */
	private int x1,x2,y1,y2,position;
	private String imagePath;
	/**
	 * This refers to another object of the same class and is serialized along with this one. It
	 * stays null until setIdo is called.
	 */
	private InvoiceDesignObject ido;
	private String fontName;
	private int fontSize;
	private Color fillColor;
	private Color strokeColor;
	private String objectText;
	private int strokeWeight;
	private PyxisInvoicingPaths.alignDirection textAllignment;
	private int rotationDegrees;
	
	/**
	 * Only the coordinates and position appear here, so objects that differ only in text, font or
	 * colour print alike. For example, 10, 20, 30, 40 and position 1 give "Invoice Design Object
	 * X1: (10) Y1: (20)  X2: (30)  Y2: (40) Position: (1)".
	 */
	public String toString() {
		String invDesObj = "Invoice Design Object X1: ("+this.getX1()+") "+
		"Y1: ("+this.getY1()+") "+
		" X2: ("+this.getX2()+") "+
		" Y2: ("+this.getY2()+")"+
		" Position: ("+this.getPosition()+")";
		return invDesObj;
	}
	
	protected String getObjectType() {
		return objectType;
	}
	protected void setObjectType(String objectType) {
		this.objectType = objectType;
	}
	protected int getX1() {
		return x1;
	}
	protected void setX1(int x1) {
		this.x1 = x1;
	}
	protected int getX2() {
		return x2;
	}
	protected void setX2(int x2) {
		this.x2 = x2;
	}
	protected int getY1() {
		return y1;
	}
	protected void setY1(int y1) {
		this.y1 = y1;
	}
	protected int getY2() {
		return y2;
	}
	protected void setY2(int y2) {
		this.y2 = y2;
	}
	protected int getPosition() {
		return position;
	}
	protected void setPosition(int position) {
		this.position = position;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getImagePath() {
		return imagePath;
	}

	public void setIdo(InvoiceDesignObject ido) {
		this.ido = ido;
	}

	public InvoiceDesignObject getIdo() {
		return ido;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void setStrokeColor(Color strokeColor) {
		this.strokeColor = strokeColor;
	}

	public Color getStrokeColor() {
		return strokeColor;
	}

	public void setObjectText(String objectText) {
		this.objectText = objectText;
	}

	public String getObjectText() {
		return objectText;
	}

	public void setStrokeWeight(int strokeWeight) {
		this.strokeWeight = strokeWeight;
	}

	public int getStrokeWeight() {
		return strokeWeight;
	}

	public void setTextAllignment(
			PyxisInvoicingPaths.alignDirection alignDirection) {
		this.textAllignment = alignDirection;
	}

	public PyxisInvoicingPaths.alignDirection getTextAllignment() {
		return textAllignment;
	}

	/**
	 * Degrees are kept as given with no wrapping, so 450 stays 450 and -90 stays -90.
	 */
	public void setRotationDegrees(int rotationDegrees) {
		this.rotationDegrees = rotationDegrees;
	}

	public int getRotationDegrees() {
		return rotationDegrees;
	}

}
