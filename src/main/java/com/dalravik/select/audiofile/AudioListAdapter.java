/*
 * Binds a list of audio entries to rows that show title, duration, size and rounded album art.
 * Each row has a play button that opens the entry's URI in an external player, and a row tap hands
 * the position to the hosting SelectAudio activity. The adapter copies the given list at
 * construction, so later changes to the caller's list do not reach it. Thumbnails load
 * asynchronously through the ImageLoader passed in, which the caller must have initialized first.
 */
package com.dalravik.select.audiofile;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdetia.audiovideomixer.musicmixer.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;

public final class AudioListAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    ArrayList<AudioItem> items;
    ImageLoader imageLoader = null;

    public AudioListAdapter(Context context,
                            ArrayList<AudioItem> audioItems, ImageLoader loader) {
        this.context = context;
        imageLoader = loader;
        // The entries are copied into a list the adapter owns, and every position refers to this
        // copy.
        items = new ArrayList<AudioItem>();
        this.items.addAll(audioItems);
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AudioItem getItem(int position) {
        items.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just the positions.
        return position;
    }

    /**
     * Caches a row's child views in the row's tag so that recycled rows skip the findViewById
     * lookups.
     */
    public class ViewHolder {
        TextView titleView;
        TextView durationView;
        ImageView thumbnailView;
        ImageButton playButton;
        TextView sizeView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = convertView;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder attached; otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            view = this.inflater.inflate(R.layout.row_audio, null);
            holder.titleView = (TextView) view.findViewById(R.id.tv_videoName);
            holder.thumbnailView = (ImageView) view.findViewById(R.id.img_thumbnail);
            holder.durationView = view.findViewById(R.id.fileduration);
            holder.sizeView = view.findViewById(R.id.filesize);
            holder.playButton = view.findViewById(R.id.imgbtn_play);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        AudioItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        holder.durationView.setText("Time : " + item.getDuration());
        holder.sizeView.setText("Size : " + (item.getSize()));

        Uri musicUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), items.get(position).getAlbumId());
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.color.trans);
        // Clearing the image before loading stops a recycled row from showing the previous entry's
        // art while the new art loads.
        builder.resetViewBeforeLoading(true);
        builder.considerExifParams(true);
        builder.cacheInMemory();
        builder.cacheOnDisc();
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        builder.delayBeforeLoading(100);
        // Rounds the corners of the displayed bitmap with a radius of 100 pixels.
        builder.displayer(new RoundedBitmapDisplayer(100));
        // Scale album art down to a fixed thumbnail size
        builder.postProcessor(new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap bitmap) {
                return Bitmap.createScaledBitmap(bitmap, 150, 150, false);
            }
        });

        DisplayImageOptions options = builder.build();
        imageLoader.displayImage(musicUri.toString(), holder.thumbnailView, options);
        Log.e("", "Position :" + position + " Value" + items.get(position).getId());
        // Each bind sets a new listener that captures this position, so a recycled row plays the
        // entry it now shows.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("=AA===", "===" + items.get(position).getPath());
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(items.get(position).getUri(), "audio/*");
                    context.startActivity(intent);
                } catch (Exception io) {
                    Log.e("=AA===", "===" + io.getMessage());
                }
            }
        });
        // The context must be a SelectAudio activity; with any other context this cast throws on
        // tap.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SelectAudio) context).selectAudio(position);
            }
        });
        return view;
    }
}
