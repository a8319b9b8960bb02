package com.lenovo.calendar.numberPicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lenovo.calendar.R;

/**
 * Picks how long before a trip its reminder rings: no alert or one of the ahead times, each a flag
 * (0 none, then 1, 2, 4 ... 512 for the labels of reminder_minutes_labels at LABEL_INDICES). In:
 * key_original_selected (the flag now); out: key_last_selected with RESULT_OK once one is tapped.
 */
public class LenovoReminderRule1Activity extends Activity {
    private static final int[] LABEL_INDICES = {0, 2, 4, 7, 9, 10, 11, 13, 14, 15};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] labels = getResources().getStringArray(R.array.reminder_minutes_labels);
        String[] rows = new String[LABEL_INDICES.length + 1];
        rows[0] = getString(R.string.no_alert);
        for (int i = 0; i < LABEL_INDICES.length; i++) {
            rows[i + 1] = labels[LABEL_INDICES[i]];
        }
        ListView list = new ListView(this);
        list.setId(R.id.reminder_days);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, rows));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        int selected = getIntent().getIntExtra("key_original_selected", 0);
        list.setItemChecked(selected == 0 ? 0 : Integer.numberOfTrailingZeros(selected) + 1, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("key_last_selected", position == 0 ? 0 : 1 << (position - 1)));
                finish();
            }
        });
        setContentView(list);
    }
}
