/*
 * Shows a list of comments, one row per CommentModelFeed, each row being the poster's name in blue
 * with the comment text in black on the next line. The constructor keeps the caller's list as is,
 * so getItemCount and onBindViewHolder read it by index. The holder looks up only the one TextView
 * that receives the styled text.
 */
package com.talverio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talverio.R;
import com.talverio.model.CommentModelFeed;

import java.util.ArrayList;

public class AdapterComment extends RecyclerView.Adapter<AdapterComment.MyViewHolder> {
    Context context;
    ArrayList<CommentModelFeed>commentModelFeedArrayList;

    public AdapterComment(Context context, ArrayList<CommentModelFeed> commentModelFeedArrayList) {
        this.context = context;
        this.commentModelFeedArrayList = commentModelFeedArrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater=LayoutInflater.from(parent.getContext());
        View view=layoutInflater.inflate(R.layout.layout_commentrow,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder( MyViewHolder holder, int position) {
        CommentModelFeed commentModelFeed=commentModelFeedArrayList.get(position);
        // Marking the holder non-recyclable keeps it out of the reuse pool, so the append below
        // works on a freshly inflated TextView instead of adding to another row's text.
        holder.setIsRecyclable(false);
        String name=commentModelFeed.getName();
        SpannableStringBuilder nameText = new SpannableStringBuilder(name);
        // The span covers the whole string. Android rejects a zero-length span with
        // SPAN_EXCLUSIVE_EXCLUSIVE, so the name must not be empty, and the same holds for the
        // comment below.
        nameText.setSpan(new ForegroundColorSpan(Color.BLUE), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String comment=commentModelFeed.getComment();
        SpannableStringBuilder commentText = new SpannableStringBuilder(comment);
        commentText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, comment.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // TextUtils.concat keeps both spans, so the row reads as the blue name, a line break, then
        // the black comment.
        holder.comment.append(TextUtils.concat(nameText, "\n", commentText));
        holder.setIsRecyclable(false);
    }

    @Override
    public int getItemCount() {
        return commentModelFeedArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView comment;

        public MyViewHolder(View itemView) {
            super(itemView);
            comment=itemView.findViewById(R.id.comment);
        }
    }
}
