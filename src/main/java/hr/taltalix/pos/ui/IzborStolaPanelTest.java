/*
 * Provides an entry point whose main method does nothing when run.
 */
package hr.taltalix.pos.ui;

public class IzborStolaPanelTest {

	public static void main(String[] args) {
	}
}
