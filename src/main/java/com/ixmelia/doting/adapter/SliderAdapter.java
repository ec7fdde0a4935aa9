/*
 * Builds the rows of a list as swipeable SlideView containers, each wrapping the inflated
 * nearby-person item layout, and reuses recycled rows through a ViewHolder kept in the view's tag.
 * The delete button removes the row's entry from the list given to the constructor, then tells the
 * registered SliderItemClick, if one is set.
 */
package com.ixmelia.doting.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmelia.doting.R;
import com.ixmelia.doting.bean.NearByPeople;
import com.ixmelia.doting.swipedelete.SlideView;

import java.util.List;

public class SliderAdapter<T> extends mBaseAdapter<T> {

    private Activity ac;
    private LayoutInflater inflater;
    /**
     * The same listener is attached to every SlideView this adapter creates.
     */
    SlideView.OnSlideListener onSlideListener;
    /**
     * The constructor stores the caller's list object itself, so a delete changes that same list.
     */
    private List<NearByPeople> nearByPeoples;
    /**
     * Optional; while null, a delete only changes the list.
     */
    SliderItemClick itemClick;

    public void setItemClick(SliderItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public SliderAdapter(Activity ac, SlideView.OnSlideListener onSlideListener, List<NearByPeople> nearByPeoples) {
        this.ac = ac;
        this.onSlideListener = onSlideListener;
        this.nearByPeoples = nearByPeoples;
        inflater = LayoutInflater.from(ac);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The cast holds only because every view this adapter returns, and so every recycled
        // convertView, is a SlideView.
        SlideView slideView = (SlideView) convertView;
        if (slideView == null) {
            // Inflated with no parent, so the item is not attached anywhere and becomes the
            // SlideView's content below.
            View itemView = inflater.inflate(R.layout.item_of_nearby, null);
            slideView = new SlideView(ac);
            slideView.setContentView(itemView);

            // The ids are looked up from the SlideView, so the delete and edit views must be
            // reachable from it after setContentView.
            holder = new ViewHolder(slideView);
            slideView.setOnSlideListener(onSlideListener);
            slideView.setTag(holder);
        } else {
            holder = (ViewHolder) slideView.getTag();
        }


        // Listeners are set again on every call, so a reused row acts on its current position, not
        // the one it was first built for.
        holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by index; a position past the end of the list throws
                // IndexOutOfBoundsException.
                nearByPeoples.remove(position);
                if (itemClick != null) {
                    itemClick.onDelete();
                }
            }
        });
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return slideView;
    }

    private class ViewHolder {
        TextView deleteHolder;
        TextView edit;

        public ViewHolder(View v) {
            deleteHolder = (TextView) v.findViewById(R.id.delete);
            edit = (TextView) v.findViewById(R.id.edit);
        }
    }

    public interface SliderItemClick {
        void onDelete();
    }
}
