/*
 * Shows a RecyclerView of reviews: each ReviewModel is bound into a modelreview row with name,
 * date, comment, star rating and profile image, and the model of a tapped row goes to the
 * OnItemClickListener given at construction.
 */
package com.talverio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talverio.R;
import com.talverio.helpers.CircleImageView;
import com.talverio.model.ReviewModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.MyHolder> {
    private List<ReviewModel> listdata;
    private Context mcontext;

    private final OnItemClickListener listener;

    public ReviewAdapter(List<ReviewModel> listdata, Context mcontext, OnItemClickListener listener) {
        this.listdata = listdata;
        this.mcontext = mcontext;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.modelreview, parent, false);
        return new MyHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyHolder holder, int position) {

        holder.bind(listdata.get(position), listener);
        // Keeps the holder out of the reuse pool, so each row stays bound to one review.
        holder.setIsRecyclable(false);
    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }

    /**
     * The row's views are looked up once here, so bind only sets their content.
     */
    public class MyHolder extends RecyclerView.ViewHolder {
        RatingBar ratingBar;
        TextView name, date, comment;
        CircleImageView profileimage;
        MyHolder(View itemView) {
            super(itemView);
            profileimage = itemView.findViewById(R.id.image2);
            ratingBar = itemView.findViewById(R.id.ratingBar);
            name = itemView.findViewById(R.id.username);
            comment = itemView.findViewById(R.id.comments);
            date = itemView.findViewById(R.id.date);
        }

        public void bind(final ReviewModel reviewModel, final OnItemClickListener listener) {

            name.setText(reviewModel.getName());
            date.setText(reviewModel.getDate());
            comment.setText(reviewModel.getComment());
            // getRatingvalue must parse as a float, such as "4" or "4.5"; an empty, null or
            // non-numeric value throws.
            ratingBar.setRating(Float.parseFloat(reviewModel.getRatingvalue()));
            // A null, blank, "0" or "null" image is not requested, so the view keeps its layout
            // image; a failed load shows ic_profile.
            if (reviewModel.getImage() != null && !reviewModel.getImage().trim().isEmpty()
                    && !reviewModel.getImage().equals("0") && !reviewModel.getImage().equals("null")) {
                Picasso.get().load(reviewModel.getImage().trim())
                        .error(R.drawable.ic_profile).into(profileimage);
            }
            // The listener must be non-null, or a tap throws NullPointerException.
            itemView.setOnClickListener(v -> listener.onItemClick(reviewModel));
        }

    }

    public interface OnItemClickListener {
        void onItemClick(ReviewModel item);
    }
}
