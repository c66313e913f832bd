package hr.taltalix.pos.data;

/**
 * Prava konobara na akcije kase, pod imenom paketa koji koriste orderman i wellness dijelovi. Isti
 * servis kao hr.taltalix.persistence.AkcijaKonobaraService; bean "akcijaKonobaraService" ga
 * implementira pod oba imena.
 */
public interface AkcijaKonobaraService extends hr.taltalix.persistence.AkcijaKonobaraService {
}
