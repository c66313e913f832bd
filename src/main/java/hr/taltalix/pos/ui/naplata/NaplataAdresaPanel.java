package hr.taltalix.pos.ui.naplata;

import static hr.taltalix.common.ExceptionUtils.wrap;
import static hr.taltalix.common.utilities.UtilitiesText.isNullOrEmpty;
import static hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog.createMessageForDialog;
import static hr.taltalix.pos.data.DetaljiNaplateEnum.*;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import hr.taltalix.common.ui.DocumentAdapter;
import hr.taltalix.common.utilities.Utilities;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.paycardplugin.model.PaycardProvjeraProcessor;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.plaf.touchscreen.UtilitiesInput;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Aranzman;
import hr.taltalix.pos.data.AranzmanDataService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataAdresa;
import hr.taltalix.pos.data.NaplataAdresaDataService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.OrganizacijskaJedinicaDataService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.ui.listpanel.FilterAdreseListPanel;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class NaplataAdresaPanel extends DetaljiNaplatePanel {
	private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("NaplataPanel");

	private JTextField txtAdresaRBR;
	private JTextField txtAdresaNaziv;
	private Long adresaID=null;
	private String adresaRegija=null;
	private String adresaUlica=null;
	private String adresaMjesto=null;
	private JButton btnList;
	private JPanel naplataPanel;
	private JPanel naplataContentsPanel;
	private NaplataAdresaDataService naplataAdresaDataService;
	private JTextField organizacijskaJedinicaNazivText;
	private JTextField organizacijskaJedinicaSifraText;
	private JButton organizacijskaJedinicaButton;
	private JTextField aranzmanSifraText;
	private JTextField aranzmanNazivText;
	private JButton aranzmanButton;
	private JPanel errorPanel;
	private JTextPane errorMessageTextPane;
	private boolean touchScreen;
	private Double[] listObjektiColumnWeights;
	private OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService;
	private AranzmanDataService aranzmanDataService;
	private PaycardProvjeraProcessor paycardProvjeraProcessor;

	private Aranzman aranzman;

	private NaplataAdresa npCardAdresaOwner;

	public NaplataAdresaPanel(KagApplication application, Kasa kasa, NaplataPanel naplataPanel, VrstaNaplate vrstaNaplate, NaplataRacuna naplataRacuna, Racun racun,
	                          Boolean hasMishConnection, Boolean isDrugaNaplata, BigDecimal iznosNaplate) {
		super(application, kasa, naplataPanel, vrstaNaplate, naplataRacuna, racun, hasMishConnection);
		$$$setupUI$$$();


		adresaID=null;
		adresaRegija=null;
		adresaUlica=null;
		adresaMjesto=null;

		this.naplataAdresaDataService = (NaplataAdresaDataService) application.getBean("naplataAdresaDataService");
		this.organizacijskaJedinicaDataService=(OrganizacijskaJedinicaDataService) application.getBean("organizacijskaJedinicaDataService");
		this.aranzmanDataService = (AranzmanDataService)  application.getBean("aranzmanDataService");
		this.paycardProvjeraProcessor = (PaycardProvjeraProcessor) application.getBean("provjeraPaycardaProcessor");

		this.racun = racun;

		loadProperties();
		showAdresaPanel();
		initialize();
		layoutDetaljiPanel();
		setDefaults();
		localizePanel(naplataContentsPanel, BUNDLE);
	}

	private void loadProperties() {
		Preferences preferences = UtilitiesConfiguration.getClassPreferences(KagApplication.class);
		touchScreen= preferences.getBoolean("touchscreen.present", true);

		preferences = UtilitiesConfiguration.getClassPreferences(getClass());
		listObjektiColumnWeights=new Double [] {preferences.getDouble("list.objekti.weight.0", 0.3), preferences.getDouble("list.objekti.weight.1", 0.7)};
	}

	private void showAdresaPanel() {
		if (this.mishConnection){
			errorPanel.setVisible(false);
			naplataContentsPanel.setVisible(true);
		} else {
			errorPanel.setVisible(true);
			errorMessageTextPane.setText(BUNDLE.getString("message.nijeMoguceUspostavitiVezuPremaMish"));
			naplataContentsPanel.setVisible(false);
		}
	}

	private void setDefaults() {
		if(setDefaultsNpCard()) return;

		if (!mishConnection){
			//nema se gdje uzeti nista vise
			return;
		}

		OrganizacijskaJedinica organizacijskaJedinica = organizacijskaJedinicaDataService.findByCode(kasa.getDefaultOrganizacijskaJedinica());
		populateOrganizacijskaJedinicaData(organizacijskaJedinica);
	}

	private boolean setDefaultsNpCard() {
		if (null == racun.getNacinPotrosnjeCard()) {
			return false;
		}
		return prepareNpCardOwnerData(racun);
	}

	private boolean prepareNpCardOwnerData(Racun racun) {
		if (!mishConnection) {
			return false;
		}
		PayCard payCard = getPayCardData(racun);
		String cvorVlasnikaKartice = payCard.getCvorVlasnikaKartice();
		String cvor = payCard.getCvor();
		String ojSifra = Objects.equals(cvor, cvorVlasnikaKartice) ? payCard.getKrKarticeSifra() : kasa.getDefaultOrganizacijskaJedinica();
		OrganizacijskaJedinica organizacijskaJedinica = organizacijskaJedinicaDataService.findByCode(ojSifra);
		if(null==organizacijskaJedinica) return false;
		NaplataAdresa naplataAdresa = naplataAdresaDataService.findNaplataAdresaById(payCard.getCvor(), payCard.getAdresaId());
		if(null==naplataAdresa) return false;
		populateNpCardAdresaData(naplataAdresa, organizacijskaJedinica);
		return true;
	}

	private PayCard getPayCardData(Racun racun) {
		paycardProvjeraProcessor.setCardNumber(racun.getNacinPotrosnjeCard());
		paycardProvjeraProcessor.setKasa(kasa);
		paycardProvjeraProcessor.finish();
		return paycardProvjeraProcessor.getPaycard();
	}

	private void populateNpCardAdresaData(NaplataAdresa naplataAdresa, OrganizacijskaJedinica organizacijskaJedinica) {
		txtAdresaRBR.setText(naplataAdresa.getRbr());
		txtAdresaRBR.setEnabled(false);
		txtAdresaNaziv.setText(naplataAdresa.getNaziv());
		populateOrganizacijskaJedinicaData(organizacijskaJedinica);
		organizacijskaJedinicaSifraText.setEnabled(false);
		organizacijskaJedinicaButton.setEnabled(false);
		this.adresaID = naplataAdresa.getId();
		this.adresaRegija = naplataAdresa.getRegija();
		this.adresaMjesto = naplataAdresa.getMjesto();
		this.adresaUlica = naplataAdresa.getUlica();
		npCardAdresaOwner = naplataAdresa;
	}

	private void populateOrganizacijskaJedinicaData(OrganizacijskaJedinica organizacijskaJedinica) {
		if(null==organizacijskaJedinica) return;
		organizacijskaJedinicaSifraText.setText(organizacijskaJedinica.getSifra());
		organizacijskaJedinicaNazivText.setText(organizacijskaJedinica.getNaziv());
	}

	private void initialize() {
		setOrganizacijskaJedinicaSifraText();
		setOrganizacijskaJedinicaNazivText();
		setOrganizacijskaJedinicaButton();

		setTxtAdresaRBR();
		setTxtPoduzece();
		setBtnList();

		setAranzmanSifraText();
		setAranzmanNazivText();
		setAranzmanButton();
	}

	private void setTxtPoduzece() {
		setLookAndFeel(txtAdresaNaziv);
	}

	private void setOrganizacijskaJedinicaNazivText() {
		setLookAndFeel(organizacijskaJedinicaNazivText);
	}

	private void setOrganizacijskaJedinicaSifraText() {
		setLookAndFeel(organizacijskaJedinicaSifraText);
		Dimension preferredSize=organizacijskaJedinicaSifraText.getPreferredSize();
		preferredSize.width=120;
		organizacijskaJedinicaSifraText.setPreferredSize(preferredSize);
		organizacijskaJedinicaSifraText.getDocument().addDocumentListener(new DocumentAdapter() {
					@Override
					public void textChange(DocumentEvent e) {
						organizacijskaJedinicaNazivText.setText("");
						resetAdresaFields();
					}
				}
		);
		organizacijskaJedinicaSifraText.addFocusListener(Utilities.SELECT_ON_FOCUS_LISTENER);
		UtilitiesInput.showKeyboardOnClick(organizacijskaJedinicaSifraText);
	}

	private void resetAdresaFields() {
		if (racun.isNacinPotrosnjeCardSet()){
			return;
		}
		txtAdresaRBR.setText("");
		txtAdresaNaziv.setText("");
		adresaID=null;
		adresaRegija=null;
		adresaUlica=null;
		adresaMjesto=null;
	}

	private void setOrganizacijskaJedinicaButton() {
		setLookAndFeel(organizacijskaJedinicaButton);
		organizacijskaJedinicaButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						List<OrganizacijskaJedinica> organizacijskaJedinicaList;
						try {
							organizacijskaJedinicaList = getOrganizacijskeJedinice();
							if (organizacijskaJedinicaList.size()==1){
								napuniDetaljeOrganizacijskeJedinice(organizacijskaJedinicaList.get(0));
								return;
							}
						} catch (ServiceException e1) {
							throw wrap(e1);
						}
						ListPanelModel<OrganizacijskaJedinica> listPanelModel =
								new NaplataGostOrganizacijskaJedinicaListPanelModelImpl(organizacijskaJedinicaList);
						PosListPanel lista = new PosListPanel<OrganizacijskaJedinica>(listPanelModel, touchScreen);
						lista.addSelectObjectListener(new SelectObjectListener() {
							public void onObjectSelected(SelectObjectEvent e) {
								OrganizacijskaJedinica organizacijskaJedinica = (OrganizacijskaJedinica) e.getSelectedObject();
								organizacijskaJedinicaSifraText.setText(organizacijskaJedinica.getSifra());
								organizacijskaJedinicaNazivText.setText(organizacijskaJedinica.getNaziv());
							}

							public void onSelectCancelled(SelectObjectEvent e) {
							}
						});
						lista.setColumnWeights(listObjektiColumnWeights);
						lista.showDialog(BUNDLE.getString("label.izborOJ"), UtilitiesConfiguration.getClassPreferences(KagApplication.class).getBoolean("touchscreen.present", true));
					}
				}
		);
	}

	private void napuniDetaljeOrganizacijskeJedinice(OrganizacijskaJedinica organizacijskaJedinica) {
		organizacijskaJedinicaSifraText.setText(organizacijskaJedinica.getSifra());
		organizacijskaJedinicaNazivText.setText(organizacijskaJedinica.getNaziv());
	}

	private List<OrganizacijskaJedinica> getOrganizacijskeJedinice() {
		String organizacijskaJedinicaSiifra = organizacijskaJedinicaSifraText.getText();
		if (!isNullOrEmpty(organizacijskaJedinicaSiifra)) {
			return organizacijskaJedinicaDataService.findByFilter(organizacijskaJedinicaSiifra);
		}
		return organizacijskaJedinicaDataService.findAll();
	}

	private void setTxtAdresaRBR() {
		setLookAndFeel(txtAdresaRBR);
		Dimension preferredSize=txtAdresaRBR.getPreferredSize();
		preferredSize.width=120;
		txtAdresaRBR.setPreferredSize(preferredSize);
		txtAdresaRBR.getDocument().addDocumentListener(
				new DocumentAdapter() {
					@Override
					public void textChange(DocumentEvent e) {
						txtAdresaNaziv.setText("");
						adresaID=null;
						adresaRegija=null;
						adresaUlica=null;
						adresaMjesto=null;
					}
				}
		);
		txtAdresaRBR.addFocusListener(Utilities.SELECT_ON_FOCUS_LISTENER);
		UtilitiesInput.showKeyboardOnClick(txtAdresaRBR);
	}

	private void setBtnList() {
		setLookAndFeel(btnList);
		btnList.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						List<NaplataAdresa> allAdresa;
						OrganizacijskaJedinica oj;
						try {
							if (null==getOrganizacijskaJedinica()) {
								createMessageForDialog(BUNDLE, "message.odaberiteSO");
								return;
							}
							oj = organizacijskaJedinicaDataService.findByCode(organizacijskaJedinicaSifraText.getText());
							if (null == oj || txtAdresaRBR.getText().length() < application.getFilterNumber()) {
								allAdresa = new ArrayList<>(0);
							} else {
								allAdresa = naplataAdresaDataService.findNaplataAdresaByOrganizacijskaJedinicaIdAndFilter(new LinkedList<NaplataAdresa>(), oj.getId(), txtAdresaRBR.getText());
							}
						} catch (ServiceException e1) {
							throw wrap(e1);
						}

						if (allAdresa.size() != 1) {
							final FilterAdreseListPanel listPanel = new FilterAdreseListPanel(naplataAdresaDataService, application.getFilterNumber(), allAdresa, touchScreen, oj.getId());
							listPanel.setVisible(true);
							listPanel.getTable().getSelectionModel().addListSelectionListener(
									new ListSelectionListener() {

										@Override
										public void valueChanged(ListSelectionEvent e) {
											fillDeatils(listPanel.getCommittedObject());
										}
									}
							);
							listPanel.showDialog(UtilitiesSwing.getFrameForComponent(naplataPanel), BUNDLE.getString("label.adresa.izbor"));

						} else {
							fillDeatils(allAdresa.get(0));
						}

					}

				}
		);
	}

	private void fillDeatils(NaplataAdresa naplataAdresa) {
		txtAdresaRBR.setText(naplataAdresa.getRbr());
		txtAdresaNaziv.setText(naplataAdresa.getNaziv());
		this.adresaID=naplataAdresa.getId();
		this.adresaRegija = naplataAdresa.getRegija();
		this.adresaMjesto= naplataAdresa.getMjesto();
		this.adresaUlica=naplataAdresa.getUlica();
	}

	private OrganizacijskaJedinica getOrganizacijskaJedinica() {
		try {
			return organizacijskaJedinicaDataService.findByCode(organizacijskaJedinicaSifraText.getText());
		} catch (ServiceException e) {
			throw wrap(e);
		}
	}

	private void setAranzmanSifraText() {
		setLookAndFeel(aranzmanSifraText);
		Dimension preferredSize=aranzmanSifraText.getPreferredSize();
		preferredSize.width=120;
		aranzmanSifraText.setPreferredSize(preferredSize);
		aranzmanSifraText.getDocument().addDocumentListener(
				new DocumentAdapter() {
					@Override
					public void textChange(DocumentEvent e) {
						aranzman=null;
						aranzmanNazivText.setText("");
					}
				}
		);
		aranzmanSifraText.addFocusListener(Utilities.SELECT_ON_FOCUS_LISTENER);
		UtilitiesInput.showKeyboardOnClick(aranzmanSifraText);
	}

	private void setAranzmanButton() {
		setLookAndFeel(aranzmanButton);
		aranzmanButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						List<Aranzman> aranzmani;
						try {
							aranzmani = aranzmanDataService.findByFilter(aranzmanSifraText.getText());
						} catch (Exception e1) {
							TouchscreenOptionDialog.showErrorDialog(e1);
							return;
						}
						ListPanelModel<Aranzman> listPanelModel =
								new AranzmanListPanelModelImpl(aranzmani);
						PosListPanel lista = new PosListPanel<Aranzman>(listPanelModel, touchScreen);
						lista.addSelectObjectListener(new SelectObjectListener() {
							public void onObjectSelected(SelectObjectEvent e) {
								Aranzman aranzman = (Aranzman) e.getSelectedObject();
								if(null!=aranzman) {
									aranzmanSifraText.setText(aranzman.getSifra());
									aranzmanNazivText.setText(aranzman.getNaziv());
								}
								NaplataAdresaPanel.this.aranzman=aranzman;
							}

							public void onSelectCancelled(SelectObjectEvent e) {
							}
						});
						lista.setColumnWeights(listObjektiColumnWeights);
						lista.showDialog(BUNDLE.getString("label.aranzman.izbor"), UtilitiesConfiguration.getClassPreferences(KagApplication.class).getBoolean("touchscreen.present", true));
					}
				}
		);
	}

	private void setAranzmanNazivText() {
		setLookAndFeel(aranzmanNazivText);
	}
	@Override
	public void collectDetaljiNaplate() {
		OrganizacijskaJedinica organizacijskaJedinica = getOrganizacijskaJedinica();
		naplataRacuna.removeDetalj(ORGANIZACIJSKA_JEDINICA_ID.getName());
		naplataRacuna.addDetalj(new DetaljNaplate(ORGANIZACIJSKA_JEDINICA_ID.getName(), String.valueOf(organizacijskaJedinica.getId())));
		naplataRacuna.removeDetalj(ORGANIZACIJSKA_JEDINICA_SIFRA.getName());
		naplataRacuna.addDetalj(new DetaljNaplate(ORGANIZACIJSKA_JEDINICA_SIFRA.getName(), organizacijskaJedinica.getSifra()));
		naplataRacuna.removeDetalj(ORGANIZACIJSKA_JEDINICA_NAZIV.getName());
		naplataRacuna.addDetalj(new DetaljNaplate(ORGANIZACIJSKA_JEDINICA_NAZIV.getName(), organizacijskaJedinica.getNaziv()));
		naplataRacuna.removeDetalj(PKA_RACUN_OJ_SIFRA.getName());
		naplataRacuna.addDetalj(new DetaljNaplate(PKA_RACUN_OJ_SIFRA.getName(), organizacijskaJedinica.getSifra()));
		naplataRacuna.removeDetalj(PKA_RACUN_OJ_ID.getName());
		naplataRacuna.addDetalj(new DetaljNaplate(PKA_RACUN_OJ_ID.getName(), String.valueOf(organizacijskaJedinica.getId())));

		naplataRacuna.removeDetalj(SMJESTAJNI_OBJEKT_ID.getName());
		naplataRacuna.removeDetalj(SMJESTAJNI_OBJEKT_SIFRA.getName());
		naplataRacuna.removeDetalj(SMJESTAJNI_OBJEKT_NAZIV.getName());

		naplataRacuna.removeDetalj(ADRESA_RBR.getName());
		final String rbr = txtAdresaRBR.getText();
		naplataRacuna.addDetalj(new DetaljNaplate(ADRESA_RBR.getName(), rbr));
		naplataRacuna.removeDetalj(ADRESA_NAZIV.getName());
		naplataRacuna.addDetalj(new DetaljNaplate(ADRESA_NAZIV.getName(), txtAdresaNaziv.getText()));
		naplataRacuna.removeDetalj(ADRESA_ID.getName());
		naplataRacuna.addDetalj(new DetaljNaplate(ADRESA_ID.getName(), String.valueOf(adresaID)));
		naplataRacuna.removeDetalj(ADRESA_REGIJA.getName());
		if (null != adresaRegija) {
			naplataRacuna.addDetalj(new DetaljNaplate(ADRESA_REGIJA.getName(), adresaRegija));
		}
		naplataRacuna.removeDetalj(ADRESA_ULICA.getName());
		if (null != adresaUlica) {
			naplataRacuna.addDetalj(new DetaljNaplate(ADRESA_ULICA.getName(), adresaUlica));
		}
		naplataRacuna.removeDetalj(ADRESA_MJESTO.getName());
		if (null != adresaMjesto) {
			naplataRacuna.addDetalj(new DetaljNaplate(ADRESA_MJESTO.getName(), adresaMjesto));
		}

		naplataRacuna.removeDetalj(ARANZMAN_ID.getName());
		naplataRacuna.removeDetalj(ARANZMAN_SIFRA.getName());
		naplataRacuna.removeDetalj(ARANZMAN_NAZIV.getName());
		if (null != aranzman) {
			naplataRacuna.addDetalj(new DetaljNaplate(ARANZMAN_ID.getName(), String.valueOf(aranzman.getId())));
			naplataRacuna.addDetalj(new DetaljNaplate(ARANZMAN_SIFRA.getName(), aranzman.getSifra()));
			naplataRacuna.addDetalj(new DetaljNaplate(ARANZMAN_NAZIV.getName(), aranzman.getNaziv()));
		}

		naplataRacuna.removeDetalj(KUPAC_NAZIV.getName());
		if (null != rbr && !"".equals(rbr.trim())) {
			naplataRacuna.addDetalj(new DetaljNaplate(KUPAC_NAZIV.getName(), rbr));
		}
		naplataRacuna.removeDetalj(KUPAC_ADRESA.getName());
		final String naziv = txtAdresaNaziv.getText();
		if (null != naziv && !"".equals(naziv.trim())) {
			naplataRacuna.addDetalj(new DetaljNaplate(KUPAC_ADRESA.getName(), naziv));
		}
		if (npCardAdresaOwner!=null) {
			racun.setNacinPotrosnjeCardOwner(npCardAdresaOwner.getRbr());
		}
	}

	@Override
	public boolean canFinish() {
		if (!mishConnection){
			return false;
		}
		OrganizacijskaJedinica organizacijskaJedinica;
		try {
			organizacijskaJedinica = getOrganizacijskaJedinica();
			return null!=organizacijskaJedinica && null!=adresaID;
		} catch (ServiceException e) {
			throw wrap(e);
		}
	}

	@Override
	public void tryToFix() {
		if(!isNullOrEmpty(txtAdresaRBR.getText())){
			btnList.doClick();
		}
	}

	@Override
	public void updatePanelFromDetail(BigDecimal iznosNaplate) {

	}

	@Override
	public void updatePanelFromDetail(VrstaNaplate drugaVrstaNaplate) {

	}

	@Override
	public void updatePanelFromDetail() {

	}

	@Override
	public void resetPanelFromDetails() {

	}

	@Override
	public void updateFromRoot() {

	}

	protected void layoutDetaljiPanel() {
		this.setLayout(new BorderLayout());
		this.add(naplataPanel);
	}

	/**
	 * Method generated by IntelliJ IDEA GUI Designer
	 * >>> IMPORTANT!! <<<
	 * DO NOT edit this method OR call it in your code!
	 *
	 * @noinspection ALL
	 */
	private void $$$setupUI$$$() {
		naplataPanel = new JPanel();
		naplataPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
		naplataContentsPanel = new JPanel();
		naplataContentsPanel.setLayout(new GridLayoutManager(6, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
		naplataPanel.add(naplataContentsPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		final JLabel label1 = new JLabel();
		this.$$$loadLabelText$$$(label1, ResourceBundle.getBundle("bundles/NaplataPanel").getString("label.partner"));
		naplataContentsPanel.add(label1, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final JLabel label2 = new JLabel();
		this.$$$loadLabelText$$$(label2, ResourceBundle.getBundle("bundles/NaplataPanel").getString("label.oj"));
		naplataContentsPanel.add(label2, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		organizacijskaJedinicaSifraText = new JTextField();
		naplataContentsPanel.add(organizacijskaJedinicaSifraText, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		organizacijskaJedinicaNazivText = new JTextField();
		organizacijskaJedinicaNazivText.setEditable(true);
		organizacijskaJedinicaNazivText.setEnabled(true);
		organizacijskaJedinicaNazivText.setFocusable(false);
		naplataContentsPanel.add(organizacijskaJedinicaNazivText, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		organizacijskaJedinicaButton = new JButton();
		organizacijskaJedinicaButton.setText("...");
		organizacijskaJedinicaButton.setVerticalAlignment(SwingConstants.CENTER);
		naplataContentsPanel.add(organizacijskaJedinicaButton, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		final JLabel label3 = new JLabel();
		this.$$$loadLabelText$$$(label3, ResourceBundle.getBundle("bundles/NaplataPanel").getString("label.aranzman"));
		naplataContentsPanel.add(label3, new GridConstraints(4, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		aranzmanSifraText = new JTextField();
		naplataContentsPanel.add(aranzmanSifraText, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		txtAdresaRBR = new JTextField();
		naplataContentsPanel.add(txtAdresaRBR, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		txtAdresaNaziv = new JTextField();
		txtAdresaNaziv.setFocusable(false);
		naplataContentsPanel.add(txtAdresaNaziv, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		btnList = new JButton();
		btnList.setText("...");
		naplataContentsPanel.add(btnList, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		aranzmanNazivText = new JTextField();
		aranzmanNazivText.setFocusable(false);
		naplataContentsPanel.add(aranzmanNazivText, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		aranzmanButton = new JButton();
		aranzmanButton.setText("...");
		naplataContentsPanel.add(aranzmanButton, new GridConstraints(5, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		errorPanel = new JPanel();
		errorPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
		naplataPanel.add(errorPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
		final JLabel label4 = new JLabel();
		Font label4Font = this.$$$getFont$$$(null, -1, 16, label4.getFont());
		if (label4Font != null) label4.setFont(label4Font);
		label4.setForeground(new Color(-3407872));
		this.$$$loadLabelText$$$(label4, ResourceBundle.getBundle("bundles/NaplataPanel").getString("label.greskaUppercase"));
		errorPanel.add(label4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		errorMessageTextPane = new JTextPane();
		errorMessageTextPane.setEditable(false);
		Font errorMessageTextPaneFont = this.$$$getFont$$$(null, -1, 16, errorMessageTextPane.getFont());
		if (errorMessageTextPaneFont != null) errorMessageTextPane.setFont(errorMessageTextPaneFont);
		errorPanel.add(errorMessageTextPane, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(150, 50), null));
	}

	/**
	 * @noinspection ALL
	 */
	public JComponent $$$getRootComponent$$$() {
		return naplataPanel;
	}

	/**
	 * @noinspection ALL
	 */
	private Font $$$getFont$$$(String fontName, int style, int size, Font currentFont) {
		if (currentFont == null) return null;
		String resultName;
		if (fontName == null) {
			resultName = currentFont.getName();
		} else {
			Font testFont = new Font(fontName, Font.PLAIN, 10);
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
	private void $$$loadLabelText$$$(JLabel component, String text) {
		StringBuffer result = new StringBuffer();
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
