/*
 * Wires the toolbar's menu button to toggle the drawer on its start side. Every drawer-listener
 * callback is empty; the work is done by the click listener set in the constructor.
 */
package home;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.taltaro.cityss.R;

/**
 * Makes the toolbar's menu button open the drawer, or close it when it is open.
 */
public class DrawerToggleListener implements DrawerLayout.DrawerListener {

    public DrawerToggleListener(final DrawerLayout drawer, Toolbar toolbar) {
        toolbar.findViewById(R.id.toolbar_menu_options).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is checked at click time, so the button also acts correctly after the
                // drawer was opened or closed by a swipe.
                if (drawer.isDrawerOpen(GravityCompat.START))
                    drawer.closeDrawer(GravityCompat.START);
                else
                    drawer.openDrawer(GravityCompat.START);
            }
        });
    }

    @Override public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {}

    @Override public void onDrawerOpened(@NonNull View drawerView) {}

    @Override public void onDrawerClosed(@NonNull View drawerView) {}

    @Override public void onDrawerStateChanged(int newState) {}
}
