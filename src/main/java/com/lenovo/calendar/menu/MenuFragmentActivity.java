package com.lenovo.calendar.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.main.CalendarLauncher;
import com.lenovo.calendar.menu.adv.MenuAdvFetcher;
import com.lenovo.calendar.menu.adv.MenuAdvItem;
import com.lenovo.calendar.theme.SelectThemeActivity;
import com.lenovo.calendar.util.HttpUtils2;
import com.lenovo.calendar.util.PrefUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;

/**
 * The settings menu: each entry (R.array.settings_menu_labels, in this order) opens its screen; the
 * kept menu ad follows them and opens its page.
 */
public class MenuFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agenda_activity);
        ListView list = (ListView) findViewById(android.R.id.list);
        list.setEmptyView(findViewById(android.R.id.empty));
        // The menu ad the launcher keeps and reports as shown: one ad of type 6 with show type 1.
        try {
            List<MenuAdvItem> advList = new MenuAdvFetcher().parseAdvList(this,
                    PrefUtils.getString(this, "preference_menu_adv_cesuan_json_str", "[]"), 6);
            if (advList.size() == 1 && advList.get(0).getShowType() == 1) {
                View entry = getLayoutInflater().inflate(R.layout.menu_adv_item, list, false);
                ((TextView) entry.findViewById(R.id.menu_adv_name)).setText(advList.get(0).getName());
                ImageLoader.getInstance().displayImage(advList.get(0).getImage(),
                        (ImageView) entry.findViewById(R.id.menu_adv_image));
                list.addFooterView(entry, advList.get(0), true);
            }
        } catch (JSONException e) {
        }
        list.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1,
                getResources().getTextArray(R.array.settings_menu_labels)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuFragmentActivity context = MenuFragmentActivity.this;
                if (parent.getItemAtPosition(position) instanceof MenuAdvItem) {
                    HttpUtils2.openWebViewInApp(context, "https://calendar.example/snatchserver/alm/?slot="
                            + ((MenuAdvItem) parent.getItemAtPosition(position)).getSlotId());
                    return;
                }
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
                    case 10: CalendarLauncher.openAnalyticalEventList(context); break;
                    default: CalendarLauncher.openAbout(context); break;
                }
            }
        });
    }
}
