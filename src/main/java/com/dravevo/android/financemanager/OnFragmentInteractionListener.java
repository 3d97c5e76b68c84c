package com.dravevo.android.financemanager;

/**
 * This interface must be implemented by activities that contain this
 * fragment to allow an interaction in this fragment to be communicated
 * to the activity and potentially other fragments contained in that
 * activity.
 */
public interface OnFragmentInteractionListener {
    /**
     * Receives the id of the item picked in the current section's fragment.
     */
    void onFragmentInteraction(long id);
}
