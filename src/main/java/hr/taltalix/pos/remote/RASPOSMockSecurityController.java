/*
 * Implements PosSecurityController with fixed answers that need no server or database. login
 * compares the password with literal strings: it returns a new Konobar for one set, throws
 * AlreadyLoggedException for a second set and AuthorizationException for anything else.
 * getRacuniController builds a new anonymous RacuniController on every call; that controller keeps
 * no state. Each of its methods throws a RuntimeException, returns a constant (null, false, an
 * empty list or a new Cjenik), or does nothing. Because nothing is stored, no call order matters
 * and no setter changes what a later getter returns.
 */
package hr.taltalix.pos.remote;

import hr.taltalix.pos.AlreadyLoggedException;
import hr.taltalix.pos.AuthorizationException;
import hr.taltalix.pos.NoSubjectException;
import hr.taltalix.pos.PosSecurityController;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.MenuSloj;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunSNaplatom;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Slijed;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.invoice_preview.InvoicePreviewRacun;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.event.RacunListener;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.wellness.Rezervacija;

import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Has no fields, so one instance can serve any number of callers and every result depends only on
 * the arguments of that call.
 */
public class RASPOSMockSecurityController implements PosSecurityController {

    /**
     * Only exact string matches count, so "1" or "0001 " with a trailing space reach
     * AuthorizationException. The local flag is never read. A null password throws
     * NullPointerException from equals before any declared exception.
     */
    @Override
    public Konobar login(String lozinka, boolean local) throws AuthorizationException, AlreadyLoggedException {
        // Example: "0002" yields a Konobar built from "0002" and "Konobar: 0002". A new object is
        // made per call, so two logins with the same password give two separate instances.
        if(lozinka.equals("0001") || lozinka.equals("0002") || lozinka.equals("0003")) {
            return new Konobar(lozinka, "Konobar: "+lozinka);
        } else if(lozinka.equals("1111") || lozinka.equals("2222") || lozinka.equals("3333")) {
            throw new AlreadyLoggedException();
        }
        // Reached for every other input, including the empty string.
        throw new AuthorizationException();
    }

        /**
         * Throws a RuntimeException for any konobar, including null, so logging off after a
         * successful login fails instead of returning quietly. login keeps no session for this
         * method to clear.
         */
        @Override
    public void logoff(Konobar konobar) {
        throw new RuntimeException("Not implemented in RASPOSMockSecurityController");
    }

        /**
         * The konobar argument is ignored and the declared IllegalArgumentException is never
         * thrown. A new anonymous controller is built on every call, so references held by
         * different callers share nothing.
         */
        @Override
    public RacuniController getRacuniController(Konobar konobar) throws IllegalArgumentException {
        // The anonymous controller has no fields and does not capture konobar. Its methods fall
        // into four groups: those that throw a RuntimeException, getters that return a constant,
        // checks that answer false, and setters with empty bodies.
        return new RacuniController() {

            // getKasa and getKonobar both throw, so the Konobar returned by login cannot be read
            // back through this controller.
            @Override
            public Kasa getKasa() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public Konobar getKonobar() {
                throw new RuntimeException("Not implemented in RacController");
            }

            // Each Cjenik collection getter here throws. Only getCjenik further down returns a
            // value.
            @Override
            public Collection<Cjenik> getCjenici() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public Collection<Cjenik> getAktivniCjeniciKonobara() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public List<Cjenik> getDisabledCjenici() {
                throw new RuntimeException("Not implemented in RacController");
            }

            // Throws instead of answering false, so a caller that asks before calling createRacun
            // fails at the check, not at the action.
            @Override
            public boolean canCreateRacun(String guiType) {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public void createRacun(String guiType, Integer brojGostiju) throws UserException {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public BasicStol getStolFilter() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public void refreshRacun() {
                throw new RuntimeException("Not implemented in RacController");
            }

            // Both setRacun overloads throw, so there is never a current Racun. getRacun and every
            // navigation method below throw as well.
            @Override
            public void setRacun(Racun racun, boolean forceRefresh) {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public void setRacun(Integer redniBrojRacuna) {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public Racun getRacun() {
                throw new RuntimeException("Not implemented in RacController");
            }

            // The first, previous, next and last navigation methods and their is/get forms all
            // throw. isFirstRacun does not fall back to true when there are no racuni.
            @Override
            public boolean isFirstRacun() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public void firstRacun() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public Racun getPreviousRacun() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public void previousRacun() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public Racun getNextRacun() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public void nextRacun() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public Racun getLastRacun() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public boolean isLastRacun() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public void lastRacun() {
                throw new RuntimeException("Not implemented in RacController");
            }

            // Throws instead of answering true, so a caller cannot use it to detect an empty list.
            @Override
            public boolean isRacuniEmpty() {
                throw new RuntimeException("Not implemented in RacController");
            }

            // Declares NoSuchElementException but throws a plain RuntimeException for every input,
            // so a catch block for NoSuchElementException does not intercept it. The same holds
            // for the overload below.
            @Override
            public void setStavka(Stavka stavka) throws NoSuchElementException {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public void setStavka(Stavka stavka, boolean forceRefresh) throws NoSuchElementException {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public Collection<Stavka> getStavke() {
                throw new RuntimeException("Not implemented in RacController");
            }

            // Returns null, not an empty collection, so iterating the result directly throws
            // NullPointerException. getStavke above throws instead.
            @Override
            public Collection<Stavka> getStavkeRacuna(Racun racun) {
                return null;
            }

            // hasRacunStolice and containsNapojnica answer false for any arguments, including
            // null, without reading them.
            @Override
            public boolean hasRacunStolice(Racun racun) {
                return false;
            }

            @Override
            public boolean containsNapojnica(Racun racun, String sifra, Kasa kasa) {
                return false;
            }

            // isStavkeEmpty and getStavka() throw, while the overload taking an id returns null.
            @Override
            public boolean isStavkeEmpty() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public Stavka getStavka() {
                throw new RuntimeException("Not implemented in RacController");
            }

            // Returns null for every id, including null, so a caller cannot tell a found Stavka
            // from a miss.
            @Override
            public Stavka getStavka(Long id) {
                return null;
            }

            @Override
            public Date getDatum() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public List<Racun> getRacuni() {
                throw new RuntimeException("Not implemented in RacController");
            }

            // The comparator is never used; both sorted getters throw before it could be applied.
            @Override
            public List<Racun> getSortedRacuni(Comparator cmp) {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public List<RacunSNaplatom> getSortedRacuniSNaplatom(Comparator cmp) {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public List<Racun> getRacuniZaSpajanje() {
                throw new RuntimeException("Not implemented in RacController");
            }

            // Returns a new Cjenik built from "cj01" and "Cjenik 01" on each call, so two calls
            // give separate objects. setCjenik below throws, so this value can never change.
            @Override
            public Cjenik getCjenik() {
                return new Cjenik("cj01", "Cjenik 01");
            }

            @Override
            public Cjenik getDefaultCjenik() {
                throw new RuntimeException("Not implemented in RacController");
            }

            // Accepts and drops the argument, and getDefaultCjenik still throws afterwards.
            @Override
            public void setPostDefaultCjenik(Cjenik cjenik) {
            }

            @Override
            public boolean canSetCjenik() {
                throw new RuntimeException("Not implemented in RacController");
            }

            // Throws for every input, while setCjenikPrepaidForced below returns normally and
            // changes nothing. Callers therefore see success only on the forced path.
            @Override
            public void setCjenik(Cjenik cjenik, String guiType) throws UserException {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public void setCjenikPrepaidForced(Cjenik cjenik, String cardId, String guiType) throws UserException {

            }

            @Override
            public void decodeTextInput(String textInput, String guiType) throws UserException {
                throw new RuntimeException("Not implemented in RacController");
            }

            // Throws instead of answering false, like canAddArtikli further down.
            @Override
            public boolean canAddArtikal(String sifra, BigDecimal jm) {
                throw new RuntimeException("Not implemented in RacController");
            }

            // Returns Collections.emptyList() for any racunId, including null. That list is
            // immutable, so adding to it throws UnsupportedOperationException.
            @Override
            public List<NaplataDataHolder> getNaplataDataHolders(Long racunId) {
                return Collections.emptyList();
            }

            // All three addStavka forms and addStavke throw a RuntimeException, not the declared
            // UserException, so a catch block for UserException does not intercept them.
            @Override
            public void addStavka(String sifra, BigDecimal jm) throws UserException {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public void addStavkaByRealSifra(String sifra, BigDecimal jm) throws UserException {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public void addStavka(String sifra, BigDecimal jm, Integer raspodjelaKolicina) throws UserException {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public void addStavke(Map<String, BigDecimal> stavke) throws UserException {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public boolean canAddArtikli(Map<String, BigDecimal> stavke) {
                throw new RuntimeException("Not implemented in RacController");
            }

            // canStornoStavka and stornoStavka both throw, whatever the reason string, even when
            // it is null or empty.
            @Override
            public boolean canStornoStavka(String razlogStorna) {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public void stornoStavka(String razlogStorna) throws UserException {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public boolean canChangePopust() {
                throw new RuntimeException("Not implemented in RacController");
            }

            // Both refreshContext overloads throw, regardless of forceRefresh.
            @Override
            public void refreshContext() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public void refreshContext(boolean forceRefresh) {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public void setStolFilter(BasicStol stol) {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public void unsetStolFilter() {
                throw new RuntimeException("Not implemented in RacController");
            }

            // Each mode setter and its matching is-check throws, so no mode can be selected or
            // queried through this controller.
            @Override
            public void setOtvoreniRacuniMode() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public boolean isOtvoreniRacuniMode() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public void setZatvoreniRacuniMode() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public boolean isZatvoreniRacuniMode() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public void setStorniraniRacuniMode() {
                throw new RuntimeException("Not implemented in RacController");
            }

            // Throws for any racunId.
            @Override
            public void unosKomentara(Long racunId) {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public boolean isStorniraniRacuniMode() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public void setPonisteniRacuniMode() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public boolean isPonisteniRacuniMode() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public void setRacuniSvihKonobaraMode() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public boolean isRacuniSvihKonobaraMode() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public void setVlastitiRacuniMode() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public boolean isVlastitiRacuniMode() {
                throw new RuntimeException("Not implemented in RacController");
            }

            // Declares UserException but throws a RuntimeException.
            @Override
            public void prijava() throws UserException {
                throw new RuntimeException("Not implemented in RacController");
            }

            // setKolicina and getKolicina both throw, so no quantity is ever held.
            @Override
            public void setKolicina(BigDecimal kolicina) {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public BigDecimal getKolicina() {
                throw new RuntimeException("Not implemented in RacController");
            }

            // All three canExecuteFunkcija overloads throw for any sifra, reason or arguments.
            @Override
            public boolean canExecuteFunkcija(String sifra, String razlogStorna) {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public boolean canExecuteFunkcija(String sifra, String razlogStorna, String id) {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public boolean canExecuteFunkcija(String sifra, String razlogStorna, FunctionArguments arguments) {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public void executeFunkcija(String sifra, String razlogStorna) throws UserException {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public void executeFunkcija(String sifra, String razlogStorna, FunctionArguments arguments) throws UserException {
                throw new RuntimeException("Not implemented in RacController");
            }

            // Unlike the two overloads above, this one declares no UserException. All three throw
            // a RuntimeException, which needs no declaration.
            @Override
            public void executeFunkcija(String sifra, String razlogStorna, String id) {
                throw new RuntimeException("Not implemented in RacController");
            }

            // All three MenuSloj getters throw.
            @Override
            public Collection<MenuSloj> getMenuSlojevi() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public MenuSloj getStalniMenuSloj() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public MenuSloj getMaliStalniMenuSloj() {
                throw new RuntimeException("Not implemented in RacController");
            }

            // Throws before any reason is examined, and canStornoRacun below throws too, so
            // neither can gate the other.
            @Override
            public void stornoRacuna(String razlogStorna) throws UserException {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public boolean canStornoRacun() {
                throw new RuntimeException("Not implemented in RacController");
            }

            // Slijed getter and setter both throw, so no Slijed is ever current.
            @Override
            public Collection<? extends Slijed> getSlijedoveStavaka() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public Slijed getSlijed() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public void setSlijed(Slijed slijed) {
                throw new RuntimeException("Not implemented in RacController");
            }

            // Throws instead of returning a string, so an empty value is never produced.
            @Override
            public String getStanjeBlagajne() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public void setDatum(Date datum) {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public String getDefaultInputMode() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public Collection<Racun> getRacuniZaPromjenuNaplate() {
                throw new RuntimeException("Not implemented in RacController");
            }

            // Every listener method throws, so a listener can never be registered, and removal
            // fails as well.
            @Override
            public void unloadListeners() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public void addRacunListener(RacunListener racunListener) {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public void removeRacunListener(RacunListener racunListener) {
                throw new RuntimeException("Not implemented in RacController");
            }

            // Both combined emptiness checks throw, while isOtvoreniRacuniEmpty below returns
            // null.
            @Override
            public boolean isOtvoreniAndPonisteniRacuniEmpty() {
                throw new RuntimeException("Not implemented in RacController");
            }

            @Override
            public boolean isNaplaceniAndStorniraniRacuniEmpty() {
                throw new RuntimeException("Not implemented in RacController");
            }

            // Returns null, like the outer getKasaController, so chained calls on the result throw
            // NullPointerException.
            @Override
            public KasaController getKasaController() {
                return null;
            }

            // Throws for any index, including null.
            @Override
            public Racun getRacunZaPromjenuNaplate(Integer redniBrojRacuna) {
                throw new RuntimeException("Not implemented in RacController");
            }

            // Throws for any id.
            @Override
            public boolean hasCjenikVrsteNaplate(Long vrstaNaplateId) {
                throw new RuntimeException("Not implemented in RacController");
            }

            // Both service getters return null, so callers reaching for RacunService or
            // CjenikService must check the result.
            @Override
            public RacunService getRacunService() {
                return null;
            }

            @Override
            public CjenikService getCjenikService() {
                return null;
            }

            // addStavkaRezervacije, setCjenikByGasId and setRacunById accept any arguments and
            // return normally. The declared UserException is never thrown.
            @Override
            public void addStavkaRezervacije(Rezervacija rezervacija, String razlogStorna) throws UserException {

            }

            @Override
            public void setCjenikByGasId(long gasId, String razlogStorna) throws UserException {

            }

            @Override
            public void setRacunById(long id, boolean b) {

            }

            // Throws for any code, so permission checks through this method fail instead of
            // answering.
            @Override
            public boolean findCanDo(String code) {
                throw new RuntimeException("Not implemented in RacController");
            }

            // Throws before either argument is read.
            @Override
            public List<VrstaNaplate> getDozvoljeneVrsteNaplataZaFiskalizacijuNapojnice(Long cjenikId, VrstaNaplate naplataRacuna) {
                throw new RuntimeException("Not implemented in RacController");
            }

            // Throws for any table number, including zero or a negative value.
            @Override
            public List<Racun> getRacuniWithoutPrepaidAndForTable(int table) {
                throw new RuntimeException("Not implemented in RacController");
            }

            // Answers false for every date, including null, so any check of the working date
            // fails.
            @Override
            public boolean isDatumRadaValid(Date tempDate) {
                return false;
            }

            // Always false. setIgnorPrintNarudzbe below discards its value, so setting true and
            // then reading still yields false.
            @Override
            public boolean isIgnorPrintNarudzbe() {
                return false;
            }

            @Override
            public void setIgnorPrintNarudzbe(boolean value) {
            }

            // Returns a null Boolean. Unboxing it into a boolean, as in if
            // (isOtvoreniRacuniEmpty()), throws NullPointerException.
            @Override
            public Boolean isOtvoreniRacuniEmpty() {
                return null;
            }

            // Also returns a null Boolean, with the same unboxing risk as above.
            @Override
            public Boolean isDozvoljenRad() {
                return null;
            }

            // Returns null, not an empty collection.
            @Override
            public Collection<? extends Stavka> getPansionskeProizvode() {
                return null;
            }

            // Always false. The setter and refreshHoldModeFunctions below discard their flag.
            @Override
            public boolean isHoldIspisStavkeMode() {
                return false;
            }

            @Override
            public void setHoldIspisStavkeMode(boolean b) {
            }

            @Override
            public void refreshHoldModeFunctions(boolean b) {
            }

            // Answers false for any Racun and list, including null, without reading them.
            @Override
            public boolean isPotpisRequired(final Racun iRacun, final List<NaplataDataHolder> iRacunNaplatas) {
                return false;
            }

            // Discards the seat number, so setSelectedStolica(3) followed by getSelectedStolica()
            // yields null.
            @Override
            public void setSelectedStolica(Integer iStolica) {
            }

            @Override
            public Integer getSelectedStolica() {
                return null;
            }

            // Answers false without reading the array, so even a null array is accepted.
            @Override
            public boolean isRacunContainsTopliObrok(Racun iRacun, String[] iSifreProizvodaZaTopliObrok) {
                return false;
            }

            // Answers false for every input, so no Racun is sent to invoice preview through this
            // controller.
            @Override
            public boolean hasToBeSendToInvoicePreview(Racun iRacun, List<NaplataDataHolder> iRacunNaplatas) {
                return false;
            }

            // The value is dropped, and getInvoicePreviwRacun returns null whatever was set.
            @Override
            public void setInvoicePreviwRacun(InvoicePreviewRacun aInvoicePreviewRacun) {
            }

            @Override
            public InvoicePreviewRacun getInvoicePreviwRacun() {
                return null;
            }

            // The return type is written fully qualified because it is not imported above. The
            // method throws for any racun.
            @Override
            public hr.taltalix.pos.data.NarudzbaGosta getNarudzbaGosta(Racun racun) {
                throw new RuntimeException("Not implemented in RacController");
            }
        };
    }

        /**
         * Returns null, and so does the controller's own getKasaController.
         */
        @Override
    public KasaController getKasaController() {
        return null;
    }

        /**
         * Returns null for every input without comparing it to any value, unlike login. Callers
         * get neither a Konobar nor an exception and must check for null.
         */
        @Override
        public Konobar loginRemote(String lozinka, String password) throws AuthorizationException {
            return null;
        }

        /**
         * Returns null for any input; none of the three declared exceptions is ever thrown.
         */
        @Override
        public Konobar loginAsyncBySifra(String lozinka, String password) throws NoSubjectException, AuthorizationException,
            AlreadyLoggedException {
            return null;
        }

}
