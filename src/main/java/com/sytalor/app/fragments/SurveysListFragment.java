/*
 * Shows a list of surveys, with a spinning wheel in a list footer until the host activity supplies
 * data, and passes each row action from the adapter on to the host. The host activity must
 * implement OnSurveysListFragmentListener. It is told on every resume, and once the view exists it
 * calls addDataToAdapter, removeFooterView and removeItemFromList. Opening a survey is handled
 * here by starting CreateSurveyActivity with the survey id, while sending by email and deleting
 * are left to the host.
 */
package com.sytalor.app.fragments;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sytalor.app.R;
import com.sytalor.app.activities.CreateSurveyActivity;
import com.sytalor.app.adapters.SurveyListAdapter;
import com.sytalor.app.models.Survey;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

public class SurveysListFragment extends Fragment implements SurveyListAdapter.SurveyListAdapterListener {

    private View footer;
    private ListView surveysListView;
    private SurveyListAdapter adapter;
    private List<Survey> surveyList = new ArrayList<>();
    private ProgressWheel progressWheel;

    private OnSurveysListFragmentListener fragmentListener;

    public SurveysListFragment() {}

    public static SurveysListFragment newInstance() {
        SurveysListFragment fragment = new SurveysListFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast is checked at attach time, so a host that lacks the interface fails at once
            // with a readable message instead of failing later on a callback.
            fragmentListener = (SurveysListFragment.OnSurveysListFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnSurveysListFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the host on detach makes the null checks in onResume and in the send and remove
        // callbacks skip it while detached.
        fragmentListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_surveys_list, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Footer holds the loading progress wheel shown below the list
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated with no parent because the ListView attaches it itself when it is
        // added as a footer.
        footer = inflater.inflate(R.layout.list_footer, null);

        surveysListView = (ListView) v.findViewById(R.id.surveys_list);
        // The footer is added here, before addDataToAdapter sets any adapter, so the wheel shows
        // while the list is still empty.
        surveysListView.addFooterView(footer);

        progressWheel = (ProgressWheel) footer.findViewById(R.id.progress_wheel);
        progressWheel.spin();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fragmentListener != null) fragmentListener.onSurveysListFragmentResume();
    }

    @Override public void onActionOpenClick(Long id, int position) {
        Log.d("SytaLorApp", "onActionOpenClick: position: " + position);
        CreateSurveyActivity.start(getActivity(), id);
    }

    @Override
    public void onActionSendToEmailClick(String streetAddress, String surveyId, int position) {
        Log.d("SytaLorApp", "onActionSendToEmailClick: position: " + position);
        if (fragmentListener != null) fragmentListener.onSendSurveyToEmailClick(streetAddress, surveyId, position);
    }

    @Override
    public void onActionRemoveClick(Long id, String surveyId, int position) {
        Log.d("RetrofitTAG", "onActionRemoveClick Survey id: " + surveyId + ", position: " + position);
        if (fragmentListener != null) fragmentListener.onDeleteSurveyClick(id, surveyId, position);
    }

    /**
     * Needs onViewCreated to have run, because surveysListView is used. The first call builds the
     * adapter over the given list and registers this fragment for row actions. Later calls keep
     * that adapter and only call notifyDataSetChanged on it.
     */
    public void addDataToAdapter(List<Survey> surveyList) {
        this.surveyList = surveyList;
        if (adapter == null) {
            adapter = new SurveyListAdapter(getContext(), this.surveyList);
            adapter.setListener(this);
            surveysListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops the wheel before detaching the footer. Needs the view to have been created first.
     */
    public void removeFooterView() {
        progressWheel.stopSpinning();
        surveysListView.removeFooterView(footer);
    }

    /**
     * The adapter is created only by addDataToAdapter, so that must have been called first.
     */
    public void removeItemFromList(int position) {
        adapter.removeItemFromList(position);
    }

    /**
     * Implemented by the host activity. Positions are the row indexes reported by the adapter.
     */
    public interface OnSurveysListFragmentListener {
        void onSurveysListFragmentResume();
        void onSendSurveyToEmailClick(String streetAddress, String surveyId, int position);
        void onDeleteSurveyClick(Long id, String surveyId, int position);
    }

}
