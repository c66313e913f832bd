package hr.taltalix.pos.data;

/**
 * Tehnoloska grupa jedne stavke racuna (npr. za ispis nebonirane narudzbe po grupama).
 * Konstruktor odgovara HQL obliku "select new TehnoloskaGrupaStavke(s.id, s.tehnoloskaGrupa)".
 */
public class TehnoloskaGrupaStavke {

    private final Long idStavke;
    private final String tehnoloskaGrupa;

    public TehnoloskaGrupaStavke(Long idStavke, String tehnoloskaGrupa) {
        this.idStavke = idStavke;
        this.tehnoloskaGrupa = tehnoloskaGrupa;
    }

    public Long getIdStavke() {
        return idStavke;
    }

    public String getTehnoloskaGrupa() {
        return tehnoloskaGrupa;
    }
}
