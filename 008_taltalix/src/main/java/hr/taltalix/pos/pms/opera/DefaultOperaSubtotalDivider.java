/*
 * Sorts POS line items into twelve running subtotals for an Opera PMS post request, keyed by each
 * item's PDV rate, its PPOT rate and its bookkeeping group code. validateStavke walks the list and
 * throws on the first item whose rate and group combination has no subtotal, without summing
 * anything. calculateSubtotals dispatches each item by PDV rate to one of three helpers that add
 * its amount into a fresh Subtotals object. divideStavkePoSubtotalima stores that result on a
 * request, and getSubtotalsToString renders the nonzero subtotals as labelled text, two per line.
 */
package hr.taltalix.pos.pms.opera;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Stavka;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class DefaultOperaSubtotalDivider implements OperaSubtotalDivider {
    
	/**
	 * Bookkeeping group codes, compared with String.equals against each item's group, so matching
	 * is exact and case-sensitive.
	 */
	private static final String KG_HRANA = "HR";
    private static final String KG_PICE = "PI";
    private static final String KG_SPORT1 = "S1";
    private static final String KG_SPORT2 = "S2";
    private static final String KG_SPORT3 = "S3";
    private static final String KG_TRGOVINA = "TR";
    private static final String KG_OSTALO = "OS";
    
    /**
     * Rate constants carry scale 2 because BigDecimal.equals compares scale as well as value, and
     * incoming rates are rescaled to 2 before comparison.
     */
    private static final BigDecimal STOPA_PDV_25 = new BigDecimal(25).setScale(2, RoundingMode.HALF_UP);
    private static final BigDecimal STOPA_PDV_13 = new BigDecimal(13).setScale(2, RoundingMode.HALF_UP);
    private static final BigDecimal STOPA_PDV_5 = new BigDecimal(5).setScale(2, RoundingMode.HALF_UP);
    private static final BigDecimal STOPA_PPOT_0 = new BigDecimal(0).setScale(2, RoundingMode.HALF_UP);
    private static final BigDecimal ZERO = new BigDecimal(0);
    private static final BigDecimal STOPA_PPOT_3 = new BigDecimal(3).setScale(2, RoundingMode.HALF_UP);
    
	public static void main(String[] args) {
		
		BigDecimal big = new BigDecimal(0);
		
	}
    
    @Override
    public void validateStavke(List<Stavka> listaStavaka) throws PMSValidationException {
        // Accepts exactly the same rate and group combinations that calculateSubtotals sums, so a
        // list that passes here should not fail there on classification.
        if(listaStavaka == null || listaStavaka.size() == 0){
            throw new PMSValidationException("Ne postoje stavke za validaciju. Lista je null ili prazna.");
        }
        for(Stavka stavka : listaStavaka){
            // Rescaling with HALF_UP maps 25 or 25.0 to 25.00 and, for example, 12.999 to 13.00,
            // so near values still match the constants.
            BigDecimal stopaPdv = stavka.getStopaPdv().setScale(2, RoundingMode.HALF_UP);
            BigDecimal stopaPpot = stavka.getStopaPpot().setScale(2, RoundingMode.HALF_UP);
            String knjigovodstvenaGrupa = stavka.getKnjigovodstvenaGrupa();
            // Checked before any equals call on the group, which would otherwise fail on null.
            if(null == knjigovodstvenaGrupa){
            	throw new PMSValidationException("Stavka "+stavka.getNaziv()+" mora sadržavati grupu!");
            }
        	if (stopaPdv.equals(STOPA_PDV_13)) {
                if( stopaPpot.equals(STOPA_PPOT_0) || stopaPpot.equals(ZERO)){
                    if(knjigovodstvenaGrupa.equals(KG_HRANA)){
                    	continue;
                    }else if(knjigovodstvenaGrupa.equals(KG_PICE)){
                    	continue;
                    }else{
                    	throw new PMSValidationException("Stavka ne spada u ni jedan subtotal! Nepostojeća grupa! " + getStavkaSubtotal(stavka));
                    }
                }else if( stopaPpot.equals(STOPA_PPOT_3)){
                	continue;
                }else{
                	throw new PMSValidationException("Stavka ne spada u ni jedan subtotal! Nepostojeća stopa PPOT-a! " + getStavkaSubtotal(stavka));
                }
            }else if (stopaPdv.equals(STOPA_PDV_25)) {
                if( stopaPpot.equals(STOPA_PPOT_0) || stopaPpot.equals(ZERO)){
                    if(knjigovodstvenaGrupa.equals(KG_HRANA)){
                    	continue;
                    }else if(knjigovodstvenaGrupa.equals(KG_PICE)){
                    	continue;
                    }else if(knjigovodstvenaGrupa.equals(KG_SPORT1)){
                    	continue;
                    }else if(knjigovodstvenaGrupa.equals(KG_SPORT2)){
                    	continue;
                    }else if(knjigovodstvenaGrupa.equals(KG_SPORT3)){
                    	continue;
                    }else if(knjigovodstvenaGrupa.equals(KG_TRGOVINA)){
                    	continue;
                    }else if(knjigovodstvenaGrupa.equals(KG_OSTALO)){
                    	continue;
                    }else{
                    	throw new PMSValidationException("Stavka ne spada u ni jedan subtotal! Nepostojeća grupa! " + getStavkaSubtotal(stavka));
                    }
                }else if( stopaPpot.equals(STOPA_PPOT_3)){
                	continue;
                }else{
                	throw new PMSValidationException("Stavka ne spada u ni jedan subtotal! Nepostojeća stopa PPOT-a! " + getStavkaSubtotal(stavka));
                }
            }else if (stopaPdv.equals(STOPA_PDV_5)) {
                if( stopaPpot.equals(STOPA_PPOT_0) || stopaPpot.equals(ZERO)){
                    if(knjigovodstvenaGrupa.equals(KG_HRANA)){
                    	continue;
                    }else{
                    	throw new PMSValidationException("Stavka ne spada u ni jedan subtotal! Nepostojeća grupa! " + getStavkaSubtotal(stavka));
                    }
                }else{
                	throw new PMSValidationException("Stavka ne spada u ni jedan subtotal! Nepostojeći PPOT! " + getStavkaSubtotal(stavka));
                }
            } else {
                throw new PMSValidationException("Stavka ne spada u ni jedan subtotal! Nepostojeća stopa PDV-a!" + getStavkaSubtotal(stavka));
            }
        }
        
    }

    @Override
    public void divideStavkePoSubtotalima(OperaPMSPostRequest operaPMSPostRequest, List<Stavka> listaStavaka) throws SubtotalException {
        // The request is checked before the calculation, so a null request fails even when the
        // item list is also invalid.
        if(operaPMSPostRequest == null){
            throw new SubtotalException("OperaPMSPostRequest je null!");
        }
        // The request's subtotals are replaced, not merged; if calculation throws, setSubtotals is
        // never reached and the request keeps whatever it had.
        operaPMSPostRequest.setSubtotals(calculateSubtotals(listaStavaka));
    }

    @Override
    public Subtotals calculateSubtotals(List<Stavka> listaStavaka) throws SubtotalException {
        if(listaStavaka == null || listaStavaka.size() == 0){
            throw new SubtotalException("Ne postoje stavke za kalkulaciju. Lista je null ili prazna.");
        }
        // A new Subtotals per call, so repeated calls never accumulate into earlier results.
        Subtotals subtotals = new Subtotals();
        for(Stavka stavka : listaStavaka){
            BigDecimal stopaPdv = stavka.getStopaPdv().setScale(2, RoundingMode.HALF_UP);
            try {
				// This null check is what lets the three helpers call equals on the group without
				// checking it themselves.
				if(null == stavka.getKnjigovodstvenaGrupa()){
					throw new SubtotalException("Stavka mora sadržavati grupu: "+stavka.getNaziv());
				}
	            if (stopaPdv.equals(STOPA_PDV_13)) {
					calculateSubtotalForPdv13(subtotals, stavka);
				}else if (stopaPdv.equals(STOPA_PDV_25)) {
					calculateSubtotalForPdv25(subtotals, stavka);
				}else if (stopaPdv.equals(STOPA_PDV_5)) {
				    calculateSubtotalForPdv5(subtotals, stavka);
				} else {
				    throw new SubtotalException("Stavka ne spada u ni jedan subtotal! Nepostojeća stopa PDV-a!" + getStavkaSubtotal(stavka));
				}
				
			} catch (SubtotalException e) {
				throw new SubtotalException(e.getMessage(), e);
			}
        }
        return subtotals;
    }
    
    @Override
    public String getSubtotalsToString(List<Stavka> listaStavaka) throws SubtotalException{

    	// Exceptions from the calculation propagate unchanged, so an invalid list yields no text.
    	Subtotals subtotals = calculateSubtotals(listaStavaka);
        StringBuilder sb = new StringBuilder();
        // Counts only the subtotals actually printed, so line pairing depends on which subtotals
        // are nonzero, not on their fixed positions.
        int r = 0;
    	// compareTo ignores scale, so a subtotal of 0 or 0.000 is skipped just as 0.00 is.
    	BigDecimal zero = new BigDecimal(0).setScale(2);
    	String razmak = "          ";
    	if(isEqual(subtotals.getSubtotal1(),zero)){
    		sb.append(subtotalToGrupaIznos("HR13+0",subtotals.getSubtotal1(), ++r));
    	}
    	if(isEqual(subtotals.getSubtotal2(),zero)){
    		sb.append(subtotalToGrupaIznos("PI13+0",subtotals.getSubtotal2(), ++r));
    	}
    	if(isEqual(subtotals.getSubtotal3(),zero)){
    		sb.append(subtotalToGrupaIznos("HR25+0",subtotals.getSubtotal3(), ++r));
    	}
    	if(isEqual(subtotals.getSubtotal4(),zero)){
    		sb.append(subtotalToGrupaIznos("PI13+3",subtotals.getSubtotal4(), ++r));
    	}
    	if(isEqual(subtotals.getSubtotal5(),zero)){
    		sb.append(subtotalToGrupaIznos("PI25+0",subtotals.getSubtotal5(), ++r));
    	}
    	if(isEqual(subtotals.getSubtotal6(),zero)){
    		sb.append(subtotalToGrupaIznos("PI25+3",subtotals.getSubtotal6(), ++r));
    	}
    	if(isEqual(subtotals.getSubtotal7(),zero)){
    		sb.append(subtotalToGrupaIznos("OS25+0",subtotals.getSubtotal7(), ++r));
    	}
    	if(isEqual(subtotals.getSubtotal8(),zero)){
    		sb.append(subtotalToGrupaIznos("HR 5+0",subtotals.getSubtotal8(), ++r));
    	}
    	if(isEqual(subtotals.getSubtotal9(),zero)){
    		sb.append(subtotalToGrupaIznos("S125+0",subtotals.getSubtotal9(), ++r));
    	}
    	if(isEqual(subtotals.getSubtotal10(),zero)){
    		sb.append(subtotalToGrupaIznos("TR25+0",subtotals.getSubtotal10(), ++r));
    	}
    	if(isEqual(subtotals.getSubtotal11(),zero)){
    		sb.append(subtotalToGrupaIznos("S225+0",subtotals.getSubtotal11(), ++r));
    	}
    	if(isEqual(subtotals.getSubtotal12(),zero)){
    		sb.append(subtotalToGrupaIznos("S325+0",subtotals.getSubtotal12(), ++r));
    	}
    	return sb.toString();
    }
    
    private String subtotalToGrupaIznos(String grupa, BigDecimal subtotal, int row) {
        StringBuilder sb = new StringBuilder("");
		// Example: label HR13+0 with 123.45 gives HR13+0, the padding for 10 minus 6, then 123.45,
		// then two spaces if it is the first printed entry or a newline if it is the second.
		sb.append(grupa).append(getWhiteSpace(subtotal)).append(subtotal).append(getRowEnding(row));
		return sb.toString();
	}

	// two subtotals per line
	private String getRowEnding(int row) {
		if(row%2==0){
	    	return "\n";

		}else{
	    	return "  ";
		}
	}

	// true when the subtotal differs from zero
	private boolean isEqual(BigDecimal subtotal, BigDecimal zero) {
		return subtotal.compareTo(zero) != 0;
	}

	private String getWhiteSpace(BigDecimal subtotal) {
		// The count is 10 minus the amount's text length, e.g. 4 for 123.45; amounts longer than
		// ten characters give a negative count.
		return UtilitiesText.getEmptyString(10 -  subtotal.toString().length());
	}

	private void calculateSubtotalForPdv13(Subtotals subtotals, Stavka stavka) throws SubtotalException {
        BigDecimal stopaPpot = stavka.getStopaPpot().setScale(2, RoundingMode.HALF_UP);
        String knjigovodstvenaGrupa = stavka.getKnjigovodstvenaGrupa();
        // Mapping at 13 percent PDV: HR with PPOT 0 goes to subtotal 1, PI with PPOT 0 to subtotal
        // 2, and any group with PPOT 3 to subtotal 4.
        if( stopaPpot.equals(STOPA_PPOT_0) || stopaPpot.equals(ZERO)){
            if(knjigovodstvenaGrupa.equals(KG_HRANA)){
            	subtotals.addSubtotal1(stavka.getIznos());
            }else if(knjigovodstvenaGrupa.equals(KG_PICE)){
            	subtotals.addSubtotal2(stavka.getIznos());
            }else{
            	throw new SubtotalException("Stavka ne spada u ni jedan subtotal! Nepostojeća grupa! " + getStavkaSubtotal(stavka));
            }
        }else if( stopaPpot.equals(STOPA_PPOT_3)){
        	subtotals.addSubtotal4(stavka.getIznos());
        }else{
        	throw new SubtotalException("Stavka ne spada u ni jedan subtotal! Nepostojeća stopa PPOT-a! " + getStavkaSubtotal(stavka));
        }
	}

	/**
	 * Mapping at 25 percent PDV with PPOT 0: HR to 3, PI to 5, OS to 7, S1 to 9, TR to 10, S2 to
	 * 11, S3 to 12; any group with PPOT 3 goes to 6.
	 */
	private void calculateSubtotalForPdv25(Subtotals subtotals, Stavka stavka) throws SubtotalException {
        BigDecimal stopaPpot = stavka.getStopaPpot().setScale(2, RoundingMode.HALF_UP);
        String knjigovodstvenaGrupa = stavka.getKnjigovodstvenaGrupa();
        if( stopaPpot.equals(STOPA_PPOT_0) || stopaPpot.equals(ZERO)){
            if(knjigovodstvenaGrupa.equals(KG_HRANA)){
            	subtotals.addSubtotal3(stavka.getIznos());
            }else if(knjigovodstvenaGrupa.equals(KG_PICE)){
            	subtotals.addSubtotal5(stavka.getIznos());
            }else if(knjigovodstvenaGrupa.equals(KG_OSTALO)){
            	subtotals.addSubtotal7(stavka.getIznos());
            }else if(knjigovodstvenaGrupa.equals(KG_SPORT1)){
            	subtotals.addSubtotal9(stavka.getIznos());
            }else if(knjigovodstvenaGrupa.equals(KG_SPORT2)){
            	subtotals.addSubtotal11(stavka.getIznos());
            }else if(knjigovodstvenaGrupa.equals(KG_SPORT3)){
            	subtotals.addSubtotal12(stavka.getIznos());
            }else if(knjigovodstvenaGrupa.equals(KG_TRGOVINA)){
            	subtotals.addSubtotal10(stavka.getIznos());
            }else{
            	throw new SubtotalException("Stavka ne spada u ni jedan subtotal! Nepostojeća grupa! " + getStavkaSubtotal(stavka));
            }
        }else if( stopaPpot.equals(STOPA_PPOT_3)){
        	subtotals.addSubtotal6(stavka.getIznos());
        }else{
        	throw new SubtotalException("Stavka ne spada u ni jedan subtotal! Nepostojeća stopa PPOT-a! " + getStavkaSubtotal(stavka));
        }
	}

	/**
	 * At 5 percent PDV only HR with PPOT 0 is accepted, summed into subtotal 8; any other group or
	 * PPOT rate throws.
	 */
	private void calculateSubtotalForPdv5(Subtotals subtotals, Stavka stavka) throws SubtotalException {
	  BigDecimal stopaPpot = stavka.getStopaPpot().setScale(2, RoundingMode.HALF_UP);
	  if( stopaPpot.equals(STOPA_PPOT_0) || stopaPpot.equals(ZERO)){
	      if(stavka.getKnjigovodstvenaGrupa().equals(KG_HRANA)){
	      	subtotals.addSubtotal8(stavka.getIznos());
	      }else{
	      	throw new SubtotalException("Stavka ne spada u ni jedan subtotal! Nepostojeća grupa! "+ getStavkaSubtotal(stavka));
	      }
	  }else{
	  	throw new SubtotalException("Stavka ne spada u ni jedan subtotal! Nepostojeći PPOT! " + getStavkaSubtotal(stavka));
	  }
	}

	/**
	 * Builds the item description appended to classification error messages.
	 */
	private String getStavkaSubtotal(Stavka stavka) {
		if(null == stavka){
			return "Null stavka!";
		}
		// The group and PDV rate are joined with no separator and the rates are printed as stored,
		// not rescaled, e.g. Stavka: X PI25+3 for an item named X.
		return "Stavka: "+stavka.getNaziv()+" "+stavka.getKnjigovodstvenaGrupa()+stavka.getStopaPdv()+"+"+stavka.getStopaPpot();
	}

}
