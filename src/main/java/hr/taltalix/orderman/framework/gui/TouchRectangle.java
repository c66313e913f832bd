/*
 * Defines a touch area that starts in EXT mode and takes its bounds from an awt Rectangle; show()
 * sends its key, corners and mode.
 */
package hr.taltalix.orderman.framework.gui;

import hr.taltalix.orderman.driver.OmanInstruction;

import java.awt.Rectangle;

/**
 * Baratanje sa touch screen komponentama, drucèije nazvana touchrectangle
 */
public class TouchRectangle extends AbstractOmanTouchArea {
    public TouchRectangle() {
       this.setMode(EXT); 
    }
    
    public void setRectangle(Rectangle rectangle) {
    	setPosition(rectangle.x, rectangle.y);
    	setSize(rectangle.width, rectangle.height);
    }
    
    public void show() {
    	super.show();
        // The second corner is position plus size: position (10,20) with size 30x40 sends
        // 10,20,40,60.
        orderman.send(OmanInstruction.ASCII_SCREEN_INSTR, new int[] {
                27, 129, key, pos.x, pos.y, pos.x + size.width, pos.y + size.height, mode });
    }
}
