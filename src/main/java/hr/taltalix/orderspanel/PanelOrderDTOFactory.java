/*
 * Builds the orders-panel DTO from a bill, its print items and the register. Each print item is
 * mapped to a PanelOrderItemDTO in the collection's iteration order. The order is then assembled
 * from the bill's fields and the register code, with status STORNED for a cancelled bill and
 * IN_PROGRESS otherwise. One shared instance is created lazily on the first getInstance call.
 */
package hr.taltalix.orderspanel;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.PrintStavka;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public final class PanelOrderDTOFactory {
    
    private static PanelOrderDTOFactory INSTANCE;
    
    public static PanelOrderDTOFactory getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PanelOrderDTOFactory();
        } 
        return INSTANCE;
    }

    private PanelOrderDTOFactory() {        
    }
    
    public PanelOrderDTO buildPanelOrderDTO(Racun racun, Collection<PrintStavka> stavke, Kasa kasa) {
        // A null print item becomes a null entry rather than being dropped, so the list length
        // always matches the input.
        List<PanelOrderItemDTO> stavkeToPrint = stavke.stream()
            .map(this::createItem)
            .collect(Collectors.toList());
        return createOrder(racun, kasa, stavkeToPrint);
    }

    private PanelOrderItemDTO createItem(PrintStavka printStavka) {
        if (printStavka == null) {
            return null;
        }
        Stavka stavka = printStavka.getStavka();
        // Times are sent as their toString text. The technology group comes from the print
        // wrapper, and every other field from the wrapped item.
        return new PanelOrderItemDTO(stavka.getId(), stavka.getKolicina(), stavka.getTekst(), stavka.getVrijemeDodavanja().toString(), 
                stavka.getKomentar(), stavka.getSlijed(), stavka.getRedoslijedSljeda(), printStavka.getTehnoloskaGrupa(), stavka.getMjestoTroskaSifra());
    }

    private PanelOrderDTO createOrder(Racun racun, Kasa kasa, List<PanelOrderItemDTO> stavkePrint) {
        PanelOrderDTO panelOrderDTO = new PanelOrderDTO(racun.getId(), 
                                                        racun.getRedniBrojNarudzbe(), 
                                                        kasa.getSifra(),
                                                        racun.getKonobarPodaci(), 
                                                        racun.getVrijemeOtvaranja().toString(), 
                                                        racun.getStol(), 
                                                        racun.getNapomena(), 
                                                        stavkePrint);
        // Needed because the constructor always sets IN_PROGRESS; only a storned bill changes it.
        panelOrderDTO.setStatus(racun.isStorniran() ? PanelOrderDTO.PANAL_ORDER_STATUS.STORNED : PanelOrderDTO.PANAL_ORDER_STATUS.IN_PROGRESS);
        return panelOrderDTO;
    }
}
