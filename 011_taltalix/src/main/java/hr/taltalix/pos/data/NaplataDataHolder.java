/*
 * Pairs a NaplataRacuna with an optional VrstaNaplate. Static helpers wrap a list of NaplataRacuna
 * into holders and split a holder list back into two parallel lists.
 */
package hr.taltalix.pos.data;

import java.util.ArrayList;
import java.util.List;

public class NaplataDataHolder {
    private NaplataRacuna naplataRacuna;
    private VrstaNaplate vrstaNaplate;

    public NaplataDataHolder(NaplataRacuna naplataRacuna, VrstaNaplate vrstaNaplate) {
        this.naplataRacuna = naplataRacuna;
        this.vrstaNaplate = vrstaNaplate;
    }

    public static NaplataDataHolder create(NaplataRacuna naplataRacuna, VrstaNaplate vrstaNaplate) {
        return new NaplataDataHolder(naplataRacuna, vrstaNaplate);
    }

    /**
     * Leaves vrstaNaplate null; every holder made by collectNaplataList is of this kind.
     */
    public NaplataDataHolder(NaplataRacuna naplataRacuna) {
        this.naplataRacuna = naplataRacuna;
    }

    public NaplataRacuna getNaplataRacuna() {
        return naplataRacuna;
    }

    public void setNaplataRacuna(NaplataRacuna naplataRacuna) {
        this.naplataRacuna = naplataRacuna;
    }

    public VrstaNaplate getVrstaNaplate() {
        return vrstaNaplate;
    }

    public void setVrstaNaplate(VrstaNaplate vrstaNaplate) {
        this.vrstaNaplate = vrstaNaplate;
    }

    /**
     * The output keeps input order and has one entry per holder, null entries included; an empty
     * input gives an empty list.
     */
    public static List<NaplataRacuna> extractNaplataList(List<NaplataDataHolder> naplataDataHolders) {
        List<NaplataRacuna> naplataRacunaList = new ArrayList<>();
        for (NaplataDataHolder naplataDataHolder : naplataDataHolders) {
            naplataRacunaList.add(naplataDataHolder.getNaplataRacuna());
        }
        return naplataRacunaList;
    }

    /**
     * Each entry sits at the same index as the matching extractNaplataList entry, so the two
     * results can be walked side by side. Holders without a VrstaNaplate contribute null.
     */
    public static List<VrstaNaplate> extractVrsteNaplateList(List<NaplataDataHolder> naplataDataHolders) {
        List<VrstaNaplate> vrstaNaplateList = new ArrayList<>();
        for (NaplataDataHolder naplataDataHolder : naplataDataHolders) {
            vrstaNaplateList.add(naplataDataHolder.getVrstaNaplate());
        }
        return vrstaNaplateList;
    }

    public static List<NaplataDataHolder> collectNaplataList(List<NaplataRacuna> naplataRacunaList) {
        List<NaplataDataHolder> naplataDataHolderList = new ArrayList<>();
        for (NaplataRacuna naplataRacuna : naplataRacunaList) {
            naplataDataHolderList.add(new NaplataDataHolder(naplataRacuna));
        }
        return naplataDataHolderList;
    }

    /**
     * -1 stands for "no NaplataRacuna". Otherwise the value comes straight from getRedniBroj and
     * may itself be null.
     */
    public Integer getRbr() {
        if (null == naplataRacuna) {
            return -1;
        }
        return naplataRacuna.getRedniBroj();
    }
}
