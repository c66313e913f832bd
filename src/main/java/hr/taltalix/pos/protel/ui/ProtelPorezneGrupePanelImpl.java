package hr.taltalix.pos.protel.ui;

import hr.taltalix.posmanager.protel.SaveProtelPorezProcessor;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * The tax-group panel as the Protel plug-in's context makes it: every OK saves through a new
 * saveProtelPorezProcessor bean.
 */
public class ProtelPorezneGrupePanelImpl extends ProtelPorezneGrupePanel implements ApplicationContextAware {

    private static final long serialVersionUID = 1L;

    private ApplicationContext applicationContext;

    @Override
    protected SaveProtelPorezProcessor createSaveProtelPorezProcessor() {
        return (SaveProtelPorezProcessor) applicationContext.getBean("saveProtelPorezProcessor");
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
