/*
 * Holds the item sifra and its parameter for a menu button, together with the button settings it
 * shares with MenuItem, and copies them either into a new instance through the copy constructor or
 * into an existing one through copy.
 */
package hr.taltalix.pos.data;

/**
 * A menu button that puts an item (by its sifra) on the bill; parametar is handed on with it.
 */
public class MenuArtikal extends MenuItem {

    private static final long serialVersionUID = 1L;

    private String artikalSifra;

    private String parametar;

    public MenuArtikal() {
    }

    public MenuArtikal(final MenuArtikal original) {
        super(original);
        this.artikalSifra = original.artikalSifra;
        this.parametar = original.parametar;
    }

    @Override
    public void copy(MenuItem original) {
        // Throws ClassCastException when original is any other kind of MenuItem, such as a
        // MenuFunkcija.
        MenuArtikal menuArtikal = (MenuArtikal) original;
        copyFrom(menuArtikal);
        // After copyFrom, the layer, names, image and font settings are set one by one.
        setMenuSloj(menuArtikal.getMenuSloj());
        setMenuNaziv(menuArtikal.getMenuNaziv());
        setNazivEn(menuArtikal.getNazivEn());
        setNazivGe(menuArtikal.getNazivGe());
        setImage(menuArtikal.getImage());
        setVelicinaFonta(menuArtikal.getVelicinaFonta());
        setDuljinaJednogRetka(menuArtikal.getDuljinaJednogRetka());
        setFontBold(menuArtikal.isFontBold());
        this.artikalSifra = menuArtikal.artikalSifra;
        this.parametar = menuArtikal.parametar;
    }

    public String getArtikalSifra() {
        return artikalSifra;
    }

    public void setArtikalSifra(String artikalSifra) {
        this.artikalSifra = artikalSifra;
    }

    public String getParametar() {
        return parametar;
    }

    public void setParametar(String parametar) {
        this.parametar = parametar;
    }
}
