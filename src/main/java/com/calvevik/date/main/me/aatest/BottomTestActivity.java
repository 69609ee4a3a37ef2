/*
 * Shows a bottom navigation bar with separate text styles for active and inactive labels, and
 * restyles every item in it when a button is tapped. applyTopMargin treats the bar's first child
 * as its menu view. For each item view it then sets a background, swaps the icon image and sets
 * the icon's top margin in pixels. An exception during the item loop is printed, and the items
 * after it are left unchanged.
 */
package com.calvevik.date.main.me.aatest;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BottomTestActivity extends AppCompatActivity {

    private BottomNavigationView navView;
    private Button testButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_test);
        navView = findViewById(R.id.nav_view);
        testButton = findViewById(R.id.btn);
        navView.setItemTextAppearanceActive(R.style.bottom_selected_text);
        navView.setItemTextAppearanceInactive(R.style.bottom_normal_text);
        testButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // Gives every tab icon a top margin of 2 pixels.
                applyTopMargin(navView,2);
            }
        });
    }
    public void applyTopMargin(BottomNavigationView navigationView, int topMargin){
        // Relies on each child of the menu view being an item view; a failed cast inside the loop
        // is caught and printed, and the remaining items are skipped.
        BottomNavigationMenuView bottomNavigationMenuView =(BottomNavigationMenuView) navigationView.getChildAt(0);
        try {
            for(int i=0;i < bottomNavigationMenuView.getChildCount();i++){
                BottomNavigationItemView child = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(i);
                //设置背景
                child.setBackgroundResource(R.drawable.bg_tabbg_fireworks);
                // Looks up the icon by the navigation library's view id inside each item, and the
                // topMargin set below is in pixels.
                ImageView icon = child.findViewById(R.id.icon);
                //设置icon图片
                icon.setImageResource(R.drawable.ico_dynamic_normal);
                //设置icon顶部边距
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
                params.topMargin = topMargin;
                icon.setLayoutParams(params);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
