package hr.taltalix.pos.model;

/**
 * Tekstualni izvjestaj storniranih racuna za pisac trake 80 mm: isti sadrzaj kao za 60 mm, u
 * redovima od 40 znakova.
 */
public class TemplateStornoRacuni80 extends TemplateStornoRacuni60 {

	public TemplateStornoRacuni80(boolean boldSupport, String sirina) {
		super(boldSupport, sirina);
	}
}
