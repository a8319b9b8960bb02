/*
 * Picks the CardBase subclass for a message code: CodeUtils.parseCode turns the string into an
 * int, and each card kind answers to two ints, N and N plus 100000.
 */
package com.lenovo.smsparser.model;

import com.lenovo.smsparser.utils.CodeUtils;

public class CardFactory {
	public static CardBase createCard(String code) {
		int type = CodeUtils.parseCode(code);
		CardBase cardBase;
		switch (type) {
		case 1:
		case 100001:
			cardBase = new CardBank();
			break;
		case 2:
		case 100002:
			cardBase = new CardTrain();
			break;
		case 3:
		case 100003:
			cardBase = new CardPlaneTicket();
			break;
		case 4:
		case 100004:
            cardBase = new CardHealthCheck();
            break;
        case 5:
        case 100005:
            cardBase = new CardHotel();
            break;
		// Any unmatched type yields a plain CardBase rather than null.
		default:
			cardBase = new CardBase();
			break;
		}
		return cardBase;
	}
}
