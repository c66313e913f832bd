package hr.taltalix.pos.ui;

import hr.taltalix.common.ui.table.DynamicTableModel;

import java.util.Collection;

/**
 * Popis stavki narudzbe gosta (PSO): isti prikaz kao popis stavaka racuna, retke daje
 * ObjectToRow za stavke narudzbe.
 */
public class PopisStavakaNarudzbeGosta<T> extends PopisStavakaRacuna<T> {

	private static final long serialVersionUID = 1L;

	public PopisStavakaNarudzbeGosta(DynamicTableModel.ObjectToRow<T> objectToRow, Collection<T> stavke) {
		super(objectToRow, stavke);
	}
}
