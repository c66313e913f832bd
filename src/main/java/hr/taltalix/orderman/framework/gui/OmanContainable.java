package hr.taltalix.orderman.framework.gui;

/**
 * A control that lives in a container. The container calls addNotify when the control is added
 * and removeNotify when it is disposed, so the control can take and give back device resources.
 */
public interface OmanContainable extends OmanControl {

	public void setContainer(OmanScreenContainer container);

	public OmanScreenContainer getContainer();

	public void addNotify();

	public void removeNotify();
}
