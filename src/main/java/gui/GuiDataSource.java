/*
 * Abstract JFrame that also implements DataSource, serving as the base for both data windows.
 */
package gui;

import domain.DataSource;

import javax.swing.JFrame;

@SuppressWarnings("serial")
public abstract class GuiDataSource extends JFrame implements DataSource {
	
}
