/*
 * Commit/cancel panel that shows the tax mapping rows in a table. The constructor lays out an
 * empty table. After the data service has been injected, afterPropertiesSet loads every row into a
 * ProtelPorezModel and attaches it to the table. On commit, the model's list, with its edits, goes
 * to a save processor that the subclass creates; the processor is finished, and then the base
 * commit runs.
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

    private JPanel buttonsPanel;
    private JPanel mainPanel;
    private JTable taxTable;
    /**
     * Must be set before afterPropertiesSet runs, because initialize calls findAll on it.
     */
    private ProtelPorezDataService protelPorezDataService;
    private ProtelPorezModel model;

    public ProtelPorezneGrupePanel() {
        layoutComponents();
    }

    /**
     * dio inicijalizacije mora biti nakon odredjivanja servisa
     */
    private void initialize() {
        model = new ProtelPorezModel(protelPorezDataService.findAll());
        taxTable.setModel(model.getModel());
    }

    private void layoutComponents() {
        // The tax table, scrolled, fills the panel; initialize gives it its model.
        if (null == mainPanel) {
            taxTable = new JTable();
            mainPanel = new JPanel(new BorderLayout());
            mainPanel.add(new JScrollPane(taxTable), BorderLayout.CENTER);
        }

        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
    }

    @Override
    protected boolean canCommit() {
        return true;
    }

    @Override
    protected void fireCommit() {
        SaveProtelPorezProcessor processor;

        processor = createSaveProtelPorezProcessor();
        // This is the model's own list, so it carries the cell edits and the current sort order.
        processor.setProtelPorezList(model.getList());        
        processor.finish();

        // The base commit runs only after finish returns; an exception thrown from finish skips
        // it.
        super.fireCommit();
    }
    
    /**
     * Called on each commit to get the processor that saves the rows.
     */
    protected abstract SaveProtelPorezProcessor createSaveProtelPorezProcessor();

    @Override
    protected boolean canCancel() {
        return true;
    }

    @Override
    protected JPanel getButtonsPanel() {
        // Built on first call and returned from the cache afterwards.
        if (null != buttonsPanel) {
            return buttonsPanel;
        }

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
