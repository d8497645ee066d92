/*
 * Stand-in for the commercial Synthetica BlackStar look and feel, which no package registry serves.
 * It is the JDK's Metal look and feel under the name the program sets on Windows.
 */
package de.javasoft.plaf.synthetica;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class SyntheticaBlackStarLookAndFeel extends MetalLookAndFeel {
	private static final long serialVersionUID = 1L;
}
