/*
 * Contract for turning an SMS address and body into one card or an array of cards.
 */
package com.lenovo.smsparser.parser;

import com.lenovo.smsparser.model.CardBase;

public interface CardParser {

  public CardBase parseCard(String address, String message);

  public CardBase[] parseCards(String address, String message);
}
