package com.lenovo.calendar.sms;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.calendar.R;
import com.lenovo.smsparser.SmsParserManager;

/**
 * Sends the parser's server a message it made no card of: the user picks the message from the
 * inbox (SelectSmsActivity) and reports it.
 */
public class SmsTemplateFragment extends Fragment implements SmsParserManager.OnReportSmsListener {
    private String address;
    private String body;
    private long smsId;

    /**
     * @param smsId the message's id in the inbox, -1 before one is picked
     */
    public static SmsTemplateFragment newInstance(String address, String body, long smsId) {
        SmsTemplateFragment fragment = new SmsTemplateFragment();
        Bundle args = new Bundle();
        args.putString("address", address);
        args.putString("body", body);
        args.putLong("id", smsId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        address = getArguments().getString("address");
        body = getArguments().getString("body");
        smsId = getArguments().getLong("id");
        View v = inflater.inflate(R.layout.sms_template_fragment, container, false);
        ((TextView) v.findViewById(R.id.sms_address)).setText(address);
        ((TextView) v.findViewById(R.id.sms_body)).setText(body);
        v.findViewById(R.id.select_sms_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), SelectSmsActivity.class));
            }
        });
        View submit = v.findViewById(R.id.submit_btn);
        submit.setEnabled(body != null);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                SmsParserManager.getInstance(getActivity().getApplicationContext())
                        .reportSms(smsId, address, body, System.currentTimeMillis(), SmsTemplateFragment.this);
            }
        });
        return v;
    }

    @Override
    public void onReportResult(boolean success) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), success ? R.string.post_success : R.string.post_failed, Toast.LENGTH_SHORT).show();
            if (success) {
                getActivity().finish();
            } else {
                getView().findViewById(R.id.submit_btn).setEnabled(true);
            }
        }
    }

    @Override
    public void onNetworkError(String url) {
        onReportResult(false);
    }
}
