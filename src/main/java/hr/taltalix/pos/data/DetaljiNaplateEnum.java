/*
 * Defines a fixed set of detail keys, each carrying a lookup string and three Boolean flags named
 * copyForStorno, copyForSecondPayment and forStornoAction. Callers read the flags through getters,
 * and they turn a stored string back into a constant with getByName, which matches the lookup
 * string and not the constant identifier. Every constant is built once when the enum loads, and no
 * code here changes a field afterwards. So each read of a flag returns the value written in the
 * constant list.
 */
package hr.taltalix.pos.data;

public enum DetaljiNaplateEnum {

    /**
     * The arguments run lookup string, copyForStorno, copyForSecondPayment, forStornoAction; this
     * entry is true, true, false. The middle flag is a primitive literal that gets autoboxed,
     * while the outer two are boxed explicitly.
     */
    PKA_RN_ID("PKA_RN_ID", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    PKA_KAR_RN_ID("PKA_KAR_RN_ID", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    PKA_KAR_NP_RN_ID("PKA_KAR_NP_RN_ID", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    PKA_NAP_ID("PKA_NAP_ID", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    /**
     * The STORNO_-prefixed constants here differ from their non-storno twins only in the last
     * flag, forStornoAction, which they set to true.
     */
    STORNO_PKA_NAP_ID("STORNO_PKA_NAP_ID", Boolean.valueOf(true), true, Boolean.valueOf(true)),

    STORNO_PKA_KAR_RN_ID("STORNO_PKA_KAR_RN_ID", Boolean.valueOf(true), true, Boolean.valueOf(true)),

    STORNO_PKA_RN_ID("STORNO_PKA_RN_ID", Boolean.valueOf(true), true, Boolean.valueOf(true)),

    STORNO_PKA_KAR_NP_RN_ID("STORNO_PKA_KAR_NP_RN_ID", Boolean.valueOf(true), true, Boolean.valueOf(true)),

    /**
     * This is the first entry whose copyForStorno is false; its copyForSecondPayment stays true.
     */
    MISH_PONOVNI_PRIJEPIS_IGNORED_UK("MISH_PONOVNI_PRIJEPIS_IGNORED_UK", Boolean.valueOf(false), true, Boolean.valueOf(false)),

    /**
     * The lookup string differs from the identifier. getByName("GAS_ONLINE_PROMET_ID") returns
     * this constant, but valueOf with that string would throw IllegalArgumentException.
     */
    GAS_ONLINE_PROMET("GAS_ONLINE_PROMET_ID", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    STORNO_GAS_ONLINE_PROMET("STORNO_GAS_ONLINE_PROMET_ID", Boolean.valueOf(true), true, Boolean.valueOf(true)),

    GAS_PSO_POTVRDA("GAS_PSO_POTVRDA", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    /**
     * Lookup strings are case-sensitive: getByName("PSOCHANNEL") returns null, because
     * String.equals compares case.
     */
    PSO_CHANNEL("PsoChannel", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    /**
     * The reservation constants all use a POSREZ_ prefix in their lookup strings, not the
     * REZERVACIJA_STOLA_ identifier prefix.
     */
    REZERVACIJA_STOLA_CHANNEL("POSREZ_CHANNEL", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    REZERVACIJA_STOLA_IME("POSREZ_IME", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    REZERVACIJA_STOLA_PREZIME("POSREZ_PREZIME", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    REZERVACIJA_STOLA_MAIL("POSREZ_MAIL", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    REZERVACIJA_STOLA_MOB("POSREZ_MOB", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    /**
     * Several lookup strings start with a lowercase letter; callers must pass that exact casing.
     */
    REDNI_BROJ_STORNO_RACUNA("redniBrojStornoRacuna", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    REDNI_BROJ_STORNIRANOG_RACUNA("redniBrojStorniranogRacuna", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    GODINA_STORNIRANOG_RACUNA("godinaStorniranogRacuna", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    IS_R1("IsR1", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    /**
     * This is the first entry with copyForSecondPayment false, while copyForStorno stays true.
     */
    NAPLATA_PLUGIN_NAME("NaplataPluginName", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    /**
     * The trailing colon and space belong to the lookup string, so getByName("Redni broj") without
     * the colon returns null.
     */
    REDNI_BROJ("Redni broj:", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    NAZIV("Naziv:", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    IZNOS("Iznos", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    /**
     * Flags false, true, false: not copied for a storno, but copied for a second payment.
     */
    TERMINAL_CONFIRMATION("TerminalConfirmation", Boolean.valueOf(false), true, Boolean.valueOf(false)),

    /**
     * From here to SMJESTAJNA_JEDINICA_NAZIV every entry is true, false, false.
     */
    ORGANIZACIJSKA_JEDINICA_ID("OrganizacijskaJedinicaID", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    ORGANIZACIJSKA_JEDINICA_SIFRA("OrganizacijskaJedinicaSifra", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    ORGANIZACIJSKA_JEDINICA_NAZIV("OrganizacijskaJedinicaNaziv", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    SMJESTAJNI_OBJEKT_ID("SmjestajniObjektID", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    SMJESTAJNI_OBJEKT_SIFRA("SmjestajniObjektSifra", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    SMJESTAJNI_OBJEKT_NAZIV("SmjestajniObjektNaziv", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    SMJESTAJNA_JEDINICA_BROJ("SmjestajnaJedinicaBroj", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    SMJESTAJNA_JEDINICA_ID("SmjestajnaJedinicaId", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    SMJESTAJNA_JEDINICA_NAZIV("SmjestajnaJedinicaNaziv", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    ORGANIZACIJSKA_JEDINICA("Organizacijska jedinica:", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    /**
     * The unicode escape sets one character of the lookup string, and getByName matches it only if
     * the caller passes exactly that character.
     */
    SMJESTAJNI_OBJEKT("Smje\u0161tajni objekt:", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    SMJESTAJNA_JEDINICA("Smje\u0161tajna jedinica:", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    PKA_RACUN_OJ_SIFRA("PKA OJ SIFRA", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    PKA_RACUN_OJ_ID("PKA OJ ID", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    PKAKAR_RACUN_OJ("PKAKAR OJ", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    PKAKAR_RACUN_OJ_ID("PKAKAR OJ ID", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    /**
     * These guest entries keep copyForSecondPayment false, unlike the card and address entries
     * that follow.
     */
    GOST("Gost:", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    GOST_ID("GostID", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    /**
     * IME_I_PREZIME and IME__I__PREZIME below are separate keys with different strings and
     * different copyForSecondPayment flags: false here, true there.
     */
    IME_I_PREZIME("ImeIPrezime", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    STOPA_POPUSTA_GOSTA("StopaPopustaGosta", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    STOPA_POPUSTA_PRIPADA_CJENIKU("StopaPopustaPripadaCjeniku", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    BROJ_KARTICE("BrojKartice", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    /**
     * The lookup string differs from BROJ_KARTICE's "BrojKartice" by a space and a colon, so the
     * two never match each other.
     */
    BROJ__KARTICE("Broj kartice:", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    VALIDNOST_KARTICE("ValidnostKartice", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    IME__I__PREZIME("Ime i prezime:", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    ADRESA("Adresa:", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    ADRESA_RBR("AdresaRBR", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    ADRESA_NAZIV("AdresaNaziv", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    ADRESA_ID("AdresaID", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    ADRESA_REGIJA("AdresaRegija", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    ADRESA_ULICA("AdresaUlica", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    ADRESA_MJESTO("AdresaMjesto", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    /**
     * Unlike the other ADRESA_ entries, this one sets forStornoAction to true.
     */
    ADRESA_CVOR("AdresaCvor", Boolean.valueOf(true), true, Boolean.valueOf(true)),

    /**
     * The three ARANZMAN_ entries are true, false, false.
     */
    ARANZMAN_ID("AranzmanID", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    ARANZMAN_SIFRA("AranzmanSifra", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    ARANZMAN_NAZIV("AranzmanNaziv", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    /**
     * From KUPAC through AGENCIJA_CVOR every entry is true, true, false.
     */
    KUPAC("Kupac:", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    KUPAC_SIFRA("KupacSifra", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    KUPAC_NAZIV("KupacNaziv", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    KUPAC_ADRESA("KupacAdresa", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    KUPAC_GRAD("KupacGrad", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    KUPAC_OIB("KupacOib", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    KUPAC_VAT("KupacVat", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    KUPAC_POSTANSKI_BROJ("KupacPostanskiBroj", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    GRAD("Grad:", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    OIB("OIB:", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    VAT("VAT:", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    AGENCIJA("Agencija:", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    AGENCIJA_ID("AgencijaID", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    AGENCIJA_SIFRA("AgencijaSifra", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    AGENCIJA_NAZIV("AgencijaNaziv", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    AGENCIJA_CVOR("AgencijaCvor", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    /**
     * These entries are all true, true, false; the lookup strings are mixed case and must match
     * exactly.
     */
    REQUEST_TYPE("RequestType", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    INQUIRY_INFORMATION("InquiryInformation", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    ROOM_NUMBER("RoomNumber", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    RESERVATION_ID("ReservationId", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    IME("Ime", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    PREZIME("Prezime", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    PROFILE_ID("ProfileId", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    HOTEL_ID("HotelId", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    POST_LIST_INDEX("PostListIndex", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    NO_POST("NoPost", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    CREDIT_LIMIT("CreditLimit", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    PAYMENT_METHOD("PaymentMethod", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    RAVENUE_CENTER("RavenueCenter", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    REFERENCE_1("Reference1", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    REFERENCE_2("Reference2", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    REFERENCE_3("Reference3", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    /**
     * The spelling in the lookup string, not the identifier, is what getByName compares.
     */
    INICALNO_STANJE_KARTICE("InicialnoStanjeKartice", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    PREOSTALO_STANJE_KARTICE("PreostaloStanjeKartice", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    STANJE_KARTICE_NAKON_KUPOVINE("StanjeKarticeNakonKupovine", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    STATUS_STANJA_KARTICE("StatusStanjaKartice", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    ISKORISTENOST_STANJA_KARTICE("IskoristenostStanjaKartice", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    LOYALTY_POTVRDA("LOYALTY_POTVRDA", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    /**
     * Apart from the STORNO_ entries and ADRESA_CVOR, this is the only constant with
     * forStornoAction true.
     */
    LOYALTY_STORNO("LOYALTY_STORNO", Boolean.valueOf(true), true, Boolean.valueOf(true)),

    /**
     * The lookup string drops the _AFTER suffix, and copyForSecondPayment is false, unlike its
     * LOYALTY_ neighbours.
     */
    LOYALTY_AMOUNT_AFTER("LOYALTY_AMOUNT", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    LOYALTY_CARD("LOYALTY_CARD", Boolean.valueOf(true), true, Boolean.valueOf(false)),


    /**
     * This entry and the two after it are true, false, false.
     */
    ORDERMAN_SERIAL("OrdermanSerial", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    ANDROID_DEV_ID("AndroidDevId", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    USER_UID("UserUID", Boolean.valueOf(true), false, Boolean.valueOf(false)),


    /**
     * From ROOM through ROOM_RATE every entry is true, false, false.
     */
    ROOM("Room", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    RES_NO("ResNo", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    ARRIVAL("Arrival", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    BALANCE("Balance", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    BLOCKED("Blocked", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    DEPARTURE("Departure", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    FIRST_NAME("FirstName", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    LAST_NAME("LastName", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    MPE_HOTEL("MPEHotel", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    PROFILE("Profile", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    ROOM_RATE("RoomRate", Boolean.valueOf(true), false, Boolean.valueOf(false)),




    /**
     * All PAY_CARD_ and PAYCARD_ entries up to PAYCARD_PIN are true, false, false.
     */
    PAY_CARD_ADRESA_ID("PayCardAdresaId", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    PAY_CARD_AGENCIJA_ID("PayCardAgencijaId", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    PAY_CARD_GOST_ID("PayCardGostId", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    PAYCARD_BROJ_KARTICE("PaycardBrojKartice", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    PAYCARD_ID("PaycardId", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    PAYCARD_CVOR("PaycardCvor", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    PAYCARD_BASIC_NUMBER("PaycardBasicNumber", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    PAY_CARD_CJENIK_GAS_ID("PayCardCjenikGasId", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    PAY_CARD_STOPA_POPUSTA_1("PayCardStopaPopusta1", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    PAY_CARD_STOPA_POPUSTA_2("PayCardStopaPopusta2", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    PAYCARD_PIN("PaycardPin", Boolean.valueOf(true), false, Boolean.valueOf(false)),



    /**
     * These two card amount entries switch copyForSecondPayment back to true.
     */
    IZNOS_NA_KARTICI("IznosNaKartici", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    PREOSTALI_IZNOS_NA_KARTICI("PreostaliIznosNaKartici", Boolean.valueOf(true), true, Boolean.valueOf(false)),




    /**
     * These two PAY_CARD_ entries return to true, false, false.
     */
    PAY_CARD_ORGANIZACIJSKA_JEDINICA_ID("PayCardOrganizacijskaJedinicaId", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    PAY_CARD_SMJESTAJNI_OBJEKT_ID("PayCardSmjestajniObjektId", Boolean.valueOf(true), false, Boolean.valueOf(false)),



    NEPOVRATNI_IZNOS("NepovratniIznos", Boolean.valueOf(true), true, Boolean.valueOf(false)),



    /**
     * The PREPAID_ group is true, true, false throughout.
     */
    IS_PREPAID("IsPrepaid", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    PREPAID_TIP("PrepaidTip", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    PREPAID_IZNOS("PrepaidIznos", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    /**
     * The lookup string spells out the full word, so getByName("PrepaidInit") returns null.
     */
    PREPAID_INIT("PrepaidInicijalniIznos", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    PREPAID_IME("PrepaidIme", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    PREPAID_PREZIME("PrepaidPrezime", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    PREPAID_VRSTA("PrepaidVrsta", Boolean.valueOf(true), true, Boolean.valueOf(false)),






    /**
     * These two entries are true, false, false, while the subsidy amounts that follow are true,
     * true, false.
     */
    PONDI_INTERNET_TICKET_TEKST("pondiInternetTicketTekst", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    PONDI_INTERNET_TICKET("pondiInternetTicket", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    IZN_SUBV_PRIJE_NAPLATE("iznSubvPrijeNaplate", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    IZN_SUBV2_PRIJE_NAPLATE("iznSubv2PrijeNaplate", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    IZN_SUBV_POSLIJE_NAPLATE("iznSubvPoslijeNaplate", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    IZN_SUBV2_POSLIJE_NAPLATE("iznSubv2PoslijeNaplate", Boolean.valueOf(true), true, Boolean.valueOf(false)),


    /**
     * The dots are ordinary characters here, since getByName uses String.equals and no pattern
     * matching.
     */
    WELLNESS_BARCODE("wellness.barcode", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    WELLNESS_NARUKVICA("wellness.narukvica", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    WELLNESS_INTERNA("wellness.interna", Boolean.valueOf(true), true, Boolean.valueOf(false)),


    MAC_ADDRESS("MacAddress", Boolean.valueOf(true), true, Boolean.valueOf(false)),


    /**
     * These two entries share the lowercase camel-case form of the storno counterparts at
     * REDNI_BROJ_STORNO_RACUNA and GODINA_STORNIRANOG_RACUNA.
     */
    REDNI_BROJ_RACUNA("redniBrojRacuna", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    GODINA_RACUNA("godinaRacuna", Boolean.valueOf(true), true, Boolean.valueOf(false)),



    /**
     * The NP_ card entries through VRIJEDI_DO are true, true, false.
     */
    NP_CARD_IME("NpCardIme", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    NP_CARD_PREZIME("NpCardPrezime", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    NP_CARD_ZMP_OJR("NpCardZmpOjr", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    NP_CARD_CVOR("NpCardCvor", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    NP_CARD_CVOR2("NpCardCvor2", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    NP_CARD_SIFRA("NpCardSifra", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    NP_CARD_TIP("NpCardTip", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    NP_PAYCARD_ID("NpPaycardId", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    NP_BROJ_KARTICE("NpBrojKartice", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    VRIJEDI_DO("Vrijedi do:", Boolean.valueOf(true), true, Boolean.valueOf(false)),

    /**
     * The EFT_ entries are all true, false, false. Two of them, EFTCardHolder and EFTCardIssuer,
     * spell the prefix in capitals, and lookups must follow that.
     */
    EFT_STORNO_TRANSACTION_ID("EftStornoTransactionId", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    EFT_TRANSACTION_TYPE("EftTransactionType", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    EFT_TIP("EftTip", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    EFT_NAZIV("EftNaziv", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    EFT_TRANS_ID("EftTransId", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    EFT_TRANS_TIME("EftTransTime", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    EFT_REQ_ID("EftReqID", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    EFT_TERMINAL_ID("EftTerminalID", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    EFT_CARD_HOLDER("EFTCardHolder", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    EFT_CARD_ISSUER("EFTCardIssuer", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    EFT_AUTORISED_AMOUNT("EftAutorisedAmount", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    EFT_AUTH_CODE("EftAuthCode", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    EFT_EXP_DATE("EftExpDate", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    EFT_PAN("EftPan", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    EFT_MERCH_ID("EftMerchId", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    EFT_RET_CODE("EftRetCode", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    EFT_ERROR_TEXT("EftErrorText", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    /**
     * SUBTOTAL1 to SUBTOTAL15 are fifteen separate constants, each true, false, false; their names
     * differ only by the trailing number.
     */
    SUBTOTAL1("Subtotal1", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    SUBTOTAL2("Subtotal2", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    SUBTOTAL3("Subtotal3", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    SUBTOTAL4("Subtotal4", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    SUBTOTAL5("Subtotal5", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    SUBTOTAL6("Subtotal6", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    SUBTOTAL7("Subtotal7", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    SUBTOTAL8("Subtotal8", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    SUBTOTAL9("Subtotal9", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    SUBTOTAL10("Subtotal10", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    SUBTOTAL11("Subtotal11", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    SUBTOTAL12("Subtotal12", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    SUBTOTAL13("Subtotal13", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    SUBTOTAL14("Subtotal14", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    SUBTOTAL15("Subtotal15", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    TIP("Tip", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    /**
     * Of the 22 CT_ entries, 12 have copyForStorno false and 10 have it true. None of them is
     * copied for a second payment or marked forStornoAction.
     */
    CARD_TERMINAL_RESPONSE("CT_Response", Boolean.valueOf(false), false, Boolean.valueOf(false)),

    CARD_TERMINAL_IDENTIFIER("CT_Identifier", Boolean.valueOf(false), false, Boolean.valueOf(false)),

    CARD_TERMINAL_TERMINAL_NAME("CT_TerminalName", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    CARD_TERMINAL_PAN("CT_PAN", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    CARD_TERMINAL_APPROVAL_CODE("CT_ApprovalCode", Boolean.valueOf(false), false, Boolean.valueOf(false)),

    CARD_TERMINAL_AUTHORIZATION_RETURN_CODE("CT_AuthorizationReturnCode", Boolean.valueOf(false), false, Boolean.valueOf(false)),

    CARD_TERMINAL_AUTHORIZATION_MESSAGE("CT_AuthorizationMessage", Boolean.valueOf(false), false, Boolean.valueOf(false)),

    CARD_TERMINAL_AUTHORIZATION_TYPE("CT_AuthorizationType", Boolean.valueOf(false), false, Boolean.valueOf(false)),

    CARD_TERMINAL_TRANSACTION_STATUS("CT_TransactionStatus", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    CARD_TERMINAL_TRANSACTION_TYPE("CT_TransactionType", Boolean.valueOf(false), false, Boolean.valueOf(false)),

    CARD_TERMINAL_TRANSACTION_DATE("CT_TransactionDate", Boolean.valueOf(false), false, Boolean.valueOf(false)),

    CARD_TERMINAL_CARD_NAME("CT_CardName", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    CARD_TERMINAL_CARD_EXPIRATION_DATE("CT_CardExpirationDate", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    CARD_TERMINAL_MID("CT_MID", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    CARD_TERMINAL_TRANSACTION_AMOUNT1("CT_TransactionAmount1", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    CARD_TERMINAL_TRANSACTION_AMOUNT2("CT_TransactionAmount2", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    CARD_TERMINAL_INVOICE_NUMBER("CT_InvoiceNumber", Boolean.valueOf(false), false, Boolean.valueOf(false)),

    CARD_TERMINAL_TRANSACTION_TIME("CT_TransactionTime", Boolean.valueOf(false), false, Boolean.valueOf(false)),

    CARD_TERMINAL_TIP_AMOUNT("CT_TipAmount", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    CARD_TERMINAL_ACQUIRER_DISPLAY_NAME("CT_AcquirerDisplayName", Boolean.valueOf(true), false, Boolean.valueOf(false)),

    CARD_TERMINAL_AUTHORIZED_AMOUNT("CT_AuthorizedAmount", Boolean.valueOf(false), false, Boolean.valueOf(false)),

    /**
     * The semicolon ends the constant list; the fields and methods below apply to every constant.
     */
    CARD_TERMINAL_SESSION_ID("CT_SessionId", Boolean.valueOf(false), false, Boolean.valueOf(false));


    /**
     * This field is separate from Enum.name(). For GAS_ONLINE_PROMET, name() gives
     * "GAS_ONLINE_PROMET" while getName() gives "GAS_ONLINE_PROMET_ID".
     */
    private final String name;

    /**
     * Set from the constructor's fourth argument, although it is declared first among the flags.
     */
    private final Boolean forStornoAction;

    /**
     * Set from the constructor's second argument; every constant passes a non-null Boolean here.
     */
    private final Boolean copyForStorno;

    /**
     * Set from the constructor's third argument, which every constant writes as an autoboxed
     * primitive literal.
     */
    private final Boolean copyForSecondPayment;

    /**
     * The parameter order (copyForStorno, copyForSecondPayment, forStornoAction) differs from the
     * field order above. A new constant must follow the parameter order, or its flags land in the
     * wrong fields.
     */
    DetaljiNaplateEnum(String name, Boolean copyForStorno, Boolean copyForSecondPayment, Boolean forStornoAction) {
        this.name = name;
        this.copyForStorno = copyForStorno;
        this.copyForSecondPayment = copyForSecondPayment;
        this.forStornoAction = forStornoAction;
    }

    /**
     * Returns the lookup string that getByName compares against.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Returns the boxed flag; it is never null, because every constant passes Boolean.valueOf for
     * it.
     */
    public Boolean getForStornoAction() {
        return this.forStornoAction;
    }

    /**
     * Unlike the other getters, this one unboxes to a primitive. That cannot throw, since every
     * constant supplies a non-null value.
     */
    public boolean getCopyForStorno() {
        return this.copyForStorno.booleanValue();
    }

    /**
     * Returns the boxed flag as stored; every constant gives it a non-null value.
     */
    public Boolean getCopyForSecondPayment() {
        return this.copyForSecondPayment;
    }

    /**
     * Scans the constants in declaration order and returns the first whose lookup string equals
     * the argument. An unknown string or a null argument gives null, because equals(null) is
     * false. Callers must handle that null, unlike with valueOf, which throws.
     */
    public static DetaljiNaplateEnum getByName(String name) {
        for (DetaljiNaplateEnum value : values()) {
            if (value.getName().equals(name))
                return value;
        }
        return null;
    }
}
