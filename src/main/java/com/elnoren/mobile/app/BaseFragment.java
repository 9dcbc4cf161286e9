/*
 * Base fragment whose host activity passes back presses to onBackPressed;
 * ClassManageSearchActivity, for instance, falls back to its own default only when that returns
 * false.
 */
package com.elnoren.mobile.app;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: the host activity hands its back press to onBackPressed.
 */
public class BaseFragment extends Fragment {

    /**
     * Returns true when the fragment has handled the back press.
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean isFinishing() {
        // getActivity is null once the fragment is detached, so that case counts as finishing too.
        return getActivity() == null || getActivity().isFinishing();
    }

    /**
     * The result comes back to this fragment's onActivityResult.
     */
    public void startFragmentForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }
}
