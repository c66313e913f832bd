package hr.taltalix.common.application;

/**
 * Nazivi naredbi koje nose dogadaji aplikacije.
 */
public enum ApplicationEventNames
{
  QUIT
}
