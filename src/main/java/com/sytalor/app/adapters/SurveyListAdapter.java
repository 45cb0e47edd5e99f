/*
 * Shows saved surveys as list rows and passes taps on each row's open, send and remove icons to a
 * listener the host registers. A row's label is the survey's street address, or a placeholder
 * built from the position when the address is empty. A survey without an id shows a green tick and
 * a send action. A survey with an id shows open and remove actions, plus either a circular
 * progress value or a cloud icon once progress reaches Survey.PROGRESS_UPLOADED. Each click
 * handler reads the row position from the tapped icon's tag, so recycled rows report the row they
 * currently show.
 */
package com.sytalor.app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalor.app.R;
import com.sytalor.app.models.Survey;
import com.sytalor.app.views.CircleProgressBar;

import java.util.List;

public class SurveyListAdapter extends ArrayAdapter<Survey> {
    private LayoutInflater inflater;
    /**
     * Null until setListener is called, and until then every icon tap is ignored.
     */
    private SurveyListAdapterListener listener;

    public SurveyListAdapter(Context context, List<Survey> objects) {
        super(context, R.layout.list_survey_item, objects);
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        //  Check if an existing view is being reused, otherwise inflate the view using ViewHolder pattern
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_survey_item, null);
            viewHolder = new ViewHolder(
                    (TextView) convertView.findViewById(R.id.text_tv),
                    (CircleProgressBar) convertView.findViewById(R.id.progress_bar),
                    (ImageView) convertView.findViewById(R.id.info_iv),
                    (ImageView) convertView.findViewById(R.id.action_open_iv),
                    (ImageView) convertView.findViewById(R.id.action_send_iv),
                    (ImageView) convertView.findViewById(R.id.remove_iv)
            );
            convertView.setTag(viewHolder);
        } else {
            // view already defined, retrieve view holder
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every survey must carry a General object, because a null one throws here before the
        // address is checked.
        if (!TextUtils.isEmpty(getItem(position).getGeneral().getStreetAddress())) {
            viewHolder.textTv.setText(getItem(position).getGeneral().getStreetAddress());
        } else {
            // For example, row 2 with an empty or null address shows "2 Construction lane".
            viewHolder.textTv.setText(position + " Construction lane");
        }
        // A null id selects the send layout; a non-null id selects the open-and-remove layout with
        // progress or upload state.
        if (getItem(position).getId() == null) {
            viewHolder.infoIv.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_okey_green_circle));
            viewHolder.infoIv.setVisibility(View.VISIBLE);
            viewHolder.actionSendIv.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.actionOpenIv.setVisibility(View.GONE);
        } else {
            viewHolder.actionSendIv.setVisibility(View.GONE);
            viewHolder.actionOpenIv.setVisibility(View.VISIBLE);
            viewHolder.removeIv.setVisibility(View.VISIBLE);
            int progress = getItem(position).getProgress();
            // Progress below Survey.PROGRESS_UPLOADED is drawn on the circular bar. At or above
            // it, the bar is hidden and the cloud icon is shown in the info slot instead.
            if (progress < Survey.PROGRESS_UPLOADED) {
                viewHolder.infoIv.setVisibility(View.GONE);
                viewHolder.progressBar.setProgress(progress);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            } else {
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.infoIv.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_cloud_refresh));
                viewHolder.infoIv.setVisibility(View.VISIBLE);
            }
        }
        // The tag is rewritten on every bind, so when this view is recycled for another row the
        // handler reads that row's position, not the one it was first built for.
        viewHolder.actionOpenIv.setTag(position);
        viewHolder.actionOpenIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Integer tag set during binding is unboxed here, and getItem is read at click
                // time, so it reflects the list as it is when tapped.
                int position = (int) v.getTag();
                if (listener != null) {
                    // Passes the survey's database id, which is null for surveys that never got
                    // one, together with the row position.
                    listener.onActionOpenClick(getItem(position).getId(), position);
                }
            }
        });
        viewHolder.actionSendIv.setTag(position);
        viewHolder.actionSendIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                if (listener != null) {
                    // The address passed is the raw street address and may be empty; the
                    // placeholder label is not sent.
                    listener.onActionSendToEmailClick(getItem(position).getGeneral().getStreetAddress(), getItem(position).getSurveyId(), position);
                }
            }
        });
        viewHolder.removeIv.setTag(position);
        viewHolder.removeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                // Remove also checks that the item exists, and then reports both the database id
                // and the survey id.
                if (listener != null && getItem(position) != null) {
                    listener.onActionRemoveClick(getItem(position).getId(), getItem(position).getSurveyId(), position);
                }
            }
        });

        return convertView;
    }

    //  ViewHolder pattern
    private static class ViewHolder {
        private TextView textTv;
        private CircleProgressBar progressBar;
        private ImageView infoIv, actionOpenIv, actionSendIv, removeIv;

        public ViewHolder(TextView textTv, CircleProgressBar progressBar, ImageView infoIv, ImageView actionOpenIv, ImageView actionSendIv, ImageView removeIv) {
            this.textTv = textTv;
            this.progressBar = progressBar;
            this.infoIv = infoIv;
            this.actionOpenIv = actionOpenIv;
            this.actionSendIv = actionSendIv;
            this.removeIv = removeIv;
        }
    }

    /**
     * Remove item by index (Call intended for use by the UI thread)
     * @param position of item in array to be removed
     */
    public void removeItemFromList(int position) {
        // The position is turned into its Survey object and removed through ArrayAdapter.remove,
        // which deletes the first equal element. An out-of-range position throws from getItem.
        remove(getItem(position));
    }

    public void setListener(SurveyListAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback receives the row position so the host can later call removeItemFromList for
     * the same row.
     */
    public interface SurveyListAdapterListener {
        void onActionOpenClick(Long surveySugarId, int position);
        void onActionRemoveClick(Long surveySugarId, String surveyId, int position);
        void onActionSendToEmailClick(String address, String surveyId, int position);
    }
}
