/*
 * Builds a three-record text block for one bill and returns it. The first record carries the guest
 * ID and accommodation unit number from the bill's first payment; the second carries table, bill
 * sequence number, register code, waiter code, date and time; the third is a fixed tax-group
 * record. Each record is wrapped in braces and ended with CRLF. Both services must be set through
 * the setters before serialize is called, because it uses each of them.
 */
package hr.taltalix.pos.protel.data.serialization;

import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesNumber;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Racun;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RacunSerializer {
    private static final String RACUN1 = "{R|4812|110|0|0.00}\r\n{T|5|306762|1|6|19981025|191700|0.00}\r\n{G|1|1|200.00}\r\n";
    /**
     * Placeholder {0} takes the guest ID and {1} takes the accommodation unit number; the trailing
     * field is always 0.
     */
    private static final String GOST = "R|{0}|{1}|0";
    /**
     * Placeholders in order: table, bill sequence number, register code, waiter code, date as
     * yyyyMMdd, and time as HHmmss; the amount is always 0.00.
     */
    private static final String RACUN = "T|{0}|{1}|{2}|{3}|{4}|{5}|0.00";

    private static final String POREZNA_GRUPA = "G|1|1|200.00";

    private KonobarService konobarService;
    private NaplataRacunaService naplataRacunaService;

    public String serialize(Kasa kasa, Racun racun) {
        String result;

        NaplataRacuna naplataRacuna = naplataRacunaService.findFirstNaplataRacuna(racun);
        String gost = MessageFormat.format(GOST, naplataRacuna.getDetaljById("GostID").getVrijednost(), naplataRacuna.getDetaljById("SmjestajnaJedinicaBroj").getVrijednost());
        Konobar konobar = konobarService.findById(racun.getKonobarId());
        result = "{";
        result += gost;
        result += "}";
        result += "\r\n";
        result += "{";
        // Table and sequence number are passed as strings so that MessageFormat prints them
        // verbatim. An Integer would get locale grouping instead, so 306762 could come out as
        // "306,762".
        String r = MessageFormat.format(RACUN, String.valueOf(racun.getStol()), String.valueOf(racun.getRedniBrojRacuna()), kasa.getSifra(), konobar.getSifra(), convertDate(racun.getDatumVrijeme()), convertTime(racun.getDatumVrijeme()));
        result += r;
        result += "}";
        result += "\r\n";
        result += "{";
        result += POREZNA_GRUPA;
        result += "}";
        result += "\r\n";
        return result;
    }

    private String convert(BigDecimal iznos) {
        // Two fixed decimals, with a comma separator turned into a dot so the output does not
        // depend on locale; for example, 200 formatted as "200,00" becomes "200.00".
        String result = UtilitiesNumber.format(iznos, "#0.00");
        result = result.replace(',', '.');
        return result;
    }

    private String convertDate(Date date) {
        // A fresh formatter on each call means no SimpleDateFormat instance is shared. For 25 Oct
        // 1998, 19:17:00 this yields "19981025", and convertTime yields "191700".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

        return UtilitiesDate.format(date, formatter);
    }

    private String convertTime(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("HHmmss");

        return UtilitiesDate.format(date, formatter);
    }

    public void setKonobarService(KonobarService konobarService) {
        this.konobarService = konobarService;
    }

    public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }
}
