/*
 * Defines the fixed set of keys under which payment details are stored. Each key pairs a string
 * with three flags. The flags decide whether the value is carried into a storno, carried into a
 * following payment, and read back from the cancelled bill during cancellation. Callers pick a
 * constant, use getName() as the stored key, and check the Boolean getters to filter which entries
 * to copy. All values are fixed when the class loads, so no call order matters.
 */
package hr.taltalix.pos.data;

public enum DetaljiNaplateEnum {
		/** KEYS-e KOJE POZIVALA baza **/ //0:kopirajUStorno, 1:kopirajUBuduciPlacen, 2:storniranje
		PKA_RN_ID("PKA_RN_ID", true, true, false),
		PKA_KAR_RN_ID("PKA_KAR_RN_ID", true, true, false),
		PKA_KAR_NP_RN_ID("PKA_KAR_NP_RN_ID", true, true, false),
		/**
		 * Only four constants have forStornoAction true: these three and STORNO_GAS_ONLINE_PROMET.
		 * Each of them is skipped when copying for storno but kept for a following payment.
		 */
		STORNO_PKA_KAR_RN_ID("STORNO_PKA_KAR_RN_ID", false, true, true),
		STORNO_PKA_RN_ID("STORNO_PKA_RN_ID", false, true, true),
		STORNO_PKA_KAR_NP_RN_ID("STORNO_PKA_KAR_NP_RN_ID", false, true, true),
		MISH_PONOVNI_PRIJEPIS_IGNORED_UK("MISH_PONOVNI_PRIJEPIS_IGNORED_UK", false, true, false),
		/**
		 * The stored key has an _ID suffix that the constant name lacks, so lookups must go
		 * through getName() rather than name().
		 */
		GAS_ONLINE_PROMET("GAS_ONLINE_PROMET_ID", false, true, false),
		STORNO_GAS_ONLINE_PROMET("STORNO_GAS_ONLINE_PROMET_ID", false, true, true),
		
		/**
		 * The storno and cancelled bill numbers and year are carried only into a following
		 * payment. They are neither copied for storno nor read during cancellation.
		 */
		REDNI_BROJ_STORNO_RACUNA("redniBrojStornoRacuna", false, true, false),
		REDNI_BROJ_STORNIRANOG_RACUNA("redniBrojStorniranogRacuna", false, true, false),
		GODINA_STORNIRANOG_RACUNA("godinaStorniranogRacuna", false, true, false),
		IS_R1("IsR1", true, true, false),
		
		/**
		 * From here on some keys are display labels that end in a colon and sometimes contain
		 * spaces. Code that matches them must use the exact string, punctuation included.
		 */
		NAPLATA_PLUGIN_NAME("NaplataPluginName", true, false, false),
		REDNI_BROJ("Redni broj:", false, true, false),
		NAZIV("Naziv:", true, false, false),
		ORGANIZACIJSKA_JEDINICA_ID("OrganizacijskaJedinicaID", true, false, false),
		ORGANIZACIJSKA_JEDINICA_SIFRA("OrganizacijskaJedinicaSifra", true, false, false),
		ORGANIZACIJSKA_JEDINICA_NAZIV("OrganizacijskaJedinicaNaziv", true, false, false),
		SMJESTAJNI_OBJEKT_ID("SmjestajniObjektID", true, false, false),
		SMJESTAJNI_OBJEKT_SIFRA("SmjestajniObjektSifra", true, false, false),
		SMJESTAJNI_OBJEKT_NAZIV("SmjestajniObjektNaziv", true, false, false),
		SMJESTAJNA_JEDINICA_BROJ("SmjestajnaJedinicaBroj", true, false, false),
		SMJESTAJNA_JEDINICA_ID("SmjestajnaJedinicaId", true, false, false),
		SMJESTAJNA_JEDINICA_NAZIV("SmjestajnaJedinicaNaziv", true, false, false),
		ORGANIZACIJSKA_JEDINICA("Organizacijska jedinica:", true, false, false),
		SMJESTAJNI_OBJEKT("Smje\u0161tajni objekt:", true, false, false),
		SMJESTAJNA_JEDINICA("Smje\u0161tajna jedinica:", true, false, false),
		GOST("Gost:", true, false, false),
		GOST_ID("GostID", true, false, false),
		IME_I_PREZIME("ImeIPrezime", true, false, false),
		STOPA_POPUSTA_GOSTA("StopaPopustaGosta", true, true, false),
		STOPA_POPUSTA_PRIPADA_CJENIKU("StopaPopustaPripadaCjeniku", true, true, false),
		BROJ_KARTICE("BrojKartice", true, true, false),
		/**
		 * This differs from BROJ_KARTICE only in its key string, a label with a space and colon
		 * instead of a compact identifier. The two are therefore stored as separate entries.
		 */
		BROJ__KARTICE("Broj kartice:", true, true, false),
		VALIDNOST_KARTICE("ValidnostKartice", true, true, false),
		IME__I__PREZIME("Ime i prezime:", true, true, false),
		ADRESA("Adresa:", true, true, false),

		ADRESA_RBR("AdresaRBR", true, true, false),
		ADRESA_NAZIV("AdresaNaziv", true, true, false),
		ADRESA_ID("AdresaID", true, true, false),
		ADRESA_REGIJA("AdresaRegija", true, true, false),
		ADRESA_ULICA("AdresaUlica", true, true, false),
		ADRESA_MJESTO("AdresaMjesto", true, true, false),

		ARANZMAN_ID("AranzmanID", true, false, false),
		ARANZMAN_SIFRA("AranzmanSifra", true, false, false),
		ARANZMAN_NAZIV("AranzmanNaziv", true, false, false),
		KUPAC("Kupac:", true, true, false),
		KUPAC_SIFRA("KupacSifra", true, true, false),
		KUPAC_NAZIV("KupacNaziv", true, true, false),
		KUPAC_ADRESA("KupacAdresa", true, true, false),
		KUPAC_GRAD("KupacGrad", true, true, false),
		KUPAC_OIB("KupacOib", true, true, false),
		KUPAC_POSTANSKI_BROJ("KupacPostanskiBroj", true, true, false),
		GRAD("Grad:", true, true, false),
		OIB("OIB:", true, true, false),
		AGENCIJA("Agencija:", true, true, false),
		AGENCIJA_ID("AgencijaID", true, true, false),
		AGENCIJA_SIFRA("AgencijaSifra", true, true, false),
		AGENCIJA_NAZIV("AgencijaNaziv", true, true, false),
		
		/** KEYS ZA ONLINE PAYCODE METODE **/
		REQUEST_TYPE("RequestType", false, true, false),
		INQUIRY_INFORMATION("InquiryInformation", false, true, false),
		ROOM_NUMBER("RoomNumber", false, true, false),
		RESERVATION_ID("ReservationId", false, true, false),
		IME("Ime", false, true, false),
		PREZIME("Prezime", false, true, false),
		PROFILE_ID("ProfileId", false, true, false),
		HOTEL_ID("HotelId", false, true, false),
		POST_LIST_INDEX("PostListIndex", false, true, false),
		NO_POST("NoPost", false, true, false),
		CREDIT_LIMIT("CreditLimit", false, true, false),
		PAYMENT_METHOD("PaymentMethod", false, true, false),
		RAVENUE_CENTER("RavenueCenter", false, true, false),
		REFERENCE_1("Reference1", false, true, false),
		REFERENCE_2("Reference2", false, true, false),
		REFERENCE_3("Reference3", false, true, false),
		/**
		 * These three device and user identifiers have every flag false, so no copy or storno
		 * filter selects them.
		 */
		ORDERMAN_SERIAL("OrdermanSerial", false, false, false),
		ANDROID_DEV_ID("AndroidDevId", false, false, false),
		USER_UID("UserUID", false, false, false),

		/** EDIT DATA KEYS **/
		ROOM("Room", true, false, false),
		RES_NO("ResNo", true, false, false),
		ARRIVAL("Arrival", true, false, false),
		BALANCE("Balance", true, false, false),
		BLOCKED("Blocked", true, false, false),
		DEPARTURE("Departure", true, false, false),
		FIRST_NAME("FirstName", true, false, false),
		LAST_NAME("LastName", true, false, false),
		MPE_HOTEL("MPEHotel", true, false, false),
		PROFILE("Profile", true, false, false),
		ROOM_RATE("RoomRate", true, false, false),

		/**
		 * The pay card identifiers and PIN are carried only into a storno. The two amount keys
		 * further down take the opposite setting.
		 */
		PAY_CARD_ADRESA_ID("PayCardAdresaId", true, false, false),
		PAY_CARD_AGENCIJA_ID("PayCardAgencijaId", true, false, false),
		PAY_CARD_GOST_ID("PayCardGostId", true, false, false),
		PAYCARD_BROJ_KARTICE("PaycardBrojKartice", true, false, false),
		PAYCARD_ID("PaycardId", true, false, false),
		PAYCARD_CVOR("PaycardCvor", true, false, false),
		PAY_CARD_CJENIK_GAS_ID("PayCardCjenikGasId", true, false, false),
		PAY_CARD_STOPA_POPUSTA_1("PayCardStopaPopusta1", true, false, false),
		PAY_CARD_STOPA_POPUSTA_2("PayCardStopaPopusta2", true, false, false),
		PAYCARD_PIN("PaycardPin", true, false, false),
		/**
		 * Unlike the card identifiers around them, the card amounts are carried to a second
		 * payment but not to a storno.
		 */
		IZNOS_NA_KARTICI("IznosNaKartici", false, true, false),
		PREOSTALI_IZNOS_NA_KARTICI("PreostaliIznosNaKartici", false, true, false),
		PAY_CARD_ORGANIZACIJSKA_JEDINICA_ID("PayCardOrganizacijskaJedinicaId", true, false, false),
		PAY_CARD_SMJESTAJNI_OBJEKT_ID("PayCardSmjestajniObjektId", true, false, false),
		/**
		 * IS_PREPAID and PREPAID_TIP are copied for both storno and a second payment, while
		 * PREPAID_IZNOS goes only to a second payment.
		 */
		IS_PREPAID("IsPrepaid", true, true, false),
		PREPAID_TIP("PrepaidTip", true, true, false),
		PREPAID_IZNOS("PrepaidIznos", false, true, false),
		
		PONDI_INTERNET_TICKET_TEKST("pondiInternetTicketTekst", true, false, false),
		PONDI_INTERNET_TICKET("pondiInternetTicket", true, false, false),
		
		IZN_SUBV_PRIJE_NAPLATE("iznSubvPrijeNaplate", false, true, false),
		IZN_SUBV_POSLIJE_NAPLATE("iznSubvPoslijeNaplate", false, true, false),

		/**
		 * These keys use dotted names, unlike the camel-case keys elsewhere, so they must be
		 * matched literally.
		 */
		WELLNESS_BARCODE("wellness.barcode", true, true, false),
		WELLNESS_NARUKVICA("wellness.narukvica", true, true, false),
		WELLNESS_INTERNA("wellness.interna", true, true, false),
		MAC_ADDRESS("MacAddress", false, true, false),
		
		REDNI_BROJ_RACUNA("redniBrojRacuna", false, true, false),
		GODINA_RACUNA("godinaRacuna", false, true, false),
		
		/** RAD S KARTICAMA - KUPONI **/
		NP_CARD_IME("NpCardIme", true, true, false),
		NP_CARD_PREZIME("NpCardPrezime", true, true, false),
		NP_CARD_ZMP_OJR("NpCardZmpOjr", true, true, false),
		NP_CARD_CVOR("NpCardCvor", true, true, false),
		NP_CARD_SIFRA("NpCardSifra", true, true, false),
		NP_PAYCARD_ID("NpPaycardId", true, true, false),
		VRIJEDI_DO("Vrijedi do:", true, true, false),
		
		/** EFT KEYS'I **/
		EFT_STORNO_TRANSACTION_ID("EftStornoTransactionId", false, false, false),
		EFT_TRANSACTION_TYPE("EftTransactionType", false, false, false),
		EFT_TIP("EftTip", false, false, false),
		EFT_NAZIV("EftNaziv", false, false, false),
		EFT_TRANS_ID("EftTransId", false, false, false),
		EFT_TRANS_TIME("EftTransTime", false, false, false),
		EFT_REQ_ID("EftReqID", false, false, false),
		EFT_TERMINAL_ID("EftTerminalID", false, false, false),
		EFT_CARD_HOLDER("EFTCardHolder", false, false, false),
		EFT_CARD_ISSUER("EFTCardIssuer", false, false, false),
		EFT_AUTORISED_AMOUNT("EftAutorisedAmount", false, false, false),
		EFT_AUTH_CODE("EftAuthCode", false, false, false),
		EFT_EXP_DATE("EftExpDate", false, false, false),
		EFT_PAN("EftPan", false, false, false),
		EFT_MERCH_ID("EftMerchId", false, false, false),
		EFT_RET_CODE("EftRetCode", false, false, false),
		EFT_ERROR_TEXT("EftErrorText", false, false, false),
		
		/** NOVI SUBTOTAL **/
		SUBTOTAL1("Subtotal1", false, false, false),
		SUBTOTAL2("Subtotal2", false, false, false),
		SUBTOTAL3("Subtotal3", false, false, false),
		SUBTOTAL4("Subtotal4", false, false, false),
		SUBTOTAL5("Subtotal5", false, false, false),
		SUBTOTAL6("Subtotal6", false, false, false),
		SUBTOTAL7("Subtotal7", false, false, false),
		SUBTOTAL8("Subtotal8", false, false, false),
		SUBTOTAL9("Subtotal9", false, false, false),
		SUBTOTAL10("Subtotal10", false, false, false),
		SUBTOTAL11("Subtotal11", false, false, false),
		SUBTOTAL12("Subtotal12", false, false, false),
		SUBTOTAL13("Subtotal13", false, false, false),
		SUBTOTAL14("Subtotal14", false, false, false),
		SUBTOTAL15("Subtotal15", false, false, false)
		;

	/**
	 * This holds the stored key, which is distinct from Enum.name(). For example,
	 * GAS_ONLINE_PROMET.name() returns "GAS_ONLINE_PROMET" while getName() returns
	 * "GAS_ONLINE_PROMET_ID".
	 */
	private final String name;
    //postavke, 1. obilježava da li se prekopira kad se radi Storno za sljedeći pay (i kupon i subtotala) i za PayCode metode
    private final Boolean copyForStorno;
    //2. obilježava da li se prekopira kad se radi Naplata za sljedeći pay (i kupon i subtotala) i za PayCode metode
    private final Boolean copyForSecondPayment;
    //3. pri storniranju da iz storniranog računa čita te varijable (i idovi i ostale varijable)
	private final Boolean forStornoAction;
		
	/**
	 * Every constant passes literal true or false values, so the boxed flags are never null and
	 * unboxing them in a condition cannot throw.
	 */
	private DetaljiNaplateEnum(String name, Boolean copyForStorno, Boolean copyForSecondPayment, Boolean forStornoAction) {
		this.name = name;
		this.copyForStorno = copyForStorno;
		this.copyForSecondPayment = copyForSecondPayment;
		this.forStornoAction = forStornoAction;
	}
	
	/**
	 * This returns the stored key rather than the constant identifier. Use it wherever the value
	 * is written to or read from the details.
	 */
	public String getName() {
		return name;
	}

	/**
	 * This is true only for the four STORNO_ identifier constants. It marks them as values to read
	 * from the bill being cancelled.
	 */
	public Boolean getForStornoAction() {
		return forStornoAction;
	}

	/**
	 * This returns the first constructor flag, which storno copying uses to decide whether the
	 * entry goes with it.
	 */
	public Boolean getCopyForStorno() {
		return copyForStorno;
	}

	/**
	 * This returns the second constructor flag. Among other constants, the bill identifiers and
	 * card amounts have it set.
	 */
	public Boolean getCopyForSecondPayment() {
		return copyForSecondPayment;
	}

}
