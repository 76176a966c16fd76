package com.gallador.mobile.pandumudikpreview;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;

import com.gallador.mobile.pandumudikpreview.adapter.NotificationAdapter;

/**
 * The stored notifications of the kind the int extra "tab" picks. NotificationControl builds its
 * intent for a points notification with tab 0, the notifications NotificationControl.updatePoin
 * stores with type "point"; that is the one tab there is.
 */
public class NotificationActivity extends AppCompatActivity {

    private static final String[] TABS = {"point"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_notification);
        setTitle("Notifikasi");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        String type = TABS[getIntent().getIntExtra("tab", 0)];
        ListView list = (ListView) findViewById(R.id.list_rombongan);
        list.setAdapter(new NotificationAdapter(getApplicationContext(), type));
        list.setEmptyView(findViewById(R.id.empty_notif_tv));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
