/*
 * Lets the user pick, in cascading order, a SmjestajniObjekt, a SmjestajnaJedinica and a
 * NaplataGost on the Orderman touch device, and exposes all three once canProceed holds. Each
 * field has a "." button that opens a lazily built OmanDeviceList. The unit and guest lists are
 * filled from the data services for the current kasa and today's date, after the user optionally
 * types a filter on an OmanKeyboard. Choosing an object clears unit and guest, choosing a unit
 * clears the guest, and choosing a guest sets the unit to that guest's own unit. The three
 * selected fields are the state shared by the list listeners, the upload methods, canProceed and
 * the public getters.
 */
package hr.taltalix.pos.orderman.ui;

import hr.taltalix.orderman.framework.DeviceListRenderer;
import hr.taltalix.orderman.framework.DeviceTouchScreen;
import hr.taltalix.orderman.framework.Entry;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.SimpleTextEntry;
import hr.taltalix.orderman.framework.event.OmanDeviceListCancelledEvent;
import hr.taltalix.orderman.framework.event.OmanDeviceListItemSelectedEvent;
import hr.taltalix.orderman.framework.event.OmanDeviceListListener;
import hr.taltalix.orderman.framework.event.OmanTouchEvent;
import hr.taltalix.orderman.framework.event.PressListener;
import hr.taltalix.orderman.framework.gui.OmanCommitTouchButton;
import hr.taltalix.orderman.framework.gui.OmanDeviceList;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.orderman.framework.gui.customcomponents.KeyboardCancelEvent;
import hr.taltalix.orderman.framework.gui.customcomponents.KeyboardCommitEvent;
import hr.taltalix.orderman.framework.gui.customcomponents.KeyboardListener;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanKeyboard;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanTextField;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataGost;
import hr.taltalix.pos.data.NaplataGostDataService;
import hr.taltalix.pos.data.SmjestajnaJedinica;
import hr.taltalix.pos.data.SmjestajnaJedinicaDataService;
import hr.taltalix.pos.data.SmjestajniObjekt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.ResourceBundle;

public abstract class VrstaNaplateGostFrame extends AbstractVrstaNaplateFrame
{
   /**
    * Title, labels and status messages all come from this one bundle; a missing key fails with a
    * MissingResourceException when the component using it is first built.
    */
   private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("bundles/AbstractVrstaNaplateFrame");
   private OmanTextField smjestajniObjektLabel;
   private OmanCommitTouchButton smjestajniObjektButton;
   private OmanTextField smjestajniObjektTextField;
   private OmanTextField smjestajnaJedinicaLabel;
   private OmanCommitTouchButton smjestajnaJedinicaButton;
   private OmanTextField smjestajnaJedinicaTextField;
   private OmanTextField gostLabel;
   private OmanTextField gostTextField;
   private OmanCommitTouchButton gostButton;

   /**
    * The three lists are created on the first call to their getters and are disposed in _dispose
    * only if they were ever created.
    */
   private OmanDeviceList<SmjestajniObjekt> smjestajniObjektiList;
   private OmanDeviceList<SmjestajnaJedinica> smjestajneJediniceList;
   private OmanDeviceList<NaplataGost> gostiList;

   private Kasa kasa;

   private NaplataGostDataService naplataGostDataService;
   private SmjestajnaJedinicaDataService smjestajnaJedinicaDataService;

   /**
    * Current selection, narrowed step by step; canProceed needs all three non-null, and each
    * listener that changes a higher level resets the levels below it.
    */
   private SmjestajniObjekt selectedSmjestajniObjekt;
   private SmjestajnaJedinica selectedSmjestajnaJedinica;
   private NaplataGost selectedGost;

   /**
    * The object passed in may be null, in which case the user must pick one before the unit or
    * guest buttons do anything. layoutComponents runs last because getSmjestajniObjektTextField
    * reads selectedSmjestajniObjekt to set its initial text.
    */
   public VrstaNaplateGostFrame(final OrdermanDevice orderman, final Kasa kasa,
         final NaplataGostDataService naplataGostDataService, final SmjestajniObjekt selectedSmjestajniObjekt,
         final SmjestajnaJedinicaDataService smjestajnaJedinicaDataService, final boolean showNextButton)
   {
      super(BUNDLE.getString("title.gost.naplata"), showNextButton);
      setOrderman(orderman);
      this.naplataGostDataService = naplataGostDataService;
      this.smjestajnaJedinicaDataService = smjestajnaJedinicaDataService;
      this.kasa = kasa;
      this.selectedSmjestajniObjekt = selectedSmjestajniObjekt;
      layoutComponents();
   }

   /**
    * Lays out three rows of label, then button with text field beside it. With y starting at 4:
    * first label at 4, button and field at 18, second label at 37, its button at 51, third label
    * at 70, its button at 84.
    */
   private void layoutComponents()
   {
      int y = 4;
      add(getSmjestajniObjektLabel(), 5, y);
      add(getSmjestajniObjektButton(), 5, y += 14);
      add(getSmjestajniObjektTextField(), 37, y);
      add(getSmjestajnaJedinicaLabel(), 5, y += 19);
      add(getSmjestajnaJedinicaButton(), 5, y += 14);
      add(getSmjestajnaJedinicaTextField(), 37, y);
      add(getGostLabel(), 5, y += 19);
      add(getGostButton(), 5, y += 14);
      add(getGostTextField(), 37, y);
      // The commit, cancel and optional next buttons share one row placed 16 units above the
      // bottom of the client area.
      y = getClientArea().height - 14 - 2;
      add(getCommitButton(), 5, y);
      add(getCancelButton(), 45, y);
      if (showNextButton)
      {
         add(getNextButton(), 115, y);
      }
   }

   /**
    * Fills the guest list for today and the current kasa. With a unit selected it queries by
    * object id and unit number and passes null where the filter would go. With only an object it
    * queries by object id and the typed filter. Without an object it loads an empty set. The
    * result is copied into a new ArrayList for setData, and upload then sends it to the device.
    */
   private void uploadGosti(final String filter)
   {
      Collection<NaplataGost> gosti;
      if (selectedSmjestajniObjekt != null)
      {
         if (selectedSmjestajnaJedinica != null)
         {
            gosti = naplataGostDataService
                  .findBySmjestajniObjektIdSmjestajnaJedinicaBrojAndDatum(Collections.<NaplataGost>emptyList(), kasa, selectedSmjestajniObjekt.getId(),
                        selectedSmjestajnaJedinica.getBroj(), new Date(), null);
         }
         else
         {
            gosti = naplataGostDataService
                  .findBySmjestajniObjektIdDatumAndFilter(Collections.<NaplataGost>emptyList(), kasa, selectedSmjestajniObjekt.getId(), new Date(), filter);
         }
      }
      else
      {
         gosti = new HashSet<NaplataGost>();
      }
      final OmanDeviceList<NaplataGost> list = getGostiList();
      list.setData(new ArrayList<NaplataGost>(gosti));
      list.upload();
   }

   /**
    * Same pattern as uploadGosti for units: object id, today's date and the typed filter when an
    * object is selected, otherwise an empty set so the list opens empty.
    */
   private void uploadSmjestajneJedinice(final String filter)
   {
      Collection<SmjestajnaJedinica> sj;
      if (selectedSmjestajniObjekt != null)
      {
         sj = smjestajnaJedinicaDataService
               .findByKasaSmjestajniObjektIdDatumAndFilter(kasa, selectedSmjestajniObjekt.getId(), new Date(), filter);
      }
      else
      {
         sj = new HashSet<SmjestajnaJedinica>();
      }
      final OmanDeviceList<SmjestajnaJedinica> list = getSmjestajneJediniceList();
      list.setData(new ArrayList<SmjestajnaJedinica>(sj));
      list.upload();
   }

   private OmanTextField getGostTextField()
   {
      if (gostTextField != null)
      {
         return gostTextField;
      }
      gostTextField = new OmanTextField("");
      return gostTextField;
   }

   /**
    * The guest button takes one of three paths: no object gives a message, no unit asks for a name
    * filter first, and a known unit loads its guests directly. Each path ends by calling
    * enableTouch so the frame accepts touches again.
    */
   private OmanCommitTouchButton getGostButton()
   {
      if (gostButton != null)
      {
         return gostButton;
      }
      gostButton = new OmanCommitTouchButton(".");
      gostButton.addTouchListener(new PressListener()
      {
         @Override
         public void pressed(final OmanTouchEvent ev)
         {
            if (selectedSmjestajniObjekt == null)
            {
               OmanMessageBox.showMessage(orderman, BUNDLE.getString("message.odaberiteSO"));
               enableTouch();
               return;
            }
            // Without a unit the query spans the whole object, so the keyboard collects a filter
            // before anything is loaded.
            if (null == selectedSmjestajnaJedinica)
            {
               final OmanKeyboard keyboard = new OmanKeyboard();
               keyboard.setOrderman(orderman);
               keyboard.addKeyboardListener(new KeyboardListener()
               {
                  @Override
                  public void commit(final KeyboardCommitEvent ev)
                  {
                     // The keyboard is disposed before the touch screen is cleared. The loading
                     // message is printed, uploadGosti runs and blocks until the data is on the
                     // device, and then the frame is redrawn and touch re-enabled. The list is
                     // shown last so it appears over the frame.
                     keyboard.dispose();
                     final DeviceTouchScreen touchScreen = orderman.getTouchScreen();
                     touchScreen.clear();
                     touchScreen.print(
                           BUNDLE.getString("message.gost.ucitavam") + "," + '\r' + BUNDLE.getString("message.pricekajte"));
                     uploadGosti(ev.getCommitedString());
                     touchScreen.print(BUNDLE.getString("message.gotovSam"));
                     show();
                     enableTouch();
                     getGostiList().show();
                  }

                  @Override
                  public void cancel(final KeyboardCancelEvent ev)
                  {
                     // Cancelling the keyboard just redraws the frame; the guest list is neither
                     // loaded nor shown.
                     show();
                     enableTouch();
                  }
               });
               keyboard.show();
               return;
            }
            // A unit is already known, so all guests of that unit are loaded without a filter.
            final DeviceTouchScreen touchScreen = orderman.getTouchScreen();
            touchScreen.clear();
            touchScreen.print(BUNDLE.getString("message.gost.ucitavam") + "," + '\r' + BUNDLE.getString("message.pricekajte"));
            uploadGosti("");
            touchScreen.print(BUNDLE.getString("message.gotovSam"));
            show();
            enableTouch();
            getGostiList().show();
         }
      });
      return gostButton;
   }

   /**
    * The renderer and listener are attached once, on first creation; later calls return the same
    * list, whose data uploadGosti replaces.
    */
   private OmanDeviceList<NaplataGost> getGostiList()
   {
      if (gostiList != null)
      {
         return gostiList;
      }
      gostiList = new OmanDeviceList<NaplataGost>();
      gostiList.setOrderman(orderman);
      gostiList.setCaption(BUNDLE.getString("label.gosti"));
      gostiList.setFilename("GOST");
      gostiList.setDeviceListRenderer(new DeviceListRenderer<NaplataGost>()
      {
         @Override
         public Entry<NaplataGost> getEntryForRow(final int row)
         {
            return new SimpleTextEntry<NaplataGost>()
            {
               @Override
               public String getText(final NaplataGost gost)
               {
                  // Row text is built by createGostString and passed through translateString
                  // before display.
                  return OrdermanDevice.translateString(createGostString(gost));
               }
            };
         }
      });
      gostiList.addListListener(new OmanDeviceListListener<NaplataGost>()
      {
         @Override
         public void onListItemSelected(final OmanDeviceListItemSelectedEvent<NaplataGost> ev)
         {
            // Only the first selected item is used. The unit is taken from the guest, so a guest
            // found through a name filter also fills the unit field and satisfies canProceed.
            selectedGost = ev.getItems().get(0);
            setSelectedSmjestajnaJedinica(selectedGost.getGostSmjestajnaJedinica());
            // Text-field updates are bracketed by openDevice and closeDevice. gostTextField is
            // read directly, which relies on layoutComponents having created it.
            orderman.openDevice();
            gostTextField.setText(OrdermanDevice.translateString(selectedGost.getNaziv()));
            enableTouch();
            orderman.closeDevice();
         }

         @Override
         public void onListCancelled(final OmanDeviceListCancelledEvent<NaplataGost> ev)
         {
            enableTouch();
         }
      });
      return gostiList;
   }

   /**
    * Prefixes the guest name with the unit number and marks payers with " (P) ". For example, unit
    * "101" and a payer give "101 (P) " followed by the name, and a non-payer gives "101 " followed
    * by the name. The guest's unit must be non-null.
    */
   private String createGostString(final NaplataGost gost)
   {
      if (gost.isPlatitelj())
      {
         return gost.getGostSmjestajnaJedinica().getBroj() + " (P) " + gost.getNaziv();
      }
      else
      {
         return gost.getGostSmjestajnaJedinica().getBroj() + " " + gost.getNaziv();
      }
   }

   /**
    * Sets both the field and the visible text. sj must be non-null, and
    * smjestajnaJedinicaTextField must already exist, which holds once layoutComponents has run.
    */
   private void setSelectedSmjestajnaJedinica(final SmjestajnaJedinica sj)
   {
      selectedSmjestajnaJedinica = sj;
      smjestajnaJedinicaTextField.setText(sj.getBroj());
   }

   private OmanTextField getGostLabel()
   {
      if (gostLabel != null)
      {
         return gostLabel;
      }
      gostLabel = new OmanTextField(BUNDLE.getString("label.imePrezime"));
      return gostLabel;
   }

   @Override
   protected boolean canProceed()
   {
      // All three levels must be chosen; a guest alone is not enough if the unit was later cleared
      // by picking another object.
      return selectedSmjestajniObjekt != null && selectedSmjestajnaJedinica != null && selectedGost != null;
   }

   @Override
   protected String getUnableToProceedMessage()
   {
      return BUNDLE.getString("message.gost.potrebniPodaci");
   }

   private OmanTextField getSmjestajnaJedinicaTextField()
   {
      if (smjestajnaJedinicaTextField != null)
      {
         return smjestajnaJedinicaTextField;
      }
      smjestajnaJedinicaTextField = new OmanTextField("");
      return smjestajnaJedinicaTextField;
   }

   /**
    * Unlike the guest button, this one always asks for a filter first, and it refuses to open
    * without an object.
    */
   private OmanCommitTouchButton getSmjestajnaJedinicaButton()
   {
      if (smjestajnaJedinicaButton != null)
      {
         return smjestajnaJedinicaButton;
      }
      smjestajnaJedinicaButton = new OmanCommitTouchButton(".");
      smjestajnaJedinicaButton.addTouchListener(new PressListener()
      {
         @Override
         public void pressed(final OmanTouchEvent ev)
         {
            if (selectedSmjestajniObjekt == null)
            {
               OmanMessageBox.showMessage(orderman, BUNDLE.getString("message.odaberiteSO"));
               enableTouch();
               return;
            }
            // The keyboard's commit runs the same clear, print, upload, print, show and enable
            // sequence as the guest button before the unit list is shown.
            final OmanKeyboard keyboard = new OmanKeyboard();
            keyboard.setOrderman(orderman);
            keyboard.addKeyboardListener(new KeyboardListener()
            {
               @Override
               public void commit(final KeyboardCommitEvent ev)
               {
                  keyboard.dispose();
                  final DeviceTouchScreen touchScreen = orderman.getTouchScreen();
                  touchScreen.clear();
                  touchScreen
                        .print(BUNDLE.getString("message.sj.ucitavam") + "," + '\r' + BUNDLE.getString("message.pricekajte"));
                  uploadSmjestajneJedinice(ev.getCommitedString());
                  touchScreen.print(BUNDLE.getString("message.gotovSam"));
                  show();
                  enableTouch();
                  getSmjestajneJediniceList().show();
               }

               @Override
               public void cancel(final KeyboardCancelEvent ev)
               {
                  show();
                  enableTouch();
               }
            });
            keyboard.show();
         }
      });
      return smjestajnaJedinicaButton;
   }

   /**
    * Units are shown as number and description joined by "-"; unlike guest rows, this text is not
    * passed through translateString.
    */
   private OmanDeviceList<SmjestajnaJedinica> getSmjestajneJediniceList()
   {
      if (smjestajneJediniceList != null)
      {
         return smjestajneJediniceList;
      }
      smjestajneJediniceList = new OmanDeviceList<SmjestajnaJedinica>();
      smjestajneJediniceList.setOrderman(orderman);
      smjestajneJediniceList.setCaption(BUNDLE.getString("label.SJs"));
      smjestajneJediniceList.setFilename("SMJE");
      smjestajneJediniceList.setDeviceListRenderer(new DeviceListRenderer<SmjestajnaJedinica>()
      {
         @Override
         public Entry<SmjestajnaJedinica> getEntryForRow(final int row)
         {
            return new SimpleTextEntry<SmjestajnaJedinica>()
            {
               @Override
               public String getText(final SmjestajnaJedinica sj)
               {
                  return sj.getBroj() + "-" + sj.getOpis();
               }
            };
         }
      });
      smjestajneJediniceList.addListListener(new OmanDeviceListListener<SmjestajnaJedinica>()
      {
         @Override
         public void onListItemSelected(final OmanDeviceListItemSelectedEvent<SmjestajnaJedinica> ev)
         {
            // A new unit invalidates the old guest, who may belong to another unit, so the guest
            // selection and its text are cleared.
            setSelectedSmjestajnaJedinica(ev.getItems().get(0));
            selectedGost = null;
            orderman.openDevice();
            getGostTextField().setText("");
            enableTouch();
            orderman.closeDevice();
         }

         @Override
         public void onListCancelled(final OmanDeviceListCancelledEvent<SmjestajnaJedinica> ev)
         {
            enableTouch();
         }
      });
      return smjestajneJediniceList;
   }

   private OmanTextField getSmjestajnaJedinicaLabel()
   {
      if (smjestajnaJedinicaLabel != null)
      {
         return smjestajnaJedinicaLabel;
      }
      smjestajnaJedinicaLabel = new OmanTextField(BUNDLE.getString("label.SJ"));
      return smjestajnaJedinicaLabel;
   }

   private OmanTextField getSmjestajniObjektTextField()
   {
      if (smjestajniObjektTextField != null)
      {
         return smjestajniObjektTextField;
      }
      // The initial text is the object's sifra and naziv joined by a space, or empty when the
      // constructor got no object.
      smjestajniObjektTextField = new OmanTextField(selectedSmjestajniObjekt == null ? ""
            : OrdermanDevice.translateString(selectedSmjestajniObjekt.getSifra() + " " + selectedSmjestajniObjekt.getNaziv()));
      return smjestajniObjektTextField;
   }

   private OmanTextField getSmjestajniObjektLabel()
   {
      if (smjestajniObjektLabel != null)
      {
         return smjestajniObjektLabel;
      }
      smjestajniObjektLabel = new OmanTextField(BUNDLE.getString("label.SO"));
      return smjestajniObjektLabel;
   }

   /**
    * This button opens the object list directly, with no keyboard step and no upload step before
    * show.
    */
   private OmanCommitTouchButton getSmjestajniObjektButton()
   {
      if (smjestajniObjektButton != null)
      {
         return smjestajniObjektButton;
      }
      smjestajniObjektButton = new OmanCommitTouchButton(".");
      smjestajniObjektButton.addTouchListener(new PressListener()
      {
         @Override
         public void pressed(final OmanTouchEvent ev)
         {
            getSmjestajniObjektiList().show();
         }
      });
      return smjestajniObjektButton;
   }

   private OmanDeviceList<SmjestajniObjekt> getSmjestajniObjektiList()
   {
      if (smjestajniObjektiList != null)
      {
         return smjestajniObjektiList;
      }
      smjestajniObjektiList = new OmanDeviceList<SmjestajniObjekt>();
      smjestajniObjektiList.setOrderman(orderman);
      smjestajniObjektiList.setCaption(BUNDLE.getString("label.SOs"));
      smjestajniObjektiList.setFilename("SMOB");
      smjestajniObjektiList.addListListener(new OmanDeviceListListener<SmjestajniObjekt>()
      {
         @Override
         public void onListItemSelected(final OmanDeviceListItemSelectedEvent<SmjestajniObjekt> ev)
         {
            // Picking an object resets unit and guest, both in state and on screen, since they
            // were chosen within the previous object.
            selectedSmjestajniObjekt = ev.getItems().get(0);
            smjestajniObjektTextField
                  .setText(OrdermanDevice.translateString(selectedSmjestajniObjekt.getSifra() + " " + selectedSmjestajniObjekt.getNaziv()));
            selectedSmjestajnaJedinica = null;
            selectedGost = null;
            orderman.openDevice();
            getSmjestajnaJedinicaTextField().setText("");
            getGostTextField().setText("");
            enableTouch();
            orderman.closeDevice();
         }

         @Override
         public void onListCancelled(final OmanDeviceListCancelledEvent<SmjestajniObjekt> ev)
         {
            enableTouch();
         }
      });
      return smjestajniObjektiList;
   }

   /**
    * The superclass is disposed first. Each list is then disposed only if its lazy getter ever
    * created it, so unused lists are never built here.
    */
   @Override
   protected void _dispose()
   {
      super._dispose();
      if (smjestajniObjektiList != null)
      {
         smjestajniObjektiList.dispose();
      }
      if (smjestajneJediniceList != null)
      {
         smjestajneJediniceList.dispose();
      }
      if (gostiList != null)
      {
         gostiList.dispose();
      }
   }

   /**
    * These getters are read by callers once the user proceeds; each may be null if the frame was
    * left before that level was chosen.
    */
   public SmjestajniObjekt getSelectedSmjestajniObjekt()
   {
      return selectedSmjestajniObjekt;
   }

   public SmjestajnaJedinica getSelectedSmjestajnaJedinica()
   {
      return selectedSmjestajnaJedinica;
   }

   public NaplataGost getSelectedGost()
   {
      return selectedGost;
   }

   /**
    * Going back only re-enables touch; all three selections and their texts are kept as they were.
    */
   @Override
   protected void back()
   {
      enableTouch();
   }
}
