package com.lenovo.calendar.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.main.CalendarLauncher;
import com.lenovo.calendar.theme.SelectThemeActivity;
import com.lenovo.calendar.util.PrefUtils;

/** The settings menu: each entry (R.array.settings_menu_labels, in this order) opens its screen. */
public class MenuFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agenda_activity);
        ListView list = (ListView) findViewById(android.R.id.list);
        list.setEmptyView(findViewById(android.R.id.empty));
        list.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1,
                getResources().getTextArray(R.array.settings_menu_labels)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuFragmentActivity context = MenuFragmentActivity.this;
                switch (position) {
                    case 0: CalendarLauncher.openGeneralSettings(context); break;
                    case 1: CalendarLauncher.openVisibleCalendars(context); break;
                    case 2: CalendarLauncher.openAgenda(context); break;
                    case 3: CalendarLauncher.openSelectEvent(context, 0); break;
                    case 4: CalendarLauncher.openReminderList(context); break;
                    case 5: CalendarLauncher.openBirthdayList(context); break;
                    case 6: CalendarLauncher.openCreditcardList(context); break;
                    case 7: CalendarLauncher.openSubscriptionList(context); break;
                    case 8: CalendarLauncher.openAccountAndSync(context); break;
                    case 9:
                        // The new-theme badge on the launcher's settings button goes once themes are opened.
                        PrefUtils.putBoolean(context, "preference_update_theme", false);
                        startActivity(new Intent(context, SelectThemeActivity.class));
                        break;
                    default: CalendarLauncher.openAbout(context); break;
                }
            }
        });
    }
}
