/*
 * Contract reporting tenancy mode, connection availability, connection data and plugin names.
 */
package hr.taltalix.persistence;

public interface MultitenantSupport
{
    boolean isMultitenant();

    boolean hasMishConnection();

    boolean isAlternativnaVeza();

    MishConnectionData getMishConnectionData();

    String[] getAvailabelPlugins();
}
