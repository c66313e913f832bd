/*
 * Processor interface that receives a till and a list of internet tickets to reverse through its
 * two setters.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.pos.data.InternetTicket;
import hr.taltalix.pos.data.Kasa;

import java.util.List;

/**
 * Stornira internet tickete storniranog racuna.
 */
public interface StornoInternetTicketProcessor extends Processor {

	void setKasa(Kasa kasa);

	void setInternetTicketList(List<InternetTicket> internetTicketList);
}
