package hr.taltalix.pos.print;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;
import net.sf.jasperreports.swing.JRViewerToolbar;

/**
 * Report viewer of the POS. A report shown with ispisDozvoljen may be printed and saved from the
 * viewer; a bill preview may not (a bill is printed only through its printing flow), so its print
 * and save buttons are hidden. init() applies this and fits the page width.
 */
public class DefaultJRViewer extends JRViewer {

	private static final long serialVersionUID = 1L;

	private final boolean ispisDozvoljen;

	public DefaultJRViewer(JasperPrint jasperPrint, boolean ispisDozvoljen) {
		super(jasperPrint);
		this.ispisDozvoljen = ispisDozvoljen;
	}

	/**
	 * Called by the superclass constructor, before this class's fields are set.
	 */
	@Override
	protected JRViewerToolbar createToolbar() {
		return new PosViewerToolbar(viewerContext);
	}

	public void init() {
		if (tlbToolBar instanceof PosViewerToolbar) {
			((PosViewerToolbar) tlbToolBar).setIspisDozvoljen(ispisDozvoljen);
		}
		setFitWidthZoomRatio();
	}

	private static class PosViewerToolbar extends JRViewerToolbar {

		private static final long serialVersionUID = 1L;

		PosViewerToolbar(JRViewerController viewerContext) {
			super(viewerContext);
		}

		void setIspisDozvoljen(boolean ispisDozvoljen) {
			btnPrint.setVisible(ispisDozvoljen);
			btnSave.setVisible(ispisDozvoljen);
		}
	}
}
