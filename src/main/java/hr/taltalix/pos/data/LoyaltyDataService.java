package hr.taltalix.pos.data;

/**
 * Members of the loyalty programme.
 */
public interface LoyaltyDataService {

	/**
	 * The member holding the loyalty card; null when there is none.
	 */
	LoyaltyClan findClanByLoyaltyCardId(String loyaltyCardId) throws ServiceException;
}
