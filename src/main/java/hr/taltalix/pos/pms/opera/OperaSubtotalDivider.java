/*
 * Declares what an Opera subtotal divider offers over receipt items (Stavka): checking them,
 * building subtotals and a SubtotalsMap for a share, splitting them across payments by a ratio,
 * reading subtotals back from payment details, filling an OperaPMSPostRequest and printing them as
 * text. Only the print overload has a body here: the one-argument form passes a line width of 32
 * to the two-argument form, which an implementation must supply.
 */
package hr.taltalix.pos.pms.opera;

import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;

import java.math.BigDecimal;
import java.util.List;

public interface OperaSubtotalDivider {
	public void validateStavke(List<Stavka> stavke) throws PMSValidationException;
	public String getSubtotalsToString(List<Stavka> stavke, int lineSize) throws SubtotalException;
	/**
	 * The subtotals laid out for the narrow (60 mm, 32 characters) receipt.
	 */
	public default String getSubtotalsToString(List<Stavka> stavke) throws SubtotalException {
		return getSubtotalsToString(stavke, 32);
	}
	public SubtotalsMap createSubtotalsMap(List<Stavka> stavke, BigDecimal udio);
	public List<NaplataDataHolder> divideStavkePoSubtotalimaINaplati(List<Stavka> stavke, final BigDecimal divideRatio, List<NaplataDataHolder> naplate) throws SubtotalException;
	public Subtotals getSubtotalsFromDetaljiNaplate(List<DetaljNaplate> detaljiNaplate);
	public Subtotals divideStavkePoSubtotalimaZaJednuVrstuNaplate(List<Stavka> stavke) throws SubtotalException;
	public void divideStavkePoSubtotalima(OperaPMSPostRequest operaPMSPostRequest, List<Stavka> stavke) throws SubtotalException;
	public boolean needToCreateSubtotals(List<NaplataRacuna> naplataRacuna, Racun racun);
}
