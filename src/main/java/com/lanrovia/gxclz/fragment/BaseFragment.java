/*
 * Gives the app's fragments a back action that defers to their host activity's back handling.
 */
package com.lanrovia.gxclz.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

	public void onBackPressed() {
		getActivity().onBackPressed();
	}

}
