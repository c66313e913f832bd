package hr.taltalix.pos.model.impl;

import hr.taltalix.common.utilities.UtilitiesText;

import java.util.ResourceBundle;

/**
 * Builds a short "surname_name" text from card holder data for a posting description. A hotel id
 * only narrows the available space.
 */
public class PostingDescriptionExtraCardData {

	private final ResourceBundle BUNDLE =UtilitiesText.getResourceBundleForName("Processor");
	private final String npCardIme;
	private final String npCardPrezime;
	private String hotelId;
	private final String npCardSifra;
	private final String npCardSifraMT;

	 public PostingDescriptionExtraCardData(String npCardIme, String npCardPrezime, String npCardSifra,
			String npCardSifraMT) {
		super();
		this.npCardIme = npCardIme;
		this.npCardPrezime = npCardPrezime;
		this.npCardSifra = npCardSifra;
		this.npCardSifraMT = npCardSifraMT;
	}
	
	/**
	 * Here the card code comes before the hotel id. In the four-argument constructor it is
	 * followed directly by the MT code.
	 */
	public PostingDescriptionExtraCardData(String npCardIme, String npCardPrezime, String npCardSifra,String hotelId,
			String npCardSifraMT) {
		super();
		this.npCardIme = npCardIme;
		this.npCardPrezime = npCardPrezime;
		this.npCardSifra = npCardSifra;
		this.hotelId = hotelId;
		this.npCardSifraMT = npCardSifraMT;
	}    

     /**
      * The validation result is discarded. When an MT code is present, it and ";" are prefixed to
      * the surname and count against the length budget. Letter conversion runs after truncation.
      */
     public String getData()
     {
          // validates the card code, throws on an empty or too short one
          getSifraLastFourChars(npCardSifra);
          StringBuilder sb = new StringBuilder();
          if(npCardSifraMT==null){	   
          sb.append(prezimeImeShort(npCardPrezime, npCardIme, null != hotelId));
          } else if (npCardSifraMT!=null){
         	  sb.append(prezimeImeShort(npCardSifraMT+";"+npCardPrezime, npCardIme, null != hotelId));	  
          }
          return UtilitiesText.fixNasaSlovaEng(sb.toString());
      }
      /**
       * Space is 20 characters without a hotel id and 17 with one. For example, a 6-char surname
       * and 5-char name with no hotel id give preostalo 20-6-1=13, capped to 5, so the result is
       * 12 characters.
       */
      private String prezimeImeShort(String npCardPrezime, String npCardIme, boolean hasHotelId)
    	    {
    	        final int maxProstoraBezHotelId = 20, maxProstoraSaHotelId = 17;
    	        int dostupniProstor = 0;
    	        int duzinaPrezime = 0, duzinaIme = 0;
    	        if (hasHotelId)
    	        {
    	            dostupniProstor = maxProstoraSaHotelId;
    	        }
    	        else
    	        {
    	            dostupniProstor = maxProstoraBezHotelId;
    	        }
    	        if (null != npCardPrezime)
    	        {
    	            duzinaPrezime = npCardPrezime.length();
    	        }
    	        if (null != npCardIme)
    	        {
    	            duzinaIme = npCardIme.length();
    	        }

    	        // A surname needing more than the space is cut to space-2 characters and the name
    	        // to one character. With a 25-char surname and a hotel id this gives 15+1+1=17
    	        // characters. A null name is treated as empty; an empty name stays empty.
    	        if ((duzinaPrezime + 1) > dostupniProstor) // ako samo prezime prevazi
    	        // dostupni prostor
    	        {
    	            npCardPrezime = npCardPrezime.substring(0, dostupniProstor - 2);
    	            npCardIme = (null == npCardIme) ? "" : npCardIme.substring(0, Math.min(1, duzinaIme));
    	        }
    	        else // prostora je i previse, sve po defaultu ide kako treba
    	        {
    	            // Never negative in this branch. It is 0 when surname+1 equals the space, and
    	            // then the result ends in "_" with no name. A null name is treated as empty.
    	            int preostalo = dostupniProstor - duzinaPrezime - 1;
    	            if (preostalo > duzinaIme)
    	            { // ako ima preostalo toliko da ima vise od duzine IME, uzmi samo
    	                // pocetnu duzinu IMENA, do toliko equals duzinaIme
    	                preostalo = duzinaIme;
    	            }
    	            npCardIme = (null == npCardIme) ? "" : npCardIme.substring(0, preostalo);
    	        }
    	        return npCardPrezime + "_" + npCardIme;
    	    }

    	    /**
    	     * Returns the last four characters, e.g. "AB12345" gives "2345". Blank input is
    	     * rejected. The length check uses the untrimmed value.
    	     */
    	    private String getSifraLastFourChars(final String npCardSifra)
    	    {
    	        if ((null == npCardSifra) || npCardSifra.trim().equals(""))
    	        {
    	            throw new IllegalArgumentException(BUNDLE.getString("error.praznaSifraAdrese"));
    	        }

    	        if (npCardSifra.length() < 4)
    	        {
    	            throw new IllegalArgumentException(BUNDLE.getString("error.kratkaSifraAdrese"));
    	        }

    	        final int duzina = npCardSifra.length();
    	        return npCardSifra.substring(duzina - 4, duzina);
    	    }

	




}
