package hr.taltalix.orderman.framework.gui.customcomponents;

import hr.taltalix.orderman.framework.DeviceTouchScreen;
import hr.taltalix.orderman.framework.KeyProvider;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.event.OmanTouchEvent;
import hr.taltalix.orderman.framework.event.TouchListener;
import hr.taltalix.orderman.framework.gui.OmanAbstractScreenControl;
import hr.taltalix.orderman.framework.gui.TouchRectangle;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * List whose touch events (pressing, dragging and wedeling) are forwarded to its controller.
 * When it is drawn, it is not a single component, but an accumulation of "TouchRectangles", one for every visible line of text.
 */
public class OmanList extends OmanAbstractScreenControl{
	/**
	 * One key per visible line; initArrays sizes this array to visibleLines, addNotify fills it
	 * from KeyProvider and removeNotify gives the keys back.
	 */
	private int[] keys; // keys from poll
	/**
	 * Model index shown on screen line 0; screen line i shows element first + i.
	 */
	private int first = 0; // index of first visible line
	private TouchLine[] touchLine;
	private TouchListener touchLineListener;
	private int visibleLines;
	private OmanListModel model;
	private OmanListController controller;
	private OmanListRenderer renderer;
	/**
	 * Number of rows moved by one scroll step in either direction.
	 */
	private static final int LINES_TO_JUMP = 5;

	/**
	 * Constructor of OmanList with default model.
	 */
	public OmanList(){
		this(new DefaultOmanListModel());
	}

	/**
	 * Cnstructor of this list.
	 * @param model data model for list.
	 */
	public OmanList(OmanListModel model) {
		// Order matters: visibleLines must be set before initArrays sizes keys and touchLine by
		// it.
		defaultVisibleLines();
		initArrays();
		defaultRenderer();
		defaultController();
		observeModel(model);
	}

	/**
	 * this methods registers list as data listener on given model.
	 * @param model
	 */
	private void observeModel(OmanListModel model) {
		this.model = model;
		model.addListDataListener(new ListDataListener() {
			/** called when new items are added to the model. */
			@Override
			public void intervalAdded(ListDataEvent e) {
				if(visible){
					// With more items than lines, scroll toward the end so the appended rows come
					// into view; scrollDown redraws by itself.
					if(size() > visibleLines) {
						scrollDown();
					}
					else {
						refresh();
					}
				}
			}

			@Override
			public void intervalRemoved(ListDataEvent e) {
				if(visible){
					OmanListModel model = (OmanListModel)e.getSource();
					// If the window runs past the model end after the removal, step back
					// instead of leaving blank lines at the bottom.
					if(first > 0 && first + visibleLines > model.getSize())
						scrollUp();
					else
						refresh();
				}
			}

			@Override
			public void contentsChanged(ListDataEvent e) {
				if(visible)
					refresh();
			}
		});
	}

	/**
	 * default controller for this list.
	 */
	private void defaultController() {
		controller = new DefaultListController();
	}

	/** defining, default number of lines in list. */
	private void defaultVisibleLines(){
		// Six lines of 14 pixels give a list 84 pixels high.
		visibleLines = 6;
	}

	private void defaultRenderer() {
		renderer = new DefaultOmanListRenderer();
	}

	/** initializing default empy arrays. */
	private void initArrays() {
		keys = new int[visibleLines];
		touchLine = new TouchLine[visibleLines];
	}

	@Override
	public void addNotify() {
		// Keys must exist before initStavke hands keys[i] to each line, and initSizes must run
		// before it because lines copy pos and size.
		acquireKeys();
		setPosition(0,0);
		initSizes();
		initStavke();
	}

	/** acquiring needed polls for list.
	 * number of polls is equel to number of visible lines.
	 */
	private void acquireKeys(){
		for(int i = 0; i < visibleLines; i++){
			keys[i] = KeyProvider.acquireKey(orderman);
		}
	}

	/** depending on number of visible line, setting size of this list. */
	private void initSizes(){
		Rectangle clientArea = container.getClientArea();
		// Each line is 14 pixels tall, e.g. 6 lines need 84 pixels of client area, otherwise the
		// list is rejected.
		int height = visibleLines * 14;
		if (height > clientArea.height)
			throw new IllegalArgumentException("List height overflow; container to small.");
		setSize(clientArea.width, height);
	}

	/**
	 * making needed arrays of list items, one for every line of text in list.
	 * also setting, width and height of every item.
	 */
	private void initStavke() {
		// Line i sits i * 14 pixels below the list top, e.g. line 3 at pos.y + 42, and uses
		// keys[i].
		for(int i = 0; i < touchLine.length; i++){
			touchLine[i] = new TouchLine(i);
			touchLine[i].setOrderman(orderman);
			touchLine[i].setContainer(getContainer());
			touchLine[i].setOrderman(orderman);
			touchLine[i].setPosition(pos.x, pos.y + i * 14);
			touchLine[i].setSize(size.width, 14);
			touchLine[i].setKey(keys[i]);
			touchLine[i].addTouchListener(getTouchLineListener());
		}
	}

	private TouchListener getTouchLineListener() {
		// One listener instance serves all touch lines; they are told apart by TouchLine index.
		if (touchLineListener != null) return touchLineListener;
		touchLineListener = new TouchListener() {
			/**
			 * forwarding calls to list controller. If no item is added to list, or the touched
			 * line has no item, controller isnt notifed.
			 */
			@Override
			public void pressed(OmanTouchEvent e) {
				TouchLine source = (TouchLine)e.getSource();
				int size = model.getSize();
				// The check and the row passed on both use index + first, e.g.
				// line 2 with first = 5 gives row 7.
				if(size == 0 || source.getIndex() + first >= size )
					return;
				controller.pressed(OmanList.this, source.getIndex() + first);
			}

			@Override
			public void draggedLeft(OmanTouchEvent e) {
				TouchLine source = (TouchLine)e.getSource();

				int size = model.getSize();
				if(size == 0 || source.getIndex() + first >= size )
					return;
				controller.draggedLeft(OmanList.this, source.getIndex() + first);
			}

			@Override
			public void draggedRight(OmanTouchEvent e) {
				TouchLine source = (TouchLine)e.getSource();

				int size = model.getSize();
				if(size == 0 || source.getIndex() + first >= size )
					return;
				controller.draggedRight(OmanList.this, source.getIndex() + first);
			}

			@Override
			public void draggedDown(OmanTouchEvent e) {
				TouchLine source = (TouchLine)e.getSource();

				int size = model.getSize();
				if(size == 0 || source.getIndex() + first >= size )
					return;
				controller.draggedDown(OmanList.this, source.getIndex() + first);
			}

			@Override
			public void draggedUp(OmanTouchEvent e) {
				TouchLine source = (TouchLine)e.getSource();

				int size = model.getSize();
				if(size == 0 || source.getIndex() + first >= size )
					return;
				controller.draggedUp(OmanList.this, source.getIndex() + first);
			}

			@Override
			public void wedeledLeft(OmanTouchEvent e) {
				TouchLine source = (TouchLine)e.getSource();

				int size = model.getSize();
				if(size == 0 || source.getIndex() + first >= size )
					return;
				controller.wedeledLeft(OmanList.this, source.getIndex() + first, e.getWedelCount());
			}

			@Override
			public void wedeledRight(OmanTouchEvent e) {
				TouchLine source = (TouchLine)e.getSource();

				int size = model.getSize();
				if(size == 0 || source.getIndex() + first >= size )
					return;
				controller.wedeledRight(OmanList.this, source.getIndex() + first, e.getWedelCount());
			}
		};
		return touchLineListener;
	}

	@Override
	public void removeNotify() {
		// realease keys from poll
		for(int key: keys){
			// Returns every key taken in addNotify to the pool.
			KeyProvider.releaseKey(orderman, key);
		}
	}

	/** @return data model of this list. */
	public OmanListModel getModel(){
		return model;
	}

	public void refresh(){
		// Clears the whole list area, then prints each visible row at its line's cursor position.
		orderman.openDevice();
		DeviceTouchScreen ts = orderman.getTouchScreen();
		ts.clear(pos.x, pos.y, size.width, size.height);
		// Local copy so the short-list case can lower the count without changing the field.
		int visibleLines = this.visibleLines;
		// e.g. 3 items and 6 lines: first becomes 0, rows 0..2 are printed, lines 3..5 stay blank.
		if (model.getSize() < this.visibleLines) {
			this.first = 0;
			visibleLines = model.getSize();
		}
		for(int i = first; i < first + visibleLines; i++){
			int index = i - first;
			Point position = touchLine[index].getPosition();
			ts.setGraphicCursorPos(position.x, position.y);
			if(i < model.getSize())
				ts.print(renderer.render(model.getElementAt(i), this, i, isSelectedIndex(i)));
		}
		orderman.closeDevice();
	}

	/** Scroling list visible lines down. */
	public void scrollDown(){
		// Moves by LINES_TO_JUMP while more than that many rows are hidden below, else just far
		// enough that the last item is on the last line. e.g. 20 items, 6 lines: first goes 0, 5,
		// 10, 14, then stops.
		int LINES_TO_JUMP = OmanList.LINES_TO_JUMP;
		// da se nemre dogoditi, da ispustimo listu prazninama od dolje.
		if(model.getSize() - visibleLines - first > LINES_TO_JUMP)
			// Ako je broj stavki u listi puno vece od 5.
			first = first + LINES_TO_JUMP;
		else
			// Ako je broj stavki u listi + 5 vece od trenutnog itema
			//a je broj stavki u listi veci od trenutnog
			if(model.getSize() > first + visibleLines)
				first = first + (model.getSize() - visibleLines - first);
			else
				// Ako je broj stavki u listi manji ili jednak broju prikazanih stavki u listi
				return;
		refresh();
	}

	/** Scroling list visible lines up. */
	public void scrollUp(){
		// Steps back LINES_TO_JUMP rows but never below 0, e.g. first 3 goes to 0; at the top
		// nothing is redrawn.
		int jumpLines = LINES_TO_JUMP;
		if(first - jumpLines <= 0) jumpLines = first;
		if(first > 0)
		{
			first = first - jumpLines;
			refresh();
			// Prikazujemo ekran koji je 5 stavbi iza.
		}
	}

	@Override
	public void show(){
		super.show();
		// Keeps the device open while all lines are shown and drawn; refresh opens and closes it
		// again inside.
		orderman.openDevice();
		for(TouchLine line: touchLine){
			line.show();
		}
		refresh();
		orderman.closeDevice();
	}

	@Override
	protected void _dispose() {
		for(TouchLine line: touchLine){
			line.dispose();
		}
		model.dispose();
		// After this, add and remove events from the model no longer redraw the list.
		visible = false;
	}

	/** return size of list */
	public int size() {
		return model.getSize();
	}

	public void setController(OmanListController controller) {
		this.controller = controller;
	}

	public OmanListController getController() {
		return controller;
	}

	public OmanListRenderer getRenderer() {
		return renderer;
	}

	public void setRenderer(OmanListRenderer renderer) {
		this.renderer = renderer;
	}

	public void setSelectedIndex(int index){
		model.setSelectedIndex(index);
	}

	public int getSelectedIndex(){
		return model.getSelectedIndex();
	}

	public boolean isSelectedIndex(int index){
		return model.isSelectedIndex(index);
	}

	public int getVisibleLines() {
		return visibleLines;
	}

	public void setVisibleLines(int visibleLines) {
		// list, after adding to container, is unmutable.
		if (getContainer() != null) return;
		this.visibleLines = visibleLines;
		initArrays();
	}

	@Override
	public void setOrderman(OrdermanDevice orderman) {
		super.setOrderman(orderman);
		// if touchline list is defined.
		if(touchLine[0] != null){
			for(TouchLine tl: touchLine){
				tl.setOrderman(orderman);
			}
		}
	}

	/**
	 * One touchable line of the list.
	 */
	public class TouchLine extends TouchRectangle{
		private final int index;

		/** creates new line with given index in list. */
		public TouchLine(int index) {
			// Screen line position, not the model row.
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
	}
}
