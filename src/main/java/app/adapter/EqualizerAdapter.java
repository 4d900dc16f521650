/*
 * Shows a list of EqualizerSelect entries, each with an icon and a name, and tracks one selected
 * index. When the adapter is selectable, tapping a row moves the selection, redraws every row and
 * reports the index to the listener. When it is not selectable, rows are drawn in white_50 and
 * taps do nothing. The icon's image level marks the state: 2 for the selected row, 1 for other
 * rows while selection is on, and 0 while it is off.
 */
package app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.musicplayer.mp3music.s10music.R;
import com.alrivan.appmusic.musicplayer.models.EqualizerSelect;

import java.util.ArrayList;

public class EqualizerAdapter extends RecyclerView.Adapter<EqualizerAdapter.EqualizerViewHolder> {
    private Context context;
    private ArrayList<EqualizerSelect> items;
    private OnEqualizerSelectListener listener;
    private boolean selectable;
    /**
     * Index into items of the highlighted row. Only the row whose position equals it is
     * highlighted, so a value outside the list highlights none.
     */
    private int selectedPosition;

    public EqualizerAdapter(Context context, ArrayList<EqualizerSelect> items,
                            OnEqualizerSelectListener listener, boolean selectable, int selectedPosition) {
        this.selectable = selectable;
        this.selectedPosition = selectedPosition;
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public void onBindViewHolder(EqualizerViewHolder holder, final int position) {
        // A missing drawable or color resource throws Resources.NotFoundException, which is caught
        // here; the row is then left partly bound and gets no click listener.
        try {
            holder.iconImage.setImageDrawable(context.getResources().getDrawable(items.get(position).getImg_icon()));
            if (selectable) {
                if (position == selectedPosition) {
                    holder.iconImage.setImageLevel(2);
                    holder.nameText.setTextColor(context.getResources().getColor(R.color.blue_33aaff));
                } else {
                    holder.iconImage.setImageLevel(1);
                    holder.nameText.setTextColor(context.getResources().getColor(R.color.white));
                }
            } else {
                holder.iconImage.setImageLevel(0);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.white_50));
            }
            holder.nameText.setText(items.get(position).getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // notifyDataSetChanged rebinds every row, so the old selection loses its
                    // highlight before the listener hears of the new index.
                    if (selectable) {
                        selectedPosition = position;
                        notifyDataSetChanged();
                        listener.onItemSelected(position);
                    }
                }
            });
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public EqualizerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        View view = layoutInflater.inflate(R.layout.item_equalizer_type_select, parent, false);

        return new EqualizerViewHolder(view);
    }

    /**
     * Neither this setter nor setSelectedPosition notifies the RecyclerView, so rows already on
     * screen keep their look until they are rebound.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    class EqualizerViewHolder extends RecyclerView.ViewHolder {

        ImageView iconImage;

        TextView nameText;

        EqualizerViewHolder(View itemView) {
            super(itemView);
            iconImage = itemView.findViewById(R.id.img_equalizer_type_select__icon);
            nameText = itemView.findViewById(R.id.tv_equalizer_type_select__name);
        }
    }

    public interface OnEqualizerSelectListener {
        void onItemSelected(int position);
    }
}
