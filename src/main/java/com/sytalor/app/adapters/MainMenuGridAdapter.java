/*
 * Turns an array of menu labels into grid cells, each showing its label and an icon chosen by
 * position. getView inflates a cell only when no recycled view is offered. It keeps the cell's
 * image and text views in a holder stored as the view's tag, so a recycled cell only has its text
 * and icon reset. Icons are assigned for positions 0 to 3 only.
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

public class MainMenuGridAdapter extends ArrayAdapter<String> {
    private LayoutInflater inflater;

    public MainMenuGridAdapter(Context context, String[] objects) {
        super(context, R.layout.grid_main_menu_item, objects);
        // The inflater is looked up once here and reused for every cell getView creates.
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder gridViewHolder;
        //  Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // The layout is inflated without a parent, and the returned root becomes the cell
            // handed back to the grid.
            convertView = inflater.inflate(R.layout.grid_main_menu_item, null);
            // The holder constructor takes the image view first and the text view second, in that
            // order.
            gridViewHolder = new GridViewHolder((ImageView) convertView.findViewById(R.id.icon_iv), (TextView) convertView.findViewById(R.id.text_tv));
            convertView.setTag(gridViewHolder);
        } else {
            // view already defined, retrieve view holder
            gridViewHolder = (GridViewHolder) convertView.getTag();
        }
        gridViewHolder.gridText.setText(getItem(position));
        // A position above 3 matches no case, so its cell keeps whatever icon the recycled view
        // last showed, or the layout's own image if it is new.
        switch (position){
            case 0: gridViewHolder.gridImage.setImageResource(R.drawable.main_menu_new_survey);break;
            case 1: gridViewHolder.gridImage.setImageResource(R.drawable.main_menu_view_survey);break;
            case 2: gridViewHolder.gridImage.setImageResource(R.drawable.main_menu_surveyor_details);break;
            case 3: gridViewHolder.gridImage.setImageResource(R.drawable.main_menu_company_details);break;
        }
        return convertView;
    }

    //  ViewHolder pattern
    private static class GridViewHolder {
        private TextView gridText;
        private ImageView gridImage;

        /**
         * The argument order (image, text) differs from the field order, so callers must pass the
         * views in this order.
         */
        public GridViewHolder(ImageView gridImage, TextView gridText) {
            this.gridText = gridText;
            this.gridImage = gridImage;
        }
    }
}
