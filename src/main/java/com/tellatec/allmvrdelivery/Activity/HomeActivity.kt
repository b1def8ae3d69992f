/*
 * Hosts a bottom navigation bar above a fragment container. onCreate shows a FavoriteFragment
 * first with the favorites title. Each later menu selection sets the action bar title and swaps in
 * a fresh fragment through loadFragment. loadFragment puts every swap after the first on the back
 * stack.
 */
package com.tellatec.allmvrdelivery.Activity

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.tellatec.allmvrdelivery.Fragments.FavoriteFragment
import com.tellatec.allmvrdelivery.R
import com.google.android.material.bottomnavigation.BottomNavigationView

class HomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home2)

        title = resources.getString(R.string.favorites)
        // Runs before the listener is attached, so the first fragment goes into an empty container
        // and is not put on the back stack.
        loadFragment(FavoriteFragment())

        val navigation = findViewById<BottomNavigationView>(R.id.navigationView)
        navigation.setOnNavigationItemSelectedListener(
            object : BottomNavigationView.OnNavigationItemSelectedListener {

                override fun onNavigationItemSelected(item: MenuItem): Boolean {
                    // Each of the four known items sets a title, loads a new FavoriteFragment and
                    // returns true so the bar marks the tapped item as selected. The branches
                    // differ only in the title string.
                    when (item.itemId) {
                        R.id.navigation_songs -> {
                            title = resources.getString(R.string.favorites)
                            loadFragment(FavoriteFragment())
                            return true
                        }
                        R.id.navigation_artists -> {
                            title = resources.getString(R.string.settings)
                            loadFragment(FavoriteFragment())
                            return true
                        }
                        R.id.navigation_albums -> {
                            title = resources.getString(R.string.home)
                            loadFragment(FavoriteFragment())
                            return true
                        }
                        R.id.navigation_profile -> {
                            title = resources.getString(R.string.settings)
                            loadFragment(FavoriteFragment())
                            return true
                        }
                    }

                    // Any other item id ends up here, and returning false leaves the bar's
                    // selection unchanged.
                    return false
                }

            })
    }

    /**
     * Replaces whatever is in R.id.container. Each switch after the first fragment goes on the back
     * stack, so Back returns to the previously shown fragment, and from the first one leaves the
     * activity.
     */
    private fun loadFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.container, fragment)
        if (supportFragmentManager.findFragmentById(R.id.container) != null) transaction.addToBackStack(null)
        transaction.commit()
    }


}
