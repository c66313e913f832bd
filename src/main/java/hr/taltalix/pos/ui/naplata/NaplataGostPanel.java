package hr.taltalix.pos.ui.naplata;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import hr.taltalix.common.ExceptionUtils;
import hr.taltalix.common.ui.DocumentAdapter;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.Utilities;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.plaf.touchscreen.UtilitiesInput;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Aranzman;
import hr.taltalix.pos.data.AranzmanDataService;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.MaticniPodaciFinder;
import hr.taltalix.pos.data.NaplataGost;
import hr.taltalix.pos.data.NaplataGostDataService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.OrganizacijskaJedinicaDataService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.SmjestajnaJedinica;
import hr.taltalix.pos.data.SmjestajnaJedinicaDataService;
import hr.taltalix.pos.data.SmjestajniObjekt;
import hr.taltalix.pos.data.SmjestajniObjektDataService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.guestordering.PosGuestOrderingService;
import hr.taltalix.pos.ui.listpanel.FilterGostiListPanel;
import hr.taltalix.pos.ui.listpanel.ListPanelModel;
import hr.taltalix.pos.ui.listpanel.PosListPanel;
import hr.taltalix.pos.ui.listpanel.SelectObjectEvent;
import hr.taltalix.pos.ui.listpanel.SelectObjectListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import static hr.taltalix.pos.data.DetaljiNaplateEnum.*;

public class NaplataGostPanel extends DetaljiNaplatePanel {
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName(NaplataPanel.class.getSimpleName());
    private final MaticniPodaciFinder gastroFinder;
    private final CjenikService cjenikService;

    private JTextField imeIPrezimeText;
    private JPanel naplataPanel;
    private JPanel naplataContentsPanel;
    private JTextField smjestajniObjektSifraText;
    private JTextField smjestajniObjektNazivText;
    private JTextField smjestajnaJedinicaBrojText;
    private JTextField smjestajnaJedinicaOpisText;
    private JButton smjestajniObjektButton;
    private JButton smjestajnaJedinicaButton;
    private final NaplataGostDataService naplataGostDataService;
    private JButton gostButton;
    private JTextField aranzmanSifraText;
    private JTextField aranzmanNazivText;
    private JButton aranzmanButton;
    private JPanel errorPanel;
    private JTextPane errorMessageTextPane;
    private JLabel stopaPopustaLabel;
    private JFormattedTextField stopaPopustaGostaTextField;

    private Long gostID;
    private Long smjestajnaJedinicaID;

    private boolean touchScreen;
    private Double[] listObjektiColumnWeights;
    private Double[] listJediniceColumnWeights;
    private final SmjestajniObjektDataService smjestajniObjektDataService;
    private final OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService;
    private final SmjestajnaJedinicaDataService smjestajnaJedinicaDataService;
    private final AranzmanDataService aranzmanDataService;
    private Aranzman aranzman;
    private boolean stopaPopustaPripadaCjeniku;
    private boolean obavezanPaycardZaGosta;
    private final PosGuestOrderingService posGuestOrderingService;

    public NaplataGostPanel(
            KagApplication application, Kasa kasa, NaplataPanel naplataPanel,
            VrstaNaplate vrstaNaplate, NaplataRacuna naplataRacuna, Boolean mishConnection,
            Boolean isDrugaNaplata, BigDecimal iznosNaplate, Racun racun
    ) {
        super(application, kasa, naplataPanel, vrstaNaplate, naplataRacuna, mishConnection);
        $$$setupUI$$$();

        naplataGostDataService = (NaplataGostDataService) application.getBean("naplataGostDataService");
        smjestajnaJedinicaDataService = (SmjestajnaJedinicaDataService) application.getBean("smjestajnaJedinicaDataService");
        smjestajniObjektDataService = (SmjestajniObjektDataService) application.getBean("smjestajniObjektDataService");
        organizacijskaJedinicaDataService = (OrganizacijskaJedinicaDataService) application.getBean("organizacijskaJedinicaDataService");
        aranzmanDataService = (AranzmanDataService) application.getBean("aranzmanDataService");
        gastroFinder = (MaticniPodaciFinder) application.getBean("gastroFinderDataService");
        cjenikService = (CjenikService) application.getBean("cjenikService");
        posGuestOrderingService = (PosGuestOrderingService) application.getBean("posGuestOrderingService");
        this.racun = racun;
        showGostPanel();
        loadProperties();
        initialize();
        layoutDetaljiPanel();
        setDefaults();
        setPopustPostotakText();
    }

    public NaplataGostPanel(KagApplication application, Kasa kasa, NaplataPanel naplataPanel,
                            VrstaNaplate vrstaNaplate, NaplataRacuna naplataRacuna, Racun racun, Boolean mishConnection,
                            Boolean isDrugaNaplata, BigDecimal iznosNaplate) {
        this(application, kasa, naplataPanel, vrstaNaplate, naplataRacuna, mishConnection, isDrugaNaplata, iznosNaplate, racun);
    }

    private void loadProperties() {
        Preferences preferences = UtilitiesConfiguration.getClassPreferences(KagApplication.class);
        touchScreen = preferences.getBoolean("touchscreen.present", true);

        preferences = UtilitiesConfiguration.getClassPreferences(getClass());
        listObjektiColumnWeights = new Double[]{
                preferences.getDouble("list.objekti.weight.0", 0.3),
                preferences.getDouble("list.objekti.weight.1", 0.7)};
        listJediniceColumnWeights = new Double[]{
                preferences.getDouble("list.jedinice.weight.0", 0.2),
                preferences.getDouble("list.jedinice.weight.1", 0.4),
                preferences.getDouble("list.jedinice.weight.2", 0.4)};
    }

    private void setDefaults() {
        if (!mishConnection) {
            return;
        }
        SmjestajniObjekt smjestajniObjekt = getDefaultSmjestajniObjekt();
        setSmjestajniObjektData(smjestajniObjekt);
        setGostFields(smjestajniObjekt, racun);
    }

    private SmjestajniObjekt getDefaultSmjestajniObjekt() {
        if (vrstaNaplate.isPreferred() && racun.getIdNarudzbeGosta() != null) {
            NarudzbaGosta narudzbaGosta = posGuestOrderingService.findById_2(racun.getIdNarudzbeGosta());
            if (narudzbaGosta == null) {
                return null;
            }
            SmjestajniObjekt smjestajniObjekt = getSmjestajniObjektById(narudzbaGosta.getSoGasId());
            if (smjestajniObjekt == null) {
                return getSmjestajniObjektBySifra(kasa.getDefaultSmjestajniObjekt());
            }
            return smjestajniObjekt;
        }
        return getSmjestajniObjektBySifra(kasa.getDefaultSmjestajniObjekt());
    }

    private SmjestajniObjekt getSmjestajniObjektBySifra(String sifraSO) {
        return smjestajniObjektDataService.findSOByCode(sifraSO);
    }

    private SmjestajniObjekt getSmjestajniObjektById(Long soId) {
        return smjestajniObjektDataService.findSOById(soId);
    }

    private void setGostFields(SmjestajniObjekt smjestajniObjekt, Racun racun) {
        if (racun.getIdNarudzbeGosta() == null || smjestajniObjekt == null || !vrstaNaplate.isPreferred()) {
            return;
        }
        NarudzbaGosta narudzbaGosta = posGuestOrderingService.findById_2(racun.getIdNarudzbeGosta());
        if (narudzbaGosta == null) {
            return;
        }
        SmjestajnaJedinica smjestajnaJedinica = smjestajnaJedinicaDataService.findByKasaSmjestajniObjektIdBrojAndDatum(kasa, smjestajniObjekt.getId(), narudzbaGosta.getBrojSobe(), new Date());
        if (null != smjestajnaJedinica) {
            smjestajnaJedinicaBrojText.setText(smjestajnaJedinica.getBroj());
            smjestajnaJedinicaOpisText.setText(smjestajnaJedinica.getOpis());
            imeIPrezimeText.setText(getImeIPrezimePlatiteljaZaNarudzbuGosta(smjestajniObjekt.getId(), smjestajnaJedinica.getId()));
            smjestajnaJedinicaBrojText.setEnabled(false);
        }
    }

    private void setSmjestajniObjektData(SmjestajniObjekt smjestajniObjekt) {
        if (null == smjestajniObjekt) {
            return;
        }
        smjestajniObjektSifraText.setText(smjestajniObjekt.getSifra());
        smjestajniObjektNazivText.setText(smjestajniObjekt.getNaziv());

        // lock only if the bill comes from a guest order and the payment type is preferred
        if (racun.getIdNarudzbeGosta() != null && vrstaNaplate.isPreferred()){
            smjestajniObjektSifraText.setEnabled(false);
            smjestajniObjektButton.setEnabled(false);
        }
    }

    private String getImeIPrezimePlatiteljaZaNarudzbuGosta(long smjestajniObjektId, long smjestajnaJedinicaId) {
        List<NaplataGost> naplataGostList = naplataGostDataService.findBySmjestajniObjektIdSmjestajnaJedinicaIdAndDatum(kasa, smjestajniObjektId, smjestajnaJedinicaId, new Date());
        for (NaplataGost naplataGost : naplataGostList) {
            if (naplataGost.isPlatitelj()) {
                return naplataGost.getNaziv();
            }
        }
        return "";
    }

    private void initialize() {
        setSmjestajniObjektSifraText();
        setSmjestajniObjektNazivText();
        setSmjestajnaJednincaBrojText();
        setSmjestajnaJedinicaOpisText();
        setImeIPrezimeText();
        setSmjestajniObjektButton();
        setSmjestajnaJedinicaButton();
        setGostButton();

        setAranzmanSifraText();
        setAranzmanNazivText();
        setAranzmanButton();
        setStopaPopustaGostaFields();
    }

    private void setStopaPopustaGostaFields() {
        setStopaPopustaGostaVisible(false);
        setLookAndFeel(stopaPopustaGostaTextField);
    }

    private void setStopaPopustaGostaVisible(boolean value) {
        stopaPopustaLabel.setVisible(value);
        stopaPopustaGostaTextField.setVisible(value);
    }

    private void showGostPanel() {
        if (mishConnection) {
            errorPanel.setVisible(false);
            naplataContentsPanel.setVisible(true);
        } else {
            errorPanel.setVisible(true);
            errorMessageTextPane.setText(BUNDLE.getString("message.nijeMoguceUspostavitiVezuPremaMish"));
            naplataContentsPanel.setVisible(false);
        }
    }

    private void setSmjestajnaJedinicaOpisText() {
        setLookAndFeel(smjestajnaJedinicaOpisText);
    }

    private void setImeIPrezimeText() {
        setLookAndFeel(imeIPrezimeText);
    }

    private void setSmjestajniObjektSifraText() {
        setLookAndFeel(smjestajniObjektSifraText);
        Dimension preferredSize = smjestajniObjektSifraText.getPreferredSize();
        preferredSize.width = 120;
        smjestajniObjektSifraText.setPreferredSize(preferredSize);

        smjestajniObjektSifraText.getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            public void textChange(DocumentEvent e) {
                smjestajniObjektNazivText.setText("");
                smjestajnaJedinicaBrojText.setText("");
                smjestajnaJedinicaOpisText.setText("");
                imeIPrezimeText.setText("");
                gostID = null;
                smjestajnaJedinicaID = null;
            }
        });
        smjestajniObjektSifraText.addFocusListener(Utilities.SELECT_ON_FOCUS_LISTENER);
        UtilitiesInput.showKeyboardOnClick(smjestajniObjektSifraText);
        UtilitiesInput.showKeyboardOnClick(imeIPrezimeText);
    }

    private void setSmjestajniObjektButton() {
        setLookAndFeel(smjestajniObjektButton);
        smjestajniObjektButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                List<SmjestajniObjekt> smjestajniObjekti;
                try {
                    smjestajniObjekti = smjestajniObjektDataService.findSOAll();
                } catch (Exception e1) {
                    TouchscreenOptionDialog.showErrorDialog(e1);
                    return;
                }
                ListPanelModel listPanelModel = new NaplataGostSmjestajniObjektListPanelModelImpl(
                        smjestajniObjekti
                );
                PosListPanel lista = new PosListPanel<>(listPanelModel, touchScreen);
                lista.addSelectObjectListener(new SelectObjectListener() {
                    @Override
                    public void onObjectSelected(SelectObjectEvent e) {
                        SmjestajniObjekt smjestajniObjekt = (SmjestajniObjekt) e.getSelectedObject();
                        smjestajniObjektSifraText.setText(smjestajniObjekt.getSifra());
                        smjestajniObjektNazivText.setText(smjestajniObjekt.getNaziv());
                    }

                    @Override
                    public void onSelectCancelled(SelectObjectEvent e) {
                    }
                });
                lista.setColumnWeights(listObjektiColumnWeights);
                lista.showDialog(
                        BUNDLE.getString("label.izborSO"),
                        UtilitiesConfiguration.getClassPreferences(KagApplication.class).getBoolean("touchscreen.present", true)
                );
            }
        });
    }

    private void setSmjestajniObjektNazivText() {
        setLookAndFeel(smjestajniObjektNazivText);
    }

    private SmjestajniObjekt getSmjestajniObjekt() {
        try {
            return smjestajniObjektDataService.findSOByCode(smjestajniObjektSifraText.getText());
        } catch (ServiceException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    private void setAranzmanSifraText() {
        setLookAndFeel(aranzmanSifraText);
        Dimension preferredSize = aranzmanSifraText.getPreferredSize();
        preferredSize.width = 120;
        aranzmanSifraText.setPreferredSize(preferredSize);

        aranzmanSifraText.getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            public void textChange(DocumentEvent e) {
                aranzman = null;
                aranzmanNazivText.setText("");
            }
        });
        aranzmanSifraText.addFocusListener(Utilities.SELECT_ON_FOCUS_LISTENER);
        UtilitiesInput.showKeyboardOnClick(aranzmanSifraText);
    }

    private void setAranzmanButton() {
        setLookAndFeel(aranzmanButton);
        aranzmanButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (obavezanPaycardZaGosta) {
                    TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "message.odabirGostaMogucJeSamoPutemPaycarda");
                } else {
                    List<Aranzman> aranzmani = null;
                    try {
                        aranzmani = aranzmanDataService.findByFilter(aranzmanSifraText.getText());
                    } catch (Exception e1) {
                        TouchscreenOptionDialog.showErrorDialog(e1);
                        return;
                    }
                    ListPanelModel<Aranzman> listPanelModel = new AranzmanListPanelModelImpl(
                            aranzmani
                    );
                    PosListPanel lista = new PosListPanel<>(listPanelModel, touchScreen);
                    lista.addSelectObjectListener(new SelectObjectListener() {
                        @Override
                        public void onObjectSelected(SelectObjectEvent e) {
                            Aranzman aranzman = (Aranzman) e.getSelectedObject();
                            if (null != aranzman) {
                                aranzmanSifraText.setText(aranzman.getSifra());
                                aranzmanNazivText.setText(aranzman.getNaziv());
                            }
                            NaplataGostPanel.this.aranzman = aranzman;
                        }

                        @Override
                        public void onSelectCancelled(SelectObjectEvent e) {
                        }
                    });
                    lista.setColumnWeights(listObjektiColumnWeights);
                    lista.showDialog(
                            BUNDLE.getString("label.aranzman.izbor"),
                            UtilitiesConfiguration.getClassPreferences(KagApplication.class).getBoolean("touchscreen.present", true)
                    );
                }
            }
        });
    }

    private void setAranzmanNazivText() {
        setLookAndFeel(aranzmanNazivText);
    }

    private void setSmjestajnaJednincaBrojText() {
        setLookAndFeel(smjestajnaJedinicaBrojText);
        Dimension preferredSize = smjestajnaJedinicaBrojText.getPreferredSize();
        preferredSize.width = 120;
        smjestajnaJedinicaBrojText.setPreferredSize(preferredSize);

        smjestajnaJedinicaBrojText.getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            public void textChange(DocumentEvent e) {
                smjestajnaJedinicaOpisText.setText("");
                imeIPrezimeText.setText("");
                gostID = null;
                smjestajnaJedinicaID = null;
            }
        });
        smjestajnaJedinicaBrojText.addFocusListener(Utilities.SELECT_ON_FOCUS_LISTENER);
        UtilitiesInput.showKeyboardOnClick(smjestajnaJedinicaBrojText);
    }

    private void setSmjestajnaJedinicaButton() {
        setLookAndFeel(smjestajnaJedinicaButton);
        smjestajnaJedinicaButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (obavezanPaycardZaGosta) {
                    TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "message.odabirGostaMogucJeSamoPutemPaycarda");
                } else {
                    final boolean prazanObjekt = null == getSmjestajniObjekt();
                    List<SmjestajnaJedinica> smjestajneJedinice;
                    try {
                        if (prazanObjekt) {
                            throw new UserException(BUNDLE, "message.odaberiteSO");
                        }
                        SmjestajniObjekt so = smjestajniObjektDataService.findSOByCode(smjestajniObjektSifraText.getText());
                        smjestajneJedinice = smjestajnaJedinicaDataService.findByKasaSmjestajniObjektIdDatumAndFilter(
                                NaplataGostPanel.this.kasa, so.getId(), new Date(),
                                smjestajnaJedinicaBrojText.getText());
                    } catch (Exception e1) {
                        TouchscreenOptionDialog.showErrorDialog(e1);
                        return;
                    }
                    ListPanelModel listPanelModel = new NaplataGostSmjestajnaJedinicaListPanelModelImpl(
                            smjestajneJedinice);
                    PosListPanel lista = new PosListPanel<>(listPanelModel, touchScreen);
                    lista.addSelectObjectListener(new SelectObjectListener() {
                        @Override
                        public void onObjectSelected(SelectObjectEvent e) {
                            SmjestajnaJedinica smjestajnaJedinica = (SmjestajnaJedinica) e.getSelectedObject();
                            if (prazanObjekt) {
                                final SmjestajniObjekt smjestajniObjekt = smjestajnaJedinica.getGostSmjestajniObjekt();
                                smjestajniObjektSifraText.setText(smjestajniObjekt.getSifra());
                                smjestajniObjektNazivText.setText(smjestajniObjekt.getNaziv());
                            }
                            smjestajnaJedinicaBrojText.setText(smjestajnaJedinica.getBroj());
                            smjestajnaJedinicaOpisText.setText(smjestajnaJedinica.getOpis());
                            setStopaPopustaGostaVisible(false);
                        }

                        @Override
                        public void onSelectCancelled(SelectObjectEvent e) {
                        }
                    });
                    lista.setColumnWeights(listJediniceColumnWeights);
                    lista.showDialog(
                            BUNDLE.getString("label.izborSJ"),
                            UtilitiesConfiguration.getClassPreferences(KagApplication.class)
                                    .getBoolean("touchscreen.present", true)
                    );
                }
            }
        });
    }

    private void setGostButton() {
        setLookAndFeel(gostButton);
        gostButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final boolean prazanObjekt = null == getSmjestajniObjekt();
                final boolean praznaJedinica = prazanObjekt || null == getSmjestajnaJedinica();
                if (obavezanPaycardZaGosta && praznaJedinica) {
                    TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "message.odabirGostaMogucJeSamoPutemPaycarda");
                } else {
                    String smjestajniObjektSifra = smjestajniObjektSifraText.getText().trim();
                    String smjestajnaJedinicaBroj = smjestajnaJedinicaBrojText.getText().trim();
                    SmjestajniObjekt so;
                    List<NaplataGost> gosti;
                    try {
                        if (prazanObjekt) {
                            throw new UserException(BUNDLE, "message.odaberiteSO");
                        }
                        if (praznaJedinica) {
                            so = smjestajniObjektDataService.findSOByCode(smjestajniObjektSifra);
                            if (null != so && imeIPrezimeText.getText().length() >= application.getFilterNumber()) {
                                gosti = naplataGostDataService.findBySmjestajniObjektIdDatumAndFilter(
                                        new LinkedList<>(), kasa, so.getId(), new Date(),
                                        imeIPrezimeText.getText());
                                Collections.sort(gosti, c);
                            } else {
                                gosti = new ArrayList<>(0);
                            }
                        } else {
                            so = smjestajniObjektDataService.findSOByCode(smjestajniObjektSifra);
                            gosti = naplataGostDataService.findBySmjestajniObjektIdSmjestajnaJedinicaBrojAndDatum(
                                    new LinkedList<>(), kasa, so.getId(), smjestajnaJedinicaBroj,
                                    new Date(),
                                    imeIPrezimeText.getText());
                            Collections.sort(gosti, c);
                        }
                    } catch (Exception e1) {
                        TouchscreenOptionDialog.showErrorDialog(e1);
                        return;
                    }
                    if (gosti.size() != 1) {
                        final FilterGostiListPanel listPanel = new FilterGostiListPanel(naplataGostDataService,
                                application.getFilterNumber(), gosti, touchScreen, kasa, so.getId(), new Date()
                        );
                        listPanel.setVisible(true);
                        listPanel.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                            @Override
                            public void valueChanged(ListSelectionEvent e) {
                                fillDetails(listPanel.getCommittedObject(), prazanObjekt, praznaJedinica);
                            }
                        });
                        listPanel.showDialog(
                                UtilitiesSwing.getFrameForComponent(naplataPanel),
                                BUNDLE.getString("label.gost.izbor")
                        );
                    } else {
                        fillDetails(gosti.get(0), prazanObjekt, praznaJedinica);
                    }
                }
            }
        });
    }

    // fills the fields from the selected guest; object and unit only when they were empty
    private void fillDetails(NaplataGost naplataGost, boolean prazanObjekt, boolean praznaJedinica) {
        SmjestajnaJedinica smjestajnaJedinica = naplataGost.getGostSmjestajnaJedinica();
        if (prazanObjekt) {
            SmjestajniObjekt smjestajniObjekt = smjestajnaJedinica.getGostSmjestajniObjekt();
            smjestajniObjektSifraText.setText(smjestajniObjekt.getSifra());
            smjestajniObjektNazivText.setText(smjestajniObjekt.getNaziv());
        }
        if (praznaJedinica) {
            smjestajnaJedinicaBrojText.setText(smjestajnaJedinica.getBroj());
            smjestajnaJedinicaOpisText.setText(smjestajnaJedinica.getOpis());
        }
        imeIPrezimeText.setText(naplataGost.getNaziv());
        gostID = naplataGost.getId();
        smjestajnaJedinicaID = naplataGost.getGostSmjestajnaJedinica().getId();
        setStopaPopustaGostaVisible(false); //prvo postavimo na po default unvidljivo, te onda ovisno o postotku to ovisi
        stopaPopustaGostaTextField.setValue(BigDecimal.ZERO);
        stopaPopustaPripadaCjeniku = false;
        BigDecimal stopaPopusta = naplataGost.getStopaPopustGosta();

        if (stopaPopusta!= null && stopaPopusta.compareTo(BigDecimal.ZERO) != 0) {
            stopaPopustaGostaTextField.setText(TextFormatter.getCurrency(stopaPopusta));
            setStopaPopustaPripadaCjeniku();
            setStopaPopustaGostaVisible(stopaPopustaPripadaCjeniku);
        }
    }

    private void setPopustPostotakText() {
        application.getPosUIManager().setLookAndFeel(stopaPopustaGostaTextField);
        stopaPopustaGostaTextField.setFormatterFactory(TextFormatter.CURRENCY_FACTORY);
        stopaPopustaGostaTextField.setValue(BigDecimal.ZERO);
    }

    private SmjestajnaJedinica getSmjestajnaJedinica() {
        try {
            SmjestajniObjekt so = smjestajniObjektDataService.findSOByCode(smjestajniObjektSifraText.getText());
            String sjBroj = smjestajnaJedinicaBrojText.getText();
            return "".equals(sjBroj.trim()) ? null :
                    smjestajnaJedinicaDataService.findByKasaSmjestajniObjektIdBrojAndDatum(kasa, so.getId(), sjBroj, new Date());
        } catch (ServiceException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    public void collectDetaljiNaplate() {
        OrganizacijskaJedinica organizacijskaJedinica = getOrganizacijskaJedinica();
        if (null == organizacijskaJedinica) {
            throw new UserException(BUNDLE, "message.notFound.OJ");
        }
        naplataRacuna.removeDetalj(ORGANIZACIJSKA_JEDINICA_ID.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(
                ORGANIZACIJSKA_JEDINICA_ID.getName(), String.valueOf(organizacijskaJedinica.getId())
        ));
        naplataRacuna.removeDetalj(ORGANIZACIJSKA_JEDINICA_SIFRA.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(
                ORGANIZACIJSKA_JEDINICA_SIFRA.getName(), organizacijskaJedinica.getSifra()
        ));
        naplataRacuna.removeDetalj(ORGANIZACIJSKA_JEDINICA_NAZIV.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(
                ORGANIZACIJSKA_JEDINICA_NAZIV.getName(), organizacijskaJedinica.getNaziv()
        ));
        naplataRacuna.removeDetalj(PKA_RACUN_OJ_SIFRA.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(
                PKA_RACUN_OJ_SIFRA.getName(), organizacijskaJedinica.getSifra()
        ));
        naplataRacuna.removeDetalj(PKA_RACUN_OJ_ID.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(
                PKA_RACUN_OJ_ID.getName(), String.valueOf(organizacijskaJedinica.getId())
        ));
        naplataRacuna.removeDetalj(SMJESTAJNI_OBJEKT_ID.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(
                SMJESTAJNI_OBJEKT_ID.getName(), String.valueOf(getSmjestajniObjekt().getId())
        ));
        naplataRacuna.removeDetalj(SMJESTAJNI_OBJEKT_SIFRA.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(
                SMJESTAJNI_OBJEKT_SIFRA.getName(), smjestajniObjektSifraText.getText()
        ));
        naplataRacuna.removeDetalj(SMJESTAJNI_OBJEKT_NAZIV.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(
                SMJESTAJNI_OBJEKT_NAZIV.getName(), smjestajniObjektNazivText.getText()
        ));
        naplataRacuna.removeDetalj(SMJESTAJNA_JEDINICA_ID.getName());
        if (null != smjestajnaJedinicaID) {
            naplataRacuna.addDetalj(new DetaljNaplate(
                    SMJESTAJNA_JEDINICA_ID.getName(), String.valueOf(smjestajnaJedinicaID)
            ));
        }
        naplataRacuna.removeDetalj(SMJESTAJNA_JEDINICA_BROJ.getName());
        String sjBroj = smjestajnaJedinicaBrojText.getText();
        naplataRacuna.addDetalj(new DetaljNaplate(SMJESTAJNA_JEDINICA_BROJ.getName(), sjBroj));
        naplataRacuna.removeDetalj(SMJESTAJNA_JEDINICA_NAZIV.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(
                SMJESTAJNA_JEDINICA_NAZIV.getName(), smjestajnaJedinicaOpisText.getText()
        ));
        naplataRacuna.removeDetalj(GOST_ID.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(GOST_ID.getName(), String.valueOf(gostID)));
        naplataRacuna.removeDetalj(ARANZMAN_ID.getName());
        naplataRacuna.removeDetalj(ARANZMAN_SIFRA.getName());
        naplataRacuna.removeDetalj(ARANZMAN_NAZIV.getName());
        if (null != aranzman) {
            naplataRacuna.addDetalj(new DetaljNaplate(
                    ARANZMAN_ID.getName(), String.valueOf(aranzman.getId())));
            naplataRacuna.addDetalj(new DetaljNaplate(
                    ARANZMAN_SIFRA.getName(), aranzman.getSifra()));
            naplataRacuna.addDetalj(new DetaljNaplate(
                    ARANZMAN_NAZIV.getName(), aranzman.getNaziv()));
        }
        naplataRacuna.removeDetalj(IME_I_PREZIME.getName());
        String gost = imeIPrezimeText.getText();
        naplataRacuna.addDetalj(new DetaljNaplate(IME_I_PREZIME.getName(), gost));
        naplataRacuna.removeDetalj(KUPAC_NAZIV.getName());
        if (null != sjBroj && !"".equals(sjBroj.trim())) {
            naplataRacuna.addDetalj(new DetaljNaplate(KUPAC_NAZIV.getName(), sjBroj));
        }
        naplataRacuna.removeDetalj(KUPAC_ADRESA.getName());
        if (null != gost && !"".equals(gost.trim())) {
            naplataRacuna.addDetalj(new DetaljNaplate(KUPAC_ADRESA.getName(), gost));
        }
        String stopaPopusta = stopaPopustaGostaTextField.getText();
        naplataRacuna.removeDetalj(STOPA_POPUSTA_GOSTA.getName());
        if (null != stopaPopusta && !"".equals(stopaPopusta)) {
            naplataRacuna.addDetalj(new DetaljNaplate(STOPA_POPUSTA_GOSTA.getName(), stopaPopusta.replace(",", ".")));
        }
        naplataRacuna.removeDetalj(STOPA_POPUSTA_PRIPADA_CJENIKU.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(STOPA_POPUSTA_PRIPADA_CJENIKU.getName(), String.valueOf(stopaPopustaPripadaCjeniku)));
    }

    private OrganizacijskaJedinica getOrganizacijskaJedinica() {
        SmjestajniObjekt smjestajniObjekt = getSmjestajniObjekt();
        if (null == smjestajniObjekt) {
            return null;
        }
        return organizacijskaJedinicaDataService.findBySmjestajniObjekt(smjestajniObjekt);
    }

    public boolean canFinish() {
        if (!mishConnection) {
            return false;
        }
        try {
            SmjestajniObjekt smjestajniObjekt = getSmjestajniObjekt();
            return null != smjestajniObjekt && null != gostID && null != smjestajnaJedinicaID;
        } catch (ServiceException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    public void tryToFix() {
        if (!UtilitiesText.isNullOrEmpty(smjestajnaJedinicaBrojText.getText())) {
            gostButton.doClick();
        }
    }

    public void updatePanelFromDetail(BigDecimal iznosNaplate) {
    }

    public void updatePanelFromDetail(VrstaNaplate drugaVrstaNaplate) {
    }

    public void updatePanelFromDetail() {

    }

    public void resetPanelFromDetails() {

    }

    public void updateFromRoot() {

    }

    protected void layoutDetaljiPanel() {
        setLayout(new BorderLayout());
        add(naplataPanel);
    }

    public final Comparator<NaplataGost> c = new Comparator<NaplataGost>() {
        @Override
        public int compare(NaplataGost gost1, NaplataGost gost2) {
            Integer gost1Oznaka = gost1.getOznakaPlatitelja();
            Integer gost2Oznaka = gost2.getOznakaPlatitelja();

            return gost1Oznaka.compareTo(gost2Oznaka);
        }
    };

    private void setStopaPopustaPripadaCjeniku() {
        this.stopaPopustaPripadaCjeniku = false;
        Cjenik cjenik = cjenikService.findById(racun.getCjenikId());
        List<String> dozvoljeniCjenici = gastroFinder.findNacinePotrosnjeZaPopustGosta(kasa);

        if (dozvoljeniCjenici.contains(cjenik.getSifra())) {
            this.stopaPopustaPripadaCjeniku = true;
        }
    }

    public void setObavezanPaycardZaGosta(boolean obavezanPaycardZaGosta) {
        this.obavezanPaycardZaGosta = obavezanPaycardZaGosta;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        final JPanel mainPanel = new JPanel();
        naplataPanel = mainPanel;
        mainPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JPanel contentsPanel = new JPanel();
        naplataContentsPanel = contentsPanel;
        contentsPanel.setLayout(new GridLayoutManager(10, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(contentsPanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        final JLabel soLabel = new JLabel();
        final ResourceBundle resourceBundle = ResourceBundle.getBundle("bundles/NaplataPanel");
        loadLabelText(soLabel, resourceBundle.getString("label.so"));
        contentsPanel.add(soLabel, new GridConstraints(0, 0, 1, 2, 8, 0, 0, 0, null, null, null));
        final JTextField soSifraField = new JTextField();
        smjestajniObjektSifraText = soSifraField;
        contentsPanel.add(soSifraField, new GridConstraints(1, 0, 1, 1, 8, 1, 0, 0, null, null, null));
        final JTextField soNazivField = new JTextField();
        smjestajniObjektNazivText = soNazivField;
        soNazivField.setEditable(true);
        soNazivField.setEnabled(true);
        soNazivField.setFocusable(false);
        contentsPanel.add(soNazivField, new GridConstraints(1, 1, 1, 1, 8, 1, 6, 0, null, null, null));
        final JLabel sjLabel = new JLabel();
        loadLabelText(sjLabel, resourceBundle.getString("label.sj"));
        contentsPanel.add(sjLabel, new GridConstraints(2, 0, 1, 2, 8, 0, 0, 0, null, null, null));
        final JTextField sjBrojField = new JTextField();
        smjestajnaJedinicaBrojText = sjBrojField;
        contentsPanel.add(sjBrojField, new GridConstraints(3, 0, 1, 1, 8, 1, 0, 0, null, null, null));
        final JTextField sjOpisField = new JTextField();
        smjestajnaJedinicaOpisText = sjOpisField;
        sjOpisField.setEditable(true);
        sjOpisField.setFocusable(false);
        contentsPanel.add(sjOpisField, new GridConstraints(3, 1, 1, 1, 8, 1, 6, 0, null, null, null));
        final JLabel aranzmanLabel = new JLabel();
        loadLabelText(aranzmanLabel, resourceBundle.getString("label.aranzman"));
        contentsPanel.add(aranzmanLabel, new GridConstraints(8, 0, 1, 2, 8, 0, 0, 0, null, null, null));
        final JButton sjButton = new JButton();
        smjestajnaJedinicaButton = sjButton;
        sjButton.setText("...");
        sjButton.setVerticalAlignment(SwingConstants.BOTTOM);
        contentsPanel.add(sjButton, new GridConstraints(3, 2, 1, 1, 0, 1, 1, 0, null, null, null));
        final JButton soButton = new JButton();
        smjestajniObjektButton = soButton;
        soButton.setText("...");
        soButton.setVerticalAlignment(SwingConstants.BOTTOM);
        contentsPanel.add(soButton, new GridConstraints(1, 2, 1, 1, 0, 1, 1, 0, null, null, null));
        final JLabel imePrezimeLabel = new JLabel();
        loadLabelText(imePrezimeLabel, resourceBundle.getString("label.gost.imePrezime"));
        contentsPanel.add(imePrezimeLabel, new GridConstraints(4, 0, 1, 2, 8, 0, 0, 0, null, null, null));
        final JTextField imePrezimeField = new JTextField();
        imeIPrezimeText = imePrezimeField;
        imePrezimeField.setEditable(true);
        contentsPanel.add(imePrezimeField, new GridConstraints(5, 0, 1, 2, 8, 1, 6, 0, null, null, null));
        final JButton gostBtn = new JButton();
        gostButton = gostBtn;
        gostBtn.setText("...");
        gostBtn.setVerticalAlignment(SwingConstants.BOTTOM);
        contentsPanel.add(gostBtn, new GridConstraints(5, 2, 1, 1, 0, 1, 1, 0, null, null, null));
        final JButton aranzmanBtn = new JButton();
        aranzmanButton = aranzmanBtn;
        aranzmanBtn.setText("...");
        aranzmanBtn.setVerticalAlignment(SwingConstants.BOTTOM);
        contentsPanel.add(aranzmanBtn, new GridConstraints(9, 2, 1, 1, 0, 1, 1, 0, null, null, null));
        final JTextField aranzmanSifraField = new JTextField();
        aranzmanSifraText = aranzmanSifraField;
        contentsPanel.add(aranzmanSifraField, new GridConstraints(9, 0, 1, 1, 8, 1, 0, 0, null, null, null));
        final JTextField aranzmanNazivField = new JTextField();
        aranzmanNazivText = aranzmanNazivField;
        aranzmanNazivField.setEditable(true);
        aranzmanNazivField.setFocusable(false);
        contentsPanel.add(aranzmanNazivField, new GridConstraints(9, 1, 1, 1, 8, 1, 6, 0, null, null, null));
        final JLabel popustLabel = new JLabel();
        stopaPopustaLabel = popustLabel;
        popustLabel.setText("Stopa popusta");
        contentsPanel.add(popustLabel, new GridConstraints(6, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        final JFormattedTextField popustField = new JFormattedTextField();
        stopaPopustaGostaTextField = popustField;
        popustField.setEnabled(false);
        contentsPanel.add(popustField, new GridConstraints(7, 0, 1, 1, 8, 1, 0, 0, null, new Dimension(100, -1), null));
        final JPanel greskaPanel = new JPanel();
        errorPanel = greskaPanel;
        greskaPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(greskaPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        final JLabel greskaLabel = new JLabel();
        final Font greskaLabelFont = getFont(null, -1, 16, greskaLabel.getFont());
        if (greskaLabelFont != null) greskaLabel.setFont(greskaLabelFont);
        greskaLabel.setForeground(new Color(-3407872));
        loadLabelText(greskaLabel, resourceBundle.getString("label.greskaUppercase"));
        greskaPanel.add(greskaLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        final JTextPane greskaPane = new JTextPane();
        errorMessageTextPane = greskaPane;
        greskaPane.setEditable(false);
        final Font greskaPaneFont = getFont(null, -1, 16, greskaPane.getFont());
        if (greskaPaneFont != null) greskaPane.setFont(greskaPaneFont);
        greskaPanel.add(greskaPane, new GridConstraints(0, 1, 1, 1, 0, 3, 6, 6, null, new Dimension(150, 50), null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return naplataPanel;
    }

    private Font getFont(String fontName, int style, int size, Font currentFont) {
        if (currentFont == null) return null;
        String resultName;
        if (fontName == null) {
            resultName = currentFont.getName();
        } else {
            final Font testFont = new Font(fontName, Font.PLAIN, 10);
            if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
                resultName = fontName;
            } else {
                resultName = currentFont.getName();
            }
        }
        return new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
    }

    /**
     * @noinspection ALL
     */
    private void loadLabelText(final JLabel component, final String text) {
        final StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
