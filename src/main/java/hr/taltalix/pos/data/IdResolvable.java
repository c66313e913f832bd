package hr.taltalix.pos.data;

/**
 * Objekt ciji se identifikator moze dohvatiti, npr. za upite koji traze id kase.
 */
public interface IdResolvable {

    Long getId();
}
