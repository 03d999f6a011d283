/*
 * Backs a list of video rows, binding each VideoItem's name, duration, size and a thumbnail loaded
 * through Universal Image Loader, and sending row and options clicks to HomeAct. The item list and
 * context are static, so every instance and showDeleteDialog read the data of the most recently
 * constructed adapter. showDeleteDialog deletes a file from disk and from the media store, then
 * drops the row at the given position and refreshes HomeAct.videoAdapter.
 */
package com.galdetia.audiovideomixer.musicmixer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;
import java.util.ArrayList;

import galmerel.addaudio.selectvideo.VideoItem;

public final class VideoAdapter extends BaseAdapter {

    /**
     * Static, so all instances share it; each constructor replaces it with a fresh copy of its
     * input.
     */
    static ArrayList<VideoItem> items;
    static Context context;
    ImageLoader imageLoader = null;
    LayoutInflater inflater;


    /**
     * The rows are copied into a new list, so later changes to videoItems are not seen here. Row
     * clicks cast context to HomeAct, so it must be one.
     */
    public VideoAdapter(Context mContext, ArrayList<VideoItem> videoItems, ImageLoader imgloader) {
        context = mContext;
        imageLoader = imgloader;
        items = new ArrayList<VideoItem>();
        items.addAll(videoItems);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Static, so callers can open it without an adapter reference. It uses the static context and
     * items, so position must still index the current items list when Delete is pressed.
     */
    public static void showDeleteDialog(final String filePath, final Uri uri, final int position) {
        new AlertDialog.Builder(context)
                .setMessage("Are you sure you want to delete this file ?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        File file = new File(filePath);
                        // If the file is already missing, nothing happens: the media-store row and
                        // the list entry both stay.
                        if (file.exists()) {
                            file.delete();

                            try {
                                // Removes the media-store row whose DATA column equals the file
                                // path; any exception here is swallowed.
                                context.getContentResolver().delete(uri,
                                        MediaStore.MediaColumns.DATA + "=?",
                                        new String[]{filePath});


                            } catch (Exception e) {
                            }
                            // The file is gone, so the list entry is removed and the view
                            // refreshed even when the resolver delete threw.
                            items.remove(position);
                            // Because items is static, the adapter held by HomeAct reads this same
                            // list, so notifying it redraws without the removed row.
                            HomeAct.videoAdapter.notifyDataSetChanged();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(true)
                .show();
    }

    public int getCount() {
        return items.size();
    }

    public VideoItem getItem(int i) {
        return items.get(i);

    }

    public long getItemId(int i) {
        // Ids are just positions, so they shift when a row is removed.
        return i;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {

        final ViewHolder holder;
        // Recycled rows keep their ViewHolder in the tag, so findViewById runs only once per
        // inflated row.
        if (view == null) {
            view = inflater.inflate(R.layout.row_select_videolist, null);
            holder = new ViewHolder();

            holder.title = (TextView) view.findViewById(R.id.tv_videoName);
            holder.thumbnail = (ImageView) view.findViewById(R.id.img_thumbnail);

            holder.size = (TextView) view.findViewById(R.id.filesize);
            holder.duration = (TextView) view.findViewById(R.id.fileduration);
            holder.options = (ImageButton) view.findViewById(R.id.imgbtn_options);
            holder.selection = (LinearLayout) view.findViewById(R.id.lnr_selection);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.title.setText(items.get(position).getName());
        holder.duration.setText("Time : " + items.get(position).getDuration());
        holder.size.setText("Size : " + items.get(position).getSize());
        // Display options are rebuilt on each bind. The thumbnail is cached in memory and on disk,
        // decoded with power-of-two subsampling and shown after a 100 ms delay over a transparent
        // placeholder. The view is reset first so a recycled row does not show the previous
        // video's image.
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        options.showImageOnLoading(R.color.trans);
        options.resetViewBeforeLoading(true);
        options.considerExifParams(true);
        options.cacheInMemory();
        options.cacheOnDisc();
        options.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        options.bitmapConfig(Bitmap.Config.ARGB_8888);
        options.delayBeforeLoading(100);
        options.displayer(new SimpleBitmapDisplayer());
        options.postProcessor(new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap bmp) {
                // Every thumbnail is stretched to exactly 150 by 150 pixels without filtering,
                // ignoring its aspect ratio.
                return Bitmap.createScaledBitmap(bmp, 150, 150, false);
            }
        });
        DisplayImageOptions defaultOptions = options.build();
        imageLoader.displayImage(items.get(position).getUri(), holder.thumbnail, defaultOptions);


        // Listeners capture the position from this bind and are replaced on each getView, so a
        // recycled row carries its current position.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((HomeAct) context).playVideo(position);
            }
        });
        // The options button and the selection area open the same popup menu with the row's uri,
        // path and position.
        holder.options.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((HomeAct) context).showPopupMenu(v, items.get(position).getUri(), items.get(position).getPath(), position);
            }
        });
        holder.selection.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((HomeAct) context).showPopupMenu(v, items.get(position).getUri(), items.get(position).getPath(), position);
            }
        });

        return view;
    }


    public class ViewHolder {
        TextView title;
        ImageView thumbnail;
        TextView size;
        TextView duration;
        LinearLayout selection;
        ImageButton options;
    }
}
