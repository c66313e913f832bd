/*
 * Swing panel for editing the Protel tax group mapping in a table with OK and Cancel buttons. The
 * constructor only builds the empty table. Spring calls afterPropertiesSet after injecting the
 * data service, which loads all tax records into a model and binds that model to the table. On
 * commit, the model's list goes to a save processor supplied by the subclass before the commit
 * event is fired.
 */
package hr.taltalix.pos.protel.ui;

import hr.taltalix.common.ui.CommitCancelPanel;
import hr.taltalix.pos.protel.data.persistence.ProtelPorezDataService;
import hr.taltalix.posmanager.protel.SaveProtelPorezProcessor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.springframework.beans.factory.InitializingBean;

public abstract class ProtelPorezneGrupePanel extends CommitCancelPanel implements InitializingBean {

  private  JPanel buttonsPanel;
  private JPanel mainPanel;
  private JTable taxTable;

  private ProtelPorezDataService protelPorezDataService;

  private ProtelPorezModel model;

  public ProtelPorezneGrupePanel() {
    super();
    // Only the layout is built here, because the data service is not injected yet; loading waits
    // for afterPropertiesSet.
    layoutComponents();
  }

  private void initialize() {
    // protelPorezDataService must already be set at this point, or this line throws a
    // NullPointerException.
    model =  new ProtelPorezModel(protelPorezDataService.findAll());
    taxTable.setModel(model.getModel());
  }

  private void layoutComponents() {
    taxTable = new JTable();
    mainPanel = new JPanel(new BorderLayout());
    mainPanel.add(new JScrollPane(taxTable), BorderLayout.CENTER);
    setLayout(new BorderLayout());
    add(mainPanel, BorderLayout.CENTER);
  }

  @Override
  protected boolean canCommit() {
    return true;
  }

  @Override
  protected void fireCommit() {
    SaveProtelPorezProcessor p = createSaveProtelPorezProcessor();
    p.setProtelPorezList(model.getList());
    // Saving finishes before super.fireCommit, so listeners that react to the commit, such as one
    // closing the dialog, run only after the processor is done.
    p.finish();
    super.fireCommit();
  }

  protected abstract SaveProtelPorezProcessor createSaveProtelPorezProcessor();

  @Override
  protected boolean canCancel() {
    return true;
  }

  protected JPanel getButtonsPanel() {
    // The panel is built once and cached, so repeated calls return the same panel without adding
    // the buttons again.
    if (null != buttonsPanel) return buttonsPanel;
    buttonsPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
    buttonsPanel.add(getOkButton());
    buttonsPanel.add(getCancelButton());
    return buttonsPanel;
  }

  @Override
  public void afterPropertiesSet() throws Exception {
     initialize();
  }

  public void setProtelPorezDataService(ProtelPorezDataService protelPorezDataService) {
    this.protelPorezDataService = protelPorezDataService;
  }
}
