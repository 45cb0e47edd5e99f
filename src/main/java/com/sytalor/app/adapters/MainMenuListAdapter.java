/*
 * Turns an array of menu labels into list rows, each showing its label and an icon chosen by
 * position. It works the same way as the grid menu adapter but uses the list item layout. A row is
 * inflated only when no recycled view is offered, and its image and text views are cached in a
 * holder set as the view's tag. On reuse only the text and icon are rebound, and icons exist for
 * positions 0 to 3 only.
 */
package com.sytalor.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalor.app.R;

public class MainMenuListAdapter extends ArrayAdapter<String> {
    private LayoutInflater inflater;

    public MainMenuListAdapter(Context context, String[] objects) {
        super(context, R.layout.list_main_menu_item, objects);
        // The system inflater is fetched once in the constructor rather than on every getView
        // call.
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewHolder listViewHolder;
        //  Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_main_menu_item, null);
            // Both child views are looked up once per inflated row and cached, so later binds skip
            // findViewById.
            listViewHolder = new ListViewHolder((ImageView) convertView.findViewById(R.id.icon_iv), (TextView) convertView.findViewById(R.id.text_tv));
            convertView.setTag(listViewHolder);
        } else {
            // view already defined, retrieve view holder
            listViewHolder = (ListViewHolder) convertView.getTag();
        }
        listViewHolder.listText.setText(getItem(position));
        // Position decides the icon, so label order in the array must match this mapping: index 0
        // gets the new-survey icon, index 3 the company-details icon.
        switch (position){
            case 0: listViewHolder.listImage.setImageResource(R.drawable.main_menu_new_survey);break;
            case 1: listViewHolder.listImage.setImageResource(R.drawable.main_menu_view_survey);break;
            case 2: listViewHolder.listImage.setImageResource(R.drawable.main_menu_surveyor_details);break;
            case 3: listViewHolder.listImage.setImageResource(R.drawable.main_menu_company_details);break;
        }
        return convertView;
    }

    //  ViewHolder pattern
    private static class ListViewHolder {
        private TextView listText;
        private ImageView listImage;

        /**
         * The image view comes before the text view here, matching the call that builds the
         * holder.
         */
        public ListViewHolder(ImageView listImage, TextView listText) {
            this.listText = listText;
            this.listImage = listImage;
        }
    }
}
