package hr.taltalix.pos.data;

/**
 * The table (and chair) a bill is open on.
 */
public class StolRacuna extends BasicStol {

    private Long racunId;

    public StolRacuna(Long racunId, int broj, int stolica) {
        super(broj, stolica);
        this.racunId = racunId;
    }

    public Long getRacunId() {
        return racunId;
    }
}
