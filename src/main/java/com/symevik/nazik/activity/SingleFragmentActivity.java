package com.symevik.nazik.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.symevik.nazik.R;

/**
 * Base screen: a toolbar with the screen title and a back label, the container that holds the
 * fragment given by createFragment(), and the navigation drawer (NavigationDrawerFragment2).
 */
public abstract class SingleFragmentActivity extends AppCompatActivity {
    public final static String SCREEN_TITLE = "com.symevik.gomall.SCREEN_TITLE";

    private Toolbar toolbar;
    private TextView txtScreenTitle, txtBack;
    private DrawerLayout drawerLayout;

    /**
     * Called only when there is no saved state, and it must return a new instance each time.
     */
    protected abstract Fragment createFragment();

    /**
     * Subclasses may supply another layout, but it needs the toolbar, title, back label, drawer
     * and fragmentContainer ids read in onCreate.
     */
    protected int getLayout() {
        return R.layout.single_fragment_drawer_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        txtScreenTitle = (TextView) findViewById(R.id.txtScreenTitle);
        txtBack = (TextView) findViewById(R.id.txtBack);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        setSupportActionBar(toolbar);
        // The toolbar's own title is hidden, and txtScreenTitle shows the title instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The title is the one the caller passes, if any.
        txtScreenTitle.setText(getIntent().getStringExtra(SCREEN_TITLE));
        // Tapping the title opens the drawer; it also opens by a swipe from the start edge.
        txtScreenTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // commit() is asynchronous, so the fragment cannot be found right after this call
            // returns.
            fragmentManager.beginTransaction()
                    .add(R.id.fragmentContainer, createFragment())
                    .commit();
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public TextView getTxtScreenTitle() {
        return txtScreenTitle;
    }

    public TextView getTxtBack() {
        return txtBack;
    }

    /**
     * Closes the start-edge drawer that the title opens.
     */
    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }
}
