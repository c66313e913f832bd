/*
 * Catalogues the text keys under which payment details are stored. Each constant pairs a key with
 * three flags, which the getters read back: copyForStorno, copyForSecondPayment and
 * forStornoAction. Callers turn a stored key into a constant with getByName and turn a constant
 * back into its key with getName. All keys and flags are set from literals in the constant list,
 * and no member changes them afterwards, so the table is fixed once the class is loaded.
 */
package hr.taltalix.pos.data;

public enum DetaljiNaplateEnum {
    /**
     * Constructor arguments are, in order: the stored key, copyForStorno, copyForSecondPayment and
     * forStornoAction. This entry therefore has key PKA_RN_ID, both copy flags true and
     * forStornoAction false.
     */
    PKA_RN_ID("PKA_RN_ID",true,true,false),
    PKA_KAR_RN_ID("PKA_KAR_RN_ID",true,true,false),
    PKA_KAR_NP_RN_ID("PKA_KAR_NP_RN_ID",true,true,false),
    PKA_NAP_ID("PKA_NAP_ID",true,true,false),
    /**
     * The STORNO_ entries here and STORNO_GAS_ONLINE_PROMET use the pattern true,true,true. Apart
     * from them, only ADRESA_CVOR and LOYALTY_STORNO also set forStornoAction to true.
     */
    STORNO_PKA_NAP_ID("STORNO_PKA_NAP_ID",true,true,true),
    STORNO_PKA_KAR_RN_ID("STORNO_PKA_KAR_RN_ID",true,true,true),
    STORNO_PKA_RN_ID("STORNO_PKA_RN_ID",true,true,true),
    STORNO_PKA_KAR_NP_RN_ID("STORNO_PKA_KAR_NP_RN_ID",true,true,true),
    /**
     * This is one of only two entries with copyForStorno false and copyForSecondPayment true; the
     * other is TERMINAL_CONFIRMATION. getCopyForStorno returns false here while
     * getCopyForSecondPayment returns true.
     */
    MISH_PONOVNI_PRIJEPIS_IGNORED_UK("MISH_PONOVNI_PRIJEPIS_IGNORED_UK",false,true,false),
    /**
     * The stored key differs from the constant identifier here. getByName("GAS_ONLINE_PROMET")
     * returns null, valueOf("GAS_ONLINE_PROMET") finds this constant, and
     * getByName("GAS_ONLINE_PROMET_ID") finds it too.
     */
    GAS_ONLINE_PROMET("GAS_ONLINE_PROMET_ID",true,true,false),
    STORNO_GAS_ONLINE_PROMET("STORNO_GAS_ONLINE_PROMET_ID",true,true,true),
    GAS_PSO_POTVRDA("GAS_PSO_POTVRDA",true,true,false),
    /**
     * Lookup by key uses String.equals, so it is case-sensitive: "PsoChannel" matches this
     * constant but "psochannel" matches nothing.
     */
    PSO_CHANNEL("PsoChannel",true,true,false),

    REDNI_BROJ_STORNO_RACUNA("redniBrojStornoRacuna",true,true,false),
    REDNI_BROJ_STORNIRANOG_RACUNA("redniBrojStorniranogRacuna",true,true,false),
    GODINA_STORNIRANOG_RACUNA("godinaStorniranogRacuna",true,true,false),
    IS_R1("IsR1",true,true,false),
    /**
     * The pattern true,false,false means getCopyForStorno is true but getCopyForSecondPayment is
     * false. Most location, guest, arrangement, EFT and subtotal entries below use the same
     * pattern.
     */
    NAPLATA_PLUGIN_NAME("NaplataPluginName",true,false,false),
    /**
     * Keys may contain spaces, colons and non-ASCII letters, as here and in SMJESTAJNI_OBJEKT.
     * getByName compares them exactly, so "Redni broj" without the trailing colon finds nothing.
     */
    REDNI_BROJ("Redni broj:",true,true,false),
    NAZIV("Naziv:",true,false,false),
    IZNOS("Iznos",true,false,false),
    TERMINAL_CONFIRMATION("TerminalConfirmation",false,true,false),
    ORGANIZACIJSKA_JEDINICA_ID("OrganizacijskaJedinicaID",true,false,false),
    ORGANIZACIJSKA_JEDINICA_SIFRA("OrganizacijskaJedinicaSifra",true,false,false),
    ORGANIZACIJSKA_JEDINICA_NAZIV("OrganizacijskaJedinicaNaziv",true,false,false),
    SMJESTAJNI_OBJEKT_ID("SmjestajniObjektID",true,false,false),
    SMJESTAJNI_OBJEKT_SIFRA("SmjestajniObjektSifra",true,false,false),
    SMJESTAJNI_OBJEKT_NAZIV("SmjestajniObjektNaziv",true,false,false),
    SMJESTAJNA_JEDINICA_BROJ("SmjestajnaJedinicaBroj",true,false,false),
    SMJESTAJNA_JEDINICA_ID("SmjestajnaJedinicaId",true,false,false),
    SMJESTAJNA_JEDINICA_NAZIV("SmjestajnaJedinicaNaziv",true,false,false),
    ORGANIZACIJSKA_JEDINICA("Organizacijska jedinica:",true,false,false),
    SMJESTAJNI_OBJEKT("Smještajni objekt:",true,false,false),
    SMJESTAJNA_JEDINICA("Smještajna jedinica:",true,false,false),
    PKA_RACUN_OJ_SIFRA("PKA OJ SIFRA",true,false,false),
    PKA_RACUN_OJ_ID("PKA OJ ID",true,false,false),
    PKAKAR_RACUN_OJ("PKAKAR OJ",true,false,false),
    PKAKAR_RACUN_OJ_ID("PKAKAR OJ ID",true,false,false),
    GOST("Gost:",true,false,false),
    GOST_ID("GostID",true,false,false),
    /**
     * IME_I_PREZIME and IME__I__PREZIME are separate constants with different keys, "ImeIPrezime"
     * and "Ime i prezime:". Their copyForSecondPayment also differs: false here, true for
     * IME__I__PREZIME.
     */
    IME_I_PREZIME("ImeIPrezime",true,false,false),
    STOPA_POPUSTA_GOSTA("StopaPopustaGosta",true,true,false),
    STOPA_POPUSTA_PRIPADA_CJENIKU("StopaPopustaPripadaCjeniku",true,true,false),
    BROJ_KARTICE("BrojKartice",true,true,false),
    /**
     * BROJ__KARTICE and BROJ_KARTICE are distinct constants with distinct keys, "Broj kartice:"
     * and "BrojKartice". Code that looks up one key will not find the detail stored under the
     * other.
     */
    BROJ__KARTICE("Broj kartice:",true,true,false),
    VALIDNOST_KARTICE("ValidnostKartice",true,true,false),
    IME__I__PREZIME("Ime i prezime:",true,true,false),
    ADRESA("Adresa:",true,true,false),
    ADRESA_RBR("AdresaRBR",true,true,false),
    ADRESA_NAZIV("AdresaNaziv",true,true,false),
    ADRESA_ID("AdresaID",true,true,false),
    ADRESA_REGIJA("AdresaRegija",true,true,false),
    ADRESA_ULICA("AdresaUlica",true,true,false),
    ADRESA_MJESTO("AdresaMjesto",true,true,false),
    ADRESA_CVOR("AdresaCvor",true,true,true),
    ARANZMAN_ID("AranzmanID",true,false,false),
    ARANZMAN_SIFRA("AranzmanSifra",true,false,false),
    ARANZMAN_NAZIV("AranzmanNaziv",true,false,false),
    KUPAC("Kupac:",true,true,false),
    KUPAC_SIFRA("KupacSifra",true,true,false),
    KUPAC_NAZIV("KupacNaziv",true,true,false),
    KUPAC_ADRESA("KupacAdresa",true,true,false),
    KUPAC_GRAD("KupacGrad",true,true,false),
    KUPAC_OIB("KupacOib",true,true,false),
    KUPAC_POSTANSKI_BROJ("KupacPostanskiBroj",true,true,false),
    GRAD("Grad:",true,true,false),
    OIB("OIB:",true,true,false),
    AGENCIJA("Agencija:",true,true,false),
    AGENCIJA_ID("AgencijaID",true,true,false),
    AGENCIJA_SIFRA("AgencijaSifra",true,true,false),
    AGENCIJA_NAZIV("AgencijaNaziv",true,true,false),
    AGENCIJA_CVOR("AgencijaCvor",true,true,false),

    //Dodatni informacije za onsite room
    REQUEST_TYPE("RequestType",true,true,false),
    INQUIRY_INFORMATION("InquiryInformation",true,true,false),
    ROOM_NUMBER("RoomNumber",true,true,false),
    RESERVATION_ID("ReservationId",true,true,false),
    IME("Ime",true,true,false),
    PREZIME("Prezime",true,true,false),
    PROFILE_ID("ProfileId",true,true,false),
    HOTEL_ID("HotelId",true,true,false),
    POST_LIST_INDEX("PostListIndex",true,true,false),
    NO_POST("NoPost",true,true,false),
    CREDIT_LIMIT("CreditLimit",true,true,false),
    PAYMENT_METHOD("PaymentMethod",true,true,false),
    RAVENUE_CENTER("RavenueCenter",true,true,false),
    REFERENCE_1("Reference1",true,true,false),
    REFERENCE_2("Reference2",true,true,false),
    REFERENCE_3("Reference3",true,true,false),
    //Dodatno za loyalty karticu
    INICALNO_STANJE_KARTICE("InicialnoStanjeKartice",true,true,false),
    PREOSTALO_STANJE_KARTICE("PreostaloStanjeKartice",true,true,false),
    STANJE_KARTICE_NAKON_KUPOVINE("StanjeKarticeNakonKupovine",true,true,false),
    STATUS_STANJA_KARTICE("StatusStanjaKartice",true,true,false),
    ISKORISTENOST_STANJA_KARTICE("IskoristenostStanjaKartice",true,true,false),
    LOYALTY_POTVRDA("LOYALTY_POTVRDA",true,true,false),
    LOYALTY_STORNO("LOYALTY_STORNO",true,true,true),
    /**
     * The key "LOYALTY_AMOUNT" is not the constant identifier, so
     * getByName("LOYALTY_AMOUNT_AFTER") returns null. This entry also has copyForSecondPayment
     * false, unlike the other loyalty entries around it.
     */
    LOYALTY_AMOUNT_AFTER("LOYALTY_AMOUNT",true,false,false),
    LOYALTY_CARD("LOYALTY_CARD",true,true,false),
    ORDERMAN_SERIAL("OrdermanSerial",true,false,false),
    ANDROID_DEV_ID("AndroidDevId",true,false,false),
    USER_UID("UserUID",true,false,false),
    //Dodatni informacije za onsite pay
    ROOM("Room",true,false,false),
    RES_NO("ResNo",true,false,false),
    ARRIVAL("Arrival",true,false,false),
    BALANCE("Balance",true,false,false),
    BLOCKED("Blocked",true,false,false),
    DEPARTURE("Departure",true,false,false),
    FIRST_NAME("FirstName",true,false,false),
    LAST_NAME("LastName",true,false,false),
    MPE_HOTEL("MPEHotel",true,false,false),
    PROFILE("Profile",true,false,false),
    ROOM_RATE("RoomRate",true,false,false),
    PAY_CARD_ADRESA_ID("PayCardAdresaId",true,false,false),
    PAY_CARD_AGENCIJA_ID("PayCardAgencijaId",true,false,false),
    PAY_CARD_GOST_ID("PayCardGostId",true,false,false),
    PAYCARD_BROJ_KARTICE("PaycardBrojKartice",true,false,false),
    PAYCARD_ID("PaycardId",true,false,false),
    PAYCARD_CVOR("PaycardCvor",true,false,false),
    PAYCARD_BASIC_NUMBER("PaycardBasicNumber",true,false,false),
    PAY_CARD_CJENIK_GAS_ID("PayCardCjenikGasId",true,false,false),
    PAY_CARD_STOPA_POPUSTA_1("PayCardStopaPopusta1",true,false,false),
    PAY_CARD_STOPA_POPUSTA_2("PayCardStopaPopusta2",true,false,false),
    PAYCARD_PIN("PaycardPin",true,false,false),

    IZNOS_NA_KARTICI("IznosNaKartici",true,true,false),
    PREOSTALI_IZNOS_NA_KARTICI("PreostaliIznosNaKartici",true,true,false),
    PAY_CARD_ORGANIZACIJSKA_JEDINICA_ID("PayCardOrganizacijskaJedinicaId",true,false,false),
    PAY_CARD_SMJESTAJNI_OBJEKT_ID("PayCardSmjestajniObjektId",true,false,false),
    NEPOVRATNI_IZNOS("NepovratniIznos",true,true,false),
    IS_PREPAID("IsPrepaid",true,true,false),
    PREPAID_TIP("PrepaidTip",true,true,false),
    PREPAID_IZNOS("PrepaidIznos",true,true,false),
    /**
     * The key "PrepaidInicijalniIznos" is longer than the identifier PREPAID_INIT, so a lookup by
     * key must use the full text.
     */
    PREPAID_INIT("PrepaidInicijalniIznos",true,true,false),
    PREPAID_IME("PrepaidIme",true,true,false),
    PREPAID_PREZIME("PrepaidPrezime",true,true,false),
    PREPAID_VRSTA("PrepaidVrsta",true,true,false),
    PONDI_INTERNET_TICKET_TEKST("pondiInternetTicketTekst",true,false,false),
    PONDI_INTERNET_TICKET("pondiInternetTicket",true,false,false),
    IZN_SUBV_PRIJE_NAPLATE("iznSubvPrijeNaplate",true,true,false),
    IZN_SUBV2_PRIJE_NAPLATE("iznSubv2PrijeNaplate",true,true,false),
    IZN_SUBV_POSLIJE_NAPLATE("iznSubvPoslijeNaplate",true,true,false),
    IZN_SUBV2_POSLIJE_NAPLATE("iznSubv2PoslijeNaplate",true,true,false),

    WELLNESS_BARCODE("wellness.barcode",true,true,false),
    WELLNESS_NARUKVICA("wellness.narukvica",true,true,false),
    WELLNESS_INTERNA("wellness.interna",true,true,false),


    MAC_ADDRESS("MacAddress",true,true,false),
    REDNI_BROJ_RACUNA("redniBrojRacuna",true,true,false),
    GODINA_RACUNA("godinaRacuna",true,true,false),

    NP_CARD_IME("NpCardIme",true,true,false),
    NP_CARD_PREZIME("NpCardPrezime",true,true,false),
    NP_CARD_ZMP_OJR("NpCardZmpOjr",true,true,false),
    NP_CARD_CVOR("NpCardCvor",true,true,false),
    NP_CARD_CVOR2("NpCardCvor2",true,true,false),
    NP_CARD_SIFRA("NpCardSifra",true,true,false),
    NP_CARD_TIP("NpCardTip",true,true,false),

    NP_PAYCARD_ID("NpPaycardId",true,true,false),
    NP_BROJ_KARTICE("NpBrojKartice",true,true,false),
    VRIJEDI_DO("Vrijedi do:",true,true,false),

    EFT_STORNO_TRANSACTION_ID("EftStornoTransactionId",true,false,false),
    EFT_TRANSACTION_TYPE("EftTransactionType",true,false,false),
    EFT_TIP("EftTip",true,false,false),

    EFT_NAZIV("EftNaziv",true,false,false),
    EFT_TRANS_ID("EftTransId",true,false,false),
    EFT_TRANS_TIME("EftTransTime",true,false,false),
    EFT_REQ_ID("EftReqID",true,false,false),
    EFT_TERMINAL_ID("EftTerminalID",true,false,false),
    EFT_CARD_HOLDER("EFTCardHolder",true,false,false),
    EFT_CARD_ISSUER("EFTCardIssuer",true,false,false),
    EFT_AUTORISED_AMOUNT("EftAutorisedAmount",true,false,false),
    EFT_AUTH_CODE("EftAuthCode",true,false,false),
    EFT_EXP_DATE("EftExpDate",true,false,false),
    EFT_PAN("EftPan",true,false,false),
    EFT_MERCH_ID("EftMerchId",true,false,false),
    EFT_RET_CODE("EftRetCode",true,false,false),
    EFT_ERROR_TEXT("EftErrorText",true,false,false),




    /**
     * Subtotal keys run only from Subtotal1 to Subtotal15. getByName("Subtotal16") returns null.
     */
    SUBTOTAL1("Subtotal1",true,false,false),
    SUBTOTAL2("Subtotal2",true,false,false),
    SUBTOTAL3("Subtotal3",true,false,false),
    SUBTOTAL4("Subtotal4",true,false,false),
    SUBTOTAL5("Subtotal5",true,false,false),
    SUBTOTAL6("Subtotal6",true,false,false),
    SUBTOTAL7("Subtotal7",true,false,false),
    SUBTOTAL8("Subtotal8",true,false,false),
    SUBTOTAL9("Subtotal9",true,false,false),
    SUBTOTAL10("Subtotal10",true,false,false),
    SUBTOTAL11("Subtotal11",true,false,false),
    SUBTOTAL12("Subtotal12",true,false,false),
    SUBTOTAL13("Subtotal13",true,false,false),
    SUBTOTAL14("Subtotal14",true,false,false),
    SUBTOTAL15("Subtotal15",true,false,false),

    TIP("Tip",true,false,false),

    /**
     * All eleven entries whose flags are all false are card-terminal entries, such as this one.
     * The other card-terminal entries keep copyForStorno true and the other flags false:
     * CT_TerminalName, CT_PAN, CT_TransactionStatus, CT_CardName, CT_CardExpirationDate, CT_MID,
     * both transaction amounts, CT_TipAmount and CT_AcquirerDisplayName.
     */
    CARD_TERMINAL_RESPONSE("CT_Response",false,false,false),
    CARD_TERMINAL_IDENTIFIER("CT_Identifier",false,false,false),
    CARD_TERMINAL_TERMINAL_NAME("CT_TerminalName",true,false,false),
    CARD_TERMINAL_PAN("CT_PAN",true,false,false),
    CARD_TERMINAL_APPROVAL_CODE("CT_ApprovalCode",false,false,false),
    CARD_TERMINAL_AUTHORIZATION_RETURN_CODE("CT_AuthorizationReturnCode",false,false,false),
    CARD_TERMINAL_AUTHORIZATION_MESSAGE("CT_AuthorizationMessage",false,false,false),
    CARD_TERMINAL_AUTHORIZATION_TYPE("CT_AuthorizationType",false,false,false),
    CARD_TERMINAL_TRANSACTION_STATUS("CT_TransactionStatus",true,false,false),
    CARD_TERMINAL_TRANSACTION_TYPE("CT_TransactionType",false,false,false),
    CARD_TERMINAL_TRANSACTION_DATE("CT_TransactionDate",false,false,false),
    CARD_TERMINAL_CARD_NAME("CT_CardName",true,false,false),
    CARD_TERMINAL_CARD_EXPIRATION_DATE("CT_CardExpirationDate",true,false,false),
    CARD_TERMINAL_MID("CT_MID",true,false,false),
    CARD_TERMINAL_TRANSACTION_AMOUNT1("CT_TransactionAmount1",true,false,false),
    CARD_TERMINAL_TRANSACTION_AMOUNT2("CT_TransactionAmount2",true,false,false),
    CARD_TERMINAL_INVOICE_NUMBER("CT_InvoiceNumber",false,false,false),
    CARD_TERMINAL_TRANSACTION_TIME("CT_TransactionTime",false,false,false),
    CARD_TERMINAL_TIP_AMOUNT("CT_TipAmount",true,false,false),
    CARD_TERMINAL_ACQUIRER_DISPLAY_NAME("CT_AcquirerDisplayName",true,false,false),
    CARD_TERMINAL_AUTHORIZED_AMOUNT("CT_AuthorizedAmount",false,false,false)
    ;

    /**
     * This field holds the stored key, not the constant identifier. Enum.name() still returns the
     * identifier, so name() and getName() give different strings for entries such as
     * GAS_ONLINE_PROMET or REDNI_BROJ.
     */
    private final String name;
    /**
     * The flags are boxed Boolean, but every constant passes a literal true or false, so none of
     * them is ever null.
     */
    private final Boolean copyForStorno;
    private final Boolean copyForSecondPayment;
    private final Boolean forStornoAction;

    DetaljiNaplateEnum(String name,Boolean copyForStorno,Boolean copyForSecondPayment,Boolean forStornoAction) {
        this.name = name;
        this.copyForStorno=copyForStorno;
        this.copyForSecondPayment=copyForSecondPayment;
        this.forStornoAction=forStornoAction;
    }
    public String getName() {
        return name;
    }

    public Boolean getForStornoAction() {
        return forStornoAction;
    }

    /**
     * Unlike the other two flag getters, this one returns a primitive boolean by unboxing the
     * field. That cannot throw, because the field is non-null for every constant.
     */
    public boolean getCopyForStorno() { return copyForStorno;    }

    public Boolean getCopyForSecondPayment() {
        return copyForSecondPayment;
    }

    /**
     * Scans values() in declaration order, compares each stored key with the argument using
     * equals, and returns the first match. A null argument yields null, because getName() never
     * returns null and equals(null) is false. Each call copies the values() array and makes one
     * comparison per constant.
     */
    public static DetaljiNaplateEnum getByName(String name) {
        for (DetaljiNaplateEnum value : DetaljiNaplateEnum.values()) {
            if (value.getName().equals(name)) {
                return value;
            }
        }
        // Reached when no constant declares the key, for example a stored key such as
        // "Subtotal16". Callers must handle the null.
        return null;
    }
}
