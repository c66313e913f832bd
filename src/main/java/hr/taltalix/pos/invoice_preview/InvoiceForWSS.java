package hr.taltalix.pos.invoice_preview;

/**
 * Racun u obliku invoice previewa koji se udaljenom klijentu vraca kao JSON.
 */
public class InvoiceForWSS extends InvoicePreviewRacun {
}
