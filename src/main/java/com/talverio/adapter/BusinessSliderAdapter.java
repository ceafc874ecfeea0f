/*
 * Feeds a list of image strings to a banner slider, one slide per string. getItemCount is the list
 * size, and each slide binds the string at its own position.
 */
package com.talverio.adapter;

import java.util.ArrayList;
import java.util.List;

import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

public class BusinessSliderAdapter extends SliderAdapter {

    List<String>list_data;

    public BusinessSliderAdapter(ArrayList<String>list_data) {
        this.list_data = list_data;
    }


    @Override
    public int getItemCount() {
        return list_data.size();
    }

    @Override
    public void onBindImageSlide(int position, ImageSlideViewHolder viewHolder) {
        for (int i=0;i<=list_data.size();i++)
        {
            viewHolder.bindImageSlide(list_data.get(position));
        }
    }
}
