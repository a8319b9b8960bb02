/*
 * Reads bank-bill fields out of the merged key/value map that CardBase builds, and formats them as
 * text. Each getter passes an alias array to CardBase.find(String[]), which returns the entry for
 * the first alias present, or null, so callers must null-check every getter except getBankName.
 * The bank name comes from the sign set by setSign rather than from the map. No fields are added,
 * so parcelling reuses the CardBase layout unchanged.
 */
package com.lenovo.smsparser.model;

import android.os.Parcel;
import android.text.TextUtils;

import com.lenovo.smsparser.utils.SmsDateParser;

public class CardBank extends CardBase {

    /**
     * Aliases are tried in array order, so an earlier entry wins when a message yields several;
     * index 0 is also the label printed when a field is missing.
     */
    public static final String[] KEY_ACCOUNT = {"账号", "贷款账号"};
    public static final String[] KEY_ALREADY_PAIED = {"已还金额", "已还款额"};

    @Deprecated
    public static final String[] KEY_BILL_TIME = {"账单日期", "账单时间", "账单日"};
    public static final String[] KEY_BANK_NAME = {"机构名称", "银行名称"};

    /**
     * With both 本期应还 and 应还款额 in the map, getBillMoney returns the 应还款额 entry because it sits at
     * index 0, and that matched key is the one the string methods print.
     */
    public static final String[] KEY_BILL_MONEY = {"应还款额", "应还金额", "未还金额", "本期应还金额", "本期应还", "本期账单金额", "本期账单", "本期金额", "本期需还", "账单金额", "本期欠款金额"};
    public static final String[] KEY_MIN_REPAY = {"最低应还金额", "最低应还款额", "最低应还额", "最低还款额", "最低还款", "最小还款额", "外币最低还款额", "最低还款额"};
    public static final String[] KEY_DUE_DAY = {"到期还款日", "欠款到期日", "还款到期日", "还款时间"};
    public static final String[] KEY_CARD_NAME = {"卡名"};
    public static final String[] KEY_BILL_MONEY_DOLLAR = {"美元应还款额"};
    public static final String[] KEY_MIN_REPAY_DOLLAR = {"美元最低应还金额", "美元最低应还款额"};
    public static final String title ="银行账单";

    /**
     * Raw Creator whose createFromParcel builds a CardBank through the Parcel constructor; the
     * byte layout matches CardBase, so unparcelling with CardBase.CREATOR would give a plain
     * CardBase instead.
     */
    public static final Creator<CardBank> CREATOR = new Creator() {

        public CardBank readBank(final Parcel parcel) {
            return new CardBank(parcel);
        }

        public CardBank[] newBankArray(final int size) {
            return new CardBank[size];
        }

        @Override
        public Object[] newArray(final int size) {
            return newBankArray(size);
        }

        @Override
        public Object createFromParcel(final Parcel parcel) {
            return readBank(parcel);
        }
    };

    public CardBank() {
        super();
    }

    public CardBank(final Parcel parcel) {
        super(parcel);
    }

    public DataEntry getAccount() {
        return find(KEY_ACCOUNT);
    }

    public DataEntry getAleadyPaidMoney() {
        return find(KEY_ALREADY_PAIED);
    }

    /**
     * Never returns null: a fresh entry keyed by the first bank-name alias holds the sign from
     * setSign, which may itself be null; any bank-name key in the data map is ignored.
     */
    public DataEntry getBankName() {
        final DataEntry mEntry = new DataEntry();
        mEntry.setKey(CardBank.KEY_BANK_NAME[0]);
        mEntry.setValue(getSign());
        return mEntry;
    }

    public DataEntry getBillMoney() {
        return find(KEY_BILL_MONEY);
    }


    public DataEntry getBillMoneyInDollar() {
        return find(KEY_BILL_MONEY_DOLLAR);
    }

    public DataEntry getCardName() {
        return find(KEY_CARD_NAME);
    }

    public DataEntry getDueDay() {
        return find(CardBank.KEY_DUE_DAY);
    }

    /**
     * Returns -1 when there is no due-day entry or its value is null or empty; otherwise the value
     * goes to SmsDateParser.parseDateTime with the current clock time as second argument.
     * getDueDay runs up to three times here, each rebuilding the merged map.
     */
    public long getDueDayTimeMillis() {
        if (getDueDay() != null && !TextUtils.isEmpty(getDueDay().getValue())) {
            return SmsDateParser.parseDateTime(getDueDay().getValue(), System.currentTimeMillis());
        }
        return -1;
    }

    public DataEntry getMinRepay() {
        return find(KEY_MIN_REPAY);
    }

    public DataEntry getMinRepayInDollar() {
        return find(KEY_MIN_REPAY_DOLLAR);
    }

    /**
     * Writes one key:value line per field under a DataEntry: header. Account, bill amount and due
     * day fall back to their first alias with the placeholder 空 when absent, and bank name always
     * has a line; the other fields appear only when found.
     */
    public String toDebugString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("DataEntry:");

        if (getBankName()!=null) {
            sb.append("\n").append(getBankName().getKey()).append(":")
                    .append(getBankName().getValue());
        } else {
            sb.append("\n").append(CardBank.KEY_BANK_NAME[0]).append(":")
                    .append("空");
        }

        if (getAccount() != null) {
            sb.append("\n").append(getAccount().getKey()).append(":")
                    .append(getAccount().getValue());
        } else {
            sb.append("\n").append(CardBank.KEY_ACCOUNT[0]).append(":")
                    .append("空");
        }
        if (getCardName()!=null) {
            sb.append("\n").append(getCardName().getKey()).append(":")
                    .append(getCardName().getValue());
        }


        if (getBillMoney() != null) {
            sb.append("\n").append(getBillMoney().getKey()).append(":")
                    .append(getBillMoney().getValue());
        } else {
            sb.append("\n").append(CardBank.KEY_BILL_MONEY[0]).append(":")
                    .append("空");
        }


        if (getMinRepay() != null) {
            sb.append("\n").append(getMinRepay().getKey()).append(":")
                    .append(getMinRepay().getValue());
        }
        if (getAleadyPaidMoney() != null) {
            sb.append("\n").append(getAleadyPaidMoney().getKey()).append(":")
                    .append(getAleadyPaidMoney().getValue());
        }
        if (getBillMoneyInDollar() != null) {
            sb.append("\n").append(getBillMoneyInDollar().getKey()).append(":")
                    .append(getBillMoneyInDollar().getValue());
        }
        if (getMinRepayInDollar() != null) {
            sb.append("\n").append(getMinRepayInDollar().getKey()).append(":")
                    .append(getMinRepayInDollar().getValue());
        }
        if (getDueDay() != null) {
            sb.append("\n").append(getDueDay().getKey()).append(":")
                    .append(getDueDay().getValue());
        } else {
            sb.append("\n").append(CardBank.KEY_DUE_DAY[0]).append(":")
                    .append("空");
        }
        sb.append("\n");
        return sb.toString();
    }

    /**
     * After the base summary and a CardBank line, only the found fields follow as |key:value
     * pairs; missing ones leave no trace.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append("CardBank").append("\n");
        sb.append("DataEntry:").append("\t");

        if (getBankName() != null) {
            sb.append("|").append(getBankName().getKey()).append(":")
                    .append(getBankName().getValue());
        }
        if (getCardName() != null) {
            sb.append("|").append(getCardName().getKey()).append(":")
                    .append(getCardName().getValue());
        }
        if (getAccount() != null) {
            sb.append("|").append(getAccount().getKey()).append(":")
                    .append(getAccount().getValue());
        }
        if (getBillMoney() != null) {
            sb.append("|").append(getBillMoney().getKey()).append(":")
                    .append(getBillMoney().getValue());
        }

        if (getDueDay() != null) {
            sb.append("|").append(getDueDay().getKey()).append(":")
                    .append(getDueDay().getValue());
        }
        sb.append("\n");
        return sb.toString();
    }

}
