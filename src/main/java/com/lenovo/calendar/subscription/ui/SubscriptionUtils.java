package com.lenovo.calendar.subscription.ui;

/**
 * Channel templates: 0 a plain channel of dated contents, 1 a traffic-restriction channel whose
 * items open nothing, 2 a link channel whose items open a web page. Template channels list their
 * parts instead of one subscribe button.
 */
public class SubscriptionUtils {

    public static boolean isTemplateChannel(int template) {
        return template != 0;
    }

    public static boolean isLinkType(int template) {
        return template == 2;
    }

    public static boolean isWebPage(int template) {
        return isLinkType(template);
    }

    public static boolean isNonClickableType(int template) {
        return template == 1;
    }

    public static boolean isDisabled(int template) {
        return isNonClickableType(template);
    }
}
