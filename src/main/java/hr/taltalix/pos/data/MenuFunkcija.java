package hr.taltalix.pos.data;

/**
 * Menu button that runs a till function: sifra is the function's code (e.g. "NAPOMENA"), akcija
 * the action text stored with the button, parametar the function's menu parameter (e.g. a cjenik
 * sifra).
 */
public class MenuFunkcija extends MenuItem {

    private static final long serialVersionUID = 1L;

    private String sifra;

    private String akcija;

    private String parametar;

    public MenuFunkcija() {
    }

    public MenuFunkcija(final String sifra) {
        this.sifra = sifra;
    }

    public MenuFunkcija(final MenuFunkcija original) {
        super(original);
        this.sifra = original.sifra;
        this.akcija = original.akcija;
        this.parametar = original.parametar;
    }

    /**
     * Takes over everything of original except the id.
     */
    @Override
    public void copy(MenuItem original) {
        MenuFunkcija menuFunkcija = (MenuFunkcija) original;
        copyFrom(menuFunkcija);
        setMenuSloj(menuFunkcija.getMenuSloj());
        setMenuNaziv(menuFunkcija.getMenuNaziv());
        setNazivEn(menuFunkcija.getNazivEn());
        setNazivGe(menuFunkcija.getNazivGe());
        setImage(menuFunkcija.getImage());
        setVelicinaFonta(menuFunkcija.getVelicinaFonta());
        setDuljinaJednogRetka(menuFunkcija.getDuljinaJednogRetka());
        setFontBold(menuFunkcija.isFontBold());
        this.sifra = menuFunkcija.sifra;
        this.akcija = menuFunkcija.akcija;
        this.parametar = menuFunkcija.parametar;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public String getAkcija() {
        return akcija;
    }

    public void setAkcija(String akcija) {
        this.akcija = akcija;
    }

    public String getParametar() {
        return parametar;
    }

    public void setParametar(String parametar) {
        this.parametar = parametar;
    }
}
