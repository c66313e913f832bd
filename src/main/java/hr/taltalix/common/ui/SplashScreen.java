/*
 * Shows a borderless window holding an image from the classpath, centred on the screen. When run
 * as a program it acts as a launcher: it shows the splash, calls main of the class named in the
 * second argument with the remaining arguments, waits two seconds and closes the splash.
 */
package hr.taltalix.common.ui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;
import java.lang.reflect.Method;
import java.net.URL;

public class SplashScreen extends Window {
	private Image image;

	public SplashScreen() {
		this(null);
	}

	public SplashScreen(String imageResourcePath) {
		// A new hidden Frame serves as the owner that an AWT Window needs.
		super(new Frame());
		if (null != imageResourcePath) {
			setImageResourcePath(imageResourcePath);
		}
	}

	public void setImageResourcePath(String imageResourcePath) {
		// The path is resolved by the class loader, so it is relative to the classpath root; a
		// missing resource leaves the image null and the window at 300 by 200.
		final URL resource = getClass().getClassLoader().getResource(imageResourcePath);
		if (null != resource) {
			image = Toolkit.getDefaultToolkit().getImage(resource);
		}
		if (null != this.image) {
			initTracker();
		}
		int w = getImageWidth();
		int h = getImageHeight();
		setSize(w, h);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Example: a 600x400 image on a 1920x1080 screen is placed at (660, 340).
		setLocation((screen.width - w) / 2, (screen.height - h) / 2);
	}

	private void initTracker() {
		// Blocks until the image has fully loaded, so the width and height read afterwards are
		// real sizes rather than -1.
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
		} catch (Exception e) {
		}
	}

	private int getImageHeight() {
		return null != image ? image.getHeight(this) : 200;
	}

	private int getImageWidth() {
		return null != image ? image.getWidth(this) : 300;
	}

	@Override
	public synchronized void paint(Graphics g) {
		g.drawImage(image, 0, 0, this);
		notifyAll();
	}

	public void splash() {
		setVisible(true);
		// Waits at most 100 ms; the notifyAll in paint ends the wait sooner once the image has
		// been drawn.
		synchronized (this) {
			try {
				wait(100);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void dispose() {
		setVisible(false);
		super.dispose();
	}

	public static void main(String[] args) throws Exception {
		SplashScreen splash = new SplashScreen();
		splash.setImageResourcePath(args[0]);
		splash.splash();
		String[] argsb = null;
		// Example: "splash.png app.Main -v" gives argsb ["-v"], and app.Main.main runs with it.
		if (args.length != 1) {
			argsb = new String[args.length - 2];
			System.arraycopy(args, 2, argsb, 0, argsb.length);
		} else {
			System.out.println("Application name missing");
			System.exit(-1);
		}
		String classToLoad = args[1];
		try {
			Class clprog = Class.forName(classToLoad);
			Method main = clprog.getMethod("main", new Class[]{String[].class});
			main.invoke(null, new Object[]{argsb});
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(-1);
		}
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
		splash.dispose();
	}
}
