/*
 * Looks up, checks and hands out the string codes of entities kept by an in-memory service, each
 * method scanning the list that findAll returns. findByCode needs an exact match, hasDuplicates
 * matches ignoring case, and getNextCode builds the next numeric code from the largest one stored.
 */
package hr.taltalix.common.model.data.persistence;

import hr.taltalix.common.model.data.Codable;

import java.util.List;

/**
 * In-memory counterpart of AbstractCodableService, working over findAll().
 */
public abstract class AbstractCodableTestService<T extends Codable> extends AbstractIdableTestService<T> implements
        CodableService<T> {

    public T findByCode(String code) {
        List<T> codables = findAll();
        for (T codable : codables) {
            // Exact, case-sensitive match; a null argument never matches anything, so findByCode
            // then returns null.
            if (null != codable.getSifra() && codable.getSifra().equals(code)) {
                return codable;
            }
        }

        return null;
    }

    public boolean hasDuplicates(T codable) {
        String newCode = codable.getSifra();
        // A missing code counts as a clash, so an entity without a code never passes this check.
        if (null == newCode) {
            return true;
        }

        List<T> codables = findAll();
        for (T actual : codables) {
            // The entity itself is skipped by id. Codes match ignoring case, so "ab" and "AB"
            // clash.
            if (!actual.getId().equals(codable.getId()) && codable.getSifra().equalsIgnoreCase(actual.getSifra())) {
                return true;
            }
        }

        return false;

    }

    /**
     * With codes "3", "12" and "abc" the maximum is 12 and the result is "13"; with no entities
     * stored it returns "1".
     */
    public synchronized String getNextCode() {
        int maxCode = 0;
        List<T> codables = findAll();
        for (T actual : codables) {
            int code = getIntCode(actual);
            if (code > maxCode) {
                maxCode = code;
            }
        }
        maxCode++;
        return Integer.toString(maxCode);
    }

    /**
     * Null, empty, non-numeric and leading-zero codes all count as 0. So with codes "5" and "007",
     * getNextCode returns "6".
     */
    private int getIntCode(T codable) {
        try {
            String code = codable.getSifra();
            if (null != code && code.length() > 0) {
                String prvo = code.substring(0, 1);

                if (null != prvo && prvo.equals("0")) {
                    return 0;
                }
            }

            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
