/*
 * A Fragment subclass that declares no members of its own.
 */
package de.valsania.android.notices;

import androidx.fragment.app.Fragment;

public class FragmentNotices extends Fragment {
}
