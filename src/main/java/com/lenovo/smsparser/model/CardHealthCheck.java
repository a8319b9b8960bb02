/*
 * Exposes health-check appointment fields of a parsed card through typed getters, each a
 * single-key lookup via CardBase.find that returns null when the key is absent from the merged
 * title, subtitle and data map. toDebugString lists the found fields as lines, while toString
 * appends them as pipe-separated pairs after the base summary. No fields are added, so this class
 * shares the CardBase parcel layout and its CREATOR only restores the right type.
 */
package com.lenovo.smsparser.model;

import android.os.Parcel;

public class CardHealthCheck extends CardBase {

    /**
     * Each array holds one key, so lookup is an exact match on that literal; any alias appended
     * later becomes a fallback tried after it.
     */
    public static final String[] KEY_HC_AGENT = {"体检单位"};
    public static final String[] KEY_HC_NAME = {"体检人"};
    public static final String[] KEY_HC_APPOINTMENT_DATE = {"预约日期"};
    public static final String[] KEY_HC_APPOINTMENT_HOSPITAL = {"预约医院"};
    public static final String[] KEY_HC_APPOINTMENT_START_DATE = {"预约开始时间"};
    public static final String[] KEY_HC_APPOINTMENT_END_DATE = {"预约截止时间"};
    public static final String[] KEY_HC_APPOINTMENT_ADDRESS = {"预约地址"};
    public static final String[] KEY_HC_APPOINTMENT_NO = {"预约号"};

    /**
     * Raw Creator whose createFromParcel calls the Parcel constructor, returning a
     * CardHealthCheck; newArray returns a typed array of the requested size.
     */
    public static final Creator<CardHealthCheck> CREATOR = new Creator() {
        public CardHealthCheck readHealthCheck(final Parcel parcel) {
            return new CardHealthCheck(parcel);
        }

        public CardHealthCheck[] newHealthCheckArray(final int size) {
            return new CardHealthCheck[size];
        }

        @Override
        public Object[] newArray(final int size) {
            return newHealthCheckArray(size);
        }

        @Override
        public Object createFromParcel(final Parcel parcel) {
            return readHealthCheck(parcel);
        }
    };

    public CardHealthCheck() {
        super();
    }

    public CardHealthCheck(final Parcel parcel) {
        super(parcel);
    }

    /**
     * Getters are final, so subclasses cannot remap a field to another key; each call rebuilds the
     * merged map and returns a new entry or null.
     */
    public final DataEntry getHcAgent() {
        return find(CardHealthCheck.KEY_HC_AGENT);
    }
    public final DataEntry getHcAppointmentDate() {
        return find(CardHealthCheck.KEY_HC_APPOINTMENT_DATE);
    }


    public final DataEntry getHcAppointmentEndDate() {
        return find(CardHealthCheck.KEY_HC_APPOINTMENT_END_DATE);
    }

    public final DataEntry getHcAppointmentNo() {
        return find(CardHealthCheck.KEY_HC_APPOINTMENT_NO);
    }

    public final DataEntry getHcAppointmentStartDate() {
        return find(CardHealthCheck.KEY_HC_APPOINTMENT_START_DATE);
    }

    public final DataEntry getHcHospital() {
        return find(CardHealthCheck.KEY_HC_APPOINTMENT_HOSPITAL);
    }

    public final DataEntry getHcHospitalAddress() {
        return find(CardHealthCheck.KEY_HC_APPOINTMENT_ADDRESS);
    }
    public final DataEntry getHcPersonName() {
        return find(CardHealthCheck.KEY_HC_NAME);
    }

    /**
     * Appointment date and start time always get a line, using the array's only key and the
     * placeholder 空 when missing; agent, person, hospital, end time, address and number lines are
     * left out when absent.
     */
    public String toDebugString() {
        final StringBuilder sb = new StringBuilder();
        // The header ends in a newline and every field line starts with one, so a blank line
        // separates the header from the first field.
        sb.append("DataEntry:").append("\n");

        if (getHcAgent() != null) {
            sb.append("\n").append(getHcAgent().getKey()).append(":")
                    .append(getHcAgent().getValue());
        }

        if (getHcPersonName() != null) {
            sb.append("\n").append(getHcPersonName().getKey()).append(":")
                    .append(getHcPersonName().getValue());
        }

        if (getHcAppointmentDate() != null) {
            sb.append("\n").append(getHcAppointmentDate().getKey()).append(":")
                    .append(getHcAppointmentDate().getValue());
        } else {
            sb.append("\n").append(CardHealthCheck.KEY_HC_APPOINTMENT_DATE[0]).append(":")
                    .append("空");
        }
        if (getHcHospital() != null) {
            sb.append("\n").append(getHcHospital().getKey()).append(":")
                    .append(getHcHospital().getValue());
        }
        if (getHcAppointmentStartDate() != null) {
            sb.append("\n").append(getHcAppointmentStartDate().getKey()).append(":")
                    .append(getHcAppointmentStartDate().getValue());
        } else {
            sb.append("\n").append(CardHealthCheck.KEY_HC_APPOINTMENT_START_DATE[0]).append(":")
                    .append("空");
        }
        if (getHcAppointmentEndDate() != null) {
            sb.append("\n").append(getHcAppointmentEndDate().getKey()).append(":")
                    .append(getHcAppointmentEndDate().getValue());
        }
        if (getHcHospitalAddress() != null) {
            sb.append("\n").append(getHcHospitalAddress().getKey()).append(":")
                    .append(getHcHospitalAddress().getValue());
        }

        if (getHcAppointmentNo() != null) {
            sb.append("\n").append(getHcAppointmentNo().getKey()).append(":")
                    .append(getHcAppointmentNo().getValue());
        }
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Fields follow in the same order as toDebugString, but missing ones, date and start time
     * included, are skipped with no placeholder.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append("CardHealthCheck").append("\n");
        sb.append("DataEntry:").append("\t");

        if (getHcAgent() != null) {
            sb.append("|").append(getHcAgent().getKey()).append(":")
                    .append(getHcAgent().getValue());
        }
        if (getHcPersonName() != null) {
            sb.append("|").append(getHcPersonName().getKey()).append(":")
                    .append(getHcPersonName().getValue());
        }
        if (getHcAppointmentDate() != null) {
            sb.append("|").append(getHcAppointmentDate().getKey()).append(":")
                    .append(getHcAppointmentDate().getValue());
        }
        if (getHcHospital() != null) {
            sb.append("|").append(getHcHospital().getKey()).append(":")
                    .append(getHcHospital().getValue());
        }
        if (getHcAppointmentStartDate() != null) {
            sb.append("|").append(getHcAppointmentStartDate().getKey()).append(":")
                    .append(getHcAppointmentStartDate().getValue());
        }
        if (getHcAppointmentEndDate() != null) {
            sb.append("|").append(getHcAppointmentEndDate().getKey()).append(":")
                    .append(getHcAppointmentEndDate().getValue());
        }
        if (getHcHospitalAddress() != null) {
            sb.append("|").append(getHcHospitalAddress().getKey()).append(":")
                    .append(getHcHospitalAddress().getValue());
        }
        if (getHcAppointmentNo() != null) {
            sb.append("|").append(getHcAppointmentNo().getKey()).append(":")
                    .append(getHcAppointmentNo().getValue());
        }
        sb.append("\n");
        return sb.toString();
    }


}
