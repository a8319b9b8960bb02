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
 * Picks one reminder lead time for a trip. Choices are flags: 0 no reminder, then 1, 2, 4 ... 512
 * for the reminder_minutes_labels entries 0, 2, 4, 7, 9, 10, 11, 13, 14, 15. Takes
 * "key_original_selected" and returns the choice as "key_last_selected".
 */
public class LenovoReminderRule1Activity extends Activity {
    private static final int[] LABEL_INDEX = {0, 2, 4, 7, 9, 10, 11, 13, 14, 15};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] labels = getResources().getStringArray(R.array.reminder_minutes_labels);
        String[] items = new String[LABEL_INDEX.length + 1];
        items[0] = getString(R.string.no_alert);
        for (int i = 0; i < LABEL_INDEX.length; i++) {
            items[i + 1] = labels[LABEL_INDEX[i]];
        }
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, items));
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
