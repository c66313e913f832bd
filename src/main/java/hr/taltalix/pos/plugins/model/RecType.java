package hr.taltalix.pos.plugins.model;

/**
 * Recepcijski sustav s kojim kasa radi: MISH (vlastiti hotelski sustav) ili Protel PMS.
 * Servisi preko getRecType() navode za koje sustave vrijede, a MISHSupport pamti odabrani.
 */
public enum RecType {
    MISH_REC,
    PROTEL_REC
}
