/*
 * Main menu screen shown after login. The toolbar shows the logo and a logout button, and a grid
 * lists the titles from the main_menu_titles string array. A tap hands its grid position to
 * onMenuItemClick, which chooses the screen to open.
 */
package com.sytalor.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sytalor.app.R;
import com.sytalor.app.adapters.MainMenuGridAdapter;

/**
 * The main menu after login: a grid of the main menu titles, each opening its screen.
 */
public class MainActivity extends BaseActivity {

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_start_enter_right_side, R.anim.activity_start_exit_right_side);
        // Login is done, so back from the menu does not return to the login form.
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        showLogoImg();
        hideLabelTv();
        hideSaveBtn();
        hideMenuBtn();
        showLogoutBtn();
        setLogoutBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout goes back to StartActivity.
                StartActivity.start(MainActivity.this);
            }
        });

        GridView menuGv = (GridView) findViewById(R.id.main_menu_gv);
        // Grid positions follow the order of the string array, so reordering the array changes
        // which screen each position opens.
        menuGv.setAdapter(new MainMenuGridAdapter(this, getResources().getStringArray(R.array.main_menu_titles)));
        menuGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMenuItemClick(position);
            }
        });
    }
}
