package com.gallador.mobile.pandumudikpreview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.gallador.mobile.pandumudikpreview.menubagan.fragment.BaganFragment;

/**
 * The app's hub: a menu that opens each screen, and the route charts ("bagan") below it. Opened
 * by the splash screen and by the "banned" notification (then logged out, with nothing fetched).
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        entry(R.id.menu_rombongan, MainRombonganActivity.class);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_bagan, BaganFragment.newInstance(this))
                    .commit();
        }
    }

    /**
     * Makes the menu entry with the given id open the given screen.
     */
    private void entry(int id, final Class<?> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
