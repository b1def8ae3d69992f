/*
 * Inflates one fixed layout and holds no state. BackgroundTest expects this fragment in
 * HomeActivity's container after each tab change.
 */
package com.tellatec.allmvrdelivery.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.tellatec.allmvrdelivery.R

/**
 * The page HomeActivity shows for each bottom-navigation item.
 */
class FavoriteFragment : Fragment() {
    /**
     * attachToRoot is false because the fragment manager attaches the view to container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_favorite, container, false)
}
