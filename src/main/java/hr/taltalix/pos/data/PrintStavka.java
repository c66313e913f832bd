/*
 * Pairs a Stavka with a tehnoloskaGrupa string. getIdStavke reads through the wrapped Stavka, so a
 * null stavka makes it throw.
 */
package hr.taltalix.pos.data;

public class PrintStavka {
    Stavka stavka;
    String tehnoloskaGrupa;

    public PrintStavka(Stavka stavka, String tehnoloskaGrupa) {
        this.stavka = stavka;
        this.tehnoloskaGrupa = tehnoloskaGrupa;
    }
    
    public Long getIdStavke(){
        return stavka.getId();
    }
    
    public Stavka getStavka(){
        return stavka;
    }
    public String getTehnoloskaGrupa(){
        return tehnoloskaGrupa;
    }
}
